/*
 * Binds course rows for an order confirmation list on pads. Each row shows the cover image, up to
 * two teacher names, the price, an optional lesson-count badge, a purchase tag and sale-status
 * styling. The bottom divider is hidden on the last row. Each shown property is set again on every
 * bind because row views are recycled through the ViewHolder tag.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CoursePayDetailCourseBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;

import java.util.List;

public class PadCourseListEnsureOrderCourseAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	
	private List<CoursePayDetailCourseBean> courseList;
	
	public PadCourseListEnsureOrderCourseAdapter(Context mContext,List<CoursePayDetailCourseBean> courseList){
		this.mContext=mContext;
		this.courseList=courseList;
		inflater = LayoutInflater.from(this.mContext);
	}
	@Override
	public int getCount() {
		return courseList!=null?courseList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return courseList!=null?courseList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder=null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.pad_courselist_ensure_order_course_item, null);
			mHolder = new ViewHolder();
			mHolder.recordIcon = (ImageView)convertView.findViewById(R.id.all_course_cover_img);
			mHolder.titleText = (TextView)convertView.findViewById(R.id.tv_title);
			mHolder.courseCountText = (TextView)convertView.findViewById(R.id.course_count_tag);
			mHolder.moneyText = (TextView)convertView.findViewById(R.id.my_money);
			mHolder.moneyLineText = (TextView)convertView.findViewById(R.id.my_line_money);
			mHolder.teacherNameText = (TextView)convertView.findViewById(R.id.course_techer_name);
			mHolder.courseTagText = (TextView)convertView.findViewById(R.id.course_tag_text);
			mHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder)convertView.getTag();
		}
		
		CoursePayDetailCourseBean courseBean=(CoursePayDetailCourseBean)getItem(position);
		// A null list gives a null bean, and the view is then returned as inflated or recycled,
		// without binding.
		if(courseBean!=null){
			ImageLoaderTools.displayImage(ImageUtil.getImageUrl(courseBean.getCoverUrl(), 3), mHolder.recordIcon);
			
			String teacherName="";
			List<CourseTeacherInfoBean> teachers=courseBean.getTeachers();
			if(teachers!=null&&teachers.size()>0){
				// Only the first two teachers are considered, null ones are skipped, and names are
				// joined with commas; a suffix is appended when there are more than two. Example:
				// teachers A, B and C give "A,B" plus the suffix.
				for(int i=0;i<teachers.size();i++){
					if(i<2){
						CourseTeacherInfoBean teacherInfoBean=teachers.get(i);
						teacherName=teacherInfoBean!=null?teacherName+teacherInfoBean.getTeaName()+",":teacherName;
					}
				}
				// Drops the comma left after the last joined name.
				if(teacherName!=null&&teacherName.length()>0&&teacherName.endsWith(",")){
					teacherName=teacherName.substring(0,teacherName.length()-1);
				}
				teacherName=teacherName+(teachers.size()>2?"等":"");
				
			}
			mHolder.teacherNameText.setText(teacherName);
			
			// Both price views get the same formatted text; the sale-status block below decides
			// which one is shown.
			mHolder.moneyText.setText(mContext.getString(R.string.course_price_text, StringUtils.parseFormatePrice(courseBean.getPrice())));
			mHolder.moneyLineText.setText(mContext.getString(R.string.course_price_text, StringUtils.parseFormatePrice(courseBean.getPrice())));
			
			String titleText = "";
			// Only course type 2 with a positive count shows the badge. The title is prefixed with
			// 1 + 2 * badge-length spaces. Example: a badge of two digits and two non-ASCII
			// characters measures 6, giving 13 spaces.
			if (courseBean.getCourseType() == 2
					&& courseBean.getCourseCount() > 0) {
				long len=0;
				mHolder.courseCountText.setVisibility(View.VISIBLE);
				mHolder.courseCountText.setText(courseBean.getCourseCount() + "次课");
				
				len=calculateLength(mHolder.courseCountText.getText().toString());
				if(len>0){
					int titleSize = 1 + (int) (len * 2);
					for (int temp = 0; temp < titleSize; temp++) {
						titleText += " ";
					}
				}
				
			} else {
				mHolder.courseCountText.setVisibility(View.GONE);
			}
			mHolder.titleText.setText(titleText + courseBean.getTitle());
			
			// Hidden first so that a recycled row does not keep another course's tag when no
			// condition below applies.
			mHolder.courseTagText.setVisibility(View.GONE);
			// When the purchased count equals the course count, the plain purchased tag is shown;
			// a smaller positive count adds the number of lessons bought.
			if (courseBean.getBuyCourseCount() > 0
					&& courseBean.getBuyCourseCount() == courseBean
							.getCourseCount()) {
				mHolder.courseTagText.setVisibility(View.VISIBLE);
				mHolder.courseTagText.setText("已购买");
				mHolder.courseTagText
						.setBackgroundResource(R.drawable.course_refund_tag);
				mHolder.courseTagText
						.setTextColor(mContext.getResources().getColor(R.color.course_color_e62119));
			} else if (courseBean.getBuyCourseCount() > 0) {
				mHolder.courseTagText.setVisibility(View.VISIBLE);
				mHolder.courseTagText.setText("已购买"
						+ courseBean.getBuyCourseCount() + "课时");
				mHolder.courseTagText
						.setBackgroundResource(R.drawable.course_refund_tag);
				mHolder.courseTagText
						.setTextColor(mContext.getResources().getColor(R.color.course_color_e62119));
			}
			
			int saleStatus = courseBean.getSaleStatus();
			int status = courseBean.getStatus();
			// Sale statuses 2, 3 and 5 show the struck-through price in gray and a gray tag,
			// replacing any purchase tag. The tag text is chosen from status, not saleStatus, so
			// other status values leave the tag's earlier text in place.
			if (saleStatus == 2 || saleStatus == 3 || saleStatus == 5) {
				// setFlags replaces all of the paint's flags with the strike-through flag alone.
				mHolder.moneyLineText.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				mHolder.moneyLineText.setTextColor(mContext.getResources()
						.getColor(R.color.courseslist_text_color2));
				mHolder.moneyLineText.setVisibility(View.VISIBLE);
				mHolder.moneyText.setVisibility(View.GONE);
				mHolder.courseTagText.setVisibility(View.VISIBLE);
				mHolder.courseTagText
						.setBackgroundResource(R.drawable.course_gray_tag);
				mHolder.courseTagText
						.setTextColor(mContext.getResources().getColor(R.color.white));
				if (2 == status) {
					mHolder.courseTagText.setText(R.string.course_status_cancel);
				} else if (3 == status) {
					mHolder.courseTagText.setText(R.string.course_status_sold_out);
				} else if (5 == status) {
					mHolder.courseTagText.setText(R.string.course_status_suspend);
				}
			} else {
				mHolder.moneyLineText.setVisibility(View.GONE);
				mHolder.moneyText.setVisibility(View.VISIBLE);
				mHolder.moneyText.setTextColor(mContext.getResources().getColor(R.color.color_blacker_text));
			}
			
			// Only the last row loses its divider.
			if(position==getCount()-1){
				mHolder.bottomLine.setVisibility(View.GONE);
			}else{
				mHolder.bottomLine.setVisibility(View.VISIBLE);
			}
		}
		
		
		return convertView;
	}
	
	/**
	 *计算字符长度
	 * @param charSequence 传入的文本(中英文混排)
	 * @return long 含中文算做2个字符长度，英文数字算作一个字符长度
	 */
	private long calculateLength(CharSequence charSequence){
		// Chars 1 through 126 count 1, and every other char counts 2, including 0 and non-ASCII
		// characters. Example: two letters and one non-ASCII character give 4. Each char of a
		// surrogate pair is counted separately.
		double len=0;
		 for(int i=0;i<charSequence.length();i++){
			char temp=charSequence.charAt(i);
			if(temp>0&&temp<127){
				len+=1;
			}else{
				len+=2;
			}
		}
		return Math.round(len);
	}
	 
	public static class ViewHolder{
		TextView courseCountText;
		ImageView recordIcon;
		TextView titleText;
		TextView moneyText;
		TextView moneyLineText;
		TextView teacherNameText;
		TextView courseTagText;
		View bottomLine;
	}

}
