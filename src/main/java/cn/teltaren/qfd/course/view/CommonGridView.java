/*
 * Grid view that measures itself tall enough for all of its rows, so it shows every item at full
 * height instead of scrolling inside its own bounds.
 */
package cn.teltaren.qfd.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CommonGridView extends GridView {

  public CommonGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CommonGridView(Context context) {
    super(context);
  }

  public CommonGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // Integer.MAX_VALUE >> 2 is the largest size that fits the size bits of a MeasureSpec. Used
    // with AT_MOST, it lets GridView take its full content height, while the width spec passes
    // through unchanged.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
