package cn.thinkjoy.startup.blockupload.upload;

/**
 * Why an upload failed, reported through IUploadCallBack.onError. Callers only log it (by name).
 */
public enum UploadErrorType {

    /**
     * The local file is missing or cannot be read.
     */
    FILE_ERROR,

    /**
     * The network is unavailable or a request to the upload server failed.
     */
    NETWORK_ERROR,

    /**
     * The upload server answered with an error or with data that could not be parsed.
     */
    SERVER_ERROR
}
