/*
 * Doodle reader: one index covers all pages, but each page's payload lives in its own
 * doodle_body_<page> file, and only the current page's file is open. matches keeps reading on
 * currentPage, skipping records of other pages. On a type-3 record it switches the open body to
 * that record's page. After a page switch or a seek, cursor moves back to the page's last type-2
 * record (logged as the clean command) or to the page's first record. The searching flag then
 * replays that page's records up to the target before normal reading resumes.
 */
package cn.teltaren.android.qtapplib.scriptplayer.reader;

import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.playback.PlaybackController;

import java.io.IOException;

public class DoodleReader extends BaseFileReader {
    /**
     * Page whose body file is open; seekIndex applies record offsets to that file.
     */
    private int currentPage = 0;
    /**
     * Index where a seek or page jump landed; replay stops once cursor reaches it.
     */
    private int switchPageIndex;
    /**
     * True while records between the clean command (or page start) and switchPageIndex are being
     * replayed.
     */
    private boolean searching = false;

    @Override
    protected ScriptEntry newEntry() {
        return createDoodleEntry();
    }

    @Override
    protected ScriptIndex newCommand() {
        return createDoodleCommand();
    }

    public DoodleReader(PlaybackController owner, int maxQueueSize) {
        super(owner, maxQueueSize);
        this.setName("DoodleReaderThread");
    }

    protected DoodleScriptEntry createDoodleEntry() {
        return new DoodleScriptEntry();
    }

    protected DoodleScriptIndex createDoodleCommand() {
        return new DoodleScriptIndex();
    }

    @Override
    public boolean prepare() {
        // The index is opened alone first, because the first record's page decides which body file
        // to open.
        boolean successful = super.prepare() && openFiles("doodle_index", null);
        if (entries != null && entries.size() > 0) {
            currentPage = ((DoodleScriptIndex) entries.get(0)).getPage();
        } else {
            currentPage = 0;
        }
        if (successful) {
            successful = openFiles(null, "doodle_body_" + currentPage);
        }
        ScriptLog.debug(getLogTag(), "init & open doodle_index and doodle_body_" + currentPage);
        return successful;
    }

    @Override
    public void seekTo(long pos) {
        if (entries == null || entries.size() == 0) {
            return;
        }
        // Raised outside lock so that run's wait for queue space gives way, as in
        // ReaderThread.run.
        seeking = true;
        synchronized (lock) {
            clearQueue();
            // Takes the last record at or before pos, or the first record if pos precedes them
            // all.
            cursor = findIndex(entries, pos, false);
            if (cursor >= 0) {
                ScriptLog.debug(getLogTag(), "seek pos=" + pos + ", search index=" + cursor);
                resolvePage((DoodleScriptIndex) entries.get(cursor));
            }
        }
        seeking = false;
    }

    @Override
    protected boolean matches(ScriptEntry entry, ScriptIndex index) {
        // Replay mode takes the next record of currentPage between cursor and switchPageIndex, and
        // reaching switchPageIndex ends replay. Example: with cursor 4, switchPageIndex 7 and the
        // page at indices 5 and 7 only, it seeks to 5 and stays searching. A later call seeks to 7
        // and clears the flag.
        if (searching) {
            for (int i = cursor; i <= switchPageIndex; i++) {
                if (((DoodleScriptIndex) entries.get(i)).getPage() == currentPage) {
                    if (i == switchPageIndex) {
                        searching = false;
                    }
                    return seekIndex(i);
                }
            }
            // No page record is left in range, so replay ends and reading resumes just past
            // switchPageIndex; seekIndex returns false if that is past the end.
            searching = false;
            return seekIndex(switchPageIndex + 1);
        }
        DoodleScriptIndex doodleIndex = (DoodleScriptIndex) index;
        if (doodleIndex.getPage() == currentPage) {
            return true;
        }
        // A type-3 record moves playback to its own page.
        if (doodleIndex.getType() == 3) {
            return jumpToPage(doodleIndex);
        }
        // Any other record from another page is skipped: scan ahead for the next record of
        // currentPage or the next type-3 record, whichever comes first.
        int size = this.entries.size();
        for (int i = cursor + 1; i < size; i++) {
            DoodleScriptIndex di = (DoodleScriptIndex) this.entries.get(i);
            if (di.getPage() == currentPage) {
                return seekIndex(i);
            } else if (di.getType() == 3) {
                cursor = i;
                return jumpToPage(di);
            }
        }
        // Nothing is left for this page, so cursor parks at the end and readNext returns null
        // until a seek.
        cursor = size;
        return false;
    }

    @Override
    public String getLogTag() {
        return "Doodle";
    }

    private boolean switchPage(DoodleScriptIndex doodleIndex, boolean seek) {
        boolean result = false;
        int page = doodleIndex.getPage();
        if (currentPage != page) {
            ScriptLog.debug(getLogTag(), "switch page from " + currentPage + " to " + page);

            DoodleScriptEntry en = createDoodleEntry();
            en.setFlag(true);
            en.setPage(currentPage);
            en.setTime(doodleIndex.getTime());
            this.addEntry(en);

            currentPage = page;
            result = openFiles(null, "doodle_body_" + page);
            if (result) {
                ScriptLog.debug(getLogTag(), "open doodle_body_" + page + " successful");
            } else {
                ScriptLog.error(getLogTag(), "open doodle_body_" + page + " failed");
                return result;
            }
        } else if (!seek) {
            return true;
        }

        try {
            searching = true;
            switchPageIndex = cursor;
            ScriptLog.debug(getLogTag(), "searching clean command from index " + switchPageIndex
                    + " in page " + currentPage);
            long offset = -1L;
            for (int i = switchPageIndex; i >= 0; i--) {
                DoodleScriptIndex di = (DoodleScriptIndex) entries.get(i);
                if (di.getPage() == currentPage) {
                    this.cursor = i;
                    try {
                        if (di.getType() == 2) {
                            offset = di.getOffset();
                            break;
                        }
                    } catch (java.lang.Exception e) {
                    }
                }
            }
            if (offset == -1L) {
                ScriptLog.debug(getLogTag(), "Do not found the clean command, index=" + cursor
                        + ", offset=0");
                this.bodyFile.seek(0L);
            } else {
                ScriptLog.debug(getLogTag(), "Found the clean command, index=" + cursor
                        + ", offset=" + offset);
                this.bodyFile.seek(offset);
            }

            if (searching) {
                //将cursor移到与switchPageIndex同页的第一个索引
                int this_page = ((DoodleScriptIndex) entries.get(switchPageIndex)).getPage();
                for (int i = cursor; i <= switchPageIndex; i++) {
                    if (((DoodleScriptIndex) entries.get(i)).getPage() == this_page) {
                        cursor = i;
                        break;
                    }
                }
            }
            if (searching && cursor >= switchPageIndex) {
                searching = false;
                switchPageIndex = -1;
            }
        } catch (Throwable t) {
            ScriptLog.debug(getLogTag(), t.getMessage());
        }

        return true;
    }

    /**
     * Queues a type-3 marker entry for the consumer, opens the new page's body, then rewinds to
     * the page's last clean command at or before cursor. The marker is queued before the open, so
     * it is queued even when the open fails.
     */
    private boolean jumpToPage(DoodleScriptIndex doodleIndex) {
        boolean result = false;
        int page = doodleIndex.getPage();
        ScriptLog.debug(getLogTag(), "switch page from " + currentPage + " to " + page);

        // Set before the open and left set even if the open fails.
        currentPage = page;
        DoodleScriptEntry en = createDoodleEntry();
        en.setType(3);
        en.setPage(page);
        en.setTime(doodleIndex.getTime());
        this.addEntry(en);

        result = openFiles(null, "doodle_body_" + page);
        if (result) {
            ScriptLog.debug(getLogTag(), "open doodle_body_" + page + " successful");
            searching = true;
            // The replay target is the type-3 record itself, where matches left cursor.
            switchPageIndex = cursor;
            if (searchCleanCommand()) {
                // If the rewind landed at or past the target, there is nothing to replay.
                if (cursor >= switchPageIndex) {
                    searching = false;
                    switchPageIndex = -1;
                }
            } else {
                result = false;
            }
        } else {
            ScriptLog.error(getLogTag(), "open doodle_body_" + page + " failed");
        }
        return result;
    }

    /**
     * 切换到索引所对应的页
     */
    private boolean resolvePage(DoodleScriptIndex doodleIndex) {
        // If the target is on another page, the page comes from the nearest type-3 record at or
        // before cursor. Otherwise, or when none is found, it comes from the target record.
        int page = -1;
        if (doodleIndex.getPage() != currentPage) {
            for (int i = cursor; i >= 0; i--) {
                DoodleScriptIndex index = (DoodleScriptIndex) this.entries.get(i);
                if (index.getType() == 3) {
                    page = index.getPage();
                    break;
                }
            }
        }
        if (page < 0) {
            page = doodleIndex.getPage();
        }

        ScriptLog.debug(getLogTag(), "switch page from " + currentPage + " to " + page);
        //打开对应页的内容文件
        if (currentPage != page) {
            boolean ret = openFiles(null, "doodle_body_" + page);
            if (ret) {
                ScriptLog.debug(getLogTag(), "open doodle_body_" + page + " successful");
                currentPage = page;
            } else {
                ScriptLog.error(getLogTag(), "open doodle_body_" + page + " failed");
                return false;
            }
        }

        // Replay runs from the page's last clean command up to the seek target; matches then
        // replays it record by record.
        searching = true;
        switchPageIndex = cursor;

        boolean result = true;
        if (searchCleanCommand()) {
            if (cursor >= switchPageIndex) {
                searching = false;
                switchPageIndex = -1;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 在当前页内查找清空指令并定位到该处
     */
    private boolean searchCleanCommand() {
        boolean ret = false;
        ScriptLog.debug(getLogTag(), "searching clean command from index " + switchPageIndex
                + " in page " + currentPage);
        // Scans back from switchPageIndex for the nearest type-2 record on currentPage and moves
        // cursor and the body position there.
        for (int i = switchPageIndex; i >= 0; i--) {
            DoodleScriptIndex di = (DoodleScriptIndex) entries.get(i);
            if (di.getPage() == currentPage && di.getType() == 2) {
                ScriptLog.debug(getLogTag(), "Found the clean command, index=" + i);
                ret = seekIndex(i);
                return ret;
            }
        }

        ScriptLog.debug(getLogTag(), "Do not found the clean command from index " + switchPageIndex + " in page " + currentPage);
        // With no clean command, start from the page's first record at or before switchPageIndex.
        for (int i = 0; i <= switchPageIndex; i++) {
            if (((DoodleScriptIndex) entries.get(i)).getPage() == currentPage) {
                ScriptLog.debug(getLogTag(), "Found the first command from index " + i + " in page " + currentPage);
                ret = seekIndex(i);
                return ret;
            }
        }
        // Neither was found, meaning no record of currentPage exists up to switchPageIndex. This
        // is reported and false is returned, with cursor unchanged.
        ReportHelper.reportCaughtException(new Exception("what the fuck mSwitchPageIndex:" + switchPageIndex + " page:" + currentPage + " courseId" + owner.getCourseId()), ReportHelper.getReportIdE());
        return ret;
    }

    private boolean seekIndex(int index) {
        boolean result;
        // An out-of-range index returns false without touching cursor.
        if (index >= 0 && index < entries.size()) {
            DoodleScriptIndex command = (DoodleScriptIndex) entries.get(index);
            // cursor moves before the seek, so it stays moved even if the seek throws.
            cursor = index;
            // getOffset holds the byte offset into the body file.
            long offset = command.getOffset();
            try {
                // The next readBody call receives bodyFile positioned at this offset.
                bodyFile.seek(offset);
                result = true;
            } catch (IOException e) {
                ReportHelper.reportCaughtException(new Exception("doodle_body_" + currentPage + "seek " + offset + "Error!"), ReportHelper.getReportIdE());
                e.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
