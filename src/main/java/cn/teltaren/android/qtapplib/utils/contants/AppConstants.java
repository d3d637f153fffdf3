package cn.teltaren.android.qtapplib.utils.contants;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App-wide constants and the few pieces of state shared between the teaching screens.
 */
public class AppConstants {

    /** 第三方登录平台类型, as sent to the server and stored in preferences */
    public static final int PLATFORM_TYPE_WX = 1;
    public static final int PLATFORM_TYPE_QQ = 2;
    public static final int PLATFORM_TYPE_Sina = 3;

    /** 课程列表筛选类型 */
    public static final int COURSElIST_FILTER_SUBJECT = 1;
    public static final int COURSElIST_FILTER_TYPE = 2;
    public static final int COURSElIST_FILTER_COURSE = 3;

    /** Broadcast action sent when the user follows or unfollows a teacher */
    public static final String ACTION_FOCUS_TEA = "cn.teltaren.qfd.action.FOCUS_TEACHER_CHANGED";

    /** True while the doodle view is being moved with more than one finger */
    public static volatile boolean ismovedoodleview = false;

    /** True while the teaching screen is being rebuilt after a configuration change */
    public static volatile boolean isconfigchange = false;

    /** Adapter position of the courseware page currently shown */
    public static volatile int CURRENTPAGEID = 0;

    /** Height of the doodle view, in pixels */
    public static volatile int viewheight = 0;

    /** Vertical offset the doodle canvas is scrolled to when it is taller than its view */
    public static volatile int disviewheight = 0;

    /** Set while the video merge job runs, so a second one is not started */
    public static final AtomicBoolean isstartmergefileservie = new AtomicBoolean(false);
}
