/*
 * Reports each stage of user registration to ReportHelper from a lazily created singleton. Each
 * reportRegisterStepN sends the registration start time, a state code and an error text under the
 * event name 100000N, and sends nothing while UserRegisterInfo holds a start time of 0.
 * reportRegistration sends the collected form fields as one underscore-joined string along with
 * the current registration state. It then sets that state to -2, so further calls return early
 * until the state is changed.
 */
package cn.teltaren.android.qtapplib.model;

import android.text.TextUtils;

import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.report.ReportHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 主要用于统计用户注册的各个环节，作数据分析使用
 */
public class RegisterReportModel {

    /**
     * volatile is needed for double-checked locking, so no thread can see a reference to a partly
     * built instance.
     */
    private volatile static RegisterReportModel instance = null;

    private RegisterReportModel() {
    }

    public static RegisterReportModel getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (null == instance) {
            synchronized (RegisterReportModel.class) {
                if (null == instance) {
                    instance = new RegisterReportModel();
                }
            }
        }
        return instance;
    }


    /**
     * Returns early while the start time is 0. action_time carries that start time, not the moment
     * of this step.
     */
    public void reportRegisterStep0(int code, String errorInfo) {
        if (0 == UserRegisterInfo.getInstance().getRegisterStartTime()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action_time", String.valueOf(UserRegisterInfo.getInstance().getRegisterStartTime()));
        map.put("state", String.valueOf(code));
        map.put("ps", errorInfo);
        // The event name is the decimal string of the number, so 1000000L gives "1000000"; steps 1
        // to 9 use 1000001 to 1000009.
        ReportHelper.reportEvent(map, String.valueOf(1000000L), true);
    }

    /**
     * Same body as step 0 apart from the event name; a change to the map keys has to be made in
     * all ten step methods.
     */
    public void reportRegisterStep1(int code, String errorInfo) {
        if (0 == UserRegisterInfo.getInstance().getRegisterStartTime()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action_time", String.valueOf(UserRegisterInfo.getInstance().getRegisterStartTime()));
        map.put("state", String.valueOf(code));
        map.put("ps", errorInfo);
        ReportHelper.reportEvent(map, String.valueOf(1000001L), true);
    }

    public void reportRegisterStep2(int code, String errorInfo) {
        if (0 == UserRegisterInfo.getInstance().getRegisterStartTime()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action_time", String.valueOf(UserRegisterInfo.getInstance().getRegisterStartTime()));
        map.put("state", String.valueOf(code));
        map.put("ps", errorInfo);
        ReportHelper.reportEvent(map, String.valueOf(1000002L), true);
    }

    public void reportRegisterStep3(int code, String errorInfo) {
        if (0 == UserRegisterInfo.getInstance().getRegisterStartTime()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action_time", String.valueOf(UserRegisterInfo.getInstance().getRegisterStartTime()));
        map.put("state", String.valueOf(code));
        map.put("ps", errorInfo);
        ReportHelper.reportEvent(map, String.valueOf(1000003L), true);
    }

    public void reportRegisterStep4(int code, String errorInfo) {
        if (0 == UserRegisterInfo.getInstance().getRegisterStartTime()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action_time", String.valueOf(UserRegisterInfo.getInstance().getRegisterStartTime()));
        map.put("state", String.valueOf(code));
        map.put("ps", errorInfo);
        ReportHelper.reportEvent(map, String.valueOf(1000004L), true);
    }

    public void reportRegisterStep5(int code, String errorInfo) {
        if (0 == UserRegisterInfo.getInstance().getRegisterStartTime()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action_time", String.valueOf(UserRegisterInfo.getInstance().getRegisterStartTime()));
        map.put("state", String.valueOf(code));
        map.put("ps", errorInfo);
        ReportHelper.reportEvent(map, String.valueOf(1000005L), true);
    }

    public void reportRegisterStep6(int code, String errorInfo) {
        if (0 == UserRegisterInfo.getInstance().getRegisterStartTime()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action_time", String.valueOf(UserRegisterInfo.getInstance().getRegisterStartTime()));
        map.put("state", String.valueOf(code));
        map.put("ps", errorInfo);
        ReportHelper.reportEvent(map, String.valueOf(1000006L), true);
    }

    public void reportRegisterStep7(int code, String errorInfo) {
        if (0 == UserRegisterInfo.getInstance().getRegisterStartTime()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action_time", String.valueOf(UserRegisterInfo.getInstance().getRegisterStartTime()));
        map.put("state", String.valueOf(code));
        map.put("ps", errorInfo);
        ReportHelper.reportEvent(map, String.valueOf(1000007L), true);
    }

    public void reportRegisterStep8(int code, String errorInfo) {
        if (0 == UserRegisterInfo.getInstance().getRegisterStartTime()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action_time", String.valueOf(UserRegisterInfo.getInstance().getRegisterStartTime()));
        map.put("state", String.valueOf(code));
        map.put("ps", errorInfo);
        ReportHelper.reportEvent(map, String.valueOf(1000008L), true);
    }

    /**
     * Last step method, reported as event "1000009".
     */
    public void reportRegisterStep9(int code, String errorInfo) {
        if (0 == UserRegisterInfo.getInstance().getRegisterStartTime()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action_time", String.valueOf(UserRegisterInfo.getInstance().getRegisterStartTime()));
        map.put("state", String.valueOf(code));
        map.put("ps", errorInfo);
        ReportHelper.reportEvent(map, String.valueOf(1000009L), true);
    }

    public void reportRegistration(String phone, String inviterPhone, String verifyCode, String provinceName, String areaName
            , String schoolCode, String schoolName, String gradeName) {
        UserRegisterInfo userRegisterInfo = UserRegisterInfo.getInstance();
        // -2 is the marker this method sets below, so a given registration state is reported at
        // most once.
        if (-2 == userRegisterInfo.getState()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        String userInfo = buildUserInfo(phone, inviterPhone, verifyCode, provinceName, areaName
                , schoolCode, schoolName, gradeName);
        map.put("user_info", userInfo);
        // Read before the state is overwritten below, so the event carries the real state and not
        // -2.
        map.put("regist_state", String.valueOf(userRegisterInfo.getState()));

        // -2 marks the registration state as already reported
        userRegisterInfo.setState(-2);
        // The marker is already set when reportEvent runs, so this event is not sent again even if
        // reporting fails.
        ReportHelper.reportEvent(map, "registState", true);
    }

    /**
     * Joins the eight fields in fixed order, each followed by an underscore. For example, phone
     * "p", an empty inviter and "x" for the other six give "p_#_x_x_x_x_x_x_", trailing underscore
     * included.
     */
    private String buildUserInfo(String phone, String inviterPhone, String verifyCode, String provinceName, String areaName
            , String schoolCode, String schoolName, String gradeName) {
        StringBuilder sb = new StringBuilder();
        appendField(sb, phone);
        appendField(sb, inviterPhone);
        appendField(sb, verifyCode);
        appendField(sb, provinceName);
        appendField(sb, areaName);
        appendField(sb, schoolCode);
        appendField(sb, schoolName);
        appendField(sb, gradeName);
        return sb.toString();
    }

    private StringBuilder appendField(StringBuilder sb, String val) {
        // TextUtils.isEmpty is true for both null and "", so either one becomes "#" and the field
        // count stays the same.
        if (TextUtils.isEmpty(val)) {
            sb.append("#");
        } else {
            sb.append(val);
        }
        sb.append("_");
        return sb;
    }
}
