package cn.teltaren.android.qtapplib.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小: the size of a file or of a folder with everything in it, and its display text.
 */
public class GetFileSizeUtil {

    private static final GetFileSizeUtil instance = new GetFileSizeUtil();

    public static GetFileSizeUtil getInstance() {
        return instance;
    }

    /** Bytes in the file, or in the folder and all its subfolders; 0 for a missing one. */
    public long getFileSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFileSize(f) : f.length();
        }
        return size;
    }

    /** e.g. 0 -> "0B", 1536 -> "1.50K", 3145728 -> "3.00M". */
    public String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "M";
        }
        return df.format(size / 1073741824.0) + "G";
    }
}
