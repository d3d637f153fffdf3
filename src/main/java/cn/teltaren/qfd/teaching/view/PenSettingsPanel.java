/*
 * Builds a grid of pen choices in the container and applies the tapped choice to the brush
 * controller. Teachers (role 1) get eight icons: four colors, then four sizes. Everyone else,
 * including when there is no user info, gets six: three colors, then three sizes. Both buildLayout
 * and the click listener turn an item's position into a slot index shared with the INDEX
 * constants, shifting student size items up by one so their sizes line up with the teacher's. A
 * tap updates the selection within its group, sets the color preview for color slots, hides both
 * panels and notifies the optional listener.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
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

/**
 * 画笔面板
 */
public class PenSettingsPanel {
    /**
     * Items per row; a new row starts at each multiple of this value.
     */
    private static final int COLUMNS = 4;
    private static final int INDEX_RED = 0;
    private static final int INDEX_BLACK = 1;
    private static final int INDEX_BLUE = 2;
    private static final int INDEX_GREEN = 3;
    private static final int INDEX_SMALL = 4;
    private static final int INDEX_MEDIUM = 5;
    private static final int INDEX_LARGE = 6;
    private static final int INDEX_XLARGE = 7;
    private static final int SIZE_COUNT = COLUMNS;
    /**
     * Slot count of the teacher set; the size loop in the click listener stops before ITEM_COUNT -
     * shift.
     */
    private static final int ITEM_COUNT = COLUMNS * 2;
    private Context context;
    private LinearLayout container;
    private TextView colorPreview;
    private OnPenSelectListener selectionListener;
    private DoodleBrushController penController;
    /**
     * Icon views in build order, so each item's tag equals its position in this list.
     */
    private List<View> itemViews = new ArrayList<>();
    private int[] teacherPenIcons = {R.drawable.pen_color_red_selector, R.drawable.pen_color_black_selector,
            R.drawable.pen_color_blue_selector, R.drawable.pen_color_green_selector,
            R.drawable.pen_small_selector, R.drawable.pen_medium_selector, R.drawable.pen_big_selector,
            R.drawable.pen_max_selector};
    private int[] studentPenIcons = {R.drawable.pen_color_orange_selector, R.drawable.pen_color_green_selector,
            R.drawable.pen_color_purple_selector, R.drawable.pen_small_selector, R.drawable.pen_medium_selector,
            R.drawable.pen_big_selector};
    public interface OnPenSelectListener {
        void onSelected(View view);
    }

    private View secondaryPanel;

    public PenSettingsPanel(Context context, LinearLayout container, TextView colorPreview,
                            DoodleBrushController penController, View secondaryPanel) {
        this.context = context;
        this.container = container;
        this.colorPreview = colorPreview;
        this.penController = penController;
        this.secondaryPanel = secondaryPanel;
    }

    public void buildLayout() {
        int itemWidth = DimensionUtil.dip2px(context, 48);
        int itemHeight = DimensionUtil.dip2px(context, 48);
        int padding = DimensionUtil.dip2px(context, 6);
        int lineSize = DimensionUtil.dip2px(context, 1);
        LinearLayout layout = null;
        int[] penIcons;
        if (UserInfoHelper.getUserInfo() != null && UserInfoHelper.getUserInfo().getRole() == 1) {
            penIcons = teacherPenIcons;
        } else {
            penIcons = studentPenIcons;
        }
        // Only itemViews is reset here; views are appended to the container, so every call adds
        // another grid.
        itemViews.clear();
        TextView topLine = new TextView(context);
        topLine.setWidth(lineSize);
        topLine.setHeight(lineSize);
        topLine.setBackgroundColor(ContextCompat.getColor(context, R.color.line_gray));
        // A 1 dp gray square added as the container's first child.
        container.addView(topLine);
        for (int i = 0; i < penIcons.length; i++) {
            LinearLayout item = new LinearLayout(context);
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Rows have the gray background, and the first and last items in a row get a 1 dp side
            // margin, so the gray shows as left and right borders.
            if (i % COLUMNS == 0) {
                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setBackgroundColor(ContextCompat.getColor(context, R.color.line_gray));
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                container.addView(layout);
                //间隔横线
                if (i + COLUMNS == penIcons.length) {
                    LineSegment bottomLine = new LineSegment(context);
                    container.addView(bottomLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            DimensionUtil.dip2px(context, 1)));
                }
                listParams.setMargins(lineSize, 0, 0, 0);
            } else if ((i + 1) % COLUMNS == 0) {
                listParams.setMargins(0, 0, lineSize, 0);
            }
            item.setLayoutParams(listParams);
            item.setPadding(padding, padding, padding, padding);
            item.setBackgroundColor(Color.WHITE);
            TextView iv = new TextView(context);
            iv.setWidth(itemWidth);
            iv.setHeight(itemHeight);
            iv.setClickable(true);
            iv.setOnClickListener(itemClickListener);

            iv.setBackgroundResource(penIcons[i]);
            iv.setTag(i);
            int shift = penIcons == studentPenIcons ? 1 : 0;
            // In the student set, positions from 3 up map one slot higher: 0-2 stay color slots
            // and 3-5 become 4-6. So positions 1 and 4 start selected for students, and positions
            // 1 and 5 for teachers.
            int index = i >= colorResIds.length - shift ? i + shift : i;
            if (index == INDEX_BLACK || index == INDEX_MEDIUM) {
                iv.setSelected(true);
            }
            itemViews.add(iv);
            item.addView(iv);
            // layout is always set by this point, since position 0 starts the first row.
            layout.addView(item);
        }

        LinearLayout bottomPanel = new LinearLayout(context);
        bottomPanel.setOrientation(LinearLayout.HORIZONTAL);
        bottomPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The triangle is half an item wide and a quarter of an item high, centered under the
        // grid.
        Triangle triangle = new Triangle(context);
        triangle.setWidth(itemWidth / 2);
        triangle.setHeight(itemHeight / 4);
        bottomPanel.addView(triangle);
        container.addView(bottomPanel);
    }

    private int[] colorResIds = {R.drawable.pen_color_red, R.drawable.pen_color_black, R.drawable.pen_color_blue,
            R.drawable.pen_color_green};
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            // The student set is recognised by its size of six, matching the shift used in
            // buildLayout.
            int shift = itemViews.size() == studentPenIcons.length ? 1 : 0;
            int index = tag >= colorResIds.length - shift ? tag + shift : tag;
            if (index == INDEX_RED) {
                penController.onBrushRed();
            } else if (index == INDEX_BLACK) {
                penController.onBrushBlack();
            } else if (index == INDEX_BLUE) {
                penController.onBrushBlue();
            } else if (index == INDEX_GREEN) {
                penController.onBrushGreen();
            } else if (index == INDEX_SMALL) {
                penController.onLineSmall();
            } else if (index == INDEX_MEDIUM) {
                penController.onLineMid();
            } else if (index == INDEX_LARGE) {
                penController.onLineLarge();
            } else if (index == INDEX_XLARGE) {
                penController.onLineXLarge();
            }
            // size items and color items keep separate selections
            if (index >= colorResIds.length) {
                // For sizes this loop covers positions 4-7 for teachers and 3-5 for students; the
                // color loop below covers 0-3 and 0-2.
                for (int i = colorResIds.length - shift; i < ITEM_COUNT - shift && i < itemViews.size(); i++) {
                    if (i == tag) {
                        itemViews.get(i).setSelected(true);
                    } else {
                        itemViews.get(i).setSelected(false);
                    }
                }

            } else {
                for (int i = 0; i < colorResIds.length - shift; i++) {
                    if (i == tag) {
                        itemViews.get(i).setSelected(true);
                    } else {
                        itemViews.get(i).setSelected(false);
                    }
                }
            }


            // Only color slots change the preview, so a student's three colors show the first
            // three color previews.
            if (index >= 0 && index < colorResIds.length) {
                colorPreview.setBackgroundResource(colorResIds[index]);
            }

            // Both panels close after any pick, before the listener runs.
            container.setVisibility(View.GONE);
            secondaryPanel.setVisibility(View.GONE);
            if (selectionListener != null) {
                selectionListener.onSelected(v);
            }
        }
    };

    public OnPenSelectListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(OnPenSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
