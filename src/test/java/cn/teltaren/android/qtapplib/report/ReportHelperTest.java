package cn.teltaren.android.qtapplib.report;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.android.qtapplib.model.SdkEventReporter;
import cn.teltaren.android.qtapplib.report.qfdReport.protocol.QfdReportGuid;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.login.activity.LoginRegisterStepOneActivity;
import cn.teltaren.qfd.server.BackendServer;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportHelperTest {

    private static JsonArray array(String json) {
        return new JsonParser().parse(json).getAsJsonArray();
    }

    /**
     * A registration step's event goes to the batch event host at once, and, with the GUID the
     * report host hands out, to the report queue's push endpoint.
     */
    @Test
    public void registrationStepIsReportedToBothHosts() throws Exception {
        // The queue sends nothing before the device has its GUID; asking for it first keeps the
        // point from waiting for a later report or network change to wake the sender.
        QfdReportGuid.getGuid();
        waitFor(() -> QfdReportGuid.getGuidOnly() != null);
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        click(login.findViewById(R.id.login_btn_register));
        Activity one = Robolectric.buildActivity(LoginRegisterStepOneActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        String phone = "13900000012";
        ((EditText) one.findViewById(R.id.login_ed_phone)).setText(phone);
        String before = BackendServer.lastVerifyCode(phone);
        click(one.findViewById(R.id.login_btn_getcode));
        waitFor(() -> BackendServer.lastVerifyCode(phone) != null && !BackendServer.lastVerifyCode(phone).equals(before));
        ((EditText) one.findViewById(R.id.login_ed_code)).setText(BackendServer.lastVerifyCode(phone));
        int sent = array(BackendServer.hcEvents("1000001")).size();
        click(one.findViewById(R.id.login_btn_next));

        waitFor(() -> array(BackendServer.hcEvents("1000001")).size() > sent);
        JsonArray events = array(BackendServer.hcEvents("1000001"));
        JsonObject event = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("pad", event.get("type").getAsString());
        assertEquals("1", event.getAsJsonObject("properties").get("state").getAsString());

        waitFor(() -> array(BackendServer.reportPoints(1000001L)).size() > 0);
        JsonArray points = array(BackendServer.reportPoints(1000001L));
        JsonObject point = points.get(points.size() - 1).getAsJsonObject();
        assertEquals(QfdReportGuid.getGuidOnly(), point.get("guid").getAsString());
        assertEquals("reports", point.get("list").getAsString());
        assertEquals("1", point.getAsJsonObject("data").get("state").getAsString());
    }

    /** A failed meeting leave is counted apart from the successful leaves. */
    @Test
    public void leaveMeetingFailureHasItsOwnId() throws Exception {
        QfdReportGuid.getGuid();
        waitFor(() -> QfdReportGuid.getGuidOnly() != null);
        SdkEventReporter.reportLeaveMeetingFailure("3001");
        waitFor(() -> array(BackendServer.reportPoints(991100015L)).size() > 0);
    }
}
