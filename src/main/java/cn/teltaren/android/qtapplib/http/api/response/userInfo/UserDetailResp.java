package cn.teltaren.android.qtapplib.http.api.response.userInfo;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;

/**
 * 用户详情。字段与本地保存的用户信息相同（含第三方绑定信息bind3rdInfo），由
 * UserInfoHelper.setUserInfoDetail合并进当前用户。
 */
public class UserDetailResp extends UserInfoBean {
}
