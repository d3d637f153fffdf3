/*
 * Turns a list of filter conditions into one-text rows, marking the text view selected whenever
 * its bean is. setSelectedId rewrites every bean's selected flag and refreshes the list, so only
 * beans with the given id end up highlighted.
 */
package cn.teltaren.qfd.courselist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.qfd.courselist.R;

import java.util.List;

/**
 * 我的课程筛选下拉框：每行一个筛选条件，选中的条件高亮
 */
public class ConditionFilterAdapter extends BaseAdapter {
    private Context context;
    private List<CourseConditionItemBean> conditions;

    public ConditionFilterAdapter(Context context, List<CourseConditionItemBean> conditions) {
        this.context = context;
        this.conditions = conditions;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getView for a row in that case.
        return conditions == null ? 0 : conditions.size();
    }

    @Override
    public Object getItem(int position) {
        return conditions == null ? null : conditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.courselist_filter_item, parent, false);
        }
        CourseConditionItemBean item = conditions.get(position);
        TextView nameText = (TextView) convertView.findViewById(R.id.courselist_filter_item_text);
        nameText.setText(item.getName());
        // This is set on every bind so a recycled row never keeps the previous condition's
        // highlight.
        nameText.setSelected(item.isSelected());
        return convertView;
    }

    /**
     * 选中 id 相同的条件，其余取消选中
     */
    public void setSelectedId(long id) {
        for (CourseConditionItemBean item : conditions) {
            // Every condition is rewritten, so an id that matches none clears all highlights, and
            // duplicate ids are all selected.
            item.setIsSelected(item.getId() == id);
        }
        notifyDataSetChanged();
    }
}
