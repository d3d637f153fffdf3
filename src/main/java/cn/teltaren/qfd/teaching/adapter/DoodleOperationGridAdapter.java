/*
 * Supplies a grid of nine fixed drawable icons, each drawn as the background of a 48dp-square
 * TextView cell. Reused cells keep an OperationHolder in their tag so the view lookup runs only
 * once per cell, and getItem returns the drawable id at a position from currentIconIds.
 */
package cn.teltaren.qfd.teaching.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.qfd.teaching.R;

import java.util.ArrayList;
import java.util.List;

public class DoodleOperationGridAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Position order follows this array: indexes 0-2, 3-5 and 6-8 hold the three groups of three
     * icons, and getCount returns its length, nine.
     */
    private final int[] iconIds = { R.drawable.pen_color_red_unselected,
            R.drawable.pen_color_black_unselected,R.drawable.pen_color_blue_selected, R.drawable.pen_small_unselected,R.drawable.pen_medium_unselected,  R.drawable.pen_big_unselected,
            R.drawable.style_line_selected, R.drawable.style_rect_unselected, R.drawable.style_circle_unselected};
    private List<String> items = new ArrayList<String>();
    private OperationHolder holder;
    /**
     * Starts as the same array as iconIds; getView and getItem read icons from it.
     */
    private int[] currentIconIds;
    public DoodleOperationGridAdapter(Context context){
        this.context = context;
        currentIconIds = iconIds;
    }

    @Override
    public int getCount() {
        return iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns a boxed drawable id; for example, position 2 gives
        // R.drawable.pen_color_blue_selected.
        return currentIconIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new OperationHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.doodle_operation_item_layout, null);
            // Sets every cell to 48dp square, converted to pixels by DimensionUtil.
            convertView.setLayoutParams(new AbsListView.LayoutParams(DimensionUtil.dip2px(context, 48.0F), DimensionUtil.dip2px(context, 48.0F)));
            holder.label = (TextView) convertView.findViewById(R.id.tvOp);
            convertView.setTag(holder);
        } else {
            holder = (OperationHolder) convertView.getTag();
        }
        // The icon is applied on every call, not only when a cell is created, so a reused cell
        // shows the icon for its new position.
        holder.label.setBackgroundResource(currentIconIds[position]);
        return convertView;
    }

    private class OperationHolder {
        public TextView label;
    }
}
