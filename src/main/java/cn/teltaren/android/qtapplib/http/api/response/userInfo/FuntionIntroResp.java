/*
 * Carries the link to the function introduction page as one url string, with a setter.
 */
package cn.teltaren.android.qtapplib.http.api.response.userInfo;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 功能介绍链接
 */
public class FuntionIntroResp extends BaseResp {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
