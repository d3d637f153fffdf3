package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

/**
 * A chat message sent over the signaling channel ("chat"). Data mirrors the message JSON of
 * MessageBean.getMessageJson, so the receiver can rebuild a MessageBean from the "data" member.
 */
public class MsgData extends BaseData {

	public static class Data {

		private String userid;
		private int role;
		private String displayName;
		private String imageurl;
		private String useruri;
		private String dt;
		private String msgtype;
		private String content;

		/**
		 * Parses a message JSON as written by MessageBean.getMessageJson. This instance is not
		 * changed.
		 */
		public Data fromJson(String json) {
			return new Gson().fromJson(json, Data.class);
		}
	}

	private Data data;

	public MsgData() {
		super();
		setActionTypeKey("chat");
		data = new Data();
	}

	public Data getData() {
		return data;
	}
}
