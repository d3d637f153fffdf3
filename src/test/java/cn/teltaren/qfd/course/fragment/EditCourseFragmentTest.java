package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new course from the course management: the pickers, pictures uploaded, saved as a draft, published, taken back and deleted. */
@RunWith(RobolectricTestRunner.class)
public class EditCourseFragmentTest {

    @Before
    public void freshDatabase() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    @Test
    public void teacherCreatesAndDeletesCourse() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.ll_course_manager));
        waitFor(() -> shown(main, R.id.course_title) != null);
        click(main.findViewById(R.id.relative_right));
        waitFor(() -> shown(main, R.id.course_title_edit) != null);
        ((EditText) main.findViewById(R.id.course_title_edit)).setText("三年级数学：新课");

        // Subject: the first section's first subject, its first grade after "全部".
        click(main.findViewById(R.id.course_subject_slect));
        // The first subject opens 200 ms after the page shows.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(main, R.id.course_grade_gridview) != null;
        });
        AdapterView<?> grades = (AdapterView<?>) find(main.getWindow().getDecorView(), R.id.course_grade_gridview);
        grades.performItemClick(null, 1, 1);
        waitFor(() -> "小学 > 语文 > 一年级".equals(shown(main, R.id.course_subject)));

        click(main.findViewById(R.id.course_time_set));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.course_time_set_bt));
        assertTrue(shown(main, R.id.course_time_tv).length() > 0);

        click(main.findViewById(R.id.course_price_set));
        waitFor(() -> list(main) != null && list(main).getChildCount() > 2);
        ListView prices = list(main);
        prices.performItemClick(prices.getChildAt(2), 2, 2);
        waitFor(() -> "19.00".equals(shown(main, R.id.course_price_edit)));

        pickAll(main, R.id.course_province_chose);
        waitFor(() -> "全国".equals(shown(main, R.id.course_province_tv)));
        pickAll(main, R.id.course_textbook_chose);
        waitFor(() -> "全部教材版本".equals(shown(main, R.id.course_textbook_tv)));
        ((EditText) main.findViewById(R.id.course_description_edit)).setText("两位数加法的新课，适合一年级。");

        // A description picture from the picker (the grid's add cell).
        shadowOf(main).clearNextStartedActivities();
        click(find(main.getWindow().getDecorView(), R.id.image_nail));
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Files.copy(Paths.get("src/main/res/drawable/add_no_pic_icon.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ArrayList<String> selected = new ArrayList<>();
        selected.add(picture.getAbsolutePath());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));

        // The cover: picked, then cropped.
        click(main.findViewById(R.id.course_cover_image_view));
        Intent coverPicker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(coverPicker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));

        // Save uploads the picture and the cover, then the course; its detail opens as a draft.
        click(main.findViewById(R.id.course_save_bt));
        waitFor(() -> shown(main, R.id.course_publish_bt) != null);
        assertEquals("三年级数学：新课", shown(main, R.id.course_title));
        assertEquals("全国", shown(main, R.id.course_province));
        // Complete, it can be published, and taken back while nobody has paid.
        click(main.findViewById(R.id.course_publish_bt));
        waitFor(() -> shown(main, R.id.course_unpublish_bt) != null);
        click(main.findViewById(R.id.course_unpublish_bt));
        waitFor(() -> shown(main, R.id.course_delete_bt) != null);

        click(main.findViewById(R.id.course_delete_bt));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive));
        // Back on the list, refreshed without it.
        waitFor(() -> shown(main, R.id.course_publish_bt) == null && "三年级数学练习课1".equals(shown(main, R.id.course_title)));
    }

    @Test
    public void saveAndTextbookNeedTheirFieldsFirst() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.ll_course_manager));
        waitFor(() -> shown(main, R.id.course_title) != null);
        click(main.findViewById(R.id.relative_right));
        waitFor(() -> shown(main, R.id.course_title_edit) != null);
        click(main.findViewById(R.id.course_save_bt));
        assertEquals("请填写课程名", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.course_title_edit)).setText("课");
        click(main.findViewById(R.id.course_save_bt));
        assertEquals(main.getString(R.string.course_title_toast_string_min, 2), ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.course_title_edit)).setText("新课");
        click(main.findViewById(R.id.course_save_bt));
        assertEquals("请选择科目类别", ShadowToast.getTextOfLatestToast());
        // Textbooks depend on the subject.
        click(main.findViewById(R.id.course_textbook_chose));
        assertEquals("请先选择科目", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, R.id.course_title_edit) != null);
    }

    /** Opens a province or textbook picker, checks "all" and confirms. */
    private static void pickAll(Activity main, int row) throws Exception {
        click(main.findViewById(row));
        waitFor(() -> list(main) != null && list(main).getChildCount() > 1);
        ListView rows = list(main);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        click(find(main.getWindow().getDecorView(), R.id.actionbar_right_textButton));
    }

    private static ListView list(Activity main) {
        return (ListView) find(main.getWindow().getDecorView(), R.id.text_book_list_view);
    }

    /** The shown view with this id (other pages hold views with the same ids), or null. */
    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shown(Activity main, int id) {
        View view = find(main.getWindow().getDecorView(), id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : view == null ? null : "";
    }
}
