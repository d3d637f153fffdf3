/*
 * Robolectric tests of the course payment dialog, run end to end against BackendServer. Each test
 * logs in through the login screen, builds an order with the order API, and opens the fragment
 * with the arguments course screens use. It then clicks through balance, coin, WeChat and QQ
 * payment, cancellation, the countdown and phone binding. order() sets main and orderId and starts
 * recording order-status broadcasts; show() sets dialog and root, which text, shown and
 * waitForBalance read, so order() (or an equivalent login) must run before show(). freshDatabase
 * and reset clear static database, enrolment and platform-account state between tests.
 */
package cn.teltaren.android.qtapplib.ui.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.PayApi;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.pay.BuildOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourserOrderDetailReq;
import cn.teltaren.android.qtapplib.http.api.response.balance.MyBalanceResp;
import cn.teltaren.android.qtapplib.http.api.response.pay.BuildOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.pay.CancelOrderResp;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;
import cn.thinkjoy.common.protocol.ResponseT;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.recharge;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment dialog of student 13800000001 (no balance until a test recharges, no coins) for an
 * order of paid course 2002 (19.9), made with PayApi.buildOrder in the MainActivity the login
 * opens, and shown as the course screens show it. The billing stand-in answers unpaid until the
 * test sets the order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentDialogFragmentTest {
    /**
     * Screen the login opens; it hosts the dialog and the broadcast receiver.
     */
    private Activity main;
    /**
     * The fragment under test, replaced on every show() call, so after a second show() it refers
     * to the second order's dialog.
     */
    private PaymentDialogFragment dialog;
    /**
     * Content view of the current dialog; set only after pending transactions have run, so it is
     * non-null once show() returns.
     */
    private View root;
    /**
     * Id of the order built last; build() overwrites it, so coinsAndBalancePay ends holding the
     * second order's id.
     */
    private String orderId;
    /**
     * Every order-status broadcast seen since order() registered the receiver, in arrival order;
     * lastOrderBroadcast reads the tail.
     */
    private final List<Intent> orderBroadcasts = new ArrayList<Intent>();

    /**
     * The database helper is cached in a static field, so without this step the next test would
     * reuse the helper opened for the previous test's application.
     */
    @Before
    public void freshDatabase() throws Exception {
        Field helper = DatabaseHelper.class.getDeclaredField("dataHelper");
        helper.setAccessible(true);
        // Release and clear only when a helper exists; on the first test the field is still null
        // and there is nothing to release.
        if (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
            helper.set(null, null);
        }
    }

    /**
     * Undo the enrolments and QQ test accounts a test created, so a course bought in one test is
     * not already owned in the next.
     */
    @After
    public void reset() {
        BackendServer.resetEnrolments();
        Platform.clearTestAccounts();
    }

    /** Logs in, opens the main screen and orders course 2002 as the course screen does. */
    private void order() throws Exception {
        // Logs in the same way a user would, so the token and account id used by build() come from
        // a real login response.
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(R.id.login_ed_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_ed_passworld)).setText("student1");
        click(login.findViewById(R.id.login_btn_login));
        // Login completes asynchronously; build() needs the stored token, so it must not run
        // before this flag is set.
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        // Follows the intent the login screen started and resolves it through the manifest, giving
        // the activity that will host the dialog.
        main = Start.launch(shadowOf(login).getNextStartedActivity());
        // The paid course is expected to report success 2, while the free course in
        // thirdPartyAccountBindsPhone reports 1.
        assertEquals(2, build("2002"));
        // The receiver is registered only after the order is built, so the list records only
        // broadcasts caused by the dialog or later calls.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                orderBroadcasts.add(intent);
            }
        }, new IntentFilter(BroadCastUtil.REFRESH_SETTING_OMY_ORDER_STATUS_CHANGE));
    }

    /**
     * Passes false for isFree because course 2002 is paid.
     */
    private void orderAndShow(int fromType) throws Exception {
        order();
        show(fromType, "2002", false);
    }

    /** Orders the single course with PayApi.buildOrder; gives BuildOrderResp.success. */
    private int build(String sketchId) throws Exception {
        // sketchType 1 together with courseType 1 in show() describes a single course; the pay
        // phone is the logged-in account's id.
        BuildOrderReq req = new BuildOrderReq();
        req.setSketchId(sketchId);
        req.setSketchType(1);
        req.setPayPhone(AppPreferences.getInstance().getAccountId());
        retrofit.Call<ResponseT<BuildOrderResp>> call = BaseApiService.getService().getApiImp(PayApi.class)
                .buildOrder(UserInfoHelper.getToken(), new BaseRequestT<BuildOrderReq>(ProjectConfig.REQUEST_STYLE, req));
        // Blocks until the asynchronous call delivers its body, then keeps the id so the dialog
        // opens for this same order.
        BuildOrderResp built = answer(call);
        orderId = built.getOrderId();
        return built.getSuccess();
    }

    /** The stand-in's answer to a call of the app's API. */
    private static <T> T answer(retrofit.Call<ResponseT<T>> call) throws Exception {
        // The callback may run on another thread, so the result goes into a list that waitFor
        // polls, rather than being returned directly.
        final List<T> got = new ArrayList<T>();
        call.enqueue(new Callback<ResponseT<T>>() {
            @Override
            public void onResponse(Response<ResponseT<T>> response, Retrofit retrofit) {
                // Only the bizData part of the envelope is kept, so callers get the typed payload,
                // for example BuildOrderResp or MyBalanceResp.
                got.add(response.body().getBizData());
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        // Returns the first delivered payload; each call is enqueued once, so the list holds at
        // most one element.
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    /** WeChat pays the whole price (there is no balance to preselect): the QR code shows. */
    private void payByWechat() throws Exception {
        // Waiting for the balance text makes sure the dialog has finished loading before the pay
        // button is pressed.
        waitForBalance("0.00元");
        assertTrue(shown(R.id.pay_method_layout));
        // With nothing selected the default method is used, which the title check in
        // wechatShowsQrCodeAndPollsUntilPaid shows to be WeChat.
        click(root.findViewById(R.id.recharge_button));
        waitFor(() -> shown(R.id.qrcode_pay_fragment));
    }

    /**
     * The argument keys here are the ones the fragment reads. orderId comes from the last build(),
     * so build() must run before show().
     */
    private void show(int fromType, String sketchId, boolean isFree) throws Exception {
        dialog = new PaymentDialogFragment();
        Bundle args = new Bundle();
        args.putString("sketchId", sketchId);
        args.putInt("courseType", 1);
        args.putString("orderId", orderId);
        args.putBoolean("isFree", isFree);
        // When fromType is 0 the key is left out, so the fragment's own default applies.
        // cancelOrder is the only test that passes a nonzero value.
        if (fromType != 0) {
            args.putInt("fromType", fromType);
        }
        dialog.setArguments(args);
        // The style must be set before show(); theme 0 keeps the default theme for STYLE_NO_TITLE.
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.show(main.getFragmentManager(), "PaymentDialogFragment");
        // show() only commits a transaction; without running it now, getView() below would still
        // return null.
        main.getFragmentManager().executePendingTransactions();
        root = dialog.getView();
    }

    /**
     * Used on layout ids known to be TextViews; any other id would fail the cast.
     */
    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Checks only this view's own visibility flag, not whether its parents are visible.
     */
    private boolean shown(int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void waitForBalance(String balance) throws Exception {
        waitFor(() -> balance.equals(text(R.id.pay_balance_money_text)));
    }

    /** The last order broadcast as "orderId/status". */
    private String lastOrderBroadcast() {
        // Throws when nothing has been broadcast yet; callers first wait for or cause a status
        // change.
        Intent last = orderBroadcasts.get(orderBroadcasts.size() - 1);
        // A missing status extra shows as "/-1", so a wrong broadcast cannot pass as 1 or 3.
        return last.getStringExtra("orderId") + "/" + last.getIntExtra("status", -1);
    }

    @Test
    public void showsOrderAndBalance() throws Exception {
        orderAndShow(0);
        waitForBalance("0.00元");
        // An order for a single course lists exactly one row.
        assertEquals(1, root.<ListView>findViewById(R.id.course_listview).getAdapter().getCount());
        assertEquals("course price text 19.90", text(R.id.course_order_price_text));
        // With a zero balance the balance box starts unchecked, which leaves the method list
        // visible.
        assertFalse(root.<CheckBox>findViewById(R.id.pay_balance_checkbox).isChecked());
        assertTrue(shown(R.id.pay_method_layout));
        assertTrue(text(R.id.pay_surplus_time).startsWith("支付剩余时间："));
    }

    @Test
    public void wechatShowsQrCodeAndPollsUntilPaid() throws Exception {
        orderAndShow(0);
        payByWechat();
        assertEquals("微信支付", text(R.id.course_qrcode_pay_title));
        // A round of polls while the order is unpaid ends with the QR code still shown.
        click(root.findViewById(R.id.course_qrcode_pay_sucess));
        // Runs posted main-thread tasks so the progress dialog the poll opens is showing before it
        // is captured.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // Each round advances the fake clock one second so timed polls can fire, and stops once
        // the spinner closes.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !spinner.isShowing();
        });
        // Polls that find the order unpaid must leave the QR screen in place and must not move to
        // success.
        assertTrue(shown(R.id.qrcode_pay_fragment));
        assertFalse(shown(R.id.course_pay_suc_fragment));
        // Marking it paid succeeds here because nothing has paid the order yet.
        assertTrue(BackendServer.setOrderPaid(orderId));
        click(root.findViewById(R.id.course_qrcode_pay_sucess));
        waitFor(() -> shown(R.id.course_pay_suc_fragment));
        assertFalse(shown(R.id.qrcode_pay_fragment));
        // Status 1 is what the success paths broadcast.
        assertEquals(orderId + "/1", lastOrderBroadcast());
    }

    /** A paid recharge of 20.00 first: the balance is preselected and covers the price. */
    @Test
    public void balanceCoversPrice() throws Exception {
        order();
        // A recharge of 2000 shows as 20.00元, so the amount is in hundredths.
        recharge(2000);
        show(0, "2002", false);
        waitForBalance("20.00元");
        // 20.00 is at least the 19.90 price, so the balance box starts checked and the method list
        // is hidden.
        assertTrue(root.<CheckBox>findViewById(R.id.pay_balance_checkbox).isChecked());
        assertEquals("支付 19.90元", text(R.id.pay_balance_need_pay_text));
        assertFalse(shown(R.id.pay_method_layout));
        click(root.findViewById(R.id.recharge_button));
        waitFor(() -> shown(R.id.course_pay_suc_fragment));
        assertFalse(shown(R.id.qrcode_pay_fragment));
        assertEquals(orderId + "/1", lastOrderBroadcast());
        // False because the balance payment already settled the order, unlike the unpaid orders in
        // the QR tests.
        assertFalse(BackendServer.setOrderPaid(orderId));
    }

    /** Coins are spent first: paid 2002 returns its 2 coins, which (0.20) with 4.80 of the balance pay 2011's 5.00. */
    @Test
    public void coinsAndBalancePay() throws Exception {
        order();
        recharge(2500);
        show(0, "2002", false);
        waitForBalance("25.00元");
        click(root.findViewById(R.id.recharge_button));
        waitFor(() -> shown(R.id.course_pay_suc_fragment));
        // Builds a second order for course 2011 in the same session and opens a new dialog for it
        // below.
        build("2011");
        show(0, "2011", false);
        // 25.00 recharged minus 19.90 paid for 2002 leaves 5.10.
        waitForBalance("5.10元");
        click(root.findViewById(R.id.pay_gold_checkbox));
        // Checking coins takes 2 coins × 0.10 = 0.20 off 5.00, leaving 4.80 to take from the
        // balance.
        assertEquals("支付 4.80元", text(R.id.pay_balance_need_pay_text));
        click(root.findViewById(R.id.recharge_button));
        waitFor(() -> shown(R.id.course_pay_suc_fragment));
        retrofit.Call<ResponseT<MyBalanceResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class)
                .getMyBalance(UserInfoHelper.getToken(), new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq()));
        MyBalanceResp left = answer(call);
        // 5.10 − 4.80 = 0.30 remains, and both coins are spent.
        assertEquals("0.30", left.getBalance());
        assertEquals("0", left.getCoins());
    }

    /** QQ chosen for the whole price: the QR code shown is QQ's, and the order stays unpaid. */
    @Test
    public void qqShowsItsQrCode() throws Exception {
        orderAndShow(0);
        waitForBalance("0.00元");
        // Choosing QQ before paying switches the QR screen's title.
        click(root.findViewById(R.id.pay_qq_layout));
        click(root.findViewById(R.id.recharge_button));
        waitFor(() -> shown(R.id.qrcode_pay_fragment));
        assertEquals("QQ钱包支付", text(R.id.course_qrcode_pay_title));
        // Still true afterwards, because showing a QR code does not pay the order.
        assertTrue(BackendServer.setOrderPaid(orderId));
    }

    @Test
    public void cancelOrder() throws Exception {
        // fromType 1 is the setting under which the right-hand text button offers cancellation
        // here.
        orderAndShow(1);
        waitForBalance("0.00元");
        click(root.findViewById(R.id.course_payment_right_textButton));
        // The cancel button opens a confirmation dialog; its positive button sends the cancel
        // request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定取消订单？", ((TextView) confirm.findViewById(R.id.tvTitle)).getText().toString());
        click(confirm.findViewById(R.id.tvPositive));
        // The cancel request is asynchronous, so the test waits for its broadcast before checking
        // status 3.
        waitFor(() -> !orderBroadcasts.isEmpty());
        assertEquals(orderId + "/3", lastOrderBroadcast());
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        // A successful cancel removes the fragment.
        assertFalse(dialog.isAdded());
        // A cancelled order can no longer be marked paid.
        assertFalse(BackendServer.setOrderPaid(orderId));
    }

    @Test
    public void countdownEndsOrder() throws Exception {
        orderAndShow(0);
        waitForBalance("0.00元");
        // Right after opening, the remaining time reads 29 minutes and some seconds, so the limit
        // is just under or at 30 minutes.
        assertTrue(text(R.id.pay_surplus_time).startsWith("支付剩余时间：29分"));
        // 31 simulated minutes run past that limit.
        passHalfAnHour();
        assertEquals("超时未支付，订单已取消", ShadowToast.getTextOfLatestToast());
        // An expired countdown broadcasts the same status 3 as a manual cancel.
        assertEquals(orderId + "/3", lastOrderBroadcast());
        assertFalse(dialog.isAdded());
    }

    /** 31 minutes pass, a minute at a time, while the dialog is open (half an hour of frames would be drawn: held). */
    private void passHalfAnHour() {
        // With frames paused, advancing the clock does not render a frame for every simulated
        // interval.
        ShadowChoreographer.setPaused(true);
        try {
            // The loop stops early once the dialog is gone, because after that only the clock
            // would move.
            for (int minute = 0; minute < 31 && dialog.isAdded(); minute++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            }
        } finally {
            // Unpausing in finally keeps later tests rendering even if idling throws; the final
            // idle runs any frames that piled up.
            ShadowChoreographer.setPaused(false);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Paid from the balance: the countdown stops, so it cannot cancel the paid order later. */
    @Test
    public void paidOrderOutlivesCountdown() throws Exception {
        order();
        recharge(2000);
        show(0, "2002", false);
        waitForBalance("20.00元");
        click(root.findViewById(R.id.recharge_button));
        waitFor(() -> shown(R.id.course_pay_suc_fragment));
        // The countdown window passes after payment. The last broadcast must still be 1 and the
        // dialog must stay, so no late cancel ran.
        passHalfAnHour();
        assertEquals(orderId + "/1", lastOrderBroadcast());
        assertTrue(dialog.isAdded());
    }

    /** A poll answering "13" (the order was cancelled meanwhile) tells the payment failed and closes the spinner. */
    @Test
    public void failedPollLetsGo() throws Exception {
        orderAndShow(0);
        payByWechat();
        CourserOrderDetailReq req = new CourserOrderDetailReq();
        req.setOrderId(orderId);
        retrofit.Call<ResponseT<CancelOrderResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                .cancelOrder(UserInfoHelper.getToken(), new BaseRequestT<CourserOrderDetailReq>(ProjectConfig.REQUEST_STYLE, req));
        // Cancels through the API behind the dialog's back, so the next poll finds the order
        // cancelled.
        assertEquals(1, answer(call).getSuccess());
        click(root.findViewById(R.id.course_qrcode_pay_sucess));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The "13" answer ends polling with a toast instead of retrying indefinitely.
        waitFor(() -> "付款失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinner.isShowing());
        assertFalse(shown(R.id.course_pay_suc_fragment));
    }

    /** Back from the QR code to the form and paying again polls again. */
    @Test
    public void payingAgainPollsAgain() throws Exception {
        orderAndShow(0);
        payByWechat();
        // Back from the QR screen asks for confirmation in a new dialog before returning to the
        // form.
        click(root.findViewById(R.id.course_qrcode_pay_back));
        // The confirmation dialog reuses the layout id login_btn_confirmation for its confirm
        // button.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.login_btn_confirmation));
        // The form must be visible and the QR screen gone before paying again.
        waitFor(() -> shown(R.id.payment) && !shown(R.id.qrcode_pay_fragment));
        click(root.findViewById(R.id.recharge_button));
        waitFor(() -> shown(R.id.qrcode_pay_fragment));
        // Paid only after the second QR screen is shown, so success here depends on the new round
        // of polling.
        assertTrue(BackendServer.setOrderPaid(orderId));
        click(root.findViewById(R.id.course_qrcode_pay_sucess));
        waitFor(() -> shown(R.id.course_pay_suc_fragment));
    }

    /** An order paid meanwhile closes the dialog, and no countdown runs on to cancel it later. */
    @Test
    public void paidOrderClosesWithoutCountdown() throws Exception {
        order();
        // Paid before the dialog exists, so the dialog's first order check is what finds it paid.
        assertTrue(BackendServer.setOrderPaid(orderId));
        show(0, "2002", false);
        waitFor(() -> !dialog.isAdded());
        assertEquals("订单已支付", ShadowToast.getTextOfLatestToast());
        assertEquals(orderId + "/1", lastOrderBroadcast());
        // Two more seconds would be enough for a running countdown to tick at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The remaining-time text is still empty, so no countdown ever wrote to it.
        assertEquals("", text(R.id.pay_surplus_time));
    }

    /** A new QQ account enrols in free course 2001 and, on the success screen, binds a phone with a password. */
    @Test
    public void thirdPartyAccountBindsPhone() throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        // A PackageInfo with QQ's package name makes the QQ client appear installed to the
        // shadowed package manager before the QQ button is pressed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(login.getPackageManager()).installPackage(qq);
        // Registers a QZone account for the login to receive; reset() clears it after the test.
        Platform.setTestAccount(QZone.NAME, "qq-pay-1", "小付", "", null, false);
        click(login.findViewById(R.id.login_share_qq_btn));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        main = Start.launch(shadowOf(login).getNextStartedActivity());
        // The free course reports success 1, and isFree true below opens the dialog directly on
        // the success screen.
        assertEquals(1, build("2001"));
        show(0, "2001", true);
        assertTrue(shown(R.id.course_pay_suc_fragment));
        click(root.findViewById(R.id.bindphone_btn));
        assertTrue(shown(R.id.course_third_bind_phone_fragment));
        String phone = "13900000077";
        ((EditText) root.findViewById(R.id.bindphone_ed_phone)).setText(phone);
        click(root.findViewById(R.id.bindphone_btn_getcode));
        // Waits until the backend has issued a code for this phone and the progress dialog has
        // closed, so the field is editable.
        waitFor(() -> BackendServer.lastVerifyCode(phone) != null && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) root.findViewById(R.id.bindphone_ed_code)).setText(BackendServer.lastVerifyCode(phone));
        click(root.findViewById(R.id.bindphone_btn_next));
        waitFor(() -> shown(R.id.course_third_set_pwd_fragment));
        ((EditText) root.findViewById(R.id.bindphone_ed_psw)).setText("paypass1");
        ((EditText) root.findViewById(R.id.bindphone_ed_psw_again)).setText("paypass1");
        click(root.findViewById(R.id.bindphone_finish_btn));
        // Finishing the password step closes the dialog; the stored user info must then carry the
        // bound phone.
        waitFor(() -> !dialog.isAdded());
        assertEquals(phone, UserInfoHelper.getUserInfo().getPhone());
    }
}
