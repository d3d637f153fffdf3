package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A gray dividing line; its thickness is the height its layout params give it.
 */
public class LineSegment extends View {

    public LineSegment(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}
