/*
 * Holds fixed settings for the upload package.
 */
package app.upload.config;

public final class UploadConfig
{

  public static final String accessKey = "YOUR_ACCESS_KEY";

  public static final String secretKey = "YOUR_SECRET_KEY";

  public static final String host = "ks3-cn-beijing.ksyun.com";

  /**
   * Passed by Ks3Uploader.upload both to the listener and into every UploadTask.
   */
  public static final String uploadType =  "qfd2";

  /**
   * User-Agent
   */
  public static final String userAgent = "ks3-kss-android-sdk";

  /**
   * chunk size is 16777216 = 1024 * 1024 * 16 chunk is 16M
   */
  public static final long chunkSize = 0x1000000;
}
