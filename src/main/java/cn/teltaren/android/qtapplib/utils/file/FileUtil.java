package cn.teltaren.android.qtapplib.utils.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 文件与目录
 * <p>
 * The app keeps its files on external storage under {@value #ROOT_DIR_NAME}/:
 * <pre>
 * script/&lt;courseId&gt;/            replay script files of a course
 * temp/ crash/ download/ image/     app-wide temporary files, crash logs, downloads, saved images
 * cache/image/                      shared image cache
 * account/&lt;uid_role&gt;/image|audio|media/   per-account caches; media/complete/ holds uploaded videos
 * </pre>
 * Every directory path ends with "/".
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    private static final String ROOT_DIR_NAME = "TeltarenPad";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int BUFFER_SIZE = 8192;
    private static final int NET_TIMEOUT_MS = 15000;

    /** The file the camera writes to, set by createTmpFile until the caller takes it. */
    public static File mTmpFile;

    ///////////////////////////////////////////////////////////
    // 目录

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 应用根目录 */
    public static String getSDCardFilesPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/" + ROOT_DIR_NAME + "/";
    }

    /** 课程回放脚本目录 */
    public static String getScriptFilePath(String courseId) {
        return getSDCardFilesPath() + "script/" + courseId + "/";
    }

    public static String getAppTempDir() {
        return getSDCardFilesPath() + "temp/";
    }

    public static String getAppCrashLogDir() {
        return getSDCardFilesPath() + "crash/";
    }

    public static String getAppDownloadDir() {
        return getSDCardFilesPath() + "download/";
    }

    public static String getAppImageSaveDir() {
        return getSDCardFilesPath() + "image/";
    }

    public static String getCacheImageDir() {
        return getSDCardFilesPath() + "cache/image/";
    }

    /** Directory of the current account, "guest" before login */
    private static String getAccountDir() {
        UserInfoBean user = UserInfoHelper.getUserInfo();
        String account = user == null ? "guest" : user.getUid() + "_" + user.getRole();
        return getSDCardFilesPath() + "account/" + account + "/";
    }

    public static String getAccountCacheImageDir() {
        return getAccountDir() + "image/";
    }

    public static String getAccountCacheAudioDir() {
        return getAccountDir() + "audio/";
    }

    /** 录制视频目录 */
    public static String getAccountCacheMediaDir() {
        return getAccountDir() + "media/";
    }

    /** Videos whose upload finished */
    public static String getAccountCacheCompleteMediaDir() {
        return getAccountCacheMediaDir() + "complete/";
    }

    /**
     * The recording segments of a course: media/&lt;courseId&gt;/, or media/debug&lt;courseId&gt;/
     * in DEBUG_MODE builds.
     */
    public static String getAccountCacheUncompleteMediaDir(String courseId) {
        return getAccountCacheMediaDir() + (ProjectConfig.DEBUG_MODE ? "debug" : "") + courseId + "/";
    }

    /** The app's cache directory, on external storage when mounted */
    public static String getCachePath(Context context) {
        File dir = null;
        if (hasSDCard()) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath() + "/";
    }

    /** The camera's photo directory */
    public static String getSystemCameraPath(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        checkAndMakeDir(dir.getPath());
        return dir.getPath() + "/";
    }

    /** A new file path in the temp directory for an image sent in a lesson */
    public static String generatreConfTempImagePath(Context context) {
        String dir = getAppTempDir();
        checkAndMakeDir(dir);
        return dir + "conf_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Creates an empty .jpg for the camera to write to, in the pictures directory (the temp
     * directory when that is missing), and keeps it in {@link #mTmpFile}.
     */
    public static File createTmpFile(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!checkAndMakeDir(dir.getPath())) {
            dir = new File(getAppTempDir());
            checkAndMakeDir(dir.getPath());
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File file = new File(dir, "multi_image_" + time + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            DebugUtils.printLogE(TAG, "createTmpFile failed: " + e);
        }
        mTmpFile = file;
        return file;
    }

    /** Makes the directory with its parents; true when it exists afterwards. */
    public static boolean checkAndMakeDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    ///////////////////////////////////////////////////////////
    // 判断

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean checkFileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** Whether the volume holding path has more than size bytes free */
    public static boolean hasEnoughMemory(String path, long size) {
        try {
            File file = new File(path);
            while (file != null && !file.exists()) {
                file = file.getParentFile();
            }
            if (file == null) {
                return false;
            }
            StatFs stat = new StatFs(file.getPath());
            return stat.getAvailableBytes() > size;
        } catch (Exception e) {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////
    // 删除、复制、移动

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes the directory and everything in it; true when it is gone afterwards. */
    public static boolean deleteDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        deleteRecursively(new File(dirPath));
        return !new File(dirPath).exists();
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** Copies a file, replacing the target; true on success. */
    public static boolean copy(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                checkAndMakeDir(dest.getParent());
            }
            out = new FileOutputStream(dest);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            DebugUtils.printLogE(TAG, "copy " + srcPath + " failed: " + e);
            return false;
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    /** Moves the file into the directory, keeping its name; true on success. */
    public static boolean moveFileTo(File srcFile, File destDir) {
        if (srcFile == null || destDir == null || !srcFile.isFile() || !checkAndMakeDir(destDir.getPath())) {
            return false;
        }
        File dest = new File(destDir, srcFile.getName());
        if (srcFile.renameTo(dest)) {
            return true;
        }
        // another volume: copy, then remove the original
        return copy(srcFile.getPath(), dest.getPath()) && srcFile.delete();
    }

    /** Moves everything in srcDir, subdirectories included, into destDir; true when all moved. */
    public static boolean moveFilesTo(File srcDir, File destDir) {
        if (srcDir == null || destDir == null || !srcDir.isDirectory() || !checkAndMakeDir(destDir.getPath())) {
            return false;
        }
        boolean ok = true;
        File[] children = srcDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    ok &= moveFilesTo(child, new File(destDir, child.getName()));
                    child.delete();
                } else {
                    ok &= moveFileTo(child, destDir);
                }
            }
        }
        return ok;
    }

    /** Renames the file within its directory; true on success. */
    public static boolean renameFile(String path, String newName) {
        return path != null && renameFile(new File(path), newName);
    }

    /** Renames the file within its directory; true on success. */
    public static boolean renameFile(File file, String newName) {
        if (file == null || newName == null || !file.exists()) {
            return false;
        }
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    ///////////////////////////////////////////////////////////
    // 读写

    /**
     * Writes the text to the file at filePath, creating its directory; append adds to the end.
     * name only labels the file in the log.
     */
    public static boolean save2File(String filePath, String name, String content, boolean append) {
        boolean ok = writeFileFromString(filePath, content, append);
        if (!ok) {
            DebugUtils.printLogE(TAG, "save " + name + " to " + filePath + " failed");
        }
        return ok;
    }

    /** Writes the text as UTF-8, creating the directory; append adds to the end. */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        if (filePath == null || content == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            checkAndMakeDir(file.getParent());
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(content.getBytes(UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeStream(out);
        }
    }

    /** The UTF-8 text of the file, or null when it cannot be read. */
    public static String readFileSdcardFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeStream(in);
        }
    }

    ///////////////////////////////////////////////////////////
    // 查找与大小

    /**
     * Paths of the files in dirPath whose names start with prefix, sorted by path; recursive
     * also searches subdirectories. Null when dirPath is not a directory.
     */
    public static ArrayList<String> GetFiles(String dirPath, String prefix, boolean recursive) {
        if (dirPath == null || !new File(dirPath).isDirectory()) {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        collectFiles(new File(dirPath), prefix == null ? "" : prefix, recursive, result);
        java.util.Collections.sort(result);
        return result;
    }

    private static void collectFiles(File dir, String prefix, boolean recursive, ArrayList<String> result) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (recursive) {
                    collectFiles(child, prefix, true, result);
                }
            } else if (child.getName().startsWith(prefix)) {
                result.add(child.getPath());
            }
        }
    }

    /**
     * Size in bytes: a file's length, or for a directory the total of its files (of its whole
     * tree when recursive). 0 when missing.
     */
    public static long getFileSize(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    total += child.length();
                } else if (recursive) {
                    total += getFileSize(child, true);
                }
            }
        }
        return total;
    }

    /** {@link #getFileSize(File, boolean)} of a path */
    public static long getFileSizeByte(String path, boolean recursive) {
        return path == null ? 0 : getFileSize(new File(path), recursive);
    }

    /** {@link #getFileSize(File, boolean)} of a path */
    public static long getFileSizeBytes(String path, boolean recursive) {
        return getFileSizeByte(path, recursive);
    }

    /** "1.23MB" style size with two decimals */
    public static String formatFileSize(long size) {
        return formatSize(size, "%.2f");
    }

    /** "1MB" style size, rounded to whole units */
    public static String formatFileSizeNoDigits(long size) {
        return formatSize(size, "%.0f");
    }

    private static String formatSize(long size, String numberFormat) {
        if (size < 1024) {
            return Math.max(size, 0) + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, numberFormat, value) + units[unit];
    }

    ///////////////////////////////////////////////////////////
    // 网络文件

    /** The file name at the end of a url's path, without query or fragment */
    public static String getHttpFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = indexOfAny(path, '?', '#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The name of the image at url without its extension, e.g. "a/b/photo.png?x=1" gives
     * "photo"; "" when the url does not end in an image file.
     */
    public static String getPicFileName(String url) {
        String name = getHttpFileName(url);
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
                || ext.equals("bmp") || ext.equals("webp")) {
            return name.substring(0, dot);
        }
        return "";
    }

    /** Content length of the file at url as the server reports it; 0 when unknown. Blocks. */
    public static long getWebFileCount(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(NET_TIMEOUT_MS);
            connection.setReadTimeout(NET_TIMEOUT_MS);
            if (connection.getResponseCode() / 100 != 2) {
                return 0;
            }
            String length = connection.getHeaderField("Content-Length");
            return length == null ? 0 : Long.parseLong(length.trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads url into dirPath/fileName, replacing an existing file; true on success. A failed
     * download leaves no file behind. Blocks.
     */
    public static boolean downloadFile(String url, String dirPath, String fileName) {
        if (url == null || dirPath == null || fileName == null || !checkAndMakeDir(dirPath)) {
            return false;
        }
        File target = new File(dirPath, fileName);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(NET_TIMEOUT_MS);
            connection.setReadTimeout(NET_TIMEOUT_MS);
            if (connection.getResponseCode() / 100 == 2) {
                in = new BufferedInputStream(connection.getInputStream());
                out = new FileOutputStream(target);
                copyStream(in, out);
                ok = true;
            }
        } catch (IOException e) {
            DebugUtils.printLogE(TAG, "download " + url + " failed: " + e);
        } finally {
            closeStream(in);
            closeStream(out);
            if (connection != null) {
                connection.disconnect();
            }
            if (!ok) {
                target.delete();
            }
        }
        return ok;
    }

    private static int indexOfAny(String text, char a, char b) {
        int ia = text.indexOf(a);
        int ib = text.indexOf(b);
        if (ia < 0) {
            return ib;
        }
        return ib < 0 ? ia : Math.min(ia, ib);
    }
}
