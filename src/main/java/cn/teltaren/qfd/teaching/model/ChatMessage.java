package cn.teltaren.qfd.teaching.model;

import java.util.Date;

/**
 * One chat line as the classroom replays it (type 3 is a reply). Callers read only its type and
 * content; the state, names, avatars, flags and time are taken and not kept.
 */
public class ChatMessage {
    private final int type;
    private final String content;

    public ChatMessage(int type, int state, String fromUserName, String fromUserAvatar, String toUserName,
                       String toUserAvatar, String content, boolean isSend, boolean sendSuccess, Date time) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
