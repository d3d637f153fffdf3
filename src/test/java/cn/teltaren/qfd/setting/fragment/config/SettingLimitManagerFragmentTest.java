/*
 * Checks the push switch on the limit-management page. Starting from the on state, each click
 * toggles the push client, the stored message flag and the last field of the saved IM info string
 * together.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.app.Activity;
import android.widget.CheckBox;

import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.utils.sp.MsgPreferences;
import cn.teltaren.qfd.setting.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.fromConfig;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingLimitManagerFragmentTest {

    /** The push switch turns the Getui client MainActivity started off and on and keeps the choice. */
    @Test
    public void pushSwitchReachesGetui() throws Exception {
        Activity host = mainAs("13800000001", "student1");
        SettingLimitManagerFragment page = fromConfig(host, R.id.rl_limmit, SettingLimitManagerFragment.class);
        CheckBox push = page.getView().findViewById(R.id.setting_limit_manager_msg_id);
        // A fresh session starts with push enabled, so the first click turns it off.
        assertTrue(push.isChecked());

        click(push);
        assertFalse(PushManager.getInstance().isPushTurnedOn(host));
        assertFalse(MsgPreferences.getBooleanConfig());
        // Only the final field follows the switch, "_0" when off and "_1" when on; the part before
        // it stays as asserted.
        assertEquals("100001_4_0", AppPreferences.getInstance().getUserImInfo());

        // A second click brings every value back to the on state.
        click(push);
        assertTrue(PushManager.getInstance().isPushTurnedOn(host));
        assertTrue(MsgPreferences.getBooleanConfig());
        assertEquals("100001_4_1", AppPreferences.getInstance().getUserImInfo());
    }
}
