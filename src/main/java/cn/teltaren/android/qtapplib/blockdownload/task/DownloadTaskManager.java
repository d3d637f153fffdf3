/*
 * Runs DownloadTasks through a single looper thread, letting only MAX_TASK_COUNT of them download
 * at once. Public requests only post messages; the handler applies them in order to the task list,
 * so adds, pauses, cancels, stops and polls never interleave. A MSG_CHECK_PROGRESS poll every
 * second calls processTasks, which reports progress to per-file listeners, removes finished,
 * failed and paused tasks while freeing their slots, and starts queued tasks when a slot is free.
 * runningCount counts the slots held. Polling stops itself when the list empties and then tells
 * the global callback.
 */
package cn.teltaren.android.qtapplib.blockdownload.task;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.blockdownload.callback.DownloadCallback;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class DownloadTaskManager {

    /**
     * With 1, only a single task downloads at a time and the rest wait with status 4.
     */
    private static final int MAX_TASK_COUNT = 1;
    /**
     * Message codes handled by the looper thread's handler.
     */
    private static final int MSG_ADD = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_CHECK_PROGRESS = 3;
    private static final int MSG_PAUSE_ALL = 4;
    private static final int MSG_CANCEL = 5;
    private static final int MSG_DELETE = 6;
    private static final int MSG_STOP = 7;
    /**
     * True while a poll chain is scheduled; MSG_ADD starts a poll only when it is false, so each
     * add does not start another chain.
     */
    private boolean looping = false;
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile DownloadTaskManager instance = null;
    private DownloadCallback listener;
    /**
     * Assigned on the looper thread and read by callers on other threads, hence volatile.
     */
    private volatile Handler handler;
    /**
     * Released once the handler exists, letting the constructor stop waiting.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    /**
     * Copy-on-write so hasTask on another thread can iterate while the looper thread changes the
     * list.
     */
    private List<DownloadTask> tasks = new CopyOnWriteArrayList<>();
    private int runningCount;
    /**
     * Per-file-id status listeners; dispatchStatus reaches only ids present here.
     */
    private Map<String, DownloadStatusListener> taskThreads = new ConcurrentHashMap<>();

    /**
     * handler is assigned on the new looper thread; this constructor waits until it is set.
     */
    private DownloadTaskManager() {
        startLooperThread();
        boolean interrupted = false;
        // An interrupt only causes another wait; the flag is restored afterwards so the caller
        // still sees it.
        while (handler == null) {
            try {
                handlerReady.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists.
     */
    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }
        return instance;
    }

    public void enqueueTask(DownloadTask task) {
        Message message = Message.obtain();
        message.obj = task;
        message.what = MSG_ADD;
        handler.sendMessage(message);
    }

    public void requestPause(String id) {
        Message message = Message.obtain();
        message.what = MSG_PAUSE;
        message.obj = id;
        handler.sendMessage(message);
    }

    public void requestStop(String id) {
        Message message = Message.obtain();
        message.what = MSG_STOP;
        message.obj = id;
        handler.sendMessage(message);
    }

    /**
     * Only affects a task still queued (status 4); it is saved and reported as paused, and its
     * listener is dropped.
     */
    private void deleteTask(String id) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            // 4: queued, 3: paused
            if (task.getFileId().equals(id) && task.getStatus() == 4) {
                task.persistStatus(3);
                DownloadFileInfoBean fileInfoBean = new DownloadFileInfoBean();
                fileInfoBean.setFile_id(task.getFileId());
                fileInfoBean.setFile_status(3);
                dispatchStatus(fileInfoBean);
                removeTaskThread(task.getFileId());
                tasks.remove(i);
            }
        }
    }

    public void requestCancel(String id) {
        Message message = Message.obtain();
        message.what = MSG_CANCEL;
        message.obj = id;
        handler.sendMessage(message);
    }

    /**
     * A downloading task is only flagged paused, so the next poll saves it, reports it paused and
     * frees its slot. Tasks in any other state are dropped without a callback, and a failed task
     * (status 5) also frees its slot.
     */
    private void cancelTask(String id) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task.getFileId().equals(id)) {
                // 2: downloading
                if (task.getStatus() == 2)
                    task.setPaused(true);
                else {
                    tasks.remove(i);
                    // 5: failed, still holding its slot until the next poll
                    if (task.getStatus() == 5) {
                        decrementRunning();
                    }
                }
            }
        }
    }

    /**
     * Counts a task in any state still in the list, including one flagged paused that the next
     * poll has yet to remove.
     */
    public boolean hasTask(String id) {
        boolean hasTask = false;

        for (DownloadTask task : tasks) {
            if (task.getFileId().equals(id)) {
                hasTask = true;
                break;
            }
        }

        return hasTask;
    }


    /**
     * Only sets the flag: a running worker stops at its next chunk, and the next poll saves,
     * reports and removes the task.
     */
    private void pauseTask(String id) {
        for (DownloadTask task : tasks) {
            if (task.getFileId().equals(id)) {
                task.setPaused(true);
            }
        }
    }

    private boolean isAtCapacity() {
        DebugUtils.d("Sam", "from is currentTaskCount =" + runningCount);
        return runningCount >= MAX_TASK_COUNT;
    }

    /**
     * Synchronized together with decrementRunning, so both update the count under one monitor.
     */
    private synchronized void incrementRunning() {
        runningCount++;
        DebugUtils.d("Sam", "from add currentTaskCount =" + runningCount);
    }

    private synchronized void decrementRunning() {
        runningCount--;
        DebugUtils.d("Sam", "from release currentTaskCount =" + runningCount);
    }


    /**
     * Branch order matters: finished is checked before failed and paused, so a task that completed
     * while being paused is reported as a success. A slot freed earlier in the same pass lets a
     * queued task later in the list start within this poll.
     */
    private void processTasks() {

        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);

            if (task.isFinished()) {
                //1.save the progress
                task.saveProgress();
                //2.dispatch the status
                DownloadFileInfoBean fileInfoBean = new DownloadFileInfoBean();
                fileInfoBean.setFile_id(task.getFileId());
                fileInfoBean.setFile_status(6);
                dispatchStatus(fileInfoBean);
                //3.remove the thread listener
                removeTaskThread(task.getFileId());
                //4.remove from tasks
                tasks.remove(i);
                //5.decrementRunning
                decrementRunning();
            } else if (task.getStatus() == 5) {
                //only dispatch fail status
                DownloadFileInfoBean fileInfoBean = new DownloadFileInfoBean();
                fileInfoBean.setFile_id(task.getFileId());
                fileInfoBean.setFile_status(5);
                dispatchStatus(fileInfoBean);
                //remove the thread listener
                removeTaskThread(task.getFileId());
                //remove from tasks
                tasks.remove(i);
                //decrementRunning
                decrementRunning();
            } else if (task.isPaused()) {
                //1.save the progress
                task.saveProgress();
                //2.dispatch the status
                DownloadFileInfoBean fileInfoBean = new DownloadFileInfoBean();
                fileInfoBean.setFile_id(task.getFileId());
                fileInfoBean.setFile_status(3);
                dispatchStatus(fileInfoBean);
                //3.remove the thread listener
                removeTaskThread(task.getFileId());
                //4.remove from tasks
                tasks.remove(i);
                //5.decrementRunning, unless it was still waiting (4) and held no slot
                if (task.getStatus() != 4) {
                    decrementRunning();
                }
            } else if (task.getStatus() == 2) {
                // Progress is saved on every poll, so a resume repeats at most the last second or
                // so of work.
                task.saveProgress();
                //2.dispatch the status
                DownloadFileInfoBean fileInfoBean = new DownloadFileInfoBean();
                fileInfoBean.setFile_id(task.getFileId());
                // Speed is bytes since the previous poll, then reset. Example: 65536 bytes written
                // in one second are reported as 65536.
                fileInfoBean.setDownload_speed(task.downloadSpeed);
                task.downloadSpeed = 0;
                fileInfoBean.setFinished_size(task.totalFinishedSize);
                fileInfoBean.setFile_status(2);
                dispatchStatus(fileInfoBean);
            } else if (!isAtCapacity() && task.getStatus() == 4) {
                //start the task
                task.start();
                // The task is set downloading only after start() has reset its flags and posted
                // its workers.
                task.setStatus(2);
                task.persistStatus(2);

                DownloadFileInfoBean fileInfoBean = new DownloadFileInfoBean();
                fileInfoBean.setFile_id(task.getFileId());
                fileInfoBean.setFile_status(2);
                //增加当前执行状态的任务的数量
                incrementRunning();
                dispatchStatus(fileInfoBean);
            }

        }
    }

    /**
     * The first listener for an id is kept; later ones are ignored until the task leaves the list
     * and its entry is removed.
     */
    public void addStatusListener(String id, DownloadStatusListener listener) {
        if (!taskThreads.containsKey(id)) {
            taskThreads.put(id, listener);
        }
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    /**
     * Clears only the listeners; tasks stay in the list and keep running.
     */
    public void clearTasks() {
        taskThreads.clear();
    }

    private void removeTaskThread(String id) {
        taskThreads.remove(id);
    }

    /**
     * Runs on the looper thread; status codes outside 2–6 reach no callback.
     */
    private void dispatchStatus(DownloadFileInfoBean fileInfoBean) {
        final String id = fileInfoBean.getFile_id();
        if (taskThreads.containsKey(id)) {
            DownloadStatusListener listener = taskThreads.get(id);
            switch (fileInfoBean.getFile_status()) {
                case 2:
                    listener.onDownloading(fileInfoBean);
                    break;

                case 3:
                    listener.onPaused(fileInfoBean);
                    break;

                case 4:
                    listener.onQueued(fileInfoBean);
                    break;

                case 5:
                    listener.onFailed(fileInfoBean);
                    break;
                case 6:
                    listener.onSuccess(fileInfoBean);
                    break;
            }
        }
    }

    /**
     * Listeners are cleared before pausing, so the statuses the stopping tasks produce reach no
     * listener.
     */
    @SuppressWarnings("unused")
    public void shutdown() {
        clearTasks();
        //处理正在运行的任务
        pauseAll();
        DebugUtils.d("Sam", "taskManagerDestory");
        looping = false;

    }

    /**
     * Sets the failed flag on each task rather than paused, so running workers save status 5 at
     * their next chunk and the poll then removes them.
     */
    public void pauseAll() {
        handler.sendEmptyMessage(MSG_PAUSE_ALL);
    }

    @SuppressLint("HandlerLeak")
    private void startLooperThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_PAUSE_ALL:
                                for (DownloadTask task : tasks) {
                                    task.setFailed(true);
                                }
                                break;

                            case MSG_CHECK_PROGRESS:
                                // An empty list ends the poll chain and calls the global callback,
                                // so setListener must have been called by then.
                                if (!(tasks.size() > 0) || tasks == null) {
                                    looping = false;
                                    listener.onFinished(true);
                                } else {
                                    processTasks();
                                    // Re-posting itself keeps the one-second poll alive while
                                    // tasks remain.
                                    sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, 1000L);
                                }
                                break;

                            case MSG_ADD:
                                //新增的任务
                                DownloadTask task = (DownloadTask) msg.obj;

                                // With a free slot the task starts at once and gets no callback
                                // here; its first report comes from the next poll. Otherwise it is
                                // queued with status 4, saved twice (the column update, then the
                                // full-record rewrite in markQueued) and reported through
                                // onQueued.
                                if (!isAtCapacity()) {
                                    //启动任务
                                    task.setStatus(2);
                                    task.start();
                                    task.persistStatus(2);
                                    incrementRunning();
                                } else {
                                    //将任务的状态设置为Queued；
                                    task.setStatus(4);
                                    task.persistStatus(4);
                                    task.markQueued();

                                    DownloadFileInfoBean fileInfoBean = new DownloadFileInfoBean();
                                    fileInfoBean.setFile_id(task.getFileId());
                                    fileInfoBean.setFile_status(4);
                                    //分发状态
                                    dispatchStatus(fileInfoBean);
                                }
                                //加入等待队列中
                                tasks.add(task);
                                // Starts the poll chain on the first add after the list was empty.
                                if (!looping) {
                                    sendEmptyMessage(MSG_CHECK_PROGRESS);
                                }
                                looping = true;
                                break;

                            case MSG_PAUSE:
                                pauseTask((String) msg.obj);
                                break;

                            case MSG_CANCEL:
                                cancelTask((String) msg.obj);
                                break;
                            case MSG_STOP:
                                stopTask((String) msg.obj);
                                break;

                            case MSG_DELETE:
                                deleteTask((String) msg.obj);
                                break;
                        }
                    }
                };
                handlerReady.countDown();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Running tasks are cancelled and requeued whatever their id, and the task with this id is
     * started, which swaps the running task. runningCount follows each requeue and start. A running task
     * whose id matches is only requeued.
     */
    private void stopTask(String id) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            //正在运行的任务
            if (task.getStatus() == 2) {
                // The cancelled flag makes its workers return at their next chunk without saving
                // anything further; its status and slot are handled here instead.
                task.setCancelled(true);
                task.setStatus(4);
                task.persistStatus(4);
                decrementRunning();

                DownloadFileInfoBean fileInfoBean = new DownloadFileInfoBean();
                fileInfoBean.setFile_id(task.getFileId());
                fileInfoBean.setFile_status(4);
                dispatchStatus(fileInfoBean);

            } else if (task.getFileId().equals(id)) {
                //启动指定的任务
                task.start();
                // Status 2 is set after start() so the next poll reports this task as downloading.
                task.setStatus(2);
                task.persistStatus(2);
                incrementRunning();
            }
        }
    }
}
