/*
 * Validates share content against per-platform rules, records which share client apps are
 * installed, and sends the content through ShareSDK. share() checks the parameters and stores them
 * in fields. It then rescans installed packages into static flags. Next it either opens a
 * SharePopupWindow, whose buttons come back through clickListener with the stored content, or
 * shares at once to the given platform. doShare builds the platform-specific ShareParams, attaches
 * a listener that reports the result to HomePageModel and the caller, and starts the share.
 * Outcomes reach the ShareCallback through tasks posted with ThreadPoolManager.postMainThread, and
 * initShareSdk and stopShareSdk start and stop the ShareSDK framework that getPlatform calls into.
 */
package cn.teltaren.android.qtapplib.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.SharePopupWindow;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.log.MobUncaughtExceptionHandler;

import java.util.HashMap;
import java.util.List;

/**
 * 分享功能实现类
 * 
 */
public class ShareManager {
    /**
     * Platform selectors passed to share() and reported back in callbacks; TYPE_DEFAULT means show
     * the popup and let the user pick, and 0 is also the type reported with validation errors.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_WECHAT_MOMENTS = 2;
    public static final int TYPE_QQ = 3;
    public static final int TYPE_QZONE = 4;
    public static final int TYPE_SINA_WEIBO = 5;
    
    /**
     * Results of validateParams, each non-zero code mapped to one string resource in showError;
     * only ERROR_NONE lets a share go ahead.
     */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_NULL_TITLE = 1;
    private static final int ERROR_NULL_IMAGE_URL = 2;
    private static final int ERROR_NULL_TEXT = 3;
    private static final int ERROR_NULL_URL = 4;
    private static final int ERROR_INVALID_IMAGE_URL = 5;
    private static final int ERROR_INVALID_URL = 6;
    private static final int ERROR_MAX_IMAGE = 7;
    private static final int ERROR_MAX_URL = 8;
    private static final int ERROR_MAX_TITLE = 9;
    private static final int ERROR_MAX_TEXT = 10;
    
    /**
     * Static install state shared by all instances: -1 until a scan finds the client, then
     * installedFlag (1). scanInstalledPlatforms only ever sets a flag to installedFlag, so once
     * found a client counts as installed for the rest of the process.
     */
    private static int qqInstalled = -1;
    private static int weChatInstalled = -1;
    private static int weiboInstalled = -1;
    private static int installedFlag = 1;
    private static int notInstalledFlag = 0;
    
    /**
     * Created only for TYPE_DEFAULT; dismissed right after a QQ or QZone share starts, or when any
     * share succeeds.
     */
    private SharePopupWindow sharePopup;
    /**
     * Content of the last share() call that passed validation; clickListener reads these when a
     * popup button is tapped, so a later share() call replaces what an open popup would send.
     */
    private Activity activity;
    private String title;
    private String text;
    private String url;
    private String imageUrl;
    /**
     * Recreated on each share() call; doShare's listener reports 1 to it on completion and 0 on
     * error, and nothing on cancel.
     */
    private HomePageModel homePageModel;
    private ShareCallback callback;
    
    /**
     * Maps the popup's five button ids to platform types; any other id leaves type at -1 and the
     * click is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int type = -1;
            int id = v.getId();
            
            if(R.id.btn_friend == id){
                type = TYPE_WECHAT;
            }else if(R.id.btn_quan == id){
                type = TYPE_WECHAT_MOMENTS;
            }else if(R.id.btn_qq == id){
                type = TYPE_QQ;
            }else if(R.id.btn_qzone == id){
                type = TYPE_QZONE;
            }else if(R.id.btn_sina == id){
                type = TYPE_SINA_WEIBO;
            }

            if(-1 != type){
                doShare(activity, TYPE_DEFAULT, type, title, text, url, imageUrl);
            }
        }
    };
    
    /**
     * 带回调设置的构造方法
     * @param callback
     */
    public ShareManager(ShareCallback callback) {
        this.callback = callback;
    }
    
    /**
     * 设置结果回调
     * @param callback
     */
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }
    
    /**
     * 初始化ShareSDK框架
     * @param context
     */
    public void initShareSdk(Context context) {
        // 禁止自动发送异常日志
        MobUncaughtExceptionHandler.closeLog();
        MobUncaughtExceptionHandler.disable();
        
        // The pad build and the phone build register with ShareSDK under different app keys.
        if (ProjectConfig.IS_PAD_PROJECT) {
            // PAD SDK ID
            ShareSDK.initSDK(context, "YOUR_SHARESDK_PAD_APP_KEY");
        } else {
            ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
        }
    }
    
    /**
     * 注销ShareSDK框架
     * @param context
     */
    public void stopShareSdk(Context context) {
        ShareSDK.stopSDK(context);
    }

    /**
     * 显示分享到第三方平台的菜单窗口
     * @param activity 分享操作所在的activity
     * @param parent 分享菜单相对父窗口view的id
     * @param type 分享到平台，取值TYPE_*
     * @param title 分享的标题（微博分享不需要）
     * @param text 分享的文本内容
     * @param url 分享的Url（微博分享不需要）
     * @param imageUrl 分享的图片
     */
    public void share(Activity activity, int parent, int type, String title, String text, String url, String imageUrl){
        // A null activity ends the call silently, with no validation and no callback.
        if(null == activity){
            return;
        }
        
        // Validation runs before any field is assigned, so a rejected call leaves the previous
        // content and popup as they were; the error goes to the failure callback with type 0.
        int errorCode = validateParams(type, title, text, url, imageUrl);
        
        if(ERROR_NONE != errorCode){
            showError(activity, errorCode);
            return;
        }
        
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.url = url;
        this.imageUrl = imageUrl;
        
        homePageModel = new HomePageModel(this.activity);
        
        // The scan runs on every share so the static flags pick up clients installed since the
        // last call.
        scanInstalledPlatforms(activity);
        
        // TYPE_DEFAULT shows the platform picker anchored to the view whose id is parent; any
        // other type is shared directly if its client is installed, else the failure callback gets
        // the share_app_available_msg text.
        if(TYPE_DEFAULT == type){
            sharePopup = new SharePopupWindow(activity, activity.findViewById(parent), clickListener);
        }else {
            if(!isPlatformInstalled(type)){
                notifyShareFailure(activity.getResources().getString(R.string.share_app_available_msg), type);
                return;
            }
            
            doShare(activity, parent, type, title, text, url, imageUrl);
        }
    }
    
    /**
     * Shares to one concrete platform. A type with no matching ShareSDK platform, such as
     * TYPE_DEFAULT or TYPE_NONE, returns with no callback at all. Results arrive later through the
     * listener: complete notifies success, error and cancel notify failure with different
     * messages.
     */
    private void doShare(Activity activity, int parent, final int type, final String title, final String text, final String url, final String imageUrl){
        Platform.ShareParams param = buildShareParams(type, title, text, url, imageUrl);
        Platform platform = getPlatform(type);
        if(null == param || null == platform){
            return;
        }
        
        PlatformActionListener actionLisener = new PlatformActionListener() {
            
            @Override
            public void onError(Platform platform, int action, Throwable waht) {
                // 错误回调
                homePageModel.reportResult(type, 0);
                notifyShareFailure(activity.getResources().getString(R.string.ssdk_oks_share_failed), type);
            }
            
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // 成功回调
                homePageModel.reportResult(type, 1);
                notifyShareSuccess(activity.getResources().getString(R.string.ssdk_oks_share_completed), type);
            }
            
            @Override
            public void onCancel(Platform platform, int action) {
                // 取消操作回调
                notifyShareFailure(activity.getResources().getString(R.string.ssdk_oks_share_canceled), type);
            }
        };
        
        // 设置分享事件回调
        platform.setPlatformActionListener(actionLisener);
        
        // 执行分享
        platform.share(param);
        
        // For QQ and QZone the popup is closed as soon as the share starts, without waiting for
        // the result; for the other platforms it stays open until notifyShareSuccess dismisses it.
        if(platform.getName().equals(QQ.NAME) || platform.getName().equals(QZone.NAME)){
            if(sharePopup != null){
                sharePopup.dismiss();
            }
        }
    }
    
    /**
     * Returns null for any value outside TYPE_WECHAT to TYPE_SINA_WEIBO, which makes doShare
     * return without sharing.
     */
    private Platform getPlatform(int type){
        Platform platform = null;
        
        if(TYPE_WECHAT == type){
            platform = ShareSDK.getPlatform(Wechat.NAME);
        }else if(TYPE_WECHAT_MOMENTS == type){
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        }else if(TYPE_QQ == type){
            platform = ShareSDK.getPlatform(QQ.NAME);
        }else if(TYPE_QZONE == type){
            platform = ShareSDK.getPlatform(QZone.NAME);
        }else if(TYPE_SINA_WEIBO == type){
            platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        }
        
        return platform;
    }
    
    /**
     * Turns an error code into its localized message and sends it as a failure with type 0; a code
     * with no branch here, such as ERROR_NONE, sends an empty message.
     */
    private void showError(Context context, int errorCode){
        if(null == context){
            return;
        }
        
        String error = "";
        if(ERROR_NULL_TITLE == errorCode){
            error = context.getResources().getString(R.string.share_err_null_title);
        }else if(ERROR_NULL_IMAGE_URL == errorCode){
            error = context.getResources().getString(R.string.share_err_null_imageurl);
        }else if(ERROR_NULL_TEXT == errorCode){
            error = context.getResources().getString(R.string.share_err_null_text);
        }else if(ERROR_NULL_URL == errorCode){
            error = context.getResources().getString(R.string.share_err_null_url);
        }else if(ERROR_INVALID_IMAGE_URL == errorCode){
            error = context.getResources().getString(R.string.share_err_err_imageurl);
        }else if(ERROR_INVALID_URL == errorCode){
            error = context.getResources().getString(R.string.share_err_err_url);
        }else if(ERROR_MAX_IMAGE == errorCode){
            error = context.getResources().getString(R.string.share_err_max_image);
        }else if(ERROR_MAX_URL == errorCode){
            error = context.getResources().getString(R.string.share_err_max_url);
        }else if(ERROR_MAX_TITLE == errorCode){
            error = context.getResources().getString(R.string.share_err_max_title);
        }else if(ERROR_MAX_TEXT == errorCode){
            error = context.getResources().getString(R.string.share_err_max_text);
        }
        
        notifyShareFailure(error, 0);
    }
    
    /**
     * Checks run in a fixed order and the first failure wins, so a QQ share with a blank title
     * reports ERROR_NULL_TITLE even if its text is also too long. Sina Weibo skips the title, url
     * and image presence checks and the url prefix check, but still needs text and, when imageUrl
     * is not null, an http prefix. The prefix test also accepts https.
     */
    private static int validateParams(int type, String title, String text, String url, String imageUrl){
        int ret = ERROR_NONE;
        
        if((null == title || title.trim().length() <= 0) && (TYPE_SINA_WEIBO != type)){
            ret = ERROR_NULL_TITLE;
        }else if((null == text || text.trim().length() <= 0)){
            ret = ERROR_NULL_TEXT;
        }else if((null == url || url.trim().length() <= 0)  && (TYPE_SINA_WEIBO != type)){
            ret = ERROR_NULL_URL;
        }else if((null == imageUrl || imageUrl.trim().length() <= 0)  && (TYPE_SINA_WEIBO != type)){
            ret = ERROR_NULL_IMAGE_URL;
        }else if(null != url && !url.startsWith("http") && !(TYPE_SINA_WEIBO == type)) {
            ret = ERROR_INVALID_URL;
        }else if(null != imageUrl && !imageUrl.startsWith("http") ) {
            ret = ERROR_INVALID_IMAGE_URL;
        }else if((TYPE_SINA_WEIBO == type) && text.length() >= 2000){
            ret = ERROR_MAX_TEXT;
        }else if((TYPE_QQ == type) && (title.length() >= 30)){
            ret = ERROR_MAX_TITLE;
        }else if((TYPE_QQ == type) && (text.length() >= 40)){
            ret = ERROR_MAX_TEXT;
        }else if((TYPE_QZONE == type) && (title.length() >= 200)){
            ret = ERROR_MAX_TITLE;
        }else if((TYPE_QZONE == type) && (text.length() >= 600)){
            ret = ERROR_MAX_TEXT;
        }else if((TYPE_WECHAT == type) && (title.getBytes().length >= 512)){
            ret = ERROR_MAX_TITLE;
        }else if((TYPE_WECHAT == type) && (text.getBytes().length >= 1024)){
            ret = ERROR_MAX_TEXT;
        }else if((TYPE_WECHAT == type) && (imageUrl.getBytes().length >= 10 * 1024)){
            ret = ERROR_MAX_IMAGE;
        }else if((TYPE_WECHAT == type) && (url.getBytes().length >= 10 * 1024)){
            ret = ERROR_MAX_URL;
        }else{
            ret = ERROR_NONE;
        }
        
        return ret;
    }
    
    // 检查分享平台对应的客户端是否已安装
    public static boolean isPlatformInstalled(int type){
        // QQ and QZone both depend on the QQ client, WeChat and Moments on the WeChat client. The
        // answer comes from the static flags, so it stays false until scanInstalledPlatforms has
        // found the client; TYPE_DEFAULT and unknown types always give false.
        return (TYPE_QQ == type) || (TYPE_QZONE == type) ? isQQInstalled() : (TYPE_WECHAT == type) || (TYPE_WECHAT_MOMENTS == type) ? isWeChatInstalled() : (TYPE_SINA_WEIBO == type) ? isWeiboInstalled() : false;
    }
    
    /**
     * WeChat and Moments share as a web page with the link in url; QQ and QZone carry the link as
     * titleUrl; Weibo has no title or link field, so buildShareText folds the link into the text.
     * Other types get an empty ShareParams, not null.
     */
    private Platform.ShareParams buildShareParams(int type, String title, String text, String url, String imageUrl) {
        Platform.ShareParams sp = new Platform.ShareParams();
        
        if ((TYPE_WECHAT == type) || (TYPE_WECHAT_MOMENTS == type)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(title);
            sp.setText(text);
            sp.setUrl(url);
            sp.setImageUrl(imageUrl);
        } else if ((TYPE_QQ == type) || (TYPE_QZONE == type)) {
            sp.setTitle(title);
            sp.setTitleUrl(url);
            sp.setText(text);
            sp.setImageUrl(imageUrl);
        } else if (TYPE_SINA_WEIBO == type) {
            String sinaWeiboText = buildShareText(text, url);
            
            sp.setText(sinaWeiboText);
            sp.setImageUrl(imageUrl);
        }
        
        return sp;
    }
    
    /**
     * Fits text plus url into 140 characters. Example: a 150-character text and a 30-character url
     * make 180, so the text is cut to 140 - 30 - 2 = 108 characters, followed by the ellipsis, a
     * space and the url, 140 in all. A url longer than 140 is dropped and only the text, cut to
     * 140, is sent.
     */
    private String buildShareText(String text, String url){
        String shareText = text + url;
        
        if(url.length() > 140){
            shareText = text;
            if(text.length() > 140){
                shareText = text.substring(0, 140);
            }
        }else{
            if(shareText.length() > 140){
                shareText = shareText.substring(0, 140 - url.length() - 2) + "… " + url;
            }
        }
        
        return shareText;
    }

    public static boolean isQQInstalled() {
        return (qqInstalled == installedFlag ? true : false);
    }

    public static boolean isWeChatInstalled() {
        return (weChatInstalled == installedFlag ? true : false);
    }
    
    public static boolean isWeiboInstalled() {
        return (weiboInstalled == installedFlag ? true : false);
    }
    
    /**
     * Linear search of all installed packages for an exact package-name match; a null context or a
     * null or empty name returns false without querying the PackageManager.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if(null == context || null == packageName || packageName.length() <= 0) {
            return false;
        }
        
        boolean isInstalled = false;
        
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        
        if(null != packages) {
            for(int index = 0; index < packages.size(); index++) {
                if((packages.get(index).packageName).equals(packageName)) {
                    isInstalled = true;
                    break;
                }
            }
        }
        
        return isInstalled;
    }
    
    /**
     * Walks the installed packages once and sets a client's flag on a matching name: either of two
     * Weibo packages, any of three QQ packages, or the WeChat package. QZone has no package of its
     * own here and relies on the QQ flag; flags for clients not found keep their old value.
     */
    public static void scanInstalledPlatforms(Context context) {
        if(null == context) {
            return;
        }
        
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        String packageName = "";
        
        if(null != packages) {
            for(int index = 0; index < packages.size(); index++) {
                packageName = packages.get(index).packageName;
                
                if(packageName.equals("com.sina.weibo") || packageName.equals("com.sina.weibotab")) {
                    weiboInstalled = installedFlag;
                } else if (packageName.equals("com.tencent.mobileqq") ||
                           packageName.equals("com.tencent.hd.qq") ||
                           packageName.equals("com.tencent.minihd.qq")) {
                    qqInstalled = installedFlag;
                } else if (packageName.equals("com.tencent.mm")) {
                    weChatInstalled = installedFlag;
                }
            }
        }
    }
    
    /**
     * Posts the work with ThreadPoolManager.postMainThread. The popup is dismissed before the
     * callback runs, and an exception from either is caught and printed so it ends inside the
     * task.
     */
    private void notifyShareSuccess(final String message, final int type){
        ThreadPoolTask task = new ThreadPoolTask("shareSuccess") {
            @Override
            public void doTask(Object parames) {
                try {
                    if (null != sharePopup) {
                        sharePopup.dismiss();
                    }
                    
                    if (null != callback) {
                        callback.onShareSuccess(message, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        
        ThreadPoolManager.postMainThread(task);
    }
    
    /**
     * Same posting and exception handling as notifyShareSuccess, but the popup is not dismissed
     * here, so it stays open after a failure, cancel or validation error.
     */
    private void notifyShareFailure(final String message, final int type){
        ThreadPoolTask task = new ThreadPoolTask("shareFaile"){

            @Override
            public void doTask(Object parames) {
                try {
                    if(null != ShareManager.this.callback){
                        ShareManager.this.callback.onShareFailure(message, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        
        ThreadPoolManager.postMainThread(task);
    }
    
    /**
     * 分享结果回调接口
     *
     */
    public interface ShareCallback {
        /**
         * 分享成功回调接口
         * @param message
         * @param type
         */
        public void onShareSuccess(String message, int type);
        /**
         * 分享失败回调接口
         * @param message
         * @param type
         */
        public void onShareFailure(String message, int type);
    }
    
}
