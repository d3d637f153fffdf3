/*
 * Builds a popup menu of photo options inside a given container, launches the image selector
 * activity from a fragment for the chosen option, and hides the menu afterwards. buildMenu fills
 * the container with one clickable row per title, chosen by the user's role, then a footer row
 * holding a Triangle. A click dispatches on the row's tag, hides both the container and the anchor
 * view, and passes the index to the registered OnPhotoOptionListener. openCamera shows a progress
 * dialog and starts the camera mode of the selector after a short delay.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.imageselector.MultiImageSelectorActivity;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.view.Triangle;
import cn.teltaren.qfd.teaching.R;

import java.util.ArrayList;

public class ImagePickerMenu {
    /**
     * Launches go through this fragment's startActivityForResult, with request code 3 for the
     * album and 4 for the camera.
     */
    private BaseFragment fragment;
    /**
     * Supplies the context and is hidden with the container after any click; its postDelayed also
     * runs the delayed camera launch.
     */
    private View anchorView;
    private LinearLayout container;
    private Context context;
    private ArrayList<String> selectedImages;
    private OnPhotoOptionListener listener;

    /**
     * Receives the tapped row's index (0, 1 or 2) after the menu is already hidden and any
     * activity launch has been started.
     */
    public interface OnPhotoOptionListener {
        void onOptionSelected(int index);
    }

    public ImagePickerMenu(BaseFragment fragment, LinearLayout container, View anchorView) {
        // The context is taken from the anchor view, so the anchor must already exist when the
        // menu is created.
        this.context = anchorView.getContext();
        this.fragment = fragment;
        this.anchorView = anchorView;
        this.container = container;
    }

    /**
     * Each call appends rows to the container without removing earlier ones, so call it once per
     * container. With no user info no option rows are added, but the triangle row still is.
     */
    public void buildMenu() {

        // Sizes are dp converted to pixels: each option row is 144 by 48 dp, and the frame lines
        // are 1 dp.
        int itemWidth = DimensionUtil.dip2px(context, 144);
        int itemHeight = DimensionUtil.dip2px(context, 48);
        int verticalSplitHeight = DimensionUtil.dip2px(context, 1);
        DimensionUtil.dip2px(context, 1);

        final String[] titles = new String[]{
                "拍照", "从相册选择", "浏览记录"
        };
        final String[] role1Title = new String[]{
                "拍照", "从相册选择"
        };
        // One listener is shared by all rows; the index stored with setTag tells which option was
        // tapped.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (position == 0) {
                    // When the local video flag is set, the camera opens only from the dialog's
                    // confirm action; the menu below is hidden and the listener told right away,
                    // before the user answers.
                    if (TeachingConstant.IS_LOCAL_VIDEO_OPEN) {
                        AlertDialogUtil.showAlertDialog(
                                context,
                                R.string.teaching_confirm_use_camera_take_photo,
                                R.string.teaching_confirm_use_camera_take_photo_hint,
                                R.string.cancle,//cancel text
                                R.string.sure, //confirm text
                                null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openCamera();
                                    }
                                });

                    } else {
                        openCamera();
                    }

                } else if (position == 1) {
                    // Album mode: camera tile off, at most one image, select count mode 0.
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", false);
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("select_count_mode", 0);
                    selectedImages = new ArrayList<String>();
                    if (selectedImages != null && selectedImages.size() > 0) {
                        intent.putExtra("default_list", selectedImages);
                    }
                    // This static state is set just before the launch; the camera path sets it to
                    // 0 instead, so the two launches differ by this value as well as by request
                    // code.
                    MultiImageSelectorActivity.CameraState = 2;
                    fragment.startActivityForResult(intent, 3);
                }
                // Runs for every index, including 2, which starts nothing itself and is left to
                // the listener.
                container.setVisibility(View.GONE);
                anchorView.setVisibility(View.GONE);
                if (getListener() != null) {
                    getListener().onOptionSelected(position);
                }
            }
        };
        // Role 1 gets all three titles; any other role gets only the first two, so index 2 can
        // only come from role 1.
        if(UserInfoHelper.getUserInfo() != null){
            String[] tmpArr = titles;
            if (UserInfoHelper.getUserInfo().getRole() != 1) {
                tmpArr = role1Title;
            }

            for (int i = 0; i < tmpArr.length; i++) {
                LinearLayout vItemLayout = new LinearLayout(context);
                vItemLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                vItemLayout.setBackgroundColor(Color.parseColor("#dfdfdf"));
                // Padding of 1 dp on the left, top and right but none at the bottom lets the gray
                // wrapper show as a thin frame; the next row's top edge serves as the divider
                // between rows.
                vItemLayout.setPadding(verticalSplitHeight, verticalSplitHeight, verticalSplitHeight, 0);
                vItemLayout.setLayoutParams(params);

                TextView textView = new TextView(context);
                textView.setWidth(itemWidth);
                textView.setGravity(Gravity.CENTER);
                textView.setHeight(itemHeight);
                textView.setTextColor(Color.parseColor("#888888"));
                textView.setBackgroundColor(Color.WHITE);
                textView.setClickable(true);
                textView.setText(tmpArr[i]);
                // The tag is the index into tmpArr; it matches the click branches for either role
                // because both title arrays begin with the same two entries.
                textView.setTag(i);
                textView.setOnClickListener(listener);

                vItemLayout.addView(textView);

                container.addView(vItemLayout);
            }
        }

        // Footer row centering a Triangle; it is added last, so it sits after the options in the
        // container.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int triangleWidth = DimensionUtil.dip2px(context, Triangle.triangleWidth);
        int triangleHeight = DimensionUtil.dip2px(context, Triangle.triangleHeight);
        Triangle trangle = new Triangle(context);
        trangle.setWidth(triangleWidth);
        trangle.setHeight(triangleHeight);
        layout.addView(trangle);

        container.addView(layout);
    }

    public void setListener(OnPhotoOptionListener listener) {
        this.listener = listener;
    }

    public OnPhotoOptionListener getListener() {
        return listener;
    }

    /**
     * Sets the camera-photo flag and disables video first, then waits 600 ms behind a progress
     * dialog before starting the selector in camera mode.
     */
    private void openCamera() {
        TeachingConstant.IS_OPEN_CAMERA_TAKE_PHOTO = true;
        MediaController.disableVideo();

        fragment.showProgessDialog("", "正在打开相机");
        // The runnable runs on the anchor view's UI thread once the delay ends, and hides the
        // progress dialog right after starting the activity.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                MultiImageSelectorActivity.CameraState = 0;
                fragment.startActivityForResult(intent, 4);
                fragment.hidenProgessDialog();
            }
        }, 600);
    }


}
