/*
 * Writes a file or a whole folder tree into one zip archive. ZipFolder splits the source path into
 * a parent folder and a name, then opens the output stream and closes it in finally. ZipFiles
 * rebuilds each full path as folder plus name and writes it under the name alone, so every entry
 * name stays relative to the parent. For a folder, it recurses with name plus separator plus child
 * name.
 */
package cn.teltaren.android.qtapplib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件夹
 */
public class XZip {

    /**
     * Zips the folder (or file) at srcPath into the zip file zipPath; entries are named from the
     * folder itself down, e.g. "log/a.txt" for srcPath ".../log/".
     */
    public static void ZipFolder(String srcPath, String zipPath) throws Exception {
        File src = new File(srcPath);
        if (!src.exists()) {
            throw new java.io.FileNotFoundException(srcPath);
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            // A path with no parent, such as "log", gets an empty folder prefix, so new File("" +
            // name) still finds it.
            ZipFiles(src.getParent() == null ? "" : src.getParent() + File.separator, src.getName(), out);
        } finally {
            out.close();
        }
    }

    private static void ZipFiles(String folder, String name, ZipOutputStream out) throws Exception {
        File file = new File(folder + name);
        if (file.isFile()) {
            out.putNextEntry(new ZipEntry(name));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        } else {
            String[] list = file.list();
            // A folder entry with a trailing separator is written before its children, so empty
            // folders still appear in the archive.
            out.putNextEntry(new ZipEntry(name + File.separator));
            out.closeEntry();
            // list() returns null when the folder cannot be read; that case is zipped as an empty
            // folder.
            for (String child : list == null ? new String[0] : list) {
                ZipFiles(folder, name + File.separator + child, out);
            }
        }
    }
}
