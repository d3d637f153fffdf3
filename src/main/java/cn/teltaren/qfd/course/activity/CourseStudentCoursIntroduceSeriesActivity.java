/*
 * Hosts the course introduction fragment for one sketch, passing it the sketchId and courseType
 * from the intent extras, and gives the action bar a fixed title, a back button and a share
 * button. The share tap is forwarded to the fragment's share(). A local refresh broadcast only
 * raises needRefresh, and onResume lowers it again. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package cn.teltaren.qfd.course.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.fragment.CourseCoursIntroduceSeriesFragment;

public class CourseStudentCoursIntroduceSeriesActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;

    private CourseCoursIntroduceSeriesFragment introduceFragment;
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;
    private LinearLayout rightLayout;
    private LinearLayout backLayout;
    /**
     * Starts true, so the first onResume clears it; after that only the refresh broadcast sets it.
     */
    private boolean needRefresh = true;
    private ImageView shareButton;
    private String sketchId;
    private int courseType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_main_activity);
        initViews();
        registerRefreshReceiver();
        // Extras must be read before the fragment's bundle is built below, or the fragment gets a
        // null sketchId and type 0.
        readIntentExtras();
        introduceFragment = new CourseCoursIntroduceSeriesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sketchId", sketchId);
        bundle.putInt("courseType",courseType);
        introduceFragment.setArguments(bundle);
        // The fragment is not added to the back stack, so back leaves the activity instead of
        // popping the fragment.
        replaceFragment(introduceFragment, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }
    /**
     * With no extras the fields stay at null and 0; a missing courseType key also reads as 0.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sketchId = bundle.getString("sketchId");
            courseType = bundle.getInt("courseType");

        }
    }
    /**
     * Looks up views in the content layout, so it must run after setContentView.
     */
    public void initViews() {
        checkShareEnabled();
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText("课程介绍");

        backLayout = (LinearLayout) findViewById(R.id.backView);
        backLayout.setOnClickListener(this);

        rightLayout = (LinearLayout) findViewById(R.id.rightView);
        rightLayout.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.actionbar_right_button);
        shareButton.setImageResource(R.drawable.share);
        shareButton.setVisibility(View.VISIBLE);
    }

    private boolean checkShareEnabled() {
        return false;
    }
    /**
     * With stack true the swap goes on the back stack; the fragment replaces whatever sits in
     * R.id.login_content. The manager and transaction fields are overwritten on each call.
     */
    public void replaceFragment(@NonNull BaseFragment fragment, boolean stack) {
        if (null != fragment) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            if (stack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.replace(R.id.login_content, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needRefresh){

            needRefresh = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close together are ignored for both buttons.
        if (!BtnClickUtils.isFastDoubleClick()){
            int id = v.getId();
            if (id == R.id.backView) {
                // Back from the action bar runs releaseResources, the same as the system back key.
                releaseResources();
                finish();
            } else if (id == R.id.rightView) {
                introduceFragment.share();
            }
        }
    }

    @Override
    public void onBackPressed() {
        releaseResources();
        super.onBackPressed();
    }

    private void releaseResources() {
    }
    /**
     * 注册广播，刷新当前页面数据
     */
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCastUtil.REFRESH_COURSE_INTRODUCE_VIEW);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastUtil.REFRESH_COURSE_INTRODUCE_VIEW.equals(action)) {
                needRefresh = true;
            }
        }
    };
}
