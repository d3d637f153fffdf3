package cn.teltaren.qfd.setting.uploadmanage.model;

import java.io.Serializable;

/**
 * One video of an UploadVideoList.
 */
public class UploadVideoItem implements Serializable {
}
