/*
 * Builds the landscape chat panel inside the given parent and controls it for the phone classroom
 * fragment. The panel holds a message list, a new-message tip and a draft bar. Tapping the tip
 * scrolls to the latest message and hides the tip, while tapping the draft bar asks the fragment
 * for the chat input unless chat is muted. Callers supply messages, tip text, draft text and mute
 * state through the setters, and show, hide or toggle the panel.
 */
package cn.teltaren.qfd.teaching.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.adapter.ChatMessageAdapter;
import cn.teltaren.qfd.teaching.fragment.TeachingOneToManyPhoneFragment;

import java.util.List;

/**
 * 横屏聊天面板(手机): 消息列表, 新消息提示和草稿条; 点草稿条打开聊天输入, 禁言时不可输入。
 */
public class LandscapeChatToolbar implements View.OnClickListener {
    private View panel;
    private ListView messageList;
    private TextView newMsgTip;
    private TextView draftText;
    private TeachingOneToManyPhoneFragment fragment;
    private boolean muted;

    public LandscapeChatToolbar(ViewGroup parent, int screenWidth, int screenHeight, TeachingOneToManyPhoneFragment fragment) {
        this.fragment = fragment;
        // Inflated without attaching, so the explicit parameters passed to addView, rather than
        // the layout's root parameters, set the panel's size.
        panel = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaching_landscape_chat_toolbar, parent, false);
        // 面板占屏幕宽度的三分之一, 高度为整屏
        parent.addView(panel, new ViewGroup.LayoutParams(screenWidth / 3, screenHeight));
        messageList = (ListView) panel.findViewById(R.id.lvLandscapeChat);
        newMsgTip = (TextView) panel.findViewById(R.id.tvLandscapeNewMsg);
        draftText = (TextView) panel.findViewById(R.id.tvLandscapeDraft);
        newMsgTip.setOnClickListener(this);
        draftText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvLandscapeNewMsg) {
            scrollToBottom();
            // The tip's count is reset to "0" while it is hidden.
            showNewMsgTip(false, "0");
        } else if (v.getId() == R.id.tvLandscapeDraft && !muted) {
            // Muting is enforced both here through the flag and in setMuted by disabling the bar.
            fragment.showChatInput();
        }
    }

    public void setMessages(List<MessageBean> messages) {
        // A new adapter is created on each call, and setting it resets the list's scroll position,
        // so call scrollToBottom afterwards to show the latest message.
        messageList.setAdapter(new ChatMessageAdapter(panel.getContext(), messages, null));
    }

    public void scrollToBottom() {
        // Selects the last row, so 20 messages select position 19. With no adapter or no rows,
        // nothing moves.
        if (messageList.getAdapter() != null && messageList.getAdapter().getCount() > 0) {
            messageList.setSelection(messageList.getAdapter().getCount() - 1);
        }
    }

    public int getLastVisiblePosition() {
        // Returns ListView's last visible position, which is INVALID_POSITION while nothing has
        // been laid out.
        return messageList.getLastVisiblePosition();
    }

    public void showNewMsgTip(boolean show, String count) {
        newMsgTip.setText(count);
        newMsgTip.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setMuted(boolean muted) {
        // The flag and the bar's enabled state both follow the argument, so a muted bar is
        // disabled and its taps are ignored in onClick.
        this.muted = muted;
        draftText.setEnabled(!muted);
    }

    public void setDraftText(String text) {
        draftText.setText(text);
    }

    public void showPanel() {
        panel.setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        panel.setVisibility(View.GONE);
    }

    public void togglePanel() {
        // The toggle reads the panel's current visibility, so it also takes account of showPanel
        // and hidePanel calls made from outside.
        if (panel.getVisibility() == View.VISIBLE) {
            hidePanel();
        } else {
            showPanel();
        }
    }
}
