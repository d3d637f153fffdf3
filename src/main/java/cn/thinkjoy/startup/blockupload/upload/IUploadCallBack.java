package cn.thinkjoy.startup.blockupload.upload;

import cn.thinkjoy.startup.blockupload.upload.api.response.JinShanYunUploadResponse;

/**
 * Receives the outcome of one file upload.
 */
public interface IUploadCallBack {

    /**
     * The upload finished; entity describes the stored file (its URL, id and name).
     */
    void onSuccee(JinShanYunUploadResponse.FileEntity entity);

    /**
     * progress is in percent (100 when done); speed is the current upload speed.
     */
    void onProgress(double progress, double speed);

    void onError(UploadErrorType type);
}
