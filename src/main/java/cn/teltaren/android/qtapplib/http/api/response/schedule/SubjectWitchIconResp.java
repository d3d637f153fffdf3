/*
 * Carries a list of subjects that each come with an icon; the list stays null until the field is
 * set.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.SubjectWithIconBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 带图标的科目列表
 */
public class SubjectWitchIconResp extends BaseResp {
    private List<SubjectWithIconBean> items;

    public List<SubjectWithIconBean> getItems() {
        return items;
    }
}
