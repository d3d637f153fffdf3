/*
 * Holds event identifiers as public static fields and has no methods: long ids, each named after
 * its own value, and string event names. Numeric ids sit in blocks by leading digits, but the
 * blocks are not in numeric order and some runs are split across the file, so check a value
 * against the whole class before adding one. Fields up to EVENT_1001006 are final compile-time
 * constants, copied into callers when they compile; the later fields are not final and are read at
 * run time.
 */
package cn.teltaren.android.qtapplib.report.qfdReport;

/**
 *
 *
 * Description: 事件ID<br>
 */
public final class ReportEventIds
{

    /**
     * This run begins at 1001007; 1001000 through 1001006 are declared much lower down, next to
     * the 1100xxx block.
     */
    public static final long EVENT_1001007                = 1001007;
    public static final long EVENT_1001008                = 1001008;
    public static final long EVENT_1001009                = 1001009;
    public static final long EVENT_1001010                = 1001010;
    public static final long EVENT_1001011                = 1001011;
    public static final long EVENT_1001012                = 1001012;
    public static final long EVENT_1001013                = 1001013;
    /**
     * 1002000 to 1002002 and 1002100 to 1002101 form two runs with a gap between them. The same
     * pattern repeats for 1005000, 1005100 and 1005200 below.
     */
    public static final long EVENT_1002000                = 1002000;
    public static final long EVENT_1002001                = 1002001;
    public static final long EVENT_1002002                = 1002002;
    public static final long EVENT_1002100                = 1002100;
    public static final long EVENT_1002101                = 1002101;
    public static final long EVENT_1003000                = 1003000;
    public static final long EVENT_1003100                = 1003100;
    public static final long EVENT_1004000                = 1004000;
    public static final long EVENT_1004001                = 1004001;
    public static final long EVENT_1004002                = 1004002;
    public static final long EVENT_1004003                = 1004003;
    public static final long EVENT_1005000                = 1005000;
    public static final long EVENT_1005001                = 1005001;
    public static final long EVENT_1005002                = 1005002;
    public static final long EVENT_1005003                = 1005003;
    public static final long EVENT_1005004                = 1005004;
    public static final long EVENT_1005005                = 1005005;
    /**
     * The 1005100 run is split: EVENT_1000000_A is declared between 1005101 and 1005102.
     */
    public static final long EVENT_1005100                = 1005100;
    public static final long EVENT_1005101                = 1005101;
    /**
     * Holds the same value as EVENT_1000000_B, so any comparison by id treats the two names as one
     * event.
     */
    public static final long EVENT_1000000_A              = 1000000;
    public static final long EVENT_1005102                = 1005102;
    public static final long EVENT_1005103                = 1005103;
    public static final long EVENT_1005200                = 1005200;
    public static final long EVENT_1005201                = 1005201;
    public static final long EVENT_1005202                = 1005202;
    public static final long EVENT_1006000                = 1006000;
    public static final long EVENT_1006001                = 1006001;
    public static final long EVENT_1006002                = 1006002;
    public static final long EVENT_1900000                = 1900000;
    public static final long EVENT_1900001                = 1900001;
    public static final long EVENT_1900002                = 1900002;
    public static final long EVENT_1900003                = 1900003;
    public static final long EVENT_1900004                = 1900004;
    /**
     * 2001000 to 2001003 are the largest of the final seven-digit ids.
     */
    public static final long EVENT_2001000                = 2001000;
    public static final long EVENT_2001001                = 2001001;
    public static final long EVENT_2001002                = 2001002;
    public static final long EVENT_2001003                = 2001003;
    /**
     * Placed after the 2001xxx block, although its value, 1000000, is also the start of the
     * 1000001 to 1000009 run declared further down.
     */
    public static final long EVENT_1000000_B              = 1000000;
    /**
     * String event names differ in case style: "startup" is all lower-case, "VideoPlayback" starts
     * upper-case and "registState" is camel case, so copy them exactly rather than retyping.
     */
    public static final String EVENT_NAME_STARTUP         = "startup";
    public static final String EVENT_NAME_VIDEO_PLAYBACK  = "VideoPlayback";
    public static final String EVENT_NAME_REGIST_STATE    = "registState";
    /**
     * Banner, topic and subject names come in entry and onclick pairs that share one prefix style.
     */
    public static final String EVENT_NAME_ENTRY_BANNER    = "entryBanner";
    public static final String EVENT_NAME_ONCLICK_BANNER  = "onclickBanner";
    public static final String EVENT_NAME_ENTRY_TOPIC     = "entryTopic";
    public static final String EVENT_NAME_ONCLICK_TOPIC   = "onclickTopic";
    public static final String EVENT_NAME_ENTRY_SUBJECT     = "entrySubject";
    public static final String EVENT_NAME_ONCLICK_SUBJECT     = "onclickSubject";
    public static final String EVENT_NAME_SCREEN_ORIENTATION_DURATION = "reportScreenOrientationDuration"; //横竖屏时间统计
    //push msg report
    public static final String EVENT_NAME_ACTIVITY_PUSH_COUNT="activityPush_Count";//进入直播间数
    public static final String EVENT_NAME_ACTIVITY_PUSH_USER_ACTION="activityPush_UserAction";//交互数
    /**
     * Name and value differ from EVENT_NAME_ACTIVITY_PUSH_USER_ACTION only by a trailing 1, and
     * both carry the same existing description.
     */
    public static final String EVENT_NAME_ACTIVITY_PUSH_USER_ACTION1="activityPush_UserAction1";//交互数
    //Home General Notice Click
    public static final String EVENT_NAME_HOME_GENERAL_NOTICE_CLICK = "HomeGeneralNoticeClick";
    /**
     * Nine-digit ids 991100001 to 991100020 are interleaved with the 1000001 to 1000009 run, and
     * all of them still fit in an int as well as a long.
     */
    public static final long EVENT_991100001 = 991100001;
    /**
     * Sits between 991100001 and 991100002; the rest of its run, 1000002 to 1000009, follows
     * 991100020.
     */
    public static final long EVENT_1000001 = 1000001;
    public static final long EVENT_991100002 = 991100002;
    public static final long EVENT_991100003 = 991100003;
    public static final long EVENT_991100004 = 991100004;
    public static final long EVENT_991100005 = 991100005;
    public static final long EVENT_991100006 = 991100006;
    public static final long EVENT_991100007 = 991100007;
    public static final long EVENT_991100008 = 991100008;
    public static final long EVENT_991100009 = 991100009;
    public static final long EVENT_991100010 = 991100010;
    public static final long EVENT_991100011 = 991100011;
    public static final long EVENT_991100012 = 991100012;
    public static final long EVENT_991100013 = 991100013;
    public static final long EVENT_991100014 = 991100014;
    public static final long EVENT_991100015 = 991100015;
    public static final long EVENT_991100016 = 991100016;
    public static final long EVENT_991100017 = 991100017;
    public static final long EVENT_991100018 = 991100018;
    public static final long EVENT_991100019 = 991100019;
    public static final long EVENT_991100020 = 991100020;
    public static final long EVENT_1000002 = 1000002;
    public static final long EVENT_1000003 = 1000003;
    public static final long EVENT_1000004 = 1000004;
    public static final long EVENT_1000005 = 1000005;
    public static final long EVENT_1000006 = 1000006;
    public static final long EVENT_1000007 = 1000007;
    public static final long EVENT_1000008 = 1000008;
    public static final long EVENT_1000009 = 1000009;
    /**
     * 1100000 to 1100007 are eight consecutive ids with none skipped.
     */
    public static final long EVENT_1100000 = 1100000;
    public static final long EVENT_1100001 = 1100001;
    public static final long EVENT_1100002 = 1100002;
    public static final long EVENT_1100003 = 1100003;
    public static final long EVENT_1100004 = 1100004;
    public static final long EVENT_1100005 = 1100005;
    public static final long EVENT_1100006 = 1100006;
    public static final long EVENT_1100007 = 1100007;
    /**
     * Start of the 1001xxx run, which continues at EVENT_1001007 at the top of the class.
     */
    public static final long EVENT_1001000 = 1001000;
    public static final long EVENT_1001001 = 1001001;
    public static final long EVENT_1001002 = 1001002;
    public static final long EVENT_1001003 = 1001003;
    public static final long EVENT_1001004 = 1001004;
    public static final long EVENT_1001005 = 1001005;
    public static final long EVENT_1001006 = 1001006;
    /**
     * From here on the fields lack final, so any code may reassign them. They are not constant
     * expressions and so cannot be switch case labels, and callers read the current value at run
     * time.
     */
    public static long EVENT_9900000 = 9900000;
    public static long EVENT_9900001 = 9900001;
    public static long EVENT_9900002 = 9900002;
    public static long EVENT_9900003 = 9900003;
    public static long EVENT_9900004 = 9900004;
    public static long EVENT_9900005 = 9900005;
    public static long EVENT_9900006 = 9900006;
    public static long EVENT_9900007 = 9900007;
    public static long EVENT_9900008 = 9900008;
    public static long EVENT_9900009 = 9900009;
    public static long EVENT_9900010 = 9900010;
    public static long EVENT_9900011 = 9900011;
    public static long EVENT_9900012 = 9900012;
    public static long EVENT_9900013 = 9900013;
    public static long EVENT_9900014 = 9900014;
    public static long EVENT_9900015 = 9900015;
    public static long EVENT_9900016 = 9900016;
    public static long EVENT_9900017 = 9900017;
    public static long EVENT_9900018 = 9900018;
    public static long EVENT_9900019 = 9900019;
    public static long EVENT_9900020 = 9900020;
    public static long EVENT_9900021 = 9900021;
    public static long EVENT_9900022 = 9900022;
    public static long EVENT_9900023 = 9900023;
    public static long EVENT_9900024 = 9900024;
    public static long EVENT_9900025 = 9900025;
    public static long EVENT_9900026 = 9900026;
    public static long EVENT_9900027 = 9900027;
    public static long EVENT_9900028 = 9900028;
    public static long EVENT_9900029 = 9900029;
    public static long EVENT_9900030 = 9900030;
    public static long EVENT_9900031 = 9900031;
    public static long EVENT_9900032 = 9900032;
    public static long EVENT_9900033 = 9900033;
    public static long EVENT_9900034 = 9900034;
    /**
     * Last of the 9900xxx run, which covers all 36 values from 9900000.
     */
    public static long EVENT_9900035 = 9900035;
    /**
     * 9910000 to 9910015 are sixteen consecutive ids.
     */
    public static long EVENT_9910000 = 9910000;
    public static long EVENT_9910001 = 9910001;
    public static long EVENT_9910002 = 9910002;
    public static long EVENT_9910003 = 9910003;
    public static long EVENT_9910004 = 9910004;
    public static long EVENT_9910005 = 9910005;
    public static long EVENT_9910006 = 9910006;
    public static long EVENT_9910007 = 9910007;
    public static long EVENT_9910008 = 9910008;
    public static long EVENT_9910009 = 9910009;
    public static long EVENT_9910010 = 9910010;
    public static long EVENT_9910011 = 9910011;
    public static long EVENT_9910012 = 9910012;
    public static long EVENT_9910013 = 9910013;
    public static long EVENT_9910014 = 9910014;
    public static long EVENT_9910015 = 9910015;
    /**
     * The 9920xxx block is out of order: 9920001 comes after 9920020, 9920017 is declared last,
     * and 9920018 is not declared at all.
     */
    public static long EVENT_9920000 = 9920000;
    public static long EVENT_9920002 = 9920002;
    public static long EVENT_9920003 = 9920003;
    public static long EVENT_9920004 = 9920004;
    public static long EVENT_9920005 = 9920005;
    public static long EVENT_9920006 = 9920006;
    public static long EVENT_9920007 = 9920007;
    public static long EVENT_9920008 = 9920008;
    public static long EVENT_9920009 = 9920009;
    public static long EVENT_9920010 = 9920010;
    public static long EVENT_9920011 = 9920011;
    public static long EVENT_9920012 = 9920012;
    public static long EVENT_9920013 = 9920013;
    public static long EVENT_9920014 = 9920014;
    public static long EVENT_9920015 = 9920015;
    public static long EVENT_9920016 = 9920016;
    public static long EVENT_9920019 = 9920019;
    public static long EVENT_9920020 = 9920020;
    public static long EVENT_9920001 = 9920001;
    public static long EVENT_9920021 = 9920021;
    /** A teacher leaves the classroom before the class ends (local recording stops); an id free in this block. */
    public static long TEACHER_LEAVE_CLASS_EARLY = 9920017;
}
