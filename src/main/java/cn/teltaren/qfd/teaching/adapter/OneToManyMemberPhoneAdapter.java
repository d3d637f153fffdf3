/*
 * Renders each conference participant as a list row with an avatar, a name, a mute hint and a role
 * badge. The list starts from ConfPresenter.getParticipants() and is replaced through
 * setParticipants, while setMuteAll switches the mute hint on for every row. Each getView call
 * reads the participant's mute state from ConfPresenter and the course's stored mute status from
 * AccountPreferences, so a redraw reflects those sources at that moment. The mute hint and the
 * level-3 badge show only to a viewer whose role is 1 or who is an admin. The roleid-1 badge shows
 * to every viewer.
 */
package cn.teltaren.qfd.teaching.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.teaching.R;

import java.util.ArrayList;
import java.util.List;

public class OneToManyMemberPhoneAdapter extends BaseAdapter{
	private Context context;
	/**
	 * When true, every row's mute hint may show regardless of each participant's own state; set
	 * through setMuteAll, which redraws.
	 */
	private boolean muteAll = false;
	private List<ParticipantModel> participants;
	
	public OneToManyMemberPhoneAdapter(Context context){
		this.context = context;
		participants = ConfPresenter.getParticipants();
		// A null list becomes an empty one so that getCount and getItem never dereference null.
		if(participants == null){
			participants = new ArrayList<>();
		}
	}
	
	@Override
	public int getCount() {
		return participants.size();
	}

	@Override
	public Object getItem(int position) {
		return participants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setParticipants(List<ParticipantModel> super_list){
		// A null argument becomes an empty list. Otherwise the caller's list object itself is held
		// and then drawn through notifyDataSetChanged.
		participants = super_list == null ? new ArrayList<ParticipantModel>(0) : super_list;
		notifyDataSetChanged();
	}
	
	public void setMuteAll(boolean muteAll) {
		this.muteAll = muteAll;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder;
		// Rows are recycled: a new row is inflated only when no convertView is offered, and its
		// child views are cached in the tag holder.
		if(convertView == null){
			holder = new MemberViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.teaching_one_2_many_member_item_layout, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.headView = (CircleImageView) convertView.findViewById(R.id.civHead);
			holder.muteHint = (ImageView) convertView.findViewById(R.id.mute_hint_image);
			holder.teacherHint = (ImageView) convertView.findViewById(R.id.teacher_hint_image);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		//user info
		ConfUserUri userInfoBean = participants.get(position).getUserUri();
		// A null avatar or name clears that view, so a recycled row shows no previous image or
		// text.
		String avatarUrl = userInfoBean.avatarUrl;
		//head image
		if(avatarUrl != null){
			ImageLoaderTools.displayUserHeadImage( ImageUtil.getImageUrl(avatarUrl,1) , holder.headView);
		} else {
			holder.headView.setImageDrawable(null);
		}
		//name
		String username = userInfoBean.username;
		if(username != null){
			holder.nameView.setText(username);
		} else {
			holder.nameView.setText("");
		}
		//mute status
		int muteStatus = 0;//not be mute
		// The lookup key joins uid and roleid with an underscore, e.g. uid 42 and roleid 2 give
		// "42_2". When no user is found, the participant counts as status 0 (not muted).
		ConfUserUri confUserUri = ConfPresenter.parseConfUser(userInfoBean.uid + "_" + userInfoBean.roleid);
		if(confUserUri != null){
			muteStatus = confUserUri.muteStatus;
		}
		ReplayManager replayManager = ReplayManagerFactory.get(context);
		String collectStatusString = AccountPreferences.getInstance().getMuteStatus(replayManager.getCourseId());
		// A missing or empty stored status for the course is treated as "1" and written back, so
		// later rows read a stored value.
		if (collectStatusString == null || collectStatusString.equals("")){
			collectStatusString = "1";
			AccountPreferences.getInstance().setMuteStatus(replayManager.getCourseId(),1);
		}
		// The hint is on when the participant's muteStatus is 1, setMuteAll(true) was called, or
		// the course status is "3". Even then it shows only to a viewer with role 1 or admin
		// rights.
		if(1 == muteStatus || this.muteAll || collectStatusString.equals("3")){
			if(1== UserInfoHelper.getUserInfo().getRole() || UserInfoHelper.isAdmin()){
				holder.muteHint.setVisibility(View.VISIBLE);
			}else{
				holder.muteHint.setVisibility(View.GONE);
			}
		} else {
			holder.muteHint.setVisibility(View.GONE);
		}
		//teacher or admin hint
		int roleId = userInfoBean.roleid;
		int role = userInfoBean.level;
		// roleid is checked before level, so a participant with roleid 1 and level 3 gets the
		// teacher badge. Every branch sets visibility so a recycled row keeps no stale badge.
		if(1 == roleId){//teacher
			holder.teacherHint.setImageDrawable(context.getResources().getDrawable(R.drawable.teacher_tip_phone));
			holder.teacherHint.setVisibility(View.VISIBLE);
		} else if(3 == role){//admin
			if(1== UserInfoHelper.getUserInfo().getRole() || UserInfoHelper.isAdmin()){
				holder.teacherHint.setImageDrawable(context.getResources().getDrawable(R.drawable.admin_tip_phone));
				holder.teacherHint.setVisibility(View.VISIBLE);
			}else{
				holder.teacherHint.setVisibility(View.GONE);
			}

		} else {
			holder.teacherHint.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches a row's four child views so that findViewById runs only once per inflated row.
	 */
	class MemberViewHolder{
		CircleImageView headView;
		TextView nameView;
		ImageView muteHint;
		ImageView teacherHint;
	}
	
}
