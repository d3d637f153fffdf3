/*
 * Holds a feedback submission: the text, how to reach the user, and screenshots already uploaded.
 * Fields start null and are filled by setters. setImages stores the given list reference itself,
 * so later changes to that list show up in this request.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

import java.util.List;

/**
 * 意见反馈请求
 */
public class SuggestReq extends BaseReq {
    private String content;
    /** 联系方式 */
    private String contact;
    /** 已上传的截图，没有时不设置 */
    private List<ImageBean> images;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }
}
