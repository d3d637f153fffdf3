/*
 * Drives the image browser through Robolectric with three URLs and a start position. It checks
 * that the page counter follows the left and right arrows and clamps at both ends. It also checks
 * that an empty URL list makes the activity finish during setup.
 */
package cn.teltaren.android.qtapplib.ui.imgbrowser;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import cn.teltaren.android.qtapplib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowserActivityTest {

    /** The arrows move one page and stop at the ends; without images the viewer closes. */
    @Test
    public void arrowsStopAtTheEnds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class);
        intent.putExtra("imageUrls", new ArrayList<String>(Arrays.asList("http://127.0.0.1:9/a.png", "http://127.0.0.1:9/b.png", "http://127.0.0.1:9/c.png")));
        // Position is zero-based, so 2 opens the third of the three URLs and the counter reads
        // "3/3".
        intent.putExtra("position", 2);
        ImageBrowserActivity viewer = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        TextView counter = (TextView) viewer.findViewById(R.id.right);
        assertEquals("3/3", counter.getText().toString());
        assertEquals("课件", ((TextView) viewer.findViewById(R.id.courses_name)).getText().toString());
        // Right on the last page must be a no-op, so the counter still reads "3/3".
        viewer.findViewById(R.id.right_img).performClick();
        assertEquals("3/3", counter.getText().toString());
        viewer.findViewById(R.id.left_img).performClick();
        // From page 3 the first two lefts reach page 1 and the third must do nothing, which shows
        // the lower clamp as "1/3".
        viewer.findViewById(R.id.left_img).performClick();
        viewer.findViewById(R.id.left_img).performClick();
        assertEquals("1/3", counter.getText().toString());

        Intent empty = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class);
        empty.putExtra("imageUrls", new ArrayList<String>());
        // No "position" extra is given here, and finishing is checked right after setup.
        assertTrue(Robolectric.buildActivity(ImageBrowserActivity.class, empty).setup().get().isFinishing());
    }
}
