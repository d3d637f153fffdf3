/*
 * Uploads a course's playback files from the local database to cloud storage one at a time, then
 * sends the resulting URL list to the server. A start command loads the course's file list on a
 * pool thread. It marks the course as uploading in the database and then walks mUploadList through
 * mHandler messages: each finished file moves mUploadIndex on and posts the next step. The last
 * step posts POST_DATA, which syncs the list; on success the course is marked done, its files are
 * moved aside and the next pending course starts. mState, mUploadIndex, mCourseInfo and
 * mUploadList are shared across these steps and are reset on every stop, failure or finish.
 */
package cn.teltaren.android.qtapplib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBack;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.SyncPlaybackUrlReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import app.upload.Ks3Uploader;
import app.upload.UploadError;
import app.upload.UploadRecord;
import cn.teltaren.android.qtapplib.thread.ThreadPoolAsyncTask;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.thinkjoy.common.protocol.ResponseT;
import cn.thinkjoy.startup.blockupload.upload.api.response.JinShanYunUploadResponse;

import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Retrofit;

/**
 * 上传课程回放文件，并把文件列表同步到服务器
 */
public class ScriptFileUploadService extends Service {

    public static final String TAG = "ScriptFileUploadService";

    /**
     * 上传视频
     */
    private static final int UPLOAD_VIDEO = 100;
    /**
     * 上传文件 列表
     */
    private static final int POST_DATA = 101;
    /**
     * 取消上传
     */
    private static final int CANCEL_UPLOAD = 102;
    
    
    /**
     * 没有可上传的数据
     */
    private static final int UNKNOWN_CMD = -1;
    /**
     * 上传成功
     */
    public static final int UPLOAD_SUCCESS = 1;
    /**
     * 上传进度
     */
    public static final int UPLOAD_PROGESS = 2;
    /**
     * 上传失败
     */
    public static final int UPLOAD_FAILED = 3;
    
    /**
     * 当前服务是否可用
     */
    public static boolean sAvailable = true;
    


    /**
     * Messenger built over ReplyHandler in onCreate; onBind returns its binder, so bound clients
     * talk to the service only through it.
     */
    private Messenger mMessenger;
    /**
     * Course record being uploaded, with its file list attached through setCourseDataUrl; set
     * before UPLOAD_VIDEO is first posted and set to null when a course fails or finishes.
     */
    private CourseReplyInfoList mCourseInfo;
    /**
     * Working copy of the course's files, walked in order by mUploadIndex; each uploaded entry has
     * its url replaced by the URL the uploader returns, and this list is what is sent to the
     * server.
     */
    private List<CourseReplayInfoBean> mUploadList;
    /**
     * Position in mUploadList of the file being uploaded; -1 means no course is in progress and
     * uploadNextFile treats it as 0, while a value at or past the list size means every file has
     * been visited.
     */
    private int mUploadIndex = -1;
    private String mCourseId;

    /**
     * Value of the "cmd" extra that starts an upload, and also the value mState holds while a
     * course is in progress.
     */
    public static int STATE_UPLOADING = 1;
    public static int STATE_STOPED = 0;
    /** Commands other than STATE_UPLOADING pause: the callers' names for the pause command. */
    public static int STATE_IDLE = STATE_STOPED;
    public static int STATE_READY = STATE_STOPED;

    /**
     * STATE_UPLOADING only after the database write for status 1 has finished; the UPLOAD_VIDEO
     * handler checks it to choose between starting a course and moving on to the next file.
     */
    private int mState = STATE_STOPED;

    /**
     * Listeners are held weakly, so a listener that is no longer referenced elsewhere just stops
     * being called; cleared references stay in the list.
     */
    private List<WeakReference<UploadListener>> mOnUploadListener;
    private Context mContext;
    /**
     * Running total of the sizes of files uploaded so far in the current course; reset to 0 when
     * status 1 is applied and used to compute progress percent.
     */
    private long mUploadedSize = 0;
    /**
     * Key returned by Ks3Uploader.upload for the current file; the cancel path passes it to
     * Ks3Uploader.cancelUpload.
     */
    private String mSyncFileKey = "";
    public static final int SEND_MSG_NMS_GROUP = 4;
    
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * service, which is the main thread; every step of the upload chain passes through here one
     * message at a time.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (UPLOAD_VIDEO == msg.what) {
                // First UPLOAD_VIDEO for a course: the database is marked uploading (status 1) on
                // a pool thread, and updateStatusAndReset then sets mState and calls
                // uploadNextFile. Later UPLOAD_VIDEO messages arrive with mState already uploading
                // and go straight to the next file.
                if (mState != STATE_UPLOADING) {
                    ReportHelper.reportPointWithKeyword(null,ReportEventIds.EVENT_9920007,mCourseInfo.getCourseId(),"服务开始上传",true);
                    updateStatusAndReset(mCourseInfo.getCourseId(), 1, 2);
                } else {
                    uploadNextFile();
                }
            } else if (POST_DATA == msg.what) {
                // POST_DATA arrives once every file has been visited, either from uploadNextFile
                // or from the callback after the last file.
                notifyFilesUploaded();
            } else if (UNKNOWN_CMD == msg.what) {
            	// mCourseInfo null:数据库中没有待上传内容
            	ToastUtils.showShortToast(mContext,mContext.getResources().getString(R.string.uploading_db_null_tip));
            	// The toast, the exception report and the UPLOAD_FAILED notice all come from the
            	// same string resource, which says the database has nothing to upload.
            	ReportHelper.reportCaughtException(new Throwable(mContext.getResources().getString(R.string.uploading_db_null_tip)),ReportHelper.getReportIdK());
            	notifyListeners(UPLOAD_FAILED,UploadError.UNKNOWN,null,0,0);
            }else if (CANCEL_UPLOAD == msg.what) {
                ReportHelper.logDebug(TAG,"change the upload status to pause");
            	DebugUtils.d(TAG,"change the upload status to pause");
            	String courseId = mCourseInfo.getCourseId();
                // mSyncFileKey holds the key returned by Ks3Uploader.upload for the file in
                // progress. The state is set to stopped first, then the key is cancelled before
                // status 2 resets the index to -1.
                mState = STATE_STOPED;
                if (!TextUtils.isEmpty(mSyncFileKey)) {
                    Ks3Uploader.cancelUpload(mContext, mSyncFileKey);
                }
            	// Status 2 runs on a pool thread and, once written, sets mUploadIndex to -1, so a
            	// later start begins again at the first file of the list.
            	updateStatusAndReset(courseId,2,2);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // ReplyHandler gets this instance so that it can hand the service object back to clients
        // that send a message with replyTo set.
        mMessenger = new Messenger(new ReplyHandler(this));

        // Cleared when the service is created; only the static makeAvailable sets it back to true.
        sAvailable = false;
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which is ignored
        // here.
        if (intent == null) {
            return START_STICKY;
        }

        String courseId = null;

        Bundle data = intent.getExtras();
        if (data == null)
            return START_STICKY;

        // Bundle.getInt returns 0 for a missing key, so an intent without "cmd" is handled as a
        // pause command.
        int cmd = data.getInt("cmd");
        
        courseId = data.getString("courseId");
        DebugUtils.d(TAG, "====VideoUploadService===onStartCommand  cmd = "+cmd+ " ,courseId = "+courseId);
        ReportHelper.logDebug(TAG,"courseId = "+courseId);
        dispatchCommand(cmd, courseId);

        return START_STICKY;
    }

    /**
     * @param cmd
     * @param courseId
     */
    private void dispatchCommand(int cmd, String courseId) {
        // Only cmd 1 (STATE_UPLOADING) starts an upload. Example: cmd 1 while a course is already
        // uploading is logged and dropped. cmd 1 while stopped loads the course from the database.
        // Any other value, such as 0, pauses an upload that is in progress and does nothing
        // otherwise.
        if (STATE_UPLOADING == cmd) {
            if (STATE_UPLOADING == mState) {
                DebugUtils.d(TAG, "uploading file, ignore this cmd: " + cmd + " ,courseId = "+courseId);
            } else {
                mCourseId = courseId;
                loadUploadCourse(courseId);
            }
        } else {
            if (mState == STATE_UPLOADING) {
                // 暂停上传
                Message msg = new Message();
                msg.what = CANCEL_UPLOAD;
                mHandler.sendMessage(msg);
                // mCourseInfo is read here, which is only reached while mState is uploading, and
                // mCourseInfo is set before the upload chain reaches that state.
                ReportHelper.reportPointWithKeyword(null,ReportEventIds.EVENT_9920008,mCourseInfo.getCourseId(),"服务暂停上传",true);
            }
        }
    }

    /**
     * @param courseId
     */
    private void loadUploadCourse(final String courseId) {
        // The database queries run in doInBackground on a pool thread. onPostExecute hands the
        // result to handleLoaded, which either posts UPLOAD_VIDEO or reports an empty list and
        // stops the service.
        ThreadPoolManager.postAsyncTask(new ThreadPoolAsyncTask<Void, Void, CourseReplyInfoList>("handleCmd") {
            @Override
            protected CourseReplyInfoList doInBackground(Void... params) {
                CourseReplyInfoList ret = null;
                // 查询课程 记录列表 取第一项
                UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
                // With no course id, the first pending course returned by
                // getUnUploadScriptFilesList is used. With an id, that course's file list and
                // course record must both exist. Any empty result returns null.
                if(TextUtils.isEmpty(courseId)) {
                    List<CourseReplyInfoList> list = dbHelper.getUnUploadScriptFilesList();
                    if (list == null || list.size() <= 0) {
                    	ReportHelper.reportPointWithKeyword(null,ReportEventIds.EVENT_9920011,courseId,"服务根据courseid获取回放数据失败:没有需要上传记录",true);
                        return ret;
                    } else {
                        CourseReplyInfoList courseInfo = list.get(0);
                        List<CourseReplayInfoBean> scriptList = dbHelper
                                .getScriptFilesByCourseId(courseInfo.getCourseId());
                        if (scriptList == null || scriptList.size() <= 0) {
                            ReportHelper.reportPointWithKeyword(null,ReportEventIds.EVENT_9920011,mCourseId,"服务根据courseid获取回放数据失败:此课程回放数据为空",true);
                            return ret;
                        }
                        // Written from the pool thread so that handleLoaded and the report calls
                        // see the course id that was chosen.
                        mCourseId = courseInfo.getCourseId();
                        courseInfo.setCourseDataUrl(scriptList);
                        ret = courseInfo;
                    }
                } else {
                    List<CourseReplayInfoBean> scriptList = dbHelper.getScriptFilesByCourseId(courseId);
                    if (scriptList == null || scriptList.size() <= 0) {
                        ReportHelper.reportPointWithKeyword(null,ReportEventIds.EVENT_9920011,courseId,"服务根据courseid获取回放数据失败",true);
                        return ret;
                    } else {
                        CourseReplyInfoList courseInfo = dbHelper.getUploadCourseReplyByCourseId(courseId);
                        DebugUtils.printLogD(TAG, "getUploadCourseReplyByCourseId:  " + courseId);
                        if (courseInfo == null) {
                            ReportHelper.reportPointWithKeyword(null,ReportEventIds.EVENT_9920011,courseId,"服务根据courseid获取回放数据失败",true);
                            return ret;
                        } else {
                            courseInfo.setCourseDataUrl(scriptList);
                            ret = courseInfo;
                            ReportHelper.reportPointWithKeyword(null,ReportEventIds.EVENT_9920010,courseId,"服务根据courseid获取回放数据列表",false);
                        }
                    }                   
                }
                
                return ret;
            }

            @Override
            protected void onPostExecute(CourseReplyInfoList result) {
                super.onPostExecute(result);
                handleLoaded(result);
            }
            
            // A null result means nothing could be uploaded. UNKNOWN_CMD shows the toast and tells
            // listeners of the failure, and the service is then stopped.
            protected void handleLoaded(CourseReplyInfoList result) {
			    if (null == result) {
			        Message msg = new Message();
			        msg.what = UNKNOWN_CMD;
			        mHandler.sendMessage(msg);
                    if (TextUtils.isEmpty(mCourseId)) {
                        DebugUtils.printLogE(TAG, "没有courseid，上传列表为空");
                        ReportHelper.logError(TAG,"没有courseid，文件列表为空");
                    } else {
                        DebugUtils.printLogE(TAG, "课程id: " + mCourseId + " ,文件列表为空");
                        ReportHelper.logError(TAG,"课程id: " + mCourseId + " ,文件列表为空");
                    }
                    stopSelf();
                } else {
                    
                    mCourseInfo = result;
                    // A copy is taken so that url changes and the clear calls made while uploading
                    // act on the service's list only.
                    mUploadList = new ArrayList<>(result.getCourseDataUrl());
                    
                    Message msg = new Message();
                    msg.what = UPLOAD_VIDEO;
                    // mCourseInfo and mUploadList are set before UPLOAD_VIDEO is posted because
                    // the handler reads mCourseInfo straight away.
                    mHandler.sendMessage(msg);
                    ReportHelper.reportPointWithKeyword(null,ReportEventIds.EVENT_9920007,mCourseId,"生成回放数据列表",false);
                }
			}
        });
    }
    /**
     * Same command rules as dispatchCommand, except that the database queries run on the calling
     * thread; an empty result posts UNKNOWN_CMD and stops the service.
     */
    private void startUploadForCourse(int cmd, String courseId) {
        if (STATE_UPLOADING == cmd) {
            if (STATE_UPLOADING == mState) {
                DebugUtils.d(TAG, "uploading file, ignore this cmd: " + cmd + " ,courseId = "+courseId);
            } else {
                mCourseId = courseId;
                
                // 查询课程 记录列表 取第一项
                UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
                if(TextUtils.isEmpty(mCourseId)) {
                    List<CourseReplyInfoList> list = dbHelper.getUnUploadScriptFilesList();
                    if (list == null || list.size() <= 0){
                        DebugUtils.printLogE(TAG, "没有courseid，上传列表为空");
                        ReportHelper.logDebug(TAG,"没有courseid，上传列表为空");
                        stopSelf();
                        return;
                    }
                    mCourseInfo = list.get(0);
                    // The file list is looked up by mCourseId, which is the value passed in as
                    // courseId.
                    mUploadList = dbHelper.getScriptFilesByCourseId(mCourseId);
                    if (mUploadList == null || mUploadList.size() <= 0) {
                        Message msg = new Message();
                        msg.what = UNKNOWN_CMD;
                        mHandler.sendMessage(msg);

                        DebugUtils.printLogE(TAG, "没有courseid，上传列表为空");
                        ReportHelper.logError(TAG,"没有courseid，文件列表为空");
                        stopSelf();
                        return;
                    }
                    mCourseInfo.setCourseDataUrl(mUploadList);
                } else {
                    List<CourseReplayInfoBean> scriptList = dbHelper.getScriptFilesByCourseId(mCourseId);
                    if (scriptList == null || scriptList.size() <= 0) {
                        Message msg = new Message();
                        msg.what = UNKNOWN_CMD;
                        mHandler.sendMessage(msg);
                        
                        DebugUtils.printLogE(TAG, "课程id: " + mCourseId + " ,文件列表为空");
                        ReportHelper.logError(TAG,"课程id: " + mCourseId + " ,文件列表为空");
                        stopSelf();
                        return;
                    } else {
                        CourseReplyInfoList courseInfo = dbHelper.getUploadCourseReplyByCourseId(mCourseId);
                        courseInfo.setCourseDataUrl(scriptList);                      
                        mCourseInfo = courseInfo;
                        
                        // Copied so that the list attached to mCourseInfo and the working list are
                        // separate objects.
                        mUploadList = new ArrayList<>(scriptList);
                    }
                    
                }
                
                // Reached only when a course and a non-empty file list have been loaded.
                Message msg = new Message();
                msg.what = UPLOAD_VIDEO;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mState == STATE_UPLOADING) {
                // 暂停上传
                Message msg = new Message();
                msg.what = CANCEL_UPLOAD;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The result depends only on mState; the courseId argument does not change it.
     */
    public boolean isUploading(String courseId) {
        if (STATE_UPLOADING == mState) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always builds mMessenger, so every bind gets the ReplyHandler binder.
        return mMessenger.getBinder();
    }

    /**
     * 通知服务器上传结果
     */
    private void notifyFilesUploaded() {
        DebugUtils.d(TAG, "post file list 2 server, mUploadList size is " + mUploadList.size());
        ReportHelper.logDebug(TAG,"post file list 2 server, mUploadList size is " + mUploadList.size());
        // mCourseInfo's file list is replaced with a copy of mUploadList, so it holds the URLs set
        // while uploading.
        mCourseInfo.setCourseDataUrl(new ArrayList<CourseReplayInfoBean>(mUploadList));
        postFileList2Server();
    }

    /**
     * Adds the current mUploadIndex and the file's path, size, type and pageId as string
     * parameters to the report event for the current course.
     */
    private void reportUploadEvent(String filePath,long fileSize,int fileType,int pageId,long eventId,String note ,boolean isError){
        Map<String,String> customParams = new HashMap<>();
        customParams.put("index",String.valueOf(mUploadIndex));
        customParams.put("url",filePath);
        customParams.put("size",String.valueOf(fileSize));
        customParams.put("type",String.valueOf(fileType));
        customParams.put("pageId",String.valueOf(pageId));
        ReportHelper.reportPointWithKeyword(customParams,eventId,mCourseId,note,isError);
    }

    private void reportContentEvent(String content,long eventId,String note ,boolean isError){
        Map<String,String> customParams = new HashMap<>();
        customParams.put("content",content);
        ReportHelper.reportPointWithKeyword(customParams,eventId,mCourseId,note,isError);
    }

    /**
     * 上传视频
     */
    private void uploadNextFile() {
        DebugUtils.printLogE(TAG, "uploadFiles, mUploadIndex = " + mUploadIndex + " ,mUploadList size " + mUploadList.size());
        // An empty or null list posts UNKNOWN_CMD, which tells listeners the upload failed.
        if (mUploadList != null && mUploadList.size() > 0) {
            int nCount = mUploadList.size();
            // A reset index of -1 is read as 0, so a new course starts at its first file.
            int index = mUploadIndex < 0 ? 0 : mUploadIndex;
            // Example: with 3 files, an index of 3 means all have been visited, so the list goes
            // to the server.
            if (mUploadIndex >= nCount) {
                DebugUtils.printLogE(TAG, "mUploadIndex >= count, send msg POST_DATA");
                Message msg = new Message();
                msg.what = POST_DATA;
                mHandler.sendMessage(msg);
            } else {
                CourseReplayInfoBean bean = null;
                for (int i = index; i < nCount; i++) {
                    bean = mUploadList.get(i);
                    // Only types 3, 4, 5, 6 and 8 are uploaded; entries of any other type are
                    // passed over and kept unchanged in the list sent to the server.
                    if (bean.getType()==3 || bean.getType() == 4 || bean.getType() == 6 || bean.getType() == 5 || bean.getType() == 8) {
                        // A listed file with size 0 or less is not uploaded: its url is set to ""
                        // and the scan moves on to the next entry.
                        if (bean.getSize()>0) {
                            DebugUtils.printLogE(TAG, "upload file index = " + i + " ,type = "+bean.getType());
                            DebugUtils.printLogE(TAG, "upload file url = " + bean.getUrl());
                            DebugUtils.printLogE(TAG, "upload file size = " + bean.getSize());

                            ReportHelper.logDebug(TAG,"upload file index = " + i + " ,type = "+bean.getType());
                            ReportHelper.logDebug(TAG,"upload file url = " + bean.getUrl());
                            ReportHelper.logDebug(TAG,"upload file size = " + bean.getSize());

                            // The index is stored before uploadFile starts the transfer, because
                            // the callbacks use mUploadIndex to find the entry whose url they
                            // replace.
                            mUploadIndex = i;
                            uploadFile(bean);
                            return;
                        } else {
                            DebugUtils.printLogE(TAG, "file size <= 0, file patch = " + bean.getUrl());
                            bean.setUrl("");
                        }
                    }
                }
                // No file left to upload (the rest are of other types or empty): the list goes
                // to the server.
                mHandler.sendEmptyMessage(POST_DATA);
            }
        } else {
            DebugUtils.printLogE(TAG, "uploadFiles, upload list is null");
            Message msg = new Message();
            msg.what = UNKNOWN_CMD;
            mHandler.sendMessage(msg);
			  //for err report
			  ReportHelper.logError(TAG, "uploadFiles, upload list is null");
        }
    }

    private void uploadFile(CourseReplayInfoBean bean) {
        DebugUtils.printLogE(TAG, "uploadVideo = " + bean.getUrl());
        String filePath = bean.getUrl();
        // Takes the text after the last '/', so "/x/y/clip.mp4" gives "clip.mp4"; a path without
        // '/' is used whole.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        
        File file = new File(bean.getUrl());
        // A missing local file is skipped. A path containing "http" is only logged, while any
        // other path is reported as a missing file. In both cases the index moves on and
        // UPLOAD_VIDEO continues the chain.
        if (!file.exists() ) {
            DebugUtils.printLogE(TAG, "File is not exists "+bean.getUrl());

            if (!filePath.contains("http")) {
                DebugUtils.printLogD(TAG, "文件不存在, filePath = "+ filePath);
                ReportHelper.logError(TAG,"文件不存在, filePath = "+ filePath);
                ReportHelper.reportCaughtException(new Throwable("upload file err: file is not exit = "), ReportHelper.getReportIdK());
                reportUploadEvent(bean.getUrl(), bean.getSize(), bean.getType(), bean.getPageId(),ReportEventIds.EVENT_9920016, "此文件状态异常: 文件不存在", true);

            } else {
                DebugUtils.printLogD(TAG, "ignore file filePath = "+filePath);
            }
            mUploadIndex++;
            Message msg = new Message();
            msg.what = UPLOAD_VIDEO;
            mHandler.sendMessage(msg);
        } else {
            reportUploadEvent(bean.getUrl(), bean.getSize(), bean.getType(), bean.getPageId(),ReportEventIds.EVENT_9920012, "开始上传回放文件", false);

            // The object key is "PlayCallBack/<courseId>/<fileName>". The key that comes back is
            // kept so that a pause can cancel this transfer.
            mSyncFileKey = Ks3Uploader.upload(this, bean.getUrl(), "PlayCallBack/"+mCourseId+"/"+fileName,
                    createUploadCallback(bean));
        }
    }

    /**
     * Builds the uploader callback for one file. The override taking a String receives the
     * uploaded URL and moves the chain on. The override taking UploadError stops or skips. The
     * remaining overrides are empty.
     */
    private com.ksyun.ks3.services.a.b_2 createUploadCallback(final CourseReplayInfoBean fileBean) {
        return new com.ksyun.ks3.services.a.b_2() {

            @Override
            public void a(String url) {
                try {
                    // The URL is only used while still uploading and with an index that fits the
                    // list; after a pause or reset the callback changes nothing.
                    if (mState == STATE_UPLOADING && mUploadList != null && !mUploadList.isEmpty()
                            && mUploadIndex < mUploadList.size() && mUploadIndex >= 0) {
                        CourseReplayInfoBean courseInfo = mUploadList.get(mUploadIndex);
                        if (courseInfo != null) {
                            // The finished file's size is added before progress is computed, so
                            // the percent counts the file just uploaded.
                            mUploadedSize += courseInfo.getSize();
                            DecimalFormat decimalFormat = new DecimalFormat("#.00");
                            mUploadList.get(mUploadIndex).setUrl(url);
                            DebugUtils.d(TAG,"set up url in bean: index  = "+ mUploadIndex + " url = "+mUploadList.get(mUploadIndex).getUrl());
                            
                            if (mCourseInfo.getFilesize() != 0) {
                            	// Only computed when the course's total size is not 0. Example:
                            	// 250 of 1000 uploaded gives 250*100/1000 = 25, and the "#.00"
                            	// format gives "25.00", parsed back to 25.0, sent as the first
                            	// progress value with 0 as the second.
                            	double curSize = (Double.valueOf(decimalFormat.format(mUploadedSize * 100 / mCourseInfo.getFilesize())));
                                notifyListeners(UPLOAD_PROGESS, null, null, curSize, 0);
                                DebugUtils.printLogD(TAG, "notifyUI UPLOAD_PROGESS curSize= " +curSize);
                            }                  
                        }
                        mUploadIndex++;

                        reportUploadEvent(fileBean.getUrl(), fileBean.getSize(), fileBean.getType(), fileBean.getPageId(),ReportEventIds.EVENT_9920014, "成功上传单个文件到金山云", false);

                        // Example with 3 files: after the last one mUploadIndex is 3, and 3 > 3 is
                        // false, so UPLOAD_VIDEO is posted. uploadNextFile then sees 3 >= 3 and
                        // posts POST_DATA, so the list is still sent.
                        if(mUploadIndex > mUploadList.size())  {
                        	// 通知服务器上传
                            Message msg = new Message();
                            msg.what = POST_DATA;
                            mHandler.sendMessage(msg);                            
                        } else {
                            // 继续上传下一个文件
                            Message msg = new Message();
                            msg.what = UPLOAD_VIDEO;
                            // The URL is attached as msg.obj, but the UPLOAD_VIDEO handler does
                            // not read it.
                            msg.obj=url;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            
            @Override
            public void a(UploadRecord record) {
            }

            @Override
            public void a(UploadError error) {
                // Every error is logged and reported with the file and index before deciding
                // whether the course stops or only this file is skipped.
                DebugUtils.d(TAG, "onerror===" + error + " ,bean["+mUploadIndex+"] url= "+fileBean.getUrl());
                ReportHelper.logError(TAG,"onerror===" + error + " ,bean["+mUploadIndex+"] url= "+fileBean.getUrl());
                ReportHelper.reportCaughtException(new Throwable("upload file err: upload err type = "+error), ReportHelper.getReportIdK());
                reportUploadEvent(fileBean.getUrl(),fileBean.getSize(),fileBean.getType(),fileBean.getPageId(),ReportEventIds.EVENT_9920015,"上传单个文件到金山云失败: "+error,true);
                    String courseId = mCourseId;
                    // 网络或服务端错误时停止本课程上传，其他错误跳过当前文件
                    if (UploadError.NETWORK_CAN_NOT_BE_REACHED == error
                            || UploadError.NETWORK_DISCONNECTED == error
                            || UploadError.KS_INTERNAL_ERROR == error
                            || UploadError.UNKNOWN == error) {
                        // Status 5 is written to the database as 2. After the write it tells
                        // listeners of an UNKNOWN failure and clears the course id, index, list
                        // and course record.
                        updateStatusAndReset(courseId, 5, 2);
                    } else {
                        // For any other error the failed entry keeps its local url, the index
                        // moves on and the next file starts.
                        mUploadIndex++;
                        Message msg = new Message();
                        msg.what = UPLOAD_VIDEO;
                        msg.obj = null;
                        mHandler.sendMessage(msg);
                    }
            }

            @Override
            public void a() {
            }

            @Override
            public void b() {
            }
        };
    }

    
    
    
    /**
     * Sends mUploadList for the current course to the server through the schedule API, using the
     * user token. A non-null bizData finishes the course; a null bizData or an error code writes
     * status 6 and resets the state.
     */
    private void postFileList2Server() {
        SyncPlaybackUrlReq info = new SyncPlaybackUrlReq();
        // The course id is captured in a final local because finishCourseUpload and the success
        // branch use it after mCourseInfo may have been reset.
        final String info_courseId = mCourseInfo.getCourseId();
        info.setCourseId(info_courseId);
        info.setCourseDataUrl(mUploadList);
        DebugUtils.printLogD(TAG, "postFileList2Server courseId = "+ info_courseId);
        Gson gson = new Gson();
        // The request is turned into JSON for the report only; the HTTP call below sends the
        // request object itself.
        reportContentEvent(gson.toJson(info) == null ? "" : gson.toJson(info), ReportEventIds.EVENT_9920021, "文件列表开始上传服务器", false);

        BaseRequestT<SyncPlaybackUrlReq> request = new BaseRequestT<SyncPlaybackUrlReq>(ProjectConfig.REQUEST_STYLE, info);
        BaseApiService.getService().getApiImp(ScheduleApi.class)
                .syncPlaybackUrl( UserInfoHelper.getToken(),request).enqueue(
                new BaseCallBack<ResponseT<BaseResp>>(getApplicationContext()) {
                    @Override
                    public void onSucceed(ResponseT<BaseResp> bizData, Retrofit retrofit) {
                        if (bizData.getBizData() != null) {
                            reportContentEvent(bizData.getBizData().toString(), ReportEventIds.EVENT_9920020, "文件列表上传到服务器成功", true);
                            finishCourseUpload(info_courseId);
                        } else {
                            // A response with no bizData is treated as a failed sync.
                            updateStatusAndReset(info_courseId, 6, 2);
                        }
                    }

                    @Override
                    public void onCodeError(String code, String message) {
                        super.onCodeError(code, message);
                        // Unlike the success branch, this reads the course id from mCourseInfo at
                        // the time the error arrives.
                        String courseId = mCourseInfo.getCourseId();
                        updateStatusAndReset(courseId, 6, 2);
                        ReportHelper.reportCaughtException(new Throwable("上传文件列表到服务器失败: "+ code), ReportHelper.getReportIdK());
                        reportContentEvent(code, ReportEventIds.EVENT_9920019, "文件列表上传到服务器失败", true);
                    }
					  
                });
        
    }

    /**
     * Returns "" unless an upload is in progress and the course record has a non-empty id.
     */
    public String getUploadingCourseId() {
        if ( mState != STATE_UPLOADING || mCourseInfo ==null || TextUtils.isEmpty(mCourseInfo.getCourseId())) {
            return "";
        } else {
            return mCourseInfo.getCourseId();
        }
    }

    /**
     * The only code that sets sAvailable back to true; onCreate sets it to false.
     */
    public static void makeAvailable() {
        sAvailable = true;
    }

    /**
     * Answers bound clients: each message that has replyTo set gets back a message whose what is
     * the request's arg1 and whose obj is the service itself, which a Messenger can only carry
     * within one process.
     */
    private class ReplyHandler extends Handler {
        ScriptFileUploadService connector = null;

        ReplyHandler(ScriptFileUploadService connector) {
            this.connector = connector;
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast to String requires msg.obj to be null or a String.
            Messenger tempMessager = msg.replyTo;
            String fpath = (String) msg.obj;
            if (tempMessager != null) {
                Message msg2 = Message.obtain(null, msg.arg1);
                msg2.obj = connector;
                try {
                    tempMessager.send(msg2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ==============数据库操作=============================================

    /**
     * 写数据库，状态 5 和 6 按 2 写入
     * 
     * @param courseId
     * @param status
     * @param type
     * @return
     */
    private int updateUploadStatus(String courseId, int status, int type) {
        // Failure codes 5 and 6 are stored as 2, the stopped status, so a failed course can be
        // picked up again later; 1 and 2 are written as they are.
        int curStatus = status == 6 || status == 5 ? 2
                : status;
        UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
        int ret = dbHelper.updateUploadFileStatus(courseId, curStatus, type, System.currentTimeMillis());
        DebugUtils.printLogD(TAG, "updateUploadFileStatus ret = " + ret);
        ReportHelper.logDebug(TAG,"updateUploadFileStatus ret = " + ret);
        return ret;
    }

    /**
     * 写数据库后，根据 status 更新当前的上传状态
     * 
     * @param courseId
     * @param status
     * @param type
     */
    private void updateStatusAndReset(final String courseId, final int status, final int type) {
        // The database write runs on a pool thread. The state changes happen in onPostExecute,
        // after the write, so mState becomes uploading only once status 1 is saved.
        ThreadPoolManager.postAsyncTask(new ThreadPoolAsyncTask<Void, Void, Integer>(
                "cloesCurTaskAndCheckUploadList") {
            @Override
            protected Integer doInBackground(Void... params) {
                updateUploadStatus(courseId, status, type);
                ReportHelper.reportPointWithKeyword(null,ReportEventIds.EVENT_9920013,courseId,"更新数据库中回放文件状态: type = "+type+" status = "+status,true);
                return status;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Status 1 resets the uploaded total and starts at the current index, which is 0
                // after any earlier reset.
                if (1 == status) {
                    mState = STATE_UPLOADING;
                    mUploadedSize = 0;
                    uploadNextFile();
                } else if (2 == status) {
                    // Status 2 is a pause. The course, the list and the URLs already uploaded are
                    // kept, and only the index goes back to -1.
                    mState = STATE_STOPED;
                    mUploadIndex = -1;
                } else if (6 == status) {
                	// 文件列表同步到服务器失败
                    notifyListeners(UPLOAD_FAILED, UploadError.SYNC_FAILE, null, 0, 0);
                    mCourseId = "";
                    mUploadIndex = -1;
                    mUploadList.clear();
                    mCourseInfo = null;
                    mState = STATE_STOPED;
                } else if (5 == status) {
                	// 上传文件失败
                    notifyListeners(UPLOAD_FAILED, UploadError.UNKNOWN, null, 0, 0);
                    mCourseId = "";
                    mUploadIndex = -1;
                    mUploadList.clear();
                    mCourseInfo = null;
                    mState = STATE_STOPED;
                }
            }

        });
    }

    /**
     * 标记课程已提交，然后查询待上传课程列表，如果不为空，继续上传
     * 
     * @param courseId
     */
    private void finishCourseUpload(final String courseId) {
        // Marks the course as finished in the database (status 3, type 3), loads the next pending
        // course with its files and moves this course's script files into a sibling directory
        // named with an "_old" suffix, all on a pool thread.
        ThreadPoolManager.postAsyncTask(new ThreadPoolAsyncTask<Void, Void, CourseReplyInfoList>(
                 "cloesCurTaskAndCheckUploadList") {
            @Override
            protected CourseReplyInfoList doInBackground(Void... params) {
                CourseReplyInfoList ret = null;
                UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
                dbHelper.updateUploadFileStatus(courseId, 3, 3, System.currentTimeMillis());
                // 查询是否有未上传的信息
                List<CourseReplyInfoList> list = dbHelper.getUnUploadScriptFilesList();
                if (list != null && list.size() > 0) {
                    DebugUtils.d(TAG, "checkUploadList4Db UnUploadScriptFilesList size > 0");
                    ret = list.get(0);
                    if (ret != null) {
                        // The next course's file list is attached here so that onPostExecute can
                        // check whether it has anything to upload.
                        ret.setCourseDataUrl(dbHelper.getScriptFilesByCourseId(ret.getCourseId()));
                    }
                } 
                
                // 将回放文件移到 _old 目录
                String filePath = FileUtil.getScriptFilePath(courseId);
                File oldFile = new File(filePath);
                // Example: a script path "/a/123" gives "/a/123_old", which is created if missing
                // before the files are moved into it.
                File newFile = new File(oldFile.getPath() + "_old");
                FileUtil.checkAndMakeDir(newFile.getPath());
                FileUtil.moveFilesTo(oldFile, newFile);

                return ret;
            }

            @Override
            protected void onPostExecute(CourseReplyInfoList result) {
                super.onPostExecute(result);
                // All course state is reset and UPLOAD_SUCCESS is sent before the next course is
                // set up, so listeners see the success with no course in progress.
                mUploadIndex = -1;
                mState = STATE_STOPED;
                mCourseId = "";
                mCourseInfo = null;
                mUploadList.clear();
                notifyListeners(UPLOAD_SUCCESS, null, null, 0, 0);
                DebugUtils.d(TAG, "notifyUI UPLOAD_SUCCESS");

                // Only a next course with at least one file starts again. mState is stopped here,
                // so UPLOAD_VIDEO goes through status 1 first.
                if (result != null && result.getCourseDataUrl() != null
                        && result.getCourseDataUrl().size() > 0) {
                    mCourseInfo = result;
                    mCourseId = result.getCourseId();
                    mUploadList = new ArrayList<CourseReplayInfoBean>(result.getCourseDataUrl());
                    Message msg = new Message();
                    msg.what = UPLOAD_VIDEO;
                    mHandler.sendMessage(msg);
                }
            }

        });
    }
    
    /**
     * Writes the given status and time for the course on a long pool task, then loads the first
     * pending course. When that course has files, the task sets mCourseInfo and mUploadList from
     * the pool thread and posts UPLOAD_VIDEO.
     */
    private void updateUploadRecord(final String courseId, final int status, final int type, final long timeStamp) {
        new ThreadPoolTask("updateUploadVideoTask"){
             @Override
                public void doTask(Object parames) {
                    UploadVideoDbHelper   dao = new UploadVideoDbHelper();
                    dao.updateUploadFileStatus(courseId, status, type, timeStamp);
                    
                    // 查询是否有未上传的信息
                    List<CourseReplyInfoList> list = dao.getUnUploadScriptFilesList();
                    if (list != null && list.size() > 0) {
                        DebugUtils.d(TAG, "checkUploadList4Db UnUploadScriptFilesList size > 0");
                        mCourseInfo = list.get(0);
                        mUploadList = dao.getScriptFilesByCourseId(mCourseInfo.getCourseId());
                        
                       if (mUploadList != null && mUploadList.size() >0) {
                            Message msg = new Message();
                            msg.what = UPLOAD_VIDEO;
                            mHandler.sendMessage(msg);
                        }
                    } 
                }
            
        }.postLongTask();
    }
    
    /**
     * Runs dispatchCommand on a long pool task, not on the caller's thread.
     */
    private void dispatchCommandLater(final int cmd, final String courseId) {
        new ThreadPoolTask("updateUploadVideoTask"){
            @Override
               public void doTask(Object parames) {
                   dispatchCommand(cmd, courseId);
               }
           
       }.postLongTask();
    }

    
    // ============数据库操作结束========================================================

    // ========监听器实现=================================================================

    public static interface UploadListener {
        /**
         * 上传进度
         * 
         * @param curSize
         * @param totalSize
         */
        public void onProgress(double curSize, double totalSize);

        /**
         * 视频上传成功，所有视频上传成功后
         * 
         * @param file
         */
        public void onSuccess(JinShanYunUploadResponse.FileEntity file);

        /**
         * 视频上传失败
         * 
         * @param status
         * @param msg
         */
        public void onError(UploadError status,String msg);
    }
    
    /**
     * 添加上传监听器，弱引用
     * @param listener
     */
    public void addUploadListener(UploadListener listener){
        // A null listener is ignored, and the same listener added twice is held twice.
        if (listener != null) {
            if(mOnUploadListener == null){
                mOnUploadListener = new ArrayList<>(0);
            }
            mOnUploadListener.add(new WeakReference<UploadListener>(listener));
        }
    }

    /**
     * 移除上传监听器
     * @param listener
     */
    public void removeUploadListener(UploadListener listener){
        if (mOnUploadListener != null) {
            // Walks backwards so that removing an entry does not shift entries not yet checked;
            // entries are compared by identity.
            for (int i = mOnUploadListener.size() - 1; i >= 0; i--) {
                if (mOnUploadListener.get(i).get() == listener) {
                    mOnUploadListener.remove(i);
                }
            }
        }
    }
    
    /**
     * 回调监听器
     * @param type
     */
	private void notifyListeners(final int type, final UploadError error, final String msg,
			final double progress, final double curProgress) {
		// Callbacks are posted to the main looper, so listeners always run on the main thread,
		// whatever thread called this method.
		Handler handler = new Handler(ScriptFileUploadService.this.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnUploadListener != null) {
					int size = mOnUploadListener.size();
					for (int i = 0; i < size; i++) {
						WeakReference<UploadListener> ref = mOnUploadListener
								.get(i);
						if (ref != null) {
							UploadListener uploadListener = ref.get();
							// Listeners whose referent has been cleared are skipped but stay in
							// the list.
							if (uploadListener != null) {
								if (UPLOAD_SUCCESS == type) {
									// Success always passes a null file entity.
									uploadListener.onSuccess(null);
								} else if (UPLOAD_PROGESS == type) {
									// The computed percent goes in as curSize and the second
									// value, 0 at every call site, goes in as totalSize.
									uploadListener.onProgress(progress,
											curProgress);
								} else if (UPLOAD_FAILED == type) {
									uploadListener.onError(error, msg);
								}
							}
						}
					}
				}
			}
		});
	}
}
