/*
 * ScrollView that reports its vertical offset to one listener, both on every touch event and
 * afterwards while a fling settles. On finger-up, a handler re-reads getScrollY every 5 ms and
 * keeps re-posting while the value changes, stopping after one poll finds it unchanged.
 */
package cn.teltaren.qfd.course.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CommonScrollView extends ScrollView {

  /**
   * A no-argument Handler binds to the looper of the thread that builds the view, so polling runs
   * on that thread.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      int y = getScrollY();
      // Polling stops once two reads match. The unchanged final value is still reported once
      // below.
      if (scrollY != y) {
        scrollY = y;
        handler.sendMessageDelayed(handler.obtainMessage(), 5);
      }
      if (listener != null) {
        listener.onScrollChanged(y);
      }
    }
  };
  /**
   * Last offset read. Shared by the touch path and the polling path so each poll compares against
   * the most recent reading.
   */
  private int scrollY;
  private ScrollListener listener;

  public CommonScrollView(Context context) {
    this(context, null);
  }

  public CommonScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CommonScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public interface ScrollListener {
    /**
     * 滚动监听用户手势状态
     */
    void onScrollChanged(int y);
  }

  /**
   * 设置滚动监听方法
   */
  public void setOnScrollListener(ScrollListener l) {
    this.listener = l;
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    if (listener != null) {
      // The assignment also resets the polling baseline to the current offset.
      listener.onScrollChanged(scrollY = getScrollY());
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_UP:
        handler.sendMessageDelayed(handler.obtainMessage(), 5);
        break;
    }
    // Delegates to ScrollView so normal scrolling and flinging still happen.
    return super.onTouchEvent(ev);
  }
}
