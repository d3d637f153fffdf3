package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The separator line between the rows of a toolbar pop-up panel; its thickness is the height the
 * caller gives it.
 */
public class LineSegment extends View {

    public LineSegment(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#dddddd"));
    }
}
