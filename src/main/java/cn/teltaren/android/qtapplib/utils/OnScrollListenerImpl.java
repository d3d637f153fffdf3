package cn.teltaren.android.qtapplib.utils;

import android.content.Context;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * List scroll listener that pauses image loading while the list flings and passes the scroll
 * events on to the screen's callback, if any.
 */
public class OnScrollListenerImpl implements AbsListView.OnScrollListener {

    public interface OnScrollListenerCallBack {
        void onScrollCallBack(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChangedCallBack(AbsListView absListView, int scrollState);
    }

    private OnScrollListenerCallBack callBack;

    public OnScrollListenerImpl(Context context, OnScrollListenerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            ImageLoader.getInstance().pause();
        } else {
            ImageLoader.getInstance().resume();
        }
        if (callBack != null) {
            callBack.onScrollStateChangedCallBack(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (callBack != null) {
            callBack.onScrollCallBack(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Drops the callback, so a list that outlives its screen no longer calls into it.
     */
    public void clean() {
        callBack = null;
    }
}
