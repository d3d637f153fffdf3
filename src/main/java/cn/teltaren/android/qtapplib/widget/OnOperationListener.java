/*
 * Callbacks from the chat keyboard to its host. KJChatKeyboard calls send with the full box text
 * and calls onInputLengthChanged after each edit.
 */
package cn.teltaren.android.qtapplib.widget;

import cn.teltaren.android.qtapplib.bean.Faceicon;

/**
 * 聊天键盘的操作回调, 由KJChatKeyboard发出。
 */
public interface OnOperationListener {

    void onMoreClick();

    void onExtraClick();

    void send(String content);

    void selectedFace(Faceicon faceicon);

    void selectedEmoji(Emojicon emojicon);

    void selectedBackSpace(Emojicon emojicon);

    void selectedFunction(int count);

    void onInputLengthChanged(int length);
}
