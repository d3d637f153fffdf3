/*
 * Fills the rows of a course order's detail list from CourseOrderDetailCourseBean items, relying
 * on BaseListAdapter for item access and holder reuse. bindView sets the cover, the price, up to
 * two teacher names, at most one tag label, an optional series-count hint and the title, and hides
 * the bottom divider on the last row. The status view is hidden on every bind. All rows use the
 * single layout returned by resolveViewType.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseOrderDetailCourseBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTagBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.qfd.setting.R;

import java.util.List;

public class OrderCourseAdapter extends BaseListAdapter<CourseOrderDetailCourseBean> {
	
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 构造函数
	 */
	public OrderCourseAdapter(Context context,
                              List<CourseOrderDetailCourseBean> datas) {
		super(context, datas);
		mContext = context;
	}

	@Override
	public ViewHolder.LayoutSize createHolderFactory() {
		return null;
	}

	@Override
	public void bindView(ViewHolder holder, int position, ViewGroup parent) {
		final CourseOrderDetailCourseBean item = getItem(position);
		ImageView img_cover = holder.getView(R.id.all_course_cover_img);
		TextView tv_title = holder.getView(R.id.tv_title);
		TextView tv_series_hint = holder.getView(R.id.course_count_tag);	// 系列课的总节目
		TextView tv_price = holder.getView(R.id.my_money);
		TextView tv_techer_name = holder.getView(R.id.course_techer_name);
		TextView tv_course_status = holder.getView(R.id.course_status);
		TextView tv_course_status_for_out_date = holder.getView(R.id.refund_tag_text);
		View view_bottom_line = holder.getView(R.id.bottom_line1);
		
		// 显示课程图片
		ImageLoaderTools.displayImage(ImageUtil.getImageUrl(item.getCoverUrl(), 3), img_cover);
		
		// 显示课程价格
		tv_price.setText(mContext.getString(R.string.course_price_text, item.getPrice()));
		
		// 显示教师信息
		String name = "";
		List<CourseTeacherInfoBean> mTecherList = item.getTeachers();
		// Joins the first two non-null teacher names with commas and adds a trailing marker when
		// the list has more than two. For teachers A, B and C this gives "A,B等"; for A alone it
		// gives "A".
		if(mTecherList != null && mTecherList.size() > 0) {
			for(int i = 0; i < mTecherList.size(); i++) {
				if(i < 2) {
					CourseTeacherInfoBean mTecher = mTecherList.get(i);
					if(mTecher != null) {
						name += (mTecher.getTeaName() + ",");
					}
				}
			}
			if(name != null && name.length() > 0 && name.endsWith(",")) {
				name = name.substring(0, name.length() - 1);
			}
			name += (mTecherList.size() > 2 ? "等" : "");
		}
		tv_techer_name.setText(name);
		
		// 课程状态不显示
		item.getStatus();
		item.getSaleStatus();
		tv_course_status.setVisibility(View.GONE);
		
		// 课程标签
		tv_course_status_for_out_date.setVisibility(View.GONE);
		tv_series_hint.setVisibility(View.GONE);
		List<CourseTagBean> mTagList = item.getTags();
		if(mTagList != null && mTagList.size() > 0) {
			for(CourseTagBean mTag : mTagList) {
				// Each tag overwrites the same view, so the last tag's name is the one left
				// showing; with no tags, the view stays GONE from the reset above.
				tv_course_status_for_out_date.setText(mTag.getName());
				tv_course_status_for_out_date.setVisibility(View.VISIBLE);
			}
		}
		
		// 是否是系列课
		String content = "";
		// The hint appears only for course type 2 with a count that is neither empty nor "0";
		// otherwise the title gets no padding.
		if(item.getCourseType() == 2 && !StringUtils.isEmpty(item.getCourseCount()) && !"0".equals(item.getCourseCount())) {
			String temp = item.getCourseCount() + "次课";
			
			// The title is prefixed with two spaces for each display unit of the hint, plus two
			// more. For count "12", the hint "12次课" scores 1+1+2+2=6, so num is 7 and 14 spaces
			// lead the title.
			long count = getDisplayCount(temp);
			if(count > 0) {
				int num = 1 + (int) count;
				for(int i = 0; i < 2 * num; i++) {
					content += " ";
				}
			}
			tv_series_hint.setText(temp);
			tv_series_hint.setVisibility(View.VISIBLE);
		}
		tv_title.setText(content + item.getTitle());
		
		// 最后一条列表项的底部线不显示
		if(position == getCount() - 1) {
			// Both branches set visibility, because a recycled row may carry the other state.
			view_bottom_line.setVisibility(View.GONE);
		} else {
			view_bottom_line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int resolveViewType(View view, int position) {
		return R.layout.setting_my_order_course_item;
	}

	@Override
	public int getLayoutResId(int itemKind) {
		return 0;
	}
	
	@Override
	public int getItemKind(int position) {
		return 0;
	}
	
	// ASCII 字符计 1，其他字符计 2
	private long getDisplayCount(CharSequence content) {
		double len = 0;
		for (int i = 0; i < content.length(); i++) {
			char w = content.charAt(i);
			// Only chars 1 through 126 count as one; zero, 127 and everything above, including CJK
			// characters, count as two. Math.round of this whole-number sum returns the sum
			// unchanged.
			if (w > 0 && w < 127) {
				len += 1;
			} else {
				len += 2;
			}
		}
		return Math.round(len);
	}
}
