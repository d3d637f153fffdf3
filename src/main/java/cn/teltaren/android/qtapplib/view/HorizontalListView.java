/*
 * Lays out one child per adapter item side by side and scrolls by moving its own scroll offset.
 * setAdapter and the data observer set dataChanged and request a layout, and the next onMeasure or
 * onLayout rebuilds all children through fillChildren. onLayout places the children left to right,
 * records contentWidth, clamps the scroll and applies any selection waiting from setSelection.
 * Touches go to the children first and then to a GestureDetector, whose scroll and tap callbacks
 * drive scrollToClamped and performItemClick.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays its items out in one row and scrolls sideways. Every item of the
 * adapter is a child (the lists it shows are short); a tap on an item goes to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Starts true so the first measure builds the children, and stays true until they match the
     * current adapter again.
     */
    private boolean dataChanged = true;
    /**
     * The row's full width including both paddings, set in onLayout and used to clamp scrolling.
     */
    private int contentWidth;
    private int selection = -1;
    /**
     * A position waiting for the next onLayout, or -1 when none is waiting.
     */
    private int pendingSelection = -1;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Handled like a change, so the children are rebuilt from whatever the adapter now
            // reports.
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report scrolls and
                // taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it shifts the
                // content left under the finger.
                scrollToClamped(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The scroll offset is added because child bounds are in content coordinates.
                // Example: a tap at x=50 with scroll 300 hits the child spanning 300..400.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // The child index equals the adapter position, because fillChildren adds
                        // one child per item in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer trigger rebuilds.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        scrollTo(0, 0);
        // Marks the data as changed and requests the layout that builds the new children.
        dataObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
    }

    /**
     * Scrolls so that the item at this position starts at the left edge (as far as the row
     * allows).
     */
    @Override
    public void setSelection(int position) {
        selection = position;
        // Scrolls at once only when the children are current and laid out. Otherwise the position
        // is stored and onLayout applies it.
        if (!dataChanged && !isLayoutRequested() && position >= 0 && position < getChildCount()) {
            scrollToClamped(getChildAt(position).getLeft());
        } else {
            pendingSelection = position;
            requestLayout();
        }
    }

    private void fillChildren() {
        // Every child is recreated, and getView always gets a null convertView, so nothing is
        // recycled.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout adds the child without requesting another layout while measure
                // or layout is running.
                addViewInLayout(child, -1, params, true);
            }
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            fillChildren();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children may use at most the padded height, unless the parent left the height
        // unspecified.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Only a positive width is exact. WRAP_CONTENT and MATCH_PARENT are negative, so those
            // children measure to their own width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : childHeightSpec;
            child.measure(childWidthSpec, heightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Example: AT_MOST 100, padding 5 and 5 and a tallest child of 120 give 130, which is
        // capped to 100.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : maxHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            fillChildren();
            // Children rebuilt during layout are measured here, so they have sizes before they are
            // placed.
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        // Example: left and right padding of 10 with three children 100 wide ends childLeft at
        // 310, so contentWidth is 320.
        contentWidth = childLeft + getPaddingRight();
        if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
            scrollToClamped(getChildAt(pendingSelection).getLeft());
            pendingSelection = -1;
        } else {
            // Re-clamping keeps the row from staying scrolled past its end when the content
            // shrinks.
            scrollToClamped(getScrollX());
        }
    }

    private void scrollToClamped(int x) {
        // Example: contentWidth 320 and width 200 give max 120, so a request for 500 becomes 120
        // and -20 becomes 0. Content narrower than the view gives max 0.
        int max = Math.max(0, contentWidth - getWidth());
        scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event even when a child handled it, so a drag that starts on a
        // clickable child still scrolls.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
}
