/*
 * Exercises the order list reached from the settings menu, covering its four tabs, the refund path
 * in an order's detail and paying an unpaid order from a dialog. Every test first calls
 * openOrders, which logs in, builds an unpaid order through the pay API and waits until the list
 * shows five rows. The helpers find the visible SettingOrderListFragment, read course ids from its
 * adapter and click tabs or rows. The database is dropped before each test and BackendServer
 * enrolments are reset after it, so orders built, refunded or paid in one test do not reach the
 * next.
 */
package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.android.qtapplib.bean.schedule.CourseOrderBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.PayApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.pay.BuildOrderReq;
import cn.teltaren.android.qtapplib.http.api.response.pay.BuildOrderResp;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.order.SettingOrderListFragment;
import cn.thinkjoy.common.protocol.ResponseT;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.recharge;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * My orders of student 13800000001 from the settings menu. The stand-in's data file gives the
 * student paid orders of courses 2003 (started), 2008 (started) and 2013 (starts in 18 hours) and
 * a cancelled one of 2005; tests add an unpaid order of 2002 (19.9) as the course screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMyOrderRightFragmentTest {
    /**
     * The MainActivity opened by openOrders; every helper reads views and fragments from it, so
     * openOrders must run before any of them.
     */
    private Activity main;

    @Before
    public void freshDatabase() throws Exception {
        // Drops the cached database helper so this test's app opens a new database rather than
        // rows stored by the previous test.
        SettingTestSupport.freshDatabase();
    }

    @After
    public void reset() {
        // Runs after each test, passed or failed, so the order built in openOrders and any refund
        // or payment are undone on the server side.
        BackendServer.resetEnrolments();
    }

    /** Logs in, orders course 2002 unpaid (PayApi.buildOrder) and opens my orders on the all tab. */
    private void openOrders() throws Exception {
        main = mainAs("13800000001", "student1");
        // The request mirrors the course screen's: sketch id 2002, sketch type 1, paid by the
        // logged-in account.
        BuildOrderReq req = new BuildOrderReq();
        req.setSketchId("2002");
        req.setSketchType(1);
        req.setPayPhone(AppPreferences.getInstance().getAccountId());
        retrofit.Call<ResponseT<BuildOrderResp>> call = BaseApiService.getService().getApiImp(PayApi.class)
                .buildOrder(UserInfoHelper.getToken(), new BaseRequestT<BuildOrderReq>(ProjectConfig.REQUEST_STYLE, req));
        BuildOrderResp built = call.execute().body().getBizData();
        // The test requires success code 2 before touching the UI; any other value stops it here.
        assertEquals(2, built.getSuccess());
        // Waiting for the account page's real-name view ensures the menu is loaded before its
        // order row is clicked.
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.ll_my_order));
        // Ready only when the unpaid tab's label counts one order and the all tab lists five rows,
        // the four seeded orders plus the one just built.
        waitFor(() -> "待支付(1)".equals(text(main, R.id.order_condition_unpay)) && shownOrders().size() == 5);
    }

    /** The list of the tab shown. */
    private ListView shownList() {
        // Several order-list fragments can be attached at once, one per tab; only the visible one
        // belongs to the selected tab.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingOrderListFragment && f.isVisible()) {
                // The pull-to-refresh wrapper holds the real ListView, which carries the adapter
                // and the header and footer counts.
                return ((cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView) f.getView().findViewById(R.id.setting_lv_order)).getRefreshableView();
            }
        }
        // Null while no tab's list is visible, for example mid-switch; callers treat that as not
        // ready yet.
        return null;
    }

    /** The orders the shown tab lists, in order. */
    private List<String> shownOrders() {
        List<String> courses = new ArrayList<String>();
        ListView list = shownList();
        if (list != null) {
            // Adapter positions include header and footer rows, so the loop skips both; with one
            // header, five orders and one footer the count is 7 and i runs from 1 to 5.
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                courses.add(((CourseOrderBean) list.getAdapter().getItem(i)).getCourseId());
            }
        }
        return courses;
    }

    /**
     * Clicks the tab and waits until its list shows exactly these course ids in this order;
     * passing no ids waits for an empty list.
     */
    private void tab(int id, String... courses) throws Exception {
        click(main.findViewById(id));
        waitFor(() -> shownList() != null && java.util.Arrays.asList(courses).equals(shownOrders()));
    }

    private void openRow(int index) {
        ListView list = shownList();
        // performItemClick takes adapter positions, so the header count is added to the row index.
        list.performItemClick(null, list.getHeaderViewsCount() + index, 0);
    }

    @Test
    public void fourTabs() throws Exception {
        openOrders();
        // The all tab mixes states, with cancelled 2005 listed between paid orders, so rows are
        // not grouped by state.
        assertEquals(java.util.Arrays.asList("2002", "2013", "2005", "2008", "2003"), shownOrders());
        tab(R.id.order_condition_paid, "2013", "2008", "2003");
        tab(R.id.order_condition_unpay, "2002");
        tab(R.id.order_condition_cancelled, "2005");
    }

    @Test
    public void refundFromOrderDetail() throws Exception {
        openOrders();
        tab(R.id.order_condition_paid, "2013", "2008", "2003");
        // Row 0 of the paid tab is 2013, the only paid course not yet started, so its detail
        // offers the refund button.
        openRow(0);
        waitFor(() -> main.findViewById(R.id.refund_button) != null && main.findViewById(R.id.refund_button).isShown()
                && "订单编号：800004".equals(text(main, R.id.order_number_text)));
        assertEquals("余额", text(main, R.id.course_pay_method_text));
        click(main.findViewById(R.id.refund_button));
        // getLatestDialog returns the confirm dialog the refund button has just opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退课？", ((TextView) confirm.findViewById(R.id.tvTitle)).getText().toString());
        click(confirm.findViewById(R.id.tvPositive));
        waitFor(() -> "退课成功".equals(ShadowToast.getTextOfLatestToast()));
        // The detail closes and the paid tab drops the refunded order.
        waitFor(() -> java.util.Arrays.asList("2008", "2003").equals(shownOrders()));
        // The refunded 2013 now sits in the cancelled tab, ahead of 2005.
        tab(R.id.order_condition_cancelled, "2013", "2005");
    }

    /** A refund the server refuses (the course began meanwhile) shows why and keeps the order paid. */
    @Test
    public void refusedRefundKeepsTheOrder() throws Exception {
        openOrders();
        tab(R.id.order_condition_paid, "2013", "2008", "2003");
        openRow(0);
        waitFor(() -> main.findViewById(R.id.refund_button) != null && main.findViewById(R.id.refund_button).isShown()
                && "订单编号：800004".equals(text(main, R.id.order_number_text)));
        // Shifts 2013 by -1 so the server treats it as started, while the detail still shows the
        // refund button loaded before the shift.
        BackendServer.shiftCourse("2013", -1);
        try {
            click(main.findViewById(R.id.refund_button));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive));
            waitFor(() -> "课程已开始，无法退课".equals(ShadowToast.getTextOfLatestToast()));
            // After the refusal the detail stays on the same order and the paid tab still holds
            // all three orders.
            assertEquals("订单编号：800004", text(main, R.id.order_number_text));
            assertEquals(java.util.Arrays.asList("2013", "2008", "2003"), shownOrders());
        } finally {
            // Restored even when an assertion fails, since a shifted course time would change what
            // later tests see.
            BackendServer.resetCourseTimes();
        }
    }

    @Test
    public void payUnpaidOrder() throws Exception {
        openOrders();
        // Read right after openOrders, so this is the id of the 2002 order just built.
        String orderId = BackendServer.lastOrderId();
        // After this recharge of 2000 the payment dialog shows a balance of 20.00元, enough for the
        // 19.9 price.
        recharge(2000);
        tab(R.id.order_condition_unpay, "2002");
        openRow(0);
        // The payment dialog is a platform fragment, found by tag on getFragmentManager; the wait
        // also needs its view, because the balance text is read from it.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("PaymentDialogFragment") != null
                && main.getFragmentManager().findFragmentByTag("PaymentDialogFragment").getView() != null);
        SettingOrderListFragment.PaymentDialog dialog = (SettingOrderListFragment.PaymentDialog) main.getFragmentManager().findFragmentByTag("PaymentDialogFragment");
        // The dialog must be paying the order built in openOrders, not some other order.
        assertEquals(orderId, dialog.getArguments().getString("orderId"));
        View root = dialog.getView();
        waitFor(() -> "20.00元".equals(((TextView) root.findViewById(cn.teltaren.android.qtapplib.R.id.pay_balance_money_text)).getText().toString()));
        // The balance (the recharged 20.00) covers the price: the order is paid and leaves the unpaid tab.
        click(root.findViewById(cn.teltaren.android.qtapplib.R.id.recharge_button));
        // Paid, the order leaves the unpaid tab and the tab label drops its count.
        waitFor(() -> shownOrders().isEmpty() && "待支付".equals(text(main, R.id.order_condition_unpay)));
        // The test expects setOrderPaid to return false for this id once the dialog has paid it.
        assertFalse(BackendServer.setOrderPaid(dialog.getArguments().getString("orderId")));
    }

    /** Only a paid course that has not started offers a refund; a cancelled order tells why. */
    @Test
    public void refundOnlyBeforeTheCourseStarts() throws Exception {
        openOrders();
        tab(R.id.order_condition_paid, "2013", "2008", "2003");
        // Row 1 is 2008, already started, so its detail hides the refund button.
        openRow(1);
        waitFor(() -> main.findViewById(R.id.order_number_text) != null && "订单编号：800002".equals(text(main, R.id.order_number_text)));
        assertEquals(View.GONE, main.findViewById(R.id.refund_button).getVisibility());
        assertEquals("微信支付", text(main, R.id.course_pay_method_text));
        // backView closes the detail before the tab switch.
        click(main.findViewById(R.id.backView));
        tab(R.id.order_condition_cancelled, "2005");
        openRow(0);
        // shown() is used because the closed detail page may still hold a view with this id; only
        // a shown one counts.
        waitFor(() -> shown(main.getWindow().getDecorView(), R.id.refund_reason_text) != null
                && "取消原因：超时未支付".equals(((TextView) shown(main.getWindow().getDecorView(), R.id.refund_reason_text)).getText().toString()));
        // A cancelled order's detail shows no refund button at all.
        assertEquals(null, shown(main.getWindow().getDecorView(), R.id.refund_button));
    }

    /** The shown view of the id (the closed detail page may still hold one). */
    private static View shown(View view, int id) {
        // Depth-first search of the view tree: a view with the id that is not shown is passed over
        // and the search goes on into later siblings, returning the first shown match.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
