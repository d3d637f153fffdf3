package cn.teltaren.qfd.setting.adapter;

import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.thinkjoy.startup.blockupload.upload.IUploadCallBack;
import cn.thinkjoy.startup.blockupload.upload.IUploadHander;
import cn.thinkjoy.startup.blockupload.upload.UploadErrorType;
import cn.thinkjoy.startup.blockupload.upload.api.response.JinShanYunUploadResponse;

/**
 * Receives block-upload callbacks and mirrors progress and speed into a VideoItemHolder's progress
 * bar and texts. setHolder has to be called before progress arrives, and setUploadHandler before
 * progress reaches 100. Success, error and reaching 100 each drop the handler reference.
 */
public class UploadProgressCallback implements IUploadCallBack {


    private IUploadHander uploadHandler;
    private VideoItemHolder holder;
    private double progress=0;
    private double speed=0;

    public void setUploadHandler(IUploadHander uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    public VideoItemHolder getHolder() {
        return holder;
    }

    public void setHolder(VideoItemHolder holder) {
        this.holder = holder;
        // Calls holder.toString(), so a null holder throws NullPointerException.
        DebugUtils.printLogD("[app]", "hold="+holder.toString());
    }

    @Override
    public void onSuccee(JinShanYunUploadResponse.FileEntity entity) {
        DebugUtils.printLogD("[app]", "fileName===>" + entity.getFileName());
        uploadHandler=null;

    }

    @Override
    public void onProgress(double progress, double speed) {
        // At exactly 100 the handler is cancelled and the views are not updated.
        if(progress==100){
            uploadHandler.cancel();
            uploadHandler=null;
            return;
        }
        DebugUtils.printLogD("[app]", "有进度的回调");
        holder.progressBar.setProgress((int)progress);
        holder.sizeText.setText(progress+"/");
        this.speed=speed;
        // The speed is scaled by 1000 and truncated, so 0.25 shows "250k/b".
        holder.actionText.setText((int)(speed*1000)+"k/b");
        this.progress=progress;


    }

    @Override
    public void onError(UploadErrorType type) {
        uploadHandler=null;
        DebugUtils.printLogD("[app]", "错误的type="+type.name());
    }
}
