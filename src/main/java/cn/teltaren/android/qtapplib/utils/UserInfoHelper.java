package cn.teltaren.android.qtapplib.utils;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Map;

/**
 * 当前用户
 * <p>
 * The logged-in user is the entry at the selected index of the user list kept in
 * {@link AppPreferences}. It is read from there on first use and then kept in memory; the
 * setters change only the in-memory copy unless they say otherwise, so callers persist with
 * AppPreferences.setUserInfoOnce when they need to.
 */
public class UserInfoHelper {

    /** User level of a class administrator */
    private static final int LEVEL_ADMIN = 3;

    private static volatile UserInfoBean userInfo;
    /** Guards against re-entry while the stored list is read (reporting a read error asks again) */
    private static boolean loading = false;

    /**
     * The current user; an empty user (no uid, no token) when nobody is logged in, so that
     * reports and requests made before login still run.
     */
    public static UserInfoBean getUserInfo() {
        UserInfoBean info = userInfo;
        if (info != null) {
            return info;
        }
        synchronized (UserInfoHelper.class) {
            if (userInfo == null && !loading) {
                loading = true;
                try {
                    userInfo = loadSelectedUser();
                } finally {
                    loading = false;
                }
            }
            return userInfo != null ? userInfo : new UserInfoBean();
        }
    }

    /**
     * Replaces the in-memory current user.
     */
    public static void setUserInfo(UserInfoBean bean) {
        synchronized (UserInfoHelper.class) {
            userInfo = bean;
        }
    }

    /**
     * Replaces the current user and stores it: it takes the place of the selected entry of the
     * stored list, or becomes the only entry when no list is stored. Null logs out: the memory
     * copy and the stored list are cleared.
     */
    public static void saveUserInfo(UserInfoBean bean) {
        synchronized (UserInfoHelper.class) {
            userInfo = bean;
            AppPreferences preferences = AppPreferences.getInstance();
            if (bean == null) {
                preferences.clearUserInfoItems();
                return;
            }
            UserInfoResp stored = preferences.getUserInfoItems();
            int index = preferences.getSelectedUserIndex();
            if (stored != null && stored.getItems() != null
                    && index >= 0 && index < stored.getItems().size()) {
                preferences.setUserInfoOnce(bean);
            } else {
                ArrayList<UserInfoBean> items = new ArrayList<UserInfoBean>();
                items.add(bean);
                UserInfoResp resp = new UserInfoResp();
                resp.setItems(items);
                preferences.setUserInfoItems(resp);
                preferences.setSelectedUserIndex(0);
            }
        }
    }

    /**
     * Copies the fields of a user-detail response onto the current user. Only fields both types
     * have are copied; null values and numeric zeros (fields the response left unset) keep the
     * current value. Nothing happens without a current user or detail.
     */
    public static void setUserInfoDetail(UserDetailResp detail) {
        synchronized (UserInfoHelper.class) {
            getUserInfo();
            UserInfoBean current = userInfo;
            if (current == null || detail == null) {
                return;
            }
            JSONObject merged = JSON.parseObject(
                    JSON.toJSONString(current, SerializerFeature.DisableCircularReferenceDetect));
            JSONObject details = JSON.parseObject(
                    JSON.toJSONString(detail, SerializerFeature.DisableCircularReferenceDetect));
            for (Map.Entry<String, Object> entry : details.entrySet()) {
                Object value = entry.getValue();
                if (value == null || (value instanceof Number && ((Number) value).doubleValue() == 0)) {
                    continue;
                }
                merged.put(entry.getKey(), value);
            }
            userInfo = JSON.parseObject(merged.toJSONString(), UserInfoBean.class);
        }
    }

    /**
     * Access token of the current user, "" when nobody is logged in.
     */
    public static String getToken() {
        UserInfoBean info = getUserInfo();
        if (info == null || info.getAccess_token() == null) {
            return "";
        }
        return info.getAccess_token();
    }

    /**
     * Sets the access token of the in-memory current user; ignored when nobody is logged in.
     */
    public static void setToken(String token) {
        UserInfoBean info = getUserInfo();
        if (info != null) {
            info.setAccess_token(token);
        }
    }

    /**
     * The conference key of the current user, "uid_role", or "" when nobody is logged in.
     */
    public static String getUid() {
        UserInfoBean info = getUserInfo();
        return info == null ? "" : StringUtils.getUidRole(info.getUid(), info.getRole());
    }

    /**
     * Whether the current user is a class administrator (level 3).
     */
    public static boolean isAdmin() {
        UserInfoBean info = getUserInfo();
        return info != null && info.getLevel() == LEVEL_ADMIN;
    }

    /**
     * The selected entry of the stored list, or null when the application has not started, no
     * list is stored or the selected index is outside it.
     */
    private static UserInfoBean loadSelectedUser() {
        if (ProjectConfig.context == null) {
            return null;
        }
        try {
            AppPreferences preferences = AppPreferences.getInstance();
            UserInfoResp stored = preferences.getUserInfoItems();
            if (stored == null || stored.getItems() == null) {
                return null;
            }
            int index = preferences.getSelectedUserIndex();
            if (index < 0 || index >= stored.getItems().size()) {
                return null;
            }
            return stored.getItems().get(index);
        } catch (RuntimeException e) {
            DebugUtils.printLogE("UserInfoHelper", "read stored user failed: " + e);
            return null;
        }
    }
}
