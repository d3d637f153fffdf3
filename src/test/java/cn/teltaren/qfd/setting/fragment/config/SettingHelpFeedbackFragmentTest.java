/*
 * Exercises the help and feedback page. It opens the page from the account menu and waits for the
 * service contacts to load. It attaches one image by answering the image selector's result, fills
 * in the content and contact fields, and submits. It then parses, as JSON, the suggestion the
 * backend kept, and checks the user id, text and contact, and that the uploaded image's bytes
 * equal the local file.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import cn.teltaren.android.qtapplib.ui.imageselector.MultiImageSelectorActivity;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingAccountInfoMainFragment;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.open;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingHelpFeedbackFragmentTest {

    /** From the menu: the service contacts show; text and a picked image go to suggest, which keeps them; then the account page. */
    @Test
    public void sendsTextAndImage() throws Exception {
        Activity host = mainAs("13800000001", "student1");
        openSettings(host, R.id.setting_account_info_realname_id);
        SettingHelpFeedbackFragment page = open(host, host.findViewById(R.id.ll_feedback), SettingHelpFeedbackFragment.class);
        // The contact block becomes visible only after loading, so its visibility is polled before
        // the service time is read.
        waitFor(() -> page.getView().findViewById(R.id.feedback_contact_layout).getVisibility() == View.VISIBLE);
        assertEquals("服务时间 9:00-21:00", ((TextView) page.getView().findViewById(R.id.feedback_qq_service_time)).getText().toString());

        // A small file in the activity's cache dir serves as the picked image; its exact bytes are
        // compared with the upload at the end.
        File image = new File(host.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        }
        click(page.getView().findViewById(R.id.feedback_add_picture));
        // The add-picture click starts the selector for a result; the test takes that intent to
        // check its target and limit and to answer it.
        Intent selector = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The page must ask for at most 4 images; 0 is the default returned when the extra is
        // absent, so a missing limit fails here.
        assertEquals(4, selector.getIntExtra("max_select_count", 0));
        // Returns RESULT_OK with one path under "select_result", as if the user had picked the
        // file; the page should then show its image grid.
        shadowOf(host).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(image.getPath()))));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.image_gridview).getVisibility());

        ((EditText) page.getView().findViewById(R.id.setting_feedback_content_id)).setText("回放卡顿");
        ((EditText) page.getView().findViewById(R.id.feedback_contack_edittext)).setText("13800000001");
        click(page.getView().findViewById(R.id.setting_feedback_submit_id));
        // After a successful send, the page returns to the account main page, so that page's
        // presence marks the end of the submit.
        waitFor(() -> page(host, SettingAccountInfoMainFragment.class) != null);
        JsonObject kept = new JsonParser().parse(BackendServer.lastSuggestion()).getAsJsonObject();
        assertEquals("100001", kept.get("uid").getAsString());
        assertEquals("回放卡顿", kept.get("content").getAsString());
        assertEquals("13800000001", kept.get("contact").getAsString());
        // The first entry in images carries an "original" URL; the bytes the backend stored under
        // it must match the local file byte for byte.
        String url = kept.getAsJsonArray("images").get(0).getAsJsonObject().get("original").getAsString();
        assertArrayEquals(Files.readAllBytes(image.toPath()), BackendServer.uploadedFile(url));
    }
}
