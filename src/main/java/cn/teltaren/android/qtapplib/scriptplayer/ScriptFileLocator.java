package cn.teltaren.android.qtapplib.scriptplayer;

import java.io.File;

import cn.teltaren.android.qtapplib.utils.file.FileUtil;

/**
 * Where a course's lesson script files live: one folder per course under the app's script folder.
 */
public class ScriptFileLocator {

    /**
     * The file for writing; its folder is created when missing.
     */
    public static File getFile(String courseId, String name) {
        return locate(courseId, name, true);
    }

    /**
     * The file for reading, or, with create, for writing (its folder is then made).
     */
    public static File locate(String courseId, String name, boolean create) {
        File file = getScriptFile(courseId, name);
        if (create) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    public static File getScriptFile(String courseId, String name) {
        return new File(FileUtil.getScriptFilePath(courseId), name);
    }
}
