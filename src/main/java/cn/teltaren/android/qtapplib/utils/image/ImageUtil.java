/*
 * Loads, downscales, recompresses and saves images as JPEG files, and keeps one process-wide
 * in-memory bitmap cache. Decoding from a path goes through decodeSampledBitmapFromFile, which
 * reads the image bounds first and gets a sample size from calculateInSampleSize;
 * compressAndSaveJPEG and compressImageFile both rely on it. The save methods encode to a
 * ByteArrayOutputStream, lower the JPEG quality toward a size target, then write the buffer to a
 * file, often one made by getImageTempFile. The shared LruCache must be built by initImageCache
 * before setImageCache or getBitmapFromImageCache are called, and onDestroy drops it so the next
 * init builds a fresh one. getImageUrl separately adds server-side scaling parameters to remote
 * image addresses.
 */
package cn.teltaren.android.qtapplib.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片处理类
 * 
 */
public class ImageUtil {

	/**
	 * Query suffixes appended by getImageUrl for types 1, 2 and 3; their w and h ask for 100x100,
	 * 200x200 and 400x300.
	 */
	private static final String IMAGE_URL_ONE = "@base@tag=imgScale&m=0&r=0&q=100&w=100&h=100&rotate=0";
	private static final String IMAGE_URL_TWO = "@base@tag=imgScale&m=0&r=0&q=100&w=200&h=200&rotate=0";
	private static final String IMAGE_URL_THREE = "@base@tag=imgScale&m=0&r=0&q=100&w=400&h=300&rotate=0";

	/**
	 * Must run before setImageCache or getBitmapFromImageCache, which dereference mMemoryCache
	 * directly.
	 */
	public static void initImageCache(){
		// A cache left over from an earlier init is reported and emptied, but the same instance
		// and its old size are kept, because the second check then fails.
		if (mMemoryCache != null){
			ReportHelper.reportCaughtException(new Throwable("真的没清空mMemoryCache诶！"), ReportHelper.getReportIdG());
			mMemoryCache.evictAll();
		}
		if (mMemoryCache == null){
	        maxMemory = (int)(Runtime.getRuntime().maxMemory() /1024);
	        // maxMemory is in KB and sizeOf also returns KB, so the cache holds about a tenth of
	        // the heap: a 256 MB heap gives 262144 KB and a 26214 KB budget.
	        cacheSize = maxMemory / 10;
	        mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
						@Override 
	                    protected int sizeOf(String key, Bitmap value) { 
	                    	return value.getByteCount() /1024; 
	                    } 
	            };
		}
	}
	private static LruCache<String, Bitmap> mMemoryCache;
	
	private static Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	private static int maxMemory = 0;
	private static int cacheSize = 0;
	
	public static void setImageCache(String url, Bitmap bmp) {
		mMemoryCache.put(url, bmp);
	}

	public static Bitmap getBitmapFromImageCache(String url) {
		return mMemoryCache.get(url);
	}
    /**
     * 上传的图片按照一定的比例缩小并保存为临时文件
     * 
     * @param filePath 图片资源路径
     * @param isRecycle 是否回收bitmap
     * @param maxSize 压缩后最大尺寸KB
     * @param isDeleteOldFile 是否删掉原文件
     * @return 生成文件
     * @throws IOException
     */
    public static String compressAndSaveJPEG(Context context, String filePath, boolean isRecycle, int maxSize,
            boolean isDeleteOldFile) throws IOException {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        // The bitmap is decoded with a sample size chosen for roughly 400x600, so only the reduced
        // image is held in memory.
        Bitmap bitmap = decodeSampledBitmapFromFile(filePath, 400, 600);
        String outFilePath = FileUtil.generatreConfTempImagePath(context);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 首先压缩为100来试，如果压缩过后还是比较大，就再一次压缩
        int compressRate = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);

        // Quality drops by 2 per pass until the encoded size in KB (integer division) is at most
        // maxSize; for example, 350 KB at quality 100 with maxSize 200 retries at 98, 96, and so
        // on.
        while (baos.toByteArray().length / 1024 > maxSize) {
            compressRate -= 2;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
        }
        if (isRecycle) bitmap.recycle();
        FileOutputStream fos = new FileOutputStream(outFilePath);
        baos.writeTo(fos);
        fos.flush();
        try {
            baos.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to close is passed on to the caller as the declared IOException.
            throw e;
        }
        // The source file is deleted later on a pool thread, only after the new file has been
        // written and closed.
        if (isDeleteOldFile) {
            ThreadPoolManager.postLongTask(new ThreadPoolTask("deleteTempPic") {

                @Override
                public void doTask(Object obj) {
                    FileUtil.deleteFile(filePath);
                }
            });
        }
        return outFilePath;
    }

    /**
     * 取得压缩过后的bitmap放到内存中，防止OOM
     * 
     * @param filePath
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {

        final Options options = new Options();

        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // pixels, so the first result is discarded.
        options.inJustDecodeBounds = true;
        Bitmap bit = BitmapFactory.decodeFile(filePath, options);
        
        // A size of -1 means the decoder could not read the header; the EXIF dimension tags are
        // tried instead, defaulting to 1, which leaves the sample size at 1.
        if (options.outHeight == -1 || options.outWidth == -1) {

            try {
                ExifInterface exif = new ExifInterface(filePath);
                options.outHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                options.outWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // The second decode with inJustDecodeBounds cleared loads the real pixels at the chosen
        // sample size; it may still return null if the file cannot be decoded.
        bit = BitmapFactory.decodeFile(filePath, options);
        
        return bit;
    }

    /**
     * The ratio is taken on the shorter source side only, rounded to the nearest integer. A
     * 4000x3000 image with 400x600 requested gives round(3000/600)=5; a 1080x1920 one gives
     * round(1080/400)=3.
     */
    public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int width = options.outWidth;
        final int height = options.outHeight;

        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            if (width > height) {
                // Rounding can give 0 (a 500x200 image against 400x600), which BitmapFactory
                // treats the same as 1.
                inSampleSize = Math.round(height * 1.f / reqHeight);
            } else {
                inSampleSize = Math.round(width * 1.f / reqWidth);
            }
        }
        return inSampleSize;
    }
/** 方法说明：创建临时文件
*    
* @return 
* */
public static File getImageTempFile(){
   File dest=null;
   
   // The name comes from DateUtil's formatting of the current time, so calls with the same
   // formatted time get the same file name.
   String imageName=DateUtil.getYYmmddhhmmss(new Date())+".jpg";
   
   if(!FileUtil.checkAndMakeDir(FileUtil.getAccountCacheImageDir()))
   {
       DebugUtils.printLogE("FileUtil","创建文件夹失败！！！");
   }
   else
   {
       dest=new File(FileUtil.getAccountCacheImageDir()+imageName);
       try
       {   
           // The boolean result is ignored, so a file that already exists with this name is
           // returned as it is.
           dest.createNewFile();
       }
       catch (Exception e)
       {
           e.printStackTrace();
           DebugUtils.printLogE("FileUtil","创建文件失败！！！");

           // Returning null on failure lets callers such as saveMyBitmap and compressImageFile
           // stop early.
           dest=null;
       }
   }
   return dest;
}
    /**
     * 待保存的图片压缩为小于1M并且保存为文件
     * 
     * @param mBitmap 图片资源
     * @return 生成文件
     */
    public static File saveMyBitmap(Bitmap mBitmap) {
        File f = getImageTempFile();
        FileOutputStream fOut = null;
        // No temp file could be made, so nothing is written.
        if (f == null) { return null; }
        
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugUtils.printLogE("FileUtil", "创建文件失败！！！");
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 首先压缩为100来试，如果压缩过后还是比较大，就再一次压缩
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality shrinks in proportion to how far the JPEG exceeds 1 MB; 2097152 bytes gives 50,
        // and smaller output keeps quality 100.
        int quility = 1024 * 1024 * 100 / baos.size();
        // The quality is computed once from the first encoding and the result is not measured
        // again, so the output is only roughly held near 1 MB.
        if (quility < 100) {
            baos.reset();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quility, baos);
        }
        try {
            baos.writeTo(fOut);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            DebugUtils.printLogE("ImageUtil", "保存文件失败！！！");
            return null;
        } finally {
            // The streams are closed on both the success path and the early return from the catch
            // block.
            try {
                if (baos != null) {
                    baos.close();
                }
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return f;
    }

    /**
     * 压缩图片
     * 
     * @param f
     * @param size
     * @return
     */
    public static File compressImageFile(File f, int size) {
        // 首先等比例压缩一次
        FileOutputStream fOut = null;
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;
        try {
            // The file is first decoded at reduced resolution, sampled for about 2048x1536.
            bitmap = decodeSampledBitmapFromFile(f.getAbsolutePath(), 2048, 1536);

            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // 调整质量
            int quility = (size * 100 / baos.size());
            if (quility < 100) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quility, baos);
                // Only when quality falls below 100 is a new temp file created; otherwise the
                // original File is returned untouched and no file is written.
                f = getImageTempFile();
                if (f == null) { return null; }
                fOut = new FileOutputStream(f);
                baos.writeTo(fOut);
                fOut.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugUtils.printLogE("FileUtil", "创建文件失败！！！");
            f = null;
        } catch (IOException e) {
            e.printStackTrace();
            DebugUtils.printLogE("ImageUtil", "保存文件失败！！！");
            f = null;
        } finally {
            try {
                // The decoded bitmap belongs to this method, so it is recycled on every path.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (baos != null) {
                    baos.close();
                }
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * 取得视屏文件的第一帧图片
     * 
     * @param videoPath
     * @return
     */
    public static Bitmap getVideoThumb(String videoPath) {
        if (videoPath == null || videoPath.trim().length() == 0) { return null; }
        // MICRO_KIND gives a small thumbnail of the video; extractThumbnail then center-crops and
        // scales it to 196x256 and recycles the intermediate bitmap.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MICRO_KIND);
        return ThumbnailUtils.extractThumbnail(bitmap, 196, 256, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

    }
    
    public static String saveBitmapAsFile(Bitmap bitmap,String fileName){
    	long startTime =System.currentTimeMillis();
    	if(fileName==null||fileName.trim().length()<=0){
    		return null;
    	}
    	FileOutputStream fos = null;
    	ByteArrayOutputStream baos = null;
    	try{
    		fos = new FileOutputStream(fileName);
    		baos = new ByteArrayOutputStream();
    		if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)){
    			// 104857600 is 100 times 1048576, so, as in saveMyBitmap, quality shrinks in
    			// proportion to how far the JPEG exceeds 1 MB.
    			int quility = (104857600 / baos.size());
    			if (quility < 100) {
    				baos.reset();
    				bitmap.compress(Bitmap.CompressFormat.JPEG, quility, baos);
    			}
    			baos.writeTo(fos);
    			fos.flush();
    			// Returning inside try still runs the finally block, which closes both streams and
    			// recycles the caller's bitmap.
    			return fileName;
    		} else {
    			return null;
    		}
    	}catch (Throwable e) {
    		DebugUtils.printLogE("ImageUtil", "保存文件失败！！！");
    	}finally {
    		FileUtil.closeStream(baos);
    		FileUtil.closeStream(fos);
            // The bitmap is recycled whatever the outcome, so callers must not use it after this
            // call.
            if(!bitmap.isRecycled()){
            	bitmap.recycle();
            }
        }
    	// This timing log is reached only after the catch branch ran, because the success and
    	// compress-failure paths return earlier.
    	DebugUtils.d("hxd", "saveBitmapAsFile filePath" + fileName + " time:"+(System.currentTimeMillis() - startTime));
    	return null;
    }
    
    /**
     * Only the reference is dropped, without evicting entries; the next initImageCache then builds
     * a new cache from the current heap limit.
     */
    public static void onDestroy(){
    	mMemoryCache = null;
    	maxMemory = 0;
    	cacheSize = 0;
    }

	public static String getImageUrl(String url, int type){
		String reqUrl = null;
		// Only non-empty URLs accepted by StringUtils.isKsyunAddress get a scaling suffix; any
		// other URL, including null or empty, is returned unchanged.
		if (!TextUtils.isEmpty(url) && StringUtils.isKsyunAddress(url)) {
			switch (type){
				case 1:
					reqUrl = url + IMAGE_URL_ONE;
					break;
				case 2:
					reqUrl = url + IMAGE_URL_TWO;
					break;
				case 3:
					reqUrl = url + IMAGE_URL_THREE;
					break;
				// An accepted URL with a type other than 1, 2 or 3 returns null rather than the
				// original URL.
				default:
					break;
			}
		}else{
			reqUrl = url;
		}
		return reqUrl;
	}
}
