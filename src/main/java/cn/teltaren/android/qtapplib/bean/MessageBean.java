package cn.teltaren.android.qtapplib.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;

/**
 * One classroom chat message, as sent over signaling and as kept in the local database.
 * msgtype "1" is text, "3" a command, "5" mute and "6" unmute (their content is a MuteList JSON).
 * dt is the sender's time and recDt the local receive time, both in milliseconds as strings.
 */
@DatabaseTable(tableName = "MessageBean")
public class MessageBean extends BaseBean {

    @DatabaseField
    private String userid;
    @DatabaseField
    private int role;
    @DatabaseField
    private String displayName;
    @DatabaseField
    private String imageurl;
    @DatabaseField
    private String useruri;
    @DatabaseField
    private String dt;
    @DatabaseField
    private String recDt;
    @DatabaseField
    private String msgtype;
    @DatabaseField
    private String content;

    public MessageBean() {
    }

    /**
     * Reads a message in the form getMessageJson writes. Text that is not a JSON object leaves
     * every field null; missing members stay null (role 0).
     */
    public MessageBean(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            userid = optString(object, "userid");
            role = object.optInt("role");
            displayName = optString(object, "displayName");
            imageurl = optString(object, "imageurl");
            useruri = optString(object, "useruri");
            dt = optString(object, "dt");
            msgtype = optString(object, "msgtype");
            content = optString(object, "content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String optString(JSONObject object, String name) {
        return object.isNull(name) ? null : object.optString(name);
    }

    /**
     * Builds the message JSON of the logged-in user: sender id, role, display name (nickname, or
     * the name when there is none), avatar and account, the current time as dt, and the given
     * content and type. Returns "" when no user is logged in.
     */
    public static String getMessageJson(String content, String msgtype) {
        UserInfoBean user = UserInfoHelper.getUserInfo();
        if (user == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject();
            object.put("userid", user.getUid());
            object.put("role", user.getRole());
            object.put("displayName", user.getNickname() == null ? user.getName() : user.getNickname());
            object.put("imageurl", user.getHeadImg());
            object.put("useruri", StringUtils.getUidRoleAgoraUId());
            object.put("dt", String.valueOf(System.currentTimeMillis()));
            object.put("msgtype", msgtype);
            object.put("content", content);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setUseruri(String useruri) {
        this.useruri = useruri;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getRecDt() {
        return recDt;
    }

    public void setRecDt(String recDt) {
        this.recDt = recDt;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
