/*
 * Binds course summaries (sketches) to cards showing a cover image, title tags, title, time,
 * price, status icon, buyer count, teacher list and, for series courses, a lesson count.
 * CourseUtil helpers draw several parts into the holder's views, while the adapter itself decides
 * the price text, the buyer count wording and visibility. Branches set both states of a view so a
 * recycled card does not keep the previous course's price, buyers, teachers or count tag.
 */
package cn.teltaren.qfd.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.qfd.course.R;

import java.util.List;

public class SketchAdapter extends BaseAdapter {

	/**
	 * Child views of one card, looked up once per inflated view and kept as its tag.
	 */
	public class SketchViewHolder {
		ImageView coverView; // 封面
		LinearLayout tagLayout; // 基础标签
		TextView titleView; // 标题
		TextView timeView; // 显示时间
		TextView startedView; // 课程可观看
		TextView buyersNumView; // 报名人数
		TextView priceView; // 价格
		TextView countTagView; // 系列课显示课程数量
		ImageView statusIcon; // 状态
		LinearLayout teachersLayout; // 老师列表
	}

	private List<SketchBean> sketches; // model
	private Context context; // Context

	/* 获取图片大小（服务器） */
	private final int imageSize = 3;

	private final int tagLimit = 2;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param sketches
	 */
	public SketchAdapter(Context context, List<SketchBean> sketches) {
		this.context = context;
		this.sketches = sketches;
	}

	@Override
	public int getCount() {
		return (sketches != null) ? sketches.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when no list was given; getView indexes the list
		// directly and relies on getCount being 0 in that case.
		return (sketches != null) ? sketches.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SketchBean sketchBean = sketches.get(position);
		SketchViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.course_series_adapter, null);
			holder = new SketchViewHolder();
			holder.tagLayout = (LinearLayout) view
					.findViewById(R.id.phone_course_tag_linear_layout);
			holder.coverView = (ImageView) view
					.findViewById(R.id.course_cover);
			holder.titleView = (TextView) view
					.findViewById(R.id.course_title);
			holder.timeView = (TextView) view
					.findViewById(R.id.course_time);
			holder.startedView = (TextView) view
					.findViewById(R.id.course_started);
			holder.priceView = (TextView) view
					.findViewById(R.id.course_price);
			holder.buyersNumView = (TextView) view
					.findViewById(R.id.course_buyers_num);
			holder.countTagView = (TextView) view
					.findViewById(R.id.course_count_tag);
			holder.statusIcon = (ImageView) view
					.findViewById(R.id.course_status_icon);
			holder.teachersLayout = (LinearLayout) view
					.findViewById(R.id.gridview_teachings_id);
			view.setTag(holder);
		} else {
			holder = (SketchViewHolder) view.getTag();
		}

		ImageLoaderTools.displayImage(
				ImageUtil.getImageUrl(sketchBean.getCoverUrl(), imageSize),
				holder.coverView,
				R.drawable.default_small_image);
		
		// 设置标签
		int tagNum = CourseUtil.addTileTagsView(context, holder.tagLayout,
				sketchBean.getTitleTags());

		// Each tag adds five spaces that shift the title text right, e.g. 2 tags give 10 leading
		// spaces; with no tags the title has no padding.
		String textSpace = "";
		for (int i = 0; i < tagNum; i++) {
			textSpace += "     ";
		}

		// 设置课程标题
		if (sketchBean.getTitle() != null) {
			holder.titleView.setText(textSpace + sketchBean.getTitle());
		} else {
			// A null title still replaces the old text, leaving only the padding.
			holder.titleView.setText(textSpace);
		}
		
		// 显示课程时间
		CourseUtil.updateCourseTimeView(sketchBean, holder.timeView, holder.startedView);

		// 显示价格
		if (StringUtils.isZero(sketchBean.getPrice())) {
			holder.priceView
					.setTextColor(context.getResources().getColor(
							R.color.setting_course_manage_green));
			holder.priceView.setText("免费");
		} else {
			holder.priceView
					.setTextColor(context.getResources().getColor(
							R.color.app_theme_color));
			holder.priceView.setText("￥" + sketchBean.getPrice());
		}
		int orderStatus = sketchBean.getOrderStatus();
		int status = sketchBean.getStatus();
		int saleStatus = sketchBean.getSaleStatus();
		
		// 状态图标
		CourseUtil.updateCourseStatus(holder.statusIcon, status, orderStatus, saleStatus);

		// 报名人数
		if (sketchBean.getPayCount() >= 0) {
			if (sketchBean.getPayCount() < 99) {
				holder.buyersNumView.setText(sketchBean.getPayCount() + "人报名");
			} else {
				holder.buyersNumView.setText(sketchBean.getPayCount() + "人");
			}
			holder.buyersNumView.setVisibility(View.VISIBLE);
		} else {
			holder.buyersNumView.setVisibility(View.INVISIBLE);
		}

		// 显示老师
		if (sketchBean.getTeachers() != null
				&& sketchBean.getTeachers().size() > 0) {
			CourseUtil.addTeachersView(context, holder.teachersLayout,
					sketchBean.getTeachers());
		} else {
			// Null or empty teachers still clear teacher views left over from a recycled card.
			holder.teachersLayout.removeAllViews();
		}

		// 系列课特殊处理（总课程数）
		if (sketchBean.getType() == 2) {
			holder.countTagView.setText(String.format(context.getResources()
					.getString(R.string.course_count_string),
					sketchBean.getCourseCount()));
			holder.countTagView.setVisibility(View.VISIBLE);
		} else {
			holder.countTagView.setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
