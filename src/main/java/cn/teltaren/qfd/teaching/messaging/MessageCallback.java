/*
 * Declares a callback that receives one MessageBean at a time.
 */
package cn.teltaren.qfd.teaching.messaging;

import cn.teltaren.android.qtapplib.bean.MessageBean;

/**
 * 消息监听器
 */
public interface MessageCallback {
    void onMessage(MessageBean message);
}
