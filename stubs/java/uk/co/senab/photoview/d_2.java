// Stand-in for the PhotoView library's zoomable image view as the maker built it (the served PhotoView has no constructor that takes the board), under the obfuscated name the classroom uses. Shows the image without zoom.
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;

public class d_2 extends ImageView {

    public d_2(Context context, DoodleView doodleView) {
        super(context);
    }
}
