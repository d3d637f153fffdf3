/*
 * Lets the user pick which cache groups (video, picture, other) to delete and then deletes them
 * off the UI thread. onCreate inflates the layout once and wires all listeners, and onCreateView
 * only returns that view. The checkbox listeners keep three 0/1 flags, which the clear button's
 * onClick checks before showing a progress dialog and posting clearTask to the thread pool.
 * clearTask deletes directories according to the flags and signals the handler, which hides the
 * dialog, unchecks the boxes and recomputes the displayed sizes. Sizes are also recomputed on
 * every onResume.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.GetFileSizeUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.setting.R;

import java.io.File;

/**
 * 清除缓存
 */
public class SettingClearManagerFragment extends BaseFragment implements View.OnClickListener {
    private static String TAG = SettingClearManagerFragment.class.getName();
    private LinearLayout backLayout;
    private TextView actionbarTitle;
    private CheckBox videoCheckBox;
    private CheckBox pictureCheckBox;
    private CheckBox otherCheckBox;
    private TextView clearButton;
    private RelativeLayout videoLayout;
    private RelativeLayout pictureLayout;
    private RelativeLayout otherLayout;
    private TextView videoSizeText;
    private TextView pictureSizeText;
    private TextView otherSizeText;
    private LinearLayout clearButtonLayout;
    private View rootView;
    /**
     * Each flag is 1 while its checkbox is checked and 0 otherwise. onClick reads them on the UI
     * thread, and clearTask reads them again on the pool thread.
     */
    private int clearVideo = 0;
    private int clearPicture = 0;
    private int clearOthers = 0;
    /**
     * The what value that clearTask sends and that the handler matches to know deletion has
     * finished.
     */
    private static int clearDoneMessage = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate instead of inflating here, so every call hands back
        // the same view instance.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to this screen shows sizes that reflect any cache
        // growth since it was last shown.
        updateCacheSizes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent and attachToRoot false. onCreate runs before onCreateView, so
        // rootView is already set when onCreateView returns it.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_clear_manager_fragment, null, false);
        backLayout = (LinearLayout) this.rootView.findViewById(R.id.backView);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back area closes this fragment through the split fragment's manager rather
                // than the activity.
                getSplitFragment().getmBaseFragmentManager().finishFragment();
            }
        });
        actionbarTitle = (TextView) this.rootView.findViewById(R.id.actionbar_title);
        actionbarTitle.setText("清除缓存");

        videoCheckBox = (CheckBox) this.rootView.findViewById(R.id.setting_video_clear_id);
        pictureCheckBox = (CheckBox) this.rootView.findViewById(R.id.setting_picture_clear_id);
        otherCheckBox = (CheckBox) this.rootView.findViewById(R.id.setting_others_clear_id);
        clearButton = (TextView) this.rootView.findViewById(R.id.setting_clear_manager_button_id);
        clearButtonLayout = (LinearLayout) this.rootView.findViewById(R.id.but_clear);
        videoLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_vidio);
        pictureLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_picture);
        otherLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_other);
        videoSizeText = (TextView) this.rootView.findViewById(R.id.tv_vedio_size);
        pictureSizeText = (TextView) this.rootView.findViewById(R.id.tv_picture_size);
        otherSizeText = (TextView) this.rootView.findViewById(R.id.tv_other_size);

        // Tapping anywhere on a row calls performClick on its checkbox, which toggles it and fires
        // the matching change listener below.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoCheckBox.performClick();
            }
        });
        pictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pictureCheckBox.performClick();
            }
        });
        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otherCheckBox.performClick();
            }
        });

        videoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking any box turns the clear button text black; unchecking sets only the
                // flag and leaves the colour as it is.
                if (isChecked) {
                    clearButton.setTextColor(getResources().getColor(R.color.content_color_black));
                    clearVideo = 1;
                } else {
                    clearVideo = 0;
                }
            }
        });

        pictureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    clearButton.setTextColor(getResources().getColor(R.color.content_color_black));
                    clearPicture = 1;
                } else {
                    clearPicture = 0;
                }
            }
        });

        otherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    clearButton.setTextColor(getResources().getColor(R.color.content_color_black));
                    clearOthers = 1;
                } else {
                    clearOthers = 0;
                }
            }
        });
        clearButton.setOnClickListener(this);
    }


    /**
     * 更新缓存数据
     */
    private void updateCacheSizes() {
        // Each directory is created before it is measured, so a directory removed by an earlier
        // clear can still be sized. The rows are filled in the order picture, other, video, and an
        // exception at any step skips the remaining rows, leaving their old text.
        try {
            FileUtil.checkAndMakeDir(FileUtil.getAccountCacheImageDir());
            String sizeStringImage = GetFileSizeUtil.getInstance().FormetFileSize(GetFileSizeUtil.getInstance().getFileSize(new File(FileUtil.getAccountCacheImageDir())));
            pictureSizeText.setText(sizeStringImage);
            // The other row shows only the account audio directory's size, while clearing "other"
            // deletes five directories.
            FileUtil.checkAndMakeDir(FileUtil.getAccountCacheAudioDir());
            String sizeStringAudio = GetFileSizeUtil.getInstance().FormetFileSize(GetFileSizeUtil.getInstance().getFileSize(new File(FileUtil.getAccountCacheAudioDir())));
            otherSizeText.setText(sizeStringAudio);
            FileUtil.checkAndMakeDir(FileUtil.getAccountCacheCompleteMediaDir());
            String sizeStringCompmedia = GetFileSizeUtil.getInstance().FormetFileSize(GetFileSizeUtil.getInstance().getFileSize(new File(FileUtil.getAccountCacheCompleteMediaDir())));
            videoSizeText.setText(sizeStringCompmedia);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // When all three flags are 0 the user only gets a toast. For example, with only the
        // picture box checked clearPicture is 1, so the dialog opens and the task is posted.
        if (clearVideo == 0 && clearPicture == 0 && clearOthers == 0) {
            ToastUtils.showShortToast(getActivity(), "请选择清除对象！");
        } else {
            showProgessDialog("提示", "正在清除缓存");
            ThreadPoolManager.postShortTask(clearTask);
        }
    }

    /**
     * Runs on a pool thread and deletes only the groups whose flag is 1. The picture group removes
     * both the general image cache and the account image cache, and the other group removes the
     * temp, crash log, download, saved image and account audio directories.
     */
    ThreadPoolTask clearTask = new ThreadPoolTask("clear") {

        @Override
        public void doTask(Object arg0) {
            if (clearVideo == 1) {
                FileUtil.deleteDir(FileUtil.getAccountCacheCompleteMediaDir());
            }
            if (clearPicture == 1) {
                FileUtil.deleteDir(FileUtil.getCacheImageDir());
                FileUtil.deleteDir(FileUtil.getAccountCacheImageDir());
            }
            if (clearOthers == 1) {
                FileUtil.deleteDir(FileUtil.getAppTempDir());
                FileUtil.deleteDir(FileUtil.getAppCrashLogDir());
                FileUtil.deleteDir(FileUtil.getAppDownloadDir());
                FileUtil.deleteDir(FileUtil.getAppImageSaveDir());
                FileUtil.deleteDir(FileUtil.getAccountCacheAudioDir());
            }

            // Hands completion back to the handler so the dialog, toast and views are touched on
            // the handler's thread rather than the pool thread.
            handler.sendEmptyMessage(clearDoneMessage);
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == clearDoneMessage) {
                hidenProgessDialog();
                ToastUtils.toastShort(getActivity(), "已清除缓存！");
                // Unchecking fires the change listeners, which reset all flags to 0. A later click
                // without new checks then only shows the toast.
                videoCheckBox.setChecked(false);
                pictureCheckBox.setChecked(false);
                otherCheckBox.setChecked(false);
                //更新文件大小
                updateCacheSizes();
            }
        }
    };
}
