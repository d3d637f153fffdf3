/*
 * Lists filter conditions as single text cells and tracks the choice through each bean's own
 * selected flag. selectById and selectItem walk the whole list, set the flag on matching entries
 * and clear it on the rest, then call notifyDataSetChanged so getView repaints. getSelected
 * returns the first flagged entry. Because the state lives in the beans, anyone holding the same
 * list sees the same selection.
 */
package cn.teltaren.qfd.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.qfd.course.R;

import java.util.ArrayList;
import java.util.List;

public class CourseConditionAdapter extends BaseAdapter {


    /**
     * Per instance, so each adapter keeps the context it was built with.
     */
    private Context context;
    private List<CourseConditionItemBean> conditions;

    public CourseConditionAdapter(Context context, List<CourseConditionItemBean> conditions) {
        super();
        this.context = context;
        this.conditions = conditions;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if (this.conditions == null) {
            this.conditions = new ArrayList<CourseConditionItemBean>();
        }
    }

    @Override
    public int getCount() {
        return conditions.size();
    }

    @Override
    public Object getItem(int position) {
        return conditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConditionHolder holder;
        if (convertView == null) {
            holder = new ConditionHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.course_all_course_condition_item, null);
            holder.itemText = (TextView) convertView.findViewById(R.id.item_condition);
            convertView.setTag(holder);
        } else {
            holder = (ConditionHolder) convertView.getTag();
        }

        CourseConditionItemBean item = conditions.get(position);
        if (item != null) {
            holder.itemText.setText(item.getName());
            // Both branches set the background and the text color, because a recycled view may
            // still carry the other state.
            if (item.isSelected()) {
                holder.itemText.setBackgroundResource(R.drawable.all_course_cornor_btn_orange);
                holder.itemText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.itemText.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.itemText.setTextColor(context.getResources().getColor(R.color.color_blackest_text));
            }
        }
        return convertView;
    }

    static class ConditionHolder {
        private TextView itemText;
    }

    public void selectById(long id) {
        if (conditions != null && conditions.size() > 0) {
            for (CourseConditionItemBean item : conditions) {
                // Every entry is rewritten, so afterwards exactly the entries with this id are
                // selected; if no entry has the id, none stay selected.
                if (id == item.getId()) {
                    item.setIsSelected(true);
                } else {
                    item.setIsSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void selectItem(String name) {
        if (conditions != null && conditions.size() > 0) {
            for (CourseConditionItemBean item : conditions) {
                // name must be non-null because equals is called on it; the match is exact and
                // case-sensitive.
                if (name.equals(item.getName())) {
                    item.setIsSelected(true);
                } else {
                    item.setIsSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is selected; if several entries carry the flag, the one earliest
     * in the list wins.
     */
    public CourseConditionItemBean getSelected() {
        CourseConditionItemBean bean = null;
        if (conditions != null && conditions.size() > 0) {
            for (CourseConditionItemBean item : conditions) {
                if (item.isSelected()) {
                    bean = item;
                    break;
                }
            }
        }
        return bean;
    }

}
