/*
 * Runs script file downloads through the FileDownloader library in two modes: a pending mode
 * (state STATE_PENDING) that keeps at most one task active and parks the rest as waiting, and a
 * mode 0 in which starting a task first pauses the ones tracked by earlier mode-0 starts. Each
 * task carries its mode in tag 0 and a copy of the caller's bean in tag BEAN_TAG_KEY. The library
 * listener reads these tags, updates the bean and, in pending mode, saves it to the database on a
 * pool thread. The pool thread then posts a message to messageHandler, which tells weakly held
 * TaskCallback listeners and starts the next waiting task when a download completes or pauses.
 * activeTasks, waitingTasks and taskIds are plain HashMaps shared by the public methods, the
 * listener and the handler.
 */
package cn.teltaren.android.qtapplib.impl;

import android.os.Handler;
import android.os.Message;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScriptDownloadManager {
    /**
     * State codes run from 1 to 10 in declaration order, e.g. STATE_PENDING is 1 + 6 = 7 and
     * STATE_DELETED is 10. They are stored on beans and passed to listeners.
     */
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_STARTED = STATE_PROGRESS + 1;
    public static final int STATE_STOPPED = STATE_PROGRESS + 2;
    public static final int STATE_WAITING = STATE_PROGRESS + 3;
    public static final int STATE_ERROR = STATE_PROGRESS + 4;
    public static final int STATE_PAUSED = STATE_PROGRESS + 5;
    public static final int STATE_PENDING = STATE_PROGRESS + 6;
    public static final int STATE_IDLE = STATE_PROGRESS + 7;
    public static final int STATE_WARN = STATE_PROGRESS + 8;
    public static final int STATE_DELETED = STATE_PROGRESS + 9;

    /**
     * The tag key under which a task carries its DownloadFileInfoBean (1).
     */
    private static final int BEAN_TAG_KEY = STATE_PROGRESS;

    /**
     * Message codes sent to messageHandler after a bean has been saved; the handler matches each
     * one to a listener state.
     */
    public final static int MSG_COMPLETED = 100;
    public final static int MSG_UNUSED = 101;
    public final static int MSG_ERROR = 102;
    public final static int MSG_PAUSED = 103;
    public final static int MSG_PROGRESS = 104;
    public final static int MSG_WAITING_UPDATE = 105;

    /**
     * Library ids of tasks started in mode 0, keyed by URL; pauseAll pauses and clears them.
     */
    private HashMap<String, Integer> taskIds = new HashMap<String, Integer>();
    /**
     * Pending-mode tasks currently running, keyed by URL. The code that adds to it first checks
     * that it is empty, so it holds at most one entry.
     */
    private HashMap<String, DownloadFileInfoBean> activeTasks = new HashMap<String, DownloadFileInfoBean>();
    /**
     * Pending-mode tasks parked until the active one completes or pauses, keyed by URL. Being a
     * HashMap, its iteration order is not the order in which entries were added.
     */
    private HashMap<String, DownloadFileInfoBean> waitingTasks = new HashMap<String, DownloadFileInfoBean>();

    /**
     * The instance is created when SingletonHolder is first loaded, so its Handler binds to the
     * Looper of the thread that first calls this method; Android throws if that thread has none.
     */
    public static ScriptDownloadManager getInstance() {
        return ScriptDownloadManager.SingletonHolder.instance;
    }

    /**
     * Registered through addListener; each call runs on the messageHandler thread or on whatever
     * thread the library delivers its callbacks on.
     */
    public interface TaskCallback {
        void onTaskStateChanged(BaseDownloadTask task, int state);

        /**
         * Receives beans from updateWaitingStatus, always with STATE_DELETED.
         */
        void onBeanStateChanged(DownloadFileInfoBean bean,int state);
    }


    private static final class SingletonHolder {
        private static final ScriptDownloadManager instance = new ScriptDownloadManager();
    }


    /**
     * Pauses by library id alone and leaves the manager's maps as they are; any cleanup depends on
     * the paused callback.
     */
    public void pauseTask(int id) {
        FileDownloader.getImpl().pause(id);
    }

    /**
     * Only tasks recorded by a mode-0 startDownload are paused here; pending-mode and startTask
     * downloads keep running.
     */
    public void pauseAll() {
        Iterator<Map.Entry<String, Integer>> iterator = taskIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            int id = entry.getValue();
            FileDownloader.getImpl().pause(id);
        }
        taskIds.clear();
    }

    /**
     * The id comes from the bean's id_string, which pending-mode starts fill with the task id. If
     * that string does not parse, the error is reported and id 0 is still passed to pause.
     */
    public void stopTask(DownloadFileInfoBean bean) {
        int id = 0;
        try {
            id = Integer.parseInt(bean.getId_string());
        } catch (NumberFormatException e) {
            ReportHelper.reportCaughtException(e, 1200010);
        }
        FileDownloader.getImpl().pause(id);
        if (waitingTasks.containsKey(bean.getFile_url())) {
            waitingTasks.remove(bean.getFile_url());
        }
        // The bean is marked stopped and saved even if it was only waiting; listeners then get it
        // with STATE_DELETED through MSG_WAITING_UPDATE.
        bean.setFile_status(STATE_STOPPED);
        updateWaitingStatus(bean, MSG_WAITING_UPDATE);
    }

    /**
     * Pauses every download known to the library, not only those this class started, and empties
     * all three maps.
     */
    public void clearAll() {
        FileDownloader.getImpl().pauseAll();
        taskIds.clear();
        activeTasks.clear();
        waitingTasks.clear();
    }

    /**
     * The task has no tags, so the listener's bean branches skip it and only the tag-free
     * callbacks (connected, pending, progress, warn) reach listeners.
     */
    public void startTask(String url, String localPath) {
        FileDownloader.getImpl().create(url).setPath(localPath)
                .setCallbackProgressTimes(100).setListener(downloadListener).start();
    }

    // Tag 0 holds the requested mode, tag 1 holds the bean copy.
    // If a task is already running, it is paused and moved to the waiting list.
    public int enqueueTask(String url, String localPath, DownloadFileInfoBean bean, int state) {
        DebugUtils.printLogD("dlm", "startDownload, is connected = " + FileDownloader.getImpl().isServiceConnected());
        // The task is created whether or not the service is connected yet; bindService only starts
        // the binding.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
        // The caller's bean is copied, so later listener updates change the copy stored in the
        // maps and tag, not the caller's object.
        final DownloadFileInfoBean info = new DownloadFileInfoBean(bean);
        final BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(localPath)
                .setListener(downloadListener).setCallbackProgressTimes(100).setTag(0, state);
        if (STATE_PENDING == state) {
            // Id and path are kept on the bean as startDownload keeps them, for a later pause and
            // restart of this task.
            info.setId_string(String.valueOf(task.getId()));
            info.setLocal_url(localPath);
            // With a task already active, the first entry returned by the map iterator is
            // displaced.
            if (activeTasks.size() >= 1) {
                Iterator<Map.Entry<String, DownloadFileInfoBean>> iterator = activeTasks.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<String, DownloadFileInfoBean> entry = iterator.next();
                    bean = entry.getValue();
                    // A failed parse leaves id 0, which is still passed to pause.
                    int id = 0;
                    try {
                        id = Integer.parseInt(bean.getId_string());
                    } catch (NumberFormatException e) {
                        ReportHelper.reportCaughtException(e, 1200010);
                    }
                    FileDownloader.getImpl().pause(id);
                    activeTasks.remove(bean.getFile_url());
                    // The displaced bean keeps its current status here; its paused callback later
                    // sets it to STATE_STOPPED and saves it.
                    waitingTasks.put(bean.getFile_url(), bean);

                    // The new task takes the displaced one's place, leaving the waiting list if
                    // its URL was there.
                    if (waitingTasks.containsKey(info.getFile_url())) {
                        waitingTasks.remove(info.getFile_url());
                    }
                    activeTasks.put(info.getFile_url(), info);
                    task.setTag(BEAN_TAG_KEY, info);
                    task.start();
                    return task.getId();
                }
            } else {
                // No task was active, so the new one becomes active directly. The waiting entry is
                // looked up by the caller's bean URL, which the copy shares.
                activeTasks.put(info.getFile_url(), info);
                if (waitingTasks.containsKey(bean.getFile_url())) {
                    waitingTasks.remove(bean.getFile_url());
                }
                task.setTag(BEAN_TAG_KEY, info);
                task.start();
            }
        }
        // For any state other than STATE_PENDING the task is created and tagged with its mode but
        // not started; only its id is returned.
        return task.getId();
    }

    // In pending mode only one task runs at a time; others are queued as waiting.
    public int startDownload(String url, String localPath, DownloadFileInfoBean bean, int state) {
        DebugUtils.printLogD("dlm", "startDownload, is connected = " + FileDownloader.getImpl().isServiceConnected());
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
        // As in enqueueTask, the bean is copied before any field is set.
        final DownloadFileInfoBean info = new DownloadFileInfoBean(bean);
        final BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(localPath)
                .setListener(downloadListener).setCallbackProgressTimes(100).setTag(0, state);
        if (STATE_PENDING == state) {
            info.setId_string(String.valueOf(task.getId()));
            // The local path is kept on the bean because handleMessage restarts waiting tasks
            // from getLocal_url, and enqueueTask moves a running task to the waiting list.
            info.setLocal_url(localPath);
            // Example: with one task in activeTasks, a second pending-mode call for another URL is
            // stored in waitingTasks with STATE_WAITING and returns its id without starting.
            if (activeTasks.size() >= 1) {
                DebugUtils.printLogD("dlm", "startDownload, add waitting list = " + info.getId_string()
                        + " ,url = " + info.getFile_url());
                // The waiting bean is saved, and listeners get it through onBeanStateChanged after
                // the save finishes on a pool thread.
                info.setFile_status(STATE_WAITING);
                waitingTasks.put(url, info);
                task.setTag(BEAN_TAG_KEY, info);
                updateWaitingStatus(info, MSG_WAITING_UPDATE);
                return task.getId();
            } else {
                // Keyed by the url argument, while the listener later removes it by task.getUrl()
                // or the bean's file URL.
                activeTasks.put(url, info);
                if (waitingTasks.containsKey(bean.getFile_url())) {
                    waitingTasks.remove(bean.getFile_url());
                }
            }
        } else if (state == 0) {
            // Mode 0 pauses the earlier mode-0 tasks and then records only this one, so taskIds
            // holds the latest task's id.
            pauseAll();
            taskIds.put(url, task.getId());
        }
        // Reached by a pending-mode start with no active task, by mode 0 and by any other state;
        // all of them start the task with the bean tag.
        task.setTag(BEAN_TAG_KEY, info);
        task.start();
        return task.getId();
    }

    /**
     * Created lazily by the first addListener call. Entries are never pruned, so a collected
     * listener leaves a cleared reference that the notify loops skip.
     */
    private List<WeakReference<TaskCallback>> listeners;

    /**
     * No duplicate check: adding the same listener twice makes it receive each event twice.
     */
    public void addListener(TaskCallback listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<WeakReference<TaskCallback>>(0);
            }
            listeners.add(new WeakReference<TaskCallback>(listener));
        }
    }

    /**
     * Removes only the first reference whose target equals the listener and returns true; returns
     * false when none matches or either side is null.
     */
    public boolean removeListener(TaskCallback listener) {
        if (listeners != null && listener != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                final WeakReference<TaskCallback> ref = listeners.get(i);
                if (null != ref) {
                    TaskCallback l = ref.get();
                    if (null != l && l.equals(listener)) {
                        listeners.remove(i);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Calls each live listener in list order; a null task sends nothing.
     */
    private void notifyTaskState(BaseDownloadTask task, int state) {
        if (null != listeners && null != task) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                final WeakReference<TaskCallback> ref = listeners.get(i);
                if (null != ref) {
                    TaskCallback listener = ref.get();
                    if (null != listener) {
                        listener.onTaskStateChanged(task, state);
                    }
                }
            }
        }
    }

    /**
     * Same loop as notifyTaskState, but for bean updates; a null bean sends nothing.
     */
    private void notifyBeanState(DownloadFileInfoBean bean, int state) {
        if (null != listeners && null != bean) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                final WeakReference<TaskCallback> ref = listeners.get(i);
                if (null != ref) {
                    TaskCallback listener = ref.get();
                    if (null != listener) {
                        listener.onBeanStateChanged(bean, state);
                    }
                }
            }
        }
    }

    /**
     * Handles messages posted by saveTaskThenNotify and updateWaitingStatus once the database work
     * is done. MSG_WAITING_UPDATE carries a bean and every other code carries a task; an object of
     * the wrong type ends the call.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final BaseDownloadTask task;
            final DownloadFileInfoBean bean;
            if (msg.what == MSG_WAITING_UPDATE) {
                task = null;
                if (null != msg.obj && msg.obj instanceof DownloadFileInfoBean) {
                    bean = (DownloadFileInfoBean) msg.obj;
                } else {
                    DebugUtils.printLogD("dlm", "task bean is null");
                    return;
                }
            } else {
                bean = null;
                if (null != msg.obj && msg.obj instanceof BaseDownloadTask) {
                    task = (BaseDownloadTask) msg.obj;
                } else {
                    DebugUtils.printLogD("dlm", "task obj is null");
                    return;
                }
            }
            // A completed pending-mode task reaches listeners as STATE_PENDING. The first waiting
            // entry is then passed to startDownload, which makes it active, since completed and
            // blockComplete have already taken the finished task out of activeTasks.
            if (msg.what == MSG_COMPLETED) {
                notifyTaskState(task, STATE_PENDING);
                if (waitingTasks.size() > 0) {
                    Iterator<Map.Entry<String, DownloadFileInfoBean>> iterator = waitingTasks.entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry<String, DownloadFileInfoBean> entry = iterator.next();
                        DownloadFileInfoBean bean1 = entry.getValue();
                        startDownload(bean1.getFile_url(), bean1.getLocal_url(), bean1, STATE_PENDING);
                    }
                }
            } else if (msg.what == MSG_ERROR) {
                notifyTaskState(task, STATE_ERROR);
            } else if (msg.what == MSG_PAUSED) {
                notifyTaskState(task, STATE_PAUSED);
                if (waitingTasks.size() > 0) {
                    Iterator<Map.Entry<String, DownloadFileInfoBean>> iterator = waitingTasks.entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry<String, DownloadFileInfoBean> entry = iterator.next();
                        DownloadFileInfoBean bean1 = entry.getValue();
                        startDownload(bean1.getFile_url(), bean1.getLocal_url(), bean1, STATE_PENDING);
                    }
                }
            } else if (msg.what == MSG_PROGRESS) {
                // MSG_PROGRESS comes only from the started callback, so listeners see a
                // pending-mode start as STATE_STOPPED, the same state that started sends directly
                // for other modes.
                notifyTaskState(task, STATE_STOPPED);
            } else if (msg.what == MSG_WAITING_UPDATE) {
                // Every bean-only message reaches listeners as STATE_DELETED, whether it came from
                // startDownload queueing a task or from stopTask.
                notifyBeanState(bean, STATE_DELETED);
            }
        }
    };

    /**
     * One listener is shared by every task this class creates. The bean branches in each callback
     * run only when tag BEAN_TAG_KEY holds a bean; startDownload and enqueueTask always set tag 0,
     * which those branches unbox.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void connected(final BaseDownloadTask task, String etag, boolean isRangeResume, final int finished, final int remain) {
            super.connected(task, etag, isRangeResume, finished, remain);
            // Listeners get STATE_STARTED once the connection is made, whatever the task's mode.
            notifyTaskState(task, STATE_STARTED);
        }

        @Override
        protected void pending(final BaseDownloadTask task, final int soFar, final int speed) {
            // The library's pending callback reaches listeners as STATE_PROGRESS, with no bean
            // update.
            notifyTaskState(task, STATE_PROGRESS);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            if (task.getTag(BEAN_TAG_KEY) instanceof DownloadFileInfoBean) {
                // Only pending-mode tasks have their bean saved; the save happens on a pool
                // thread, and listeners hear of it afterwards through the handler.
                if (STATE_PENDING == (Integer) task.getTag(0)) {
                    DownloadFileInfoBean bean = (DownloadFileInfoBean) task.getTag(BEAN_TAG_KEY);
                    bean.setFinished_size(task.getSmallFileSoFarBytes());
                    bean.setDownload_speed(task.getSpeed());
                    bean.setDownload_date(System.currentTimeMillis());
                    bean.setFile_status(STATE_STARTED);
                    task.setTag(BEAN_TAG_KEY, bean);
                    saveTaskThenNotify(bean, task, MSG_PROGRESS);
                } else {
                    notifyTaskState(task, STATE_STOPPED);
                }
            }
        }

        @Override
        protected void progress(final BaseDownloadTask task, final int soFar, final int speed) {
            // Each progress callback, up to the 100 requested, reaches listeners as STATE_WAITING
            // without touching the bean.
            notifyTaskState(task, STATE_WAITING);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable ex) {
            if (task.getTag(BEAN_TAG_KEY) instanceof DownloadFileInfoBean) {
                if (STATE_PENDING == (Integer) task.getTag(0)) {
                    DownloadFileInfoBean bean = (DownloadFileInfoBean) task.getTag(BEAN_TAG_KEY);
                    bean.setFinished_size(task.getSmallFileSoFarBytes());
                    bean.setDownload_speed(task.getSpeed());
                    bean.setDownload_date(System.currentTimeMillis());
                    bean.setFile_status(STATE_ERROR);
                    task.setTag(BEAN_TAG_KEY, bean);
                    // The failed task leaves activeTasks but nothing starts the next waiting task,
                    // because the handler's MSG_ERROR branch only notifies.
                    saveTaskThenNotify(bean, task, MSG_ERROR);
                    if (activeTasks.containsKey(task.getUrl())) {
                        activeTasks.remove(task.getUrl());
                    }
                } else {
                    notifyTaskState(task, STATE_ERROR);
                }
            }
            // Runs for every task, even one with no bean tag.
            ReportHelper.reportCaughtException(ex, 1200010);
            ReportHelper.logDebug("ScriptDownloadManager", "task url = " + task.getUrl());
            DebugUtils.printLogD("dlm", "ScriptDownloadManager download err = " + ex.toString());
        }

        @Override
        protected void blockComplete(final BaseDownloadTask task) {
            DebugUtils.printLogD("dlm", "ScriptDownloadManager download blockComplete, is old file : " + task.isReusedOldFile());
            // Nothing happens unless isReusedOldFile() returns true.
            if (task.isReusedOldFile()) {
                if (task.getTag(BEAN_TAG_KEY) instanceof DownloadFileInfoBean) {
                    if (STATE_PENDING == (Integer) task.getTag(0)) {
                        if (activeTasks.containsKey(task.getUrl())) {
                            activeTasks.remove(task.getUrl());
                        }
                        DownloadFileInfoBean bean = (DownloadFileInfoBean) task.getTag(BEAN_TAG_KEY);
                        bean.setFinished_size(task.getSmallFileSoFarBytes());
                        bean.setDownload_speed(task.getSpeed());
                        bean.setDownload_date(System.currentTimeMillis());
                        // A finished task is stored with STATE_PAUSED, the same status that
                        // completed uses.
                        bean.setFile_status(STATE_PAUSED);
                        task.setTag(BEAN_TAG_KEY, bean);
                        saveTaskThenNotify(bean, task, MSG_COMPLETED);
                    } else {
                        // Only a task not in pending mode is dropped from taskIds here, so
                        // pauseAll will not pause it again.
                        if (taskIds.containsKey(task.getUrl())) {
                            taskIds.remove(task.getUrl());
                        }
                        notifyTaskState(task, STATE_PENDING);
                    }
                }
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            DebugUtils.printLogD("dlm", "ScriptDownloadManager download completed");
            if (task.getTag(BEAN_TAG_KEY) instanceof DownloadFileInfoBean) {
                // A completed pending-mode bean is saved with STATE_PAUSED and listeners later get
                // STATE_PENDING; other modes get STATE_PENDING at once, and their taskIds entry is
                // left in place.
                if (STATE_PENDING == (Integer) task.getTag(0)) {
                    DownloadFileInfoBean bean = (DownloadFileInfoBean) task.getTag(BEAN_TAG_KEY);
                    bean.setFinished_size(task.getSmallFileSoFarBytes());
                    bean.setDownload_speed(task.getSpeed());
                    bean.setDownload_date(System.currentTimeMillis());
                    bean.setFile_status(STATE_PAUSED);
                    task.setTag(BEAN_TAG_KEY, bean);
                    // Removed before the save is queued, so activeTasks is already empty when the
                    // handler passes the next waiting entry to startDownload.
                    if (activeTasks.containsKey(task.getUrl())) {
                        activeTasks.remove(task.getUrl());
                    }
                    saveTaskThenNotify(bean, task, MSG_COMPLETED);
                } else {
                    notifyTaskState(task, STATE_PENDING);
                }
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFar, int speed) {
            if (task.getTag(BEAN_TAG_KEY) instanceof DownloadFileInfoBean) {
                // Unlike the other callbacks, a pause does not refresh download_date.
                if (STATE_PENDING == (Integer) task.getTag(0)) {
                    DownloadFileInfoBean bean = (DownloadFileInfoBean) task.getTag(BEAN_TAG_KEY);
                    bean.setFinished_size(task.getSmallFileSoFarBytes());
                    bean.setDownload_speed(task.getSpeed());
                    bean.setFile_status(STATE_STOPPED);
                    task.setTag(BEAN_TAG_KEY, bean);
                    saveTaskThenNotify(bean, task, MSG_PAUSED);
                    // Keyed by the bean's file URL rather than task.getUrl(); a task displaced by
                    // enqueueTask has already left activeTasks.
                    if (activeTasks.containsKey(bean.getFile_url())) {
                        activeTasks.remove(bean.getFile_url());
                    }
                } else {
                    notifyTaskState(task, STATE_PAUSED);
                }
            }
            DebugUtils.printLogD("dlm", "ScriptDownloadManager download pause taskid = " + task.getId());
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // Listeners get STATE_WARN with no change to the bean or the maps.
            notifyTaskState(task, STATE_WARN);
            DebugUtils.printLogD("dlm", "ScriptDownloadManager download warn");
        }
    };

    /**
     * Saves the bean on a long-task pool thread by deleting rows with its file_id and then
     * inserting it, so at most one row per file_id comes from this path. The message is posted
     * only after the insert, so listeners see the saved state.
     */
    private void saveTaskThenNotify(final DownloadFileInfoBean bean, final BaseDownloadTask task, final int msg) {
        new ThreadPoolTask("insertDownloadFileInfoifNotExists") {

            @Override
            public void doTask(Object obj) {
                BundleDbHelper dbHelper = new BundleDbHelper();
                dbHelper.deleteDataNoRole(DownloadFileInfoBean.class, "file_id",
                        bean.getFile_id());
                dbHelper.insertDataNoRole(DownloadFileInfoBean.class, bean);
                Message message = new Message();
                message.what = msg;
                // The task goes in the message, so the handler takes the task branch for every
                // code passed here.
                message.obj = task;
                messageHandler.sendMessage(message);
            }
        }.postLongTask();
    }

    /**
     * Same delete-then-insert save as saveTaskThenNotify, but the bean itself goes in the message,
     * so msg has to be MSG_WAITING_UPDATE for the handler to accept it.
     */
    private void updateWaitingStatus(final DownloadFileInfoBean bean, final int msg) {
        new ThreadPoolTask("updateWaittingTaskStatus") {

            @Override
            public void doTask(Object obj) {
                BundleDbHelper dbHelper = new BundleDbHelper();
                dbHelper.deleteDataNoRole(DownloadFileInfoBean.class, "file_id",
                        bean.getFile_id());
                dbHelper.insertDataNoRole(DownloadFileInfoBean.class, bean);
                Message message = new Message();
                message.what = msg;
                message.obj = bean;
                messageHandler.sendMessage(message);
            }
        }.postLongTask();
    }
}
