/*
 * Describes a file upload outcome as a flag, a description and the uploaded file's entity, with
 * setters so it can also be built locally; the nested FileEntity holds the address of the stored
 * file.
 */
package cn.teltaren.android.qtapplib.http.api.response.upDownload;

/**
 * 文件上传结果：result为true且file不为空时上传成功，否则des为失败原因。不继承BaseResp，
 * 因为这里的result是布尔值。
 */
public class UploadFileResp {
    private boolean result;
    /** 结果描述 */
    private String des;
    /** 上传后的文件信息 */
    private FileEntity file;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * Check isResult() and this value for null together before calling getFileUrl(), or a failed
     * upload throws a NullPointerException.
     */
    public FileEntity getFile() {
        return file;
    }

    public void setFile(FileEntity file) {
        this.file = file;
    }

    /**
     * 已上传的文件
     */
    public static class FileEntity {
        /** 文件访问地址 */
        private String fileUrl;

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }
    }
}
