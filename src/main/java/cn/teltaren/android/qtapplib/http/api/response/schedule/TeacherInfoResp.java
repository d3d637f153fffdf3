/*
 * Carries the data of a teacher's home page as read-only values; the counts and the follow flag
 * are ints, so they read 0 when never set.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 老师主页信息: isFollowing 1已关注 0未关注
 */
public class TeacherInfoResp extends BaseResp {
    private String teaName;
    private String teaHeadImg;
    private String description;
    private int fans;
    private int students;
    private int isFollowing;
    private int onceLessonCount;
    private int multiLessonCount;

    public String getTeaName() {
        return teaName;
    }

    public String getTeaHeadImg() {
        return teaHeadImg;
    }

    public String getDescription() {
        return description;
    }

    public int getFans() {
        return fans;
    }

    public int getStudents() {
        return students;
    }

    /**
     * Holds an int rather than a boolean, so test it against 1 for the followed state.
     */
    public int getIsFollowing() {
        return isFollowing;
    }

    /**
     * Paired with getMultiLessonCount; both are plain counts that read 0 when unset.
     */
    public int getOnceLessonCount() {
        return onceLessonCount;
    }

    public int getMultiLessonCount() {
        return multiLessonCount;
    }
}
