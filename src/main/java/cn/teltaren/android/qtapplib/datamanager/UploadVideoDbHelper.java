/*
 * Stores and updates per-user upload records in two ORMLite tables, UpLoadVideoBean rows and
 * CourseReplyInfoList rows, plus CourseReplayInfoBean file lists, using helpers inherited from
 * BundleDbHelper. Most query and update methods first call checkMainThread and
 * checkUserUniqueLable. They then build a QueryBuilder, UpdateBuilder or DeleteBuilder whose where
 * clause includes userUniqueLable, which limits the work to the current user's rows.
 * CourseReplyInfoList writes go through InsertCourseReplyList, which deletes by courseId and
 * inserts again, so the "update" methods for that table are read-modify-replace.
 * stopUploadVideoByAttendClass and getStopUploadVideoByAttendClass work as a pair: the first parks
 * rows at status 2 with isattendclass set, and the second returns those rows and puts them back to
 * status 1.
 */
package cn.teltaren.android.qtapplib.datamanager;

import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.android.qtapplib.bean.VideoManagerBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * getDao, queryData, insertData, deleteData, updateData, queryForAll, checkMainThread,
 * checkUserUniqueLable and the userUniqueLable field are all inherited, since none of them is
 * declared here.
 */
public class UploadVideoDbHelper extends BundleDbHelper {
    /**
     * Shared DAO slot. Most UpLoadVideoBean methods refetch it before use, because
     * getScritptInfoListByType, getUnUploadScriptFilesList and getScriptInfoListByStatus assign
     * the CourseReplyInfoList DAO to this same field.
     */
    private Dao<Object, Integer> muploadvideobean = getDao(UpLoadVideoBean.class);
    /**
     * Read only by getStopUploadCourseReplyByAttendClass. It is assigned only the
     * CourseReplyInfoList DAO, here and in that method, so unlike muploadvideobean it never points
     * at another table.
     */
    private Dao<Object, Integer> mUploadCourseReplybean = getDao(CourseReplyInfoList.class);

    /**
     * Returns the current user's UpLoadVideoBean rows whose status is anything but 4, newest dt
     * first, since orderBy with false sorts descending. T is unchecked: the rows are
     * UpLoadVideoBean whatever the caller binds T to. A failure yields the empty list, whereas
     * most list methods below yield null.
     */
    public <T> List<T> queryUpLoadVideoBean() {
        checkMainThread();
        checkUserUniqueLable();
        List<T> list = new ArrayList();
        try {
            // Refetched so the builder targets the UpLoadVideoBean table even if a script-list
            // method left the field on the CourseReplyInfoList DAO.
            muploadvideobean = getDao(UpLoadVideoBean.class);
            QueryBuilder qb = muploadvideobean.queryBuilder();
            // ne and eq are added in sequence and joined by and(), giving status <> 4 AND
            // userUniqueLable = current user.
            Where where = qb.where();
            where.ne("status", Integer.valueOf(4));
            where.and().eq("userUniqueLable", userUniqueLable);
            qb.orderBy("dt", false);
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return list;
        }
    }

    /**
     * Delete-then-insert keyed on courseid: the course's existing UpLoadVideoBean rows are removed
     * before the bean is stored. The result is 1 when insertData reports success and 0 otherwise.
     */
    public int InsertUpLoadVideoBean(UpLoadVideoBean bean) {
        deleteData(UpLoadVideoBean.class, "courseid", bean.getCourseid());
        if (insertData(UpLoadVideoBean.class, bean)) {
            return 1;
        }
        return 0;
    }

    /**
     * Same delete-then-insert on CourseReplyInfoList keyed by courseId. updateUploadFileStatus,
     * updateUploadVideo(CourseReplyInfoList) and updateFinishClassStatus4ScriptPlayer all write
     * through here.
     */
    public int InsertCourseReplyList(CourseReplyInfoList bean) {
        deleteData(CourseReplyInfoList.class, "courseId", bean.getCourseId());
        if (insertData(CourseReplyInfoList.class, bean)) {
            return 1;
        }
        return 0;
    }

    /**
     * Replaces a course's whole file list: the course's CourseReplayInfoBean rows are deleted,
     * then the list goes to the List form of insertData, hence the raw cast. The delete runs even
     * when the list is empty.
     */
    public int insertCourseReplyBean(String courseId, List<CourseReplayInfoBean> courseFilelist) {
        deleteData(CourseReplayInfoBean.class, "courseId", courseId);
        if (insertData(CourseReplayInfoBean.class, (List) courseFilelist)) {
            return 1;
        }
        return 0;
    }

    /**
     * An empty result becomes null, so callers must test for null rather than for an empty list.
     */
    public List<CourseReplayInfoBean> getScriptFilesByCourseId(String courseId) {
        List<CourseReplayInfoBean> courseFileList = queryData(CourseReplayInfoBean.class, "courseId", courseId);
        if (courseFileList == null || courseFileList.size() <= 0) {
            return null;
        }
        return courseFileList;
    }

    /**
     * Gives the first row queryData returns for the courseid, or null when there is none. The loop
     * body returns on its first pass, so it behaves as get(0).
     */
    public UpLoadVideoBean getUploadVideoByCourseId(String courseId) {
        List<UpLoadVideoBean> upLoadVideoBeans = queryData(UpLoadVideoBean.class, "courseid", courseId);
        int i = 0;
        if (upLoadVideoBeans == null || upLoadVideoBeans.size() <= 0) {
            return null;
        }
        while (i < upLoadVideoBeans.size()) {
            return upLoadVideoBeans.get(i);
        }
        return null;
    }

    /**
     * Same first-row lookup on CourseReplyInfoList. The read-modify-replace methods below start
     * from this row.
     */
    public CourseReplyInfoList getUploadCourseReplyByCourseId(String courseId) {
        List<CourseReplyInfoList> upLoadVideoBeansList = queryData(CourseReplyInfoList.class, "courseId", courseId);
        int i = 0;
        if (upLoadVideoBeansList == null || upLoadVideoBeansList.size() <= 0) {
            return null;
        }
        while (i < upLoadVideoBeansList.size()) {
            return upLoadVideoBeansList.get(i);
        }
        return null;
    }

    /**
     * Counts UpLoadVideoBean rows whose status equals 1, passed to queryData as the string "1". A
     * null or empty result gives 0. This call has no userUniqueLable condition.
     */
    public int getUploadingStatusCount() {
        List<UpLoadVideoBean> upLoadVideoBeans = queryData(UpLoadVideoBean.class, "status", "1");
        if (upLoadVideoBeans == null || upLoadVideoBeans.size() <= 0) {
            return 0;
        }
        return upLoadVideoBeans.size();
    }

    /**
     * Sets ismarge on the current user's row with this baseBeanId. Returns update()'s row count,
     * which is 0 when nothing matched or after a reported exception.
     */
    public int updateIsMargeUploadVideo(long baseBeanId, int isMarge) {
        int count;
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            UpdateBuilder udb = muploadvideobean.updateBuilder();
            udb.updateColumnValue("ismarge", Integer.valueOf(isMarge));
            Where where = udb.where();
            where.and(where.eq("baseBeanId", Long.valueOf(baseBeanId)), where.eq("userUniqueLable", userUniqueLable));
            count = udb.update();
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            count = 0;
        }
        return count;
    }

    /**
     * Moves the current user's status 1 rows to status 2 and flags them isattendclass = 1,
     * returning how many changed. getStopUploadVideoByAttendClass later finds exactly the rows
     * matching that flag and status pair.
     */
    public int stopUploadVideoByAttendClass() {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            UpdateBuilder udb = muploadvideobean.updateBuilder();
            udb.updateColumnValue("status", Integer.valueOf(2));
            udb.updateColumnValue("isattendclass", Integer.valueOf(1));
            Where where = udb.where();
            where.eq("status", Integer.valueOf(1));
            where.and().eq("userUniqueLable", userUniqueLable);
            return udb.update();
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return 0;
        }
    }

    /**
     * Returns the rows parked by stopUploadVideoByAttendClass and puts them back to status 1.
     * isattendclass stays 1, so a later stop and restore cycle matches them again. A failure gives
     * null.
     */
    public List<UpLoadVideoBean> getStopUploadVideoByAttendClass() {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            List<UpLoadVideoBean> UpLoadVideoBeanList = new ArrayList();
            QueryBuilder qb = muploadvideobean.queryBuilder();
            Where where = qb.where();
            where.and(where.eq("isattendclass", Integer.valueOf(1)), where.eq("status", Integer.valueOf(2)), where.eq("userUniqueLable", userUniqueLable));
            List<UpLoadVideoBean> templist = qb.query();
            // Copies into a fresh list, so a query with no matches returns an empty list rather
            // than null.
            if (templist != null && templist.size() > 0) {
                for (int i = 0; i < templist.size(); i++) {
                    UpLoadVideoBeanList.add(templist.get(i));
                }
            }
            // The query has to run before this update. Once the rows are back at status 1 they no
            // longer match status = 2, and the returned list would come back empty.
            UpdateBuilder udb = muploadvideobean.updateBuilder();
            udb.updateColumnValue("status", Integer.valueOf(1));
            Where where2 = udb.where();
            where2.and(where2.eq("isattendclass", Integer.valueOf(1)), where2.eq("userUniqueLable", userUniqueLable), where2.eq("status", Integer.valueOf(2)));
            // The update count is dropped; callers learn which rows were restored only from the
            // list built above.
            udb.update();
            return UpLoadVideoBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return null;
        }
    }

    /**
     * Same query-then-restore sequence as getStopUploadVideoByAttendClass, applied to
     * CourseReplyInfoList rows of the current user.
     */
    public List<CourseReplyInfoList> getStopUploadCourseReplyByAttendClass() {
        checkMainThread();
        checkUserUniqueLable();
        try {
            // Fetched only when null instead of on every call, because no method here points this
            // field at another table.
            if (this.mUploadCourseReplybean == null) {
                this.mUploadCourseReplybean = getDao(CourseReplyInfoList.class);
            }
            List<CourseReplyInfoList> UpLoadCourseReplyBeanList = new ArrayList();
            QueryBuilder qb = this.mUploadCourseReplybean.queryBuilder();
            Where where = qb.where();
            where.and(where.eq("isattendclass", Integer.valueOf(1)), where.eq("status", Integer.valueOf(2)), where.eq("userUniqueLable", userUniqueLable));
            List<CourseReplyInfoList> templist = qb.query();
            if (templist != null && templist.size() > 0) {
                for (int i = 0; i < templist.size(); i++) {
                    UpLoadCourseReplyBeanList.add(templist.get(i));
                }
            }
            UpdateBuilder udb = this.mUploadCourseReplybean.updateBuilder();
            udb.updateColumnValue("status", Integer.valueOf(1));
            Where where2 = udb.where();
            where2.and(where2.eq("isattendclass", Integer.valueOf(1)), where2.eq("userUniqueLable", userUniqueLable), where2.eq("status", Integer.valueOf(2)));
            udb.update();
            return UpLoadCourseReplyBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return null;
        }
    }

    /**
     * Sets isrepair on the current user's row with this baseBeanId and returns the updated row
     * count, or 0 after an exception.
     */
    public int updateIsRepairUploadVideo(long baseBeanId, int isRepair) {
        int count;
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            UpdateBuilder udb = muploadvideobean.updateBuilder();
            udb.updateColumnValue("isrepair", Integer.valueOf(isRepair));
            Where where = udb.where();
            where.and(where.eq("baseBeanId", Long.valueOf(baseBeanId)), where.eq("userUniqueLable", userUniqueLable));
            count = udb.update();
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            count = 0;
        }
        return count;
    }

    /**
     * Read-modify-replace on the course's CourseReplyInfoList row. The fetched row gets type,
     * status and finishdt, then is deleted and reinserted by courseId. Returns
     * InsertCourseReplyList's 1 or 0, and 0 when the course has no row or an exception is caught.
     */
    public int updateUploadFileStatus(String courseId, int uploadStatus, int uploadType, long finishDt) {
        checkMainThread();
        checkUserUniqueLable();
        // Only status 2 is logged under the ScriptFileUploadService tag before the write.
        if (uploadStatus == 2) {
            DebugUtils.printLogE("ScriptFileUploadService", "updateUploadFileStatus status = " + uploadStatus);
        }
        try {
            CourseReplyInfoList uploadVideo = getUploadCourseReplyByCourseId(courseId);
            if (uploadVideo != null) {
                uploadVideo.setType(uploadType);
                uploadVideo.setStatus(uploadStatus);
                uploadVideo.setFinishdt(finishDt);
                return InsertCourseReplyList(uploadVideo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            DebugUtils.printLogE("ScriptFileUploadService", e.toString());
        }
        return 0;
    }

    /**
     * Writes the final upload outcome onto the current user's row matched by baseBeanId. All seven
     * columns are set whatever their values, so this replaces filepath and fileUrl outright,
     * unlike the selective updateUploadVideo.
     */
    public int updateFinishedUploadVideo(long uploadBaseId, String filePath, String fileUrl, long fileId, int type, int status, int isSyncSuc, long finishDt) {
        int count;
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            UpdateBuilder udb = muploadvideobean.updateBuilder();
            udb.updateColumnValue("type", Integer.valueOf(type));
            udb.updateColumnValue("status", Integer.valueOf(status));
            udb.updateColumnValue("fileId", Long.valueOf(fileId));
            udb.updateColumnValue("filepath", filePath);
            udb.updateColumnValue("fileUrl", fileUrl);
            udb.updateColumnValue("finishdt", Long.valueOf(finishDt));
            udb.updateColumnValue("issyncsuc", Integer.valueOf(isSyncSuc));
            Where where = udb.where();
            where.and(where.eq("baseBeanId", Long.valueOf(uploadBaseId)), where.eq("userUniqueLable", userUniqueLable));
            count = udb.update();
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            count = 0;
        }
        return count;
    }

    /**
     * Selective update by baseBeanId: type and status are always written, the other columns only
     * when the bean carries a positive number or a non-empty string. For example, percent 0,
     * filesize 12.5 and an empty filepath change type, status and filesize, while the stored
     * percent and filepath stay.
     */
    public int updateUploadVideo(UpLoadVideoBean bean) {
        int count = 0;
        checkMainThread();
        checkUserUniqueLable();
        if (bean != null) {
            try {
                muploadvideobean = getDao(UpLoadVideoBean.class);
                UpdateBuilder udb = muploadvideobean.updateBuilder();
                udb.updateColumnValue("type", Integer.valueOf(bean.getType()));
                udb.updateColumnValue("status", Integer.valueOf(bean.getStatus()));
                // A percent of 0 or less keeps the stored value, so this method cannot bring
                // percent back to 0. updateUploadVideoFormCompleteToUnComplete writes the zero.
                int i = bean.getPercent();
                if (i > 0) {
                    udb.updateColumnValue("percent", Integer.valueOf(i));
                }
                double downloadedFileSize = bean.getDownloadedfilesize();
                if (downloadedFileSize > 0.0) {
                    udb.updateColumnValue("downloadedfilesize", Double.valueOf(downloadedFileSize));
                }
                // videoTime holds the file path first and is then reused for the video time.
                String videoTime;
                if (bean.getFilepath() != null) {
                    videoTime = bean.getFilepath();
                    if (videoTime.length() > 0) {
                        udb.updateColumnValue("filepath", videoTime);
                    }
                }
                double size = bean.getFilesize();
                if (size > 0.0) {
                    udb.updateColumnValue("filesize", Double.valueOf(size));
                }
                if (bean.getVideotime() != null) {
                    videoTime = bean.getVideotime();
                    if (videoTime.length() > 0) {
                        udb.updateColumnValue("videotime", videoTime);
                    }
                }
                Where where = udb.where();
                where.and(where.eq("baseBeanId", Integer.valueOf(bean.getBaseBeanId())), where.eq("userUniqueLable", userUniqueLable));
                count = udb.update();
            } catch (Exception e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
        return count;
    }

    /**
     * Writes the whole bean with InsertCourseReplyList's delete-and-insert by courseId. A null
     * bean returns 0 without touching the table.
     */
    public int updateUploadVideo(CourseReplyInfoList bean) {
        int count = 0;
        checkMainThread();
        checkUserUniqueLable();
        if (bean != null) {
            try {
                count = InsertCourseReplyList(bean);
            } catch (Exception e) {
                e.printStackTrace();
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
        }
        return count;
    }

    /**
     * Sets issyncsuc on the current user's row with this baseBeanId and returns the row count, 0
     * on failure.
     */
    public int updateSyncStatus(long baseBeanId, int syncStatus) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            UpdateBuilder udb = muploadvideobean.updateBuilder();
            udb.updateColumnValue("issyncsuc", Integer.valueOf(syncStatus));
            Where where = udb.where();
            where.and(where.eq("baseBeanId", Long.valueOf(baseBeanId)), where.eq("userUniqueLable", userUniqueLable));
            return udb.update();
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return 0;
        }
    }

    /**
     * Sets isfinishclass on one row chosen by baseBeanId and the current user.
     */
    public int updateFinishClassStatus(long baseBeanId, int isFinishClass) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            UpdateBuilder udb = muploadvideobean.updateBuilder();
            udb.updateColumnValue("isfinishclass", Integer.valueOf(isFinishClass));
            Where where = udb.where();
            where.and(where.eq("baseBeanId", Long.valueOf(baseBeanId)), where.eq("userUniqueLable", userUniqueLable));
            return udb.update();
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return 0;
        }
    }

    /**
     * Same flag for every current-user row that shares the courseid; the returned count covers all
     * of them.
     */
    public int updateFinishClassStatus(String courseid, int isFinishClass) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            UpdateBuilder udb = muploadvideobean.updateBuilder();
            udb.updateColumnValue("isfinishclass", Integer.valueOf(isFinishClass));
            Where where = udb.where();
            where.eq("courseid", courseid);
            where.and().eq("userUniqueLable", userUniqueLable);
            return udb.update();
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return 0;
        }
    }

    /**
     * Read-modify-replace like updateUploadFileStatus, but it also sets isfinishclass and leaves
     * finishdt alone. Returns InsertCourseReplyList's 1 or 0, or 0 after any exception has been
     * reported.
     */
    public int updateFinishClassStatus4ScriptPlayer(String courseId, int isFinishClass, int uploadStatus, int uploadType) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            if (uploadStatus == 2) {
                DebugUtils.printLogE("ScriptFileUploadService", "updateFinishClassStatus4ScriptPlayer status = " + uploadStatus);
            }
            CourseReplyInfoList uploadVideo = getUploadCourseReplyByCourseId(courseId);
            uploadVideo.setIsfinishclass(isFinishClass);
            uploadVideo.setType(uploadType);
            uploadVideo.setStatus(uploadStatus);
            return InsertCourseReplyList(uploadVideo);
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return 0;
        }
    }

    /**
     * Only the bean's courseId is used, and every CourseReplyInfoList row with it is deleted. The
     * result is 1 unless deleteData throws.
     */
    public int deleteUploadScriptFile(CourseReplyInfoList bean) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            deleteData(CourseReplyInfoList.class, "courseId", bean.getCourseId());
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return 0;
        }
    }

    /**
     * Returns 1 whenever delete() runs, even if no row matched, because its count is dropped. It
     * returns 0 only after an exception.
     */
    public int deleteUploadVideo(long baseBeanId) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            DeleteBuilder deleteBuilder = muploadvideobean.deleteBuilder();
            Where where = deleteBuilder.where();
            where.and(where.eq("baseBeanId", Long.valueOf(baseBeanId)), where.eq("userUniqueLable", userUniqueLable));
            deleteBuilder.delete();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return 0;
        }
    }

    /**
     * Same as the id form but keyed by videoname, so every current-user row with that name is
     * removed.
     */
    public int deleteUploadVideo(String videoname) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            DeleteBuilder deleteBuilder = muploadvideobean.deleteBuilder();
            Where where = deleteBuilder.where();
            where.and(where.eq("videoname", videoname), where.eq("userUniqueLable", userUniqueLable));
            deleteBuilder.delete();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return 0;
        }
    }

    /**
     * The delete builder gets no where clause, so rows of every userUniqueLable go, not just the
     * current user's.
     */
    public int deleteAllUpvideo() {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            muploadvideobean.deleteBuilder().delete();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return 0;
        }
    }

    /**
     * Queries CourseReplyInfoList through the shared muploadvideobean field and leaves it on that
     * DAO until an UpLoadVideoBean method refetches. Filters on type, current user and isTeacher =
     * 0. Type 3 sorts by newest finishdt first; any other type sorts by ascending baseBeanId.
     */
    public List<CourseReplyInfoList> getScritptInfoListByType(int type) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(CourseReplyInfoList.class);
            List<CourseReplyInfoList> UpLoadVideoBeanList = new ArrayList();
            QueryBuilder qb = muploadvideobean.queryBuilder();
            Where where = qb.where();
            where.and(where.eq("type", Integer.valueOf(type)), where.eq("userUniqueLable", userUniqueLable), where.eq("isTeacher", Integer.valueOf(0)));
            if (type == 3) {
                qb.orderBy("finishdt", false);
            } else {
                qb.orderBy("baseBeanId", true);
            }
            List<CourseReplyInfoList> templist = qb.query();
            if (templist != null && templist.size() > 0) {
                for (int i = 0; i < templist.size(); i++) {
                    UpLoadVideoBeanList.add(templist.get(i));
                }
            }
            return UpLoadVideoBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return null;
        }
    }

    /**
     * Same ordering rule on UpLoadVideoBean rows, filtered only by type and user. No match gives
     * an empty list and a failure gives null.
     */
    public List<UpLoadVideoBean> getTypeAll(int type) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            List<UpLoadVideoBean> UpLoadVideoBeanList = new ArrayList();
            QueryBuilder qb = muploadvideobean.queryBuilder();
            Where where = qb.where();
            where.eq("type", Integer.valueOf(type));
            where.and().eq("userUniqueLable", userUniqueLable);
            if (type == 3) {
                qb.orderBy("finishdt", false);
            } else {
                qb.orderBy("baseBeanId", true);
            }
            List<UpLoadVideoBean> templist = qb.query();
            if (templist != null && templist.size() > 0) {
                for (int i = 0; i < templist.size(); i++) {
                    UpLoadVideoBeanList.add(templist.get(i));
                }
            }
            return UpLoadVideoBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return null;
        }
    }

    /**
     * Selects type = ? AND current user AND isfinishclass = 0 AND (isrepair = 1 OR ismarge = 1).
     * where.or pops the last two pushed clauses, then and() joins the four clauses left.
     */
    public List<UpLoadVideoBean> getTypeByMergeAndRepair(int type) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            List<UpLoadVideoBean> UpLoadVideoBeanList = new ArrayList();
            QueryBuilder qb = muploadvideobean.queryBuilder();
            Where where = qb.where();
            where.and(where.eq("type", Integer.valueOf(type)), where.eq("userUniqueLable", userUniqueLable), where.eq("isfinishclass", Integer.valueOf(0)), where.or(where.eq("isrepair", Integer.valueOf(1)), where.eq("ismarge", Integer.valueOf(1))));
            List<UpLoadVideoBean> templist = qb.query();
            if (templist != null && templist.size() > 0) {
                for (int i = 0; i < templist.size(); i++) {
                    UpLoadVideoBeanList.add(templist.get(i));
                }
            }
            return UpLoadVideoBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return null;
        }
    }

    /**
     * Selects the current user's CourseReplyInfoList rows with status at most 2, isfinishclass 0
     * and isTeacher 0, using le rather than eq.
     */
    public List<CourseReplyInfoList> getUnUploadScriptFilesList() {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(CourseReplyInfoList.class);
            List<CourseReplyInfoList> UpLoadVideoBeanList = new ArrayList();
            QueryBuilder qb = muploadvideobean.queryBuilder();
            Where where = qb.where();
            where.and(where.le("status", Integer.valueOf(2)), where.eq("userUniqueLable", userUniqueLable), where.eq("isfinishclass", Integer.valueOf(0)), where.eq("isTeacher", Integer.valueOf(0)));
            List<CourseReplyInfoList> templist = qb.query();
            if (templist != null && templist.size() > 0) {
                for (int i = 0; i < templist.size(); i++) {
                    UpLoadVideoBeanList.add(templist.get(i));
                }
            }
            return UpLoadVideoBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return null;
        }
    }

    /**
     * Same filter as getUnUploadScriptFilesList, but with an exact status match instead of an
     * upper bound.
     */
    public List<CourseReplyInfoList> getScriptInfoListByStatus(int status) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(CourseReplyInfoList.class);
            List<CourseReplyInfoList> UpLoadVideoBeanList = new ArrayList();
            QueryBuilder qb = muploadvideobean.queryBuilder();
            Where where = qb.where();
            where.and(where.eq("status", Integer.valueOf(status)), where.eq("userUniqueLable", userUniqueLable), where.eq("isfinishclass", Integer.valueOf(0)), where.eq("isTeacher", Integer.valueOf(0)));
            List<CourseReplyInfoList> templist = qb.query();
            if (templist != null && templist.size() > 0) {
                for (int i = 0; i < templist.size(); i++) {
                    UpLoadVideoBeanList.add(templist.get(i));
                }
            }
            return UpLoadVideoBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return null;
        }
    }

    /**
     * Counterpart of getTypeByMergeAndRepair fixed to type 2: a status match on unfinished rows
     * with neither isrepair nor ismarge set.
     */
    public List<UpLoadVideoBean> getUploadListByStatus(int status) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            List<UpLoadVideoBean> UpLoadVideoBeanList = new ArrayList();
            QueryBuilder qb = muploadvideobean.queryBuilder();
            Where where = qb.where();
            where.and(where.eq("status", Integer.valueOf(status)), where.eq("userUniqueLable", userUniqueLable), where.eq("type", Integer.valueOf(2)), where.eq("isfinishclass", Integer.valueOf(0)), where.eq("isrepair", Integer.valueOf(0)), where.eq("ismarge", Integer.valueOf(0)));
            List<UpLoadVideoBean> templist = qb.query();
            if (templist != null && templist.size() > 0) {
                for (int i = 0; i < templist.size(); i++) {
                    UpLoadVideoBeanList.add(templist.get(i));
                }
            }
            return UpLoadVideoBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return null;
        }
    }

    /**
     * Same flags as getUploadListByStatus, with the type as a parameter and no status condition.
     */
    public List<UpLoadVideoBean> getUploadListByType(int type) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            List<UpLoadVideoBean> UpLoadVideoBeanList = new ArrayList();
            QueryBuilder qb = muploadvideobean.queryBuilder();
            Where where = qb.where();
            where.and(where.eq("userUniqueLable", userUniqueLable), where.eq("type", Integer.valueOf(type)), where.eq("isfinishclass", Integer.valueOf(0)), where.eq("isrepair", Integer.valueOf(0)), where.eq("ismarge", Integer.valueOf(0)));
            List<UpLoadVideoBean> templist = qb.query();
            if (templist != null && templist.size() > 0) {
                for (int i = 0; i < templist.size(); i++) {
                    UpLoadVideoBeanList.add(templist.get(i));
                }
            }
            return UpLoadVideoBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            return null;
        }
    }

    /**
     * Every UpLoadVideoBean row via queryForAll, with no user filter and no thread or user checks.
     */
    public List<UpLoadVideoBean> getAllUploadList() {
        return queryForAll(UpLoadVideoBean.class);
    }

    /**
     * isTeacher is passed to queryData as the string "0"; this call adds no user filter.
     */
    public List<CourseReplyInfoList> getAllUploadScriptList() {
        return queryData(CourseReplyInfoList.class, "isTeacher", "0");
    }

    /**
     * Hands the bean to updateData with the column name and value that pick which UpLoadVideoBean
     * rows change.
     */
    public void UpdateUpLoadVideoBean(UpLoadVideoBean bean, String whereFileName, String whereFileValue) {
        updateData(UpLoadVideoBean.class, bean, whereFileName, whereFileValue);
    }

    /**
     * Removes UpLoadVideoBean rows whose named column equals deletePrams, through the class-keyed
     * deleteData.
     */
    public void deleteData(UpLoadVideoBean bean, String whereFileName, String deletePrams) {
        deleteData(UpLoadVideoBean.class, whereFileName, deletePrams);
    }

    /**
     * Resets every row of the current user to type 2 and status 2, with zero percent and sizes,
     * empty filepath and fileUrl, and issyncsuc 0. It also sets isrepair, ismarge and
     * isfinishclass to 1. With isfinishclass at 1, these rows fall out of getTypeByMergeAndRepair,
     * getUploadListByStatus and getUploadListByType, which all require 0, until
     * updateFinishClassStatus clears it.
     */
    public int updateUploadVideoFormCompleteToUnComplete() {
        int count = 0;
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            UpdateBuilder udb = muploadvideobean.updateBuilder();
            udb.updateColumnValue("type", Integer.valueOf(2));
            udb.updateColumnValue("status", Integer.valueOf(2));
            udb.updateColumnValue("percent", Integer.valueOf(0));
            udb.updateColumnValue("filesize", Integer.valueOf(0));
            udb.updateColumnValue("downloadedfilesize", Integer.valueOf(0));
            udb.updateColumnValue("filepath", "");
            udb.updateColumnValue("fileUrl", "");
            udb.updateColumnValue("isrepair", Integer.valueOf(1));
            udb.updateColumnValue("ismarge", Integer.valueOf(1));
            udb.updateColumnValue("issyncsuc", Integer.valueOf(0));
            udb.updateColumnValue("isfinishclass", Integer.valueOf(1));
            Where where = udb.where();
            where.eq("userUniqueLable", userUniqueLable);
            count = udb.update();
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
        }
        return count;
    }

    /**
     * Clears issyncsuc on the current user's type 3 rows and returns how many changed, 0 after an
     * exception.
     */
    public int updateTestSyncStatus() {
        int count = 0;
        checkMainThread();
        checkUserUniqueLable();
        try {
            muploadvideobean = getDao(UpLoadVideoBean.class);
            UpdateBuilder udb = muploadvideobean.updateBuilder();
            udb.updateColumnValue("issyncsuc", Integer.valueOf(0));
            Where where = udb.where();
            where.eq("type", Integer.valueOf(3));
            where.and().eq("userUniqueLable", userUniqueLable);
            count = udb.update();
        } catch (Exception e) {
            e.printStackTrace();
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
        }
        return count;
    }

    /**
     * Sets videothumburl on every current-user row of the course. Failures are only printed, not
     * sent to ReportHelper, and return 0.
     */
    public int updateVideoThumbUrl(String courseid, String videothumburl) {
        checkMainThread();
        checkUserUniqueLable();
        try {
            // the field may hold the CourseReplyInfoList dao set by the script queries
            this.muploadvideobean = getDao(UpLoadVideoBean.class);
            UpdateBuilder udb = this.muploadvideobean.updateBuilder();
            udb.updateColumnValue("videothumburl", videothumburl);
            Where where = udb.where();
            where.eq("courseid", courseid);
            where.and().eq("userUniqueLable", userUniqueLable);
            return udb.update();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Matches on baseBeanId, passed to updateData as a string built by concatenating with an empty
     * string.
     */
    public void updateVideoManagerBean(VideoManagerBean bean) {
        updateData(VideoManagerBean.class, bean, "baseBeanId", "" + bean.getBaseBeanId());
    }
}
