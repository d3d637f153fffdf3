/*
 * Shows unfinished uploads, one row per UploadInfo, each with a button that starts or pauses an
 * upload through UploadManager. A click finds no handler stored for the row's item, so it starts a
 * request and stores the returned IUploadHander in uploadHandlers; a click that finds one cancels
 * it and drops it. The callbacks of that request update the same row's progress bar, size, speed
 * and state views, remove the handler on success or error, and at 100 percent remove the item from
 * the adapter's list. Because uploadHandlers is keyed by item rather than by row, the click's
 * choice follows the item even when row views are recycled.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.model.UploadInfo;
import cn.thinkjoy.startup.blockupload.upload.IUploadCallBack;
import cn.thinkjoy.startup.blockupload.upload.IUploadHander;
import cn.thinkjoy.startup.blockupload.upload.UploadErrorType;
import cn.thinkjoy.startup.blockupload.upload.UploadManager;
import cn.thinkjoy.startup.blockupload.upload.api.response.JinShanYunUploadResponse;
import cn.thinkjoy.startup.blockupload.upload.moudle.JinShanCloundData;
import cn.thinkjoy.startup.blockupload.upload.moudle.UploadData;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for unfinished uploads. It pauses and resumes an upload through a handler kept for
 * each row's item.
 */
public class UploadListAdapter extends BaseListAdapter<UploadInfo> {

    private List<Integer> selectedPositions = new ArrayList<>();

    private int selectedPosition = 0;

    private Context mContext;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    // 第三方上传资源
    final UploadManager uploadManager = UploadManager.newInstance();
    /**
     * Not used by the row listeners; running uploads are kept per item in uploadHandlers.
     */
    private IUploadHander uploadHandler;
    /**
     * A present entry means the item's upload is running. The click listener uses it to choose
     * between pausing and starting.
     */
    private final Map<UploadInfo, IUploadHander> uploadHandlers = new IdentityHashMap<>();
    /**
     * Written by onProgress with the latest values; lastSpeed feeds the speed text.
     */
    private double lastProgress = 0;
    private double lastSpeed = 0;

    /**
     * Not used by the row listeners; each row's listener and callbacks use their own row's button.
     */
    private Button uploadButton;

    /**
     * 构造函数
     */
    public UploadListAdapter(Context context, List<UploadInfo> datas) {
        super(context, datas);
        mContext = context;
    }

    @Override
    public ViewHolder.LayoutSize createHolderFactory() {
        return null;
    }

    @Override
    public void bindView(ViewHolder holder, final int position, ViewGroup parent) {


        // This row's own button, used by its listener and callbacks.
        final Button uploadButton = holder.getView(R.id.upload_course_btn);
        ImageView imageView = holder.getView(R.id.play_course);
        final UploadInfo uploadInfo = getItem(position);


        final ProgressBar progressBar = holder.getView(R.id.progressbar);
        final TextView currentSize = holder.getView(R.id.current_size);
        // The text views are cleared on every bind, so a recycled row does not show another item's
        // progress or state; courseTotalSize is looked up but left as it is.
        currentSize.setText("");
        final TextView uploadSpeed = holder.getView(R.id.upload_speed);
        uploadSpeed.setText("");
        final TextView uploadState = holder.getView(R.id.upload_state);
        uploadState.setText("");
        final TextView courseTotalSize = holder.getView(R.id.course_total_size);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup is by the item object, so the branch taken depends on whether this
                // item's upload is running, not on the button's current text.
                IUploadHander handler = uploadHandlers.get(uploadInfo);
                if (null != handler) {
                    // Cancelling and removing the entry makes the next click take the start
                    // branch, which issues a fresh request.
                    handler.cancel();
                    uploadHandlers.remove(uploadInfo);
                    uploadButton.setText("继续");
                    uploadState.setText("已暂停");
                    uploadState.setTextColor(mContext.getResources().getColor(R.color.app_theme_color));
                    setUploadingStyle(uploadButton);
                    uploadSpeed.setText("");
                    DebugUtils.printLogD("[app]", "暂停了");
                } else {
                    uploadButton.setText("暂停");
                    uploadState.setText("上传中");
                    uploadState.setTextColor(mContext.getResources().getColor(R.color.color_black_text));
                    DebugUtils.printLogD("[app]", "正常的");
                    setUploadingStyle(uploadButton);

                    // requestUploadFile returns the handler that a later click cancels; the
                    // callback passed in captures this row's views and this item.
                    uploadHandlers.put(uploadInfo, uploadManager.requestUploadFile(mContext,
                            new UploadData("tian.zip", FileUtil.getSDCardFilesPath() + "tian.zip", new IUploadCallBack() {
                                @Override
                                public void onSuccee(JinShanYunUploadResponse.FileEntity data) {
                                    DebugUtils.printLogD("[app]", "fileName===>" + data.getFileName());
                                    // Success drops the handler, so the item is no longer treated
                                    // as running.
                                    uploadHandlers.remove(uploadInfo);
                                }

                                @Override
                                public void onProgress(double progress, double speed) {
                                    // 同步进度
                                    if (progress == 100) {
                                        // At 100, the item is removed from the list returned by
                                        // getItems and the adapter is told to redraw; the finished
                                        // style is then written to the button captured for this
                                        // row.
                                        getItems().remove(uploadInfo);
                                        notifyDataSetChanged();
                                        uploadButton.setText("完成");
                                        uploadButton.setTextColor(mContext.getResources().getColor(R.color.gray));
                                        uploadButton.setBackgroundResource(R.drawable.shape_corner_white_bg);
                                    } else {
                                        // Progress is truncated to an int for the bar, and speed
                                        // is multiplied by 1000 for display, so a speed of 0.25
                                        // shows as 250.
                                        progressBar.setProgress((int) progress);
                                        currentSize.setText(progress + "/");
                                        lastSpeed = speed;
                                        uploadSpeed.setText((int) (lastSpeed * 1000) + "k/b");
                                        lastProgress = progress;
                                    }
                                }

                                @Override
                                public void onError(UploadErrorType type) {
                                    // Errors drop the handler too, so the next click starts a new
                                    // request instead of cancelling.
                                    uploadHandlers.remove(uploadInfo);
                                    uploadButton.setText("继续");
                                    uploadState.setText("上传失败");
                                    uploadState.setTextColor(mContext.getResources().getColor(R.color.app_theme_color));
                                    uploadSpeed.setText("");
                                    DebugUtils.printLogD("[app]", "错误的type=" + type.name());
                                }
                            }, new JinShanCloundData("1", "qfd", "qfd"))));
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the cover image only shows a toast, using the application context.
                Toast.makeText(mContext.getApplicationContext(), "跳去播放页面", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both click branches call this, so the button gets the same colours whether it now pauses or
     * resumes.
     */
    private void setUploadingStyle(Button uploadButton) {
        uploadButton.setBackgroundResource(R.drawable.shape_corner_yellow_bg);
        uploadButton.setTextColor(mContext.getResources().getColor(R.color.app_theme_color));
    }


    @Override
    public int resolveViewType(View view, int position) {
        return R.layout.setting_upload_list_unfinish_item;
    }

    @Override
    public int getLayoutResId(int itemKind) {
        return 0;
    }

    @Override
    public int getItemKind(int position) {
        return 0;
    }
}
