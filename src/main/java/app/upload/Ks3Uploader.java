/*
 * Checks a file path and object key, builds an UploadTask whose id comes from System.nanoTime(),
 * and passes it with the listener to one shared, lazily created c_2 instance. It then stores the
 * task's starting record through UploadRecordStore under that same id. cancelUpload and getRecord
 * later look up records by the returned id. A null return means nothing was started.
 */
package app.upload;

import android.content.Context;

import app.upload.task.UploadTask;
import app.upload.config.UploadConfig;
import app.upload.config.UploadRecordStore;

import com.ksyun.ks3.services.c_2;
import com.ksyun.ks3.services.a.b_2;

import java.io.File;

public final class Ks3Uploader {

    private static c_2 manager;

    /**
     * Synchronized so that two threads making the first call together still create only one
     * instance.
     */
    private static synchronized c_2 getManager (){
        if(manager == null){
            manager = new c_2();
        }
        return manager;
    }

    public static String upload(Context pContext, String pFilePath, String pKey, b_2 pListener) {

        String id = null;
        // A null, empty or whitespace-only path or key returns null before the file is touched.
        if (pFilePath == null || pFilePath.trim().length() <= 0){
            return id;
        }
        if (pKey == null || pKey.trim().length() <= 0){
            return id;
        }

        File mFile = new File(pFilePath);

        // A missing or unreadable file also returns null, and the listener is never called.
        if (!mFile.exists() || !mFile.canRead()){
            return id;
        }

        if (pListener != null) {
            pListener.a(UploadConfig.uploadType, pKey);
        }

        // The nanoTime string, such as "98234117", becomes both the returned id and the record key
        // prefix.
        String timeStamp = String.valueOf(System.nanoTime());
        id = timeStamp;
        UploadTask uploadTask = new UploadTask(pContext, timeStamp, UploadConfig.uploadType, pKey, mFile);

        getManager().a(uploadTask, pListener);

        // The saved record starts with total equal to the file length and deal equal to 0.
        UploadRecordStore.saveRecord(pContext,uploadTask.getTaskId(),uploadTask.getRecord());

        return id;
    }

    public String resume(Context pContext, String id, b_2 pListener) {

        getManager();

        return null;
    }

    public static void cancelUpload(Context context, final String pTimeStamp) {
        // A null manager means no upload ran in this process, but the stored record is still
        // removed.
        if(manager != null) {
            manager.b(pTimeStamp);
        }
        UploadRecordStore.removeRecord(context, pTimeStamp);
    }


    public void onUploadStart(String pTimeStamp) {
    }

    public void onUploadFailure(String pTimeStamp) {
    }

    public void onUploadSuccess() {
    }

    public UploadRecord getRecord(final Context pContext, String pTimeStamp) {
        return UploadRecordStore.getRecord(pContext, pTimeStamp);
    }
}
