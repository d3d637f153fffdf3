/*
 * Hands a merge job to the background thread pool, using paths and a schedule bean taken from the
 * start intent, and stops the service once the job returns. While the shared flag
 * AppConstants.isstartmergefileservie is set, start intents are ignored and no second job starts.
 * isServiceRunning is set on every start, and the message handler checks it before forwarding an
 * UpLoadVideoBean to VideoUploadService.
 */
package cn.teltaren.android.qtapplib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.teltaren.android.qtapplib.bean.ParamteClass;
import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;

import java.io.File;

/**
 *
 * 合并文件service
 *
 */
public class MergeFilesService extends Service{

    private Intent intent;
    /**
     * Public and static so other classes can read or clear it. onStartCommand sets it back to true
     * on every start.
     */
    public static  boolean   isServiceRunning =true;//判断服务是否开启并在运行中,
    private String filePath;
    private OTMScheduleDto courseBean;
    private String videoThumb;
    private String videoPath;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.intent = intent;
        isServiceRunning =true;
        // A null intent from a sticky restart starts nothing, and neither does any intent while
        // the flag is set.
        if(null != intent && !AppConstants.isstartmergefileservie.get()){
            AppConstants.isstartmergefileservie.set(true);
            startMerge(intent);
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startMerge(Intent intent){
        filePath = intent.getStringExtra("filepath");
        // The extras are gathered into one ParamteClass, which setParameter attaches to the task
        // before it is posted to the pool.
        courseBean = (OTMScheduleDto) intent.getParcelableExtra("bean");
        videoThumb = intent.getStringExtra("mVideoThumb");
        videoPath = intent.getStringExtra("videoFilePath");
        ParamteClass paramteClass = new ParamteClass();
        paramteClass.setFilepath(filePath);
        paramteClass.setmCourseBean(courseBean);
        paramteClass.setmVideoThumb(videoThumb);
        paramteClass.setVideoFilePath(videoPath);
        // mergeTask is a single field instance, so each call replaces its parameter before posting
        // it.
        mergeTask.setParameter(paramteClass);
        ThreadPoolManager.postLongTask(mergeTask);

    }

    private ThreadPoolTask mergeTask = new ThreadPoolTask("MergeFilesTask") {
        @Override
        public void doTask(Object parameter) {
            ParamteClass paramteClass = (ParamteClass) parameter;
            doMerge(paramteClass);
            // stopSelf is called on the pool thread after doMerge returns, which ends the service
            // once the job finishes.
            stopSelf();
        }
    };

    private void doMerge(ParamteClass paramteClass) {

    }

    private Handler messageHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message code 1 carries an UpLoadVideoBean in obj. It is passed as the "bean"
                // extra to start VideoUploadService.
                case 1:
                    UpLoadVideoBean bean = (UpLoadVideoBean) msg.obj;
                    if(bean != null && isServiceRunning){
                        Intent intent = new Intent(MergeFilesService.this, VideoUploadService.class);
                        intent.putExtra("bean",bean);
                        startService(intent);
                    }
                    break;
            }
        }
    };

    private boolean hasNoVieOrVoeFiles(String parentPath) {
        boolean hasNoFiles = true;
        File[] files = (new File(parentPath)).listFiles();

        for(int i = 0; i < files.length; ++i) {
            File file = files[i];
            if(file.isFile() && (file.getName().indexOf(".vie") != -1 || file.getName().indexOf(".voe") != -1)) {
                hasNoFiles = false;
                break;
            }
        }
        return hasNoFiles;
    }

}
