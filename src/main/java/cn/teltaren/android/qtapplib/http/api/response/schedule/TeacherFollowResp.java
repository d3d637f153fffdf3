package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 关注或取消关注老师的结果
 */
public class TeacherFollowResp extends BaseResp {
}
