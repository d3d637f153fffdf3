/*
 * Binds a list of course topics to rows inflated from one item layout, each row showing a title, a
 * description and an image loaded from a URL. getView reuses a row through the
 * CourseTopicViewHolder stored as its tag. It then sets the content area's width from the topic's
 * layout multiplier and shows a trailing padding view only on the last row. setTopics can swap the
 * list, but it keeps the current list when given null or an empty list.
 */
package cn.teltaren.qfd.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseTopicsBean;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.qfd.course.R;

import java.util.ArrayList;
import java.util.List;

public class CourseTopicAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list, which may be null; getCount then reports 0, so no row is
	 * ever requested from a null list.
	 */
	private List<CourseTopicsBean> topics = new ArrayList<CourseTopicsBean>();
	private Context context;
	private LayoutInflater inflater;
	private int layoutType;

	public CourseTopicAdapter(Context context, List<CourseTopicsBean> list,
			int layoutType) {
		this.context = context;
		this.layoutType = layoutType;
		topics = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return topics == null ? 0 : topics.size();
	}

	@Override
	public CourseTopicsBean getItem(int pos) {

		return topics.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int pos, View v, ViewGroup viewGroup) {
		CourseTopicsBean topic = getItem(pos);
		CourseTopicViewHolder holder = null;
		// The topic's layout value is a width multiplier for the content area, applied further
		// down.
		int layout = topic.getLayout();
		if (v == null) {
			v = inflater.inflate(R.layout.course_topic_item,
					null);
			holder = new CourseTopicViewHolder(v, layout);
			v.setTag(holder);
		} else {
			holder = (CourseTopicViewHolder) v.getTag();
		}
		// Rebound on every call because a recycled holder may have been built for a topic with a
		// different layout value.
		holder.setLayout(layout);
		holder.setContent(topic.getDesc());
		holder.setTitle(topic.getTitle());
		holder.setTopicImage(topic.getTopicImgUrl());

		// Only the last row shows the right padding view; other rows hide it with GONE so a
		// recycled former last row does not keep its padding.
		if (pos == getCount() - 1) {
			holder.rightPaddingView.setVisibility(View.VISIBLE);
		} else {
			holder.rightPaddingView.setVisibility(View.GONE);
		}

		// 设置宽度
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemContentView
				.getLayoutParams();
		// The cast applies to the dimension before the multiplication, so a 150.6 px dimension
		// with layout 2 gives 150 * 2 = 300 px.
		params.width = (int) context.getResources().getDimension(
				R.dimen.course_topic_item_content_width)
				* layout;
		holder.itemContentView.setLayoutParams(params);
		holder.itemContentView
				.setBackgroundResource(R.drawable.public_white_background_gray_border);
		return v;
	}

	/**
	 * Null or empty input is ignored and the current list stays. Nothing is redrawn here, so the
	 * caller must call notifyDataSetChanged afterwards.
	 */
	public void setTopics(List<CourseTopicsBean> topics) {
		if (topics != null && topics.size() != 0) {
			this.topics = null;
			this.topics = topics;
		}
	}

	public List<CourseTopicsBean> getTopics() {
		return this.topics;
	}

	/**
	 * Caches a row's child views, looked up once when the row is inflated.
	 */
	public static class CourseTopicViewHolder {
		TextView titleView;
		TextView contentView;
		ImageView imageView;
		View itemContentView;
		View rightPaddingView;
		private int layout;

		public CourseTopicViewHolder(View v, int layout) {
			titleView = (TextView) v
					.findViewById(R.id.topic_title);
			contentView = (TextView) v
					.findViewById(R.id.topic_content);
			imageView = (ImageView) v
					.findViewById(R.id.topic_image);
			itemContentView = v
					.findViewById(R.id.course_topic_item_content);
			rightPaddingView = v
					.findViewById(R.id.course_topic_item_right_padding);
			this.layout = layout;
		}

		public void setTitle(String title) {
			titleView.setText(title);
		}

		public void setContent(String content) {
			contentView.setText(content);
		}

		public void setTopicImage(String url) {
			ImageLoaderTools.displayImage(url, imageView,
					R.drawable.default_small_image);
		}

		public void setLayout(int layout) {
			this.layout = layout;
		}

		public int getLayout() {
			return this.layout;
		}
	}

}
