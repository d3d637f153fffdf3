/*
 * Exercises the student's account page from the settings menu: recharge by QR code, the recharge
 * and coin records, and what happens when a recharge is left unpaid or its QR code is closed.
 * openAccount signs in and waits for the zero balance. qrCode fills the recharge page, picks QQ
 * pay and returns the QR dialog. Payment is simulated with BackendServer.setOrderPaid on the last
 * order, and the pay-success button starts the status check. The shared main field is set by
 * openAccount and read by both helpers, so each test calls openAccount first.
 */
package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.teltaren.android.qtapplib.bean.userInfo.GoldLogsBean;
import cn.teltaren.android.qtapplib.bean.userInfo.PayLogsBean;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My account of student 13800000001 (no balance, no coins) from the settings menu: recharge by
 * QR code, the recharge and refund records, the coins and their log. The billing stand-in leaves
 * a recharge unpaid until the test sets it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMyBalanceRightFragmentTest {
    /**
     * Set by openAccount; qrCode and firstRecord read it, so they work only after openAccount has
     * run.
     */
    private Activity main;

    @Before
    public void freshDatabase() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    @After
    public void reset() {
        // Runs after every test, even a failed one, so orders made here do not carry over in
        // BackendServer.
        BackendServer.resetEnrolments();
    }

    private void openAccount() throws Exception {
        main = mainAs("13800000001", "student1");
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.ll_my_balance));
        // The balance shows the amount with two decimals followed by 元; 0.00元 confirms the account
        // before any recharge.
        waitFor(() -> main.findViewById(R.id.balance_value) != null && "0.00元".equals(text(main, R.id.balance_value)));
    }

    /** Types the amount on the recharge page, picks QQ and asks for the QR code. */
    private Dialog qrCode(String amount) throws Exception {
        click(main.findViewById(R.id.ll_recharge));
        waitFor(() -> main.findViewById(R.id.recharge_edittext) != null && main.findViewById(R.id.recharge_edittext).isShown());
        ((EditText) main.findViewById(R.id.recharge_edittext)).setText(amount);
        // The payment method must be picked before the recharge button, because the QR dialog
        // title depends on it.
        click(main.findViewById(R.id.rl_qq_pay));
        click(main.findViewById(R.id.recharge_button));
        // The dialog counts as ready only once its view holds the QR image.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.qr_code_image) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The first row of a record list. */
    private Object firstRecord() {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.record_listview)).getRefreshableView();
        // Header views come first in the adapter, so position getHeaderViewsCount() is the first
        // record row.
        return list.getAdapter().getItem(list.getHeaderViewsCount());
    }

    @Test
    public void rechargeByQrCode() throws Exception {
        openAccount();
        assertEquals("0", text(main, R.id.gold_count_text));
        // Typing 12.5 becomes 12.50元 on the balance and 12.50 in the record.
        Dialog qr = qrCode("12.5");
        assertEquals("QQ钱包支付", ((TextView) qr.findViewById(R.id.course_qrcode_pay_title)).getText().toString());
        // Marks the order just created as paid; the assert requires the call to report success.
        assertTrue(BackendServer.setOrderPaid(BackendServer.lastOrderId()));
        // The pay-success button asks for the payment status, which is now paid.
        click(qr.findViewById(R.id.course_qrcode_pay_sucess));
        // Paid: the recharge page closes and the account shows the new balance.
        waitFor(() -> !qr.isShowing() && "12.50元".equals(text(main, R.id.balance_value)));
        click(main.findViewById(R.id.ll_record));
        // The adapter's count includes header rows, so a count above one means at least one record
        // has loaded.
        waitFor(() -> main.findViewById(R.id.record_listview) != null && ((PullToRefreshListView) main.findViewById(R.id.record_listview)).getRefreshableView().getAdapter().getCount() > 1);
        PayLogsBean record = (PayLogsBean) firstRecord();
        assertEquals(1, record.getPayType());
        assertEquals("12.50", record.getPrice());
    }

    @Test
    public void coinsAndTheirLog() throws Exception {
        openAccount();
        click(main.findViewById(R.id.gold_layout));
        // The coin page is loaded once its description line shows the rate text.
        waitFor(() -> main.findViewById(R.id.gold_desc_text) != null && "10金币可抵1元".equals(text(main, R.id.gold_desc_text)));
        // The right action-bar button opens the coin log.
        click(main.findViewById(R.id.actionbar_right_textButton));
        waitFor(() -> main.findViewById(R.id.record_listview) != null && ((PullToRefreshListView) main.findViewById(R.id.record_listview)).getRefreshableView().getAdapter().getCount() > 1);
        GoldLogsBean log = (GoldLogsBean) firstRecord();
        assertEquals("使用金币抵现", log.getPayInfo());
        assertEquals("5", log.getCoins());
    }

    /** An unpaid recharge: three polls within five seconds, then the timeout note, and the button works again. */
    @Test
    public void unpaidRechargeTimesOut() throws Exception {
        openAccount();
        Dialog qr = qrCode("1");
        click(qr.findViewById(R.id.course_qrcode_pay_sucess));
        waitFor(() -> {
            // Each pass moves the main looper's clock on by one second, so payment polls queued on
            // it fire without real waiting. The loop ends when the QR dialog has closed and a
            // different dialog is the latest.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !qr.isShowing() && ShadowDialog.getLatestDialog() != qr;
        });
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertTrue(((TextView) note.findViewById(R.id.msg)).getText().toString().startsWith("获取支付状态超时"));
        assertEquals("0.00元", text(main, R.id.balance_value));
        // The page is back at its start: the button text is restored, its click listener is set
        // again and the amount field is visible, so another recharge can begin.
        assertEquals(main.getString(R.string.ensure_recharge_text), text(main, R.id.recharge_button));
        assertTrue(main.findViewById(R.id.recharge_button).hasOnClickListeners());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recharge_edittext).getVisibility());
    }

    /** A QR code closed unpaid: the page's next recharge is still confirmed once paid. */
    @Test
    public void nextRechargeAfterAClosedQrCode() throws Exception {
        openAccount();
        Dialog first = qrCode("1");
        // Back asks for confirmation in a new dialog; confirming there closes the QR dialog.
        click(first.findViewById(R.id.course_qrcode_pay_back));
        Dialog exit = ShadowDialog.getLatestDialog();
        click(exit.findViewById(R.id.login_btn_confirmation));
        // The test waits until the QR dialog is closed and the recharge button has a listener
        // again.
        waitFor(() -> !first.isShowing() && main.findViewById(R.id.recharge_button).hasOnClickListeners());
        // The amount typed before is still in the field, so tapping recharge asks straight away
        // for a new QR code.
        click(main.findViewById(R.id.recharge_button));
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().findViewById(R.id.qr_code_image) != null);
        Dialog next = ShadowDialog.getLatestDialog();
        // The last order is now the second one, and only that order is marked paid.
        assertTrue(BackendServer.setOrderPaid(BackendServer.lastOrderId()));
        click(next.findViewById(R.id.course_qrcode_pay_sucess));
        // 1.00元 shows that the second order is confirmed even though the first QR code was
        // abandoned.
        waitFor(() -> !next.isShowing() && "1.00元".equals(text(main, R.id.balance_value)));
    }
}
