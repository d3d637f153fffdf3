/*
 * Shows a full-screen, untitled loading screen that installs MultiDex on a background thread, then
 * stores the SHA1 digest of the APK's classes2.dex and ends the process. The digest goes into
 * shared preferences named after the app's versionName, so each new version starts with an empty
 * store. needWait compares the current digest with the stored one. waitForDexopt starts this
 * activity in a new task, then polls needWait until the two match or a timeout passes.
 * isLoadMultiDexProgress reports whether the current process name contains ":loadMultiDex".
 */
package cn.teltaren.android.qtapplib.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.Window;
import android.view.WindowManager;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.PackageUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class LoadResActivity extends Activity {
    /**
     * Preference key that installFinish writes and needWait reads.
     */
    private static final String KEY_DEX2_SHA1 = "KEY_DEX2_SHA1";


    @Override
    public void onCreate(Bundle saveInstance){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(saveInstance);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.null_anim,R.anim.null_anim);
        setContentView(R.layout.layout_load);
        // MultiDex installation runs off the main thread; the screen stays up until onPostExecute.
        new LoadDexTask().execute();
    }

    /**
     * Back is swallowed so the loading screen cannot be dismissed before the install ends.
     */
    @Override
    public void onBackPressed() {
    }

    class LoadDexTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                MultiDex.install(getApplication());
                DebugUtils.printLogD("loadDex", "install finish");
                // Reached only if install did not throw. On an exception no digest is stored, so
                // needWait stays true and waitForDexopt runs to its timeout.
                installFinish(LoadResActivity.this);
            } catch (Exception e){
                DebugUtils.printLogE("loadDex", e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            DebugUtils.printLogD("loadDex", "get install finish");
            // This runs after failure too. System.exit ends the whole process, not just this
            // activity.
            finish();
            System.exit(0);
        }
    }

    public static boolean isLoadMultiDexProgress(){
        boolean isLoadMultiDexProgress = false;
        String processName =  PackageUtil.getProcessName();
        if ( StringUtils.contains(processName, ":loadMultiDex" ) ){
            DebugUtils.printLogD("loadDex", ":loadMultiDex start!");
            isLoadMultiDexProgress = true;
        }
        return isLoadMultiDexProgress;
    }

    public static boolean needWait(Context context){
        String sha1 = get2thDexSHA1(context);
        DebugUtils.printLogD("loadDex", "dex2-sha1 "+sha1);
        // True while the stored digest differs. On a first run the stored value is "", so any real
        // digest means wait.
        return !StringUtils.equals(sha1, context.getSharedPreferences( PackageUtil.getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS).getString(KEY_DEX2_SHA1, ""));
    }

    /**
     * Reads the per-entry SHA1-Digest attribute for classes2.dex from the APK's JAR manifest. Any
     * exception, including a missing manifest or entry (a NullPointerException here), is caught
     * and null is returned.
     */
    public static String get2thDexSHA1(Context context){
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        String value = null;
        JarFile jar = null;
        try {
            jar = new JarFile(source);
            Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            Attributes attributes = map.get("classes2.dex");
            value = attributes.getValue("SHA1-Digest");
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static void installFinish(Context context){
        context.getSharedPreferences(PackageUtil.getPackageInfo(context).versionName,
                Context.MODE_MULTI_PROCESS).edit().putString(KEY_DEX2_SHA1, get2thDexSHA1(context)).commit();
    }

    /**
     * Blocks the calling thread, checking every 200 ms, until the digest is stored or the wait
     * limit passes. It returns silently on timeout.
     */
    public static void waitForDexopt(Context context){
        Intent intent = new Intent(context, LoadResActivity.class );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        long startWait = System.currentTimeMillis();
        long waitTime =  10000 ;
        if ( Build.VERSION.SDK_INT < 12) {
            // Below API 12 the limit doubles from 10000 to 20000 ms.
            waitTime = waitTime * 2;
        }
        while( needWait(context)){
            try {
                long nowWait = System.currentTimeMillis() - startWait;
                DebugUtils.printLogD("loadDex", "wait ms :" + nowWait);
                // With a 10000 ms limit and 200 ms sleeps, this gives about 50 checks before
                // giving up.
                if ( nowWait >= waitTime ) {
                    return;
                }
                Thread.sleep(200);
            } catch( InterruptedException e){
                // An interrupt is only logged, and the loop keeps polling.
                e.printStackTrace();
            }
        }
    }

}
