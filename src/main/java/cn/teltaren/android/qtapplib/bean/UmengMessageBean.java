/*
 * Stores a push message as a row of the UmengMessageBean table through ORMLite, with type,
 * subtype, course id and text as columns. The text has a getter but no setter, so none of these
 * methods changes it.
 */
package cn.teltaren.android.qtapplib.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 推送消息；messageType 1 / subMessageType 1 为开课通知，jid 为开课的课程 id
 */
@DatabaseTable(tableName = "UmengMessageBean")
public class UmengMessageBean extends BaseBean {

    @DatabaseField
    private int messageType;
    @DatabaseField
    private int subMessageType;
    @DatabaseField
    private String jid;
    @DatabaseField
    private String message;

    public int getMessageType() {
        return messageType;
    }

    public int getSubMessageType() {
        return subMessageType;
    }

    public String getJid() {
        return jid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setSubMessageType(int subMessageType) {
        this.subMessageType = subMessageType;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }
}
