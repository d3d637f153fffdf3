/*
 * Runs the teacher's profile editor: it signs in as the teacher and opens settings. It checks that
 * the QQ and grade rows are hidden for this role, then edits nickname, phone, sex and area and
 * saves. The phone is entered twice: a short number gets the format-error toast and keeps the
 * editor open, and a full number returns to the page. After saving, nickname and sex are read back
 * from the backend through serverDetail, and the area code from the local user info.
 */
package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.qfd.setting.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.serverDetail;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's profile page: no QQ or grade rows; nickname, phone, sex and area saved with changeProfile. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountInfoRighTeacherFragmentTest {

    /**
     * Fresh database on every run, so the teacher's login loads the profile anew.
     */
    @Before
    public void freshDatabase() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    /** Other tests read this user's profile from the stand-in. */
    @After
    public void restoreProfile() throws Exception {
        // Runs even when the test fails, so later tests find the teacher's profile as it was
        // before.
        SettingTestSupport.restoreProfile("李老师", 2, null, null);
    }

    @Test
    public void teacherEditsProfile() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        // The rows are checked before edit mode is switched on, since the teacher's page hides
        // them from the start.
        assertEquals(View.GONE, main.findViewById(R.id.rl_qq).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_grade).getVisibility());
        click(main.findViewById(R.id.edit));
        click(main.findViewById(R.id.rl_nickname));
        waitFor(() -> main.findViewById(R.id.setting_alter_edit_id) != null && main.findViewById(R.id.setting_alter_edit_id).isShown());
        ((EditText) main.findViewById(R.id.setting_alter_edit_id)).setText("华老师");
        click(main.findViewById(R.id.actionbar_right_textButton));
        waitFor(() -> main.findViewById(R.id.setting_account_info_nickname).isShown());
        // The phone row reuses the same editor field id as the nickname row, so the same wait
        // works for both.
        click(main.findViewById(R.id.rl_telnumber));
        waitFor(() -> main.findViewById(R.id.setting_alter_edit_id) != null && main.findViewById(R.id.setting_alter_edit_id).isShown());
        // A malformed number is refused and the editor stays open.
        ((EditText) main.findViewById(R.id.setting_alter_edit_id)).setText("1390000");
        // Seven digits fails the phone check. The toast must match the phone_format_error string,
        // and the editor stays open, so its field can be typed over at once.
        click(main.findViewById(R.id.actionbar_right_textButton));
        assertEquals(main.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.setting_alter_edit_id)).setText("13900000002");
        // Eleven digits passes, and the page returns with the new number in the phone row.
        click(main.findViewById(R.id.actionbar_right_textButton));
        waitFor(() -> main.findViewById(R.id.setting_account_info_phone_id).isShown());
        assertEquals("13900000002", text(main, R.id.setting_account_info_phone_id));
        click(main.findViewById(R.id.rl_sex));
        // Child 0 is the title, so child 1, the first choice, makes the saved sex 1.
        click(((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1));
        // area: provinces from the stand-in, then 河南省 洛阳市
        click(main.findViewById(R.id.rl_area));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.app_view) != null);
        // The same picks as the student test: position 1 in the province list, then position 1 in
        // the city list.
        View area = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) area.findViewById(R.id.app_view)).performItemClick(null, 1, 1);
        ((ListView) area.findViewById(R.id.acp_view)).performItemClick(null, 1, 1);
        click(area.findViewById(R.id.setting_area_ok_id));
        assertEquals("河南省 洛阳市", text(main, R.id.setting_account_info_area_id));

        click(main.findViewById(R.id.save));
        // The edit button showing again marks the end of saving.
        waitFor(() -> main.findViewById(R.id.edit).isShown());
        UserDetailResp saved = serverDetail();
        assertEquals("华老师", saved.getNickname());
        assertEquals(1, saved.getSex());
        // The area code is read from the local user info, not from serverDetail.
        assertEquals("410300", UserInfoHelper.getUserInfo().getAreaCode());
        assertEquals("华老师", text(main, R.id.ll_person_name));
    }
}
