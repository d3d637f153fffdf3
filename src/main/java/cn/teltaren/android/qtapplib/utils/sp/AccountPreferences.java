/*
 * Keeps per-account choices in a private SharedPreferences file named after the current user's uid
 * and role, so each uid/role pair gets its own file. These choices are the selected section,
 * grade, subject, order and time filters, the teaching and student guide flags, mute info, the
 * current course id and per-course quiz status. Callers go through a lazily created singleton.
 * getPreferences rebuilds the file name from UserInfoHelper on every call, so the file follows
 * whoever is the current user.
 */
package cn.teltaren.android.qtapplib.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;

import java.util.HashMap;

/**
 * 帐户配置信息
 */

public class AccountPreferences extends SharedPreferencesImpl implements AccountPreferencesConstants {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a half-built instance.
     */
    private static volatile AccountPreferences instance = null;

    private AccountPreferences() {

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static AccountPreferences getInstance() {
        if (instance == null) {
            synchronized (AccountPreferences.class) {
                if (instance == null) {
                    instance = new AccountPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * Needs UserInfoHelper.getUserInfo() to return a user. For example, uid "1001" with role 2
     * opens the file "1001-2".
     */
    @Override
    SharedPreferences getPreferences() {
        // 参数中第一个参数表示文件名，如果该文件不存在，则创建
        // 第二个参数表示仅自己可读可写
        return BaseApplication.getInstance().getSharedPreferences(
                UserInfoHelper.getUserInfo().getUid() + "-" + UserInfoHelper.getUserInfo().getRole(),
                Context.MODE_PRIVATE);
    }

    ///////////////////////////////////////////////////////////
    // 当前学段
    public void setSlectSectionId(long state) {
        setLongConfig(SLECT_SECTION_ID, state);
    }

    public long getSlectSectionId() {
        // When nothing has been saved, this falls back to the user's own section id.
        return getLongConfig(SLECT_SECTION_ID, UserInfoHelper.getUserInfo().getSectionId());
    }

    /**
     * Returns 0 instead of the user's section, which lets callers tell "never chosen" apart from a
     * saved choice.
     */
    public long getSlectSectionIdNoDefault() {
        return getLongConfig(SLECT_SECTION_ID, 0);
    }

    ///////////////////////////////////////////////////////////
    // 当前年级
    public void setSlectGradeId(long state) {
        setLongConfig(SLECT_GRAD_ID, state);
    }

    public long getSlectGradeId() {
        return getLongConfig(SLECT_GRAD_ID, 0);
    }

    ///////////////////////////////////////////////////////////
    // 当前学科
    public void setSlectSubjectId(long state) {
        setLongConfig(SLECT_SUBJECT_ID, state);
    }

    public long getSlectSubjectId() {
        return getLongConfig(SLECT_SUBJECT_ID, 0);
    }

    ///////////////////////////////////////////////////////////
    // 当前排序
    public void setSlectOrderId(int state) {
        setIntConfig(SLECT_ORDER_ID, state);
    }

    public int getSlectOrdertId() {
        return getIntConfig(SLECT_ORDER_ID, 0);
    }

    ///////////////////////////////////////////////////////////
    // 当前时间
    public void setSlectTimeId(int state) {
        setIntConfig(SLECT_TIME_ID, state);
    }

    public int getSlectTimeId() {
        return getIntConfig(SLECT_TIME_ID, 0);
    }

    ///////////////////////////////////////////////////////////
    // 教学引导页
    public void setTeachingGuideShow(boolean isshw) {
        setBooleanConfig(TEACHING_GUIDE_SHOW, isshw);
    }

    public boolean getTeachingGuideShow() {
        return getBooleanConfig(TEACHING_GUIDE_SHOW, false);
    }

    ///////////////////////////////////////////////////////////
    // 学生引导页
    public void setStudentGuideShow(boolean state) {
        setBooleanConfig(STUDENT_GUIDE_SHOW, state);
    }

    public boolean getStudentGuideShow() {
        return getBooleanConfig(STUDENT_GUIDE_SHOW, false);
    }
    ///////////////////////////////////////////////////////////
    // 禁言配置

    public final void setMuteUserInfo(String key, String value) {
        setStringConfig(key, value);
    }

    public final void removeMuteUserInfo(String key) {
        removeMapConfig(key);
    }

    public HashMap<String, String> getMuteUserInfo(String key) {
        return getMapConfig(key);
    }

    public final String getMuteStatus(String key) {
        // Reads the map stored under key, then returns that map's entry for the same key. If there
        // is no map, it returns an empty string.
        HashMap<String, String> muteInfo = getMapConfig(key);
        if (muteInfo != null) {
            return muteInfo.get(key);
        }
        return "";
    }

    public final void setMuteStatus(String key, int status) {
        // The int status is stored as its decimal text, for example 1 becomes "1".
        setMapConfig(key, String.valueOf(status));
    }

    ///////////////////////////////////////////////////////////
    // 当前课程ID
    public void setCurCourseId(String cur_courseId) {
        setStringConfig(CURRENT_COURSEID, cur_courseId);
    }

    public String getCurCourseId() {
        return getStringConfig(CURRENT_COURSEID, "");
    }

    ///////////////////////////////////////////////////////////
    // 记录课程答题状态
    public final int geCourseQuizStatus(String key) {
        // Looks up the int map stored under key and returns its entry for the same key, or 0 when
        // no map exists.
        HashMap<String, Integer> quizInfo = getIntMapConfig(key);
        if (quizInfo != null) {
            return quizInfo.get(key);
        }
        return 0;
    }

    public final void setCourseQuizStatus(String key, int status) {
        setIntMapConfig(key, status);
    }
}
