/*
 * Sends analytics and crash data from the app to several outside channels through static calls.
 * reportEvent fans one event map out to Umeng, to the HcReport cache-and-send pipeline and, when
 * the event id is numeric, to the QfdReportManager queue; the reportPoint methods go only to that
 * queue. Bugly crash reporting is set up by initCrashReport, which tags reports with a channel and
 * version string built by getChannelMeta and getAppVersionTag. reportCaughtException refreshes the
 * Bugly user data keys before posting. ProjectConfig.IS_PAD_PROJECT picks pad or phone variants of
 * report ids and of the report type.
 */
package cn.teltaren.android.qtapplib.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.http.honeycombReport.HcReport;
import cn.teltaren.android.qtapplib.http.honeycombReport.HcReportRequest;
import cn.teltaren.android.qtapplib.report.qfdReport.QfdReportManager;
import cn.teltaren.android.qtapplib.report.qfdReport.protocol.QfdReportGuid;
import cn.teltaren.android.qtapplib.report.qfdReport.protocol.ReportPointProtocol;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.PackerNg;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every member is static and the class keeps no state of its own; the once-per-day check keeps its
 * state in AppPreferences.
 */
public class ReportHelper {

    /**
     * These string event ids are not numeric, so reportEvent sends them to Umeng and HcReport, but
     * they never reach the Qfd queue.
     */
    public static final String GET_VERIFY_CODE="GetVerifycode";//获取验证码
    public static final String GET_SERVER_TIME="GetServerTime";//获取服务器时间
    public static final String ENTRY_REGISTER_ONE = "entryRegisterOne"; //进入注册页面(一)
    public static final String ONCLICK_REGISTER_ONE = "onclickRegisterOne"; //点击点击获取验证码
    public static final String ENTRY_REGISTER_TWO = "entryRegisterTwo"; //进入注册页面(二)
    public static final String ONCLICK_REGISTER_ONE_2 = "onclickRegisterOne"; //点击点击提交
    public static final String ENTRY_REGISTER_THREE = "entryRegisterThree"; //进入注册页面(三)
    public static final String ONCLICK_REGISTER_ONE_3 = "onclickRegisterOne"; //点击点击提交
    public static final String REGIST_COMPLETE = "registComplete";//完成注册
    public static final String REGIST_STATE = "registState";//注册状态

    public static final String ENTRY_BANNER = "entryBanner"; //进入-广告接口-首页
    public static final String ONCLICK_BANNER = "onclickBanner"; //点击-广告接口-首页

    public static final String ENTRY_TOPIC = "entryTopic"; //进入-在线题库（错题本/收藏）
    public static final String ONCLICK_TOPIC = "onclickTopic"; //收藏


    public static final String ENTRY_SUBJECT = "entrySubject"; //进入-在线题库-科目列表
    public static final String ONCLICK_SUBJECT = "onclickSubject"; //点击科目名称
    public static final String REPORT_SCREEN_ORIENTATION_DURATION = "reportScreenOrientationDuration";
    public static final String REPORT_REPLAY = "reportReplay";
    public static final String ACTIVITY_PUSH_COUNT = "activityPush_Count";
    public static final String ACTIVITY_PUSH_USER_ACTION = "activityPush_UserAction";

    public static final String HOME_GENERAL_NOTICE_CLICK = "HomeGeneralNoticeClick";
    public static final int REPORT_ID_1200010 = 1200010;

    // 手机端上报Id
    public static final int REPORT_ID_PHONE_14606 = 14606;
    /**
     * Each phone id has a pad counterpart below, and the getReportId methods pick between them;
     * for example getReportIdD yields 14606 on phone and 14610 on pad.
     */
    public static final int REPORT_ID_PHONE_14607 = 14607;
    public static final int REPORT_ID_PHONE_14608 = 14608;
    public static final int REPORT_ID_PHONE_15081 = 15081;
    public static final int REPORT_ID_PHONE_17175 = 17175;
    public static final int REPORT_ID_PHONE_20417 = 20417;
    public static final int REPORT_ID_PHONE_20437 = 20437;
    public static final int REPORT_ID_PHONE_20635 = 20635;
    public static final int REPORT_ID_PHONE_30738 = 30738;
    public static final int REPORT_ID_PHONE_30759 = 30759;
    public static final int REPORT_ID_PHONE_30758 = 30758;
    public static final int REPORT_ID_PHONE_30763 = 30763;

    // 平板端上报Id
    public static final int REPORT_ID_PAD_14610 = 14610;
    public static final int REPORT_ID_PAD_14612 = 14612;
    public static final int REPORT_ID_PAD_14611 = 14611;
    public static final int REPORT_ID_PAD_15082 = 15082;
    public static final int REPORT_ID_PAD_17177 = 17177;
    public static final int REPORT_ID_PAD_20418 = 20418;
    public static final int REPORT_ID_PAD_20438 = 20438;
    public static final int REPORT_ID_PAD_20636 = 20636;
    public static final int REPORT_ID_PAD_30739 = 30739;
    public static final int REPORT_ID_PAD_30760 = 30760;
    public static final int REPORT_ID_PAD_30761 = 30761;
    public static final int REPORT_ID_PAD_30762 = 30762;

    public static final String STARTUP = "startup";
    public static final String VIDEO_PLAYBACK = "VideoPlayback";

    // 每天只上报一次用户信息，用户信息变化时重新上报
    public static void reportUserInfoOncePerDay(Context context, String eventId) {
        // Skips the report only when a timestamp exists, DateUtil.isOneDay puts it on the same day
        // as now, and the stored fingerprint equals the current one and is not empty; otherwise it
        // reports.
        long time = AppPreferences.getInstance().getCoustomEventUserInfoTS();
        // Fingerprint of uid, role and school code joined by underscores: uid "u1", role 2 and
        // school "S01" give "u1_2_S01". A change in any of the three makes it differ from the
        // stored value and forces a new report on the same day.
        String userInfo = UserInfoHelper.getUserInfo().getUid() + "_" + UserInfoHelper.getUserInfo().getRole() + "_"
                + UserInfoHelper.getUserInfo().getSchoolCode();

        // A stored time of 0 or less means nothing was saved yet, so the method goes straight to
        // reporting.
        if (time > 0) {
            //当天
            if (DateUtil.isOneDay(String.valueOf(time), String.valueOf(System.currentTimeMillis()))) {
                //已保存
                String info = AppPreferences.getInstance().getCoustomEventUserInfo();
                // An empty stored fingerprint never counts as a match.
                if (userInfo.equals(info) && !info.equals("")) {
                    return;
                }
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("schoolCode", UserInfoHelper.getUserInfo().getSchoolCode());
        params.put("schoolName", UserInfoHelper.getUserInfo().getSchoolName());
        params.put("uid", UserInfoHelper.getUserInfo().getUid());
        params.put("role", String.valueOf(UserInfoHelper.getUserInfo().getRole()));
        params.put("username", UserInfoHelper.getUserInfo().getName());
        // sendNow false is passed on unchanged to both HcReport and QfdReportManager inside
        // reportEvent.
        ReportHelper.reportEvent(params, eventId, false);

        // Fingerprint and time are saved once the event has been handed off, whatever the later
        // network send does, so this method does not retry a failed send that day.
        AppPreferences.getInstance().setCoustomEventUserInfo(userInfo);
        AppPreferences.getInstance().setCoustomEventUserInfoTS(System.currentTimeMillis());
    }

    ///////////////////////////// Bugly Crash Report Launcher /////////////////////////////
    ////////////////////////////////// Bugly crahs report ////////////////////////////////
    public static void initCrashReport() {
        // 设置上报相关
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(BaseApplication.getInstance()
                .getApplicationContext());

        // Channel comes from getChannelMeta, with the UMENG_CHANNEL meta-data key as the fallback,
        // and is null if neither source has one.
        strategy.setAppChannel(getChannelMeta(BaseApplication.getInstance().getApplicationContext(), "UMENG_CHANNEL")
        );//设置渠道
        // getAppVersionTag returns a string like "R_1.0_10_demo", or null if reading the package
        // info fails.
        strategy.setAppVersion(getAppVersionTag());      //App的版本
        strategy.setAppPackageName("qfd");  //App的包名
        // The Bugly app id is chosen by build type through IS_PAD_PROJECT.
        String bugly = ProjectConfig.IS_PAD_PROJECT ? "YOUR_BUGLY_PAD_APP_ID" : "YOUR_BUGLY_PHONE_APP_ID";
        boolean isDebug = !"release".equals("release");

        CrashReport.initCrashReport(BaseApplication.getInstance()
                        .getApplicationContext(), bugly, isDebug,
                strategy);
    }

    /**
     * Like every getReportId method, returns the pad id when IS_PAD_PROJECT is set and the phone
     * id otherwise; here that is 20636 or 20635.
     */
    public static int getReportIdH() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_20636 : REPORT_ID_PHONE_20635;
    }

    public static int getReportIdF() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_20418 : REPORT_ID_PHONE_20417;
    }

    public static int getReportIdD() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_14610 : REPORT_ID_PHONE_14606;
    }

    public static int getReportIdE() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_14612 : REPORT_ID_PHONE_14607;
    }

    public static int getReportIdC() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_14611 : REPORT_ID_PHONE_14608;
    }

    public static int getReportIdG() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_15082 : REPORT_ID_PHONE_15081;
    }

    public static int getReportIdHAlt() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_17177 : REPORT_ID_PHONE_17175;
    }

    public static int getReportIdI() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_20438 : REPORT_ID_PHONE_20437;
    }

    public static int getReportIdJ() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_30739 : REPORT_ID_PHONE_30738;
    }

    public static int getReportIdK() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_30760 : REPORT_ID_PHONE_30759;
    }

    public static int getReportIdL() {
        return ProjectConfig.IS_PAD_PROJECT ? REPORT_ID_PAD_30761 : REPORT_ID_PHONE_30758;
    }

    /**
     * The boolean from setJavascriptMonitor is only logged, under tag "Bugly" at error level, so a
     * failed setup does not stop the caller.
     */
    public static void enableWebViewMonitor(WebView webview) {
        boolean status = CrashReport.setJavascriptMonitor(webview, true);
        logError("Bugly", "Webview monitor init " + (status ? "successful" : "failed"));
    }

    public static void logDebug(String tag, String debugMessage) {
        BuglyLog.d(tag, debugMessage);
    }

    /**
     * Overload that uses the numeric event id as the log tag, so 14606 becomes tag "14606".
     */
    public static void logDebug(long eventId, String debugMessage) {
        logDebug(String.valueOf(eventId), debugMessage);
    }

    public static void logError(String tag, String message) {
        BuglyLog.e(tag, message);
    }

    /**
     * Every user data key is refreshed from UserInfoHelper, AppPreferences, DeviceUtils and
     * QfdReportGuid just before postCatchedException, so the posted report carries the values
     * current at that moment. page becomes Bugly's scene tag.
     */
    public static void reportCaughtException(Throwable crash, int page) {
        CrashReport.setUserSceneTag(BaseApplication.getInstance().getApplicationContext(), page);
        CrashReport.setUserId(UserInfoHelper.getUserInfo().getUid());
        // Role and network type become strings by concatenation with "".
        setUserType(UserInfoHelper.getUserInfo().getRole() + "");
        setSchoolCode(UserInfoHelper.getUserInfo().getSchoolCode());
        setAccount(AppPreferences.getInstance().getAccountId());
        setUserName(UserInfoHelper.getUserInfo().getName());
        setSchoolName(UserInfoHelper.getUserInfo().getSchoolName());
        setNetworkType(DeviceUtils.getNetworkType(BaseApplication.getInstance().getApplicationContext()) + "");
        setGuid(QfdReportGuid.getGuidOnly());
        CrashReport.postCatchedException(crash);
    }

    /**
     * Each setter below stores one value in Bugly's user data under a fixed key, using the
     * application context from BaseApplication.
     */
    public static void setAccount(String account) {
        // 用户账户
        CrashReport.putUserData(BaseApplication.getInstance().getApplicationContext(), "account", account);
    }

    /**
     * reportCaughtException does not call this; it sets the user id through CrashReport.setUserId
     * instead.
     */
    public static void setUid(String uid) {
        // 用户唯一标识
        CrashReport.putUserData(BaseApplication.getInstance().getApplicationContext(), "uid", uid);
    }

    public static void setUserType(String userType) {
        // 用户角色
        CrashReport.putUserData(BaseApplication.getInstance().getApplicationContext(), "userType", userType);
    }

    public static void setToken(String token) {
        // 用户token
        CrashReport.putUserData(BaseApplication.getInstance().getApplicationContext(), "token", token);
    }

    public static void setGuid(String guid) {
        // 用户guid
        CrashReport.putUserData(BaseApplication.getInstance().getApplicationContext(), "guid", guid);
    }

    public static void setSchoolCode(String schoolCode) {
        // 学校Code
        CrashReport.putUserData(BaseApplication.getInstance().getApplicationContext(), "schoolCode", schoolCode);
    }

    public static void setUserName(String userName) {
        // 用户Name
        CrashReport.putUserData(BaseApplication.getInstance().getApplicationContext(), "userName", userName);
    }

    public static void setSchoolName(String schoolName) {
        // 学校名
        CrashReport.putUserData(BaseApplication.getInstance().getApplicationContext(), "schoolName", schoolName);
    }

    public static void setNetworkType(String networkType) {
        // 网络状态
        CrashReport.putUserData(BaseApplication.getInstance().getApplicationContext(), "networkType", networkType);
    }

    public static void setReserved(String reserved) {
    }

    /**
     * Stored under the key "useruri", while the other setters use keys that match their parameter
     * names.
     */
    public static void setUserUri(String url) {
        CrashReport.putUserData(BaseApplication.getInstance().getApplicationContext(), "useruri", url);
    }

    ///////////////////////////////////// App Channel ///////////////////////////////////
    /**
     * 获取渠道号：优先使用 PackerNg 写入的渠道，<br>
     * 否则读取 meta-data 中 key 对应的数据
     */
    public static String getChannelMeta(Context ctx, String key) {
        // A null context yields "", while every other failure path below yields null, so callers
        // must handle both.
        if (ctx == null) {
            return "";
        }
        // get channel from PackerNg
        String channel = PackerNg.getMarket(ctx);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        } else {
            // An empty key skips the lookup and falls through to return null.
            if (!TextUtils.isEmpty(key)) {
                try {
                    PackageManager pm = ctx.getPackageManager();
                    if (pm != null) {
                        ApplicationInfo appInfo = pm
                                .getApplicationInfo(ctx.getPackageName(),
                                        PackageManager.GET_META_DATA);
                        if (appInfo != null && appInfo.metaData != null) {
                            // getString gives null if the key is absent or the value is not a
                            // string, so this branch can also return null.
                            return appInfo.metaData.getString(key);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package is only printed, and the method then returns null.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String getAppVersionTag() {
        String channel = null;
        String appVisckey = null;
        String releaseorDebug = "release".equals("release") ? "R" : "D";
        try {
            String pkName = BaseApplication.getInstance()
                    .getApplicationContext().getPackageName();
            String appVersionName = BaseApplication.getInstance()
                    .getApplicationContext().getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
            int appVersion = BaseApplication.getInstance()
                    .getApplicationContext().getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;
            channel = getChannelMeta(BaseApplication.getInstance()
                    .getApplicationContext(), "UMENG_CHANNEL");
            // The tag joins the prefix, versionName, versionCode and channel with underscores:
            // versionName "1.0", versionCode 10 and channel "demo" give "R_1.0_10_demo". A null
            // channel appears as "null".
            appVisckey = releaseorDebug + "_" + appVersionName + "_" + appVersion + "_" + channel;
        } catch (Exception e) {
        }
        // Any exception inside the try leaves appVisckey null, and that null is what the method
        // returns.
        return appVisckey;
    }

    /**
     * map must not be null, because its entries feed all three channels; a null map fails no later
     * than the copy loop at the HcReport step, which sits outside any try. The channels run in
     * order: Umeng first, then HcReport, then the Qfd queue, and only failures in the last step
     * are swallowed.
     */
    public static void reportEvent(Map<String, String> map, String eventId, boolean sendNow) {
        // In debug mode every key and value is logged before anything is sent.
        if (ProjectConfig.DEBUG_MODE) {
            Iterator<String> i = map.keySet().iterator();
            for (; i.hasNext(); ) {
                String key = i.next();
                DebugUtils.d("report", "umeng reportData-- key：" + key + " value:" + map.get(key));
            }
        }
        // Umeng receives the whole map under eventId with a value of 0.
        MobclickAgent.onEventValue(BaseApplication.getInstance(), eventId, map, 0);
        DebugUtils.d("report", "umeng reportData-- eventId：" + eventId);

        final HcReportRequest hcReportRequest = new HcReportRequest();
        hcReportRequest.setEvent(eventId);

        // Type and distinct id tag the Hc request with the device kind and the current uid, and
        // each map entry then becomes a property.
        hcReportRequest.setType(ProjectConfig.IS_PAD_PROJECT ? "pad" : "phone");

        hcReportRequest.setDistinctId(UserInfoHelper.getUserInfo().getUid());

        for (Map.Entry<String, String> entry : map.entrySet()) {
            hcReportRequest.putProperties(entry.getKey(), entry.getValue());
        }
        // sendNow is passed through, and HcReport decides whether to send at once or keep the
        // request cached.
        HcReport.saveCacheAndSend(hcReportRequest, sendNow);


        final ReportPointProtocol protocol =
                new ReportPointProtocol(1);
        try {
            // Long.parseLong throws for non-numeric ids such as "entryBanner", and the catch below
            // drops the exception. As a result only numeric event ids, such as "1200010", reach
            // the Qfd queue.
            protocol.setReportId(Long.parseLong(eventId));
            for (Map.Entry<String, String> entry : map.entrySet()) {
                protocol.putData(entry.getKey(), entry.getValue());
            }
            // prepare runs after all data has been added and before enqueueing, the same order
            // every reportPoint method keeps.
            protocol.prepare();
            QfdReportManager.enqueueReport(protocol, sendNow);

        } catch (Throwable e) {
        }
    }

    /**
     * 埋点上报
     *
     * @param parames  上报内容
     * @param reportId 上报Id
     */
    public static void reportPointById(Map<String, String> parames, long reportId, boolean sendNow) {
        // Uses protocol type 2, where reportEvent uses type 1. Any Throwable is swallowed,
        // including a NullPointerException from a null parames, so nothing is queued and the
        // caller is not told.
        final ReportPointProtocol pointProtocol =
                new ReportPointProtocol(2);
        try {
            pointProtocol.setReportId(reportId);
            for (Map.Entry<String, String> entry : parames.entrySet()) {
                pointProtocol.putData(entry.getKey(), entry.getValue());
            }
            pointProtocol.prepare();
            QfdReportManager.enqueueReport(pointProtocol, sendNow);

        } catch (Throwable e) {
        }
    }


    /**
     * Unlike the other point methods, a null parames is allowed and just adds no data. The
     * keyword, the content and the fixed COURSE_TITLE title are set before the data is added.
     */
    public static void reportPointWithKeyword(Map<String, String> parames,
            long reportId, String eventKey, String content, boolean sendNow) {
        final ReportPointProtocol pointProtocol =
                new ReportPointProtocol(2);
        try {
            pointProtocol.setReportId(reportId);
            pointProtocol.setKeyWord(eventKey);
            pointProtocol.setContent(content);
            pointProtocol.setTitle(TeachingConstant.COURSE_TITLE);

            if (parames != null) {
                for (Map.Entry<String, String> entry : parames.entrySet()) {
                    pointProtocol.putData(entry.getKey(), entry.getValue());
                }
            }
            pointProtocol.prepare();
            QfdReportManager.enqueueReport(pointProtocol, sendNow);

        } catch (Throwable e) {
        }
    }

    /**
     * 埋点上报
     *
     * @param parames
     * @param reportId 上报Id
     */
    public static void reportPointData(Map<String, String> parames, long reportId, boolean sendNow) {
        // Same steps as reportPointById: a type-2 protocol with every entry copied, prepared, then
        // queued with sendNow. A null parames is swallowed the same way.
        final ReportPointProtocol pointProtocol =
                new ReportPointProtocol(2);
        try {
            pointProtocol.setReportId(reportId);
            for (Map.Entry<String, String> entry : parames.entrySet()) {
                pointProtocol.putData(entry.getKey(), entry.getValue());
            }
            pointProtocol.prepare();
            QfdReportManager.enqueueReport(pointProtocol, sendNow);

        } catch (Throwable e) {
        }
    }

    //placeholder
    public static void ignoreThrowable(Throwable e, int sceneKey) {

    }

    //placeholder
    public static void placeholderContext(Context context, String method) {

    }


    /**
     * 按课程上报埋点，立即发送
     * @param eventId
     * @param courseName
     */
    public static void reportCourseEvent(long eventId,String courseName){
        // Sends with no extra data, CHANNEL_NAME as the keyword and the course name as the
        // content, and asks for immediate sending.
        reportPointWithKeyword(null,eventId,TeachingConstant.CHANNEL_NAME,courseName, true);
    }


    //placeholder
    public static void ignoreThrowableAlt(Throwable e, int sceneKey) {

    }


}
