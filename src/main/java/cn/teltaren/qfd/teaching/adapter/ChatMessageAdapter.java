/*
 * Binds a list of chat messages to phone-layout rows in an Android list view. The current user's
 * messages use a right-hand layout and everyone else's use a left-hand one. getItemViewType and
 * getView apply the same sender test, so each recycled row already has the layout its message
 * needs. getView fills a cached view holder and then takes one of two paths. It either draws a
 * text or image bubble with a sender label and avatar, or, for message types "5" and "6", hides
 * all of that and shows a one-line mute notice. Clicks on the content, avatar and name go to the
 * listener along with the row position.
 */
package cn.teltaren.qfd.teaching.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.fragment.ChatItemListener;
import cn.teltaren.qfd.teaching.utils.TextLinkifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天list中的item伪布局
 */
public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * Never null after the constructor or setMessages, because a null argument becomes an empty
	 * list. The field holds the caller's list itself, so a caller that edits that list must call
	 * refresh afterwards.
	 */
	private List<MessageBean> messages = null;
	private final Context context;
	private ChatItemListener listener;

	public ChatMessageAdapter(Context context, List<MessageBean> messages, ChatItemListener listener) {
		this.context = context;
		this.messages = messages == null? new ArrayList<MessageBean>(0): messages;
		this.listener = listener;
	}

	/**
	 * Redraws the rows after the caller has changed the shared message list in place, without
	 * swapping the list.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}
	/**
	 * Swaps in a new list and redraws. A null list becomes an empty one, so getCount then returns
	 * 0.
	 */
	public void setMessages(List<MessageBean> messages) {
		this.messages = messages == null? new ArrayList<MessageBean>(0): messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * There are two view types: 1 for the current user's messages and 0 for everyone else's.
	 * getViewTypeCount returns this array's length, 2, so the list keeps a separate recycling pool
	 * for the right layout and for the left layout.
	 */
	private final static int ITEMS[] = {1, 0};

	@Override
	public int getItemViewType(int position) {
		return isSelfUser(messages.get(position).getUserid()) ? ITEMS[0] : ITEMS[1];
	}

	@Override
	public int getViewTypeCount() {
		return ITEMS.length;
	}


	/**
	 * True only when user info is available and its uid equals userid. With no user info, every
	 * message counts as someone else's. A null userid throws only when user info exists, because
	 * the null check on the user info short-circuits before the equals call.
	 */
	private boolean isSelfUser(String userid){
		UserInfoBean userInfoBean = UserInfoHelper.getUserInfo();
		return (userInfoBean == null || !userid.equals(userInfoBean.getUid())) ? false : true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// isSpecialMsg is true only for types "5" and "6". Because equals is called on the
		// literal, a null type stays on the bubble path.
		MessageBean msg = messages.get(position);
		// "5" 全体禁言, "6" 解除全体禁言
		boolean isSpecialMsg = "5".equals(msg.getMsgtype()) || "6".equals(msg.getMsgtype());
		ChatViewHolder viewHolder;
		// A new row is inflated from the right or left layout using the same test as
		// getItemViewType, so any later convertView of this type already has the matching layout.
		if (convertView == null) {
			viewHolder = new ChatViewHolder();

			if (isSelfUser(msg.getUserid())) {
				convertView = View.inflate(context, R.layout.chat_item_list_right, null);
			} else {
				convertView = View.inflate(context, R.layout.chat_item_list_left, null);
			}
			viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_content);
			viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.chat_item_content_image);
			viewHolder.failIcon = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.chat_item_content_text);
			viewHolder.roleInfoLayout = (LinearLayout) convertView.findViewById(R.id.chat_role_info_layout);
			viewHolder.roleTypeText = (TextView) convertView.findViewById(R.id.chat_role_type);
			viewHolder.roleNameText = (TextView) convertView.findViewById(R.id.chat_role_name);
			viewHolder.avatarImage = (CircleImageView) convertView.findViewById(R.id.chat_item_avatar);
			viewHolder.messageRoot = (RelativeLayout)convertView.findViewById(R.id.chat_msg_root);
			viewHolder.muteStatusLayout = (RelativeLayout)convertView.findViewById(R.id.mute_status_msg_layout);
			viewHolder.muteStatusText = (TextView)convertView.findViewById(R.id.mute_status_msg);

			// The holder is stored as the view's tag, so recycled rows skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChatViewHolder) convertView.getTag();
		}

		if (msg != null) {
			// Every visibility is reset first, because a recycled row may last have shown a mute
			// notice, and that path hides these views.
			viewHolder.messageRoot.setVisibility(View.VISIBLE);
			viewHolder.contentImage.setVisibility(View.VISIBLE);
			viewHolder.contentText.setVisibility(View.VISIBLE);
			viewHolder.roleInfoLayout.setVisibility(View.VISIBLE);
			viewHolder.roleTypeText.setVisibility(View.VISIBLE);
			viewHolder.roleNameText.setVisibility(View.VISIBLE);
			viewHolder.muteStatusText.setVisibility(View.GONE);
			viewHolder.avatarImage.setVisibility(View.VISIBLE);

			viewHolder.muteStatusLayout.setVisibility(View.GONE);

			if(!isSpecialMsg){
				// The current user's row hides the role badge and shows a fixed "me" label in
				// place of a name. Its bubble background does not depend on role.
				if (isSelfUser(msg.getUserid())) {
					viewHolder.roleTypeText.setVisibility(View.GONE);
					viewHolder.roleNameText.setText(context.getString(R.string.teaching_chat_role_type_me));
					viewHolder.contentText.setBackgroundResource(R.drawable.chat_to_bg_normal_student_phone);
				} else {
					viewHolder.roleTypeText.setVisibility(View.VISIBLE);
					// A null display name is written as an empty string, so a recycled row does
					// not keep the previous sender's name.
					if(msg.getDisplayName() != null){
						viewHolder.roleNameText.setText(msg.getDisplayName());
					} else {
						viewHolder.roleNameText.setText("");
					}
					// Role 1 gets the teacher badge text, background, white text and teacher
					// bubble. Any other role value gets the student ones.
					if (msg.getRole() == 1) {
						viewHolder.roleTypeText.setText(context.getString(R.string.teaching_chat_role_type_teacher));
						viewHolder.roleTypeText.setBackgroundResource(R.drawable.rectangle_eba560_bg);
						viewHolder.roleTypeText.setTextColor(context.getResources().getColor(R.color.white));
						viewHolder.contentText.setBackgroundResource(R.drawable.chat_from_bg_normal_teacher_phone);
					} else {
						viewHolder.roleTypeText.setTextColor(context.getResources().getColor(R.color.color_black_text));
						viewHolder.roleTypeText.setBackgroundResource(R.drawable.public_cccccc_background_not_border);
						viewHolder.roleTypeText.setText(context.getString(R.string.teaching_chat_role_type_student));
						viewHolder.roleTypeText.setTextColor(context.getResources().getColor(R.color.color_black_text));
						viewHolder.contentText.setBackgroundResource(R.drawable.chat_from_bg_stduent_nromal_phone);
					}
				}

				// Type "1" is drawn as text. Any other non-mute type, including null, takes the
				// image branch.
				if (msg.getMsgtype() != null && msg.getMsgtype().equals("1")) {

					viewHolder.contentImage.setVisibility(View.GONE);
					viewHolder.contentText.setVisibility(View.VISIBLE);
					// Content containing the substring "href" goes to the HTML linkifier and all
					// other content to the plain one. The holder then keeps whichever TextView the
					// linkifier returns, and the content click listener below is bound to that
					// view.
					if (msg.getContent().contains("href")) {
						viewHolder.contentText = TextLinkifier.linkifyHtml(viewHolder.contentText, msg.getContent());
					} else {
						viewHolder.contentText = TextLinkifier.linkify(viewHolder.contentText, msg.getContent());
					}
				} else {
					viewHolder.contentText.setVisibility(View.GONE);
					viewHolder.contentImage.setVisibility(View.VISIBLE);
					// The image branch looks up the sender from a key made of user id, underscore
					// and role. For example, user "u42" with role 1 gives "u42_1", and that user's
					// avatarUrl is loaded into the content image. If the key cannot be parsed, an
					// empty URL is passed on.
					ConfUserUri confUserUri = ConfPresenter.parseConfUser(msg.getUserid() + "_" + msg.getRole());
					String scaleUrl = ImageUtil.getImageUrl(confUserUri != null ? confUserUri.avatarUrl : "", 1);
					ImageLoaderTools.displayUserHeadImage(scaleUrl, viewHolder.contentImage);
				}

				// The header avatar comes from the message's own image URL, separately from the
				// lookup used for the content image.
				String avatar = msg.getImageurl();
				avatar = ImageUtil.getImageUrl(avatar, 1);
				ImageLoaderTools.displayUserHeadImage(avatar, viewHolder.avatarImage);
				if (listener != null) {
					// Listeners are reattached on every bind, so a recycled row reports its
					// current position and not the one it was first built for. Avatar and name
					// clicks both go to onUserClick.
					viewHolder.contentText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onContentClick(v, position);
						}
					});
					viewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onUserClick(v, position);
						}
					});
					viewHolder.roleNameText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onUserClick(v, position);
						}
					});
				}
			} else {
				// Mute notice rows hide the bubble, header and avatar and show only the notice
				// layout with its grey background.
				viewHolder.messageRoot.setVisibility(View.GONE);
				viewHolder.contentImage.setVisibility(View.GONE);
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.roleInfoLayout.setVisibility(View.GONE);
				viewHolder.roleTypeText.setVisibility(View.GONE);
				viewHolder.roleNameText.setVisibility(View.GONE);
				viewHolder.avatarImage.setVisibility(View.GONE);
				viewHolder.muteStatusText.setVisibility(View.VISIBLE);
				viewHolder.muteStatusLayout.setVisibility(View.VISIBLE);
				viewHolder.muteStatusText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.public_cccdd1_background_not_border));
				// Only types "5" and "6" reach this branch, so one of the two texts is always set.
				if(msg.getMsgtype().equals("5")){
					viewHolder.muteStatusText.setText(context.getResources().getText(R.string.mute_all_toast_msg));
				} else if(msg.getMsgtype().equals("6")){
					viewHolder.muteStatusText.setText(context.getResources().getText(R.string.un_mute_all_toast_msg));
				}
			}
		}

		return convertView;
	}


	/**
	 * Holds the child views found once per inflated row; it is reused through the view's tag.
	 */
	static class ChatViewHolder {
		CircleImageView avatarImage;
		LinearLayout roleInfoLayout;
		TextView roleTypeText;
		TextView roleNameText;
		TextView contentText;
		ImageView contentImage;
		ImageView failIcon;
		ProgressBar progressBar;
		RelativeLayout contentLayout;
		TextView muteStatusText;
		RelativeLayout messageRoot;
		RelativeLayout muteStatusLayout;
	}
}
