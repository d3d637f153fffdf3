/*
 * Key names for AccountPreferences. These strings are the stored keys, so renaming a value leaves
 * data saved under the old name unreachable.
 */
package cn.teltaren.android.qtapplib.utils.sp;

/**
 * 帐号的preference常量
 */

public interface AccountPreferencesConstants {

    String CHAT_IS_MUTE = "chat_is_mute";
    String SLECT_SECTION_ID = "selected_section_id";
    String SLECT_GRAD_ID = "selected_grade_id";
    String SLECT_SUBJECT_ID = "selected_subjec_id";
    String SLECT_ORDER_ID = "selected_order_id";
    String SLECT_TIME_ID = "selected_time_id";
    String TEACHING_GUIDE_SHOW = "teaching_guide_show";
    String STUDENT_GUIDE_SHOW = "student_guide_show";
    String CURRENT_COURSEID = "current_courseid";
}
