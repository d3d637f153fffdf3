/*
 * Opens PublicActivityPopActivity from an intent with image, title, notice id and link extras, and
 * checks that a click on the image starts BaseWebViewActivity with the link as url and the same
 * title, then finishes the popup.
 */
package cn.teltaren.android.qtapplib.ui.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicActivityPopActivityTest {

    /** Nothing in the app starts this popup; given its extras, its image opens the link in the web page and closes it. */
    @Test
    public void imageOpensTheLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicActivityPopActivity.class);
        intent.putExtra("imgUrl", "http://127.0.0.1:9/act.png");
        intent.putExtra("title", "寒假班");
        intent.putExtra("noticeId", "a1");
        intent.putExtra("link", "https://help.qfd.example/act.html");
        // setup() runs the activity through create, start and resume so that its views exist.
        PublicActivityPopActivity pop = Robolectric.buildActivity(PublicActivityPopActivity.class, intent).setup().get();
        pop.findViewById(R.id.iv_image).performClick();
        // The link and title extras are passed on to the web page as url and title.
        Intent web = shadowOf(pop).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://help.qfd.example/act.html", web.getStringExtra("url"));
        assertEquals("寒假班", web.getStringExtra("title"));
        assertTrue(pop.isFinishing());
    }
}
