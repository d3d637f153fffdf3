/*
 * Wraps the roles returned on login in an ArrayList that callers can read or replace.
 */
package cn.teltaren.android.qtapplib.http.api.response.userInfo;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.ArrayList;

/**
 * 登录返回的用户角色列表，同一账号每个角色一项
 */
public class UserInfoResp extends BaseResp {
    /**
     * Public as well as behind a getter and setter, so code may read or replace it directly; it is
     * null until set.
     */
    public ArrayList<UserInfoBean> items;

    public ArrayList<UserInfoBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<UserInfoBean> items) {
        this.items = items;
    }
}
