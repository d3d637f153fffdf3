package cn.thinkjoy.startup.blockupload.upload;

/**
 * Handle of a running upload, returned when the upload is requested.
 */
public interface IUploadHander {

    /**
     * Stops the upload; no further callbacks follow.
     */
    void cancel();

    int getUploadTaskState();
}
