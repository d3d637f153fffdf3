package cn.teltaren.qfd.teaching.fragment;

import android.view.View;

/**
 * 聊天列表行的点击：消息内容与发送人（头像、名字）
 */
public interface ChatItemListener {

    void onContentClick(View view, int position);

    void onUserClick(View view, int position);
}
