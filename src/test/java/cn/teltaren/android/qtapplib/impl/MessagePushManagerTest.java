/*
 * Starts MainActivity as a signed-in student on a freshly emptied database, then reads back from
 * the PushManager singleton whether push is on, which alias was bound and which tags were set.
 */
package cn.teltaren.android.qtapplib.impl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.igexin.sdk.PushManager;

import cn.teltaren.qfd.setting.fragment.MessageStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Push is turned on for the signed-in user as MainActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushManagerTest {

    @Before
    public void fresh() throws Exception {
        MessageStart.freshDatabase();
    }

    @Test
    public void signedInStudentGetsAliasAndTags() throws Exception {
        MessageStart.main("13800000001", "student1");
        PushManager push = PushManager.getInstance();
        assertTrue(push.isPushTurnedOn(null));
        // The alias is built from the signed-in user's id, so it changes if the test account does.
        assertEquals("pro_100001_4", push.boundAlias());
        // The tags are compared through toString, so both their order and their members must
        // match.
        assertEquals("[PRO_TOPIC_ALL, PRO_TOPIC_STUDENT]", push.boundTags().toString());
    }
}
