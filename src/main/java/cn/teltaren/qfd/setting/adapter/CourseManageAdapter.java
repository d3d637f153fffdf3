/*
 * Binds a list of OTMScheduleDto courses to list rows, mapping each course's cover, type, title,
 * time span, pay count, price and status onto one inflated row layout. getView inflates a row only
 * when no recycled view is passed in, caches the row's child views in an ItemHolder stored as the
 * row's tag, and reads that holder back on reuse. Each helper writes every branch it controls, so
 * a reused row does not keep the previous course's text, colour or visibility. The list given to
 * the constructor is held by reference and grown in place by addCourses.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.qfd.setting.R;

import java.util.List;

public class CourseManageAdapter extends BaseAdapter {
	
	/**
	 * 课程数据
	 */
	private List<OTMScheduleDto> courses;
	
	/**
	 * 上下文
	 */
	private Context context;
	
	@Override
	public Object getItem(int position) {
		// Delegates to getCourse, so an out-of-range position throws from List.get, just as it
		// would in getView.
		return getCourse(position);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * 			上下文
	 * @param courses
	 * 			课程数据
	 */
	public CourseManageAdapter(Context context, List<OTMScheduleDto> courses) {
		// Keeps the caller's list object itself rather than a copy, so changes made to it
		// elsewhere show up here; it must not be null, because getCount calls size on it.
		this.courses = courses;
		this.context = context;
	}

	@Override
	public int getCount() {
		return courses.size();
	}
	
	public void addCourses(List<OTMScheduleDto> courses) {
		// Appends to the shared list in place; the caller still has to call notifyDataSetChanged
		// for the list to redraw.
		this.courses.addAll(courses);
	}

	public OTMScheduleDto getCourse(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it follows the row's place in the list rather than the
		// course it shows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder mItemHolder;
		OTMScheduleDto mCourse = courses.get(position);
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// children are looked up once; later binds read them back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.setting_course_manager_adapter_item, null);
			
			mItemHolder = new ItemHolder();
			mItemHolder.coverImage = (ImageView) convertView.findViewById(R.id.course_manage_item_img);
			mItemHolder.specialClassText = (TextView) convertView.findViewById(R.id.special_class);
			mItemHolder.titleText = (TextView) convertView.findViewById(R.id.course_title);
			mItemHolder.timeText = (TextView) convertView.findViewById(R.id.course_time);
			mItemHolder.numsText = (TextView) convertView.findViewById(R.id.course_nums);
			mItemHolder.priceText = (TextView) convertView.findViewById(R.id.course_price);
			mItemHolder.statusText = (TextView) convertView.findViewById(R.id.txt_course_status);
			mItemHolder.statusImage = (ImageView) convertView.findViewById(R.id.img_course_status);
			
			convertView.setTag(mItemHolder);
		} else {
			mItemHolder = (ItemHolder) convertView.getTag();
		}
		
		String mImageUrl = ImageUtil.getImageUrl(mCourse.getCoverUrl(), 3);
		ImageLoaderTools.displayImage(mImageUrl, mItemHolder.coverImage);
		// For types other than 1 and 2 the text is cleared, so a reused view does not keep what it
		// showed before.
		setCourseTypeText(mItemHolder.specialClassText, mCourse.getType());
		mItemHolder.titleText.setText(mCourse.getTitle());
		setTimeText(mItemHolder.timeText, mCourse.getStartTime(), mCourse.getEndTime());
		setPayCountText(mItemHolder.numsText, mCourse.getPayCount());
		setPriceText(mItemHolder.priceText, mCourse.getPrice());
		setStatusView(mItemHolder.statusImage, mItemHolder.statusText, mCourse.getStatus(), mCourse.getSaleStatus());
		return convertView;
	}

	/**
	 * Maps status codes to an icon and a label: 3 ended, 5 cancelled, 2 or 4 published, 1
	 * unpublished. Any other value hides both views with INVISIBLE, which keeps their space in the
	 * row.
	 */
	private void setStatusView(ImageView statusImage, TextView statusText, int status, int saleStatus) {
		// Both views are made visible first, so a row recycled from a course with an unknown
		// status shows again once it is bound to a known one.
		statusImage.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		
		if(3 == status) {
			statusImage.setImageResource(R.drawable.setting_icon_end);
			statusText.setText(R.string.setting_course_status_end);
		} else if(5 == status) {
			statusImage.setImageResource(R.drawable.setting_icon_overed);
			statusText.setText(R.string.setting_course_status_cancel);
		} else if (2 == status || 4 == status) {
			statusImage.setImageResource(R.drawable.setting_icon_published);
			statusText.setText(R.string.setting_course_status_published);
		} else if(1 == status) {
			statusImage.setImageResource(R.drawable.setting_icon_unpublished);
			statusText.setText(R.string.setting_course_status_unpublished);
		} else {
			statusImage.setVisibility(View.INVISIBLE);
			statusText.setVisibility(View.INVISIBLE);
		}
	}

	private void setPriceText(TextView priceText, String price) {
		// Only null, empty, "0" and "0.00" count as free and get the plain price label in green;
		// any other string, such as "12.5", is formatted into setting_course_price2 in the theme
		// text colour.
		if(price == null || price.equals("") || price.equals("0") || price.equals("0.00")) {
			priceText.setText(R.string.setting_course_price);
			priceText.setTextColor(context.getResources().getColor(R.color.setting_course_manage_green));
		} else {
			String temp = context.getResources().getString(R.string.setting_course_price2, String.valueOf(price));
			priceText.setText(temp);
			priceText.setTextColor(context.getResources().getColor(R.color.app_theme_text_color));
		}
	}

	private void setCourseTypeText(TextView specialClassText, int type) {
		if(type == 1) {
			specialClassText.setText(R.string.setting_course_type1);
		} else if(type == 2) {
			specialClassText.setText(R.string.setting_course_type2);
		} else {
			specialClassText.setText("");
		}
	}

	private void setPayCountText(TextView numsText, int payCount) {
		// course_pay_count_hint receives payCount as its only format argument.
		String temp = context.getResources().getString(R.string.course_pay_count_hint, payCount);
		numsText.setText(temp);
	}

	private void setTimeText(TextView timeText, long startTime, long endTime) {
		// DateUtil.ConvertTimeForCourse builds the span from both timestamps, and " / " is
		// appended after it as a separator.
		String timeStr = DateUtil.ConvertTimeForCourse(startTime, endTime) + " / ";
		timeText.setText(timeStr);
	}
	
	public class ItemHolder {
		private ImageView coverImage;
		private TextView specialClassText;
		private TextView titleText;
		private TextView timeText;
		private TextView numsText;
		private TextView priceText;
		private TextView statusText;
		private ImageView statusImage;
	}

}
