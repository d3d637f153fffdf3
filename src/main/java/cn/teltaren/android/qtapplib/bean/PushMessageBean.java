/*
 * Push message record stored with ORMLite and passed as a Parcelable. All fields except
 * unReadCount are database columns, while every field, unReadCount included, goes through the
 * Parcel. The string getters return "" for values that StringUtils.isEmpty reports as empty.
 */
package cn.teltaren.android.qtapplib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import cn.teltaren.android.qtapplib.utils.StringUtils;

@DatabaseTable(tableName = "PushMessageBean")
public class PushMessageBean extends BaseBean implements Parcelable {

	/**
	 * senderType values: 1 for system and 2 for user, going by the constant names.
	 */
	public static final int MSG_TYPE_SYSYTEM = 1;
	public static final int MSG_TYPE_USER = 2;

	@DatabaseField
	private String msgId;
	@DatabaseField
	private String senderId;
	@DatabaseField
	private String senderName;
	@DatabaseField
	private String senderHeadImg;
	@DatabaseField
	private int senderType;
	@DatabaseField
	private String message;
	@DatabaseField
	private long ts;
	/**
	 * Kept as an int column rather than a boolean.
	 */
	@DatabaseField
	private int isReaded;

	/**
	 * Not annotated, so it is not saved to the database but does travel in the Parcel.
	 */
	private int unReadCount;

	/**
	 * The read order must match writeToParcel field for field, with the superclass part first.
	 */
	protected PushMessageBean(Parcel in) {
		super(in);
		msgId = in.readString();
		senderId = in.readString();
		senderName = in.readString();
		senderHeadImg = in.readString();
		senderType = in.readInt();
		message = in.readString();
		ts = in.readLong();
		isReaded = in.readInt();
		unReadCount = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(msgId);
		dest.writeString(senderId);
		dest.writeString(senderName);
		dest.writeString(senderHeadImg);
		dest.writeInt(senderType);
		dest.writeString(message);
		dest.writeLong(ts);
		dest.writeInt(isReaded);
		dest.writeInt(unReadCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PushMessageBean> CREATOR = new Creator<PushMessageBean>() {
		@Override
		public PushMessageBean createFromParcel(Parcel source) {
			return new PushMessageBean(source);
		}

		@Override
		public PushMessageBean[] newArray(int size) {
			return new PushMessageBean[size];
		}
	};

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getMsgId() {
		return StringUtils.isEmpty(msgId) ? "" : msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSenderId() {
		return StringUtils.isEmpty(senderId) ? ""
				: senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return StringUtils.isEmpty(senderName) ? ""
				: senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderHeadImg() {
		return StringUtils.isEmpty(senderHeadImg) ? ""
                : senderHeadImg;
	}

	public void setSenderHeadImg(String senderHeadImg) {
		this.senderHeadImg = senderHeadImg;
	}

	public int getSenderType() {
		return senderType;
	}

	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}

	public String getMessage() {
		return StringUtils.isEmpty(message) ? "" : message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public PushMessageBean() {
	}

}
