/*
 * Binds one topic-course row. The constructor looks up the row's child views once and stores the
 * holder as the row's tag. updateView then fills the views from a TopicItemBean in this order:
 * cover, title, price, enrolment count, time range and tags. The price is shown in one of two
 * styles. Outside the topic detail it is orange or reads "免费". Inside the topic detail it gets a
 * smaller "起" suffix.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.schedule.TopicItemBean;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;

public class TopicCourseItemViewHolder {
	private Context mContext;

	private View ConvertView;

	private ImageView phone_topic_course_cover_img;

	private TextView phone_topic_course_title;

	private LinearLayout phone_topic_course_title_tag_linear_layout;

	private TextView phone_topic_course_time;

	private TextView phone_topic_course_price;

	private LinearLayout phone_topic_course_tag_linear_layout;

	private TextView phone_topic_course_pay_count;

	public TopicCourseItemViewHolder(View convertView, Context mContext) {
		this.mContext = mContext;
		this.ConvertView = convertView;
		this.phone_topic_course_cover_img = (ImageView) convertView.findViewById(R.id.phone_topic_course_cover_img);
		this.phone_topic_course_title_tag_linear_layout = (LinearLayout) convertView
				.findViewById(R.id.phone_topic_course_title_tag_linear_layout);
		this.phone_topic_course_tag_linear_layout = (LinearLayout) convertView.findViewById(R.id.phone_topic_course_tag_linear_layout);
		this.phone_topic_course_title = (TextView) convertView.findViewById(R.id.phone_topic_course_title);
		this.phone_topic_course_time = (TextView) convertView.findViewById(R.id.phone_topic_course_time);
		this.phone_topic_course_price = (TextView) convertView.findViewById(R.id.phone_topic_course_price);
		this.phone_topic_course_pay_count = (TextView) convertView.findViewById(R.id.phone_topic_course_pay_count);
		// Storing the holder as the tag lets the caller get it back from a recycled row with
		// getTag instead of searching the views again.
		convertView.setTag(this);
	}

	public void updateView(TopicItemBean bean, boolean isFromTopicDetail) {
		// Size argument 2 is passed to ImageUtil.getImageUrl, and default_small_image is the
		// placeholder.
		ImageLoaderTools.displayImage(ImageUtil.getImageUrl(bean.getCoverUrl(), 2), phone_topic_course_cover_img,
				R.drawable.default_small_image);
		// Each unit of the returned count adds six leading spaces to the title; a count of 2 gives
		// 12 spaces before the title text, and 0 leaves it unchanged.
		int titleLineNumber = CourseUtil.addTopicTileTagsView(mContext, phone_topic_course_title_tag_linear_layout, bean.getTitleTags());
		String titlePrefix = "";
		for (int i = 0; i < titleLineNumber; i++) {
			titlePrefix += "      ";
		}
		phone_topic_course_title.setText(titlePrefix + bean.getTitle());

		// Parsed on every call, so a price string that is not a number throws here, even on the
		// detail path that never reads the result.
		float price = Float.parseFloat(bean.getPrice());
		if (!isFromTopicDetail) {
			// Any price above zero shows the formatted price in orange; zero or negative shows
			// "免费" in green.
			if (price > 0.0f) {
				phone_topic_course_price.setText(mContext.getResources().getString(R.string.price, bean.getPrice()));
				phone_topic_course_price.setTextColor(mContext.getResources().getColor(R.color.setting_course_manage_orange));
			} else {
				phone_topic_course_price.setText("免费");
				phone_topic_course_price.setTextColor(mContext.getResources().getColor(R.color.common_green));
			}
		} else {
			String priceString = mContext.getResources().getString(R.string.price, bean.getPrice());
			String priceStr = priceString + "起";
			SpannableStringBuilder style = new SpannableStringBuilder(priceStr);
			// The formatted price keeps 15dp text, and only the trailing "起" is 11dp. If the
			// formatted price is 4 characters, the spans cover [0,4) and [4,5).
			style.setSpan(new AbsoluteSizeSpan(15, true), 0, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(11, true), priceString.length(), priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			phone_topic_course_price.setText(style);
			phone_topic_course_price.setTextColor(mContext.getResources().getColor(R.color.setting_course_manage_orange));
		}
		// 显示学员报名人数
		if (bean.getPayCount() >= 0) {
			phone_topic_course_pay_count.setText(bean.getPayCount() + "人报名");
			phone_topic_course_pay_count.setVisibility(View.VISIBLE);
		} else {
			phone_topic_course_pay_count.setVisibility(View.INVISIBLE);
		}
		phone_topic_course_time.setText(DateUtil.ConvertTimeForSeriesCourse(bean.getStartTime(), bean.getEndTime()));

		// A null or empty tag list hides the tag layout; otherwise CourseUtil adds the tag views
		// to it.
		if (bean.getTags() != null && bean.getTags().size() > 0) {
			CourseUtil.addTagsView(mContext, phone_topic_course_tag_linear_layout, bean.getTags());
		} else {
			phone_topic_course_tag_linear_layout.setVisibility(View.GONE);
		}

	}

}
