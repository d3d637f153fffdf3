/*
 * Reads and writes course replay and download records in local storage, each method building a new
 * database helper for its single call and returning that helper's result directly.
 * saveDownloadFileInfo and saveCourseReplies delete rows under the same key before inserting, so
 * saving again replaces the stored record instead of adding to it; saveCourseReplyList inserts
 * without deleting first.
 */
package cn.teltaren.android.qtapplib.model.local;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.util.List;

public class LocalCourseDataSource implements ConfCallbacks{


    public CourseReplyInfoList getUploadCourseReply(String courseId) {
        UploadVideoDbHelper uploadVideoDbHelper = new UploadVideoDbHelper();
        return uploadVideoDbHelper.getUploadCourseReplyByCourseId(courseId);
    }

    public boolean saveDownloadFileInfo(DownloadFileInfoBean downloadFileInfoBean) {
        BundleDbHelper bundleDbHelper = new BundleDbHelper();
        // Replace any existing record for this file
        bundleDbHelper.deleteData(DownloadFileInfoBean.class, "file_id", downloadFileInfoBean.getFile_id());
        DebugUtils.printLogD("czq", "insertDownloadFileInfo, total size = " + downloadFileInfoBean.getFinished_size());
        return bundleDbHelper.insertData(DownloadFileInfoBean.class,downloadFileInfoBean);
    }

    public DownloadFileInfoBean loadDownloadFileInfo(String course_id) {
        BundleDbHelper bundleDbHelper = new BundleDbHelper();
        // The value is matched against the file_id column, the key saveDownloadFileInfo deletes
        // and reinserts by; only the first row is used, and a null or empty result gives null.
        List list = bundleDbHelper.queryDataNoRole(DownloadFileInfoBean.class, "file_id", course_id);
        if (list != null && list.size()>0){
            return (DownloadFileInfoBean) list.get(0);
        }
        return null;
    }

    public int saveCourseReplyList(CourseReplyInfoList list) {
        UploadVideoDbHelper helper = new UploadVideoDbHelper();
        // Unlike saveCourseReplies, nothing is removed first, so whether repeated saves duplicate
        // rows depends on the helper.
        return helper.InsertCourseReplyList(list);
    }

    public int saveCourseReplies(String courseId, List<CourseReplayInfoBean> beanList) {
        UploadVideoDbHelper helper = new UploadVideoDbHelper();
        // Deletion runs before insertion, so if the insert fails the earlier replies for this
        // course are already gone.
        helper.deleteData(CourseReplayInfoBean.class,"courseId",courseId);
        return helper.insertCourseReplyBean(courseId, beanList);
    }

    public List<CourseReplayInfoBean> getScriptFiles(String course_id) {
        UploadVideoDbHelper uploadVideoDbHelper = new UploadVideoDbHelper();
        return uploadVideoDbHelper.getScriptFilesByCourseId(course_id);
    }
}
