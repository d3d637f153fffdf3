package cn.teltaren.qfd.teaching.task;

import android.os.AsyncTask;

import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;

/**
 * 开始上课时建立本课的回放记录(上传列表中的一项)
 * <p>
 * params are (OTMScheduleDto, the lesson state, cover URL): the lesson's replay record is stored idle,
 * with the lesson's title and the cover; the end of class fills in its file list.
 */
public class CourseReplyUploadTask extends AsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) {
        OTMScheduleDto course = (OTMScheduleDto) params[0];
        CourseReplyInfoList replyInfoList = new CourseReplyInfoList();
        replyInfoList.setCourseId(course.getCourseId());
        replyInfoList.setVideoname(course.getTitle());
        replyInfoList.setType(2);
        replyInfoList.setStatus(CourseReplyInfoList.STATUS_IDLE);
        replyInfoList.setVideothumburl((String) params[2]);
        new UploadVideoDbHelper().updateUploadVideo(replyInfoList);
        return null;
    }
}
