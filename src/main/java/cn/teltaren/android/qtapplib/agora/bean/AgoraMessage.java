package cn.teltaren.android.qtapplib.agora.bean;

import com.google.gson.Gson;

/**
 * A signaling message: an action key and its payload. The payload may be a plain value (the
 * scroll rate) or a bean (a chat message), which Gson writes as a nested object under "data".
 */
public class AgoraMessage {

    private String ActionTypeKey;

    private Object data;

    public void setActionTypeKey(String actionTypeKey) {
        ActionTypeKey = actionTypeKey;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
