/*
 * Uploads recorded videos one at a time through UploadManager and records the outcome in the local
 * database and on the server. A start intent can add a single "bean", or a list under
 * UPLOAD_LIST_EXTRA when IS_UPLOAD_LIST_EXTRA is true. Items are queued in uploadQueue, and their
 * ids are kept in uploadingIds so the same video is not queued twice. The head of the queue is the
 * upload in progress, and a non-null uploadHandler marks the service as busy. The success,
 * missing-file and error paths each remove the head and call uploadVideo for the next item, so the
 * queue drains through callbacks.
 */
package cn.teltaren.android.qtapplib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBack;
import cn.teltaren.android.qtapplib.http.api.UpDownLoadApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.upDownload.UploadVideoInfoReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.thinkjoy.common.protocol.ResponseT;
import cn.thinkjoy.startup.blockupload.upload.IUploadCallBack;
import cn.thinkjoy.startup.blockupload.upload.IUploadHander;
import cn.thinkjoy.startup.blockupload.upload.UploadErrorType;
import cn.thinkjoy.startup.blockupload.upload.UploadManager;
import cn.thinkjoy.startup.blockupload.upload.api.response.JinShanYunUploadResponse;
import cn.thinkjoy.startup.blockupload.upload.moudle.JinShanCloundData;
import cn.thinkjoy.startup.blockupload.upload.moudle.UploadData;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Retrofit;

/**
 * 视频上传service
 */
public class VideoUploadService extends Service {

    public  static final String UPLOAD_LIST_EXTRA = "UploadList";
    public  static final String IS_UPLOAD_LIST_EXTRA = "isUploadList";

    private UploadManager uploadManager;
    /**
     * Static so that stopUploading can reach it without an instance. onCreate clears it, so a
     * newly created service starts in the running state.
     */
    public static boolean uploadStopped = true;
    private UploadVideoDbHelper dbHelper;
    private IUploadHander uploadHandler;
    /**
     * Used as a set keyed by base bean id, with the value repeating the key. An id stays here from
     * enqueue until its upload succeeds, fails or finds its file missing.
     */
    private Map<Integer,Integer>  uploadingIds = new HashMap<>();//用来记录正在上传的文件
    /**
     * Every call to uploadVideo passes index 0, and each finishing path removes index 0, so the
     * head is the item currently being uploaded.
     */
    private List<UpLoadVideoBean> uploadQueue = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new UploadVideoDbHelper();
        uploadManager = UploadManager.newInstance();
        uploadStopped = false;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DebugUtils.d("[service]","====VideoUploadService===onStartCommand===");
        UpLoadVideoBean bean = null;
        boolean isUploadList = false;
        if(intent!=null){
            bean = intent.getParcelableExtra("bean");
            isUploadList = intent.getBooleanExtra(IS_UPLOAD_LIST_EXTRA,false);
            if(isUploadList){
                List<UpLoadVideoBean> uploadList = intent.getParcelableArrayListExtra(UPLOAD_LIST_EXTRA);
                if(uploadList!=null){
                    for(UpLoadVideoBean item : uploadList){
                        // List items whose id is already tracked are skipped, so resending a list
                        // does not queue duplicates.
                        if(item!=null&&!uploadingIds.containsKey(item.getBaseBeanId())){
                            uploadQueue.add(item);
                            uploadingIds.put(item.getBaseBeanId(),item.getBaseBeanId());
                        }
                    }
                }
            }
        }

        // A start with neither a list nor a bean changes nothing. A list start goes on even when
        // the list added nothing.
        if(!isUploadList&&(intent==null||bean == null)){
            return START_NOT_STICKY;
        }

        // Checked after queueing, so items sent while stopped are still queued in this instance,
        // but no upload starts.
        if(uploadStopped){
            stopSelf();
            return START_NOT_STICKY;
        }

        if(uploadQueue==null){
            uploadQueue = new ArrayList<>();
        }

        if(uploadingIds==null){
            uploadingIds = new HashMap<>();
        }

        if(bean!=null&&!uploadingIds.containsKey(bean.getBaseBeanId())){
            uploadQueue.add(bean);
            uploadingIds.put(bean.getBaseBeanId(),bean.getBaseBeanId());
        }

        // The head is started only when no upload is active. Otherwise a new item waits until the
        // current upload's callback moves on to it.
        if(uploadHandler==null&&uploadQueue!=null&&uploadQueue.size()>0&&uploadQueue.get(0)!=null){

            if(uploadHandler!=null){
                uploadHandler.cancel();
                uploadHandler = null;
            }

            DebugUtils.d("[service]","====VideoUploadService===upload the first video==="+uploadQueue.get(0).getVideoname());
            uploadVideo(uploadQueue.get(0));

        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void uploadVideo(final UpLoadVideoBean bean) {
        String fileName;
        String filePath = bean.getFilepath();
        // The file name is the text after the last slash, so "/sdcard/rec/a.mp4" gives "a.mp4". A
        // path with no slash, or one ending in a slash, falls back to the video name.
        if (null != filePath && filePath.lastIndexOf("/") > -1 && !filePath.endsWith("/")) {
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        } else {
            fileName = bean.getVideoname();
        }

        DebugUtils.d("[app]", "id=" + bean.getBaseBeanId() + ",fileName=" + fileName + ",filePath = " + bean.getFilepath());

        File file = new File(bean.getFilepath());

        // A missing file is removed from both the queue and the map, and the next item is tried
        // directly. Several missing files in a row are skipped through nested calls.
        if(!file.exists()){

            DebugUtils.printLogD("[app]","文件不存在！");
            uploadingIds.remove(bean.getBaseBeanId());
            uploadQueue.remove(0);

            if(uploadQueue!=null&&uploadQueue.size()>0&&uploadQueue.get(0)!=null){

                if(uploadHandler!=null){
                    uploadHandler.cancel();
                    uploadHandler = null;
                }

                DebugUtils.d("[service]","====VideoUploadService===upload the next video==="+uploadQueue.get(0).getVideoname());
                uploadVideo(uploadQueue.get(0));
            }

        }else{
            // The handle returned by requestUploadFile marks the service as busy and lets
            // onProgress cancel the transfer. It is also attached to the bean.
            uploadHandler = uploadManager.requestUploadFile(getApplicationContext(),new UploadData(fileName,
                    bean.getFilepath(), new IUploadCallBack() {

                // Counts progress callbacks so that database writes are spaced out.
                private int progressCounter = 0;

                @Override
                public void onSuccee(JinShanYunUploadResponse.FileEntity response) {

                    DebugUtils.printLogD("[app]","上传成功了");
                    if(response!=null){
                        try{
                            //上传成功将文件转移至完整目录
                            String temppath = FileUtil.getAccountCacheCompleteMediaDir();
                            FileUtil.checkAndMakeDir(temppath);
                            File oldFile = new File(bean.getFilepath());
                            DebugUtils.d("[app]","=====upload======oldFilePath="+bean.getFilepath()+",fileName="+oldFile.getName());
                            File file1 = new File(temppath);
                            DebugUtils.d("[app]","=====upload======newFilePath="+file1.getAbsolutePath()+",fileName="+file1.getName());
                            FileUtil.moveFileTo(oldFile,file1);
                            // The move keeps the file name, so the new path is the complete-media
                            // directory string joined with that name.
                            String newPath = temppath + oldFile.getName();
                            DebugUtils.d("[app]","=====upload======newFilePath="+newPath);
                            //原视频移动之后对原文件删除
                            FileUtil.deleteFile(bean.getFilepath());
                            // 3, 3 and 1 are passed as status, upload type and source. The URL and
                            // id come from the upload response, and the path is the moved file's
                            // path.
                            updateFinishedUploadRecord(bean.getBaseBeanId(),newPath,response.getFileUrl(),
                                    response.getId(),3,3,1,System.currentTimeMillis());
                            //告知服务器数据
                            uploadVideoInfo(bean,response,2);

                            //上传成功后从队列中删除，然后从队列中选择下一个文件上传
                            if(uploadQueue!=null&&uploadQueue.size()>0){

                                // uploadHandler is cleared before the next upload starts, so the
                                // next requestUploadFile can set it.
                                uploadingIds.remove(bean.getBaseBeanId());
                                uploadQueue.remove(0);
                                uploadHandler = null;

                                if(uploadQueue!=null&&uploadQueue.size()>0&&uploadQueue.get(0)!=null){
                                    if(uploadHandler!=null){
                                        uploadHandler.cancel();
                                        uploadHandler = null;
                                    }
                                    DebugUtils.d("[service]","====VideoUploadService===upload the next video==="+uploadQueue.get(0).getVideoname());
                                    uploadVideo(uploadQueue.get(0));
                                }
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgress(double progressRate, double totalSize) {

                    // When stopped, the current progress is saved, the transfer is cancelled and
                    // the service asks to stop. The bean fields below are still updated for this
                    // callback.
                    if(uploadStopped){
                        updateUploadRecord(bean);
                        if(uploadHandler!=null){
                            uploadHandler.cancel();
                            uploadHandler = null;
                        }
                        stopSelf();
                    }

                    // progressRate is treated as a percentage from 0 to 100: it is stored as an
                    // int and divided by 100 below.
                    bean.setPercent((int) progressRate);//进度

                    String totalStr = FileUtil.formatFileSize((long) bean.getFilesize());//总大小

                    double downloadSize = 0;//已经上传的大小

                    if(totalStr!=null&&totalStr.length()>0){

                        // Strips the unit suffix from the formatted size. GB, MB and KB are tested
                        // before the bare B, so "12.50MB" becomes "12.50". The unit is dropped, so
                        // the result is in whichever unit formatFileSize chose.
                        if(totalStr.endsWith("GB")){
                            totalStr = totalStr.substring(0,totalStr.length()-"GB".length());
                        }
                        if(totalStr.endsWith("MB")){
                            totalStr = totalStr.substring(0,totalStr.length()-"MB".length());
                        }
                        if(totalStr.endsWith("KB")){
                            totalStr = totalStr.substring(0,totalStr.length()-"KB".length());
                        }
                        if(totalStr.endsWith("B")){
                            totalStr = totalStr.substring(0,totalStr.length()-"B".length());
                        }

                        try{
                            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                            // Commas become dots to handle a decimal comma, and the result is
                            // rounded to two places. For example, "12.50" at 40 percent gives 12.5
                            // × 40 / 100 = 5.0, formatted as "5.00" and parsed back as 5.0. If
                            // parsing fails, the size stays 0.
                            downloadSize = Double.valueOf(df.format(Double.valueOf(totalStr.replace(',', '.'))*progressRate/100));
                        }catch (Exception e){

                        }

                    }

                    bean.setDownloadedfilesize(downloadSize);

                    // Writes the record on the fifth callback and on every fourth one after that.
                    // The counter goes 0, 1, 2, 3, 4, and at 4 it is reset to 0 and then
                    // incremented to 1.
                    if(progressCounter>3){
                        progressCounter = 0;
                        updateUploadRecord(bean);
                    }

                    progressCounter++;

                }

                @Override
                public void onError(UploadErrorType errorType) {
                    Log.v("yh", "onerror===" + errorType);
                    // The bean's latest progress is saved on every error. When stopped, the queue
                    // is left as it is.
                    updateUploadRecord(bean);
                    if(uploadStopped){
                        return;
                    }
                    // The failed item is dropped rather than retried, and the next queued item
                    // starts.
                    uploadingIds.remove(bean.getBaseBeanId());
                    if(uploadQueue!=null&&uploadQueue.size()>0){
                        uploadQueue.remove(0);
                    }
                    uploadHandler = null;
                    if(uploadQueue!=null&&uploadQueue.size()>0&&uploadQueue.get(0)!=null){
                        uploadVideo(uploadQueue.get(0));
                    }
                }

            },new JinShanCloundData()));
            bean.setUploadHander(uploadHandler);
        }
    }


    private void uploadVideoInfo(UpLoadVideoBean bean, JinShanYunUploadResponse.FileEntity response, int status) {

        if(bean!=null){
            UploadVideoInfoReq uploadVideoInfoReq = new UploadVideoInfoReq();
            //发送课程id
            uploadVideoInfoReq.setCourseId(bean.getCourseid());
            // Status 2 needs the upload response for its URL and id. Without a response, no
            // request is sent.
            if(status ==2){
                if(response!=null){
                    uploadVideoInfoReq.setVideoUrl(response.getFileUrl());
                    //发送视频名
                    uploadVideoInfoReq.setVideoName(bean.getVideoname());
                    uploadVideoInfoReq.setVideoId(response.getId());
                }else{
                    return;
                }
            }
            uploadVideoInfoReq.setStatus(status);
            BaseRequestT<UploadVideoInfoReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, uploadVideoInfoReq);
            BaseApiService.getService().getApiImp(UpDownLoadApi.class).uploadVideoInfo(UserInfoHelper.getToken(), request).enqueue(new BaseCallBack<ResponseT<BaseResp>>(getApplicationContext()) {
                @Override
                public void onSucceed(final ResponseT<BaseResp> response, Retrofit retrofit) {
                    // The queue is checked when the server replies, not when the request is sent.
                    // If nothing is left to upload, the service stops.
                    if(uploadQueue==null||uploadQueue.isEmpty()){
                        stopSelf();
                    }
                }
            });
        }
    }

    public static void stopUploading(){
        // Only sets the flag. The running upload sees it on its next progress or error callback,
        // and a later start command then stops the service.
        uploadStopped = true;
    }

    private void updateFinishedUploadRecord(final int beanId, final String filePath,
                                        final String fileUrl,final int videoId, final int status,
                                        final int uploadType, final int source, final long finishTime){

        // Database writes run on the long-task pool, off the thread that delivered the upload
        // callback.
        new ThreadPoolTask("updateFinishedUploadVideoTask") {
            @Override
            public void doTask(Object parameter) {
                dbHelper.updateFinishedUploadVideo(beanId,filePath,fileUrl,videoId,status,uploadType,source,finishTime);
            }
        }.postLongTask();
    }

    private void updateUploadRecord(final  UpLoadVideoBean bean){
        new ThreadPoolTask("updateUploadVideoTask") {
            @Override
            public void doTask(Object parameter) {
                dbHelper.updateUploadVideo(bean);
            }
        }.postLongTask();
    }

}
