package cn.teltaren.android.qtapplib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.teltaren.android.qtapplib.service.ScriptFileUploadService;
import cn.teltaren.qfd.course.activity.CourseListTopicDetailActivity;
import cn.teltaren.qfd.course.activity.CourseStudentCoursIntroduceSeriesActivity;
import cn.teltaren.qfd.course.activity.NewCourseDetailActivity;
import cn.teltaren.qfd.course.activity.TopicCourseListActivity;
import cn.teltaren.qfd.setting.fragment.teacherhomepage.TeacherHomePageActivity;
import cn.teltaren.qfd.teaching.activity.ScriptPlayerActivity;

/**
 * Opens the app's screens from library code.
 * Each method sets the extras its screen reads.
 */
public class QFDIntentUtil {

    private static final String COURSE_DETAIL_ACTIVITY = NewCourseDetailActivity.class.getName();
    private static final String SERIES_COURSE_ACTIVITY = CourseStudentCoursIntroduceSeriesActivity.class.getName();
    private static final String TEACHER_HOME_ACTIVITY = TeacherHomePageActivity.class.getName();
    private static final String TOPIC_DETAIL_ACTIVITY = CourseListTopicDetailActivity.class.getName();
    private static final String TOPIC_LIST_ACTIVITY = TopicCourseListActivity.class.getName();
    private static final String SCRIPT_PLAYER_ACTIVITY = ScriptPlayerActivity.class.getName();
    private static final String SCRIPT_UPLOAD_SERVICE = ScriptFileUploadService.class.getName();

    /** Course type of a series course; any other type is a single lesson */
    private static final int COURSE_TYPE_SERIES = 2;

    /** 单节课介绍 */
    public static void startCourseIntroduceActivity(Context context, String sketchId, int courseType) {
        startCourse(context, COURSE_DETAIL_ACTIVITY, sketchId, courseType);
    }

    /** 系列课介绍 */
    public static void startCourseIntroduceSeriesActivity(Context context, String sketchId, int courseType) {
        startCourse(context, SERIES_COURSE_ACTIVITY, sketchId, courseType);
    }

    /**
     * 学生端课程介绍: the series screen for series courses, the lesson screen for every other type.
     */
    public static void startStuCourseIntroduceActivity(Context context, String sketchId, int courseType) {
        if (courseType == COURSE_TYPE_SERIES) {
            startCourseIntroduceSeriesActivity(context, sketchId, courseType);
        } else {
            startCourseIntroduceActivity(context, sketchId, courseType);
        }
    }

    /** 老师主页 */
    public static void startTeacherHomePageActivity(Context context, String teacherId) {
        Intent intent = newIntent(context, TEACHER_HOME_ACTIVITY);
        if (intent != null) {
            intent.putExtra("teacherId", teacherId);
            context.startActivity(intent);
        }
    }

    /** 专题详情 */
    public static void startTopicCourseDetailActivity(Context context, String topicId) {
        Intent intent = newIntent(context, TOPIC_DETAIL_ACTIVITY);
        if (intent != null) {
            intent.putExtra("topicId", topicId);
            context.startActivity(intent);
        }
    }

    /** 专题列表, preset to the given section, grade and subject */
    public static void startTopicCourseListActivity(Context context, long sectionId, long gradeId, long subjectId) {
        Intent intent = newIntent(context, TOPIC_LIST_ACTIVITY);
        if (intent != null) {
            intent.putExtra("sectionId", sectionId);
            intent.putExtra("gradeId", gradeId);
            intent.putExtra("subjectId", subjectId);
            context.startActivity(intent);
        }
    }

    /** 课程回放（脚本播放） */
    public static void startScriptPlayerActivity(Context context, String courseId, String title) {
        Intent intent = newIntent(context, SCRIPT_PLAYER_ACTIVITY);
        if (intent != null) {
            intent.putExtra("courseId", courseId);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }
    }

    /**
     * Sends a command to the replay-file upload service: cmd is one of the service's STATE_
     * values, courseId the course it applies to ("" for the next pending course).
     */
    public static void startScriptFileUploadService(Context context, String courseId, int cmd) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, SCRIPT_UPLOAD_SERVICE);
        intent.putExtra("cmd", cmd);
        intent.putExtra("courseId", courseId);
        context.startService(intent);
    }

    private static void startCourse(Context context, String activity, String sketchId, int courseType) {
        Intent intent = newIntent(context, activity);
        if (intent != null) {
            intent.putExtra("sketchId", sketchId);
            intent.putExtra("courseType", courseType);
            context.startActivity(intent);
        }
    }

    /**
     * An explicit intent for the activity; a new task is requested when the context is not an
     * activity. Null for a null context.
     */
    private static Intent newIntent(Context context, String activity) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(context, activity);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
