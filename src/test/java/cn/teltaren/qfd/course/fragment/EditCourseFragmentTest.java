package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.android.qtapplib.adapter.ImageAdapterCourse;
import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A course edited as a teacher reaches the editor: the course management, an unpublished course's
 * detail, its edit button. The save rules, the pickers and a picture, then one save the stand-in keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCourseFragmentTest {

    @Before
    public void freshDatabase() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    @Test
    public void teacherEditsAnUnpublishedCourse() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.ll_course_manager));
        waitFor(() -> "三年级数学练习课1".equals(shown(main, R.id.course_title)));
        // The seed's courses are all published: 2011 (nobody has paid) is taken back first.
        ListView current = ((PullToRefreshListView) main.findViewById(R.id.courses_listview)).getRefreshableView();
        current.performItemClick(null, 1, 0);
        waitFor(() -> shown(main, R.id.course_unpublish_bt) != null);
        click(main.findViewById(R.id.course_unpublish_bt));
        waitFor(() -> shown(main, R.id.course_edit_bt) != null);
        click(main.findViewById(R.id.course_edit_bt));
        waitFor(() -> "三年级数学练习课1".equals(shown(main, R.id.course_title_edit)));
        assertEquals("小学 > 数学 > 三年级", shown(main, R.id.course_subject));
        assertEquals("5", shown(main, R.id.course_price_edit));

        // The title is checked first.
        EditText title = (EditText) main.findViewById(R.id.course_title_edit);
        title.setText("");
        click(main.findViewById(R.id.course_save_bt));
        assertEquals("请填写课程名", ShadowToast.getTextOfLatestToast());
        title.setText("课");
        click(main.findViewById(R.id.course_save_bt));
        assertEquals(main.getString(R.string.course_title_toast_string_min, 2), ShadowToast.getTextOfLatestToast());
        title.setText("三年级数学练习课1");

        // Nationwide and every textbook until one is picked.
        assertEquals("全国", shown(main, R.id.course_province_tv));
        pickSecond(main, R.id.course_province_chose);
        waitFor(() -> "山东省,".equals(shown(main, R.id.course_province_tv)));
        pickSecond(main, R.id.course_textbook_chose);
        waitFor(() -> "人教版,".equals(shown(main, R.id.course_textbook_tv)));
        ((EditText) main.findViewById(R.id.course_apply_count)).setText("30");
        ((EditText) main.findViewById(R.id.course_description_edit)).setText("练习课第1讲：两位数加减法。");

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

        // The cover: picked; a picture smaller than the cover is taken as it is, without cropping.
        click(main.findViewById(R.id.course_cover_image_view));
        Intent coverPicker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(coverPicker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Save uploads the picture and the cover, then the course; its detail opens from what the stand-in kept.
        click(main.findViewById(R.id.course_save_bt));
        waitFor(() -> shown(main, R.id.course_publish_bt) != null);
        assertEquals("三年级数学练习课1", shown(main, R.id.course_title));
        assertEquals("山东省", shown(main, R.id.course_province));
        assertEquals("人教版", shown(main, R.id.course_text_book));
        assertEquals("练习课第1讲：两位数加减法。", shown(main, R.id.course_description));
        // Published again, as the other tests find it.
        click(main.findViewById(R.id.course_publish_bt));
        waitFor(() -> shown(main, R.id.course_unpublish_bt) != null);
    }

    /** The picture grid's add cell takes no long press: only a picture there can be marked for deletion. */
    @Test
    public void addCellTakesNoLongPress() {
        Context context = RuntimeEnvironment.getApplication();
        ImageAdapterCourse adapter = new ImageAdapterCourse(context, new ArrayList<ImageBean>(), 9, new Handler(Looper.getMainLooper()));
        View cell = adapter.getView(0, null, new FrameLayout(context));
        assertFalse(cell.findViewById(R.id.image_nail).isLongClickable());
    }

    /** Opens a province or textbook picker, unchecks "all", checks the first of the list and confirms. */
    private static void pickSecond(Activity main, int row) throws Exception {
        click(main.findViewById(row));
        waitFor(() -> list(main) != null && list(main).getChildCount() > 1);
        ListView rows = list(main);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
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
