/*
 * Reads a recorded script made of an index file of fixed-length records and a body file holding
 * each record's payload. openFiles loads every index record into entries and closes the index file
 * at once. The body file stays open until shutdown, or until a later openFiles call replaces it.
 * readNext walks entries with cursor and lets the subclass's matches either accept the record or
 * move cursor and the body position elsewhere. It then passes bodyFile and the record at cursor to
 * readBody. ReaderThread.run calls readNext under lock, and subclasses' seekTo take the same lock
 * before moving cursor, so the two never interleave.
 */
package cn.teltaren.android.qtapplib.scriptplayer.reader;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptFileLocator;
import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;
import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.playback.PlaybackController;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public abstract class BaseFileReader extends ReaderThread {
    protected RandomAccessFile indexFile;
    protected RandomAccessFile bodyFile;
    /**
     * Index into entries of the next record to read; readNext returns null whenever it is at or
     * past entries.size().
     */
    protected int cursor = 0;
    /**
     * Every index record, in file order; findIndex binary-searches it by time, so records must be
     * in ascending time order.
     */
    protected ArrayList<ScriptIndex> entries;
    /**
     * Open only while loadEntries runs with ProjectConfig.BACKGROUDE_DEBUG_SWTICH on; openFiles
     * closes and nulls it right after.
     */
    protected FileOutputStream debugStream;

    BaseFileReader(PlaybackController owner, int maxQueueSize) {
        super(owner, maxQueueSize);
    }

    public ScriptEntry readNext() {
        ScriptEntry entry = null;
        // Returns null when no entries are loaded or once cursor has passed the last record.
        if (entries == null || cursor >= entries.size()) {
            return entry;
        }
        try {
            entry = newEntry();
            // A rejected record yields null without advancing cursor here; matches may itself have
            // moved cursor, for example to the end.
            if (!matches(entry, entries.get(cursor))) {
                entry = null;
                return entry;
            }
            // Fetched again rather than reusing the value passed to matches, because matches may
            // have moved cursor to another record.
            ScriptIndex command = entries.get(cursor);
            boolean successful = entry.readBody(bodyFile, command);
            if (successful) {
                if (entry instanceof DoodleScriptEntry) {
                    DoodleScriptIndex cmd = (DoodleScriptIndex) command;
                    DoodleScriptEntry en = (DoodleScriptEntry) entry;
                    ScriptLog.debug(getLogTag(),
                            "Doodle, read file: pos:" + cmd.getTime() + ", size:" + cmd.getSize()
                                    + ", offset:" + cmd.getOffset() + ", page:" + cmd.getPage()
                                    + ", data:" + en.getText());
                } else if (entry instanceof ChatScriptEntry) {
                    ChatScriptIndex cmd = (ChatScriptIndex) command;
                    ChatScriptEntry en = (ChatScriptEntry) entry;
                    ScriptLog.debug(getLogTag(),
                            "Chat, read file: pos:" + cmd.getTime() + ", size:" + cmd.getSize()
                                    + ", offset:" + cmd.getOffset() + ", data:" + en.getText());
                }
                // Only a successful read advances cursor, so a failed record is tried again on the
                // next call.
                cursor++;
            } else {
                if (entry instanceof DoodleScriptEntry) {
                    DoodleScriptIndex cmd = (DoodleScriptIndex) command;
                    DoodleScriptEntry en = (DoodleScriptEntry) entry;
                    ScriptLog.error(getLogTag(),
                            "Doodle, read file error.: pos:" + cmd.getTime() + ", size:" + cmd.getSize()
                                    + ", offset:" + cmd.getOffset() + ", page:" + cmd.getPage()
                                    + ", data:" + en.getText());
                } else if (entry instanceof ChatScriptEntry) {
                    ChatScriptIndex cmd = (ChatScriptIndex) command;
                    ChatScriptEntry en = (ChatScriptEntry) entry;
                    ScriptLog
                            .error(getLogTag(),
                                    "Chat, read file error.: pos:" + cmd.getTime() + ", size:" + cmd.getSize()
                                            + ", offset:" + cmd.getOffset() + ", data:" + en.getText());
                }
                ScriptLog.error(getLogTag(), "read file error.: pos:" + command.getTime());
                entry = null;
            }
        } catch (Throwable t) {
            // Any exception also yields null and leaves cursor where it was.
            entry = null;
        }
        return entry;
    }

    protected ArrayList<ScriptIndex> loadEntries(RandomAccessFile f, FileOutputStream output)
            throws Throwable {
        // Used only for its record length, to size the list up front: a 1000-byte file with
        // 20-byte records gives capacity 51.
        ScriptIndex sample = newCommand();
        int count = (int) (f.length() / sample.getRecordLength() + 1);
        ArrayList<ScriptIndex> list = new ArrayList<ScriptIndex>(count);
        // Reads records until one throws. EOFException marks the normal end; any other error is
        // logged and the records gathered so far are returned.
        try {
            while (true) {
                ScriptIndex ei = newCommand();
                ei.read(f);
                if (output != null) {
                    // With the debug switch on, each record is also written as text to the _string
                    // file opened by openFiles.
                    ei.writeText(output);
                }
                list.add(ei);
            }
        } catch (EOFException eof) {
            // 读到文件末尾
        } catch (Throwable t) {
            ScriptLog.error(t.getMessage());
        }
        return list;
    }

    /**
     * @param indexName 如果为空，则不打开索引文件
     * @param bodyName  如果为空，则不打开内容文件
     * @return 成功打开了文件
     */
    protected boolean openFiles(String indexName, String bodyName) {
        boolean successful = true;
        try {
            String courseId = owner.getCourseId();
            // A null indexName skips the index, so DoodleReader can reopen just a page's body
            // file.
            if (indexName != null) {
                File f = ScriptFileLocator.locate(courseId, indexName, false);
                // A missing index marks the reader disabled but still reports success, so prepare
                // can return true while start then declines to run the thread.
                if (f == null || !f.exists()) {
                    this.disabled = true;
                    return successful;
                }
                indexFile = new RandomAccessFile(f, "r");
                // The debug file is located on every call, but a stream is opened on it only when
                // the debug switch is on.
                File debug = ScriptFileLocator.locate(courseId, indexName + "_string", true);
                if (ProjectConfig.BACKGROUDE_DEBUG_SWTICH) {
                    debugStream = new FileOutputStream(debug);
                }
                entries = loadEntries(indexFile, debugStream);
                // The records now live in entries, so the index file and debug stream are closed
                // at once and not kept.
                FileUtil.closeStream(indexFile);
                FileUtil.closeStream(debugStream);
                indexFile = null;
                debugStream = null;
                // An index with no readable records is treated like a missing one: disabled, and
                // reported as success.
                if (entries == null || entries.isEmpty()) {
                    this.disabled = true;
                    return successful;
                }
            }
            if (bodyName != null) {
                File f = ScriptFileLocator.locate(courseId, bodyName, false);
                // The body file is not checked for existence here; a missing file makes the
                // RandomAccessFile constructor throw, and the catch below turns that into false.
                if (f == null) {
                    successful = false;
                    return successful;
                }
                // Closing the previous body first lets page switches call this repeatedly without
                // leaving the old handle open.
                FileUtil.closeStream(bodyFile);
                bodyFile = new RandomAccessFile(f, "r");
            }
        } catch (Throwable t) {
            // After any failure both handles are closed and nulled, so bodyFile stays null until a
            // later open succeeds.
            FileUtil.closeStream(bodyFile);
            bodyFile = null;
            FileUtil.closeStream(indexFile);
            indexFile = null;
            successful = false;
        }
        return successful;
    }

    /**
     * 方法的作用是找到时间为pos的索引
     *
     * @param list  从该数组中找
     * @param pos   目标时间
     * @param after 如果没找到是否取后面一个索引
     * @return 目标时间pos的索引所在数组中的下标
     */
    protected int findIndex(ArrayList<ScriptIndex> list, long pos, boolean after) {
        int index = -1;
        // A null or empty list gives -1; every other result is a valid index.
        if (list == null || list.size() == 0) {
            return index;
        }
        int low = 0;
        int high = list.size() - 1;
        while (low <= high) {
            index = (low + high) / 2;
            // With duplicate times, an exact hit may land on any one of the equal records.
            if (pos == list.get(index).getTime()) {
                return index;
            } else if (pos < list.get(index).getTime()) {
                high = index - 1;
            } else {
                low = index + 1;
            }
        }
        // On a miss, low is the first later record and high the last earlier one. With times 100,
        // 200, 300 and pos 250, the loop ends with low 2 and high 1, so after gives 2 and
        // otherwise 1. With pos 50, high becomes -1 and is clamped to 0. With pos 400, low becomes
        // 3 and is clamped to 2.
        index = after ? low : high;
        if (index < 0) {
            index = 0;
        } else if (index >= list.size()) {
            index = list.size() - 1;
        }
        return index;
    }

    /**
     * 判断entry是否符合index的描述
     *
     * @return true为符合，false为不符合
     */
    protected abstract boolean matches(ScriptEntry entry, ScriptIndex index);

    @Override
    public void shutdown() {
        super.shutdown();
        // Stops the loop first, then closes the body file that readNext reads from; the index file
        // was closed when it was loaded.
        FileUtil.closeStream(bodyFile);
        bodyFile = null;
    }
}
