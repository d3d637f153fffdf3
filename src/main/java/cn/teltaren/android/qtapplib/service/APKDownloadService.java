/*
 * Downloads an APK in the background, keeps a progress notification up to date and opens the
 * system installer once the file is complete. Each start intent with a "downloadUrl" extra becomes
 * a DownloadTask, which is registered with ProgressManager under that URL. The task reports back
 * through downloadHandler, which looks the task up again by the message key. Error, progress,
 * success and disk-full states all go through updateNotification, which depends on
 * initNotification having run first to create the builder and manager. Once a task finishes or
 * fails it is unregistered, so any later message for it is ignored.
 */
package cn.teltaren.android.qtapplib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.download.DownloadRecordManager;
import cn.teltaren.android.qtapplib.download.DownloadTask;
import cn.teltaren.android.qtapplib.progress.ProgressManager;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.IntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;

import java.io.File;

public class APKDownloadService extends Service{
	
    private static final String DISK_FULL_MESSAGE = "Disk full";
	private static final String RETRY_LABEL = "重试";
	private static final String DOWNLOAD_FAILED_MESSAGE = "下载失败";
	private static final String DOWNLOAD_SUCCESS_MESSAGE = "下载成功";
	private static final String DOWNLOADING_MESSAGE = "Downloading";
    private static final int MAX_PROGRESS = 100;
    private static final int PROGRESS_SCALE = 100;

	/**
	 * Created in initNotification and shared by every task; updateNotification sets the title from
	 * the task passed in on each call.
	 */
	private  NotificationManager notificationManager;
	private  NotificationCompat.Builder notificationBuilder;
	private String downloadUrl;
	private String apkName;
	private Intent intent;
	/**
	 * Passed to setThreadCount only on newly created tasks; tasks that are already registered keep
	 * the value they were given.
	 */
	public  static  int threadCount = 100;
	
	HttpHandler downloadHandler = new HttpHandler()
	  {
		@Override
		public void handleMessage(Message msg)
	    {
	    	 super.handleMessage(msg);
	    	
	    	 int what = msg.what;
	    	 
	    	 HttpHandler.HandlerPara obj = (HttpHandler.HandlerPara) msg.obj;
	    	 
			 // Looks the task up in the same ProgressManager map where startDownload registers it.
			 // A null result means the task was already removed after finishing or failing, so the
			 // message is dropped.
			 DownloadTask task = (DownloadTask) ProgressManager.getInstance().getCallback(obj.getKey());
	    	
			 if(task == null){
				 return;
			 }
			 
	    	 switch (what)
	    	 {
	    		 case MSG_ERROR:
	    			 
	    			 ProgressManager.getInstance().removeCallback(obj.getKey());
	    			 
	    			// A message text carried in the error payload takes precedence over the
	    			// generic failure text.
	    			if(!StringUtils.isEmpty(obj.getMsg())){
	    				updateNotification(obj.getMsg(),0,false,0,task);
	    			}else{
	    				updateNotification(DOWNLOAD_FAILED_MESSAGE, 0, false,0,task);
	    			}
	    			
	    			break;
	    			
	    		 case MSG_PROGRESS:
	    			 
	    			 // obj.getLength() is added to the running total kept on the task, so each
	    			 // message carries only the bytes received since the previous report.
	    			 long downloadSize = task.getDownloadedSize()+ obj.getLength();
	    			 
	    			 task.setDownloadedSize(downloadSize);
	    			 
	    			 int currProgress = 0;
	    			 if(task.getFileSize()>0){
	    				 // The multiplication happens in long arithmetic before the division and
	    				 // gives a whole percentage: 5,242,880 of 10,485,760 bytes gives 50.
	    				 currProgress = (int)(downloadSize*100 / task.getFileSize());
	    			 }else{
	    				 ReportHelper.reportCaughtException(new Throwable("Downloader fileSize == 0!"), ReportHelper.getReportIdE());
	    				 DebugUtils.printLogE("Downloader fileSize == 0!");
	    			 }
	    			
	    			// Completion is detected here when the running total reaches the file size.
	    			// With a reported size of 0 this branch is never taken.
	    			if (task.getFileSize() > 0 && downloadSize >= task.getFileSize())
	    			{
	    					task.setState(DownloadTask.STATE_FINISHED);
	    				
	    					// The task is unregistered before installing, so a later progress or
	    					// MSG_COMPLETE message for it finds no task and the install is not
	    					// repeated.
	    					ProgressManager.getInstance().removeCallback(obj.getKey());
	    				
	    					DebugUtils.printLogE("end time:"+System.currentTimeMillis());
	    					updateNotification(DOWNLOAD_SUCCESS_MESSAGE,0,false,0,task);
	    				
	    					installApk(task.getSaveDir()+"/"+task.getFileName());
	    			}else{
	    					updateNotification(DOWNLOADING_MESSAGE, Notification.FLAG_NO_CLEAR, true, currProgress,task);
	    			}
	    			 
	    			 break;
	    			 
	    		 case MSG_COMPLETE:
	    			 
	    			 // Sets the total to the file size so the task reads as complete even if the
	    			 // progress reports added up to less.
	    			 task.setDownloadedSize(task.getFileSize());
	    			 
	    			 ProgressManager.getInstance().removeCallback(obj.getKey());
	    			 
	    			 updateNotification(DOWNLOAD_SUCCESS_MESSAGE,0,false,0,task);
	    			 
	    			 DebugUtils.printLogE("end time:"+System.currentTimeMillis());
	    			 
	    			 installApk(task.getSaveDir()+"/"+task.getFileName());
	    			 
	    			 break;
	    	 }
	    }
	};


	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{	
		// Under START_STICKY the system can restart the service with a null intent, which is why
		// startDownload only runs for a non-null one.
		this.intent = intent;
		
		if ((intent != null)) {
			startDownload(intent);
		}
		
		return START_STICKY;
	}
	
	   /***
     * 开始下载
     */
    private void startDownload(Intent intent)
    {
        downloadUrl = intent.getStringExtra("downloadUrl");
        apkName = intent.getStringExtra("apkName");

        if(downloadUrl!=null){

        	DownloadTask task = (DownloadTask) ProgressManager.getInstance().getCallback(downloadUrl);

        	// A registered task in state 1 is logged as already downloading and the request is
        	// ignored. An existing task in any other state is reused below.
        	if(task!=null && task.getState() == 1){
        		DebugUtils.printLogE(apkName+" is already downloading!");
        		return;
        	}
        	
            if (task == null)
            {    
            	task = new DownloadTask(apkName, downloadUrl ,4 , downloadHandler);
            	task.setThreadCount(threadCount);
            	ProgressManager.getInstance().addCallback(downloadUrl,task);
            }

            // A fresh builder is made on each request, so a retry action added by an earlier
            // disk-full attempt is not carried over.
            initNotification(task);
            
            // With less than 100 MB free, nothing is downloaded. Instead the notification gets a
            // retry action whose PendingIntent sends this same intent back to onStartCommand.
            if (getAvailableSpaceMb() < 100L)
            {
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
                notificationBuilder.addAction(android.R.drawable.sym_action_chat, RETRY_LABEL, pendingIntent);
                notificationBuilder.setContentIntent(pendingIntent);
                updateNotification(DISK_FULL_MESSAGE,0,false,0,task);
            }
            else
            {
                //如果文件已经被删除的需要重新下载
                File file = new File(task.getSaveDir()+"/"+task.getFileName());
                
                // When the saved file is gone, the stored record for this URL is deleted before
                // starting.
                if(!file.exists()){
                	DownloadRecordManager.getInstance().deleteRecord(downloadUrl);
                }
                  
                task.start();
                
                updateNotification(DOWNLOADING_MESSAGE, Notification.FLAG_NO_CLEAR, true,0,task);
            }
        }
    }


    private void initNotification(DownloadTask task)
    {
        //得到NotificationManager对象
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.download_icon)
                .setContentTitle(task.getFileName());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posts an empty, non-clearable notification at once under the task's notification id.
        updateNotification("", Notification.FLAG_NO_CLEAR, false,0,task);
    }

    /**
     * 获取手机剩余存储空间大小（MB）
     */
    private long  getAvailableSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        // Converts bytes to whole megabytes: 25,600 available blocks of 4,096 bytes are
        // 104,857,600 bytes, which is 100 MB.
        return availableBlocks*blockSize/1024/1024;
    }

    public void updateNotification(String message, int flags, boolean progressVisible, int currProgress,DownloadTask task)
    {
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentTitle(task.getFileName() );
        // setProgress(0, 0, false) removes the bar. Otherwise the bar shows currProgress out of
        // 100.
        if (progressVisible)
        {
    	    notificationBuilder.setProgress(MAX_PROGRESS, currProgress, false);
        }
        else
        {
            notificationBuilder.setProgress(0, 0, false);
        }
        Notification notification = notificationBuilder.build();
        // Zero keeps the flags the builder produced. Any other value replaces all of them, and
        // FLAG_NO_CLEAR stops the notification from being cleared by the user.
        if (flags != 0)
            notification.flags = flags;
        // Because the task's notification id is reused, each call replaces that task's earlier
        // notification instead of adding a new one.
        notificationManager.notify(task.getNotifyId(), notification);
    }
    
	  /**
	   * 安装apk文件  
	   */
	  public void installApk(String path) 
	  {
	    File apkFile = new File(path);
	    if ((apkFile != null) && (apkFile.exists()))
	    {
	      // Starts the installer activity with an intent that IntentUtil builds from a file Uri.
	      startActivity(IntentUtil.getInstallAPKIntent(Uri.fromFile(apkFile)));
	    }else{
	      Toast.makeText(this, "安装文件不存在", Toast.LENGTH_SHORT).show();
	    }
	  }
}
