/*
 * Tells the app whether a newer build exists and how to present it. It holds flags for
 * availability and forced upgrade, a title and notes for the prompt, and the address to download
 * the package from.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 版本检查结果
 */
public class CheckNewVersionResp extends BaseResp {
    /** 1表示有新版本 */
    private int hasNew;
    /** 1表示强制升级 */
    private int needForce;
    private String title;
    /** 更新说明 */
    private String content;
    /** 安装包下载地址 */
    private String downloadUrl;

    /**
     * Both flags are ints, so a flag left unset reads as 0. That value means neither a new version
     * nor a forced upgrade.
     */
    public int getHasNew() {
        return hasNew;
    }

    public void setHasNew(int hasNew) {
        this.hasNew = hasNew;
    }

    public int getNeedForce() {
        return needForce;
    }

    public void setNeedForce(int needForce) {
        this.needForce = needForce;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
