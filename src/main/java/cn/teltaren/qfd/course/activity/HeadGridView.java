/*
 * A GridView that measures itself tall enough to show every row instead of scrolling them.
 */
package cn.teltaren.qfd.course.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HeadGridView extends GridView {

    public HeadGridView(Context context) {
        this(context, null);
    }

    public HeadGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使全部条目都展开显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's 30 size bits, and
        // AT_MOST lets the grid take only the height its rows need.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
