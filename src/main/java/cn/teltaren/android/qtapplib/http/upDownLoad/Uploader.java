/*
 * Uploads either one file or a list of files to the file server and reports start, progress,
 * completion and errors to an HttpHandler under the uniqueLable key. Each upload builds a
 * multipart map, sends it through a fresh UpDownLoadRetrofit whose upload listener is
 * progressListener, and handles the result in an UploadCallBack. The list variant chains itself
 * from the success callback, one file at a time, collecting each returned FileEntity. uploadState
 * tracks the phase with the UPLOAD_ constants. Use startUpload with the single-file constructor
 * and startUploadFiles with the list constructor, since each relies on a field the other
 * constructor leaves null.
 */
package cn.teltaren.android.qtapplib.http.upDownLoad;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.thinkjoy.common.protocol.ResponseT;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Retrofit;

public class Uploader
{
	/**
	 * Phase codes stored in uploadState; their order matches the labels in uploadStatus.
	 */
	public static final int UPLOAD_START = 0;
	public static final int UPLOAD_UPLOADING = 1;
	public static final int UPLOAD_PAUSE = 2;
	public static final int UPLOAD_CANCEL = 3;
	public static final int UPLOAD_COMPLETE = 4;
	public static final int UPLOAD_ERR = 5;

	private HttpHandler mHandler;

	/**
	 * 线程数
	 */
	private int threadCount;
	/**
	 * 当前上传状态
	 */
	private int uploadState = UPLOAD_START;
	private String[] uploadStatus = { "未开始", "上传中", "暂停", "取消","完成","上传出错" };
	/**
	 * 用户唯一标识
	 */
	private String uid;
	/**
	 * 即将上传的文件
	 */
	private File uploadFile;

	/**
	 * 上传文件的大小
	 */
	private long fileSize;

	/**
	 * 上传文件的完成大小
	 */
	private long completeSize;
	/**
	 * 唯标记
	 */
	private String uniqueLable;
	private UploadFileResp uploadFileResp;
	private ArrayList<UploadFileResp.FileEntity> uploadedfilesurl=new ArrayList<>();

	private String spaceName;

	/**
	 * filessize mirrors the list size at construction; fileindex is the position of the file
	 * currently being sent.
	 */
	private int filessize=0;
	private int fileindex=0;
	private ArrayList<String> fileurils;

	public Uploader(HttpHandler handler, String uid, File file, String uniqueLable,String spaceName) {
		mHandler = handler;
		this.uid = uid;
		this.uploadFile = file;
		this.uniqueLable = uniqueLable;
		this.spaceName=spaceName;
	}
	/**
	 * The list is kept by reference, and its size is read at once.
	 */
	public Uploader(HttpHandler handler,String uid,ArrayList<String> fileurils, String uniqueLable,String spaceName) {
		mHandler = handler;
		this.uid = uid;
		this.fileurils=fileurils;
		this.uniqueLable = uniqueLable;
		this.spaceName=spaceName;
		filessize=fileurils.size();
		fileindex=0;
	}

	public void startUpload() {
		Map<String, RequestBody> params = new HashMap<>();
		RequestBody fileBody = RequestBody.create(MultipartBuilder.FORM,
				uploadFile);
		// The quotes in the key extend the part's Content-Disposition header, so the server sees
		// the field name file together with the real file name.
		params.put("file\"; filename=\"" + uploadFile.getName(), fileBody);
		params.put("userId", RequestBody.create(MediaType.parse("text/plain"), uid));
		params.put("dirID", RequestBody.create(MediaType.parse("text/plain"), "0"));
		params.put("productCode", RequestBody.create(MediaType.parse("text/plain"), "qfd"));
		params.put("bizSystem", RequestBody.create(MediaType.parse("text/plain"), "qfd"));
		params.put("isRandomName", RequestBody.create(MediaType.parse("text/plain"), "1"));
		params.put("spaceName", RequestBody.create(MediaType.parse("text/plain"), spaceName));
		params.put("fetchKey", RequestBody.create(MediaType.parse("text/plain"), uniqueLable));
		// A null download listener makes the interceptor buffer and log the JSON reply, while
		// progressListener receives upload progress.
		new UpDownLoadRetrofit(null, progressListener).getRetrofitApi().uploadVideo(params).enqueue(new UploadCallBack<ResponseT<UploadFileResp>>() {
			@Override
			public void onSucceed(ResponseT<UploadFileResp> respTResponseT,Retrofit retrofit) {
				uploadFileResp = respTResponseT.getBizData();
				if(uploadFileResp==null){
					sendErrMsg(context.getResources().getString(R.string.xml_parser_failed));
				}else {
					if(uploadFileResp.isResult()&&uploadFileResp.getFile()!=null){
						DebugUtils.printLogE("Uploader","url:"+uploadFileResp.getFile().getFileUrl());
						sendCompleteMsg(uploadFileResp.getFile());
					}else{
						sendErrMsg(uploadFileResp.getDes());
					}
				}
			}
			@Override
			public void onCodeError(String code, String msg) {
				sendErrMsg(msg);
			}
		});
		// The callbacks replace this state with UPLOAD_COMPLETE or UPLOAD_ERR when they run.
		uploadState = UPLOAD_UPLOADING;
	}
	public void startUploadFiles() {
		// Only an empty list, or one shortened since the last index, hits this guard, because
		// finishing the last file resets fileindex to 0; in that case nothing is sent and the
		// handler hears nothing.
		if(fileindex==fileurils.size()){
			return;
		}
		// A run that starts from the first file drops the results of any previous run.
		if(fileindex==0){
			uploadedfilesurl=new ArrayList<>();
		}
		Map<String, RequestBody> params = new HashMap<>();
		File uploadFile=new File(fileurils.get(fileindex));
		RequestBody fileBody = RequestBody.create(MultipartBuilder.FORM,
				uploadFile);
		params.put("file\"; filename=\"" + uploadFile.getName(), fileBody);
		params.put("userId", RequestBody.create(MediaType.parse("text/plain"), uid));
		params.put("dirID", RequestBody.create(MediaType.parse("text/plain"), "0"));
		params.put("productCode", RequestBody.create(MediaType.parse("text/plain"), "qfd"));
		params.put("bizSystem", RequestBody.create(MediaType.parse("text/plain"), "qfd"));
		params.put("isRandomName", RequestBody.create(MediaType.parse("text/plain"), "1"));
		params.put("spaceName", RequestBody.create(MediaType.parse("text/plain"), spaceName));
		params.put("fetchKey", RequestBody.create(MediaType.parse("text/plain"), uniqueLable));
		new UpDownLoadRetrofit(null, progressListener).getRetrofitApi().uploadVideo(params).enqueue(new UploadCallBack<ResponseT<UploadFileResp>>() {
			@Override
			public void onSucceed(ResponseT<UploadFileResp> respTResponseT,Retrofit retrofit) {
				uploadFileResp = respTResponseT.getBizData();
				if(uploadFileResp==null){
					fileindex=0;
					sendErrMsg(context.getResources().getString(R.string.xml_parser_failed));
				}else {
					if(uploadFileResp.isResult()&&uploadFileResp.getFile()!=null){
						DebugUtils.printLogE("Uploader","url:"+uploadFileResp.getFile().getFileUrl());
						// For three files, indexes 0 and 1 append their entity and recurse with
						// the next index; at index 2 the third entity is appended, fileindex
						// returns to 0, and the list of three goes to the handler.
						if(fileindex==fileurils.size()-1){
							fileindex=0;
							uploadedfilesurl.add(uploadFileResp.getFile());
							sendCompleteMsgFiles(uploadedfilesurl);
						}else {
							uploadedfilesurl.add(uploadFileResp.getFile());
							fileindex++;
							startUploadFiles();
						}
					}else{
						fileindex=0;
						sendErrMsg(uploadFileResp.getDes());
					}
				}
			}
			// Unlike the biz-data failures above, fileindex is left unchanged here, so calling
			// startUploadFiles again resumes at the failed file and keeps the earlier results.
			@Override
			public void onCodeError(String code, String msg) {
				sendErrMsg(msg);
			}
		});
		uploadState = UPLOAD_UPLOADING;
	}

	/**
	 * Adds each reported bytesRead to completeSize, which nothing here resets between uploads,
	 * records contentLength as fileSize, and forwards bytesRead narrowed to int; the first report
	 * also tells the handler the total length.
	 */
	ProgressListener progressListener = new ProgressListener() {
		@Override
		public void update(long bytesRead, long contentLength, boolean done,boolean isFirst) {
			DebugUtils.printLogE("Uploader", "cur:" + bytesRead + " len:" + contentLength);
			if (isFirst && mHandler != null)
				mHandler.sendStartMsg(uniqueLable, contentLength);
			if(bytesRead>0) {
				completeSize += bytesRead;
				fileSize = contentLength;
				sendUpProgressMsg((int) bytesRead);
			}
		}
	};

	/**
	 * 上传失败时传递错误信息
	 */
	private void sendErrMsg(String errMsg) {
		// The state changes even without a handler; only the message is dropped.
		uploadState = UPLOAD_ERR;
		if (mHandler != null)
			mHandler.sendErrMsg(uniqueLable, errMsg);
	}

	/**
	 * 当文件上传完成时执行
	 */
	private void sendCompleteMsg(Object object) {
		uploadState = UPLOAD_COMPLETE;
		if (mHandler != null)
			mHandler.sendCompleteMsg(uniqueLable, object);
	}
	/**
	 * Same as sendCompleteMsg, except that the payload here is the collected list of FileEntity
	 * objects.
	 */
	private void sendCompleteMsgFiles( Object object) {
		uploadState = UPLOAD_COMPLETE;
		if (mHandler != null)
			mHandler.sendCompleteMsg(uniqueLable, object);
	}
	/**
	 * 当文件上传中时发送进度
	 */
	private void sendUpProgressMsg(int downsize) {
		if (mHandler != null)
			mHandler.sendUpProgressMsg(uniqueLable, downsize, fileSize);
	}

	public HttpHandler getHandler() {
		return mHandler;
	}

	public void setHandler(HttpHandler handler) {
		this.mHandler = handler;
	}

	public String getUniqueLable() {
		return uniqueLable;
	}

	public void setUniqueLable(String uniqueLable) {
		this.uniqueLable = uniqueLable;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}

}
