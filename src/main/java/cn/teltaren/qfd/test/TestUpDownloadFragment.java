/*
 * Test screen for uploading a video, reporting a video's status and starting an APK download.
 * startUpload checks the file, the schedule id and the user, then builds a key of the form
 * uid_role_scheduleId. It starts an Uploader reporting to uploadHandler and registers it in
 * UploaderHelper under that key. Callbacks move the progress bar and call refreshUploadState,
 * which drops the uploader from the registry once it finishes or fails. onResume looks the
 * uploader up again by key and reattaches the handler, and onPause detaches it, so an upload keeps
 * going while the page is away and shows its state on return.
 */
package cn.teltaren.qfd.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.http.api.UpDownLoadApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.upDownload.UploadVideoInfoReq;
import cn.teltaren.android.qtapplib.http.api.request.upDownload.UploadVideoReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.upDownLoad.Uploader;
import cn.teltaren.android.qtapplib.http.upDownLoad.UploaderHelper;
import cn.teltaren.android.qtapplib.service.APKDownloadService;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.io.File;

import retrofit.Call;

public class TestUpDownloadFragment extends BaseFragment implements View.OnClickListener {
    private static String className = TestUpDownloadFragment.class.getName();

    private EditText videoPathEdit, scheduleIdEdit, downloadUrlEdit, downloadNameEdit, courseIdEdit, videoStatusEdit;

    private TextView uploadStatusView;

    ProgressBar uploadProgressBar;

    /**
     * Current upload, or null when none is known. The same object is held in UploaderHelper under
     * uploadKey until it completes or fails.
     */
    private Uploader uploader;

    /**
     * For example, uid 7, role 2 and a schedule field of "15" give "7_2_15". startUpload and
     * onResume must build it the same way for the lookup to match.
     */
    String uploadKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.test_up_download_fragment, container, false);
        view.findViewById(R.id.upload_video_bt).setOnClickListener(this);
        view.findViewById(R.id.download_bt).setOnClickListener(this);
        view.findViewById(R.id.upload_video_status_bt).setOnClickListener(this);


        videoPathEdit = (EditText) view.findViewById(R.id.video_path);
        scheduleIdEdit = (EditText) view.findViewById(R.id.schedule_id);

        uploadProgressBar = (ProgressBar) view.findViewById(R.id.upload_progress_bar);
        uploadStatusView = (TextView) view.findViewById(R.id.upload_status);
        downloadUrlEdit = (EditText) view.findViewById(R.id.download_url);
        downloadNameEdit = (EditText) view.findViewById(R.id.download_name);
        courseIdEdit = (EditText) view.findViewById(R.id.course_id_text);
        videoStatusEdit = (EditText) view.findViewById(R.id.video_upload_status);


        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (UserInfoHelper.getUserInfo() != null) {
            // Built from the field's current text, so it finds the running upload only if the
            // field shows the same schedule id it had when the upload started.
            uploadKey = UserInfoHelper.getUserInfo().getUid() + "_" + UserInfoHelper.getUserInfo().getRole() + "_" + scheduleIdEdit.getText().toString();
            uploader = UploaderHelper.getInstance().getUploader(uploadKey);
            if (uploader != null) {
                // Restores the callbacks that onPause removed, so progress reaches this fragment's
                // views again.
                uploader.setHandler(uploadHandler);
                // Shows the state reached while the handler was detached. If the upload already
                // ended, this also removes it from the registry.
                refreshUploadState();
            }
        }
    }


    // Upload states: 1 uploading, 4 finished, 5 failed
    final void refreshUploadState() {
        if (uploader != null) {
            if (uploader.getUploadState() == Uploader.UPLOAD_UPLOADING) {
                uploadStatusView.setText("上传中");
            } else if (uploader.getUploadState() == Uploader.UPLOAD_COMPLETE) {
                uploadStatusView.setText("完成");
                UploaderHelper.getInstance().removeUploader(uploadKey);
                uploader = null;
            } else if (uploader.getUploadState() == Uploader.UPLOAD_ERR) {
                uploadStatusView.setText("失败");
                UploaderHelper.getInstance().removeUploader(uploadKey);
                uploader = null;
            } else
                uploadStatusView.setText("");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (uploader != null) {
            // Stops callbacks into the paused fragment's views; the upload itself keeps running
            // and stays registered.
            uploader.setHandler(null);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_video_bt:

                startUpload();
                break;
            case R.id.download_bt:
                Intent intent = new Intent(getBaseActivity(), APKDownloadService.class);
                // Both texts are passed as typed, including empty strings; the service receives
                // them under these extra names.
                intent.putExtra("downloadUrl", downloadUrlEdit.getText().toString());
                intent.putExtra("apkName", downloadNameEdit.getText().toString());
                getBaseActivity().startService(intent);
                break;

            case R.id.upload_video_status_bt:

                // The status field must hold a decimal integer; empty or other text shows a toast
                // and sends nothing.
                int status;
                try {
                    status = Integer.parseInt(videoStatusEdit.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Status err!", Toast.LENGTH_SHORT).show();
                    break;
                }
                uploadVideoInfo(courseIdEdit.getText().toString(), status);
                break;

        }
    }


    HttpHandler uploadHandler = new HttpHandler() {
        @Override
        public void startUpload(long length) {
            // The maximum is the reported length in bytes, and uploading sets progress in the same
            // units.
            uploadProgressBar.setMax((int) length);
            refreshUploadState();
        }

        @Override
        public void uploading(long nprogress, long fileLength) {
            uploadProgressBar.setProgress((int) nprogress);
            refreshUploadState();
        }

        @Override
        public void finishUpload() {
            // Fills the bar on completion even if the last progress callback came short of the
            // full length.
            uploadProgressBar.setProgress(uploadProgressBar.getMax());
            refreshUploadState();
        }

        @Override
        public void errorUpload() {
            refreshUploadState();
        }

        @Override
        public void pauseUpload() {
            refreshUploadState();
        }
    };


    private void startUpload() {
        // The only guard is a running upload. An uploader in any other state is replaced by the
        // new one below.
        if (uploader != null && uploader.getUploadState() == Uploader.UPLOAD_UPLOADING) {
            ToastUtils.toastLong(getActivity(), "已在上传中！暂不支持暂停！");
            return;
        }

        String videoPath = videoPathEdit.getText().toString();
        String scheduleId = scheduleIdEdit.getText().toString();

        File video = new File(videoPath);
        // Only existence is checked, so any existing path, including a directory, passes this
        // point.
        if (!video.exists()) {
            Toast.makeText(getActivity(), videoPath + "File path err!", Toast.LENGTH_SHORT).show();
            return;
        }
        UploadVideoReq videoReq = new UploadVideoReq();

        videoReq.setRemark("test video");
        // The schedule id field must hold a decimal number; empty or other text shows a toast
        // and uploads nothing.
        try {
            videoReq.setScheduleId(Long.parseLong(scheduleId));
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), scheduleId + "Schedule id err!", Toast.LENGTH_SHORT).show();
            return;
        }
        videoReq.setVideoOrder(5);

        if (UserInfoHelper.getUserInfo() == null) {
            Toast.makeText(getActivity(), "No user info!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same key format as onResume, so a later resume can find this upload.
        uploadKey = UserInfoHelper.getUserInfo().getUid() + "_" + UserInfoHelper.getUserInfo().getRole() + "_" + scheduleIdEdit.getText().toString();
        uploader = new Uploader(uploadHandler, UserInfoHelper.getUserInfo().getUid(), video, uploadKey, "qfd_video");
        uploader.startUpload();
        // Registered after starting, so the upload outlives this fragment and can be found again
        // by its key.
        UploaderHelper.getInstance().addUpload(uploadKey, uploader);
        // Shows the state right after start, without waiting for the first callback.
        refreshUploadState();
    }

    private void uploadVideoInfo(String courseId, int status) {

        UploadVideoInfoReq req = new UploadVideoInfoReq();

        req.setCourseId(courseId);
        // Only status 2 sends the fixed video URL, name and id; any other status sends just the
        // course id and the status.
        if (status == 2) {
            req.setVideoUrl("http://video-bucket.example/34250b16-79e3-4bf1-8748-d3aac80c9f01.mp4");
            req.setVideoName("HOHOHOHO");
            req.setVideoId(1234);
        }
        req.setStatus(status);

        BaseRequestT<UploadVideoInfoReq> request = new BaseRequestT<UploadVideoInfoReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UpDownLoadApi.class).uploadVideoInfo(UserInfoHelper.getToken(), request);
        // The dialog is shown after the call is built and just before it is enqueued.
        showProgessDialog(R.string.common_note, R.string.common_loading);

        call.enqueue(new cn.teltaren.android.qtapplib.http.HttpHandler<BaseResp>(this, call) {
            @Override
            protected void onHandleSuccess(BaseResp data) {

            }
        });
    }


}
