package cn.thinkjoy.startup.blockupload.upload.moudle;

import cn.thinkjoy.startup.blockupload.upload.IUploadCallBack;

/**
 * One upload request: the name the file is stored under, the local file, who hears of the
 * upload and the cloud it goes to.
 */
public class UploadData {

    private String fileName;
    private String filePath;
    private IUploadCallBack callBack;
    private JinShanCloundData cloundData;

    public UploadData(String fileName, String filePath, IUploadCallBack callBack, JinShanCloundData cloundData) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.callBack = callBack;
        this.cloundData = cloundData;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public IUploadCallBack getCallBack() {
        return callBack;
    }

    public JinShanCloundData getCloundData() {
        return cloundData;
    }
}
