/*
 * Re-hosts the user's head image on the app's own storage. startHeadImageUpload starts a dedicated
 * HandlerThread, which checks that the image URL exists, downloads and decodes it, writes it to
 * the cache image directory as a JPEG and hands that file to Uploader. Upload results come back
 * through uploadHandler. A completed upload sends the new file URL to the profile API, and only
 * when that call succeeds are the in-memory user info, the persisted copy and the temp file
 * updated and onSuccess called. Upload or profile errors call onFail, but a failed directory,
 * download, decode or file write ends without any callback.
 */
package cn.teltaren.android.qtapplib.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.http.HttpHandler.HandlerPara;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.teltaren.android.qtapplib.http.upDownLoad.Uploader;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.URLAvailabilityUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.thinkjoy.common.protocol.ResponseT;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit.Call;
import retrofit.Retrofit;

public class HeadImageUploader {
    /*头像地址非金山云地址时，从网络下载头像并重新上传*/

    private Handler handler;
    private Uploader uploader;

    private UserInfoBean userInfo;
    /**
     * When true, any non-empty head image is re-uploaded, even one StringUtils.isKsyunAddress
     * accepts; it starts false and this class never assigns it.
     */
    private boolean skipKsyunCheck = false;

    private Context context;
    private BaseContextInterface baseContext;
    private UpdateCallback callback;

    public HeadImageUploader(Context context, BaseContextInterface baseContext, UpdateCallback callback, UserInfoBean bean) {
        this.context = context;
        this.baseContext = baseContext;
        this.callback = callback;
        this.userInfo = bean;

    }

    public void startHeadImageUpload() {
        // Work starts only for a non-empty head image that, unless skipKsyunCheck is set, is not a
        // Ksyun address; a null userInfo or an empty image address does nothing and calls no
        // callback.
        boolean checkFlag = skipKsyunCheck ? (userInfo != null && !StringUtils.isEmpty(userInfo.getHeadImg())) : (userInfo != null && !StringUtils.isEmpty(userInfo.getHeadImg()) && !StringUtils.isKsyunAddress(userInfo.getHeadImg()));
        if (checkFlag) {
            // Each call creates its own thread, and uploadTask quits that thread's looper when it
            // ends, so the thread lives for a single run; network work stays off the caller's
            // thread.
            HandlerThread thread = new HandlerThread("UploadHeadImageThread");
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.post(uploadTask);
        }
    }

    /*从网络下载头像并上传*/
    private void downloadAndUploadHeadImage() {
        // Below, "headImage.jpg" is appended straight to this string, and onSucceed deletes the
        // same concatenation, so both must see the same directory value.
        String tempImageDir = FileUtil.getCacheImageDir();
        if (!FileUtil.checkAndMakeDir(tempImageDir)) {
            DebugUtils.d("[app]", "创建文件夹：" + tempImageDir + "失败！");
            return;
        }
        Bitmap picture = null;
        try {
            URL url = new URL(userInfo.getHeadImg());
            InputStream in = url.openStream();
            picture = BitmapFactory.decodeStream(in);
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // 下载或解码失败时不再上传
        if (picture == null) {
            return;
        }
        // The file name is fixed, so every upload overwrites the same temp file.
        String tempImagePath = tempImageDir + "headImage.jpg";
        File file = new File(tempImagePath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Quality 100 re-encodes the downloaded image as a JPEG with the least compression,
            // whatever its original format.
            picture.compress(Bitmap.CompressFormat.JPEG,
                    100, fileOutputStream);
            fileOutputStream.flush();
            // The finally block closes the stream again; a second close of a FileOutputStream does
            // nothing, and the finally still closes it when flush or compress throws.
            fileOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // uploadHandler receives MSG_COMPLETE or MSG_ERROR for this upload; the empty string and
        // "qfd_image" are passed as they stand.
        uploader = new Uploader(uploadHandler, UserInfoHelper.getUserInfo().getUid(), file, "", "qfd_image");
        uploader.startUpload();
    }

    Runnable uploadTask = new Runnable() {

        @Override
        public void run() {
            try {
                // The existence check runs on the worker thread before any download, and a false
                // result ends the run with no callback.
                if (URLAvailabilityUtil.checkUrlExists(userInfo.getHeadImg())) {
                    downloadAndUploadHeadImage();
                }
            } finally {
                // This is the HandlerThread's looper, because run executes on it; quitting in
                // finally ends the thread even if the check or download throws.
                Looper.myLooper().quit();
            }
        }
    };

    HttpHandler uploadHandler = new HttpHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            HandlerPara p = (HandlerPara) msg.obj;
            switch (what) {
                case MSG_COMPLETE:
                    // handler exists here because an Uploader is only created on the thread that
                    // startHeadImageUpload set up.
                    handler.removeCallbacks(uploadTask);
                    // The result object is cast to UploadFileResp.FileEntity, and its file URL
                    // becomes the new head image address.
                    UploadFileResp.FileEntity file = (UploadFileResp.FileEntity) p.getResultObj();
                    String url = file.getFileUrl();
                    updateProfileHeadImage(url);
                    break;
                case MSG_ERROR:
                    handler.removeCallbacks(uploadTask);
                    DebugUtils.d("[app]", "上传头像失败：" + p.getMsg());
                    notifyFailure();
                    break;
            }
        }

    };

    private void updateProfileHeadImage(final String headImageUrl) {
        // An empty returned URL stops here with neither onSuccess nor onFail.
        if (StringUtils.isEmpty(headImageUrl)) {
            return;
        }
        final String headImage = headImageUrl;

        ProfileReq req = new ProfileReq();
        req.setType(1);
        req.setHeadImage(headImage);

        String token = UserInfoHelper.getToken();
        BaseRequestT<ProfileReq> reqT = new BaseRequestT(ProjectConfig.REQUEST_STYLE, req);
        UserInfoApi api = BaseApiService.getService().getApiImp(UserInfoApi.class);
        Call<ResponseT<BaseResp>> call = api.changeProfile(token, reqT);
        // BaseCallBackContext receives the response with the context and base context; only the
        // code-error path is turned into a failure callback here.
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(context, baseContext, call) {
            @Override
            public void onSucceed(ResponseT<BaseResp> t, Retrofit response) {
                //编辑成功则更新头像信息和缓存
                userInfo.setHeadImg(headImage);
                // Order is memory, then preferences, then deleting the temp file, and only then
                // the success callback, so listeners see the new address already stored.
                UserInfoHelper.setUserInfo(userInfo);
                //更新用户信息持久化数据
                AppPreferences.getInstance().setUserInfoOnce(userInfo);
                //删除临时头像文件
                FileUtil.deleteFile(FileUtil.getCacheImageDir() + "headImage.jpg");
                notifySuccess();
            }

            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
                notifyFailure();
            }
        });
    }

    /**
     * Replaces the listener given to the constructor; null silences both success and failure.
     */
    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    private void notifySuccess() {
        if (callback != null)
            callback.onSuccess();
    }

    private void notifyFailure() {
        if (callback != null)
            callback.onFail();
    }
}
