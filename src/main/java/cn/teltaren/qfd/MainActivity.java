package cn.teltaren.qfd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.teltaren.android.qtapplib.broadcast.PushDemoReceiver;
import cn.teltaren.android.qtapplib.impl.MessagePushManager;
import cn.teltaren.android.qtapplib.service.PushMessageHandleService;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.FragmentUtil;

/**
 * The pad's main screen, opened once login is complete: one tab each for home, my courses, all
 * courses and settings. BroadCastUtil.sendMainActivitySwitchTab selects a tab by index, as does
 * the extra of that name when the activity is started. The my-courses tab is marked while a class
 * is open, as the push handler (arg1 of its messages) and the my-courses list tell.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /** The tabs' fragments by class name, in tab order; a tab whose part isn't built shows none. */
    private static final String[] TABS = {
            "cn.teltaren.qfd.course.fragment.SelectCourseFragment",
            "cn.teltaren.qfd.courselist.fragment.CoursesListFragment",
            "cn.teltaren.qfd.course.fragment.AllCoursesMainFragment",
            "cn.teltaren.qfd.setting.fragment.SettingFragment"};
    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_my_course,
            R.id.main_tab_all_course, R.id.main_tab_setting};

    private final Fragment[] fragments = new Fragment[TABS.length];
    private RadioGroup tabGroup;
    /** Takes the push service's pass-through messages while the app runs. */
    private final PushDemoReceiver pushReceiver = new PushDemoReceiver();

    private final BroadcastReceiver switchTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tabGroup.check(TAB_IDS[intent.getIntExtra(BroadCastUtil.MAIN_ACTIVITY_TAB_INDEX, 0)]);
        }
    };

    /** UmengMessageHandler's MSG_SAVE_DONE and MSG_NOTIFY_DONE: arg1 is 1 while open-class messages are stored. */
    private final Handler openClassHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showOpenClass(msg.arg1 == 1);
        }
    };

    private final BroadcastReceiver openClassReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showOpenClass(intent.getBooleanExtra(BroadCastUtil.MAIN_ACTIVITY_OPEN_CLASS, false));
        }
    };

    private void showOpenClass(boolean open) {
        ((RadioButton) findViewById(R.id.main_tab_my_course)).setCompoundDrawablesWithIntrinsicBounds(
                0, 0, open ? R.drawable.tip_dot : 0, 0);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        tabGroup.setOnCheckedChangeListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(switchTabReceiver,
                new IntentFilter(BroadCastUtil.MAIN_ACTIVITY_SWITH_TAB_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(openClassReceiver,
                new IntentFilter(BroadCastUtil.MAIN_ACTIVITY_OPEN_CLASS_ACTION));
        tabGroup.check(TAB_IDS[getIntent().getIntExtra(BroadCastUtil.MAIN_ACTIVITY_TAB_INDEX, 0)]);
        MessagePushManager.getInstance().initPush(this);
        MessagePushManager.getInstance().bindUser(this);
        startService(new Intent(this, PushMessageHandleService.class));
        pushReceiver.setUpUMengMsgExtraImpl(this, openClassHandler);
        registerReceiver(pushReceiver, new IntentFilter("com.igexin.sdk.action.YOUR_GETUI_APP_ID"));
    }

    /** Shows the checked tab's fragment, created on first use, and hides the others. */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            if (fragments[i] == null) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag(TABS[i]);
            }
            if (TAB_IDS[i] != checkedId) {
                if (fragments[i] != null) {
                    transaction.hide(fragments[i]);
                }
            } else if (fragments[i] != null) {
                transaction.show(fragments[i]);
            } else if ((fragments[i] = FragmentUtil.getFragment(TABS[i])) != null) {
                transaction.add(R.id.main_content_layout, fragments[i], TABS[i]);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(switchTabReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openClassReceiver);
        unregisterReceiver(pushReceiver);
        super.onDestroy();
    }
}
