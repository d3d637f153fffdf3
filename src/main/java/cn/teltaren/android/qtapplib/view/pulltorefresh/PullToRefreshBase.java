package cn.teltaren.android.qtapplib.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A container around a scrolling view (getRefreshableView) that asks its listener for fresh data
 * when the user pulls down at the top, or when setRefreshing is called, and for the next page
 * when the view is scrolled to its end. The listener ends either with onRefreshComplete.
 * Views inflated inside it in a layout, or added with addView, go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Neither pull-down nor the end of the view asks for data. */
        DISABLED,
        /** Only pull-down (and setRefreshing) asks for data. */
        PULL_FROM_START,
        /** Pull-down asks for fresh data, reaching the end asks for the next page. */
        BOTH;

        boolean permitsPullDown() {
            return this != DISABLED;
        }

        boolean permitsPullUp() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnScrollToLastCallBackListener {
        void onScrollToLast();
    }

    private T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private boolean noMoreDataMode;
    private OnRefreshListener2<T> onRefreshListener;
    private OnScrollToLastCallBackListener onScrollToLastListener;
    private final int touchSlop;
    private float touchDownY;
    private boolean pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The refreshable view is built from the same attributes (adapter-view settings such as
        // numColumns or divider), keeping the id and visibility on this container alone.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        refreshableView.setVisibility(View.VISIBLE);
        setPadding(0, 0, 0, 0);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    public void setOnScrollToLastCallBackListener(OnScrollToLastCallBackListener listener) {
        this.onScrollToLastListener = listener;
    }

    /**
     * True tells that the last page has been loaded; reaching the end then asks for nothing.
     */
    public void setNoMoreDataMode(boolean noMoreDataMode) {
        this.noMoreDataMode = noMoreDataMode;
    }

    public boolean getNoMoreDataMode() {
        return noMoreDataMode;
    }

    /**
     * Starts a refresh as a pull-down does: the listener's onPullDownToRefresh is called.
     */
    public void setRefreshing() {
        refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    /**
     * Called by the subclasses when their view has been scrolled to its end.
     */
    protected void onReachedEnd() {
        if (onScrollToLastListener != null) {
            onScrollToLastListener.onScrollToLast();
        }
        if (mode.permitsPullUp() && !noMoreDataMode && !refreshing && onRefreshListener != null) {
            refreshing = true;
            onRefreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup && child != refreshableView) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private boolean startsPull(MotionEvent ev) {
        return mode.permitsPullDown() && !refreshing && ev.getY() - touchDownY > touchSlop
                && !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && startsPull(ev)) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                return mode.permitsPullDown();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && startsPull(ev)) {
                    pulling = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A pull of more than three touch slops, released, starts the refresh.
                if (pulling && !refreshing && ev.getY() - touchDownY > 3 * touchSlop) {
                    setRefreshing();
                }
                pulling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
