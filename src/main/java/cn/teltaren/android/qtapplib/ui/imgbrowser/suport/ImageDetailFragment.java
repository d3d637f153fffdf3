package cn.teltaren.android.qtapplib.ui.imgbrowser.suport;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.teltaren.android.qtapplib.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of the image browser: shows the image at the "url" argument, fitted to the screen,
 * with a spinner while it loads. Taps on the page go to the listener set with
 * setOnClickListener.
 */
public class ImageDetailFragment extends Fragment {

    public static final String ARG_URL = "url";

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.default_image_display_error_no_bg)
            .showImageForEmptyUri(R.drawable.default_image_display_error_no_bg)
            .build();

    private ImageView imageView;
    private ProgressBar progressBar;
    private View.OnClickListener clickListener;

    /**
     * @param url image to show; null leaves the url to be set later through the arguments
     */
    public static ImageDetailFragment newInstance(String url) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes effect at once, also on a page already shown.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        if (imageView != null) {
            imageView.setOnClickListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        imageView.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here and not in onCreate: a reused page gets new arguments before each showing.
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        // Captured, since the loader may call back after the view has been destroyed.
        final ProgressBar spinner = progressBar;
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                spinner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imageView != null) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
        }
        imageView = null;
        progressBar = null;
    }
}
