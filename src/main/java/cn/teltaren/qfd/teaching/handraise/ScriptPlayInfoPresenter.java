/*
 * Fetches a course's replay file list and downloads its pages, pictures, doodles and IM logs into
 * the course's script folder one file at a time, with the voice track fetched separately; after
 * class it builds and stores the list of local replay files for upload. The download chain runs
 * init, onCourseReplyLoaded, queryDownloadInfo, onDownloadInfoLoaded, then repeated downloadNext
 * steps, driven by handler messages and by onTaskStateChanged callbacks from the
 * ScriptDownloadManager singleton. pendingDownloadList is the shared queue: its head is the file
 * in flight, and most completions, skips and errors remove it before the next message is posted.
 * Progress reaches the TransferListener as onProgress for the queue, onPaused for the voice file
 * and onFailed for single-page retries. The two AsyncTasks write replay records to the upload
 * database on a worker thread, and only SaveReplayTask then starts the upload service.
 */
package cn.teltaren.qfd.teaching.handraise;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.CoursePictureBean;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.course1v1.Course1V1Bean;
import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.TransferContract;
import cn.teltaren.android.qtapplib.datamanager.DownloadFileDbHelper;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.impl.ScriptDownloadManager;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.scriptplayer.ScriptFileLocator;
import cn.teltaren.android.qtapplib.service.ScriptFileUploadService;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements three callback interfaces: TaskCallback receives per-task states from
 * ScriptDownloadManager, and the ConfCallbacks listeners receive the reply list and download info
 * that dataModel fetches. One instance serves one course at a time, because courseId, the queue
 * and the size counters are plain fields.
 */
public class ScriptPlayInfoPresenter implements ScriptDownloadManager.TaskCallback, ConfCallbacks.DownloadListener2, ConfCallbacks.CourseReplyListener {

    /**
     * Message codes that handleMessage dispatches on. MSG_START_DOWNLOAD resets the byte counter
     * before the first downloadNext, while MSG_DOWNLOAD_NEXT continues without resetting it.
     */
    public static final int MSG_START_DOWNLOAD = 100;
    public static final int MSG_QUERY_DOWNLOAD_INFO = 101;
    public static final int MSG_DOWNLOAD_NEXT = 102;
    public static final int MSG_START_UPLOAD_SERVICE = 103;

    private static final String TAG = "ScriptPlayInfoPresenter";

    private String courseName;

    /**
     * Set by init and overwritten by either replay task on its worker thread. It names the script
     * folder in getLocalPath and is the course id passed to the upload service.
     */
    private String courseId;

    /**
     * Source of the reply list and the download info; this presenter passes itself as the callback
     * for both requests.
     */
    private final ReplayManager dataModel;

    /**
     * totalSize is the byte sum of every non-voice entry, computed by classifyCourseData, and it
     * is the denominator of queue progress. voiceSize is the size of the type-7 entry and is used
     * only for the voice download record.
     */
    private long totalSize = 0;
    private long voiceSize = 0;

    private FileDownloadListener downloadListener;
    /**
     * Bytes of queue files already finished in this run. MSG_START_DOWNLOAD resets it to 0, and it
     * is added to the current task's soFarBytes to give overall progress.
     */
    private long downloadedSize = 0;
    /**
     * Created by queryDownloadInfo and null until then, so startVoiceDownload,
     * resolveVoiceAndCover and saveVoiceInfoToDb depend on that step having run. It is also passed
     * to every startDownload call.
     */
    private DownloadFileInfoBean downloadFileInfo;

    /**
     * The download queue; index 0 is the entry being fetched or examined. onCourseReplyLoaded
     * replaces it with a copy of the reply list, so removing entries does not alter replyInfoList.
     */
    private ArrayList<CourseReplayInfoBean> pendingDownloadList = new ArrayList<CourseReplayInfoBean>();
    /**
     * Filled by classifyCourseData. Entries are appended without clearing, so a second
     * classification adds to what is already here.
     */
    private ArrayList<CourseReplayInfoBean> coursewareList = new ArrayList<CourseReplayInfoBean>();
    private ArrayList<CourseReplayInfoBean> pictureList = new ArrayList<CourseReplayInfoBean>();
    /**
     * Last reply list received. downloadNext does nothing while it is null, and retryPageDownload
     * searches it for pages.
     */
    private CourseReplyInfoList replyInfoList;

    /**
     * Set only by release and never cleared here, so after release every downloadNext returns at
     * once.
     */
    private boolean paused = false;

    private Context context;
    private TransferContract.TransferListener listener;

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the presenter, and every queue step runs there one at a time. Steps post
     * MSG_DOWNLOAD_NEXT instead of calling downloadNext directly, so a long run of skipped entries
     * unwinds through the message loop instead of growing the call stack.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START_DOWNLOAD) {
                // Restarts the byte count so a new run's progress starts from zero even if an
                // earlier run had finished files.
                downloadedSize = 0;
                downloadNext();
            } else if (msg.what == MSG_QUERY_DOWNLOAD_INFO) {
                queryDownloadInfo();
            } else if (msg.what == MSG_DOWNLOAD_NEXT) {
                downloadNext();
            } else if (msg.what == MSG_START_UPLOAD_SERVICE) {
                // Starts the upload service with the same command and course extras as
                // SaveReplayTask.onSaveFinished.
                Intent intent = new Intent(context, ScriptFileUploadService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("cmd", ScriptFileUploadService.STATE_UPLOADING);
                bundle.putString("courseId", courseId);
                intent.putExtras(bundle);
                context.startService(intent);
                ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920005, courseId, "下课后，回放数据上传服务启动", false);
            }
        }
    };
    /**
     * Queue length at the moment the reply list arrived.
     */
    private int totalCount = 0;
    private String voiceUrl = "";


    /**
     * Registers with the ScriptDownloadManager singleton, so task callbacks arrive here for the
     * presenter's whole life; release must run to unregister it.
     */
    public ScriptPlayInfoPresenter(Context context, ReplayManager model, TransferContract.TransferListener transferListener) {
        this.dataModel = model;
        this.context = context;
        this.listener = transferListener;
        ScriptDownloadManager.getInstance().addListener(this);
    }

    /**
     * Calls pauseAll on the shared manager, then sets paused so that MSG_DOWNLOAD_NEXT messages
     * still queued return without starting a download. Finally it stops receiving task callbacks.
     */
    public void release() {
        ScriptDownloadManager.getInstance().pauseAll();
        paused = true;
        DebugUtils.printLogD("czq", "release download-----");
        ScriptDownloadManager.getInstance().removeListener(this);

    }

    /**
     * Must run before any download step. It fixes the course name and id used by every local path
     * and record, then asks dataModel for the reply list; onCourseReplyLoaded continues the chain.
     */
    public void init(String courseName,String courseId){
        this.courseName = courseName;
        this.courseId = courseId;
        dataModel.fetchPlayInfo(context, this);
    }

    /**
     * Builds a fresh record whose file id is the course id and whose name is the course name,
     * keeps it in downloadFileInfo, then asks dataModel for the server's download info;
     * onDownloadInfoLoaded continues the chain.
     */
    private void queryDownloadInfo() {
        downloadFileInfo = createDownloadInfo(null, courseName, new Date(), courseName + courseId + ".mp4", courseId);
        dataModel.fetchDownloadFile(context, courseId, downloadFileInfo, this);
        ReportHelper.logDebug(TAG, "queryDownloadInfo courseid = " + courseId);
    }

    /**
     * Sorts reply entries into lists and computes the size totals. Example: courseware 100 bytes,
     * picture 50, doodle 30 and voice 300 give totalSize 180 and voiceSize 300. The voice size is
     * kept apart because the queue never downloads it. If there are several type-7 entries, the
     * size of the last one is kept.
     */
    private void classifyCourseData(CourseReplyInfoList replyInfo) {
        replyInfoList = replyInfo;
        // Only totalSize is reset here; voiceSize keeps its old value when the new list has no
        // voice entry.
        totalSize = 0;
        for (int i = 0, size = replyInfo.getCourseDataUrl().size(); i < size; i++) {
            CourseReplayInfoBean bean = new ArrayList<CourseReplayInfoBean>(replyInfo.getCourseDataUrl()).get(i);
            // Types 1 and 9 both map to courseware page images in getLocalPath, so they share
            // coursewareList.
            if (1 == bean.getType() || 9 == bean.getType()) {
                coursewareList.add(bean);
            } else if (2 == bean.getType()) {
                pictureList.add(bean);
            } else if (7 == bean.getType()) {
                voiceSize = bean.getSize();
            }
            // Excluding type 7 keeps the total equal to the bytes the queue can actually download,
            // so progress can reach totalSize.
            if (7 != bean.getType()) {
                totalSize += bean.getSize();
            }
        }
    }

    /**
     * Returns the field itself, so callers see entries added by later classifications.
     */
    public ArrayList<CourseReplayInfoBean> getCoursewareList() {
        return coursewareList;
    }

    public ArrayList<CourseReplayInfoBean> getPictureList() {
        return pictureList;
    }

    /**
     * Lets outside code resume the queue at its current head, for example after an error left the
     * head in place. It has no effect once release has set paused.
     */
    public void requestNextDownload() {
        Message msg = new Message();
        msg.what = MSG_DOWNLOAD_NEXT;
        handler.sendMessage(msg);
    }

    /**
     * 老师结束课程，保存回放数据
     */
    public class SaveReplayTask extends AsyncTask<Object, Void, Void> {

        /**
         * Runs the save on a worker thread. onPostExecute then runs on the main thread and starts
         * the upload service whether or not saving succeeded.
         */
        @Override
        protected Void doInBackground(Object... params) {
            return saveReplayData(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveFinished(result);
        }

        /**
         * Expects params[0] to be an OlineBean and params[1] an OTMScheduleDto, the order
         * saveFinishedClassReplay passes to execute. A wrong order throws ClassCastException
         * before the try block.
         */
        protected Void saveReplayData(Object... params) {
            OTMScheduleDto course = (OTMScheduleDto) params[1];
            OlineBean olineBean = (OlineBean) params[0];
            try {
                // Writes the outer courseId so onSaveFinished can pass it to the upload service.
                courseId = course.getCourseId();
                // 保存回放信息
                CourseReplyInfoList replyInfoList = new CourseReplyInfoList();
                replyInfoList.setCourseId(course.getCourseId());
                replyInfoList.setVideoname(course.getTitle());
                replyInfoList.setType(2);
                replyInfoList.setStatus(2);
                // isfinishclass is 0 here and 1 in TeacherLeaveReplayTask; that flag is the only
                // field that differs between the two records.
                replyInfoList
                        .setIsfinishclass(0);
                // 封面
                replyInfoList.setVideothumburl(olineBean
                        .getTeacherCoursewaresUrls().get(0));
                // Reached only if the cover lookup succeeded. With no teacher courseware, get(0)
                // throws, the catch reports it, nothing is written, and onPostExecute still starts
                // the service.
                ArrayList<CourseReplayInfoBean> courseList = buildReplayList(olineBean, course, replyInfoList);

                replyInfoList.setCourseDataUrl(courseList);
                // The summary record is stored first, then the per-file entries are stored under
                // the same course id.
                UploadVideoDbHelper mDBHelper = new UploadVideoDbHelper();
                mDBHelper.updateUploadVideo(replyInfoList);

                mDBHelper.insertCourseReplyBean(course.getCourseId(), courseList);
                ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920003, course.getCourseId(), "生成回放数据列表", false);

            } catch (Exception e) {
                // Any failure while building or storing is logged, reported and swallowed;
                // doInBackground still returns null, so onPostExecute runs.
                DebugUtils.d("czq", e.toString());
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }
            return null;
        }

        /**
         * Runs on the main thread after saving. It reads courseId as saveReplayData set it, so the
         * service receives the id of the course just saved.
         */
        protected void onSaveFinished(Void result) {
            super.onPostExecute(result);
            // 启动服务
            Intent intent = new Intent(context, ScriptFileUploadService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", ScriptFileUploadService.STATE_UPLOADING);
            bundle.putString("courseId", courseId);
            intent.putExtras(bundle);
            context.startService(intent);
            ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920005, courseId, "下课后，回放数据上传服务启动", false);
        }
    }

    /**
     * 下课后保存回放数据并启动上传服务
     */
    public void saveFinishedClassReplay(OlineBean olineBean, OTMScheduleDto course) {
        // Passes the beans in the [online data, schedule] order that the task's casts expect.
        new SaveReplayTask().execute(olineBean, course);
    }

    public void saveFinishedClassReplay(OlineBean olineBean, Course1V1Bean course) {
        // The task reads a schedule; a one-to-one course carries only its id, so no title.
        OTMScheduleDto schedule = new OTMScheduleDto();
        schedule.setCourseId(course.getCourseId());
        new SaveReplayTask().execute(olineBean, schedule);
    }

    public void saveLeaveClassReplay(OlineBean olineBean, Course1V1Bean course) {
        // Wraps the one-to-one course in a schedule that holds only its id, because
        // TeacherLeaveReplayTask casts params[1] to OTMScheduleDto.
        OTMScheduleDto schedule = new OTMScheduleDto();
        schedule.setCourseId(course.getCourseId());
        new TeacherLeaveReplayTask().execute(olineBean, schedule);
    }

    public void saveLeaveClassReplay(OlineBean olineBean, OTMScheduleDto course) {
        // Stores the record with isfinishclass 1. Unlike the finished-class path, it starts no
        // upload service.
        new TeacherLeaveReplayTask().execute(olineBean, course);
    }


    public String getCoursewareDir() {
        // Built from the external storage root directly, not through FileUtil.getScriptFilePath,
        // which getLocalPath uses.
        return Environment.getExternalStorageDirectory().getPath() + "/TeltarenPad/script/" + courseId + "/courseware/";
    }

    /**
     * Maps an entry type and page to its file under the course's script folder. Types 1, 2 and 9
     * all use courseware/<pageId>.jpg, so their page ids must not overlap; buildReplayList numbers
     * them in separate ranges. Example: type 3 with page 4 gives the base path plus
     * "doodle_body_4". Any other type returns the empty string, which downloadNext treats as a
     * skip.
     */
    private String getLocalPath(int type, int pageId) {
        String basePath = FileUtil.getScriptFilePath(courseId);
        String localPath = "";
        switch (type) {
            case 1: // Courseware
                localPath = basePath
                        + "courseware/" + pageId + ".jpg";
                break;
            case 2: // Image
                localPath = basePath
                        + "courseware/" + pageId + ".jpg";
                break;
            case 9: // Assistant courseware
                localPath = basePath
                        + "courseware/" + pageId + ".jpg";
                break;
            case 3: // Doodle
                localPath = basePath
                        + "doodle_body_" + pageId;
                break;
            case 4: // Doodle index
                localPath = basePath
                        + "doodle_index";
                break;
            case 5: // IM
                localPath = basePath + "im_body";
                break;
            case 6: // IM index
                localPath = basePath + "im_index";
                break;
            case 7: // Voice
                localPath = basePath + "voice.mp4";
                break;
            case 8:
                // A failed ver download stops the queue in handleDownloadError instead of being
                // skipped.
                localPath = basePath + "ver";
                break;
            default:
                break;
        }
        return localPath;
    }

    /**
     * 下载待下载列表中的下一个文件
     */
    private void downloadNext() {
        // Looks at the head of the queue and either drops it and posts the next step, or starts
        // its download; the result comes back through onTaskStateChanged. An empty queue reports
        // status 7, and the skip paths also send 7 when their removal empties the queue.
        if (replyInfoList == null) {
            return;
        }
        // Checked after the null test, so a released presenter stops here even while messages are
        // still queued.
        if (paused) {
            DebugUtils.printLogD("czq", "pause download");
            return;
        }
        if (pendingDownloadList.size() > 0) {
            CourseReplayInfoBean bean = pendingDownloadList.get(0);
            String localPath = getLocalPath(bean.getType(), bean
                    .getPageId());
            // An unknown entry type gives an empty path; that entry is dropped and the next one
            // examined.
            if (TextUtils.isEmpty(localPath)) {
                ReportHelper.logDebug(TAG, "localPath is null");
                pendingDownloadList.remove(0);
                Message msg = new Message();
                msg.what = ScriptPlayInfoPresenter.MSG_DOWNLOAD_NEXT;
                handler.sendMessage(msg);
                return;
            }
            // Entries whose URL is empty or does not start with http, such as a local file path,
            // are dropped and reported without stopping the queue.
            if (TextUtils.isEmpty(bean.getUrl()) || !bean.getUrl().startsWith("http")) {
                // 下载文件url为空，exception上报
                pendingDownloadList.remove(0);
                Message msg = new Message();
                msg.what = ScriptPlayInfoPresenter.MSG_DOWNLOAD_NEXT;
                handler.sendMessage(msg);
                ReportHelper.reportCaughtException(new Throwable("download file url is empty"), ReportHelper.getReportIdE());
                return;
            }
            // 剔除voice
            if (bean.getType() == 7) {
                // The queue never fetches the voice entry; startVoiceDownload handles it. If the
                // voice entry was the last one, the run is reported complete.
                pendingDownloadList.remove(0);
                if (pendingDownloadList.size() <= 0) {
                    if (listener != null) {
                        listener.onProgress(7, 0, 0, 0);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = ScriptPlayInfoPresenter.MSG_DOWNLOAD_NEXT;
                    handler.sendMessage(msg);
                }
            } else {
                DebugUtils.printLogD("czq1", "after filter download file type = " + bean.getType() + " , download list size = " + pendingDownloadList.size());
                DebugUtils.printLogD("czq1", "download file url = " + bean.getUrl() + " ,localpatch = " + localPath);
                // A file already on disk with a nonzero size counts as downloaded and is skipped.
                // It is not added to downloadedSize, so progress reflects only the bytes fetched
                // in this run.
                if (FileUtil.isFileExist(localPath)) {
                    long fileSize = FileUtil.getFileSizeBytes(localPath, true);
                    if (0 < fileSize) {
                        DebugUtils.printLogD("czq", "已经下载过: " + bean.getUrl());
                        pendingDownloadList.remove(0);
                        if (pendingDownloadList.size() <= 0) {
                            if (listener != null) {
                                DebugUtils.printLogD("czq", "旧文件，已经下载完");
                                listener.onProgress(7, 0, 0, 0);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = ScriptPlayInfoPresenter.MSG_DOWNLOAD_NEXT;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // A zero-length leftover is deleted and its entry dropped, so it is not
                        // downloaded again in this pass.
                        pendingDownloadList.remove(0);
                        FileUtil.deleteFile(localPath);
                        Message msg = new Message();
                        msg.what = ScriptPlayInfoPresenter.MSG_DOWNLOAD_NEXT;
                        handler.sendMessage(msg);
                    }

                } else {
                    DebugUtils.printLogD("czq", "start download= " + bean.getUrl());
                    // The 0 passed here matches the queue branch of onTaskStateChanged. The entry
                    // stays at the head until a completion or an error removes it.
                    ScriptDownloadManager.getInstance().startDownload(bean.getUrl(), localPath, downloadFileInfo, 0);
                }

            }
        } else {
            if (listener != null) {
                DebugUtils.printLogD("czq", "all completed status = " + 7);
                listener.onProgress(7, 0, 0, 0);
            }
        }
    }

    /**
     * Drops the finished head, then either reports completion or adds the finished file's size to
     * downloadedSize and posts the next step. Example: for files of 100, 200 and 300 bytes,
     * downloadedSize is 100 after the first finishes, and 50 bytes into the second the queue
     * branch reports 150 of totalSize.
     */
    private void handleDownloadCompleted(BaseDownloadTask baseDownloadTask) {
        DebugUtils.printLogD("czq", "download completed, task url = " + baseDownloadTask.getUrl());
        DebugUtils.printLogD("czq1", "completed getSoFarBytes = " + baseDownloadTask.getSoFarBytes());
        DebugUtils.printLogD("czq1", "completed getTotalBytes = " + baseDownloadTask.getTotalBytes());
        // Guarded so that a completion arriving with an empty queue does not throw.
        if (pendingDownloadList.size() > 0) {
            pendingDownloadList.remove(0);
        }
        if (pendingDownloadList.size() <= 0) {
            if (listener != null) {
                DebugUtils.printLogD("czq", "all completed status = " + 7);
                listener.onProgress(7, 0, 0, 0);
            }
            ReportHelper.logDebug("czq", "download completed, mFileSize = " + totalSize);
        } else {
            // The last file's bytes are never added, because the empty-queue branch above reports
            // status 7 instead.
            downloadedSize += baseDownloadTask.getTotalBytes();
            if (listener != null) {
                listener.onProgress(4, downloadedSize, totalSize, baseDownloadTask.getSpeed());
            }
            Message msg = new Message();
            msg.what = ScriptPlayInfoPresenter.MSG_DOWNLOAD_NEXT;
            handler.sendMessage(msg);
        }

    }

    /**
     * Decides whether a failed queue download stops the run with status 5 or is skipped so the
     * next file starts. Past the network and disk checks, the outcome depends on the failed
     * entry's type and on whether the course's courseware folder holds any bytes.
     */
    private void handleDownloadError(BaseDownloadTask baseDownloadTask) {
        Throwable throwable = baseDownloadTask.getErrorCause();
        // 下载失败
        DebugUtils.printLogD("czq", "download err = " + throwable.toString());
        ReportHelper.logDebug(TAG, "error: url = " + baseDownloadTask.getUrl() + " , path = " + baseDownloadTask.getPath());
        ReportHelper.reportCaughtException(throwable, ReportHelper.getReportIdE());
        // Lost network and an out-of-space error both stop the queue with status 5 without removing the head
        // entry, so the next MSG_DOWNLOAD_NEXT asks for the same file again.
        if (!DeviceUtils
                .isNetworkAvailable(BaseApplication.getInstance()
                        .getApplicationContext())) {
            if (listener != null) {
                listener.onProgress(5, 0, 0, 0);
            }
            ReportHelper.logDebug(TAG, "network is invalid");
        } else if (throwable instanceof FileDownloadOutOfSpaceException) {
            if (listener != null) {
                listener.onProgress(5, 0, 0, 0);
            }
            ReportHelper.logDebug(TAG, "sdcard is full");
        } else {
            // 网络正常并且sd卡不满,可以尝试下一条任务
            if (pendingDownloadList.size() <= 0) {
                // A failure with nothing left in the queue is treated as the end of the run.
                if (listener != null)
                    listener.onProgress(7, 0, 0, 0);
            } else {
                // The failed file's total bytes still count toward downloadedSize, so progress
                // moves past it.
                downloadedSize += baseDownloadTask.getTotalBytes();
                // 删除当前失败那条
                CourseReplayInfoBean bean = pendingDownloadList.remove(0);

                // ver 文件失败，或课件目录为空时非课件、非图片文件失败，则不跳过
                File files = ScriptFileLocator.getScriptFile(courseId, "courseware/");
                // Total bytes in the courseware folder; it stays 0 when ScriptFileLocator returns
                // null.
                long fileSize = 0;
                if (files != null) {
                    fileSize = FileUtil.getFileSize(files, true);
                }
                // Example: a failed doodle body (type 3) is skipped when the courseware folder
                // holds bytes, but stops the run when the folder is empty. A failed page or
                // picture (types 1 and 2) is always skipped, and a failed ver file (type 8) always
                // stops the run. Type 9 is above 2, so it follows the doodle rule. The stopped
                // entry has already been removed, so resuming continues with the next one.
                if (bean.getType() == 8
                        || (bean.getType() > 2 && fileSize <= 0)) {
                    if (listener != null)
                        listener.onProgress(5,
                                0, 0, 0);
                    ReportHelper.logDebug(TAG, "do not pass the err download file");
                } else {
                    ReportHelper.logDebug(TAG, "pass the err download file");
                    ReportHelper.reportCaughtException(throwable, ReportHelper.getReportIdE());
                    Message msg = new Message();
                    msg.what = MSG_DOWNLOAD_NEXT;
                    handler.sendMessage(msg);
                }

            }
        }
    }

    /**
     * 单个文件的下载状态监听回调
     */
    @Override
    public void onBeanStateChanged(DownloadFileInfoBean bean, int status) {

    }

    /**
     * Downloads one page again on demand, outside the queue. It takes the first entry of type 1, 2
     * or 9 with the given page id. The 10 passed to startDownload routes the outcome to the retry
     * branch of onTaskStateChanged, which reports through onFailed. If there is no match or the
     * URL is empty, nothing starts.
     */
    public void retryPageDownload(int pageId) {
        String url = "", localPath = "";

        // With no list yet, or an empty one, there is no page to look up.
        if (null == replyInfoList || null == replyInfoList.getCourseDataUrl() || replyInfoList.getCourseDataUrl().size() <= 0) {
            return;
        }


        for (CourseReplayInfoBean bean : new ArrayList<CourseReplayInfoBean>(replyInfoList.getCourseDataUrl())) {
            if ((bean.getType() == 2 || bean.getType() == 1 || bean.getType() == 9) && bean.getPageId() == pageId) {
                url = bean.getUrl();
                localPath = getLocalPath(bean.getType(), pageId);
                break;
            }
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localPath)) {
            ScriptDownloadManager.getInstance().startDownload(url, localPath, downloadFileInfo, 10);
        }
    }

    /**
     * 语音文件开始下载
     */
    public void startVoiceDownload() {
        // Precondition: queryDownloadInfo has created downloadFileInfo, which the lines below
        // write into. The method returns early when resolveVoiceAndCover has already pointed
        // voiceUrl at a local file.
        if (voiceUrl.startsWith("file://")) {
            return;
        }
        String localPath = getLocalPath(7, 0);

        // -3 is FileDownloadStatus.completed, so a task the library already finished is not
        // restarted. Otherwise the shared record is relabelled as the voice download, and the 7
        // routes its callbacks to the voice branch.
        if (-3 != FileDownloader.getImpl().getStatus(voiceUrl, localPath)) {
            downloadFileInfo.setFile_url(voiceUrl);
            downloadFileInfo.setFinished_size(0);
            downloadFileInfo.setFile_status(2);
            downloadFileInfo.setFile_length(voiceSize);
            ScriptDownloadManager.getInstance().startDownload(voiceUrl, localPath, downloadFileInfo, 7);
        }
    }

    /**
     * 单个任务的下载状态监听回调
     */
    @Override
    public void onTaskStateChanged(BaseDownloadTask baseDownloadTask, int status) {
        // Routes each task event by the number in tag 0: 7 is the voice download, 0 the queue and
        // 10 a page retry, matching the values this class passes to startDownload. Each kind
        // reports through its own listener method: onPaused for voice, onProgress for the queue
        // and onFailed for retries.
        int speed = baseDownloadTask.getSpeed();
        long soFarBytes = baseDownloadTask.getSoFarBytes();
        int downloadType = (Integer) baseDownloadTask.getTag(0);
        if (7 == downloadType) {
            if (status == 7) {
                // Only a task whose URL equals voiceUrl updates the record; a completion for any
                // other URL is ignored.
                if (baseDownloadTask.getUrl().equals(voiceUrl)) {
                    if (listener != null) {
                        listener.onPaused(7, 0, 0, 0);
                    }
                    if (null != downloadFileInfo) {
                        // Marks the shared record as fully finished, with status 6 and watched
                        // set, the same values saveVoiceInfoToDb stores for a voice file found on
                        // disk.
                        downloadFileInfo.setFinished_size(voiceSize);
                        downloadFileInfo.setFile_length(voiceSize);
                        ReportHelper.logDebug("download2", "download voice file completed, mFileSize = " + voiceSize);
                        downloadFileInfo.setFile_status(6);
                        downloadFileInfo.setIswatched(true);
                    }
                }
            } else if (status == 5) {
                if (listener != null)
                    listener.onPaused(5, 0, 0, 0);
            } else if (status == 10) {
                if (listener != null)
                    listener.onPaused(10, 0, 0, 0);
            }
        } else if (0 == downloadType) {
            if (status == 4) {
                // Example: 100 bytes from earlier files plus 40 bytes of the current file reports
                // 140 of totalSize.
                long currentProgress = soFarBytes + downloadedSize;
                if (listener != null) {
                    listener.onProgress(4, currentProgress, totalSize, speed);
                }
            } else if (status == 7) { // 下载完成
                // Queue completions and errors both pass through here, and each ends by either
                // reporting a final status or posting the next step.
                handleDownloadCompleted(baseDownloadTask);
            } else if (status == 5) {
                handleDownloadError(baseDownloadTask);
            }
        } else if (10 == downloadType) {
            // Retry outcomes reuse the queue's status numbers: 7 for done and 5 for failed.
            if (status == 7) {// 下载完成
                if (null != listener) {
                    DebugUtils.printLogD("czq", "retry download success ");
                    listener.onFailed(7, 0, 0, 0);
                }
            } else if (status == 5) {
                if (null != listener) {
                    listener.onFailed(5, 0, 0, 0);
                }
                ReportHelper.logDebug(TAG, "retry download success faile");

            }

        }
    }

    /**
     * 老师非下课时间退出教室
     */
    public class TeacherLeaveReplayTask extends AsyncTask<Object, Void, Void> {

        /**
         * Performs the same save as SaveReplayTask, except that isfinishclass is 1, a different
         * event is reported, and the post-execute step starts nothing.
         */
        @Override
        protected Void doInBackground(Object... params) {
            return saveReplayData(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveFinished(result);
        }

        /**
         * Uses the same parameter order as SaveReplayTask: online data first, schedule second.
         */
        protected Void saveReplayData(Object... params) {
            OTMScheduleDto course = (OTMScheduleDto) params[1];
            OlineBean olineBean = (OlineBean) params[0];
            try {
                // The outer courseId changes even though this task starts no service, so later
                // local paths use this course.
                courseId = course.getCourseId();
                // 保存回放信息
                CourseReplyInfoList replyInfoList = new CourseReplyInfoList();
                replyInfoList.setCourseId(course.getCourseId());
                replyInfoList.setVideoname(course.getTitle());
                replyInfoList.setType(2);
                replyInfoList.setStatus(2);
                replyInfoList.setIsfinishclass(1);
                // 封面
                replyInfoList.setVideothumburl(olineBean.getTeacherCoursewaresUrls().get(0));
                ArrayList<CourseReplayInfoBean> courseList = buildReplayList(olineBean, course, replyInfoList);

                replyInfoList.setCourseDataUrl(courseList);
                UploadVideoDbHelper mDBHelper = new UploadVideoDbHelper();
                mDBHelper.updateUploadVideo(replyInfoList);

                mDBHelper.insertCourseReplyBean(course.getCourseId(), courseList);
                ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920006, course.getCourseId(), "老师非下课时间退出教室，回放数据入库", false);
            } catch (Exception e) {
                // Failures are reported and swallowed; null is still returned, so onPostExecute
                // runs.
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
            }

            return null;
        }

        /**
         * Only calls the base onPostExecute, so the record waits in the database with no upload
         * service started from here.
         */
        protected void onSaveFinished(Void result) {
            super.onPostExecute(result);
        }
    }

    private DownloadFileInfoBean createDownloadInfo(Uri uri, String title, Date date, String fileName,
                                                    String courseID) {
        // Returns a blank record keyed by the course id: status 1, zero sizes, type mp4 and empty
        // URLs. Callers then fill in the voice or cover fields they need.
        DownloadFileInfoBean downloadFileInfoBean = new DownloadFileInfoBean();
        downloadFileInfoBean.setFile_id(courseID);
        // Stores the date as milliseconds since the epoch.
        downloadFileInfoBean.setDownload_date(date.getTime());
        downloadFileInfoBean.setFile_name(title);
        downloadFileInfoBean.setFile_type("mp4");
        downloadFileInfoBean.setFinished_size(0);
        DebugUtils.printLogD("czq", "getDownloadFileInfo, setFinished_size = 0");
        downloadFileInfoBean.setType(2);
        downloadFileInfoBean.setFile_status(1);
        downloadFileInfoBean.setFile_length(0);
        downloadFileInfoBean.setFile_url("");
        downloadFileInfoBean.setEncode_url("");
        return downloadFileInfoBean;
    }

    /**
     * The download chain resumes here after init. With a list, it classifies sizes, stores the
     * list for roles other than 1 and 3, copies it into the queue and posts
     * MSG_QUERY_DOWNLOAD_INFO. With null, it reports state 0 and the chain stops.
     */
    @Override
    public void onCourseReplyLoaded(CourseReplyInfoList replyInfoList) {
        if (null != replyInfoList) {
            DebugUtils.printLogD("czq", "get reply bean ok");
            ReportHelper.logDebug(TAG, "get reply bean ok");
            classifyCourseData(replyInfoList);
            if (UserInfoHelper.getUserInfo().getRole() != 1 && UserInfoHelper.getUserInfo().getRole() != 3) {
                dataModel.saveCourseReplyList(replyInfoList);
            }
            // A copy, so removals from the queue leave replyInfoList intact for retryPageDownload.
            pendingDownloadList = new ArrayList<>(replyInfoList.getCourseDataUrl());
            totalCount = pendingDownloadList.size();
            Message msg = new Message();
            msg.what = ScriptPlayInfoPresenter.MSG_QUERY_DOWNLOAD_INFO;
            // Posting moves the next step onto the handler's thread, whatever thread delivered
            // this callback.
            handler.sendMessage(msg);
        } else {
            ReportHelper.reportCaughtException(new Throwable("get reply bean ok, but bean is null"), ReportHelper.getReportIdE());
            if (null != listener) {
                listener.onStateChanged(0);
            }
        }
    }


    public String getVoiceUrl() {
        return voiceUrl;
    }

    /**
     * 获取语音文件和封面图片
     */
    private void resolveVoiceAndCover() {
        if (null != pendingDownloadList) {
            int i = 0;
            for (CourseReplayInfoBean bean : pendingDownloadList) {
                if (bean.getType() == 7) {
                    voiceUrl = bean.getUrl();
                    // 本地已有语音文件时，使用本地路径
                    String localPath = getLocalPath(7, 0);
                    int status = FileDownloader.getImpl().getStatus(bean.getUrl(), localPath);
                    if (-3 == status || FileUtil.isFileExist(localPath)) {
                        voiceUrl = "file://" + getLocalPath(7, 0);
                        // 入库
                        saveVoiceInfoToDb(bean.getUrl());
                    }
                } else if (bean.getType() == 1) {
                    // i counts the type-1 entries seen, so only the first one becomes the cover.
                    if (i == 0) {
                        // 第一页课件作为封面
                        downloadFileInfo.setCover_url(bean.getUrl());
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Called when a dataModel request fails. It reports the failure and signals state 0, the same
     * state the null-result paths send.
     */
    @Override
    public void onRequestFailed() {
        DebugUtils.printLogD("czq", "on failed");
        ReportHelper.reportCaughtException(new Throwable("request api faile"), ReportHelper.getReportIdE());
        if (listener != null)
            listener.onStateChanged(0);

    }

    /**
     * 视频下载信息列表接口返回回来
     */
    @Override
    public void onDownloadInfoLoaded(DownloadFileInfoBean downloadFileInfoBean) {
        // The returned bean is only checked for null; from here on the record used is the
        // downloadFileInfo that queryDownloadInfo built. Voice and cover are resolved before
        // MSG_START_DOWNLOAD, so the queue and startVoiceDownload see the final voiceUrl.
        if (null != downloadFileInfoBean) {
            resolveVoiceAndCover();
            ReportHelper.logDebug("czq", "get download bean ok, total size = " + totalSize);
            //收到服务器反馈立即开始下载
            Message msg = new Message();
            msg.what = ScriptPlayInfoPresenter.MSG_START_DOWNLOAD;
            handler.sendMessage(msg);
        } else {
            ReportHelper.reportCaughtException(new Throwable("get download bean ok"), ReportHelper.getReportIdE());
            if (null != listener) {
                listener.onStateChanged(0);
            }
        }
    }

    /**
     * 语音文件入库
     */
    private void saveVoiceInfoToDb(String voiceUrl) {
        DownloadFileInfoBean bean = createDownloadInfo(null, courseName, new Date(), courseName + courseId + ".mp4", courseId);
        bean.setSubject_id(downloadFileInfo.getSubject_id());
        bean.setSubject_name(downloadFileInfo.getSubject_name());
        bean.setCover_url(downloadFileInfo.getCover_url());
        bean.setFile_url(voiceUrl);
        bean.setFinished_size(voiceSize);
        bean.setFile_length(voiceSize);
        bean.setFile_status(6);
        bean.setIswatched(true);

        saveDownloadInfoToDb(bean);
    }

    public boolean isVoiceLocal() {
        // True only after resolveVoiceAndCover found the voice file completed or present on disk.
        return voiceUrl.startsWith("file://");
    }

    public boolean isVoiceDownloading() {
        // isIng is true for the library's in-progress states. The path checked is the same
        // voice.mp4 that startVoiceDownload targets.
        return FileDownloadStatus.isIng(FileDownloader.getImpl().getStatus(voiceUrl, getLocalPath(7, 0)));
    }

    private void saveDownloadInfoToDb(final DownloadFileInfoBean bean) {
        // Runs on a thread-pool task and inserts only when no row has the same file_id; an
        // existing row is left unchanged. Errors are printed and dropped.
        new ThreadPoolTask("updateDownLoadStatus2DB") {
            @Override
            public void doTask(Object task) {
                try {
                    DownloadFileDbHelper mDBHelper = new DownloadFileDbHelper();

                    List<DownloadFileInfoBean> tempList = mDBHelper.queryDataNoRole(DownloadFileInfoBean.class, "file_id",
                            bean.getFile_id());
                    if (tempList == null || tempList.size() <= 0) {
                        mDBHelper.insertDataNoRole(DownloadFileInfoBean.class, bean);
                    }
                    DebugUtils.printLogD("czq", "checkDownLoadStatus2DB bean url = " + bean.getFile_url());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.postLongTask();
    }

    private void removeUncompleteFromDb() {
        // Deletes every row with this course's file_id and then sends the refresh broadcast.
        // downloadFileInfo is read when the task runs, not when it is queued.
        new ThreadPoolTask("removeUnCompleteList2DB") {
            @Override
            public void doTask(Object task) {
                try {
                    DownloadFileDbHelper mDBHelper = new DownloadFileDbHelper();
                    mDBHelper.deleteData(DownloadFileInfoBean.class, "file_id", downloadFileInfo.getFile_id());
                    BroadCastUtil.sendRereshDownLoadBroadCast();
                    DebugUtils.printLogD("czq3", "removeUnCompleteList2DB sendRereshDownLoadBroadCast");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.postLongTask();
    }

    /**
     * 上课下课保存回放数据
     */
    private ArrayList<CourseReplayInfoBean> buildReplayList(OlineBean olineBean, OTMScheduleDto course, CourseReplyInfoList replyInfoList) {
        // Lists every local replay file in upload order: assistant pages (type 9), teacher pages
        // (1), pictures (2), doodle bodies (3), then the doodle index, IM body, IM index and ver
        // (4, 5, 6, 8). Assistant pages get ids 0 to a-1 and teacher pages a to a+t-1; pictures
        // start after the teacher, assistant and draft counts. Example: 2 assistant pages, 3
        // teacher pages and 1 draft give ids 0-1, 2-4, and 6 for the first picture. Courseware
        // entries are kept even at size 0, the others only above 0.
        ArrayList<CourseReplayInfoBean> courseList = new ArrayList<CourseReplayInfoBean>();
        long totalReplaySize = 0;
        // When the list is null, nothing is built, an empty list is returned, and no file size is
        // set.
        if (null != replyInfoList) {
            int teacherSize = olineBean.getTeacherCoursewaresUrls().size();
            int assistantSize = olineBean.getAssistantCourseWareSize();
            // 助教的保存在前面,加了特定type 9
            for (int i = 0; i < assistantSize; i++) {
                CourseReplayInfoBean bean = new CourseReplayInfoBean();
                bean.setCourseId(course.getCourseId());
                bean.setType(9);
                bean.setPageId(i);
                String url = olineBean.getAssistantCoursewaresUrls().get(i);
                bean.setUrl(url);
                String localPath = url;
                // The size comes from the cached courseware file: COURSE_WARES_DIR plus the name
                // FileUtil derives from the URL, with every ".jpg" removed.
                localPath = TeachingConstant.COURSE_WARES_DIR + FileUtil.getHttpFileName(url);
                localPath = localPath.replace(".jpg", "");

                long size = FileUtil.getFileSizeByte(localPath, false);
                DebugUtils.printLogD("czq", "updaload assistant courseware url = " + bean.getUrl() + " ,size = "
                        + bean.getSize());
                totalReplaySize += size;
                bean.setSize(size);
                courseList.add(bean);
            }
            // 课件信息
            for (int i = 0; i < teacherSize; i++) {
                CourseReplayInfoBean bean = new CourseReplayInfoBean();
                bean.setCourseId(course.getCourseId());
                bean.setType(1);
                bean.setPageId(assistantSize + i);
                String url = olineBean.getTeacherCoursewaresUrls().get(i);
                bean.setUrl(url);
                String localPath = url;
                localPath = TeachingConstant.COURSE_WARES_DIR + FileUtil.getHttpFileName(url);
                localPath = localPath.replace(".jpg", "");

                long size = FileUtil.getFileSizeByte(localPath, false);
                DebugUtils.printLogD("czq", "updaload file type = " + bean.getType() + " ,url  = " + bean.getUrl() + " ,size = "
                        + bean.getSize());
                totalReplaySize += size;

                bean.setSize(size);
                courseList.add(bean);
            }
            // 图片信息
            Map<Integer, String> localUrlMap = olineBean.getPictureCoursewaresWebUrls();

            // The loop looks up keys 0 to size-1 in the URL map and the same indexes in
            // getCoursePictureList, so it relies on keys that run contiguously from 0 and on a
            // picture list at least that long.
            if (null != localUrlMap) {
                int pictureSize = localUrlMap.size();
                for (int i = 0; i < pictureSize; i++) {
                    CourseReplayInfoBean bean = new CourseReplayInfoBean();
                    bean.setCourseId(course.getCourseId());
                    bean.setType(2);
                    // 图片信息在课件的tag之后
                    bean.setPageId(olineBean.getTeacherCoursewaresUrls().size() + olineBean.getAssistantCoursewaresUrls().size()
                            + olineBean.getDraftUrls().size() + i);
                    String url = olineBean.getPictureCoursewaresWebUrls().get(i);
                    bean.setUrl(url);
                    String localPath = olineBean.getCoursePictureList().get(i).getLocalurl();
                    long size = 0;
                    // A picture cached under the account image folder is sized locally, falling
                    // back to the server's size when the local file is empty; any other picture is
                    // sized from the server. A picture whose size stays 0 is left out.
                    if (localPath.contains(FileUtil.getAccountCacheImageDir())) {
                        size = FileUtil.getFileSizeByte(localPath, false);
                        if (size <= 0) {
                            size = FileUtil.getWebFileCount(url);
                        }
                    } else {
                        size = FileUtil.getWebFileCount(url);
                    }
                    DebugUtils.printLogD("czq", "updaload file type = " + bean.getType() + " ,url  = " + bean.getUrl()
                            + " ,size = " + bean.getSize() + ""
                            + " ，pageID = " + bean.getPageId());
                    if (size > 0) {
                        bean.setSize(size);
                        courseList.add(bean);
                        totalReplaySize += size;
                    }
                }
            }
            // 涂抹信息
            ArrayList<String> list = FileUtil.GetFiles(FileUtil.getScriptFilePath(course.getCourseId()), "doodle_body_", true);
            int doodleSize = 0;
            if (null != list) {
                doodleSize = list.size();
            }
            for (int i = 0; i < doodleSize; i++) {
                CourseReplayInfoBean bean = new CourseReplayInfoBean();
                String doodleBodyURL = list.get(i);
                // The page id is the text after the last underscore, so "doodle_body_12" gives 12.
                // A non-numeric tail throws NumberFormatException, which the calling task's catch
                // handles, and then nothing is saved.
                String endString = doodleBodyURL.substring(doodleBodyURL.lastIndexOf("_") + 1);
                int pageId = Integer.parseInt(endString);
                // 列表中的文件名的末尾要对应到pageId
                bean.setCourseId(course.getCourseId());
                bean.setType(3);
                bean.setPageId(pageId);
                bean.setUrl(list.get(i));
                long size = FileUtil.getFileSizeByte(list.get(i), false);
                if (size > 0) {
                    totalReplaySize += size;
                    bean.setSize(size);
                    DebugUtils.printLogD("czq", "updaload file type = " + bean.getType() + " ,url  = " + bean.getUrl() + " ,size = "
                            + bean.getSize());
                    courseList.add(bean);
                }
            }

            // The fixed-name files below all follow one pattern: the local path doubles as the
            // URL, the page id is 0, and the entry is added only when the file has bytes.
            CourseReplayInfoBean doodleIndexBean = new CourseReplayInfoBean();
            String doodleIndexPath = FileUtil.getScriptFilePath(course.getCourseId()) + "doodle_index";
            doodleIndexBean.setCourseId(course.getCourseId());
            doodleIndexBean.setType(4);
            doodleIndexBean.setPageId(0);
            doodleIndexBean.setUrl(doodleIndexPath);
            long doodleIndexSize = FileUtil.getFileSizeByte(doodleIndexPath, false);
            if (doodleIndexSize > 0) {
                totalReplaySize += doodleIndexSize;
                doodleIndexBean.setSize(doodleIndexSize);
                DebugUtils.printLogD("czq", "updaload file type = " + doodleIndexBean.getType() + " ,url  = " + doodleIndexBean.getUrl() + " ,size = "
                        + doodleIndexBean.getSize());
                courseList.add(doodleIndexBean);
            }

            CourseReplayInfoBean imBodyBean = new CourseReplayInfoBean();
            String imBodyPath = FileUtil.getScriptFilePath(course.getCourseId()) + "im_body";
            imBodyBean.setCourseId(course.getCourseId());
            imBodyBean.setType(5);
            imBodyBean.setPageId(0);
            imBodyBean.setUrl(imBodyPath);
            long imSize = FileUtil.getFileSizeByte(imBodyPath, false);
            if (imSize > 0) {
                DebugUtils.printLogD("czq", "updaload file type = " + imBodyBean.getType() + " ,url  = " + imBodyBean.getUrl() + " ,size = "
                        + imBodyBean.getSize());
                totalReplaySize += imSize;
                imBodyBean.setSize(imSize);
                courseList.add(imBodyBean);
            }

            CourseReplayInfoBean imIndexBean = new CourseReplayInfoBean();
            String imIndexPath = FileUtil.getScriptFilePath(course.getCourseId()) + "im_index";
            imIndexBean.setCourseId(course.getCourseId());
            imIndexBean.setType(6);
            imIndexBean.setPageId(0);
            imIndexBean.setUrl(imIndexPath);
            long imIndexSize = FileUtil.getFileSizeByte(imIndexPath, false);
            DebugUtils.printLogD("czq", "updaload file type = " + imIndexBean.getType() + " ,url  = " + imIndexBean.getUrl() + " ,size = "
                    + imIndexBean.getSize());
            if (imIndexSize > 0) {
                totalReplaySize += imIndexSize;
                imIndexBean.setSize(imIndexSize);
                courseList.add(imIndexBean);
            }

            CourseReplayInfoBean verBean = new CourseReplayInfoBean();
            String verPath = FileUtil.getScriptFilePath(course.getCourseId()) + "ver";
            verBean.setCourseId(course.getCourseId());
            verBean.setType(8);
            verBean.setPageId(0);
            verBean.setUrl(verPath);
            long verSize = FileUtil.getFileSizeByte(verPath, false);
            DebugUtils.printLogD("czq", "updaload file type = " + verBean.getType() + " ,url  = " + verBean.getUrl() + " ,size = "
                    + verBean.getSize());
            if (verSize > 0) {
                totalReplaySize += verSize;
                verBean.setSize(verSize);
                courseList.add(verBean);
            }
            // The stored size is the sum of the entries collected. Example: pages of 10, 10 and 20
            // KB plus a 5 KB doodle give 45 KB.
            replyInfoList.setFilesize(totalReplaySize);
            ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920004, course.getCourseId(), "生成回放数据列表", false);
        }
        return courseList;
    }

    /**
     * 老师结束课程，保存回放数据
     */
    private ArrayList<CourseReplayInfoBean> buildReplayList(OlineBean olineBean, Course1V1Bean course, CourseReplyInfoList replyInfoList) {
        // Follows the same steps and page numbering as the overload that takes OTMScheduleDto, but
        // reads the course id from the one-to-one course.
        ArrayList<CourseReplayInfoBean> courseList = new ArrayList<CourseReplayInfoBean>();
        long totalReplaySize = 0;
        if (null != replyInfoList) {
            // 保存其他回放数据
            int teacherSize = olineBean.getTeacherCoursewaresUrls().size();
            int assistantSize = olineBean.getAssistantCourseWareSize();
            // 助教的保存在前面,加了特定type 9
            for (int i = 0; i < assistantSize; i++) {
                CourseReplayInfoBean bean = new CourseReplayInfoBean();
                bean.setCourseId(course.getCourseId());
                bean.setType(9);
                bean.setPageId(i);
                String url = olineBean.getAssistantCoursewaresUrls().get(i);
                bean.setUrl(url);
                String localPath = url;
                localPath = TeachingConstant.COURSE_WARES_DIR + FileUtil.getHttpFileName(url);
                localPath = localPath.replace(".jpg", "");

                long size = FileUtil.getFileSizeByte(localPath, false);
                DebugUtils.printLogD("czq", "updaload assistant courseware url = " + bean.getUrl() + " ,size = "
                        + bean.getSize());
                totalReplaySize += size;
                bean.setSize(size);
                courseList.add(bean);
            }
            // 课件信息
            for (int i = 0; i < teacherSize; i++) {
                CourseReplayInfoBean bean = new CourseReplayInfoBean();
                bean.setCourseId(course.getCourseId());
                bean.setType(1);
                bean.setPageId(assistantSize + i);
                String url = olineBean.getTeacherCoursewaresUrls().get(i);
                bean.setUrl(url);
                String localPath = url;
                localPath = TeachingConstant.COURSE_WARES_DIR + FileUtil.getHttpFileName(url);
                localPath = localPath.replace(".jpg", "");

                long size = FileUtil.getFileSizeByte(localPath, false);
                DebugUtils.printLogD("czq", "updaload file type = " + bean.getType() + " ,url  = " + bean.getUrl() + " ,size = "
                        + bean.getSize());
                totalReplaySize += size;

                bean.setSize(size);
                courseList.add(bean);
            }
            // 图片信息
            Map<Integer, String> localUrlMap = olineBean.getPictureCoursewaresWebUrls();

            // As in the other overload, picture keys 0 to size-1 are looked up in both the map and
            // the picture list.
            if (null != localUrlMap) {
                int pictureSize = localUrlMap.size();
                for (int i = 0; i < pictureSize; i++) {
                    CourseReplayInfoBean bean = new CourseReplayInfoBean();
                    bean.setCourseId(course.getCourseId());
                    bean.setType(2);
                    // 图片信息在课件的tag之后
                    bean.setPageId(olineBean.getTeacherCoursewaresUrls().size() + olineBean.getAssistantCoursewaresUrls().size()
                            + olineBean.getDraftUrls().size() + i);
                    String url = olineBean.getPictureCoursewaresWebUrls().get(i);
                    bean.setUrl(url);
                    String localPath = olineBean.getCoursePictureList().get(i).getLocalurl();
                    long size = 0;
                    if (localPath.contains(FileUtil.getAccountCacheImageDir())) {
                        size = FileUtil.getFileSizeByte(localPath, false);
                        if (size <= 0) {
                            size = FileUtil.getWebFileCount(url);
                        }
                    } else {
                        size = FileUtil.getWebFileCount(url);
                    }
                    DebugUtils.printLogD("czq", "updaload file type = " + bean.getType() + " ,url  = " + bean.getUrl()
                            + " ,size = " + bean.getSize() + ""
                            + " ，pageID = " + bean.getPageId());
                    if (size > 0) {
                        bean.setSize(size);
                        courseList.add(bean);
                        totalReplaySize += size;
                    }
                }
            }
            // 涂抹信息
            ArrayList<String> list = FileUtil.GetFiles(FileUtil.getScriptFilePath(course.getCourseId()), "doodle_body_", true);
            int doodleSize = 0;
            if (null != list) {
                doodleSize = list.size();
            }
            for (int i = 0; i < doodleSize; i++) {
                CourseReplayInfoBean bean = new CourseReplayInfoBean();
                String doodleBodyURL = list.get(i);
                // The doodle page id is parsed from the text after the last underscore; a
                // non-numeric tail throws NumberFormatException.
                String endString = doodleBodyURL.substring(doodleBodyURL.lastIndexOf("_") + 1);
                int pageId = Integer.parseInt(endString);
                // 列表中的文件名的末尾要对应到pageId
                bean.setCourseId(course.getCourseId());
                bean.setType(3);
                bean.setPageId(pageId);
                bean.setUrl(list.get(i));
                long size = FileUtil.getFileSizeByte(list.get(i), false);
                if (size > 0) {
                    totalReplaySize += size;
                    bean.setSize(size);
                    DebugUtils.printLogD("czq", "updaload file type = " + bean.getType() + " ,url  = " + bean.getUrl() + " ,size = "
                            + bean.getSize());
                    courseList.add(bean);
                }
            }

            CourseReplayInfoBean doodleIndexBean = new CourseReplayInfoBean();
            String doodleIndexPath = FileUtil.getScriptFilePath(course.getCourseId()) + "doodle_index";
            doodleIndexBean.setCourseId(course.getCourseId());
            doodleIndexBean.setType(4);
            doodleIndexBean.setPageId(0);
            doodleIndexBean.setUrl(doodleIndexPath);
            long doodleIndexSize = FileUtil.getFileSizeByte(doodleIndexPath, false);
            if (doodleIndexSize > 0) {
                totalReplaySize += doodleIndexSize;
                doodleIndexBean.setSize(doodleIndexSize);
                DebugUtils.printLogD("czq", "updaload file type = " + doodleIndexBean.getType() + " ,url  = " + doodleIndexBean.getUrl() + " ,size = "
                        + doodleIndexBean.getSize());
                courseList.add(doodleIndexBean);
            }

            CourseReplayInfoBean imBodyBean = new CourseReplayInfoBean();
            String imBodyPath = FileUtil.getScriptFilePath(course.getCourseId()) + "im_body";
            imBodyBean.setCourseId(course.getCourseId());
            imBodyBean.setType(5);
            imBodyBean.setPageId(0);
            imBodyBean.setUrl(imBodyPath);
            long imSize = FileUtil.getFileSizeByte(imBodyPath, false);
            if (imSize > 0) {
                DebugUtils.printLogD("czq", "updaload file type = " + imBodyBean.getType() + " ,url  = " + imBodyBean.getUrl() + " ,size = "
                        + imBodyBean.getSize());
                totalReplaySize += imSize;
                imBodyBean.setSize(imSize);
                courseList.add(imBodyBean);
            }

            CourseReplayInfoBean imIndexBean = new CourseReplayInfoBean();
            String imIndexPath = FileUtil.getScriptFilePath(course.getCourseId()) + "im_index";
            imIndexBean.setCourseId(course.getCourseId());
            imIndexBean.setType(6);
            imIndexBean.setPageId(0);
            imIndexBean.setUrl(imIndexPath);
            long imIndexSize = FileUtil.getFileSizeByte(imIndexPath, false);
            DebugUtils.printLogD("czq", "updaload file type = " + imIndexBean.getType() + " ,url  = " + imIndexBean.getUrl() + " ,size = "
                    + imIndexBean.getSize());
            if (imIndexSize > 0) {
                totalReplaySize += imIndexSize;
                imIndexBean.setSize(imIndexSize);
                courseList.add(imIndexBean);
            }

            CourseReplayInfoBean verBean = new CourseReplayInfoBean();
            String verPath = FileUtil.getScriptFilePath(course.getCourseId()) + "ver";
            verBean.setCourseId(course.getCourseId());
            verBean.setType(8);
            verBean.setPageId(0);
            verBean.setUrl(verPath);
            long verSize = FileUtil.getFileSizeByte(verPath, false);
            DebugUtils.printLogD("czq", "updaload file type = " + verBean.getType() + " ,url  = " + verBean.getUrl() + " ,size = "
                    + verBean.getSize());
            if (verSize > 0) {
                totalReplaySize += verSize;
                verBean.setSize(verSize);
                courseList.add(verBean);
            }
            // The sum covers only the entries added above, so files that were skipped for size 0
            // add nothing.
            replyInfoList.setFilesize(totalReplaySize);
            ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920004, course.getCourseId(), "生成回放数据列表", false);
        }
        return courseList;
    }
}
