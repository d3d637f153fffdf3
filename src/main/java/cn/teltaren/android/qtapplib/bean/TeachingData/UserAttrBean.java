package cn.teltaren.android.qtapplib.bean.TeachingData;

/**
 * The user attributes published on the signaling channel as JSON under "userInfo". Other members
 * read them back by these field names (see SignalingController.onUserAttrAllResult).
 */
public class UserAttrBean {

	public String name;
	public String headImg;
	public String schoolCode;
	public int level;
}
