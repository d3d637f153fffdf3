/*
 * Builds the ScrollView as an anonymous subclass whose onScrollChanged acts after the platform's
 * own handling. It first passes the raw scroll positions to the registered callback. It then calls
 * onReachedEnd when a downward scroll brings the bottom of the first child into view.
 */
package cn.teltaren.android.qtapplib.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * PullToRefreshBase around a ScrollView; scrolling down to the bottom of its content counts as
 * reaching the end. Every scroll is also reported to the GetScrollYCallBack.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public interface GetScrollYCallBack {
        void getScrolly(int l, int scrollY, int oldl, int oldScrollY);
    }

    private GetScrollYCallBack getScrollYCallBack;

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGetScrollYCallBack(GetScrollYCallBack callBack) {
        this.getScrollYCallBack = callBack;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (getScrollYCallBack != null) {
                    getScrollYCallBack.getScrolly(l, t, oldl, oldt);
                }
                View content = getChildAt(0);
                // Only a downward move counts. Example: with content 2000 high and a view 800
                // high, scrolling from 1150 to 1200 gives 1200 + 800 >= 2000, so the end is
                // reached.
                if (content != null && t > oldt && t + getHeight() >= content.getHeight()) {
                    onReachedEnd();
                }
            }
        };
    }
}
