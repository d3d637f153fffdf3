package cn.teltaren.android.qtapplib.bean.TeachingData;

/**
 * Common part of every classroom signaling message: the action key that tells the receiver how to
 * read the "data" member. Gson writes the field under its own name, "ActionTypeKey", which is the
 * key the receivers look up (AgoraDoodleDelegate.decodeActionTypeKey, SignalingController).
 */
public class BaseData {

	private String ActionTypeKey;

	public BaseData() {
	}

	public String getActionTypeKey() {
		return ActionTypeKey;
	}

	public void setActionTypeKey(String actionTypeKey) {
		ActionTypeKey = actionTypeKey;
	}
}
