/*
 * Feeds a list of TopicItemBean course entries into a list widget, inflating one of three row
 * layouts and handing each row's data to TopicCourseItemViewHolder for display. The layout is
 * chosen only when a row is first created. Pad builds pick a layout from
 * ProjectConfig.IS_PAD_PROJECT together with needBottom, while phone builds always use the phone
 * layout. Recycled rows reuse the holder read back from the view's tag.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.teltaren.android.qtapplib.bean.schedule.TopicItemBean;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.util.List;

/**
 * 课程选择列表Adapter
 */
public class PhoneTopicCourseItemAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * May be null, in which case the list shows no rows and getItem returns null.
     */
    private List<TopicItemBean> courseList;
    //是否显示底部条条
    private boolean needBottom = false;

    public PhoneTopicCourseItemAdapter(Context context, List<TopicItemBean> courseList) {
        this.mContext = context;
        this.courseList = courseList;
        this.needBottom = false;
    }

    /**
     * needBottom only has an effect when ProjectConfig.IS_PAD_PROJECT is true; on phone builds it
     * is ignored.
     */
    public PhoneTopicCourseItemAdapter(Context context, List<TopicItemBean> courseList, boolean needBottom) {
        this.mContext = context;
        this.courseList = courseList;
        this.needBottom = needBottom;
    }

    @Override
    public int getCount() {
        return courseList == null ? 0 : courseList.size();
    }

    @Override
    public TopicItemBean getItem(int position) {
        return courseList == null ? null : courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicCourseItemViewHolder holder;
        if (convertView == null) {
            if (ProjectConfig.IS_PAD_PROJECT && needBottom) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_course_item_layout_with_bottom, null);
            } else if (ProjectConfig.IS_PAD_PROJECT) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_course_item_layout, null);
            } else {
                //电话版课程选择布局
                convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_topic_course_item_layout, null);

            }
            holder = new TopicCourseItemViewHolder(convertView, mContext);
        } else {
            // Relies on the row's tag holding its TopicCourseItemViewHolder; a recycled row keeps
            // the layout it was first inflated with.
            holder = (TopicCourseItemViewHolder) convertView.getTag();
        }
        TopicItemBean courseItem = getItem(position);
        if (courseItem != null) {
            holder.updateView(courseItem,false);
        }
        return convertView;
    }
}
