/*
 * Shows course topics as rows of title, description and round icon. Each row's width is a multiple
 * of a base item width, set by the bean's layout value. getView reuses the ViewHolder from a
 * recycled view's tag or creates one when there is none, resizes the row, and then fills in the
 * text and image. The topic list is held by reference and read directly by getCount.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseTopicsBean;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.view.CircleImageViewB;

import java.util.List;

/**
 * 课程筛选适配器
 */
public class CourseSelectAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<CourseTopicsBean> mData;
    /**
     * Base width in pixels for one layout unit, supplied by the caller.
     */
    private int mItemWidth;


    public CourseSelectAdapter(Context context, List<CourseTopicsBean> data, int itemWidth) {
        mContext = context;
        mData = data;
        mItemWidth = itemWidth;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CourseTopicsBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        CourseTopicsBean courseTopicsBean = getItem(position);
        int layout = courseTopicsBean.getLayout();
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.phone_course_selects_item, null);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Covers both a fresh inflation and a recycled view that carries no tag; the holder is
        // stored in the tag below on every call.
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
        }

        // getDimension returns the value in pixels.
        float itemCornWidth = mContext.getResources().getDimension(R.dimen.dimen_005);
            // Width is the base width times layout minus the corner gap, truncated to int. For
            // example, base 200, layout 2 and a 5-pixel gap give 395. Height fills the parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((mItemWidth*layout-itemCornWidth)), RelativeLayout.LayoutParams.MATCH_PARENT);
            convertView.setLayoutParams(params);

        viewHolder.setDesc(courseTopicsBean.getDesc());
        viewHolder.setTitle(courseTopicsBean.getTitle());
        viewHolder.setIcon(courseTopicsBean.getTopicImgUrl());

        // Set after binding so later recycled views find the holder.
        convertView.setTag(viewHolder);

        return convertView;
    }

    class ViewHolder {
        private TextView itemTitle;
        private TextView itemDesc;
        private CircleImageViewB itemIcon;

        public ViewHolder(View root) {
            itemTitle = (TextView) root.findViewById(R.id.phone_course_selects_item_title);
            itemDesc = (TextView) root.findViewById(R.id.phone_course_selects_item_desc);
            itemIcon = (CircleImageViewB) root.findViewById(R.id.phone_course_selects_item_icon);

        }

        public void setTitle(String title) {
            itemTitle.setText(title);
        }

        public void setDesc(String desc) {
            itemDesc.setText(desc);
        }

        /**
         * The image loads through ImageLoaderTools on every bind, replacing what a recycled row
         * showed.
         */
        public void setIcon(String url) {
            ImageLoaderTools.displayImage(url, itemIcon);
        }

    }

}
