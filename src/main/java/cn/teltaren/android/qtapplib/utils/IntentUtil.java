package cn.teltaren.android.qtapplib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.teltaren.android.qtapplib.player.PlayerActivity;

/**
 * 常用 Intent
 */
public class IntentUtil {

    /** The video player screen of the library and the extras it reads */
    private static final String PLAYER_ACTIVITY = PlayerActivity.class.getName();
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_COURSE_ID = "courseid";
    private static final String EXTRA_TYPE = "type";

    /**
     * The system crop screen for the image at uri, cropped to the aspect ratio of outputX by
     * outputY and scaled to that size. The cropped bitmap comes back in the result's extras under
     * "data".
     */
    public static Intent getCropImageIntent(Context context, Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Plays the video at url in the library's player. type tells the player what is played
     * (1 a replay video, 2 a recorded course); id is the video or course id.
     */
    public static void startVideoPlayer(Context context, String url, String title, String id, int type) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, PLAYER_ACTIVITY);
        intent.setData(Uri.parse(url));
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_COURSE_ID, id);
        intent.putExtra(EXTRA_TYPE, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Leaves the app for the home screen without finishing it.
     */
    public static void gotoHome(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the system installer for the apk at uri; usable from a service.
     */
    public static Intent getInstallAPKIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
