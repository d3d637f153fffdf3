/*
 * Producer thread behind each script reader. run calls the subclass's readNext under lock and
 * pushes the results into a bounded queue, which the playback side drains with peekEntry and
 * pollEntry. disabled is set during prepare, so start only honours it when prepare ran first.
 * seekTo implementations raise seeking and take the same lock, making run drop any entry it is
 * still waiting to queue. shutdown clears running and interrupts; the loop then ends and empties
 * the queue.
 */
package cn.teltaren.android.qtapplib.scriptplayer.reader;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;
import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.ScriptIndex;
import cn.teltaren.android.qtapplib.scriptplayer.recorder.VersionFileManager;
import cn.teltaren.android.qtapplib.scriptplayer.callback.Callback2;
import cn.teltaren.android.qtapplib.scriptplayer.playback.PlaybackController;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class ReaderThread extends Thread {
    /**
     * Capacity is maxQueueSize, but run itself stops offering at 20 entries.
     */
    private BlockingQueue<ScriptEntry> queue;
    private Callback2 callback;

    protected PlaybackController owner;

    /**
     * Zero-length array used only as a monitor shared by run and seekTo.
     */
    protected final byte[] lock = new byte[0];

    /**
     * Set by BaseFileReader.openFiles when the index file is missing or empty; start then leaves
     * the thread unstarted.
     */
    protected boolean disabled = false;

    /**
     * Written by seekTo on the caller's thread and polled in run's offer loop, hence volatile.
     */
    protected volatile boolean seeking;

    private volatile boolean running;

    ReaderThread(PlaybackController owner, int maxQueueSize) {
        this.owner = owner;
        queue = new ArrayBlockingQueue<ScriptEntry>(maxQueueSize);
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public Callback2 getCallback() {
        return callback;
    }

    /**
     * 获取当前队列的首个元素，但是不移除
     */
    public ScriptEntry peekEntry() {
        return queue.peek();
    }

    public int queueSize() {
        return queue.size();
    }

    public ScriptEntry pollEntry() {
        return queue.poll();
    }

    public void addEntry(ScriptEntry entry) {
        // Does not block: when the queue is at capacity the entry is not added. Unlike run, this
        // ignores the 20-entry cap.
        queue.offer(entry);
    }

    /**
     * 清空队列
     */
    void clearQueue() {
        queue.clear();
    }

    private int version;

    public boolean prepare() {
        version = VersionFileManager.readVersion(owner.getCourseId());
        // A zero or negative version fails preparation, and subclasses then skip opening their
        // files.
        return version > 0;
    }

    /**
     * 停止读取并中断线程
     */
    public void shutdown() {
        running = false;
        this.interrupt();
    }

    @Override
    public synchronized void start() {
        // Thread.start may run only once; running keeps a second call from reaching super.start. It
        // is set first, so the new thread's loop finds it set.
        if (!running && !disabled) {
            running = true;
            super.start();
        }
    }

    private long lastCheckTime;

    @Override
    public void run() {
        lastCheckTime = System.currentTimeMillis();
        while (running) {
            ScriptEntry se = null;
            synchronized (lock) {
                // lock is held across both the read and the wait for queue space, so a seek cannot
                // move cursor or the body position in the middle.
                se = readNext();
                if (se != null) {
                    boolean succ = false;
                    while (!succ) {
                        logQueue();
                        // A seek has started, so the entry read before it belongs to the old
                        // position and is dropped.
                        if (seeking) {
                            se = null;
                            break;
                        }
                        // 队列中最多缓存20条
                        if (queue.size() < 20) {
                            succ = queue.offer(se);
                        }
                        if (!succ) {
                            // The queue is full; retry shortly while still holding lock.
                            ThreadPoolManager.sleep(10);
                        }
                    }
                }
            }
            if (se == null) {
                // Nothing was queued (end of data, a failed read or a dropped entry), so back off
                // before reading again.
                ThreadPoolManager.sleep(1000);
            }
        }

        // Reached only after shutdown clears running.
        clearQueue();
    }

    private void logQueue() {
        if (ProjectConfig.BACKGROUDE_DEBUG_SWTICH) {
            long current = System.currentTimeMillis();
            // Debug only, and at most once every 10000 ms while waiting to queue an entry.
            if (current - lastCheckTime > 10000) {
                for (ScriptEntry item : queue) {
                    if (item instanceof DoodleScriptEntry) {
                        DoodleScriptEntry doodle = (DoodleScriptEntry) item;
                        ScriptLog.debug("queue", "Doodle pos:" + doodle.getTime() + ", page:"
                                + doodle.getPage() + ", type:" + doodle.getType());
                    } else if (item instanceof ChatScriptEntry) {
                        ChatScriptEntry chat = (ChatScriptEntry) item;
                        ScriptLog.debug("queue", "Chat pos:" + chat.getTime());
                    }
                    ScriptLog.debug("queue", "name:" + this.getName() + " size:" + queue.size());
                }
                lastCheckTime = current;
            }
        }

    }

    public void deliver(ScriptEntry entry) {
        // setCallback must have been called first.
        callback.accept(entry);
    }

    public abstract ScriptEntry readNext();

    public abstract void seekTo(long pos);

    public abstract String getLogTag();

    protected abstract ScriptEntry newEntry();

    protected abstract ScriptIndex newCommand();
}
