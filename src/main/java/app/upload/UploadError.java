package app.upload;

/**
 * UploadCallback.onException reports only NETWORK_DISCONNECTED, KS_INTERNAL_ERROR or UNKNOWN.
 */
public enum UploadError {
    /**
     * unknown error 
     */
    UNKNOWN, 
    /**
     * network can not be reached 
     */
    NETWORK_CAN_NOT_BE_REACHED,
    /**
     * network disconnected 
     */
    NETWORK_DISCONNECTED,
    /**
     * ks3 error
     */
    KS_INTERNAL_ERROR,

    FILE_NOT_FOUND,

    FILE_READ_ERROR,
    
    NOT_FILE,

    FILE_IS_NULL,
    
    IO_ERROR,

    SYNC_FAILE
}
