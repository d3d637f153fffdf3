/*
 * Static helpers for a course list screen, with no instance state. Parallel id and name constant
 * arrays become fresh lists of CourseConditionItemBean for filter menus. The view methods set
 * text, icons, visibility and child views from course values. ProjectConfig.IS_PAD_PROJECT, read
 * on each call, picks pad or phone drawables, layouts and tag rules. The methods that fill a
 * LinearLayout remove its old children first, so a recycled row can be filled again, and like any
 * Android view code they must run on the thread that owns the views.
 */
package cn.teltaren.android.qtapplib.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.bean.schedule.TopicCourseTagBean;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Each *_ID_ARRAY is read alongside the *_NAME_ARRAY of the same group, so index i of one labels
 * index i of the other. Adding an id without a name at the same index makes the matching builder
 * method throw ArrayIndexOutOfBoundsException. MAXITEM and EXCEPTMAXITEM are read only by
 * addTeachersView to cap how many teacher heads are shown.
 */
public class CourseUtil {
	
	/**
	 * 全部科目
	 */
	public static final String COURSELIST_ORDER_BY_CONDITION_SUBJECT_ALL_NAME = "全部科目";
	
	/**
	 * 全部课程
	 */
	public static final String COURSELIST_ORDER_BY_CONDITION_ALL_COURSE = "全部课程";
	/**
	 * 错过的课
	 */
	public static final String COURSELIST_ORDER_BY_CONDITION_MISSING_COURSE = "错过的课";
	/**
	 * 听过的课
	 */
	public static final String COURSELIST_ORDER_BY_CONDITION_LISTENED_COURSE = "听过的课";
	/**
	 * 全部课程
	 */
	public static final int COURSELIST_ORDER_BY_CONDITION_TYPE_ALL_COURSE = 0;
	/**
	 * 错过的课
	 */
	public static final int COURSELIST_ORDER_BY_CONDITION_TYPE_MISSING_COURSE = 1;
	/**
	 * 听过的课
	 */
	public static final int COURSELIST_ORDER_BY_CONDITION_TYPE_LISTENED_COURSE = 2;
	/**
	 * 听课列表课程查询条件
	 */
	public static final int[] COURSELIST_CONDITION_COURSE_ID_ARRAY = {
		COURSELIST_ORDER_BY_CONDITION_TYPE_ALL_COURSE,
		COURSELIST_ORDER_BY_CONDITION_TYPE_MISSING_COURSE,
		COURSELIST_ORDER_BY_CONDITION_TYPE_LISTENED_COURSE
	};
	/**
	 * 听课列表课程查询条件
	 */
	public static final String[] COURSELIST_CONDITION_COURSE__NAME_ARRAY = {
		COURSELIST_ORDER_BY_CONDITION_ALL_COURSE,
		COURSELIST_ORDER_BY_CONDITION_MISSING_COURSE,
		COURSELIST_ORDER_BY_CONDITION_LISTENED_COURSE
	};
	
	/**
	 *听课列表课程查询条件 全部类型
	 */
	public static final String COURSELIST_ORDER_BY_CONDITION_COURSE_TYPE_ALL = "全部类型";
	/**
	 *听课列表课程查询条件 专题课
	 */
	public static final String COURSELIST_ORDER_BY_CONDITION_COURSE_TYPE_SPECIAL = "专题课";
	/**
	 *听课列表课程查询条件 系列课
	 */
	public static final String COURSELIST_ORDER_BY_CONDITION_COURSE_TYPE_SERIES = "系列课";
	/**
	 * 全部类型
	 */
	public static final int COURSELIST_ORDER_BY_CONDITION_TYPE_COURSE_TYPE_ALL = 0;
	/**
	 * 专题课
	 */
	public static final int COURSELIST_ORDER_BY_CONDITION_TYPE_TYPE_SPECIAL = 1;
	/**
	 * 系列课
	 */
	public static final int COURSELIST_ORDER_BY_CONDITION_TYPE_TYPE_SERIES = 2;
	/**
	 * 听课列表课程查询条件
	 */
	public static final int[] COURSELIST_CONDITION_TYPE_ID_ARRAY = {
		COURSELIST_ORDER_BY_CONDITION_TYPE_COURSE_TYPE_ALL,
		COURSELIST_ORDER_BY_CONDITION_TYPE_TYPE_SPECIAL,
		COURSELIST_ORDER_BY_CONDITION_TYPE_TYPE_SERIES
	};
	/**
	 * 听课列表课程查询条件
	 */
	public static final String[] COURSELIST_CONDITION_TYPE__NAME_ARRAY = {
		COURSELIST_ORDER_BY_CONDITION_COURSE_TYPE_ALL,
		COURSELIST_ORDER_BY_CONDITION_COURSE_TYPE_SPECIAL,
		COURSELIST_ORDER_BY_CONDITION_COURSE_TYPE_SERIES
	};
	
	/**
	 *上课时间 全部
	 */
	public static final String COURSE_SCHOOL_TIME_CONDITION_ALL_STRING = "全部";
	/**
	 *上课时间 今天
	 */
	public static final String COURSE_SCHOOL_TIME_CONDITION_TODAY_STRING = "今天";
	/**
	 *上课时间 明天
	 */
	public static final String COURSE_SCHOOL_TIME_CONDITION_TOMORROW_STRING = "明天";
	/**
	 *上课时间 本周末
	 */
	public static final String COURSE_SCHOOL_TIME_CONDITION_THIS_WEEKEN_STRING = "本周末";
	/**
	 * 上课时间 下周末
	 */
	public static final String COURSE_SCHOOL_TIME_CONDITION_NEXT_WEEKEN_STRING = "下周末";
	
	
	/**
	 * 全部
	 */
	public static final int COURSE_SCHOOL_TIME_CONDITION_ALL_INT = 0;
	/**
	 *今天
	 */
	public static final int COURSE_SCHOOL_TIME_CONDITION_TODAY_INT = 1;
	/**
	 * 明天
	 */
	public static final int COURSE_SCHOOL_TIME_CONDITION_TOMORROW_INT = 2;
	/**
	 * 本周末
	 */
	public static final int COURSE_SCHOOL_TIME_CONDITION_THIS_WEEKEN_INT = 3;
	/**
	 * 下周末
	 */
	public static final int COURSE_SCHOOL_TIME_CONDITION_NEXT_WEEKEN_INT = 4;
	/**
	 * 上课时间查询条件
	 */
	public static final int[] COURSE_SCHOOL_TIME_CONDITION_ID_ARRAY = {
		COURSE_SCHOOL_TIME_CONDITION_ALL_INT,
		COURSE_SCHOOL_TIME_CONDITION_TODAY_INT,
		COURSE_SCHOOL_TIME_CONDITION_TOMORROW_INT,
		COURSE_SCHOOL_TIME_CONDITION_THIS_WEEKEN_INT,
		COURSE_SCHOOL_TIME_CONDITION_NEXT_WEEKEN_INT
	};
	/**
	 * 上课时间查询条件
	 */
	public static final String[] COURSE_SCHOOL_TIME_CONDITION_NAME_ARRAY = {
		COURSE_SCHOOL_TIME_CONDITION_ALL_STRING,
		COURSE_SCHOOL_TIME_CONDITION_TODAY_STRING,
		COURSE_SCHOOL_TIME_CONDITION_TOMORROW_STRING,
		COURSE_SCHOOL_TIME_CONDITION_THIS_WEEKEN_STRING,
		COURSE_SCHOOL_TIME_CONDITION_NEXT_WEEKEN_STRING
	};
	
	/**
	 *排序方式中的默认排序
	 */
	public static final String COURSE_ORDER_BY_CONDITION_DEFAULT_SERIES_STRING = "默认排序";
	/**
	 *排序方式中的报名人数
	 */
	public static final String COURSE_ORDER_BY_CONDITION_PURCHASE_NUMBER_SERIES_STRING = "报名人数";
	/**
	 *排序方式 即将上课
	 */
	public static final String COURSE_ORDER_BY_CONDITION_UPCOMING_CLASSES_STRING = "即将上课";
	/**
	 * 排序方式 报名人数
	 */
	public static final String COURSE_ORDER_BY_CONDITION_PURCHASE_NUMBER_STRING = "报名人数";
	/**
	 * 排序方式 价格从低到高
	 */
	public static final String COURSE_ORDER_BY_CONDITION_PRICE_LOW_TO_HIGH_STRING = "价格从低到高";
	/**
	 * 排序方式 价格从高到低
	 */
	public static final String COURSE_ORDER_BY_CONDITION_PRICE_HIGH_TO_LOW_STRING = "价格从高到低";
	/**
	 * 排序方式 好评率
	 */
	public static final String COURSE_ORDER_BY_CONDITION_FAVORABLE_RATE_STRING = "好评率";
	/**
	 *排序方式中的默认排序
	 */
	public static final int COURSE_ORDER_BY_CONDITION_DEFAULT_SERIES_INT = -1;
	/**
	 *排序方式中的报名人数
	 */
	public static final int COURSE_ORDER_BY_CONDITION_PURCHASE_NUMBER_SERIES_INT = 1;
	
	/**
	 * 排序方式  即将上课
	 */
	public static final int COURSE_ORDER_BY_CONDITION_UPCOMING_CLASSES_INT = 0;
	/**
	 * 排序方式 报名人数
	 */
	public static final int COURSE_ORDER_BY_CONDITION_PURCHASE_NUMBER_INT = 1;
	/**
	 * 排序方式 价格从低到高
	 */
	public static final int COURSE_ORDER_BY_CONDITION_PRICE_LOW_TO_HIGH_INT = 2;
	/**
	 * 排序方式 价格从高到低
	 */
	public static final int COURSE_ORDER_BY_CONDITION_PRICE_HIGH_TO_LOW_INT = 3;
	/**
	 * 排序方式 好评率
	 */
	public static final int COURSE_ORDER_BY_CONDITION_FAVORABLE_RATE_INT = 4;
	/**
	 * 专题课列表中排序方式
	 */
	public static final int[] COURSE_ORDER_BY_CONDITION_ID_ARRAY = {
		COURSE_ORDER_BY_CONDITION_UPCOMING_CLASSES_INT,
		COURSE_ORDER_BY_CONDITION_PURCHASE_NUMBER_INT,
		COURSE_ORDER_BY_CONDITION_PRICE_LOW_TO_HIGH_INT,
		COURSE_ORDER_BY_CONDITION_PRICE_HIGH_TO_LOW_INT,
		COURSE_ORDER_BY_CONDITION_FAVORABLE_RATE_INT
	};
	/**
	 * 排序方式查询条件
	 */
	public static final String[] COURSE_ORDER_BY_CONDITION_NAME_ARRAY = {
		COURSE_ORDER_BY_CONDITION_UPCOMING_CLASSES_STRING,
		COURSE_ORDER_BY_CONDITION_PURCHASE_NUMBER_STRING,
		COURSE_ORDER_BY_CONDITION_PRICE_LOW_TO_HIGH_STRING,
		COURSE_ORDER_BY_CONDITION_PRICE_HIGH_TO_LOW_STRING,
		COURSE_ORDER_BY_CONDITION_FAVORABLE_RATE_STRING
	};
	/**
	 * 系列课列表中排序方式
	 */
	public static final int[] COURSE_ORDER_BY_CONDITION_ID_ARRAY2 = {
		COURSE_ORDER_BY_CONDITION_DEFAULT_SERIES_INT,
		COURSE_ORDER_BY_CONDITION_PURCHASE_NUMBER_SERIES_INT
	};
	/**
	 * 系列课排序方式查询条件
	 */
	public static final String[] COURSE_ORDER_BY_CONDITION_NAME_ARRAY2 = {
		COURSE_ORDER_BY_CONDITION_DEFAULT_SERIES_STRING,
		COURSE_ORDER_BY_CONDITION_PURCHASE_NUMBER_SERIES_STRING
	};
	
	
	
	
	
	
	/**
	 * 根据时间
	 */
	public static final int COURSE_SORT_BY_TIME = 0;
	
	/**
	 * 根据课程报名人数
	 */
	public static final int COURSE_SORT_BY_COUNT = 1;
	
	/**
	 * 课程价格 升序排列
	 */
	public static final int COURSE_SORT_BY_PRICE_LOW = 2;
	
	/**
	 * 课程价格 降序排列
	 */
	public static final int COURSE_SORT_BY_PRICE_HIGH = 3;
	
	/**
	 * 最多显示由几个老师
	 */
	public static final int MAXITEM = 3;
	
	/**
	 * 超过3个，显示的老师数
	 */
	public static final int EXCEPTMAXITEM = 2;
	/**
	 * 课程列表探测 课程类型查询条件
	 * @return
	 */
	public static List<CourseConditionItemBean> getCourseListFilterConditionByType() {
		// Pairs each course-type id with the name at the same index, giving (0, 全部类型), (1, 专题课),
		// (2, 系列课). Each call builds a new list and new beans, so a caller may change them without
		// touching the constants.
		List<CourseConditionItemBean> result = new ArrayList<CourseConditionItemBean>();
		for (int i = 0; i < COURSELIST_CONDITION_TYPE_ID_ARRAY.length; i++) {
			CourseConditionItemBean item = new CourseConditionItemBean();
			item.setId(COURSELIST_CONDITION_TYPE_ID_ARRAY[i]);
			item.setName(COURSELIST_CONDITION_TYPE__NAME_ARRAY[i]);
			result.add(item);
		}
		return result;
	}
	
	
	/**
	 * 课程列表探测 课程查询条件
	 * @return
	 */
	public static List<CourseConditionItemBean> getCourseListFilterConditionByCourse() {
		// Same pairing over the listen-state arrays, giving (0, 全部课程), (1, 错过的课), (2, 听过的课) in
		// that order.
		List<CourseConditionItemBean> result = new ArrayList<CourseConditionItemBean>();
		for (int i = 0; i < COURSELIST_CONDITION_COURSE_ID_ARRAY.length; i++) {
			CourseConditionItemBean item = new CourseConditionItemBean();
			item.setId(COURSELIST_CONDITION_COURSE_ID_ARRAY[i]);
			item.setName(COURSELIST_CONDITION_COURSE__NAME_ARRAY[i]);
			result.add(item);
		}
		return result;
	}
	
	/**
	 * 获取上课时间查询条件数据
	 * @return
	 */
	public static List<CourseConditionItemBean> getCourseTimeCondition() {
		// Builds five time filters with ids 0 to 4, from 全部 to 下周末, in array order; here the id
		// equals the list position.
		List<CourseConditionItemBean> result = new ArrayList<CourseConditionItemBean>();
		for (int i = 0; i < COURSE_SCHOOL_TIME_CONDITION_ID_ARRAY.length; i++) {
			CourseConditionItemBean item = new CourseConditionItemBean();
			item.setId(COURSE_SCHOOL_TIME_CONDITION_ID_ARRAY[i]);
			item.setName(COURSE_SCHOOL_TIME_CONDITION_NAME_ARRAY[i]);
			result.add(item);
		}
		return result;
	}
	
	/**
	 * 获取排序查询条件数据
	 * @return
	 */
	public static List<CourseConditionItemBean> getCourseOrderCondition() {
		// Builds the five sort options for topic course lists, ids 0 to 4 in array order, starting
		// with 即将上课.
		List<CourseConditionItemBean> result = new ArrayList<CourseConditionItemBean>();
		for (int i = 0; i < COURSE_ORDER_BY_CONDITION_ID_ARRAY.length; i++) {
			CourseConditionItemBean item = new CourseConditionItemBean();
			item.setId(COURSE_ORDER_BY_CONDITION_ID_ARRAY[i]);
			item.setName(COURSE_ORDER_BY_CONDITION_NAME_ARRAY[i]);
			result.add(item);
		}
		return result;
	}
	
	/**
	 * 获取系列课排序方式查询条件数据
	 * @return
	 */
	public static List<CourseConditionItemBean> getCourseOrderCondition2() {
		// The series-course sort ids are -1 and 1, not 0 and 1, so the first item's list position
		// (0) differs from its id (-1). Callers must read getId() rather than use the position.
		List<CourseConditionItemBean> result = new ArrayList<CourseConditionItemBean>();
		for (int i = 0; i < COURSE_ORDER_BY_CONDITION_ID_ARRAY2.length; i++) {
			CourseConditionItemBean item = new CourseConditionItemBean();
			item.setId(COURSE_ORDER_BY_CONDITION_ID_ARRAY2[i]);
			item.setName(COURSE_ORDER_BY_CONDITION_NAME_ARRAY2[i]);
			result.add(item);
		}
		return result;
	}
	
	/**
	 * 更新 订单按钮 状态
	 * @param buy
	 * @param payType
	 * @param status
	 * @param money
	 * @param suspendStatus
	 */
	public static void updateOrderButtonStatus(TextView buy, int payType, int status, int money, int suspendStatus) {

		// Selected and enabled are cleared and visibility restored first because the same
		// TextView may be updated more than once. Only status 0 turns selected and enabled back
		// on, so no earlier pay state survives.
		buy.setSelected(false);
		buy.setEnabled(false);
		buy.setVisibility(View.VISIBLE);
		// The order of checks sets priority. money == 1 wins over every status, so money 1 with
		// status 0 shows the paid text and the button stays disabled. status 3 is tested before 2,
		// and 2 before 0.
		if (1 == money) {
			buy.setText(R.string.course_status_paid);
		} else if (3 == status) {
			buy.setText(R.string.course_status_sold_out);
		} else if (2 == status) {
			buy.setText(R.string.course_status_cancel);
		} else if (0 == status) {
			// Status 0 is the only branch that leaves the button selected and enabled, which is
			// what makes it look and act tappable.
			buy.setText(R.string.course_status_pay);
			//设置背景
			buy.setSelected(true);
			buy.setEnabled(true);
		} else if (5 == status &&  2 == suspendStatus) {
			
			// This label appears only when status is 5 and suspendStatus is 2. Status 5 with any
			// other suspendStatus falls through to the final branch.
			buy.setText(R.string.course_status_suspend);
			buy.setSelected(false);
			buy.setEnabled(false);
		} else {
			// Any combination not matched above hides the button with INVISIBLE, which keeps its
			// layout space. The next call sets it back to VISIBLE before any branch.
			buy.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 更新 课程状态
	 * @param statusIcon
	 * @param course_status
	 * @param listenStatus
	 */
	public static void updateCourseStatus(ImageView statusIcon, int course_status, int listenStatus){
		// listenStatus is checked before course_status. listenStatus 1 shows the reported icon
		// even when course_status is 3, and -1 hides the icon whatever the course status. Every
		// branch sets visibility itself, so a reused ImageView never keeps an earlier state. The
		// pad and phone branches differ only in drawable ids.
		if (ProjectConfig.IS_PAD_PROJECT) {
			if (listenStatus == 1) {
				statusIcon.setImageResource(R.drawable.course_reported);
				statusIcon.setVisibility(View.VISIBLE);
			} else if (listenStatus == -1) {
				statusIcon.setVisibility(View.GONE);
			} else if (course_status == 3) {
				statusIcon.setImageResource(R.drawable.course_overed);
				statusIcon.setVisibility(View.VISIBLE);
			} else if (course_status == 5) {
				statusIcon.setImageResource(R.drawable.scaled_overed);
				statusIcon.setVisibility(View.VISIBLE);
			}else {
				statusIcon.setVisibility(View.GONE);
			}
		} else {
			if (listenStatus == 1) {
				statusIcon.setImageResource(R.drawable.phone_course_reported);
				statusIcon.setVisibility(View.VISIBLE);
			} else if (listenStatus == -1) {
				statusIcon.setVisibility(View.GONE);
			} else if (course_status == 3) {
				statusIcon.setImageResource(R.drawable.phone_course_overed);
				statusIcon.setVisibility(View.VISIBLE);
			} else if (course_status == 5) {
				statusIcon.setImageResource(R.drawable.phone_scaled_overed);
				statusIcon.setVisibility(View.VISIBLE);
			}else {
				statusIcon.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 更新课程 显示 状态
	 * @param statusIcon
	 * @param type
	 * @param listenStatus
	 * @param course_status
	 */
	public static void updateCourseStatus(ImageView statusIcon, int type, int listenStatus, int course_status) {
		// The int parameters come in a different order from the three-argument overload:
		// listenStatus comes before course_status here. Swapping them at a call site compiles but
		// changes the icon. For the same listenStatus and course_status, both overloads give the
		// same icon and visibility.
		if (ProjectConfig.IS_PAD_PROJECT) {
			if (listenStatus == 1) {
				statusIcon.setImageResource(R.drawable.course_reported);
				statusIcon.setVisibility(View.VISIBLE);
			} else if (listenStatus == -1) {
				statusIcon.setVisibility(View.GONE);
			} else if (course_status == 3) {
				statusIcon.setImageResource(R.drawable.course_overed);
				statusIcon.setVisibility(View.VISIBLE);
			} else if (course_status == 5) {
				statusIcon.setImageResource(R.drawable.scaled_overed);
				statusIcon.setVisibility(View.VISIBLE);
			}else {
				statusIcon.setVisibility(View.GONE);
			}
		} else {
			if (listenStatus == 1) {
				statusIcon.setImageResource(R.drawable.phone_course_reported);
				statusIcon.setVisibility(View.VISIBLE);
			} else if (listenStatus == -1) {
				statusIcon.setVisibility(View.GONE);
			} else if (course_status == 3) {
				statusIcon.setImageResource(R.drawable.phone_course_overed);
				statusIcon.setVisibility(View.VISIBLE);
			} else if (course_status == 5) {
				statusIcon.setImageResource(R.drawable.phone_scaled_overed);
				statusIcon.setVisibility(View.VISIBLE);
			}else {
				statusIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns how many tag views were added to subjects. A null str returns 0 at once without
	 * clearing or hiding the layout, so any earlier tags stay on screen.
	 */
	public static int addTileTagsView(Context context, LinearLayout subjects, String str) {
		int count = 0;
		if (str == null) {
			return count;
		}
		subjects.removeAllViews();
		// String.split drops trailing empty strings. "," or ",," gives a zero-length array and
		// reaches the GONE branch. "" gives [""], which makes the layout VISIBLE with no children
		// and returns 0.
		String[] subjectArray = str.split(",");
		if (null != subjectArray && 0 != subjectArray.length) {
			subjects.setVisibility(View.VISIBLE);
			for (String subject : subjectArray) {
				if (!StringUtils.isEmpty(subject)) {
					// On phone builds only the 荐 tag is shown. For "数,荐", a phone build adds one
					// view and returns 1, while a pad build adds two and returns 2.
					if (!ProjectConfig.IS_PAD_PROJECT && !"荐".equals(subject)) {
						continue;
					}
					TextView textView = new TextView(context);
					// Every tag is a fixed 17dp square with a 4dp right margin.
					// DimensionUtil.dip2px turns dp into pixels for the device density.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimensionUtil.dip2px(context, 17), DimensionUtil.dip2px(context, 17));
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(12);
					textView.setText(subject);
					layoutParams.setMargins(0, 0, DimensionUtil.dip2px(context, 4), 0);
					textView.setLayoutParams(layoutParams);
					// 荐 gets the recommend colour and background. Every other tag, which only pad
					// builds reach, uses the theme colour with the subject background.
					if ("荐".equals(subject)) {
						textView.setTextColor(context.getResources().getColor(R.color.course_title_tag_color_recommend));
						textView.setBackgroundResource(R.drawable.course_recommend_tag_bg);
					} else {
						textView.setTextColor(context.getResources().getColor(R.color.app_theme_color_pad));
						textView.setBackgroundResource(R.drawable.course_subject_tag_bg);
					}
					subjects.addView(textView);
					count++;
				}
			}
		} else {
			subjects.setVisibility(View.GONE);
		}
		return count;
	}
	
    /**
     * 更新课程 老师头像
     * @param context
     * @param layout
     * @param bean
     */
	public static void addTeachersView(Context context, LinearLayout layout, List<CourseTeacherInfoBean> bean) {
		// A null or empty list returns without clearing layout, so the heads from an earlier bind
		// stay visible.
		if (bean == null || bean.isEmpty()) {
			return;
		}
		List<CourseTeacherInfoBean> dataBeans = new ArrayList<CourseTeacherInfoBean>();
		// With more than MAXITEM (3) teachers, only the first EXCEPTMAXITEM (2) are kept and a
		// placeholder is appended, so 5 teachers show 3 items. With exactly 3 teachers, all 3 are
		// shown and there is no placeholder.
		if (bean.size() > MAXITEM) {
			for (int i = 0; i < EXCEPTMAXITEM; i++) {
				dataBeans.add(bean.get(i));
			}
			CourseTeacherInfoBean theachers = new CourseTeacherInfoBean();
			// "more" is the marker checked in the loop below to show the more-teachers drawable
			// instead of loading a URL. The empty name leaves the placeholder's label blank.
			theachers.setTeaHeadImg("more");
			theachers.setTeaName("");
			dataBeans.add(theachers);
		} else {
			dataBeans.addAll(bean);
		}
		layout.removeAllViews();
		View view = null;
	
		for (CourseTeacherInfoBean courseTeacherItemBean : dataBeans) {
			
		
			if (ProjectConfig.IS_PAD_PROJECT) {
				// A new item view is inflated for every teacher on each call. The pad and phone
				// layouts must both contain course_teacher_image_view and course_teacher_name, or
				// the casts and setText calls below fail.
				view = View.inflate(context, R.layout.course_teacher_item_layout_pad, null);
			} else {
				view = View.inflate(context, R.layout.course_teacher_item_layout, null);
			}
			CircleImageView headImage = (CircleImageView) view.findViewById(R.id.course_teacher_image_view);
			TextView userName = (TextView) view.findViewById(R.id.course_teacher_name);
			userName.setText(courseTeacherItemBean.getTeaName());
            // A teacher with a null head image string gets no image call, so the image view keeps
            // whatever its inflated layout shows.
            if (null != courseTeacherItemBean.getTeaHeadImg()) {
            	if (courseTeacherItemBean.getTeaHeadImg().equals("more")){
                	// Universal Image Loader's DRAWABLE scheme wraps the resource id into a
                	// drawable URI, so the local drawable goes through the same loader as network
                	// heads.
                	ImageLoaderTools.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.phone_course_teachers_more + ""), headImage);
            	} else {
            		ImageLoaderTools.displayImage(ImageUtil.getImageUrl(courseTeacherItemBean.getTeaHeadImg(), 1), headImage, R.drawable.default_head);
            	}
            }

			layout.addView(view);
		}
	}
	
	/**
	 * Works like addTileTagsView but with no pad/phone filter: every non-empty piece becomes a tag
	 * with the recommend style. The null, "" and "," cases behave the same way and return the same
	 * counts.
	 */
	public static int addTopicTileTagsView(Context context, LinearLayout subjects, String str) {
		int count = 0;
		if (str == null) {
			return count;
		}
		subjects.removeAllViews();
		String[] subjectArray = str.split(",");
		if (null != subjectArray && 0 != subjectArray.length) {
			subjects.setVisibility(View.VISIBLE);
			for (String subject : subjectArray) {
				if (!StringUtils.isEmpty(subject)) {
					TextView textView = new TextView(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimensionUtil.dip2px(context, 17), DimensionUtil.dip2px(context, 17));
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(12);
					textView.setText(subject);
					layoutParams.setMargins(0, 0, DimensionUtil.dip2px(context, 4), 0);
					textView.setLayoutParams(layoutParams);					
					textView.setTextColor(context.getResources().getColor(R.color.course_title_tag_color_recommend));
					textView.setBackgroundResource(R.drawable.course_recommend_tag_bg);
					subjects.addView(textView);
					count++;
				}
			}
		} else {
			subjects.setVisibility(View.GONE);
		}
		return count;
	}
	
	/**
	 * With a non-empty list, the old children are removed and visibility then follows the count. A
	 * list whose names are all empty clears the layout and hides it. A null or empty list only
	 * hides the layout and leaves its children in place.
	 */
	public static void addTagsView(Context context, LinearLayout layout, List<TopicCourseTagBean> tagBeans) {
		if (tagBeans != null && !tagBeans.isEmpty()) {
			layout.removeAllViews();
			int count = 0;
			for (TopicCourseTagBean tagBean : tagBeans) {
				if (!StringUtils.isEmpty(tagBean.getName())) {
					TextView textView = new TextView(context);
					// Unlike the fixed 17dp tile tags, these wrap their text, so a name of any
					// length fits. The 2dp padding on all sides and the 6dp right margin space the
					// tags apart.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(10);
					textView.setText(tagBean.getName());
					int padding = DimensionUtil.dip2px(context, 2);
					textView.setPadding(padding, padding, padding, padding);
					layoutParams.setMargins(0, 0, DimensionUtil.dip2px(context, 6), 0);
					textView.setLayoutParams(layoutParams);
					if (tagBean.getType() == 2) {
						textView.setTextColor(context.getResources().getColor(R.color.white));
						textView.setBackgroundResource(R.drawable.course_highlight_tag_bg);
					} else {
						textView.setTextColor(context.getResources().getColor(R.color.white));
						textView.setBackgroundResource(R.drawable.course_highlight_tag_bg);
					}
					layout.addView(textView);
					count++;
				}
			}
			if (count > 0) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}
		} else {
			layout.setVisibility(View.GONE);
		}
	}


	
	/******
	 * 更改讲课时间显示视图
	 * @param sketchBean
	 * @param courseTime
	 * @param courseTimeStated
	 */
	public static void updateCourseTimeView(SketchBean sketchBean,
			TextView courseTime, TextView courseTimeStated) {
		 // Status 4 is tested before type, so a type 2 course with status 4 gets the
		 // started-series text in courseTimeStated. Each branch shows exactly one of the two
		 // TextViews and hides the other. sketchBean must not be null.
		 if (sketchBean.getStatus() == 4) {
			 courseTime.setVisibility(View.GONE);
			 courseTimeStated.setVisibility(View.VISIBLE);
			 courseTimeStated.setText(DateUtil.ConvertTimeForSeriesCourseStarted(sketchBean.getStartTime(), sketchBean.getEndTime()));
		 } else if (sketchBean.getType() == 2) {
			 courseTime.setVisibility(View.VISIBLE);
			 courseTimeStated.setVisibility(View.GONE);
			 // Type 2 formats its range with the series-course formatter. Every other type and
			 // status falls to ConvertTimeForCourse4 below.
			 courseTime.setText(DateUtil.ConvertTimeForSeriesCourse(sketchBean.getStartTime(), sketchBean.getEndTime()));
		 } else {
			 courseTime.setVisibility(View.VISIBLE);
			 courseTimeStated.setVisibility(View.GONE);
			 courseTime.setText(DateUtil.ConvertTimeForCourse4(sketchBean.getStartTime(), sketchBean.getEndTime()));
		 }
	}
	
	
	/******
	 * 获取真实的年级
	 * @param gradeName
	 * @return
	 */
	public static String getRealName(String gradeName){
		// Cuts the name at the first 全部. "高一全部" gives "高一", "全部年级" gives "" because the index is
		// 0, a name without 全部 comes back unchanged, and null returns null.
		if (gradeName != null) {
			int index = gradeName.indexOf("全部");
			if (index >= 0) {
				gradeName = gradeName.substring(0,index);
			}
		}
		return gradeName;
	}
	
	
	
	/**
	 * 丢弃第一次走缓存的的数据
	 * @param sketchBeans
	 * @return
	 */
	public static List<SketchBean> discardFirstRequest(List<SketchBean> sketchBeans){
		// Changes each bean in place and returns the same list object, not a copy. Teachers become
		// null and status becomes -1, and -1 matches none of the status values tested in
		// updateCourseTimeView. A null list throws NullPointerException.
		for (SketchBean sketchBean : sketchBeans) {
			sketchBean.setTeachers(null);
			sketchBean.setStatus(-1);
		}
		return sketchBeans;
	}

}
