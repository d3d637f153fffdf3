package cn.teltaren.android.qtapplib.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.AppInfoBeanForWebView;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBeanForWebView;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ShareCallback lets ShareManager and the image bridge report results back through
 * this object.
 */
public class WebViewJsBridge implements ShareManager.ShareCallback {
    private WebView webView;
    private BaseWebViewActivity activity;
    private WebImageBridge listener;

    public WebViewJsBridge(BaseWebViewActivity activ, WebView view, WebImageBridge bridge) {
        activity = activ;
        webView = view;
        this.listener = bridge;
    }

    /**
     * Per-command reply target, read later by callJs and the share callbacks, possibly after
     * another command has changed it.
     */
    private String callbackName = "";
    private String callbackParam = "";

    public void handleJsCall(String content) {
        // Text without the scheme is ignored; otherwise the first nine characters are dropped and
        // the rest is Base64-decoded with the platform's default charset.
        if (content != null && content.contains("qfdapp://")) {
            content = content.substring("qfdapp://".length());
            byte[] bytes = content.getBytes();
            byte[] decoded = Base64.decode(bytes, Base64.DEFAULT);
            content = new String(decoded);
            DebugUtils.printLogE("WebViewInterface", "content:" + content);
            try {
                JSONObject json = new JSONObject(content);
                // A missing "key" throws JSONException, which reaches the catch below, so nothing
                // runs.
                String key = json.getString("key");
                JSONObject params = null;
                if (!json.isNull("params")) {

                    // getString also accepts an embedded object, so params may be sent either as a
                    // JSON object or as a string holding one.
                    params = new JSONObject(json.getString("params"));
                }
                // Reset first so a command without a callback can't reply to the previous
                // command's function.
                callbackName = "";
                callbackParam = "";
                if (!json.isNull("callback")) {
                    callbackName = json.getString("callback");
                }
                if (!json.isNull("callbackPara")) {
                    callbackParam = json.getString("callbackPara");
                }
                DebugUtils.printLogE("WebViewInterface", "key:" + key);
                if (key != null) {
                    if (key.equals("camera")) {
                        DebugUtils.printLogE("WebViewInterface", "camera!!!");
                        // The listener is given this bridge so camera or selector results can
                        // reply to the page.
                        listener.setUploadCallback(this);
                        listener.openCamera();
                    } else if (key.equals("photoUpload")) {
                        listener.setUploadCallback(this);
                        listener.openImageSelector(9);
                    } else if (key.equals("photoSave")) {
                        // A missing "url" in params throws and reaches the catch; an empty one is
                        // skipped.
                        String imgUrl = null;
                        if (params != null) {
                            imgUrl = params.getString("url");
                        }
                        if (!StringUtils.isEmpty(imgUrl)) {
                            listener.downloadImage(imgUrl);
                        }
                    } else if (key.equals("alert")) {
                        if (params != null) {
                            String title = params.getString("title");
                            String msg = params.getString("msg");
                            AlertDialogUtil.showAlertDialog(activity, title, msg, "确定", null);
                        }
                    } else if (key.equals("nav")) {
                        String btnText = "";
                        if (params != null && !params.isNull("text")) {
                            btnText = params.getString("text");
                        }
                        String btnImg = "";
                        if (params != null && !params.isNull("icon")) {
                            btnImg = params.getString("icon");
                        }
                        listener.setCancelCallback(this);
                        // The title button is bound to callbackName, and an absent text or icon is
                        // passed as an empty string.
                        activity.updateTitleRightButton(btnText, btnImg, callbackName);
                    } else if (key.equals("share")) {
                        if (params != null) {
                            // "type" is required; "desc" goes in as the share title, "link" as the
                            // URL and "image" as the image URL, each null when absent, while
                            // "text" defaults to an empty string.
                            int type = params.getInt("type");
                            String title = params.isNull("desc") ? null : params.getString("desc");
                            String url = params.isNull("link") ? null : params.getString("link");
                            String image_url = params.isNull("image") ? null : params.getString("image");
                            String text = params.isNull("text") ? "" : params.getString("text");

                            ShareManager shareMgr = new ShareManager(this);
                            shareMgr.share(activity, R.id.webview_parent_layout, type, title, text, url, image_url);
                        }
                    } else if (key.equals("closeWebview")) {
                        activity.finish();
                    } else if (key.equals("goToCourseView")) {
                        // "version" is read from the top-level JSON, not params; 2 or more uses
                        // "Id"/"Type" with types 1 to 4, lower versions use
                        // "courseId"/"courseType" with types 1 and 2.
                        int version = Integer.parseInt(json.getString("version"));
                        if (version >= 2) {
                            if (params != null) {
                                String Id = params.getString("Id");
                                int Type = params.getInt("Type");
                                // Type 2 opens the series intro, 1 the course intro, 3 the teacher
                                // page and 4 the topic detail; any other value only toasts.
                                if (Type == 2) {
                                    QFDIntentUtil.startCourseIntroduceSeriesActivity(activity, Id, Type);
                                } else if (Type == 1) {
                                    QFDIntentUtil.startCourseIntroduceActivity(activity, Id, Type);
                                } else if (Type == 3) {
                                    QFDIntentUtil.startTeacherHomePageActivity(activity, Id);
                                } else if (Type == 4) {
                                    QFDIntentUtil.startTopicCourseDetailActivity(activity, Id);
                                } else {
                                    ToastUtils.toastShort(activity, "CourseType err:" + Type);
                                }
                            }
                        } else {
                            if (params != null) {
                                String Id = params.getString("courseId");
                                int Type = params.getInt("courseType");
                                if (Type == 2) {
                                    QFDIntentUtil.startCourseIntroduceSeriesActivity(activity, Id, Type);
                                } else if (Type == 1) {
                                    QFDIntentUtil.startCourseIntroduceActivity(activity, Id, Type);
                                } else {
                                    ToastUtils.toastShort(activity, "CourseType err:" + Type);
                                }
                            }
                        }
                    } else if (key.equals("getCurrentUserInfo")) {
                        sendUserInfo();
                    } else if (key.equals("toast")) {
                        if (params != null) {
                            // optString yields "" for absent keys instead of throwing, and this
                            // key shows the same dialog as "alert".
                            String title = params.optString("title");
                            String msg = params.optString("msg");
                            AlertDialogUtil.showAlertDialog(activity, title, msg, "确定", null);
                        }
                    } else if (key.equals("getAppInfo")) {
                        sendAppInfo();
                    } else if (key.equals("openWebView")) {
                        if (params != null) {
                            openWebViewPage(params.optString("url"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The toast shows the decoded command text, and the exception is also reported.
                ToastUtils.toastShort(activity, "WebView Code err:" + content);
                ReportHelper.reportCaughtException(e, ReportHelper.getReportIdG());
            }
        }
    }

    private void sendUserInfo() {
        UserInfoBeanForWebView userInfo = new UserInfoBeanForWebView();
        userInfo.setUid(UserInfoHelper.getUserInfo().getUid());
        userInfo.setRole(UserInfoHelper.getUserInfo().getRole());
        // Display name is the school name, falling back to the user's name when the school name is
        // empty.
        userInfo.setDisplayName(StringUtils.isEmpty(UserInfoHelper.getUserInfo().getSchoolName()) ? UserInfoHelper.getUserInfo().getName() : UserInfoHelper.getUserInfo().getSchoolName());
        userInfo.setSchoolCode(UserInfoHelper.getUserInfo().getSchoolCode());
        userInfo.setUserPic(UserInfoHelper.getUserInfo().getHeadImg());
        userInfo.setAccess_token(UserInfoHelper.getUserInfo().getAccess_token());
        String info = new Gson().toJson(userInfo);
        callJs(info);
    }

    private void sendAppInfo() {
        AppInfoBeanForWebView appInfo = new AppInfoBeanForWebView();
        appInfo.setAppVersion(DeviceUtils.getVersionName(activity));
        appInfo.setBuildNo(DeviceUtils.getBuildNo(activity));
        appInfo.setAppName(DeviceUtils.getApplicationName());
        String info = new Gson().toJson(appInfo);
        callJs(info);
    }

    /**
     * data is placed into the call as raw JSON text and callbackParam as a raw JavaScript
     * expression; for example, callback "onInfo" with param "'x'" loads
     * javascript:onInfo({...},'x').
     */
    public void callJs(String data) {
        if (webView != null) {
            if (StringUtils.isEmpty(callbackParam)) {
                webView.loadUrl("javascript:" + callbackName + "(" + data + ")");
            } else {
                webView.loadUrl("javascript:" + callbackName + "(" + data + "," + callbackParam + ")");
            }
        }
    }

    @Override
    public void onShareSuccess(String message, int requestCode) {
        if (webView != null) {
            if (StringUtils.isEmpty(callbackParam)) {
                // The first argument is 1 for success and 0 for failure, followed by the request
                // code, then callbackParam if one was given.
                webView.loadUrl("javascript:" + callbackName + "(1," + String.valueOf(requestCode) + ")");
            } else {
                webView.loadUrl("javascript:" + callbackName + "(1," + String.valueOf(requestCode) + "," + callbackParam + ")");
            }
        }
        // Blank or null messages show no toast.
        if (message != null && message.trim().length() > 0) {
            ToastUtils.showLongToast(activity, message);
        }
    }

    @Override
    public void onShareFailure(String message, int requestCode) {
        if (webView != null) {
            if (StringUtils.isEmpty(callbackParam)) {
                webView.loadUrl("javascript:" + callbackName + "(0," + String.valueOf(requestCode) + ")");
            } else {
                webView.loadUrl("javascript:" + callbackName + "(0," + String.valueOf(requestCode) + "," + callbackParam + ")");
            }
        }
        if (message != null && message.trim().length() > 0) {
            ToastUtils.showLongToast(activity, message);
        }
    }

    private void openWebViewPage(String url) {
        // The bridge hands its page the user's token: a page of another host than the one the app
        // opened opens outside the app
        String host = Uri.parse(String.valueOf(activity.getIntent().getStringExtra(BaseWebViewActivity.URL_TAG))).getHost();
        // An extra that was never set becomes the string "null", whose host is null, so every link
        // then opens outside; a link without a host also never matches.
        if (host == null || !host.equalsIgnoreCase(Uri.parse(url).getHost())) {
            try {
                // The catch covers the case where no app can handle the link.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Same-host links open in a new BaseWebViewActivity, with the link under the bundle key
        // "url".
        Intent intent = new Intent(activity, BaseWebViewActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("url", url);
        intent.putExtras(mBundle);
        activity.startActivity(intent);
    }
}
