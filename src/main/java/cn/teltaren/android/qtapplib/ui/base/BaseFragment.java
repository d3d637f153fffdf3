/*
 * Abstract base for the app's fragments, which must be hosted by a BaseActivity. In onCreate it
 * caches the host activity and the child fragment manager. It reports page start and end to
 * MobclickAgent in onResume and onPause, and keeps one reusable progress dialog built from the
 * cached host. It tracks Retrofit calls the same way the activity does and cancels them in
 * onDestroy. The host's onBackPressed queries visible instances, and the SplitFragment helpers
 * push fragments onto a SplitFragment's BaseFragmentManager.
 */
package cn.teltaren.android.qtapplib.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.view.CustomeProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;

/**
 * Description: 基础的fragment
 */
public abstract class BaseFragment extends QClassBaseFragment implements BaseContextInterface {
    /**
     * The dialog helpers read this field directly, so they depend on onCreate or getBaseActivity
     * having filled it. The toast, color and shake helpers go through getBaseActivity instead.
     */
    protected BaseActivity context;
    protected FragmentManager fragmentManager;
    private BaseFragment parentfragment;
    /**
     * One dialog per fragment, created on first use and reused by every show overload.
     * hidenProgessDialog only hides it; onDestroyView dismisses it.
     */
    private CustomeProgressDialog dialog;
    public SplitFragment basesplitFragment;
    protected BaseFragmentManager mBaseFragmentManager;
    protected List<Object> callList = new ArrayList<Object>();
    protected Object callListLock = new Object();
    protected boolean isOnResume = false;

    @Override
    protected String getCurrentFragmentName() {
        return getClass().getSimpleName();
    }
    private String pretag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getBaseActivity();
        // Child manager, so fragments added through getBaseFragmentManager are nested inside this
        // fragment.
        fragmentManager = getChildFragmentManager();
        DebugUtils.printLogD("[app]", "当前fragment的名称为:" + getCurrentFragmentName());
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnResume = true;
        MobclickAgent.onPageStart(getCurrentFragmentName());
        // Hides the keyboard on every resume. This works only once the view has a window token;
        // otherwise hidenkeyBoard returns without effect.
        hidenkeyBoard();
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnResume = false;
        MobclickAgent.onPageEnd(getCurrentFragmentName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null)
            dialog.dismiss();
    }

    public BaseActivity getBaseActivity() {
        // Fills the field on first use if onCreate has not. It returns null before the fragment is
        // attached and throws ClassCastException if the host is not a BaseActivity.
        if(context == null) {
            context = (BaseActivity) getActivity();
        }
        return context;
    }

    public FragmentManager getBaseFragmentManager() {
        return fragmentManager;
    }

    /**
     * 显示键盘
     *
     * @param view
     */
    protected void showKeyBoard(final View view) {
        if (getActivity() == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 makes an explicit request, with neither SHOW_IMPLICIT nor SHOW_FORCED.
        manager.showSoftInput(view, 0);
    }

    /**
     * 隐藏键盘
     */
    protected void hidenkeyBoard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the fragment's root view; without a view or a token, nothing
        // is hidden.
        if (manager != null && getView() != null && getView().getWindowToken() != null)
            manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * 判断是否显示键盘
     */
    protected boolean isKeyBoardShow() {
        // isActive() with no argument reports whether any view is active for the input method, and
        // that is how "shown" is judged here; it does not measure whether the keyboard is visible
        // on screen.
        return (getActivity() == null) ? false : ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).isActive();
    }

    /**
     * 判断是否隐藏/显示键盘
     *
     * @param view
     */
    protected void showOrHiddenKeyBoard(View view) {
        if (isKeyBoardShow()) {
            hidenkeyBoard();
        } else {
            showKeyBoard(view);
        }
    }

    /**
     * 显示加载的进度
     *
     * @param info
     * @param description
     */
    public void showProgessDialog(String info, String description) {

        // The info argument is not read; description becomes the message. This overload always
        // makes the dialog cancelable by Back and by an outside touch.
        if (dialog == null) {
            dialog = new CustomeProgressDialog(context);
        }
        dialog.setMessage(description);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void changeProgessDialog(String info, String description) {

        // Sets only the message and leaves the cancel settings from the last show call.
        if(dialog == null) {
            dialog = new CustomeProgressDialog(context);
        }
        dialog.setMessage(description);
        dialog.show();
    }

    /**
     * 显示加载对话框
     *
     * @param string
     * @param notifyString
     */
    public void showProgessDialog(int string, int notifyString) {
        if(dialog == null) {
            dialog = new CustomeProgressDialog(context);
        }
        dialog.setCancelable(true);  // 返回键是否可以取消提示
        dialog.setCanceledOnTouchOutside(true);  //点击屏幕其他区域是否取消提示
        // The message comes from the notifyString resource id; the string parameter is not read.
        dialog.setMessage(context.getResources().getString(notifyString));
        dialog.show();

    }

    /**
     * 显示加载对话框
     *
     * @param string
     * @param notifyString
     */
    public void showProgessDialog(int string, int notifyString,boolean cannel) {
        if(dialog == null) {
            dialog = new CustomeProgressDialog(context);
        }
        dialog.setMessage(context.getResources().getString(notifyString));
        // cannel controls both Back-key cancellation and outside-touch cancellation.
        dialog.setCancelable(cannel);  // 返回键是否可以取消提示
        dialog.setCanceledOnTouchOutside(cannel);  //点击屏幕其他区域是否取消提示
        dialog.show();

    }

    /**
     * 显示加载对话框
     *
     * @param string
     * @param notifyString
     */
    public void showProgessDialog(String string, String notifyString,boolean cannel) {
        if(dialog == null) {
            dialog = new CustomeProgressDialog(context);
        }
        dialog.setMessage(notifyString);
        dialog.setCancelable(cannel);  // 返回键是否可以取消提示
        dialog.setCanceledOnTouchOutside(cannel);  //点击屏幕其他区域是否取消提示
        dialog.show();

    }

    /**
     * Keeps whatever message the dialog already has; a first call on a new dialog sets no message.
     */
    public void showProgessDialog(boolean cannel) {
        if(dialog == null) {
            dialog = new CustomeProgressDialog(context);
        }
        dialog.setCancelable(cannel);  // 返回键是否可以取消提示
        dialog.setCanceledOnTouchOutside(cannel);  //点击屏幕其他区域是否取消提示
        dialog.show();

    }

    /**
     * Shows the message in a one-button dialog.
     */
    public void showMessageDialog(String message) {
        // Passes getActivity() as the host rather than the cached context.
        AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.common_note), message, getString(R.string.sure), null);
    }

    /**
     * 隐藏加载的进度
     */
    public void hidenProgessDialog() {
        if (dialog != null) {
            // hide() keeps the dialog object, so later show calls reuse it; onDestroyView
            // dismisses it.
            dialog.hide();
        }
    }

    public void finishActivity() {
        // Does nothing when the fragment has no host.
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 【抖动】
     *
     * @param view
     */
    protected void shakeView(View view) {
        if (view == null)
            return;
        // Focuses the view first so the user can see which field shook; R.anim.shake is loaded on
        // every call.
        view.requestFocus();
        Animation shake = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.shake);  //摇晃
        view.startAnimation(shake);
    }

    /**
     * Resolved through the host activity's resources, so an attached host is required.
     */
    public int getColor(int color) {
        return getBaseActivity().getResources().getColor(color);
    }

    protected void showToast(String text) {
        ToastUtils.toastLong(getBaseActivity(), text);
    }

    protected void showToast(int text) {
        ToastUtils.toastLong(getBaseActivity(), text);
    }

    /**
     * 检查输入框内容是否为空
     */
    protected boolean checkErrorText(EditText vv) {
        // Returns true when the field is empty, which counts as the error case, and false when it
        // has text; vv must not be null.
        Editable text = vv.getText();
        if (text == null || TextUtils.isEmpty(text.toString())) {
            return true;
        } else {
            return false;
        }

    }

    protected boolean checkErrorText(TextView vv) {
        // TextUtils.isEmpty treats a null CharSequence as empty, so the first check already covers
        // null; the second repeats the check on the String form.
        if (TextUtils.isEmpty(vv.getText()) || TextUtils.isEmpty(vv.getText().toString())) {
            return true;
        }
        return false;

    }


    /************************
     * 以下是接口定义
     *******************************/
    public interface CommonInitMethod {
        public void initView(View view);
        public void setListener();
        public void initData();
        public void setAdapter();
    }

    /**************************
     * 堆栈管理
     **************************/

    /**
     * 注册当前的栈管理器
     *
     * @param fragment
     */
    public void setSplitFragment(SplitFragment fragment) {
        basesplitFragment = fragment;
    }

    /**
     * Records basef as this fragment's split container and asks its BaseFragmentManager to add
     * subfragment, passing replace through to addFragment. basef must not be null.
     */
    public void ShowSubfragment(SplitFragment basef, BaseFragment subfragment, boolean replace) {
        basesplitFragment = basef;
        basesplitFragment.getmBaseFragmentManager().addFragment(subfragment, replace);
    }

    /**
     * Same as above, but adds this fragment itself to basef's manager.
     */
    public void ShowSubfragment(SplitFragment basef, boolean replace) {
        basesplitFragment = basef;
        basesplitFragment.getmBaseFragmentManager().addFragment(this, replace);
    }

    public BaseFragmentManager getmBaseFragmentManager() {
        return mBaseFragmentManager;
    }

    /**
     * This class never assigns the field itself, so getmBaseFragmentManager returns null until
     * this setter is called.
     */
    public void setmBaseFragmentManager(BaseFragmentManager mBaseFragmentManager) {
        this.mBaseFragmentManager = mBaseFragmentManager;
    }


    public SplitFragment getSplitFragment() {
        return basesplitFragment;
    }

    /**
     * 是否拦截
     */
    public boolean onBackPressed() {
        return false;
    }




    @Override
    public void cancelCallList() {
        // Same pool-thread cancellation as BaseActivity: under callListLock, each registered
        // element is cast to retrofit Call and cancelled, then the list is cleared.
        ThreadPoolManager.postLongTask(new ThreadPoolTask("cancelCallList") {
            @Override
            public void doTask(Object o) {
                synchronized (callListLock) {
                    Iterator<Object> iterator = callList.iterator();
                    while (iterator.hasNext()) {
                        Call c = (Call) iterator.next();
                        c.cancel();
                    }
                    callList.clear();
                }
            }
        });
    }

    @Override
    public void addCall(Object c) {
        // null is ignored; anything else must be a retrofit Call for cancelCallList to succeed.
        if (c != null) {
            synchronized (callListLock) {
                callList.add(c);
            }
        }
    }

    @Override
    public void removeCall(Object call) {
        synchronized (callListLock) {
            callList.remove(call);
        }
    }

    @Override
    public List<Object> getCallList() {
        // Returns the live list, the same object guarded by callListLock in the other methods.
        return callList;
    }


    /**
     * Ignores the change. BaseActivity forwards configuration changes here, so a subclass
     * overrides this to respond.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancellation is queued on the pool, so calls can still be running briefly after
        // onDestroy returns.
        cancelCallList();
    }

    public BaseFragment getParentfragment() {
        return parentfragment;
    }

    /**
     * Plain link set by callers; this class reads it only through the getter.
     */
    public void setParentfragment(BaseFragment parentfragment) {
        this.parentfragment = parentfragment;
    }
}
