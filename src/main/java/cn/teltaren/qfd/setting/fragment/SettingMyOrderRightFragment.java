/*
 * Hosts the four tabbed order lists of the settings order page and switches between them. Each
 * SettingOrderListFragment is built once in onCreate with an order type from 0 to 3, and the list
 * position, the tab index and currentIndex all follow that same 0..3 order. showFragment adds the
 * chosen child on its first visit. On later visits it shows the child and, once the first onResume
 * has cleared isFirst, asks it to refresh; every other added child is hidden. Children report back
 * through messageHandler: an unpaid count relabels and recolors the unpaid tab, and an updated
 * order is pushed to the top of the paid or the cancelled list.
 */
package cn.teltaren.qfd.setting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseOrderBean;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.adapter.CourseOrderAdapter;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.order.SettingOrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingMyOrderRightFragment extends BaseFragment
        implements View.OnClickListener, BaseFragment.CommonInitMethod {


    private View rootView;

    private CourseOrderAdapter orderAdapter;
    private SettingOrderListFragment allOrdersFragment;
    private SettingOrderListFragment paidOrdersFragment;
    private SettingOrderListFragment unpaidOrdersFragment;
    private SettingOrderListFragment cancelledOrdersFragment;

    private static String TAG = SettingMyOrderRightFragment.class.getName();

    private FragmentManager fragmentManager;
    /**
     * Reassigned on every showFragment call, because a committed transaction cannot be reused, so
     * each tab switch begins a new one.
     */
    private FragmentTransaction transaction;

    private List<CourseOrderBean> orders = new ArrayList<CourseOrderBean>();

    private RadioGroup tabGroup;
    private RadioButton unpaidTab;

    private PullToRefreshListView orderListView;
    private ListView listView;
    private LinearLayout tabLayout;
    private View placeholderView;
    private static final int PAGE_SIZE = 20;
    /**
     * True from onCreate until the first onResume clears it, so neither the showFragment call in
     * onCreate nor the first resume calls refreshData; every later resume or refresh broadcast
     * does.
     */
    private boolean isFirst = true;
    private List<SettingOrderListFragment> fragments = new ArrayList<>();
    /**
     * Index of the selected tab: 0 all, 1 paid, 2 unpaid, 3 cancelled, matching the insertion
     * order of fragments.
     */
    private int currentIndex = 0;
    private static final int MSG_UNPAID_COUNT = 1;
    private static final int MSG_ORDER_UPDATE = 2;
    /**
     * Shared by all four children through setStatusHandler; because it is built with the
     * no-argument constructor, it runs on the looper of the thread that constructs this fragment.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_UNPAID_COUNT) {

                int num = msg.arg1;

                if (unpaidTab != null) {
                    // The count is shown only when positive: arg1 of 5 appends (5) to the label,
                    // while 0 or a negative value leaves just the three-character label.
                    unpaidTab.setText("待支付" + (num <= 0 ? "" : "(" + num + ")"));
                    // setText dropped the earlier spans, so the colors are applied again.
                    updateUnpaidTabStyle();
                }
            } else if (msg.what == MSG_ORDER_UPDATE) {
                if (msg.obj != null) {
                    CourseOrderBean orderBean = (CourseOrderBean) msg.obj;
                    if (orderBean != null) {
                        // Type 2 updates are ignored here. Types 1 and 3 are the order types given
                        // to the paid and the cancelled children in initFragments, and any other
                        // type is dropped as well.
                        if (orderBean.getType() == 2) {
                            return;
                        }
                        if (orderBean.getType() == 1) {
                            if (paidOrdersFragment != null) {
                                paidOrdersFragment.insertOrderAtTop(orderBean);
                            }
                        } else if (orderBean.getType() == 3) {
                            if (cancelledOrdersFragment != null) {
                                cancelledOrdersFragment.insertOrderAtTop(orderBean);
                            }
                        }
                    }
                }
            }
        }
    };


    private void registerRefreshReceiver() {
        IntentFilter order_filter = new IntentFilter();
        order_filter.addAction(BroadCastUtil.REFRESH_SETTING_MY_ORDER_LIST);
        // LocalBroadcastManager delivers only broadcasts sent inside this app process; the
        // receiver is registered in onCreate and removed in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, order_filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once in onCreate, so every call returns the same inflated tree.
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here with no parent, instead of in onCreateView, so that initView,
        // initFragments and showFragment can all run during onCreate.
        rootView = View.inflate(getBaseActivity(), R.layout.setting_my_order_fragment, null);
        initView(rootView);
        initFragments();
        registerRefreshReceiver();
        isFirst = true;
        this.currentIndex = 0;
        // Runs while isFirst is true and before any child is added, so the all-orders child is
        // only added, not refreshed.
        this.showFragment(this.currentIndex);

        // The listener is set after tab 0 is shown, so only later check changes switch tabs.
        setupTabListener();

        // Colors the unpaid label for its initial checked state before any count arrives.
        this.updateUnpaidTabStyle();
    }


    private void setupTabListener() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The unpaid tab's colors depend on whether it is checked, so every check change
                // restyles it, whichever tab was picked.
                updateUnpaidTabStyle();


                // Each radio id maps to the index of its child in fragments; an id not listed here
                // leaves currentIndex and the shown child unchanged.
                if (checkedId == R.id.order_condition_all) {
                    currentIndex = 0;
                    showFragment(currentIndex);
                }
                if (checkedId == R.id.order_condition_paid) {
                    currentIndex = 1;
                    showFragment(currentIndex);
                }
                if (checkedId == R.id.order_condition_unpay) {
                    currentIndex = 2;
                    showFragment(currentIndex);
                }
                if (checkedId == R.id.order_condition_cancelled) {
                    currentIndex = 3;
                    showFragment(currentIndex);
                }
            }
        });
    }

    private void updateUnpaidTabStyle() {
        // The first three characters are the fixed label and anything after them is the count
        // suffix. A checked tab colors the label with the theme color, an unchecked one grey, and
        // the suffix is red either way. With (5) appended the length is 6, so the label span
        // covers 0..3 and the red span covers 3..6; with no suffix the length is 3 and only the
        // label span is set.
        SpannableStringBuilder builder = new SpannableStringBuilder(unpaidTab.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.course_color_fa4848));
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.app_theme_color));
        ForegroundColorSpan greySpan = new ForegroundColorSpan(getResources().getColor(R.color.login_text_color4));

        int length = unpaidTab.getText().toString().length();
        if (unpaidTab.isChecked()) {
            builder.setSpan(greenSpan, 0, 3, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (length > 3) {
                builder.setSpan(redSpan, 3, length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            builder.setSpan(greySpan, 0, 3, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (length > 3) {
                builder.setSpan(redSpan, 3, length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        unpaidTab.setText(builder);
    }

    private void initFragments() {

        // Each child gets the split container, its order type and the shared handler before it is
        // attached, since showFragment may add it right afterwards.
        allOrdersFragment = new SettingOrderListFragment();
        allOrdersFragment.setSplitFragment(getSplitFragment());
        allOrdersFragment.setOrderType(0);
        allOrdersFragment.setStatusHandler(messageHandler);

        paidOrdersFragment = new SettingOrderListFragment();
        paidOrdersFragment.setSplitFragment(getSplitFragment());
        paidOrdersFragment.setOrderType(1);
        paidOrdersFragment.setStatusHandler(messageHandler);

        unpaidOrdersFragment = new SettingOrderListFragment();
        unpaidOrdersFragment.setSplitFragment(getSplitFragment());
        unpaidOrdersFragment.setOrderType(2);
        unpaidOrdersFragment.setStatusHandler(messageHandler);

        cancelledOrdersFragment = new SettingOrderListFragment();
        cancelledOrdersFragment.setSplitFragment(getSplitFragment());
        cancelledOrdersFragment.setOrderType(3);
        cancelledOrdersFragment.setStatusHandler(messageHandler);


        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        // Insertion order fixes the index each tab uses: 0 all, 1 paid, 2 unpaid, 3 cancelled.
        fragments.add(allOrdersFragment);
        fragments.add(paidOrdersFragment);
        fragments.add(unpaidOrdersFragment);
        fragments.add(cancelledOrdersFragment);
    }

    private void showFragment(int index) {
        DebugUtils.d("[app]", "===showFragment==index=" + index);

        if (fragmentManager == null) {
            // Uses the activity's fragment manager, so the children go into the activity's
            // R.id.content container rather than into a child manager of this fragment.
            fragmentManager = getActivity().getSupportFragmentManager();
        }

        transaction = fragmentManager.beginTransaction();
        // Tabs the activity restored are not in fragments; they are removed so that only this
        // page's tabs are shown.
        if (fragmentManager.getFragments() != null) {
            for (Fragment restored : fragmentManager.getFragments()) {
                if (restored instanceof SettingOrderListFragment && !fragments.contains(restored)) {
                    transaction.remove(restored);
                }
            }
        }
        // Only the child at index is added or shown, and every other child that is already added
        // is hidden, so switching tabs keeps each list alive instead of recreating it.
        if (fragments != null && fragments.size() > 0) {
            for (int i1 = 0; i1 < fragments.size(); i1++) {
                SettingOrderListFragment fragment = fragments.get(i1);
                if (fragment == null) {
                    continue;
                }
                if (i1 == index) {
                    if (!fragment.isAdded()) {
                        // On its first visit a child is only added; refreshData is called only for
                        // a child that was already added.
                        transaction.add(R.id.content, fragment);
                    } else {
                        transaction.show(fragment);
                        // Skipped while isFirst is true, so the show from onCreate does not
                        // trigger a reload.
                        if (!isFirst) {
                            fragment.refreshData();
                        }
                    }
                } else {
                    if (fragment.isAdded()) {
                        transaction.hide(fragment);
                    }
                }
            }
        }

        // Allows the commit even after the activity has saved its state, as can happen when a
        // broadcast arrives; in that case the change is not kept in the saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View v) {
        // Looks up views through rootView; onCreate passes rootView as v, so both refer to the
        // same tree.
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        unpaidTab = (RadioButton) rootView.findViewById(R.id.order_condition_unpay);
        // This page has no back button and a fixed title.
        rootView.findViewById(R.id.backView).setVisibility(View.GONE);
        TextView tvTitle = ((TextView) rootView.findViewById(R.id.actionbar_title));
        tvTitle.setText("我的订单");
    }

    @Override
    public void setAdapter() {
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        DebugUtils.d("[app]", "===fragment==isFirst=" + isFirst);
        // Every resume after the first reshows the current tab, which also refreshes it because
        // isFirst is now false.
        if (!isFirst) {
            showFragment(this.currentIndex);
        } else {
            isFirst = false;
        }
    }

    private void setupPlaceholder() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerRefreshReceiver in onCreate, so the receiver does not stay registered
        // after the fragment is gone.
        this.unregisterRefreshReceiver();
    }


    /**
     * A refresh broadcast reshows the selected tab; once isFirst is false, this also calls
     * refreshData on it.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastUtil.REFRESH_SETTING_MY_ORDER_LIST.equals(action)) {
                showFragment(currentIndex);
            }
        }
    };
}
