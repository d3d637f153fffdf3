package cn.teltaren.android.qtapplib;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.teltaren.android.qtapplib.presenter.SessionInitializer;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The shared library's application: one instance per process, reachable from code that has no
 * context, and the place where the library's singletons are set up.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    /** The server time the running class started at (the classroom sets it; 0 outside class). */
    public static long startTime;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ProjectConfig.context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ImageUtil.initImageCache();
        ReportHelper.initCrashReport();
        SessionInitializer.init(getApplicationContext());
        com.liulishuo.filedownloader.FileDownloader.setup(this);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
