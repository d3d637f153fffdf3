/*
 * Binds chat messages to tablet-layout rows using the _pad layouts and view ids. getItemViewType
 * and getView both test the sender against the current user, so rows are inflated and recycled as
 * right or left layouts. getView reuses a cached holder and then takes one of two paths. It either
 * draws a sender header with a text or placeholder-image body, or, for message types "5" and "6",
 * shows a mute notice alone. Clicks on the content and on the sender name go to the listener along
 * with the row position.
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

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.fragment.ChatItemListener;
import cn.teltaren.qfd.teaching.utils.TextLinkifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天list中的item伪布局
 */
public class ChatPadMessageAdapter extends BaseAdapter {
    /**
     * Never null after the constructor or setMessages, because a null argument becomes an empty
     * list. The caller's list is held directly, so edits made to it elsewhere need refresh.
     */
    private List<MessageBean> messages = null;
    private final Context context;
    private ChatItemListener listener;

    public ChatPadMessageAdapter(Context context, List<MessageBean> messages, ChatItemListener listener) {
        this.context = context;
        this.messages = messages == null? new ArrayList<MessageBean>(0): messages;
        this.listener = listener;
    }
    
    /**
     * Replaces the whole list and redraws. A null list becomes an empty one, so getCount returns
     * 0.
     */
    public void setMessages(List<MessageBean> messages){
    	this.messages = messages == null? new ArrayList<MessageBean>(0): messages;
    	notifyDataSetChanged();
    }
    
    /**
     * Redraws after the caller has changed the shared list in place.
     */
    public void refresh(){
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
     * There are two view types: 1 for the current user's messages and 0 for everyone else's. The
     * length of 2 makes the list recycle right and left layouts separately.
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
	 * True only when user info exists and its uid equals userid. Without user info, every message
	 * is treated as someone else's. A null userid throws only when user info is present, because
	 * the null check short-circuits first.
	 */
	private boolean isSelfUser(String userid){
		UserInfoBean userInfoBean = UserInfoHelper.getUserInfo();
		return (userInfoBean == null || !userid.equals(userInfoBean.getUid())) ? false : true;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageBean msg = messages.get(position);
        
        // "5" 全体禁言, "6" 解除全体禁言
        boolean isSpecialMsg = "5".equals(msg.getMsgtype()) || "6".equals(msg.getMsgtype());
        ChatPadViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChatPadViewHolder();

            // Uses the same sender test as getItemViewType, so a recycled convertView always
            // carries the matching right or left layout.
            if(isSelfUser(msg.getUserid())){
                convertView = View.inflate(context, R.layout.chat_item_list_right_pad, null);
            } else {
                convertView = View.inflate(context, R.layout.chat_item_list_left_pad, null);
            }
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_layout_content_pad);
            viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.chat_item_content_image_pad);
            viewHolder.failIcon = (ImageView) convertView.findViewById(R.id.chat_item_fail_pad);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_item_progress_pad);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.chat_item_content_text_pad);
            viewHolder.roleInfoLayout = (LinearLayout) convertView.findViewById(R.id.chat_role_info_pad_layout);
            viewHolder.roleTypeText = (TextView) convertView.findViewById(R.id.chat_role_type_pad);
            viewHolder.roleNameText = (TextView) convertView.findViewById(R.id.chat_role_name_pad);
            viewHolder.muteStatusText = (TextView) convertView.findViewById(R.id.mute_status_msg_pad);

            // The holder rides on the view's tag, so recycled rows skip the view lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatPadViewHolder) convertView.getTag();
        }

        if (msg != null) {
        	if(!isSpecialMsg){
        		// Visibilities are restored here because a recycled row may have been a mute
        		// notice, which hides the header and body views.
        		viewHolder.contentImage.setVisibility(View.VISIBLE);
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.roleInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.roleTypeText.setVisibility(View.VISIBLE);
                viewHolder.roleNameText.setVisibility(View.VISIBLE);
                viewHolder.muteStatusText.setVisibility(View.GONE);
                
                // For the current user, the badge is hidden and a fixed "me" label is shown. The
                // bubble background is still chosen by role: 1 gives the teacher bubble, and any
                // other value gives the student bubble.
                if(isSelfUser(msg.getUserid())){
                	viewHolder.roleTypeText.setVisibility(View.GONE);
                	viewHolder.roleNameText.setText(context.getString(R.string.teaching_chat_role_type_me));
                	if (msg.getRole() == 1) {
                        viewHolder.contentText.setBackgroundResource(R.drawable.chat_from_bg_teacher);
                    } else {
                    	viewHolder.contentText.setBackgroundResource(R.drawable.chat_from_bg_student);
                    }
                } else {
                	viewHolder.roleTypeText.setVisibility(View.VISIBLE);
                	// A null display name becomes an empty string, so recycled rows drop the
                	// previous sender's name.
                	if(msg.getDisplayName() != null){
                        viewHolder.roleNameText.setText(msg.getDisplayName());
                    } else {
                        viewHolder.roleNameText.setText("");
                    }
                    // Role 1 gets the teacher badge text, background, text colour and bubble.
                    // Every other role gets the student set.
                    if (msg.getRole() == 1) {
                        viewHolder.roleTypeText.setText(context.getString(R.string.teaching_chat_role_type_teacher));
                        viewHolder.roleTypeText.setBackgroundResource(R.drawable.rectangle_90a56b_bg);
                        viewHolder.roleTypeText.setTextColor(context.getResources().getColor(R.color.background_chat_list_role_teacher_text));
                        viewHolder.contentText.setBackgroundResource(R.drawable.chat_to_bg_teacher);
                    } else {
                    	viewHolder.roleTypeText.setTextColor(context.getResources().getColor(R.color.color_black_text));
                        viewHolder.roleTypeText.setBackgroundResource(R.drawable.rectangle_464646_bg);
                    	viewHolder.roleTypeText.setText(context.getString(R.string.teaching_chat_role_type_student));
                        viewHolder.contentText.setBackgroundResource(R.drawable.chat_to_bg_student);
                    }
                }
                

                // Type "1" is shown as text. Any other non-mute type shows a placeholder image
                // instead.
                if (msg.getMsgtype().equals("1")) {
                    viewHolder.contentImage.setVisibility(View.GONE);
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    // Content containing "href" is passed to the HTML linkifier and other content
                    // to the plain one. The holder keeps the returned TextView, which the content
                    // click listener below is then bound to.
                    if (msg.getContent().contains("href")) {
                        viewHolder.contentText = TextLinkifier.linkifyHtml(viewHolder.contentText, msg.getContent());
                    } else {
                        viewHolder.contentText = TextLinkifier.linkify(viewHolder.contentText, msg.getContent());
                    }
                } else {
                    viewHolder.contentText.setVisibility(View.GONE);
                    viewHolder.contentImage.setVisibility(View.VISIBLE);
                    // Non-text messages show the fixed default_head drawable; no image is loaded
                    // from the message.
                    viewHolder.contentImage.setImageResource(R.drawable.default_head);
                }

                // Listeners are replaced on each bind, so a recycled row reports its current
                // position to onContentClick and onUserClick.
                if (listener != null) {
                    viewHolder.contentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onContentClick(v, position);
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
        		// The mute notice path hides the header and body and shows only the notice text.
        		viewHolder.contentImage.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.roleInfoLayout.setVisibility(View.GONE);
                viewHolder.roleTypeText.setVisibility(View.GONE);
                viewHolder.roleNameText.setVisibility(View.GONE);
                viewHolder.muteStatusText.setVisibility(View.VISIBLE);
                // Only "5" or "6" reach this point, so one of the two notice strings is always
                // set.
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
     * Holds the child views of one inflated row; it is reused through the view's tag.
     */
    static class ChatPadViewHolder {
    	LinearLayout roleInfoLayout;
    	TextView roleTypeText;
    	TextView roleNameText;
        TextView contentText;
        ImageView contentImage;
        ImageView failIcon;
        ProgressBar progressBar;
        RelativeLayout contentLayout;
        TextView muteStatusText;
    }
}
