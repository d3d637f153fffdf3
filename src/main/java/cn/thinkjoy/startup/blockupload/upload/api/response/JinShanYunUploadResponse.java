package cn.thinkjoy.startup.blockupload.upload.api.response;

/**
 * Answer of the cloud storage server once all blocks of a file are uploaded: the stored file.
 */
public class JinShanYunUploadResponse {

    private FileEntity file;

    public FileEntity getFile() {
        return file;
    }

    public void setFile(FileEntity file) {
        this.file = file;
    }

    /**
     * A stored file: its server id, its name and the URL it is reachable at.
     */
    public static class FileEntity {

        /**
         * Id of the file on the server; sent back as the video id when a video is reported.
         */
        private int id;
        private String fileName;
        private String fileUrl;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }
    }
}
