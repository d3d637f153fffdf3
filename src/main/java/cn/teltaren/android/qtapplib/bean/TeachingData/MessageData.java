package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;

/**
 * A mute or unmute command sent over signaling ("send_mute"). Data has the shape of the message
 * JSON of MessageBean.getMessageJson; the receiver hands Data.toJson() to the mute message
 * handling, which reads it as a MessageBean.
 */
public class MessageData extends BaseData {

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
		 * Fills the message as sent by the logged-in user now: content is the command JSON and
		 * msgtype its type ("5" mute, "6" unmute). Without a logged-in user only content, type
		 * and time are set.
		 */
		public void setData(String content, String msgtype) {
			this.content = content;
			this.msgtype = msgtype;
			this.dt = String.valueOf(System.currentTimeMillis());
			UserInfoBean user = UserInfoHelper.getUserInfo();
			if (user != null) {
				userid = user.getUid();
				role = user.getRole();
				displayName = user.getNickname() == null ? user.getName() : user.getNickname();
				imageurl = user.getHeadImg();
				useruri = StringUtils.getUidRoleAgoraUId();
			}
		}

		public String toJson() {
			return new Gson().toJson(this);
		}
	}

	private Data data;

	public MessageData() {
		super();
		setActionTypeKey("send_mute");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static MessageData jsonToObject(String json) {
		return new Gson().fromJson(json, MessageData.class);
	}
}
