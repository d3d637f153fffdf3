/*
 * Binds SketchBean courses into rows of one layout, showing a series tag, the title, a price or
 * free label, the sign-up count, and either a scheduled time line or a live time line. A click on
 * the row's top area first reports the choice through the shared HomePageModel, then opens the
 * standard or the series introduction screen according to the course type. setHighlighted stores a
 * flag that bindView reads to give rows a rounded background, so it affects rows bound after the
 * call.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.qfd.setting.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TeacherCourseAdapter extends BaseListAdapter<SketchBean> {
	private Context mContext;
	private boolean roundedBackground = false;// 是否使用圆角背景
	private HomePageModel homePageModel;

	public TeacherCourseAdapter(Context context, List<SketchBean> datas, HomePageModel homePageModel) {
		super(context, datas);
		mContext = context;
		this.homePageModel = homePageModel;
	}

	@Override
	public ViewHolder.LayoutSize createHolderFactory() {
		return null;
	}

	public void setHighlighted(boolean roundedBackground) {
		this.roundedBackground = roundedBackground;
	}

	@Override
	public void bindView(ViewHolder holder, int position, ViewGroup parent) {
		final SketchBean sketch = getItem(position);
		TextView tv_schooltime = (TextView) holder.getView(R.id.tv_schooltime);
		TextView tv_schooltime_now = (TextView) holder.getView(R.id.tv_schooltime_now);
		TextView tv_xl_class = (TextView) holder.getView(R.id.tv_xl_class);
		TextView tv_class_name = (TextView) holder.getView(R.id.tv_class_name);
		TextView tv_money = (TextView) holder.getView(R.id.tv_money);
		TextView tv_bm_count = (TextView) holder.getView(R.id.tv_bm_count);
		TextView tv_class_finish = (TextView) holder.getView(R.id.tv_class_finish);
		LinearLayout ll_item_top = (LinearLayout) holder.getView(R.id.ll_item_top);
		TextView tv_free_money = (TextView) holder.getView(R.id.tv_free_money);

		// 是否系列课
		if (sketch.getType() == 1) {
			// Only type 2 shows the series tag; type 1 and every other value hide it.
			tv_xl_class.setVisibility(View.GONE);
		} else if (sketch.getType() == 2) {
			tv_xl_class.setVisibility(View.VISIBLE);
		} else {
			tv_xl_class.setVisibility(View.GONE);
		}
		
		tv_class_name.setText(sketch.getTitle());
		tv_money.setText(mContext.getString(R.string.course_price_text, sketch.getPrice()));
		// Only the exact string "0" switches to the free label; any other price string keeps the
		// formatted price visible.
		if ("0".equals(sketch.getPrice())) {
			tv_free_money.setVisibility(View.VISIBLE);
			tv_money.setVisibility(View.GONE);
		} else {
			tv_free_money.setVisibility(View.GONE);
			tv_money.setVisibility(View.VISIBLE);
		}
		tv_bm_count.setText(StringUtils.CommonNumberTrans(sketch.getPayCount()) + "人报名");

		// Status 4 shows only the live line; every other status shows only the scheduled time
		// line.
		if (sketch.getStatus() == 4) {// 正在上课
			tv_schooltime.setVisibility(View.GONE);
			tv_schooltime_now.setVisibility(View.VISIBLE);
		} else {
			tv_schooltime.setVisibility(View.VISIBLE);
			tv_schooltime_now.setVisibility(View.GONE);
		}
		// Both formatters use the device's default locale and time zone, and they are created
		// afresh on each bind.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		String startTimeMD = sdf.format(new Date(sketch.getStartTime()));
		String endTimeMD = sdf.format(new Date(sketch.getEndTime()));
		// Comparing the month-day strings picks the format: the same day gives that date followed
		// by a start-end clock range, while different days give just the two dates joined by a
		// dash.
		if (startTimeMD.equals(endTimeMD)) {// 同一天
			tv_schooltime.setText(startTimeMD + " " + sdf2.format(new Date(sketch.getStartTime())) + "-"
					+ sdf2.format(new Date(sketch.getEndTime())));
		} else {
			tv_schooltime.setText(startTimeMD + "-" + endTimeMD);
		}
		tv_schooltime_now.setText("正在上课 " + sdf2.format(new Date(sketch.getStartTime())) + "-"
				+ sdf2.format(new Date(sketch.getEndTime())));
		tv_schooltime_now.setTextColor(mContext.getResources().getColor(R.color.app_theme_color_pad));

		ll_item_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The report is sent before the type check, so it also goes out for types other
				// than 1 and 2, which open no screen.
				homePageModel.reportCourseChoice(sketch.getSketchId(),sketch.getSubjectName());
				if (sketch.getType() == 1) {
					QFDIntentUtil.startCourseIntroduceActivity(mContext,sketch.getSketchId(),sketch.getType());
				} else if (sketch.getType() == 2) {// 系列课
					QFDIntentUtil.startCourseIntroduceSeriesActivity(mContext,sketch.getSketchId(),sketch.getType());
				}
			}
		});
		// The background is set only when the flag is true; nothing here resets it when the flag
		// is false.
		if (roundedBackground) {
			ll_item_top.setBackgroundResource(R.drawable.public_corners_bg);
		}
	}

	@Override
	public int resolveViewType(View view, int position) {
		return R.layout.setting_pad_teacher_couse_item;
	}

	@Override
	public int getLayoutResId(int itemKind) {
		return 0;
	}

	@Override
	public int getItemKind(int position) {
		return 0;
	}
}
