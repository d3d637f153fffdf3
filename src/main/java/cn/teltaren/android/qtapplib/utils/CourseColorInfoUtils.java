/*
 * Maps subject names and school-stage names to color and drawable resource ids for styling
 * TextView tags. The static block fills parallel lists, where index i of a name list pairs with
 * index i of the matching resource lists. Each lookup scans the names with equals and returns the
 * resource at the matching index. When no name matches, it returns the last entry, which is
 * "other" for subjects and high school for stages. The setter methods apply these results, or
 * fixed theme resources, to a TextView.
 */
package cn.teltaren.android.qtapplib.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.util.ArrayList;
import java.util.List;

public class CourseColorInfoUtils {
    /**
     * Subject keys, matched exactly with String.equals. A null name throws a NullPointerException
     * in the lookups.
     */
    public static final String COURSE_MATH = "数学";
    public static final String COURSE_CHINESE = "语文";
    public static final String COURSE_ENGLISH = "英语";
    public static final String COURSE_PHYSICS = "物理";
    public static final String COURSE_CHEMISTRY = "化学";
    public static final String COURSE_BIOLOGY = "生物";
    public static final String COURSE_HISTORY = "历史";
    public static final String COURSE_GEOGRAPHY = "地理";
    public static final String COURSE_OTHER = "其他";

    public static final String SECTION_XIAOXUE = "小学";
    public static final String SECTION_CHUZHONG = "初中";
    public static final String SECTION_GAOZHONG = "高中";

    /**
     * Drawable ids used as stage tag backgrounds, in the same order as the stage names.
     */
    public static final int COLOR_SECTION_XIAOXUE = R.drawable.section_tag_xiaoxue;
    public static final int COLOR_SECTION_CHUZHONG = R.drawable.section_tag_chuzhong;
    public static final int COLOR_SECTION_GAOZHONG = R.drawable.section_tag_gaozhong;


    /**
     * Color resource ids, not ARGB values. getColor resolves them through ContextCompat.
     */
    public static final int COLOR_MATH = R.color.course_color_math;
    public static final int COLOR_CHINESE = R.color.course_color_chinese;
    public static final int COLOR_ENGLISH = R.color.course_color_english;
    public static final int COLOR_PHYSICS = R.color.course_color_physics;
    public static final int COLOR_CHEMISTRY = R.color.course_color_chemistry;
    public static final int COLOR_BIOLOGY = R.color.course_color_biology;
    public static final int COLOR_HISTORY = R.color.course_color_history;
    public static final int COLOR_GEOGRAPHY = R.color.course_color_geography;
    public static final int COLOR_OTHER = R.color.course_color_other;

    /**
     * Drawable ids used as subject tag backgrounds by getBG.
     */
    public static final int BG_MATH_PHONE = R.drawable.phone_course_subject_tag_math;
    public static final int BG_CHINESE_PHONE = R.drawable.phone_course_subject_tag_chinese;
    public static final int BG_ENGLISH_PHONE = R.drawable.phone_course_subject_tag_english;
    public static final int BG_PHYSICS_PHONE = R.drawable.phone_course_subject_tag_physics;
    public static final int BG_CHEMISTRY_PHONE = R.drawable.phone_course_subject_tag_chemistry;
    public static final int BG_BIOLOGY_PHONE = R.drawable.phone_course_subject_tag_biology;
    public static final int BG_HISTORY_PHONE = R.drawable.phone_course_subject_tag_history;
    public static final int BG_GEOGRAPHY_PHONE = R.drawable.phone_course_subject_tag_geography;
    public static final int BG_OTHER_PHONE = R.drawable.phone_course_subject_tag_other;


    /**
     * Mutable static lists filled once in the static block. COURSE_NAME, COURSE_COLOR and
     * COURSE_BG must stay the same length and order, because the lookups share one index across
     * them.
     */
    private static List<String> COURSE_NAME = new ArrayList<String>();
    private static List<Integer> COURSE_COLOR = new ArrayList<Integer>();
    private static List<Integer> COURSE_BG = new ArrayList<Integer>();

    private static List<String> SECTION_NAME = new ArrayList<String>();

    private static List<Integer> SECTION_BG = new ArrayList<Integer>();

    static {

        // High school is added last, so getSectionBG falls back to its drawable.
        SECTION_NAME.add(SECTION_XIAOXUE);
        SECTION_NAME.add(SECTION_CHUZHONG);
        SECTION_NAME.add(SECTION_GAOZHONG);


        SECTION_BG.add(COLOR_SECTION_XIAOXUE);
        SECTION_BG.add(COLOR_SECTION_CHUZHONG);
        SECTION_BG.add(COLOR_SECTION_GAOZHONG);


        // "Other" must stay last in all three course lists, because the fallbacks read the final
        // element.
        COURSE_NAME.add(COURSE_MATH);
        COURSE_NAME.add(COURSE_CHINESE);
        COURSE_NAME.add(COURSE_ENGLISH);
        COURSE_NAME.add(COURSE_PHYSICS);
        COURSE_NAME.add(COURSE_CHEMISTRY);
        COURSE_NAME.add(COURSE_BIOLOGY);
        COURSE_NAME.add(COURSE_HISTORY);
        COURSE_NAME.add(COURSE_GEOGRAPHY);
        COURSE_NAME.add(COURSE_OTHER);

        COURSE_COLOR.add(COLOR_MATH);
        COURSE_COLOR.add(COLOR_CHINESE);
        COURSE_COLOR.add(COLOR_ENGLISH);
        COURSE_COLOR.add(COLOR_PHYSICS);
        COURSE_COLOR.add(COLOR_CHEMISTRY);
        COURSE_COLOR.add(COLOR_BIOLOGY);
        COURSE_COLOR.add(COLOR_HISTORY);
        COURSE_COLOR.add(COLOR_GEOGRAPHY);
        COURSE_COLOR.add(COLOR_OTHER);


        // Both branches add the same nine ids in COURSE_NAME order, so the flag does not change
        // the result.
        if (ProjectConfig.IS_PAD_PROJECT) {
            COURSE_BG.add(BG_MATH_PHONE);
            COURSE_BG.add(BG_CHINESE_PHONE);
            COURSE_BG.add(BG_ENGLISH_PHONE);
            COURSE_BG.add(BG_PHYSICS_PHONE);
            COURSE_BG.add(BG_CHEMISTRY_PHONE);
            COURSE_BG.add(BG_BIOLOGY_PHONE);
            COURSE_BG.add(BG_HISTORY_PHONE);
            COURSE_BG.add(BG_GEOGRAPHY_PHONE);
            COURSE_BG.add(BG_OTHER_PHONE);
        } else {
            COURSE_BG.add(BG_MATH_PHONE);
            COURSE_BG.add(BG_CHINESE_PHONE);
            COURSE_BG.add(BG_ENGLISH_PHONE);
            COURSE_BG.add(BG_PHYSICS_PHONE);
            COURSE_BG.add(BG_CHEMISTRY_PHONE);
            COURSE_BG.add(BG_BIOLOGY_PHONE);
            COURSE_BG.add(BG_HISTORY_PHONE);
            COURSE_BG.add(BG_GEOGRAPHY_PHONE);
            COURSE_BG.add(BG_OTHER_PHONE);
        }


    }


    /**
     * Returns a resolved color int. For example, "数学" matches index 0 and gives COLOR_MATH, while
     * an unlisted name such as "音乐" gives COLOR_OTHER.
     */
    public static int getColor(final Context context, final String courseName) {

        for (int i = 0; i < COURSE_NAME.size(); i++) {

            if (courseName.equals(COURSE_NAME.get(i))) {

                return ContextCompat.getColor(context,COURSE_COLOR.get(i));
            }
        }
        return ContextCompat.getColor(context,COURSE_COLOR.get(COURSE_COLOR.size() - 1));
    }


    public static int getBG(final String courseName) {


        // The loop is bounded by COURSE_BG's size but reads COURSE_NAME. This relies on both lists
        // having nine entries.
        for (int i = 0; i < COURSE_BG.size(); i++) {

            if (courseName.equals(COURSE_NAME.get(i))) {

                // Returns the drawable id itself, which setAttribute passes to
                // setBackgroundResource.
                return COURSE_BG.get(i);
            }
        }
        // An unmatched name gets BG_OTHER_PHONE.
        return COURSE_BG.get(COURSE_BG.size() - 1);
    }


    public static int getSectionBG(final String sectionName) {


        for (int i = 0; i < SECTION_NAME.size(); i++) {

            if (sectionName.equals(SECTION_NAME.get(i))) {

                return SECTION_BG.get(i);
            }
        }
        // An unmatched stage, such as an empty string, gets the high-school tag drawable.
        return SECTION_BG.get(SECTION_BG.size() - 1);
    }

    public static void setAttributeCommon(Context context, String subjectName, TextView title) {
        // Shows only the first character of the subject. For a null or empty name the existing
        // text is left unchanged.
        if (subjectName != null && subjectName.length() > 0) {
            title.setText(subjectName.substring(0, 1));
        }
        // Color and background are fixed theme resources here and do not depend on the subject.
        title.setTextColor(context.getResources().getColor(R.color.app_theme_color_pad));
        title.setBackgroundResource(R.drawable.common_course_theme_bg);
    }


    public static void setAttribute(final Context context, final String courseName, final TextView title) {

        // Leaves the text as is and changes only its color and background, both found by the same
        // name lookup.
        title.setTextColor(getColor(context, courseName));
        title.setBackgroundResource(getBG(courseName));

    }


    public static void setSectionAttribute(final String sectionName, final TextView title) {

        // Unlike setAttribute, this also sets the text, and it shows the name even when the
        // background falls back.
        title.setText(sectionName);
        title.setBackgroundResource(getSectionBG(sectionName));

    }


}
