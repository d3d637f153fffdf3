/*
 * Runs multi-threaded file downloads as an Android service that is driven in two ways: start
 * intents carry an action and a parcelled file bean, while bound clients talk to it through a
 * Messenger. A start request first runs InitDownloadTask on a pool thread. That task asks the
 * server for the file, checks the size, target folder and free space, preallocates the local file
 * and then queues a DownloadTask with DownloadTaskManager. Pause, cancel, stop and resume requests
 * are passed to the same manager by file id. Status changes come back through a per-file listener
 * and go to every registered client messenger, while errors and completion go to the single server
 * messenger. Both messenger references are static and are set only by a bound client's
 * MSG_SET_SERVER or MSG_REGISTER_CLIENT, so no reply can be delivered before that.
 */
package cn.teltaren.android.qtapplib.blockdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.blockdownload.task.DownloadStatusListener;
import cn.teltaren.android.qtapplib.blockdownload.task.DownloadTask;
import cn.teltaren.android.qtapplib.blockdownload.task.DownloadTaskManager;
import cn.teltaren.android.qtapplib.blockdownload.task.http.HttpClientHolder;
import cn.teltaren.android.qtapplib.blockdownload.callback.DownloadCallback;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程下载服务类
 */
public class DownloadService extends Service {

    /**
     * Target for control replies such as errors, duplicates, task added and finished; it is null
     * until MSG_SET_SERVER arrives, and sendMessage then drops replies silently.
     */
    private static Messenger serverMessenger;

    // 消息类型
    public static final int MSG_CLEAR_CLIENTS = 1002;
    /**
     * IncomingHandler handles this code, the next one and MSG_CLEAR_CLIENTS; the codes below are
     * outgoing, some sent to the server messenger and some mapped from file statuses in
     * broadcastStatus.
     */
    public static final int MSG_SET_SERVER = 1003;
    public static final int MSG_REGISTER_CLIENT = 1004;
    public static final int MSG_REGISTER_SERVICE = 1000;
    public static final int MSG_TASK_ADDED = 1015;
    public static final int MSG_ERROR = 1001;
    public static final int MSG_ALREADY_RUNNING = 1005;
    public static final int MSG_STARTED = 1006;
    public static final int MSG_CANCELLED = 1007;
    public static final int MSG_NO_SPACE = 1008;
    public static final int MSG_DELETED = 1009;
    public static final int MSG_CONNECTED = 1010;
    public static final int MSG_DOWNLOADING = 1011;
    public static final int MSG_PAUSED = 1012;
    public static final int MSG_STOPPED = 1013;
    public static final int MSG_FINISHED = 1014;
    public static final int MSG_WAITING = 1015;

    // 下载文件信息实体
    public static final String EXTRA_FILE_INFO = "download_fileInfo";

    // 开始下载文件
    public static final String ACTION_START = "ACTION_START";

    // 停止下载
    public static final String ACTION_STOP = "ACTION_STOP";

    // 继续下载
    public static final String ACTION_RESUME = "ACTION_RESUME";

    // 连接
    public static final String ACTION_CONNECT = "ACTION_CONNECT";

    // 删除
    public static final String ACTION_DELETE = "ACTION_DELETE";

    // 自动从等待队列中启动下载任务
    public static final String ACTION_START_WAITING_TASK = "ACTION_START_WAITING_TASK";

    private static final String TAG = "DownloadService";

    // 最大下载线程数
    private static final int THREAD_COUNT = 3;

    /**
     * Every registered client's messenger; broadcastStatus walks it and prunes entries whose
     * binder has died. Duplicates are not filtered, so a client that registers twice gets each
     * status twice.
     */
    private static List<Messenger> clientMessengers = new ArrayList<Messenger>();

    /**
     * Holds only the latest init task; each ACTION_START or fallback ACTION_RESUME replaces it,
     * and replacing it does not cancel a previous one.
     */
    private InitDownloadTask downloadTask = null;

    /**
     * Binder handed to bound clients; the handler is built when the service object is created, so
     * it uses that thread's Looper.
     */
    private Messenger messenger = new Messenger(new IncomingHandler());

    @Override
    public void onCreate() {
        super.onCreate();

        /**
         * 回调监听任务下载完成情况
         */
        DownloadTaskManager.getInstance().setListener(new DownloadCallback() {
            @Override
            public void onFinished(boolean isWaitingTask) {
                // Only a finish that came from the waiting queue stops the service; other finishes
                // leave it running for further commands.
                if (isWaitingTask) {
                    stopSelf();
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which is why the
        // intent is checked before its action is read.
        if (intent != null) {
            if (ACTION_START.equals(intent.getAction())) {
                DownloadFileInfoBean fileInfo = intent.getParcelableExtra(EXTRA_FILE_INFO);

                // A file id the manager already knows is reported as MSG_ALREADY_RUNNING instead
                // of starting a second init request.
                if (DownloadTaskManager.getInstance().hasTask(fileInfo.getFile_id())) {
                    sendMessage(serverMessenger, MSG_ALREADY_RUNNING);//任务重复
                } else {
                    downloadTask = new InitDownloadTask(fileInfo);
                    downloadTask.postLongTask();
                }
            } else if (ACTION_STOP.equals(intent.getAction())) {
                DownloadFileInfoBean fileInfo = intent.getParcelableExtra(EXTRA_FILE_INFO);
                if (fileInfo != null) {
                    // Pause, cancel and stop only pass the file id to the manager; the listener
                    // added in observeTask reports the resulting status to clients.
                    DownloadTaskManager.getInstance().requestPause(fileInfo.getFile_id());
                } else {
                    sendMessage(serverMessenger, MSG_ERROR);
                }
            } else if (ACTION_RESUME.equals(intent.getAction())) {
                DownloadFileInfoBean fileInfo = intent.getParcelableExtra(EXTRA_FILE_INFO);
                if (fileInfo != null) {
                    // If the local file from an earlier init still exists, a DownloadTask is
                    // queued straight away with the bean as received; otherwise the whole init
                    // step runs again to recreate and preallocate the file.
                    if (FileUtil.checkFileExists(fileInfo.getLocal_url())) {
                        DownloadTask downloadTask = new DownloadTask(fileInfo, THREAD_COUNT, 1);
                        DownloadTaskManager.getInstance().enqueueTask(downloadTask);
                        observeTask(fileInfo.getFile_id());//通知是否完成
                    } else {//下载指定文件
                        downloadTask = new InitDownloadTask(fileInfo);
                        downloadTask.postLongTask();
                    }
                } else {
                    sendMessage(serverMessenger, MSG_ERROR);
                }
            } else if (ACTION_DELETE.equals(intent.getAction())) {
                DownloadFileInfoBean fileInfo = intent.getParcelableExtra(EXTRA_FILE_INFO);
                if (fileInfo != null) {
                    DownloadTaskManager.getInstance().requestCancel(fileInfo.getFile_id());
                } else {
                    sendMessage(serverMessenger, MSG_ERROR);
                }
            } else if (ACTION_START_WAITING_TASK.equals(intent.getAction())) {
                DownloadFileInfoBean fileInfo = intent.getParcelableExtra(EXTRA_FILE_INFO);
                if (fileInfo != null) {
                    // This action maps to requestStop on the manager for the given id.
                    DownloadTaskManager.getInstance().requestStop(fileInfo.getFile_id());
                } else {
                    sendMessage(serverMessenger, MSG_ERROR);
                }
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to send MSG_SET_SERVER, MSG_REGISTER_CLIENT or MSG_CLEAR_CLIENTS through
        // this binder.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Shuts down the shared manager, which affects every task it holds.
        DownloadTaskManager.getInstance().shutdown();
        DebugUtils.printLogE("Jordan", "Download Service onDestroy");
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * 监听任务状态
     */
    private void observeTask(String file_id) {
        // Every state except queued is passed to clients through broadcastStatus; success is also
        // reported to the server messenger together with the file id.
        DownloadTaskManager.getInstance().addStatusListener(file_id, new DownloadStatusListener() {
            @Override
            public void onDownloading(DownloadFileInfoBean fileInfoBean) {
                broadcastStatus(fileInfoBean);
            }

            @Override
            public void onQueued(DownloadFileInfoBean fileInfoBean) {
            }

            @Override
            public void onPaused(DownloadFileInfoBean fileInfoBean) {
                broadcastStatus(fileInfoBean);
            }

            public void onCancelled(DownloadFileInfoBean fileInfoBean) {
                broadcastStatus(fileInfoBean);
            }

            @Override
            public void onSuccess(DownloadFileInfoBean fileInfoBean) {
                broadcastStatus(fileInfoBean);
                sendMessageWithFileId(serverMessenger, MSG_FINISHED, fileInfoBean);
            }

            public void onStopped(DownloadFileInfoBean fileInfoBean) {
                broadcastStatus(fileInfoBean);
            }

            @Override
            public void onFailed(DownloadFileInfoBean fileInfoBean) {
                broadcastStatus(fileInfoBean);
            }
        });
    }

    /**
     * 处理来自client的消息
     */
    static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the Looper thread the handler was built on; it only updates the static
            // messenger fields and never replies.
            switch (msg.what) {
                case MSG_CLEAR_CLIENTS:
                    clientMessengers.clear();
                    break;
                case MSG_SET_SERVER:
                    // A message without replyTo is ignored, so the previous server messenger stays
                    // in place.
                    if (msg.replyTo != null) {
                        serverMessenger = msg.replyTo;
                    }
                    break;
                case MSG_REGISTER_CLIENT:
                    if (msg.replyTo != null) {
                        clientMessengers.add(msg.replyTo);//注册client
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 向指定messenger发送消息
     */
    private void sendMessage(Messenger messenger, int what) {
        // The reply carries no data; a null target drops it, and a RemoteException from a dead
        // receiver is only logged.
        Message message = Message.obtain();
        message.what = what;
        if (messenger != null) {
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessageWithFileId(Messenger messenger, int what, DownloadFileInfoBean message) {
        Message msg = Message.obtain();
        msg.what = what;
        Bundle bundle = new Bundle();
        // Only the file id goes into the bundle; progress fields travel through broadcastStatus
        // instead.
        bundle.putString("file_id", message.getFile_id());
        msg.setData(bundle);
        if (messenger != null) {
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private boolean isWithinDir(File dir, File file) throws IOException {
        // Both paths are canonicalised so that '..' segments and symbolic links are resolved
        // before comparing.
        File base = dir != null ? dir : new File("");
        String basePath = base.getCanonicalPath();
        // The trailing separator keeps siblings with a shared prefix out: for base /data/Movies,
        // /data/Movies/a.mp4 matches but /data/MoviesX/a.mp4 does not.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 向所有已注册的client发送下载状态
     */
    private void broadcastStatus(DownloadFileInfoBean fileInfoBean) {
        if (clientMessengers.size() > 0) {
            // The loop uses an index rather than an iterator so dead entries can be removed in
            // place.
            for (int i = 0; i < clientMessengers.size(); i++) {
                Messenger messenger = clientMessengers.get(i);
                try {
                    if (messenger.getBinder().isBinderAlive()) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        int fileStatus = fileInfoBean.getFile_status();
                        bundle.putInt("file_status", fileInfoBean.getFile_status());
                        bundle.putLong("download_speed", fileInfoBean.getDownload_speed());
                        bundle.putLong("finished_size", fileInfoBean.getFinished_size());
                        bundle.putLong("file_length", fileInfoBean.getFile_length());
                        bundle.putString("file_id", fileInfoBean.getFile_id());

                        message.setData(bundle);
                        // Maps file status numbers onto message codes: 2 downloading, 3 paused, 4
                        // waiting, 5 stopped, 6 finished; any other status leaves what as
                        // Message.obtain() returned it, with the bundle still attached.
                        switch (fileStatus) {
                            case 2:
                                message.what = MSG_DOWNLOADING;
                                break;
                            case 3:
                                message.what = MSG_PAUSED;
                                break;
                            case 4:
                                message.what = MSG_WAITING;
                                break;
                            case 5:
                                message.what = MSG_STOPPED;
                                break;
                            case 6:
                                message.what = MSG_FINISHED;
                                break;
                            default:
                                break;
                        }
                        // 发送总进度
                        messenger.send(message);
                    } else {
                        // 释放死掉的messenger
                        clientMessengers.remove(i);
                        // Stepping back one index makes the next pass read the element that
                        // shifted into the removed slot; with three entries, removing index 1
                        // moves the old index 2 to 1, which is then visited.
                        i--;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化文件任务
     */
    class InitDownloadTask extends ThreadPoolTask {

        private DownloadFileInfoBean fileInfo = null;//下载实体类

        /**
         * The request is enqueued on this shared client, so its callbacks run on OkHttp's own
         * threads, not on the pool thread.
         */
        OkHttpClient httpClient = HttpClientHolder.getInstance().getClient();

        /**
         * Open only while the file is preallocated; the finally block closes it whatever the
         * outcome.
         */
        RandomAccessFile outputFile = null;

        public InitDownloadTask(DownloadFileInfoBean fileInfoBean) {
            super("init_download_file_thread");
            this.fileInfo = fileInfoBean;
        }

        @Override
        public void doTask(Object object) {
            // Returns as soon as the request is enqueued; the rest of the setup happens in the
            // callback.
            startRequest();
        }

        /**
         * http请求
         */
        void startRequest() {
            // A full GET is sent, but only its content length is used here; the body is closed in
            // finally without being read.
            Request request = new Request.Builder().url(fileInfo.getFile_url()).get().build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    sendMessage(serverMessenger, MSG_ERROR);
                }

                @Override
                public void onResponse(Response response) {
                    if (response == null || response.body() == null) {
                        sendMessage(serverMessenger, MSG_ERROR);//错误信息
                        return;
                    }
                    try {
                        long contentLength = response.body().contentLength();// 获取文件大小
                        // An unknown length (-1) or an empty body is an error, since the space
                        // check and setLength need a real size.
                        if (contentLength <= 0) {
                            sendMessage(serverMessenger, MSG_ERROR);
                            return;
                        }
                        // App-specific external Movies folder; a null result skips directory
                        // creation, and isWithinDir then compares against its fallback base.
                        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                        //创建失败
                        if (dir != null && !dir.exists() && !dir.mkdirs()) {
                            sendMessage(serverMessenger, MSG_NO_SPACE);
                            return;
                        }
                        // 新建下载最终文件,格式固定为mp4
                        File mainFile = new File(dir, fileInfo.getFile_name() + ".mp4");
                        // Rejects file names, such as ones containing '../', that would place the
                        // file outside dir.
                        if (!isWithinDir(dir, mainFile)) {
                            sendMessage(serverMessenger, MSG_ERROR);
                            return;
                        }
                        // An existing file is neither space-checked nor resized and keeps its
                        // contents, although the finished size is still reset to 0 below.
                        if (!mainFile.exists()) {
                            /**
                             * 按文件大小判断剩余磁盘空间
                             */
                            if (!FileUtil.hasEnoughMemory(mainFile.getAbsolutePath(), contentLength)) {
                                sendMessage(serverMessenger, MSG_NO_SPACE);
                                return;
                            }
                            // Mode rwd writes content synchronously to storage; setLength reserves
                            // the full size up front, so a 50 MB response creates a 50 MB file
                            // before any block arrives.
                            outputFile = new RandomAccessFile(mainFile, "rwd");
                            outputFile.setLength(contentLength);// Set the length of this file.
                        }
                        fileInfo.setFile_length(contentLength);
                        fileInfo.setFinished_size(0);
                        fileInfo.setLocal_url(mainFile.getAbsolutePath());//绝对地址本地文件夹
                        // Status 2 is the value that broadcastStatus maps to MSG_DOWNLOADING.
                        fileInfo.setFile_status(2);

                        if (fileInfo != null) {
                            // The queued task gets the bean with length, local path and status
                            // just set, split over THREAD_COUNT threads.
                            DownloadTask downloadTask = new DownloadTask(fileInfo, THREAD_COUNT, 1);
                            DownloadTaskManager.getInstance().enqueueTask(downloadTask);
                            observeTask(fileInfo.getFile_id());

                            sendMessage(serverMessenger, MSG_TASK_ADDED);
                        } else {
                            sendMessage(serverMessenger, MSG_NO_SPACE);
                        }
                    } catch (Throwable e) {
                        // Any failure, including I/O errors from isWithinDir or the file calls,
                        // becomes a single MSG_ERROR.
                        e.printStackTrace();
                        sendMessage(serverMessenger, MSG_ERROR);
                    } finally {
                        try {
                            if (outputFile != null) {
                                outputFile.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Closing the body releases the connection even though it was never
                            // read.
                            response.body().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }


}
