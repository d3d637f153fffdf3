package cn.teltaren.android.qtapplib.utils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderTools {
	
	/**
	 * URI scheme prefixes the loader recognises for local files and drawables; nothing in this
	 * class prepends them.
	 */
	public final static String prefix_sdcard = "file://";
	public final static String prefix_drawable = "drawable://";

	/**
	 * The native options cache in memory only, while the net options below also cache on disk.
	 */
	public static DisplayImageOptions nativeImageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();
	public static DisplayImageOptions netImageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisk(true).build();
	
	public static void displayImage(String uri,ImageView imageView){
		// The two-argument forms drop a null uri silently. The id-taking overloads instead pass
		// null on, so the loader can show the empty-uri image.
		if(uri == null || imageView == null) return;
		displayImage(uri, imageView,-1,-1,-1,null);
	}

	public static void displayImageWithListener(String uri, ImageView imageView, ImageLoadingListener listener) {
		if(uri == null || imageView == null) return;
		displayImage(uri, imageView,-1,-1,-1,listener);
	}
	
	public static void displayImage(String uri,ImageView imageView,int emptyUriImageId){
		if(imageView == null) return;
		// The same id is passed for both the empty-uri and the failure image.
		displayImage(uri, imageView, emptyUriImageId,emptyUriImageId,-1,null);
	}
	
	public static void displayImage(String uri,ImageView imageView,int emptyUriImageId,
			int errorImageId){
		if(imageView == null) return;
		displayImage(uri, imageView, emptyUriImageId, errorImageId,-1,null);
	}
	
	/**
	 * Ids take effect only when greater than zero; the color whenever it is neither -1 nor 0.
	 * Callers pass -1 to mean not set.
	 */
	public static void displayImage(String uri,ImageView imageView,int emptyUriImageId,
			int errorImageId,int imageViewBackgroundColor, ImageLoadingListener listener){
		
		if(imageView == null) return;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true);
		
		if(imageViewBackgroundColor != -1 && imageViewBackgroundColor != 0){
			imageView.setBackgroundColor(imageViewBackgroundColor);
		}
		
		// The placeholder is set on the view right away, before the loader call, so it shows while
		// loading as well as for an empty uri.
		if(emptyUriImageId > 0){
			builder.showImageForEmptyUri(emptyUriImageId);
			imageView.setImageResource(emptyUriImageId);
		}
		
		if(errorImageId >0){
			builder.showImageOnFail(errorImageId);
		}
		
		if(uri!=null && uri.startsWith("http://")){
			builder.cacheOnDisk(true);
		}
		DisplayImageOptions options = builder.build();
		ImageLoader.getInstance().displayImage(uri, imageView,options,listener);
	}
	
	public static void displayUserHeadImage(String uri,ImageView imageView){
		// Through the three-argument overload, default_head serves as both the empty-uri and the
		// error image.
		displayImage(uri, imageView,R.drawable.default_head);
	}

	public static void displaySmallImageWithDefaultAndErr(String uri,ImageView imageView) {
		displayImage(uri, imageView, R.drawable.default_small_image,
				R.drawable.default_image_display_error,-1, null);
	}

	public static void displaySmallImageWithDefaultAndErr(String uri,ImageView imageView, int imageViewBackgroundColor) {
		displayImage(uri, imageView, R.drawable.default_small_image_no_bg,
				R.drawable.default_image_display_error_no_bg,imageViewBackgroundColor, null);
	}

	public static void displayBigImageWithDefaultAndErr(String uri,ImageView imageView) {
        // The border color is looked up from application resources on every call.
        int defaultColor = BaseApplication.getInstance().getResources().getColor(R.color.border_color);
		displayImage(uri, imageView, R.drawable.default_small_image_no_bg,
				R.drawable.default_image_display_error_no_bg,defaultColor, null);
	}

	public static void displayBigImageWithDefaultAndErr(String uri,ImageView imageView,int defaultColor) {
		displayImage(uri, imageView, R.drawable.default_small_image_no_bg,
				R.drawable.default_image_display_error_no_bg,defaultColor, null);
	}
	
	public static void displayImageNoCache(String uri,ImageView imageView, int defaultImageId){
		if(imageView == null) return;

		// No memory or disk caching is requested, so each display fetches again. defaultImageId
		// covers both the empty and the failed case, and a null uri is passed through unchecked.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(defaultImageId)
				.showImageOnFail(defaultImageId).build();

		ImageLoader.getInstance().displayImage(uri,imageView, options);
	}
	
	public static void loadImage(String uri,ImageLoadingListener listener){
		// Null or non-http(s) URIs return without calling the listener, so a caller waiting on it
		// gets no callback.
		if(uri == null || !(uri.startsWith("http://") || uri.startsWith("https://")) ) return;  
		ImageLoader.getInstance().loadImage(uri, netImageOptions, listener);
	}
	
}
