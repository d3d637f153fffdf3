/*
 * Connects a WebView page to native image actions: taking a photo, picking images from the album,
 * compressing and uploading the chosen images one by one, and saving a remote image into the
 * device's camera folder. handleAction passes a page URL to a WebViewJsBridge built around this
 * object, and the page gets results back through the upload and cancel callbacks set on it. An
 * upload run shares state across calls: uploadImages resets selectedPaths, uploadIndex and
 * uploadedUrls, compressImage posts a pooled background task, mainHandler starts the Uploader, and
 * uploadHandler either moves to the next image or ends the run. At the end, uploadFinished sends
 * the collected URLs to the page as a JSON array string. Background tasks report back only by
 * posting messages to mainHandler.
 */
package cn.teltaren.android.qtapplib.impl;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.http.HttpHandler.HandlerPara;
import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.teltaren.android.qtapplib.http.upDownLoad.Uploader;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.ui.imageselector.MultiImageSelectorActivity;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WebImageBridge {
    /**
     * Request codes passed to startActivityForResult; the activity's result handling has to use
     * the same values (0 for album selection, 1 for the camera).
     */
    public  static final int SELECT_IMAGE_REQUEST = 0;
    public  static final int CAMERA_REQUEST = 1;
    public  static  final  String SCHEME = "qfdapp://";

    /**
     * Message codes for mainHandler only; uploadHandler receives its own MSG_COMPLETE and
     * MSG_ERROR codes from HttpHandler, so the two sets never share a handler.
     */
    private  static final int MSG_IMAGE_READY = 1;
    private  static final int MSG_COMPRESS_FAILED = 2;
    private  static final  int MSG_DOWNLOAD_SUCCESS = 3;
    private  static  final int MSG_DOWNLOAD_FAILED = 4;
    private  static  final  int MSG_SAVE_FAILED = 5;

    private BaseWebViewActivity activity;
    private WebView webView;
    /**
     * Compressed copy of the image being uploaded; the pool thread writes it and uploadHandler
     * deletes it once that image's upload ends.
     */
    private File compressedFile;

    /**
     * Set from outside through the setters; notifyCancel and uploadFinished deliver their results
     * to the page through these.
     */
    private WebViewJsBridge cancelCallback;
    private WebViewJsBridge uploadCallback;

    public WebImageBridge(BaseWebViewActivity activity, WebView webView){
        this.activity = activity;
        this.webView = webView;
    }

    public void handleAction(String url){
        // A new bridge is built for every call, so nothing is kept between calls except the state
        // held in this object.
        WebViewJsBridge bridge = new WebViewJsBridge(activity,webView,this);
        bridge.handleJsCall(url);
    }

    public void openCamera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checking for a handler app first avoids launching an intent that nothing can receive;
        // without one, a toast is shown instead.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // EXTRA_OUTPUT tells the camera app to write the full photo into the new temporary
            // file.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil.createTmpFile(activity)));
            activity.startActivityForResult(takePictureIntent, CAMERA_REQUEST);
        }else {
            Toast.makeText(activity, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copy of the paths in the current upload run, read by position through uploadIndex.
     */
    private List<String> selectedPaths = new ArrayList<>();
    public void openImageSelector(int maxCount) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", false);
        // max select image amount
        intent.putExtra("max_select_count", maxCount);
        // select mode
        if(maxCount == 1){
            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
        }else{
            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        }
        // A static field on the selector activity, so it has to be set before the activity starts.
        MultiImageSelectorActivity.CameraState = MultiImageSelectorActivity.CAMERA_STATE_ALBUM;
        activity.startActivityForResult(intent, SELECT_IMAGE_REQUEST);
    }

    /**
     * URLs of the uploaded images, in upload order; this list becomes the array sent to the page.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    public void uploadImages(List<String> selectPaths){
        // Copying the paths keeps later changes to the caller's list out of this run, and clearing
        // the lists drops anything left from an earlier run.
        selectedPaths.clear();
        selectedPaths.addAll(selectPaths);
        uploadIndex = 0;
        uploadedUrls.clear();
        uploadNext(selectedPaths);
    }

    private void uploadNext(List<String> paths){
        // With three paths, uploads run at index 0, 1 and 2, and the third success makes the index
        // 3, which ends the run; an empty list finishes at once and the page receives "[]".
        if(paths.size() > 0 && uploadIndex < paths.size()) {
            // The progress text shows a 1-based count, so index 0 is shown as image 1.
            activity.changeProgessDialog("提示", "上传第" + (uploadIndex  + 1) + "张图片中。。。");
            this.compressImage(paths.get(uploadIndex));
        }else{
            uploadFinished();
        }
    }

    public void compressImage(String path) {
        File file = new File(path);
        // A missing file shows a toast. The sequence stops here and the page gets whatever was
        // uploaded so far.
        if(!file.exists()){
            Toast.makeText(activity, "Image file no exist!", Toast.LENGTH_SHORT).show();
            activity.hidenProgessDialog();
            uploadFinished();
            return;
        }
        // compressTask is a single shared instance whose parameter is overwritten on each call;
        // this relies on the run compressing only one image at a time.
        compressTask.setParameter(file);
        ThreadPoolManager.postShortTask(compressTask);
    }
    private ThreadPoolTask compressTask = new ThreadPoolTask("compressImageFileTask") {
        @Override
        public void doTask(Object parameter) {
            // ImageUtil compresses against a limit of 1024*1024, and a null result means failure.
            File file = ImageUtil.compressImageFile((File) parameter, 1024*1024);
            if (file != null) {
                // Written on the pool thread and read later on the handler's thread, after the
                // message below.
                compressedFile = file;
                Message msg = mainHandler.obtainMessage(MSG_IMAGE_READY);
                msg.obj = file;
                mainHandler.sendMessage(msg);
            }else{
                Message msg = mainHandler.obtainMessage(MSG_COMPRESS_FAILED);
                msg.obj = parameter;
                mainHandler.sendMessage(msg);
            }
        }
    };

    private int uploadIndex = 0;
    HttpHandler uploadHandler = new HttpHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int action = msg.what;
            HandlerPara callBack = (HandlerPara) msg.obj;
            switch (action) {
                // upload succeeded
                case MSG_COMPLETE:
                    // The temporary file is deleted only if its path contains the account cache
                    // image directory; any file outside it is kept.
                    if(compressedFile != null && compressedFile.getAbsolutePath().indexOf(FileUtil.getAccountCacheImageDir()) != -1){
                        compressedFile.delete();
                        compressedFile = null;
                    }
                    // The response object is taken to be a FileEntity, and its URL is recorded
                    // before the index moves on.
                    UploadFileResp.FileEntity fileEntity = (UploadFileResp.FileEntity)(callBack.getResultObj());
                    uploadedUrls.add(fileEntity.getFileUrl());
                    uploadIndex ++;
                    if(selectedPaths.size() > 0 && uploadIndex < selectedPaths.size()){
                        uploadNext(selectedPaths);
                    }else{
                        activity.hidenProgessDialog();
                        uploadFinished();
                    }
                    break;
                // upload failed
                case MSG_ERROR:
                    activity.hidenProgessDialog();
                    if(compressedFile != null && compressedFile.getAbsolutePath().indexOf(FileUtil.getAccountCacheImageDir()) != -1){
                        compressedFile.delete();
                        compressedFile = null;
                    }
                    ToastUtils.toastLong(activity, "上传文件失败：" + callBack.getMsg());
                    break;
            }
        }
    };
    /**
     * Created without a Looper argument, so it runs messages on the thread that built this object;
     * every background result in this class comes through here.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_IMAGE_READY:
                    // Uploads the compressed file under the current user's uid with the
                    // "qfd_image" tag; its result arrives at uploadHandler.
                    new Uploader(uploadHandler, UserInfoHelper.getUserInfo().getUid(), (File)msg.obj, "", "qfd_image").startUpload();
                    break;
                case MSG_COMPRESS_FAILED:
                    // A compression failure ends the run with a toast; uploadFinished is not
                    // called, so the page gets no upload callback for this run.
                    activity.hidenProgessDialog();
                    Toast.makeText(activity, "compress ImageFile:" + ((File)msg.obj).getAbsolutePath() + "Failed!", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    activity.hidenProgessDialog();
                    ToastUtils.toastLong(activity, "下载成功，图片保存在:" + msg.obj);
                    break;
                case MSG_DOWNLOAD_FAILED:
                    activity.hidenProgessDialog();
                    ToastUtils.toastLong(activity, "图片下载失败！");
                    break;
                case MSG_SAVE_FAILED:
                    activity.hidenProgessDialog();
                    ToastUtils.toastLong(activity, "图片保存失败，请检查存储空间是否异常" );
                    break;
            }
        }
    };

    @TargetApi(19)
    private void uploadFinished() {
        // The list is copied to a String array because the JSONArray constructor that takes an
        // array needs API 19 (hence @TargetApi) and throws JSONException if it is not given an
        // array.
        String [] seq = new String[uploadedUrls.size()];
        for (int i = 0; i < seq.length; i++) {
            seq[i] = uploadedUrls.get(i);
        }
        JSONArray jsArray = null;
        try {
            jsArray = new JSONArray(seq);
        } catch (JSONException e) {
            e.printStackTrace();
            // The error is reported and the method returns, so the page gets no callback for this
            // run.
            ReportHelper.reportCaughtException(new Exception("JSONArray Err:" + e.toString()), ReportHelper.getReportIdG());
            return;
        }

        // If no upload callback has been set, the URLs are dropped without notice.
        if(jsArray != null && uploadCallback != null){
            uploadCallback.callJs(jsArray.toString());
        }
    }

    public void notifyCancel(){
        // The page is told about a cancel through an empty string argument.
        cancelCallback.callJs("");
    }

    /**
     * 下载图片
     */
    public void downloadImage(final String url){
        activity.changeProgessDialog("提示", "图片下载中。。。");
        ThreadPoolManager.getInstance();
        ThreadPoolManager.postShortTask(new ThreadPoolTask("downLoadImage") {
            @Override
            public void doTask(Object parameter) {
                Bitmap bitmap = null;
                // The file name comes from the URL; if it is null or empty, "qfd_" plus the
                // current time is used instead.
                String fileName = FileUtil.getPicFileName(url);
                if(fileName == null || fileName.equals("")){
                    fileName = "qfd_" + DateUtil.getCurrentTime();
                }
                String path = "";
                try {
                    // The stream is closed in the finally block even if decoding throws; any error
                    // while fetching, decoding or building the path sends MSG_DOWNLOAD_FAILED.
                    InputStream is = new URL(url).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                    // ".jpg" is always appended, whatever format the source image had.
                    path = FileUtil.getSystemCameraPath(activity) + fileName + ".jpg";
                }catch (Exception e){
                    e.printStackTrace();
                    mainHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                    return;
                }
                try {
                    // Save errors are reported with MSG_SAVE_FAILED, separately from download
                    // errors, so the toast can point to storage problems.
                    ImageUtil.saveBitmapAsFile(bitmap, path);
                    Message msg = mainHandler.obtainMessage(MSG_DOWNLOAD_SUCCESS);
                    msg.obj = path;
                    mainHandler.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                    mainHandler.sendEmptyMessage(MSG_SAVE_FAILED);
                }
            }
        });
    }

    public WebViewJsBridge getCancelCallback() {
        return cancelCallback;
    }

    public void setCancelCallback(WebViewJsBridge cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public WebViewJsBridge getUploadCallback() {
        return uploadCallback;
    }

    public void setUploadCallback(WebViewJsBridge uploadCallback) {
        this.uploadCallback = uploadCallback;
    }
}
