/*
 * Shows ranked quiz users in a list, with the first five rows marked by a medal image or a rank
 * number. Each row also shows an avatar, a name and a time formatted with the MM_SS pattern, and
 * the signed-in user's row gets a highlight colour. Data comes in through updateData, which either
 * takes the user list from a statistics result or empties the current list. Each getView call
 * stores its row holder in a shared field. updateLayoutParams then reads that field to size the
 * row for a tablet, for phone portrait, or for a stored phone orientation value of 0.
 */
package cn.teltaren.qfd.teaching.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.QuizUserBean;
import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.fragment.TeachingOneToManyPhoneFragment;

import java.util.ArrayList;
import java.util.List;

public class TeachingOTMSingleRankListAdapter extends BaseAdapter{
	private Context context = null;
	/**
	 * Starts as an empty list. After updateData it is whatever list the result bean returns, and
	 * that may be null, which is why getCount checks for null.
	 */
	private List<QuizUserBean> rankUsers;
	/**
	 * Holder of the row most recently bound. It is shared between getView and updateLayoutParams,
	 * so it must be assigned before updateLayoutParams runs.
	 */
	private RankViewHolder holder;
	public TeachingOTMSingleRankListAdapter(Context context){
		this.context = context;
		this.rankUsers = new ArrayList<QuizUserBean>();
	}
	@Override
	public int getCount() {
		return rankUsers == null ? 0 : rankUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return rankUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DebugUtils.d("hxd", "TeachingOTMSingleRankListAdapter getView:"+position);
		
		// A new row is inflated once and its child views are cached in a fresh holder stored as
		// the tag. A recycled row just reads its holder back from the tag.
		if(convertView == null){
			holder = new RankViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.teaching_otm_single_rank_item, null);
			holder.rankIcon = (ImageView)convertView.findViewById(R.id.ivRank);
			holder.rankText = (TextView)convertView.findViewById(R.id.tvRank);
			holder.headImage = (CircleImageView)convertView.findViewById(R.id.civHead);
			holder.nameText = (TextView)convertView.findViewById(R.id.tvName);
			holder.timeText = (TextView)convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		}else{
			holder = (RankViewHolder)convertView.getTag();
		}
		// Runs after the holder is assigned, because it resizes through the holder field. It runs
		// on every bind, so a change in the fragment's orientation value also reaches recycled
		// rows.
		updateLayoutParams(convertView);
		QuizUserBean user = rankUsers.get(position);
		// Positions 0 to 2 show the rank 1 to 3 medal images and hide the number text. Positions 3
		// and 4 hide the image and show "4." and "5.". Any later position changes neither view.
		switch (position) {
		case 0:
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankText.setVisibility(View.GONE);
			holder.rankIcon.setImageResource(R.drawable.teaching_otm_rank_1);
			break;
		case 1:
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankText.setVisibility(View.GONE);
			holder.rankIcon.setImageResource(R.drawable.teaching_otm_rank_2);
			break;
		case 2:
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankText.setVisibility(View.GONE);
			holder.rankIcon.setImageResource(R.drawable.teaching_otm_rank_3);
			break;
		case 3:
			holder.rankIcon.setVisibility(View.GONE);
			holder.rankText.setVisibility(View.VISIBLE);
			holder.rankText.setText("4.");
			break;
		case 4:
			holder.rankIcon.setVisibility(View.GONE);
			holder.rankText.setVisibility(View.VISIBLE);
			holder.rankText.setText("5.");
			break;
		}
		
		// A row whose userId equals StringUtils.getUidRoleSchoolCode() gets the highlight colour
		// for both name and time. Other rows get the normal colour, which also clears a highlight
		// left on a recycled row.
		if(user.getUserId().equals(StringUtils.getUidRoleSchoolCode())){
			holder.nameText.setTextColor(context.getResources().getColor(R.color.teaching_common_right_color));
			holder.timeText.setTextColor(context.getResources().getColor(R.color.teaching_common_right_color));
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(R.color.teaching_test_text_color));
			holder.timeText.setTextColor(context.getResources().getColor(R.color.teaching_test_text_color));
		}
		ImageLoaderTools.displayUserHeadImage(user.getImg(), holder.headImage);
		holder.nameText.setText(user.getDisplayName());
		holder.timeText.setText(DateUtil.convertDate2String(user.getTime(), DateUtil.MM_SS));
		return convertView;
	}
	/**
	 * Empties the held list in place instead of replacing it; if the list is null, nothing
	 * happens.
	 */
	private void clearUsers(){
		if(this.rankUsers != null){
			this.rankUsers.clear();
		}
	}
	/**
	 * A non-null result replaces the list with the bean's user list. A null result empties the
	 * current list. Both cases redraw the rows.
	 */
	public void updateData(StatisticsResultBean statisticsResultBean){
		if(statisticsResultBean != null){
			this.rankUsers = statisticsResultBean.getUserList();
			notifyDataSetChanged();
		} else {
			clearUsers();
			notifyDataSetChanged();
		}
	}

	/**
	 * 根据设备类型与屏幕方向调整条目的尺寸和字体
	 */
	private void updateLayoutParams(View convertView) {
		// On a tablet, the avatar, medal and rank number are all 24dp square, the name is 60dp
		// wide, and the row has 30dp of bottom padding.
		if (ProjectConfig.IS_PAD_PROJECT){
			DebugUtils.d("hxd", "updateLayoutParams: TeachingOTMSingleRankListAdapter : pad");
			int dp = DimensionUtil.dip2px(context, 24);
			holder.headImage.getLayoutParams().height = dp;
			holder.headImage.getLayoutParams().width = dp;
			holder.rankIcon.getLayoutParams().height = dp;
			holder.rankIcon.getLayoutParams().width = dp;
			holder.rankText.getLayoutParams().height = dp;
			holder.rankText.getLayoutParams().width = dp;
			
			holder.nameText.setWidth(DimensionUtil.dip2px(context, 60));
			convertView.setPadding(0, 0, 0, DimensionUtil.dip2px(context, 30));
		}else if(TeachingOneToManyPhoneFragment.orientationState == Configuration.ORIENTATION_PORTRAIT){
			DebugUtils.d("hxd", "updateLayoutParams: TeachingOTMSingleRankListAdapter : phone: PORTRAIT");
			int dp = DimensionUtil.dip2px(context, 12);
			
			holder.headImage.getLayoutParams().height = dp;
			holder.headImage.getLayoutParams().width = dp;
			holder.rankIcon.getLayoutParams().height = dp;
			holder.rankIcon.getLayoutParams().width = dp;
			holder.rankText.getLayoutParams().height = dp;
			holder.rankText.getLayoutParams().width = dp;
			
			holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			holder.rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			
			holder.nameText.setWidth(DimensionUtil.dip2px(context, 40));
			
			convertView.setPadding(0, 0, 0, DimensionUtil.dip2px(context, 14));
		}else if(TeachingOneToManyPhoneFragment.orientationState == 0){
			DebugUtils.d("hxd", "updateLayoutParams: TeachingOTMSingleRankListAdapter : phone: LANDSCAPE");
			int dp = DimensionUtil.dip2px(context, 24);
			
			holder.headImage.getLayoutParams().height = dp;
			holder.headImage.getLayoutParams().width = dp;
			holder.rankIcon.getLayoutParams().height = dp;
			holder.rankIcon.getLayoutParams().width = dp;
			holder.rankText.getLayoutParams().height = dp;
			holder.rankText.getLayoutParams().width = dp;
			
			holder.nameText.setWidth(DimensionUtil.dip2px(context, 40));
			
			convertView.setPadding(0, 0, 0, DimensionUtil.dip2px(context, 14));
		}
		
	}
	/**
	 * Caches the five child views of one rank row; it is stored as the row's tag.
	 */
	private class RankViewHolder{
		public ImageView rankIcon;
		public TextView rankText;
		public CircleImageView headImage;
		public TextView nameText;
		public TextView timeText;
	}
}
