/*
 * Builds a grid of drawing-shape buttons in a container and routes a tap to the matching
 * DoodleBrushController call. buildMenu adds a thin top divider, rows of up to four icon buttons
 * and a centered Triangle, recording each button in itemViews in index order. The shared click
 * handler uses a button's tag as that index to pick the shape, mark only that button selected,
 * show the matching pen icon on the indicator view, hide the container and toolbar panel, and
 * notify the OnShapeSelectedListener. clearSelection resets the selected state from outside.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.justalk.DoodleBrushController;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.view.LineSegment;
import cn.teltaren.android.qtapplib.view.Triangle;
import cn.teltaren.qfd.teaching.R;

import java.util.ArrayList;
import java.util.List;

public class ShapeToolMenu {
    private View.OnClickListener itemClickListener;
    /**
     * Buttons in build order, so each button's tag is also its index here; the click handler and
     * clearSelection rely on that.
     */
    private List<View> itemViews = new ArrayList<>();

    /**
     * Row width of the grid: a new horizontal row starts at each index that is a multiple of this.
     */
    private static final int ITEMS_PER_ROW = 4;
    /**
     * Icons for role 1; any other role uses studentStyleIcons. Both hold the same four selectors,
     * and their order must match the SHAPE_ constants.
     */
    int[] teacherStyleIcons = new int[]{
            R.drawable.style_line_selector,
            R.drawable.style_rect_selector,
            R.drawable.style_circle_selector,
            R.drawable.style_arrow_selector,
    };

    int[] studentStyleIcons = new int[]{
            R.drawable.style_line_selector,
            R.drawable.style_rect_selector,
            R.drawable.style_circle_selector,
            R.drawable.style_arrow_selector,
    };

    /**
     * Indicator icons looked up by the tapped button's tag, so this array needs an entry for every
     * index of the chosen style array.
     */
    private int[] penShapeIcons = new int[]{
            R.drawable.pen_shape_line_selector,
            R.drawable.pen_shape_rect_selector,
            R.drawable.pen_shape_circle_selector,
            R.drawable.pen_shape_arrow_selector,
    };

    /**
     * Tag values the click handler maps to controller calls.
     */
    private static final int SHAPE_LINE = 0;
    private static final int SHAPE_RECTANGLE = 1;
    private static final int SHAPE_CIRCLE = 2;
    private static final int SHAPE_ARROW = 3;

    private Context context;
    private LinearLayout container;
    private TextView indicatorView;
    private DoodleBrushController drawController;


    public interface OnShapeSelectedListener {
        void onShapeSelected(View shapeView);
    }

    private OnShapeSelectedListener listener;

    /**
     * toolbarPanel is kept in panel and hidden together with the container after each shape tap.
     */
    public ShapeToolMenu(Context context, LinearLayout container,
                         TextView shapeIndicatorView,
                         DoodleBrushController controller, View toolbarPanel) {
        this.context = context;
        this.container = container;
        this.indicatorView = shapeIndicatorView;
        this.drawController = controller;
        this.panel = toolbarPanel;
    }

    /**
     * With no user info nothing at all is added. Otherwise itemViews is reset but the container is
     * not, so a second call appends a second grid below the first.
     */
    public void buildMenu() {

        int itemWidth = DimensionUtil.dip2px(context, 48);
        int itemHeight = DimensionUtil.dip2px(context, 48);
        int padding = DimensionUtil.dip2px(context, 6);
        int verticalSplitHeight = DimensionUtil.dip2px(context, 1);

        if(UserInfoHelper.getUserInfo() != null){

            int[] shapes = teacherStyleIcons;
            if (UserInfoHelper.getUserInfo().getRole() != 1) {
                shapes = studentStyleIcons;
            }

            itemViews.clear();

            // A 1 dp square in line_gray acts as the top divider before the rows.
            TextView splitView = new TextView(context);
            splitView.setWidth(verticalSplitHeight);
            splitView.setHeight(verticalSplitHeight);
            splitView.setBackgroundColor(ContextCompat.getColor(context, R.color.line_gray));
            container.addView(splitView);

            LinearLayout itemsLayout = null;

            for (int i = 0; i < shapes.length; i++) {
                LinearLayout vItemLayout = new LinearLayout(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // start a new row every ITEMS_PER_ROW items
                if (i % ITEMS_PER_ROW == 0) {
                    itemsLayout = new LinearLayout(context);
                    itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    itemsLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.line_gray));
                    itemsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    container.addView(itemsLayout);
                    // Adds a full-width 1 dp LineSegment after the row begun at i when that row
                    // ends exactly at the last shape: with four shapes, i = 0 gives 0 + 4 == 4, so
                    // the line follows the single row; with five shapes neither i = 0 nor i = 4
                    // matches.
                    if (i + ITEMS_PER_ROW == shapes.length) {
                        LineSegment lineSegment = new LineSegment(context);
                        container.addView(lineSegment,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                DimensionUtil.dip2px(context,1)));
                    }
                    // The first item of a row gets a 1 dp left margin and the last a 1 dp right
                    // margin, so the row's gray background shows at both ends; with four items,
                    // index 0 gets the left margin and index 3 the right.
                    params.setMargins(verticalSplitHeight, 0, 0, 0);
                } else if ((i + 1) % ITEMS_PER_ROW == 0) {
                    params.setMargins(0, 0, verticalSplitHeight, 0);
                }

                vItemLayout.setLayoutParams(params);
                // 6 dp padding around a 48 dp icon makes each white cell 60 dp square.
                vItemLayout.setPadding(padding, padding, padding, padding);
                vItemLayout.setBackgroundColor(Color.WHITE);

                TextView textView = new TextView(context);
                textView.setWidth(itemWidth);
                textView.setHeight(itemHeight);
                textView.setClickable(true);
                // shapeClickListener is a field initializer, so it is already set when buildMenu
                // runs after construction.
                textView.setOnClickListener(shapeClickListener);
                textView.setBackgroundResource(shapes[i]);
                textView.setTag(i);
                itemViews.add(textView);
                vItemLayout.addView(textView);

                // itemsLayout is set by now because index 0 always takes the new-row branch first.
                itemsLayout.addView(vItemLayout);
            }

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The triangle is half an item wide and a quarter high: 24 by 12 dp.
            Triangle trangle = new Triangle(context);
            trangle.setWidth(itemWidth / 2);
            trangle.setHeight(itemHeight / 4);
            layout.addView(trangle);


            container.addView(layout);
        }

    }

    private View.OnClickListener shapeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in buildMenu is the button's index in the chosen style array.
            int position = (int) v.getTag();

            if (position == SHAPE_LINE) {
                drawController.onLine();
            } else if (position == SHAPE_RECTANGLE) {
                drawController.onRectangle();
            } else if (position == SHAPE_CIRCLE) {
                drawController.onCircle();
            } else if (position == SHAPE_ARROW) {
                drawController.onArrow();
            }

            // Only the tapped button stays selected, so the selector drawables show a single
            // active shape.
            for (int i = 0; i < itemViews.size(); i++) {
                if (i == position) {
                    itemViews.get(i).setSelected(true);
                } else {
                    itemViews.get(i).setSelected(false);
                }
            }

            indicatorView.setBackgroundResource(penShapeIcons[position]);
            container.setVisibility(View.GONE);
            panel.setVisibility(View.GONE);
            if (listener != null) {
                listener.onShapeSelected(v);
            }
        }
    };

    /**
     * Unselects every built button without touching the controller or the indicator icon.
     */
    public void clearSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelected(false);
        }
    }

    private View panel;

    public OnShapeSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnShapeSelectedListener listener) {
        this.listener = listener;
    }
}
