package cn.teltaren.qfd.teaching.fragment;

import android.view.View;

/**
 * Taps on a chat row: its message text or picture, and its sender.
 */
public interface ChatItemListener {
    void onContentClick(View v, int position);

    void onUserClick(View v, int position);
}
