/*
 * Checks the script recorder end to end under Robolectric: a teacher's lesson writes chat and
 * doodle records through ReplayManager, and a second ScriptRecorder resumes a script whose index
 * ends in a partial record. Writing happens off the test thread, so each test polls file lengths
 * with waitFor before it stops the recorder and reads back. The read helper reads the way replay
 * does, from an index file of fixed-length records that each point by offset into a body file.
 * Setup empties the lesson's script directory so the lengths start from zero.
 */
package cn.teltaren.android.qtapplib.scriptplayer.recorder;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.scriptplayer.ScriptFileLocator;
import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptIndex;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.teaching.ClassroomSupport;
import cn.teltaren.qfd.teaching.messaging.ChatPresenter;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScriptRecorderTest {

    /**
     * Deletes only the files directly in the directory; when there is no directory, listFiles
     * returns null and there is nothing to clear.
     */
    @Before
    public void noScriptYet() {
        File dir = new File(FileUtil.getScriptFilePath(ClassroomSupport.LESSON));
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Size in bytes of the lesson's named script file; the tests poll it to know when an
     * asynchronous write has reached disk.
     */
    private static long length(String name) {
        return ScriptFileLocator.locate(ClassroomSupport.LESSON, name, false).length();
    }

    /** The record-th entry of a script, read back as the replay does: its index record, then its body. */
    private static ScriptEntry read(String index, String body, int record, ScriptIndex ix, ScriptEntry entry) throws Exception {
        // Index records share one length, so record n starts at n times getRecordLength, e.g.
        // record 1 of 24-byte chat records at byte 24; after ix.read, the offset it holds
        // positions the body file for readBody.
        try (RandomAccessFile indexFile = new RandomAccessFile(ScriptFileLocator.locate(ClassroomSupport.LESSON, index, false), "r");
             RandomAccessFile bodyFile = new RandomAccessFile(ScriptFileLocator.locate(ClassroomSupport.LESSON, body, false), "r")) {
            indexFile.seek(record * ix.getRecordLength());
            ix.read(indexFile);
            bodyFile.seek(ix.getOffset());
            assertTrue(entry.readBody(bodyFile, ix));
            return entry;
        }
    }

    /** The teacher's lesson is recorded from the lesson time on: chat text and a page's clean command, read back. */
    @Test
    public void teacherLessonRecordsChatAndDoodleScripts() throws Exception {
        Activity main = ClassroomSupport.teacher();
        ClassroomSupport.enter(main, ClassroomSupport.recorder(ConfContract.ConfView.class, new ArrayList<String>()));
        ReplayManager lesson = ReplayManagerFactory.getInstance(main);
        // The lesson time given to startScript is 60000, which is why the chat entry's time is
        // checked to be at least 60000 below.
        lesson.startScript(60000);
        lesson.writeDoodleCommand(2, "data_name_clean");
        new ChatPresenter(lesson, ClassroomSupport.recorder(cn.teltaren.qfd.teaching.messaging.MuteCallbacks.ViewCallback.class, new ArrayList<String>()))
                .sendMessage("上课了");
        // One chat record fills 24 index bytes and one doodle record 28; stopping before both are
        // on disk would leave nothing to read back.
        waitFor(() -> length("im_index") == 24 && length("doodle_index") == 28);
        lesson.stopRecording();
        ClassroomSupport.leave(main);

        assertEquals(2, VersionFileManager.readVersion(ClassroomSupport.LESSON));
        ChatScriptIndex chatIndex = new ChatScriptIndex();
        ChatScriptEntry chat = (ChatScriptEntry) read("im_index", "im_body", 0, chatIndex, new ChatScriptEntry());
        assertEquals("上课了", new MessageBean(chat.getText()).getContent());
        assertTrue(chat.getTime() >= 60000);
        DoodleScriptIndex doodleIndex = new DoodleScriptIndex();
        // The doodle body file carries the page written above, 2, in its name.
        DoodleScriptEntry clean = (DoodleScriptEntry) read("doodle_index", "doodle_body_2", 0, doodleIndex, new DoodleScriptEntry());
        // Page and type are read from the index record, not from the body entry.
        assertEquals(2, doodleIndex.getPage());
        assertEquals(2, doodleIndex.getType());
        assertTrue(clean.getText().contains("data_name_clean"));
    }

    /** A recorder opened on a script whose last index record is cut off drops the partial record and continues the body. */
    @Test
    public void resumeDropsPartialIndexRecord() throws Exception {
        ScriptRecorder first = new ScriptRecorder(ClassroomSupport.LESSON);
        // Starts at lesson time 0; the text "ab" makes a two-byte body.
        first.start(0);
        first.recordChat("ab");
        waitFor(() -> length("im_index") == 24);
        first.stopWriting();
        // Append mode adds 10 zero bytes after the one full 24-byte record, leaving 34 bytes that
        // end in a cut-off record.
        try (FileOutputStream cut = new FileOutputStream(ScriptFileLocator.locate(ClassroomSupport.LESSON, "im_index", false), true)) {
            cut.write(new byte[10]);
        }

        // The resumed recorder has to drop the 10 extra bytes: after one more chat the index must
        // be 48 bytes, two whole records, not 58.
        ScriptRecorder second = new ScriptRecorder(ClassroomSupport.LESSON);
        second.start(1000);
        second.recordChat("cde");
        waitFor(() -> length("im_index") == 48);
        second.stopWriting();
        // Body is 2 + 3 bytes, the new text following "ab" directly.
        assertEquals(5, length("im_body"));
        ChatScriptIndex index = new ChatScriptIndex();
        ChatScriptEntry entry = (ChatScriptEntry) read("im_index", "im_body", 1, index, new ChatScriptEntry());
        assertEquals("cde", entry.getText());
        // Record 1 points at byte 2, right after "ab", for the 3 bytes of "cde".
        assertEquals(2, index.getOffset());
        assertEquals(3, index.getSize());
    }
}
