/*
 * Shows either a grid of device images or, in direct-camera mode, no grid at all. onCreate reads
 * the extras plus either the static CameraState or the saved bundle, then opens the camera or
 * builds the grid. The grid is filled by a background media store query, and its paths replace
 * images on the UI thread. A tap returns one path, toggles it in selected up to maxCount, or opens
 * the camera. The camera writes into a media store row created beforehand, and onActivityResult
 * turns that row into a file path or deletes it.
 */
package cn.teltaren.android.qtapplib.ui.imageselector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's media store, newest first, and returns their file paths as the
 * string list extra "select_result" (RESULT_OK). Cancelling returns RESULT_CANCELED.
 *
 * Extras: "show_camera" (boolean, a camera tile first in the grid), "max_select_count" (int,
 * default 9), "select_count_mode" (0 single: a tap returns that image; 1 multi: taps toggle and
 * the done button returns them) and "default_list" (paths selected at start).
 *
 * Callers set CameraState right before starting the screen: CAMERA_STATE_TAKE_PHOTO opens the
 * camera at once and returns only the photo taken; any other value shows the album.
 */
public class MultiImageSelectorActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    public static final int CAMERA_STATE_TAKE_PHOTO = 0;
    public static final int CAMERA_STATE_ALBUM = 2;

    /**
     * How the next start of this screen behaves; see the class comment. It is read once in
     * onCreate and then reset to CAMERA_STATE_ALBUM, so a stale value never carries over.
     */
    public static int CameraState = CAMERA_STATE_ALBUM;

    /**
     * Lets onActivityResult tell the camera's result apart from any other request.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int DEFAULT_MAX_COUNT = 9;

    /**
     * Bundle keys for the selection, the pending camera row and the direct-camera flag, restored
     * in onCreate after a recreation.
     */
    private static final String STATE_SELECTED = "selected";
    private static final String STATE_CAMERA_URI = "camera_uri";
    private static final String STATE_DIRECT_CAMERA = "direct_camera";

    /**
     * Cached in memory and decoded as RGB_565, which uses 2 bytes per pixel instead of 4 for
     * ARGB_8888.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.default_small_image_no_bg)
            .showImageOnFail(R.drawable.default_image_display_error_no_bg)
            .build();

    private boolean showCamera;
    private int maxCount;
    private int mode;
    /** true when started with CAMERA_STATE_TAKE_PHOTO: no album, only the camera */
    private boolean directCamera;

    /**
     * Selected paths in tap order; the result list keeps this order.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * Paths from the media store, newest first; filled only on the UI thread once loading ends.
     */
    private final List<String> images = new ArrayList<>();
    /** media store row the camera writes its photo into, while the camera is open */
    private Uri cameraUri;

    private GridView gridView;
    private TextView doneButton;
    private TextView emptyText;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_image_selector_activity);

        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        // Clamped to at least 1, so an extra of 0 or -3 gives a limit of 1.
        maxCount = Math.max(1, intent.getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_MAX_COUNT));
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);

        // On a fresh start the mode comes from the static CameraState. On recreation it comes from
        // the bundle, because CameraState was reset on the first run.
        if (savedInstanceState == null) {
            directCamera = CameraState == CAMERA_STATE_TAKE_PHOTO;
            ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
            // Default paths are taken only in multi mode, so single mode always starts with
            // nothing selected.
            if (defaults != null && mode == MODE_MULTI) {
                selected.addAll(defaults);
            }
        } else {
            directCamera = savedInstanceState.getBoolean(STATE_DIRECT_CAMERA);
            ArrayList<String> saved = savedInstanceState.getStringArrayList(STATE_SELECTED);
            if (saved != null) {
                selected.addAll(saved);
            }
            // Restored so a camera result that arrives after recreation still finds its media
            // store row.
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }
        // Reset at once, so the next start defaults to the album unless a caller sets the value
        // again.
        CameraState = CAMERA_STATE_ALBUM;

        findViewById(R.id.back_img).setOnClickListener(this);
        doneButton = (TextView) findViewById(R.id.btnOk);
        doneButton.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.data_empty_text);
        gridView = (GridView) findViewById(R.id.gridview);

        // Direct mode hides the title and grid and never creates the adapter or loads images; only
        // the camera flow runs.
        if (directCamera) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            // After a recreation the camera is still open and its result is on its way.
            if (savedInstanceState == null) {
                openCamera();
            }
            return;
        }

        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(position);
            }
        });
        // The done button appears only in multi mode; single mode finishes on the first tap.
        doneButton.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        updateDoneButton();
        loadImages();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_DIRECT_CAMERA, directCamera);
        outState.putStringArrayList(STATE_SELECTED, selected);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            cancel();
        } else if (id == R.id.btnOk) {
            // An empty selection does nothing here; updateDoneButton also keeps the button
            // disabled then.
            if (!selected.isEmpty()) {
                finishWithResult(selected);
            }
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void finishWithResult(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void onGridItemClick(int position) {
        // Cell 0 is the camera tile only when showCamera is set. In multi mode a full selection
        // blocks the camera, because the photo would be added on top of it: with maxCount 9 and 9
        // selected, a toast shows instead.
        if (showCamera && position == 0) {
            if (mode == MODE_MULTI && selected.size() >= maxCount) {
                Toast.makeText(this, getString(R.string.image_selector_max_reached, maxCount), Toast.LENGTH_SHORT).show();
            } else {
                openCamera();
            }
            return;
        }
        String path = (String) adapter.getItem(position);
        // Single mode returns the tapped path at once and ignores selected.
        if (mode == MODE_SINGLE) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            finishWithResult(result);
            return;
        }
        // Removing is always allowed; the limit is checked only when adding. With 9 of 9 selected,
        // tapping a checked image still unchecks it.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.image_selector_max_reached, maxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        updateDoneButton();
        // Redraws the grid so the checkmarks follow the new selection.
        adapter.notifyDataSetChanged();
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.image_selector_done, selected.size(), maxCount));
        // Enabled only while something is selected; the text shows the selected count and
        // maxCount.
        doneButton.setEnabled(!selected.isEmpty());
    }

    /**
     * Reads the image paths off the main thread. Files that no longer exist are left out.
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> found = new ArrayList<>();
                boolean denied = false;
                Cursor cursor = null;
                try {
                    // Only JPEG and PNG rows are returned, as file paths in the DATA column,
                    // sorted newest first by DATE_ADDED.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA},
                            MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Rows with no path, or whose file has been deleted, are skipped.
                        if (path != null && new File(path).exists()) {
                            found.add(path);
                        }
                    }
                } catch (SecurityException e) {
                    // Without storage permission the query throws; the list stays empty and the UI
                    // step shows a toast.
                    denied = true;
                } finally {
                    if (cursor != null) {
                        // Closed on every path, including after a SecurityException.
                        cursor.close();
                    }
                }
                // A final copy, because the UI-thread Runnable cannot read the reassigned local.
                final boolean noPermission = denied;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left while the query ran; then the results are
                        // dropped.
                        if (isFinishing()) {
                            return;
                        }
                        if (noPermission) {
                            Toast.makeText(MultiImageSelectorActivity.this, R.string.image_selector_no_permission,
                                    Toast.LENGTH_SHORT).show();
                        }
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                        // The empty text shows only when there are no images and no camera tile,
                        // since a camera tile alone still gives the user something to tap.
                        emptyText.setVisibility(images.isEmpty() && !showCamera ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }, "MultiImageSelector-load").start();
    }

    /**
     * Lets the camera app write the photo into a new media store row; its file path is read back
     * when the photo is taken.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No app handles the capture intent; in direct mode nothing else is on screen, so the
        // screen cancels.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
            if (directCamera) {
                cancel();
            }
            return;
        }
        ContentValues values = new ContentValues();
        // The display name is built from the current time in milliseconds, so successive photos
        // get different names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            // The insert can throw or return null; both cases end in the toast below.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (SecurityException e) {
            cameraUri = null;
        }
        if (cameraUri == null) {
            Toast.makeText(this, R.string.image_selector_no_permission, Toast.LENGTH_SHORT).show();
            if (directCamera) {
                cancel();
            }
            return;
        }
        // The camera writes the full photo into this row, and the write grant lets it do so.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // Taken and cleared first, so the row is handled exactly once whatever the outcome.
        Uri uri = cameraUri;
        cameraUri = null;
        String path = null;
        if (resultCode == Activity.RESULT_OK && uri != null) {
            path = queryPath(uri);
        }
        // Null when cancelled, when the row could not be read, or when its file is missing or
        // empty.
        if (path == null) {
            // Cancelled or nothing written: the empty row must not stay in the media store.
            if (uri != null) {
                try {
                    // Deletes the empty row that openCamera inserted, so it does not linger in the
                    // media store.
                    getContentResolver().delete(uri, null, null);
                } catch (SecurityException e) {
                    // the row belongs to the camera app now; nothing to clean up
                }
            }
            if (directCamera) {
                cancel();
            }
            return;
        }
        ArrayList<String> result = new ArrayList<>();
        // Multi-mode album flow appends the photo after the current selection: with [a, b]
        // selected the result is [a, b, photo]. Direct and single modes return only the photo.
        if (mode == MODE_MULTI && !directCamera) {
            result.addAll(selected);
        }
        result.add(path);
        finishWithResult(result);
    }

    private String queryPath(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // File.length() returns 0 for a missing file, so both a missing file and an empty
                // file count as nothing written.
                if (path != null && new File(path).length() > 0) {
                    return path;
                }
            }
        } catch (SecurityException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Grid cells are square; the camera tile, when shown, is cell 0.
     */
    private class ImageAdapter extends BaseAdapter {

        /**
         * Shifts image positions by one when the camera tile takes cell 0.
         */
        private int offset() {
            return showCamera ? 1 : 0;
        }

        @Override
        public int getCount() {
            return images.size() + offset();
        }

        @Override
        public Object getItem(int position) {
            // A null item marks the camera tile for getView. With showCamera set, position 3 maps
            // to images[2].
            return position < offset() ? null : images.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(MultiImageSelectorActivity.this, R.layout.multi_image_selector_item, null);
            }
            // The column width is 0 before the first layout; in that case the view keeps its
            // inflated size.
            int side = gridView.getColumnWidth();
            if (side > 0) {
                view.setLayoutParams(new GridView.LayoutParams(side, side));
            }
            ImageView photo = (ImageView) view.findViewById(R.id.item_photo);
            ImageView check = (ImageView) view.findViewById(R.id.item_selected);
            String path = (String) getItem(position);
            if (path == null) {
                // Cancels any load still pending on a recycled view, so an earlier image cannot
                // land on the camera tile.
                ImageLoader.getInstance().cancelDisplayTask(photo);
                photo.setScaleType(ImageView.ScaleType.CENTER);
                photo.setImageResource(android.R.drawable.ic_menu_camera);
                photo.setContentDescription(getString(R.string.image_selector_camera));
                check.setVisibility(View.GONE);
            } else {
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo.setContentDescription(null);
                ImageLoader.getInstance().displayImage("file://" + path, photo, imageOptions);
                if (mode == MODE_MULTI) {
                    check.setVisibility(View.VISIBLE);
                    // The check icon follows selected, so notifyDataSetChanged after a tap is
                    // enough to refresh it.
                    check.setImageResource(selected.contains(path)
                            ? R.drawable.checkbox_checked_icon : R.drawable.checkbox_uncheck_icon);
                } else {
                    check.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }
}
