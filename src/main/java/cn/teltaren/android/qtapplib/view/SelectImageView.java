/*
 * Has constructors only and adds no behaviour beyond ImageView's.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A cell of the picked-images grids.
 */
public class SelectImageView extends ImageView {

    public SelectImageView(Context context) {
        super(context);
    }

    public SelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
