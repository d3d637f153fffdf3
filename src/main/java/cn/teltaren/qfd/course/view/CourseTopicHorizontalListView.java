/*
 * Horizontal list that keeps the width from its parent's measure but always sets its measured
 * height to 160 pixels.
 */
package cn.teltaren.qfd.course.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.teltaren.android.qtapplib.view.HorizontalListView;

public class CourseTopicHorizontalListView extends HorizontalListView {
  private Context context;
  private boolean enabled = true;

  public CourseTopicHorizontalListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    getMeasuredHeight();
    // The height is 160 raw pixels, regardless of screen density or the height spec passed in.
    setMeasuredDimension(width, (int) 160.0F);
  }
}
