/*
 * Builds the left menu of a split settings screen and drives which page fills the right pane. Each
 * row click lazily creates that row's right-hand fragment once and passes it to showRightFragment,
 * which tracks the selected row and skips repeat clicks. The user role, read in onCreate, decides
 * which rows are visible. Two local broadcasts feed the tip icons: a push-message size toggles
 * msgTipIcon, and an unwatched-count broadcast starts a background database count whose result
 * returns through handler to toggle downloadTipIcon. Opening the download page marks every file
 * watched on a worker thread and then broadcasts, which closes that loop.
 */
package cn.teltaren.qfd.setting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.datamanager.DownloadFileDbHelper;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.config.SettingHelpFeedbackFragment;
import cn.teltaren.qfd.setting.fragment.course.SettingCourseManagerRightFragment;
import cn.teltaren.qfd.setting.fragment.offline_download.SettingOfflineDownloadFileMainFragment;
import cn.teltaren.qfd.setting.uploadmanage.ui.SettingUploadManagerRightFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingLeftFragment extends BaseFragment implements View.OnClickListener {

    public static final int MSG_SHOW_ACCOUNT_INFO = 1001;
    /**
     * Private code posted only by refreshDownloadMsgTip, with the unwatched file count carried in
     * arg1.
     */
    private static final int MSG_UPDATE_DOWNLOAD_COUNT = 1002;
    private View rootView;
    private CircleImageView headImage;
    private TextView nameText;
    private TextView completeInfoText;
    private LinearLayout personLayout;
    private LinearLayout courseManagerLayout;
    private LinearLayout uploadManagerLayout;
    private LinearLayout balanceLayout;
    private LinearLayout focusTeaLayout;
    private LinearLayout orderLayout;
    private LinearLayout settingLayout;
    private LinearLayout feedbackLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout downloadFileLayout;
    /**
     * Filled by initViews with every menu row, whether hidden or not, in a fixed order.
     */
    private List<View> layoutList = new ArrayList<>();

    private SettingMyBalanceRightFragment balanceFragment;
    private SettingMyOrderRightFragment orderFragment;
    private SettingFocusTeaRightFragment focusTeaFragment;
    private SettingOfflineDownloadFileMainFragment offlineDownloadFragment;
   private SettingStudentMessageMainFragment messageFragment;
    private SettingConfigFragment settingFragment;
    SettingHelpFeedbackFragment feedbackFragment;

    private SplitFragment splitFragment;

    /**
     * Read once in onCreate before initViews, because initViews uses it to choose which rows to
     * hide.
     */
    private int userRole;

    private ImageView msgTipIcon;
    private ImageView downloadTipIcon;

    private SettingAccountInfoMainFragment accountInfoFragment;
    private SettingCourseManagerRightFragment courseManagerFragment;
    private SettingUploadManagerRightFragment uploadManagerFragment;
    private HomePageModel homePageModel;

    /**
     * Built with no Looper argument, so it runs messages on the thread that constructs this
     * fragment. Worker tasks post here so that only this thread changes views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ACCOUNT_INFO:
                    if (null == accountInfoFragment) {
                        accountInfoFragment = new SettingAccountInfoMainFragment();
                    }
                    accountInfoFragment.setLeftFragment(SettingLeftFragment.this);
                    showRightFragment(personLayout, accountInfoFragment);
                    accountInfoFragment.ShowSubfragment(getSplitFragment(), true);
                    break;
                case MSG_UPDATE_DOWNLOAD_COUNT:
                    // Any positive count shows the download dot. A count of 0 hides it, so 3
                    // unwatched files show it and 0 removes it.
                    if (msg.arg1 > 0) {
                        downloadTipIcon.setVisibility(View.VISIBLE);
                    } else {
                        downloadTipIcon.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };
    // Set while the focused-teacher page is shown; the next menu switch reports leaving it
    private boolean pendingReset=false;

    private static String className=SettingLeftFragment.class.getName();

    /**
     * Captured in onCreate so the worker task in markDownloadFilesWatched has a context for its
     * broadcast.
     */
    private Context appContext;

    /**
     * The view is inflated once in onCreate, so every call returns the same instance, and the
     * selection and tip icons survive view recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and not attached; the container given to onCreateView adds it
        // later.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_left_fragment, null, false);
        // Must come before initViews, which reads userRole to hide rows.
        userRole = UserInfoHelper.getUserInfo().getRole();
        homePageModel=new HomePageModel(getActivity());
        appContext = getActivity().getApplicationContext();
        // Order matters: initViews assigns the row fields, which bindClickListeners then uses. The
        // receivers registered next are removed in onDestroy, so they live as long as the
        // fragment.
        initViews();
        bindClickListeners();
        registerPushMsgReceiver();
        registerUnwatchedCountReceiver();
        if (null == accountInfoFragment) {
            accountInfoFragment = new SettingAccountInfoMainFragment();
        }
        accountInfoFragment.setLeftFragment(this);
        // Makes the account page the starting selection. This also sets selectedView, so a later
        // click on the account row does not push the page again.
        showRightFragment(personLayout, accountInfoFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so user info changed while away shows here. It also re-sends the
        // push stat command for roles 2 and 4.
        refreshUserInfo();
        // Recounts unwatched downloads on every resume, in addition to the recount triggered by
        // the unwatched-count broadcast.
        refreshDownloadMsgTip();
    }

    public void refreshUserInfo() {
        ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(UserInfoHelper.getUserInfo().getHeadImg(), 1), headImage);
        // Prefers the nickname and falls back to the name when the nickname is empty. For example,
        // an empty nickname with name "Li" shows "Li".
        nameText.setText(StringUtils.isEmpty(UserInfoHelper.getUserInfo().getNickname()) ? UserInfoHelper.getUserInfo().getName() : UserInfoHelper.getUserInfo().getNickname());
        sendPushMsgStatForRole();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the two registrations in onCreate, so no receiver outlives the fragment.
        unregisterPushMsgReceiver();
        unregisterUnwatchedCountReceiver();

    }


    private void initViews() {
        nameText = (TextView) rootView.findViewById(R.id.ll_person_name);
        // Sets the raw nickname with no fallback; refreshUserInfo in onResume replaces it with the
        // nickname-or-name text.
        nameText.setText(UserInfoHelper.getUserInfo().getNickname());
        personLayout = (LinearLayout) rootView.findViewById(R.id.ll_person);
        headImage = (CircleImageView) rootView.findViewById(R.id.ll_person_image);
        courseManagerLayout = (LinearLayout) rootView.findViewById(R.id.ll_course_manager);
        uploadManagerLayout=(LinearLayout)rootView.findViewById(R.id.ll_upload_manager);
        balanceLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_balance);
        orderLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_order);
        focusTeaLayout = (LinearLayout) rootView.findViewById(R.id.ll_focus_tea);
        downloadFileLayout = (RelativeLayout) rootView.findViewById(R.id.rl_download_file);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.ll_message);
        settingLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting);
        feedbackLayout = (LinearLayout) rootView.findViewById(R.id.ll_feedback);

        msgTipIcon = (ImageView) rootView.findViewById(R.id.setting_left_msg_tip_icon);
        downloadTipIcon = (ImageView) rootView.findViewById(R.id.setting_download_msg_tip_icon);

        completeInfoText = (TextView) rootView.findViewById(R.id.ll_complate_info);
        // Role 1 keeps the course and upload rows and hides balance, order, message, focus-teacher
        // and download. Every other role hides only the course and upload rows. The account,
        // setting and feedback rows are shown for all roles.
        if (userRole == 1) {
            balanceLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            focusTeaLayout.setVisibility(View.GONE);
            downloadFileLayout.setVisibility(View.GONE);
        } else {
            courseManagerLayout.setVisibility(View.GONE);
            uploadManagerLayout.setVisibility(View.GONE);
        }

        layoutList.add(personLayout);
        layoutList.add(courseManagerLayout);
        layoutList.add(uploadManagerLayout);
        layoutList.add(balanceLayout);
        layoutList.add(focusTeaLayout);
        layoutList.add(downloadFileLayout);
        layoutList.add(orderLayout);
        layoutList.add(messageLayout);
        layoutList.add(feedbackLayout);
        layoutList.add(settingLayout);
    }

    private void bindClickListeners() {
        personLayout.setOnClickListener(this);
        courseManagerLayout.setOnClickListener(this);
        uploadManagerLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        completeInfoText.setOnClickListener(this);
        focusTeaLayout.setOnClickListener(this);
        downloadFileLayout.setOnClickListener(this);
    }

    /**
     * Each branch creates its fragment on first use and reuses it afterwards. The focus-teacher
     * branch sets pendingReset and reports reportEvent1005100. Every other branch clears a set
     * pendingReset and reports reportEvent1005101, so that pair of events brackets the time spent
     * on the focus-teacher page.
     */
    @Override
    public void onClick(View v) {
        // Runs before any branch, so the keyboard closes on every menu click.
        hidenkeyBoard();
        if (v.getId() == R.id.ll_person) {
            if (null == accountInfoFragment) {
                accountInfoFragment = new SettingAccountInfoMainFragment();
            }
            if(pendingReset){
                pendingReset=false;
                homePageModel.reportEvent1005101();
            }
            accountInfoFragment.setLeftFragment(this);
            showRightFragment(personLayout, accountInfoFragment);
        }  else if (v.getId() == R.id.ll_course_manager) {
            if (null == courseManagerFragment) {
                courseManagerFragment = new SettingCourseManagerRightFragment();
            }
            if(pendingReset){
                pendingReset=false;
                homePageModel.reportEvent1005101();
            }
            showRightFragment(courseManagerLayout, courseManagerFragment);
        }
        else if (v.getId() == R.id.ll_upload_manager) {
            if (null == uploadManagerFragment) {
                uploadManagerFragment = new SettingUploadManagerRightFragment();
            }
            if(pendingReset){
                pendingReset=false;
                homePageModel.reportEvent1005101();
            }
            showRightFragment(uploadManagerLayout, uploadManagerFragment);
        }
        else if (v.getId() == R.id.ll_my_balance) {
            if (null == balanceFragment) {
                balanceFragment = new SettingMyBalanceRightFragment();
            }
            if(pendingReset){
                pendingReset=false;
                homePageModel.reportEvent1005101();
            }
            showRightFragment(balanceLayout, balanceFragment);
        } else if (v.getId() == R.id.ll_my_order) {
            if (null == orderFragment) {
                orderFragment = new SettingMyOrderRightFragment();
            }
            if(pendingReset){
                pendingReset=false;
                homePageModel.reportEvent1005101();
            }
            showRightFragment(orderLayout, orderFragment);
        } else if (v.getId() == R.id.ll_message) {
            if (null == messageFragment) {
                messageFragment = new SettingStudentMessageMainFragment();
            }
            if(pendingReset){
                pendingReset=false;
                homePageModel.reportEvent1005101();
            }
            showRightFragment(messageLayout, messageFragment);
        } else if (v.getId() == R.id.ll_setting) {
            if (null == settingFragment) {
                settingFragment = new SettingConfigFragment();
            }
            if(pendingReset){
                pendingReset=false;
                homePageModel.reportEvent1005101();
            }
            showRightFragment(settingLayout, settingFragment);
        } else if (v.getId() == R.id.ll_feedback) {
            if (null == feedbackFragment) {
                feedbackFragment = new SettingHelpFeedbackFragment();
            }
            if(pendingReset){
                pendingReset=false;
                homePageModel.reportEvent1005101();
            }
            // Gives the feedback page this fragment's handler before it is shown.
            // MSG_SHOW_ACCOUNT_INFO is the handler's public message code.
            feedbackFragment.setResultHandler(handler);
            showRightFragment(feedbackLayout, feedbackFragment);

        } else if (v.getId() == R.id.rl_download_file) {
            if (null == offlineDownloadFragment) {
                offlineDownloadFragment = new SettingOfflineDownloadFileMainFragment();
            }
            if(pendingReset){
                pendingReset=false;
                homePageModel.reportEvent1005101();
            }
            // Hides the dot at once instead of waiting for the background update and the recount
            // that follows it.
            downloadTipIcon.setVisibility(View.GONE);
            // Runs on a worker thread. Its broadcast leads unwatchedCountReceiver to recount, and
            // the recount should then find 0 and keep the dot hidden.
            markDownloadFilesWatched();
            showRightFragment(downloadFileLayout, offlineDownloadFragment);
        }
        else if (v.getId() == R.id.ll_focus_tea) {
            if (null == focusTeaFragment) {
                focusTeaFragment = new SettingFocusTeaRightFragment();
            }
            // Set on every click of this row, even a repeat click that showRightFragment ignores,
            // so reportEvent1005100 is sent each time.
            pendingReset=true;
            homePageModel.reportEvent1005100();
            showRightFragment(focusTeaLayout, focusTeaFragment);
        }
    }

    /**
     * Gives the gray rounded background to the row whose id equals resId and white to every other
     * listed row. For example, R.id.ll_my_order grays only orderLayout; an id that matches no row
     * turns them all white.
     */
    private void highlightMenuItem(int resId) {
         if (resId == R.id.ll_course_manager) {
            courseManagerLayout.setBackgroundResource(R.drawable.setting_shape_corner_gray_bg);
        } else {
             courseManagerLayout.setBackgroundResource(R.color.white);
        }
        if (resId == R.id.ll_upload_manager ) {
            uploadManagerLayout.setBackgroundResource(R.drawable.setting_shape_corner_gray_bg);
        } else {
             uploadManagerLayout.setBackgroundResource(R.color.white);
        }
        if (resId == R.id.ll_my_balance ) {
            balanceLayout.setBackgroundResource(R.drawable.setting_shape_corner_gray_bg);
        } else {
            balanceLayout.setBackgroundResource(R.color.white);
        }
        if (resId == R.id.ll_my_order) {
            orderLayout.setBackgroundResource(R.drawable.setting_shape_corner_gray_bg);
        } else {
            orderLayout.setBackgroundResource(R.color.white);
        }
        if (resId == R.id.ll_course_manager) {
            courseManagerLayout.setBackgroundResource(R.drawable.setting_shape_corner_gray_bg);
        } else {
            courseManagerLayout.setBackgroundResource(R.color.white);
        }
        if (resId == R.id.ll_message ) {
            messageLayout.setBackgroundResource(R.drawable.setting_shape_corner_gray_bg);
        } else {
            messageLayout.setBackgroundResource(R.color.white);
        }
        if (resId == R.id.ll_setting) {
            settingLayout.setBackgroundResource(R.drawable.setting_shape_corner_gray_bg);
        } else {
            settingLayout.setBackgroundResource(R.color.white);
        }


    }

    /**
     * Null only until onCreate shows the account page; after that it always holds the last row
     * passed to showRightFragment.
     */
    private View selectedView=null;

    /**
     * Clicking the row that is already selected does nothing, so its page is not pushed twice.
     * Otherwise it clears the old row's selected state and marks the new row so its selected-state
     * drawables apply. A null fragment still moves the selection but shows no page.
     */
    private void showRightFragment(View view, BaseFragment fragment) {
        if (view != selectedView) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            view.setSelected(true);
            selectedView = view;
                if (null != fragment) {
                    fragment.ShowSubfragment(getSplitFragment(), true);
                }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    private void setMsgTipVisible(boolean visible) {
        if (visible) {
            msgTipIcon.setVisibility(View.VISIBLE);
        } else {
            msgTipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Receives on the action "SEND_PUSH_MSG_STAT" through the local broadcast manager, so only
     * broadcasts sent inside this app reach it.
     */
    private void registerPushMsgReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(pushMsgStatReceiver, new IntentFilter("SEND_PUSH_MSG_STAT"));
    }

    private void unregisterPushMsgReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(pushMsgStatReceiver);
    }

    /**
     * The action matches the one broadcastUnwatchedCountUpdate sends, so this fragment's own
     * updates reach this receiver as well.
     */
    private void registerUnwatchedCountReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(unwatchedCountReceiver, new IntentFilter("SEND_UPDATE_UNWATCHED_COUNT_STAT"));
    }

    private void unregisterUnwatchedCountReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(unwatchedCountReceiver);
    }


    BroadcastReceiver pushMsgStatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing "size" extra defaults to 0 and hides the tip. For example, size 5
                // shows it and size 0 hides it; a null intent leaves it unchanged.
                int size = intent.getIntExtra("size", 0);
                if (size > 0) {
                    setMsgTipVisible(true);
                } else {
                    setMsgTipVisible(false);
                }
            }

        }
    };

    BroadcastReceiver unwatchedCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the intent's extras; every broadcast only triggers a fresh database count.
            refreshDownloadMsgTip();
        }
    };

    private void sendPushMsgStatForRole() {

        // Reads the role again instead of using userRole. Only roles 4 and 2 send command 2; other
        // roles send nothing.
        if (UserInfoHelper.getUserInfo().getRole() == 4 || UserInfoHelper.getUserInfo().getRole() == 2) {
            sendPushMsgCommand(2);
        }
    }


    private void sendPushMsgCommand(int command) {
        Intent intent = new Intent();
        intent.putExtra("cmd", command);
        // Uses a different action from the one pushMsgStatReceiver listens on, so this fragment
        // does not receive its own command.
        intent.setAction("REC_PUSH_MSG_STAT");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void refreshDownloadMsgTip() {
        // Runs the database count on a pool thread, because a query on the UI thread would block
        // it. The count goes back to the UI through handler.
        new ThreadPoolTask("updateDownloadMsgTask") {

            @Override
            public void doTask(Object object) {
                DownloadFileDbHelper helper = new DownloadFileDbHelper();
                int count = helper.queryUnWatchedFileCount();

                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one.
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE_DOWNLOAD_COUNT;
                msg.arg1 = count;
                handler.sendMessage(msg);
            }
        }.postLongTask();
    }

    private void markDownloadFilesWatched() {
        new ThreadPoolTask("setAllFileToWatchedTask") {

            @Override
            public void doTask(Object object) {
                DownloadFileDbHelper helper = new DownloadFileDbHelper();
                helper.setAllFileToWatched();
                // Sent once the rows are marked, so the recount can't run before the update.
                broadcastUnwatchedCountUpdate();
            }
        }.postLongTask();
    }

    /**
     * This fragment's own unwatchedCountReceiver also gets this broadcast and queries the count
     * again. LocalBroadcastManager.getInstance keys on the application context, so appContext
     * here and getContext elsewhere reach the same manager.
     */
    private void broadcastUnwatchedCountUpdate() {
        Intent intent = new Intent();
        intent.setAction("SEND_UPDATE_UNWATCHED_COUNT_STAT");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }


}
