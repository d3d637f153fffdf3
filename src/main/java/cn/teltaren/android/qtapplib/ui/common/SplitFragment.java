/*
 * Hosts a two-pane screen whose layout has a left container and a right container. The right
 * pane's back stack is driven by requests that go through a Handler as messages. A message that
 * arrives while the fragment is not resumed is copied into a pending list, and onResume sends the
 * list again. onDestroy drops both the queued and the pending messages. Back handling goes to a
 * BaseFragmentManager built in onCreate for the right container.
 */
package cn.teltaren.android.qtapplib.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseFragmentManager;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.SaveDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class SplitFragment extends BaseFragment {
    private static String TAG = SplitFragment.class.getName();
    private BaseFragment leftFragment;
    private BaseFragment rightFragment;
    private SaveDataUtils mSaveDataUtils;
    /**
     * Holds copies of the messages that arrived while the fragment was not resumed, in arrival
     * order, until onResume sends them again.
     */
    private final List<Message> mPendingMessages = new ArrayList<Message>();
    protected FrameLayout rightFrameLayout;
    protected View contentView;
    protected View split_line;
    /**
     * 使用switch case的处理方式
     */
    public static final int SPLIT_FRAGMENT_REPLACE = 2;
    /**
     * Carries no payload and runs onBackPressed on the handler's thread.
     */
    public static final int SPLIT_FRAGMENT_BACK = 3;
    /**
     * 将指定数字以内的fragment都退出栈
     */
    public static final int SPLIT_FRAGMENT_POP_STACK = 4;
    /**
     * 将Fragment加到返回栈中
     */
    public static final int SPLIT_FRAGMENT_ADD_TO_BACKSTACK = 5;
    /**
     * 切换到一个新Fragment，并且退出所有返回栈
     */
    public static final int SPLIT_FRAGMENT_SWITCH = 6;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment, so every navigation action runs on that thread.
     */
    private Handler sPlitFragmentHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (!SplitFragment.this.isResumed()) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                mPendingMessages.add(Message.obtain(msg));
                return;
            }
            // Any other `what` value is ignored.
            switch (msg.what) {
                case SPLIT_FRAGMENT_ADD_TO_BACKSTACK:
                    SplitFragment.this.addToBackStackFragment((BaseFragment) msg.obj);
                    break;
                // arg1 is the number of entries to pop; a caller sets it on a message sent through
                // getHandler().
                case SPLIT_FRAGMENT_POP_STACK:
                    SplitFragment.this.popStackFragment(msg.arg1);
                    break;
                case SPLIT_FRAGMENT_REPLACE:
                    SplitFragment.this.replaceFragment((BaseFragment) msg.obj);
                    break;
                case SPLIT_FRAGMENT_BACK:
                    SplitFragment.this.onBackPressed();
                    break;
                case SPLIT_FRAGMENT_SWITCH:
                    SplitFragment.this.switchFragment((BaseFragment) msg.obj);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Returns the view inflated in onCreate, so onCreate must run before this.
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseFragmentManager = new BaseFragmentManager();
        mBaseFragmentManager.InitParam(getBaseActivity(), getChildFragmentManager(), R.id.right_fragment);
        // Inflated with no parent, so any layout parameters on the root of split_fragment are not
        // applied.
        contentView = getLayoutInflater(savedInstanceState).inflate(R.layout.split_fragment, null, false);
        split_line = contentView.findViewById(R.id.split_line);
        rightFrameLayout = (FrameLayout) contentView.findViewById(R.id.right_fragment);
        mSaveDataUtils = new SaveDataUtils();
    }

    protected abstract void initSplitLine();

    public void initLeftFragment(BaseFragment fragment) {
        FragmentTransaction leftFragmentTransaction = fragmentManager.beginTransaction();
        leftFragmentTransaction.add(R.id.left_fragment, fragment);
        leftFragmentTransaction.commit();
        leftFragment = fragment;
    }

    public void initRightBaseFragment(BaseFragment fragment) {
        FragmentTransaction rightFragmentTransaction = fragmentManager.beginTransaction();
        rightFragmentTransaction.add(R.id.right_fragment, fragment);
        rightFragmentTransaction.commit();
        rightFragment = fragment;
    }

    /**
     * 切换到指定Fragment,并且推出所有栈中的frgment
     *
     * @param fragment
     */
    private void switchFragment(BaseFragment fragment) {
        // The count is read once, and each popBackStack() only queues one pop. The replace that
        // follows is queued after those pops. For example, with 3 entries, three pops run first,
        // and then the new fragment becomes the only entry.
        int count = fragmentManager.getBackStackEntryCount();
        for (int index = 0; index < count; index++) {
            fragmentManager.popBackStack();
        }
        addToBackStackFragment(fragment);
    }

    /**
     * 添加一个fragment到返回栈中
     */
    private void addToBackStackFragment(BaseFragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Recording the transaction lets a later back pop restore the right fragment that was
        // shown before.
        transaction.addToBackStack(null);
        transaction.replace(R.id.right_fragment, fragment);
        transaction.commit();
    }

    /**
     * Goes back one step and then pushes the new fragment, so it swaps the top of the right pane
     * instead of growing the stack.
     */
    private void replaceFragment(BaseFragment fragment) {
        onBackPressed();
        addToBackStackFragment(fragment);
    }
    /**
     * 退出指定数目的fragment
     *
     * @param count
     */
    private void popStackFragment(int count) {
        int totalCount = fragmentManager.getBackStackEntryCount();
        // Clamps the request to the stack size: asking for 5 pops with 2 entries pops 2. A count
        // of zero or less pops nothing.
        if (count >= totalCount) {
            count = totalCount;
        }
        for (int index = 0; index < count; index++) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        super.onBackPressed();
        KeyboardUtil.closeKeyboard(getActivity());

        Stack<BaseFragment> fragmentStack = mBaseFragmentManager.getFragmentsStack();
        int stackCount = mBaseFragmentManager.getStackcount();
        mBaseFragmentManager.getFragmentManager().beginTransaction();
        //当前栈不为空
        if (fragmentStack != null && fragmentStack.size() != 0) {
            if (fragmentStack.size() == stackCount) {
                result = false;
            } else {
                mBaseFragmentManager.finishFragment();
                result = true;
            }
        } else {
            mBaseFragmentManager.setStackcount(0);
            result = false;
        }
        return result;
    }
    public Handler getHandler() {
        return sPlitFragmentHandler;
    }

    /**
     * Each handle* method posts a message instead of acting at once, so the change runs later on
     * the handler's thread and waits in the pending list if the fragment is not resumed.
     */
    public void handleAddToBackStackFragment(BaseFragment fragment) {
        Message message = sPlitFragmentHandler.obtainMessage(SPLIT_FRAGMENT_ADD_TO_BACKSTACK);
        message.obj = fragment;
        sPlitFragmentHandler.sendMessage(message);
    }

    public void handleOnBackPressed() {
        Message message = sPlitFragmentHandler.obtainMessage(SPLIT_FRAGMENT_BACK);
        sPlitFragmentHandler.sendMessage(message);
    }

    public void handleSwitchFragment(BaseFragment fragment) {
        Message message = sPlitFragmentHandler.obtainMessage(SPLIT_FRAGMENT_SWITCH);
        message.obj = fragment;
        sPlitFragmentHandler.sendMessage(message);
    }

    public void handleReplaceFragment(BaseFragment fragment) {
        Message message = sPlitFragmentHandler.obtainMessage(SPLIT_FRAGMENT_REPLACE);
        message.obj = fragment;
        sPlitFragmentHandler.sendMessage(message);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each pending copy is queued again. If the fragment stops being resumed before a copy is
        // delivered, it is copied into the list once more.
        for (Message pending : mPendingMessages) {
            sPlitFragmentHandler.sendMessage(pending);
        }
        mPendingMessages.clear();
    }

    @Override
    public void onDestroy() {
        // Passing null removes every queued message; clearing the pending list as well keeps
        // anything from being replayed after destroy.
        sPlitFragmentHandler.removeCallbacksAndMessages(null);
        mPendingMessages.clear();
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to the manager so that fragments on its stack receive them.
        mBaseFragmentManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @return the mSaveDataUtils
     */
    public SaveDataUtils getmSaveDataUtils() {
        return mSaveDataUtils;
    }


    /**
     * @param mSaveDataUtils the mSaveDataUtils to set
     */
    public void setmSaveDataUtils(SaveDataUtils mSaveDataUtils) {
        this.mSaveDataUtils = mSaveDataUtils;
    }


}
