/*
 * Base class for the app's activities. It keeps process-wide state about which activity is current
 * and whether the app is in the foreground, plus per-activity state for network calls, a progress
 * dialog and an expired-token flag. onResume and onPause count resumed activities and mark the app
 * as backgrounded after a one-second grace period. A resume that follows a background period
 * triggers notice and login checks. onBackPressed and onConfigurationChanged hand events to
 * attached BaseFragment instances first, and calls registered through addCall are cancelled in
 * onDestroy.
 */
package cn.teltaren.android.qtapplib.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.teltaren.android.qtapplib.ActivityStack;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.http.api.ApiCallBackInterface;
import cn.teltaren.android.qtapplib.http.api.BaseDataApilImpl;
import cn.teltaren.android.qtapplib.impl.CheckNewVersionImpl;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.IntentUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.CustomeProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;

public class BaseActivity extends FragmentActivity implements BaseContextInterface {
    protected boolean isOnResume = false;

    //网络请求
    protected List<Object> callList = new ArrayList<Object>();
    protected final Object callListLock = new Object();

    private ProgressDialog dialog;
    //token失效的处理
    private boolean isTokenInvalid = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so views a subclass inflates afterwards use AppTheme.
        setTheme(R.style.AppTheme);
        // Pushed onto the shared ActivityStack each time an activity is created.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 获取tag标题
     */
    protected String getTAG() {
        return BaseActivity.class.getSimpleName();
    }

    /**
     * Derives the simple class name from Object.toString's "name@hash" form. For
     * "a.b.WelcomeActivity@1f2e", start is the index after the last '.', and the substring up to
     * '@' is "WelcomeActivity".
     */
    public String getActivityName() {
        String name = this.toString();
        int start = name.lastIndexOf(".") + 1;
        return name.substring(start, name.indexOf("@"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        currentActivity = this;

        // activeCount rises here and falls in onPause, and removing the pending runnable cancels a
        // background check queued by the previous activity's pause. Example: switching from A to B
        // runs A.onPause (count 0, check queued for 1000 ms) and then B.onResume (count 1, check
        // removed), so isAppActive never turns false.
        activeCount++;
        isAppActiveHandler.removeCallbacks(isAppActiveRunnable);
        //( 从后台切到前台的动作) [start]
        if (!isAppActive) {
            isAppActive = true;
            DebugUtils.printLogE("isAppActive：" + isAppActive);
            backGroundToForeGroundCallBack();
        }
        //( 从后台切到前台的动作) [end]

        //token失效的处理
        if (isTokenInvalid) {
            showTokenInvalidDialog();
        }
    }

    /**
     * Runs on each background-to-foreground switch. Notices are checked unless the resumed
     * activity is the welcome, notice-popup or teaching main screen, which are matched by class
     * name. When login is complete, it requests the level and, on success, logs the session in if
     * the user is still not logged in and not in class. The same login condition is also checked
     * immediately, without waiting for that request.
     */
    private void backGroundToForeGroundCallBack() {
        CheckNewVersionImpl impl = new CheckNewVersionImpl(this, this, null);
        impl.setLoaderManager(getLoaderManager());
        if (!getActivityName().equals("WelcomeActivity") && !getClass().getSimpleName().equals("PublicNoticePopActivity")
                && !getClass().getSimpleName().equals("TeachMainActivity")) {
            DebugUtils.printLogE("xyz：getNotice in this activity = " + getActivityName());
            impl.checkNotice();
        }
        if (AppPreferences.getInstance().getIsLoginComplete()) {
            BaseDataApilImpl.getLevel(this, BaseActivity.this, new ApiCallBackInterface() {
                @Override
                public void onSuccess(Object o) {
                    if (AppPreferences.getInstance().getIsLoginComplete() && !TeachingConstant.IS_IN_CLASS && !SessionFacade.isLogined()) {
                        SessionFacade.login(null, getApplicationContext());
                    }
                }

                @Override
                public void onFail() {

                }
            });
        }
        if (AppPreferences.getInstance().getIsLoginComplete() && !TeachingConstant.IS_IN_CLASS && !SessionFacade.isLogined()) {
            SessionFacade.login(null, getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        activeCount--;
        // The background check is deferred 1000 ms so that, in a normal transition, the next
        // activity's onResume can remove it before it runs.
        isAppActiveHandler.postDelayed(isAppActiveRunnable, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * 显示加载对话框
     *
     * @param string
     * @param notifyString
     */
    public void showProgessDialog(int string, int notifyString) {
        // A new dialog is built only when none is showing; a showing dialog is left untouched and
        // its message is not changed. The message comes from the notifyString resource id.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new CustomeProgressDialog(this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage(getResources().getString(notifyString));
            dialog.show();
        }
    }

    /**
     * 显示加载的进度
     *
     * @param message
     * @param description
     */
    public void showProgessDialog(String message, String description) {
        // Any existing dialog is dismissed first. The replacement is indeterminate and not
        // cancelable by the user (last argument false), so only hidenProgessDialog closes it.
        hidenProgessDialog();
        ProgressDialog dialog = new ProgressDialog(this);
        this.dialog = ProgressDialog.show(this, message, description, true, false);
    }

    public void changeProgessDialog(String message, String description) {
        // Reuses the current dialog, even a dismissed one, and only sets its message. A newly
        // created dialog keeps its default cancel settings.
        if (dialog == null) {
            dialog = new CustomeProgressDialog(this);
        }
        dialog.setMessage(description);
        dialog.show();
    }

    /**
     * 隐藏加载的进度
     */
    public void hidenProgessDialog() {
        // Dismisses but keeps the reference; showProgessDialog(int, int) then sees isShowing false
        // and builds a fresh dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Four setup steps an activity can implement; the order in which they run is left to the
     * implementer.
     */
    public interface CommonInitMethod {
        public void initView();

        public void setListener();

        public void initData();

        public void setAdapter();
    }

    @Override
    public void onBackPressed() {
        // 先通知Fragment
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList == null || fragmentList.size() == 0) {
            super.onBackPressed();
            return;
        }
        boolean result = false;
        for (Fragment fragment : fragmentList) {
            if (fragment != null) {
                if (fragment instanceof BaseFragment) {
                    if (fragment.isHidden()) {
                        continue;
                    }
                    if (((BaseFragment) fragment).onBackPressed()) {
                        result = true;
                    }
                }
            }
        }

        // When no fragment consumed Back, the four listed MainActivity classes send the user to
        // the home screen instead of finishing, so the main screen stays alive. Any other activity
        // gets the default Back behaviour.
        if (!result) {
            if (getClass().toString().equalsIgnoreCase("class cn.teltaren.qfd.MainActivity") ||
                    getClass().toString().equalsIgnoreCase("class cn.teltaren.qfdapp.MainActivity") ||
                    getClass().toString().equalsIgnoreCase("class cn.teltaren.qfd11.MainActivity") ||
                    getClass().toString().equalsIgnoreCase("class cn.teltaren.qfdapp11.MainActivity")) {
                //主界面时，直接进入桌面
                IntentUtil.gotoHome(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change only to BaseFragment instances. BaseFragment's own override is
        // empty, so a fragment reacts only if it overrides onConfigurationChanged itself.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList == null || fragmentList.size() == 0) {
            return;
        }
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment) {
                fragment.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Finishes the activity; the View parameter matches the signature of a layout onClick handler.
     */
    public void back(View view) {
        finish();
    }


    //====================================线程管理
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hidenProgessDialog();
        // The global is cleared only when it still points here, so a newer activity that has
        // resumed since keeps its reference.
        if (currentActivity == this) {
            currentActivity = null;
        }
        cancelCallList(); //取消所有网络请求
    }

    //取消所有网络请求
    @Override
    public void cancelCallList() {
        // Cancellation runs on a pool thread, not the caller's. Under the lock, each element is
        // cast to retrofit Call and cancelled, then the list is emptied. A non-Call element throws
        // ClassCastException before the list is cleared.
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
        // null is ignored. A duplicate is stored twice, and removeCall drops one occurrence per
        // call, as List.remove(Object) does.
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
        // Returns the live list, the same object the other methods guard with callListLock, not a
        // copy.
        return callList;
    }

    //=======================当前 app 前后台判断 ===========start
    private static boolean isAppActive = false;//作为前后台判断逻辑，该参数控制前后台切换的问题，不应作为业务逻辑使用
    private static int activeCount = 0;
    /**
     * new Handler() binds to the Looper of the thread that initializes BaseActivity. The runnable
     * marks the app inactive only if no activity has resumed since the pause that queued it.
     */
    private static Handler isAppActiveHandler = new Handler();
    private static Runnable isAppActiveRunnable = new Runnable() {
        @Override
        public void run() {
            if (activeCount == 0) {
                isAppActive = false;
                DebugUtils.printLogE("isAppActive：" + isAppActive);
            }
        }
    };

    /**
     * True from process start until the first onResume, and again whenever a pause is not followed
     * by a resume within 1000 ms.
     */
    public static boolean isAppOnBackGround() {
        return !isAppActive;
    }
    //=======================当前 app 前后台判断 ===========end


    //=========================触摸屏幕，隐藏键盘事件========START
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An ACTION_DOWN that reaches the activity was not consumed by any view, so tapping empty
        // space closes the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtil.closeKeyboard(this);
        }
        return super.onTouchEvent(event);
    }
    //=========================触摸屏幕，隐藏键盘事件========END

    //token的无效处理 start
    public boolean isTokenInvalid() {
        return isTokenInvalid;
    }

    public void setIsTokenInvalid(boolean isTokenInvalid) {
        this.isTokenInvalid = isTokenInvalid;
    }

    /**
     * Shows the relogin dialog and a long toast with the same text, then resets the flag so the
     * next onResume does not show it again.
     */
    public void showTokenInvalidDialog() {
        //token失效
        AlertDialogUtil.showTokenInvalidDialog(BaseActivity.this, R.string.xxx_common_relogin);
        ToastUtils.toastLong(BaseActivity.this, getString(R.string.xxx_common_relogin));
        isTokenInvalid = false;
    }
    //token的无效处理 end

    //============使用全局变量记录当前的页面[start]------------------

    private static BaseActivity currentActivity;

    /**
     * Set on every onResume and not reset in onPause, so it holds the last resumed activity until
     * that activity is destroyed.
     */
    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Replaces the value that onResume sets. onDestroy still clears it only when it equals the
     * activity being destroyed.
     */
    public static void setCurrentActivity(BaseActivity o) {
        currentActivity = o;
    }
    //============使用全局变量记录当前的页面[ens]------------------

}
