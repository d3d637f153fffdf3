package app.upload.task;

import android.content.Context;

import app.upload.UploadRecord;

import java.io.File;

/**
 * One file upload: its task id (the record key), object key and file, and its progress record.
 */
public class UploadTask {

    /** Record type of a single-part upload; 0 means "no record" to UploadRecordStore. */
    private static final int RECORD_TYPE = 1;
    /** Record status while the upload runs; -2 means "no record". */
    private static final int STATUS_STARTED = 1;

    private final Context context;
    private final String taskId;
    private final String type;
    private final String key;
    private final File file;
    private final UploadRecord record;

    public UploadTask(Context context, String taskId, String type, String key, File file) {
        this.context = context;
        this.taskId = taskId;
        this.type = type;
        this.key = key;
        this.file = file;
        this.record = new UploadRecord(RECORD_TYPE, STATUS_STARTED, file.length(), 0);
    }

    public String getTaskId() {
        return taskId;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public UploadRecord getRecord() {
        return record;
    }
}
