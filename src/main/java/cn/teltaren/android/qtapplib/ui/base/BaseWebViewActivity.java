/*
 * Shows a web page in a WebView, with a title bar, a progress bar and an empty view for load
 * errors. onCreate reads the url and title extras, builds the views and WebView settings, then
 * adds a UserId query parameter to the url and loads it. The nested WebViewClient routes links:
 * one custom scheme goes to WebImageBridge, web schemes stay in the view, and anything else goes
 * to an ACTION_VIEW intent. Blacklisted subrequests are answered with an empty response and
 * trigger a reload of the page. Time spent in the foreground is added up across onResume and
 * onPause and reported through HomePageModel when the page is left. Image picker and camera
 * results are handed back to the bridge.
 */
package cn.teltaren.android.qtapplib.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.impl.WebImageBridge;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.service.APKDownloadService;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.UrlBlacklist;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import java.net.URL;
import java.util.ArrayList;

public class BaseWebViewActivity extends BaseActivity implements View.OnClickListener{

	public final static String URL_TAG = "url";
    public final  static String TITLE="title";
	private RelativeLayout titleLayout;
	private View empty;
	private ImageView imgLoadEmpty;
	private ProgressBar progressbar;
	private RelativeLayout webview_parent_layout;
	private String mTitle = new String();
	private String urlLink = "www.baidu.com";
	private WebView webView;
	private WebSettings webSettings;
	private Context mContext;
	private TextView webViewTitle,txt_back;
	private WebChromeClient chromeClient = null;
    /**
     * Built once, when the activity object is created, from the uid of the stored user info;
     * onCreate appends it to every loaded url.
     */
    private final  String REQUEST_PROPERTY = "UserId="+ UserInfoHelper.getUserInfo().getUid();
    private Bundle bundle;
    /**
     * Set by onReceivedError and read and cleared by onPageFinished, so a failed load keeps the
     * empty view visible after the page finishes.
     */
    private boolean isloadfail = false;
    private long entryTime;
    /**
     * Milliseconds spent in the foreground during earlier visible periods; the current period is
     * added from entryTime when it is reported.
     */
    private long distanceTime;

    //右上角功能按钮controller
    private TextView    webview_title_right_tv;
    private View    webview_title_right_bt;

    
    WebImageBridge webViewCallBack;
    
    private HomePageModel mHomePageModel;
    
    private Handler mLoadUrlHandler = new Handler();
    
    /**
     * 重置url参数执行load的事件
     */
    private Runnable loadUrlRunnable = new Runnable() {

        @Override
        public void run() {
            // urlLink is the final url built in onCreate, including the UserId parameter and any
            // fragment.
            if(webView != null && urlLink != null && !urlLink.equals("")) {
                webView.loadUrl(urlLink);
            }
        }
    };
    /**
     * 调用goback方法之后，延迟调用js的onloadWithGoback()
     */
    private Runnable onloadWithGoBackRunnable = new Runnable() {
        @Override
        public void run() {
            if(webView != null) {
                webView.loadUrl("javascript:onloadWithGoback()");
            }
        }
    };
	
	WebViewClient mWebViewClient = new WebViewClient(){
        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
            WebResourceResponse response = null;
            // This callback runs off the main thread, so the reload is posted to the handler
            // instead of being done here.
            boolean flag = UrlBlacklist.isInUrlBlacklist(url);
            if(flag) {
                // Removing the pending callback first means a burst of blacklisted requests gives
                // one reload, 500 ms after the last of them.
                mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
                mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);
                // A response with null mime type, encoding and data stands in for the blocked
                // resource.
                response = new WebResourceResponse(null,null,null);
            } else {
                response =  super.shouldInterceptRequest(view,url);
            }
            return response;
        }
        
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Compared in lower case, so the scheme prefix matches whatever its case.
			if (url != null && url.toLowerCase().startsWith("qfdapp://")) {
				webViewCallBack.handleAction(url);
			} else {
				Uri uri = Uri.parse(url);
				try {
					// A url without a scheme makes getScheme() return null, and the resulting
					// exception is caught below; so is a failure to find an activity for the
					// intent.
					if (uri.getScheme().equalsIgnoreCase("http")
							|| uri.getScheme().equalsIgnoreCase("https")
							|| uri.getScheme().equalsIgnoreCase("ftp")) {

						view.loadUrl(url);
					} else {
						Intent intent = new Intent();
						intent.setData(Uri.parse(url));
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Always true, so the WebView never navigates by itself; each url is loaded or
			// dispatched explicitly above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (webView != null) {
				progressbar.setVisibility(View.GONE);
				if (isloadfail) {
					empty.setVisibility(View.VISIBLE);
					isloadfail = false;
				} else {
					webView.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					isloadfail = false;
				}
				// Network images are blocked in initWebViewSetting and only allowed once a page
				// has finished loading.
				webSettings.setBlockNetworkImage(false);
				String title = webView.getTitle();
				if (title != null) {
					// Titles longer than 8 characters hide the back label to leave room for the
					// title; the same rule is used in onReceivedTitle and initView.
					if (title.length() > 8) {
						txt_back.setVisibility(View.GONE);
					} else {
						txt_back.setVisibility(View.VISIBLE);
					}
					webViewTitle.setText(title);
				}

			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (webView != null) {
				progressbar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
				webViewTitle.setText("加载中");
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (webView != null) {
				isloadfail = true;
				webView.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.GONE);
				((TextView)empty.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
				((ImageView)empty.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
				empty.setOnClickListener(BaseWebViewActivity.this);
				empty.setVisibility(View.VISIBLE);
			}
		}
		
        @Override
        public void onReceivedSslError(WebView view,
                SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load; the page then reaches onReceivedError or shows
            // nothing.
            handler.cancel();
        }
	};

	WebChromeClient mChromeClient = new WebChromeClient(){

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (title != null) {
				if (title.length() > 8) {
					txt_back.setVisibility(View.GONE);
				} else {
					txt_back.setVisibility(View.VISIBLE);
				}
				webViewTitle.setText(title);
			}
		}
	};
	
	DownloadListener mDownloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String apkName, String mimeType, long contentLength) {
			Intent service = new Intent(BaseWebViewActivity.this, APKDownloadService.class);
			service.putExtra("downloadUrl", url);
			// guessFileName builds the file name from the url, the apkName argument and the mime
			// type.
			service.putExtra("apkName", URLUtil.guessFileName(url, apkName, mimeType));
			startService(service);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.basewebview_activity);
        mHomePageModel = new HomePageModel(this);
		// initPara must run before initView and initWebViewSetting, because they read mTitle and
		// mContext set there.
		initPara();
		initView();
		initWebViewSetting();
        URL url = null;
        try {
            // java.net.URL needs a protocol; when no url extra is given the default urlLink has
            // none, so this throws and the activity reports the entry and closes.
            url = new URL(urlLink);
        } catch (Throwable e) {
            //统计
            mHomePageModel.reportBannerEntry(urlLink, distanceTime, "catch");
            finish();
            return;
        }

        int hashIndex = urlLink.indexOf('#');
        String fragment = hashIndex >= 0 ? urlLink.substring(hashIndex) : "";
        if (hashIndex >= 0) {
            urlLink = urlLink.substring(0, hashIndex);
        }
        // getQuery comes from the URL parsed before the fragment was cut off, but it never
        // includes the fragment.
        String query = url.getQuery();
        if(!TextUtils.isEmpty(query)){
            String lastChar = null;
            try {
                lastChar = String.valueOf(query.charAt(query.length()-1));
            } catch (Throwable e) {
                finish();
                return;
            }

            // A query ending in "?" takes the parameter without a separator; a query with other
            // content gets "&"; an empty or missing query starts one with "?".
            if("?".equals(lastChar)){
                urlLink += REQUEST_PROPERTY;
            }else{
                urlLink += ("&"+REQUEST_PROPERTY);
            }
        }else{
            urlLink += ("?" + REQUEST_PROPERTY);
        }
        urlLink += fragment;
        DebugUtils.printLogE(urlLink);

        // The bridge is created before the first load, so shouldOverrideUrlLoading can hand
        // custom-scheme links to it.
        webViewCallBack = new WebImageBridge(this, webView);
		webView.loadUrl(urlLink);
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The WebView is detached from its parent and its clients are cleared before destroy(),
		// and the field is nulled; the clients' callbacks check webView for null.
		webview_parent_layout.removeView(webView);
		webView.setWebViewClient(null);
		webView.setWebChromeClient(null);
		webView.removeAllViews();
		webView.freeMemory();
		webView.destroy();
		webView = null;
	}

	private void initPara() {
		mContext = this;
		bundle = getIntent().getExtras();
		// With no extras, mTitle stays empty and urlLink keeps its default, which makes onCreate
		// close the activity.
		if (bundle == null) {
			return;
		}
		if (bundle.containsKey(BaseWebViewActivity.TITLE)) {
			mTitle = bundle.getString(BaseWebViewActivity.TITLE);
		}
		if (bundle.containsKey(BaseWebViewActivity.URL_TAG)) {
			urlLink = bundle.getString(BaseWebViewActivity.URL_TAG);
		}
	}

	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		empty = findViewById(R.id.data_empty_layout);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		webview_parent_layout = (RelativeLayout) findViewById(R.id.webview_parent_layout);
		webView = (WebView) findViewById(R.id.webview);
		webViewTitle = (TextView) findViewById(R.id.webview_title);
		txt_back =(TextView) findViewById(R.id.btn_back_return);
        webview_title_right_tv = (TextView) findViewById(R.id.webview_title_right_tv);
        webview_title_right_bt = findViewById(R.id.webview_title_right_bt);


		if (mTitle != null) {
			if (mTitle.length() > 8) {
				txt_back.setVisibility(View.GONE);
			} else {
				txt_back.setVisibility(View.VISIBLE);
			}
			webViewTitle.setText(mTitle);
		}

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_back_close).setOnClickListener(this);
        findViewById(R.id.webview_title_right_bt).setOnClickListener(this);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebViewSetting() {

		webSettings = webView.getSettings();
		// 设置支持JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 设置是否支持密码保存
		webSettings.setSavePassword(false);
		// 设置是否支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Pages load text first; onPageFinished lifts this block.
		webSettings.setBlockNetworkImage(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 使用单列显示

		// HTML5添加列数自适应特性
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // All three file-access settings are turned off, so pages cannot read local files through
        // file URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // 数据库,APP缓存的相关设置
        String appCacheDir = mContext.getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(appCacheDir);
        // Limits the app cache to 5 MB (1024 * 1024 * 5 bytes).
        webSettings.setAppCacheMaxSize(1024*1024*5);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        String databaseCacheDir = mContext.getDir("databases", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databaseCacheDir);
        
		webView.requestFocus();
		webView.setInitialScale(80);
		
		// Removes these three named JavaScript interfaces, so no page script can reach them.
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.setWebViewClient(mWebViewClient);
		webView.setDownloadListener(mDownloadListener);
		webView.setWebChromeClient(mChromeClient);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the start of the current visible period; onPause adds its length to distanceTime.
        entryTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        distanceTime += System.currentTimeMillis() - entryTime;
    }

    @Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			// The back button first steps back through the page history; only with no history left
			// is the visit reported and the activity closed.
			if(!onBackBtClick()) {
                //统计
                mHomePageModel.reportBannerEntry(urlLink, System.currentTimeMillis() - entryTime + distanceTime, "自定义后退btn");
                finish();
            }
		} else if(v.getId() == R.id.btn_back_close) {
            mHomePageModel.reportBannerEntry(urlLink, System.currentTimeMillis() - entryTime + distanceTime, "自定义关闭btn");
            finish();
        } else if(v.getId() == R.id.webview_title_right_bt) {
            webViewCallBack.notifyCancel();
        } else if(v.getId() == R.id.data_empty_layout) {
            webView.loadUrl(urlLink);
        }
	}
	
	@Override
	public void onBackPressed()
	{
		if (!onBackBtClick()) {
			super.onBackPressed();
			//统计
            mHomePageModel.reportBannerEntry(urlLink, System.currentTimeMillis() - entryTime + distanceTime, "实体btn后退btn");
		}
	}

	private boolean onBackBtClick(){
		if(webView.canGoBack()){
            webView.goBack();
            // Removing the pending call first means quick repeated backs give one
            // onloadWithGoback() call, 500 ms after the last goBack().
            mLoadUrlHandler.removeCallbacks(onloadWithGoBackRunnable);
            mLoadUrlHandler.postDelayed(onloadWithGoBackRunnable, 500);
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case WebImageBridge.SELECT_IMAGE_REQUEST:

				if (data != null) {
					// Picker results arrive as a list of paths under "select_result"; an empty
					// list uploads nothing.
					ArrayList<String> tmpFiles = data.getStringArrayListExtra("select_result");
					if (tmpFiles != null && !tmpFiles.isEmpty()) {
						webViewCallBack.uploadImages(tmpFiles);
					}
				}

				break;
			case WebImageBridge.CAMERA_REQUEST:
				if (FileUtil.mTmpFile != null) {
					String tempFileName = FileUtil.mTmpFile.getAbsolutePath();
                    // The shared temp file is cleared before compression, so each camera result is
                    // handled only once.
                    FileUtil.mTmpFile = null;
                    changeProgessDialog("提示","上传图片中。。。");
					webViewCallBack.compressImage(tempFileName);
				}
				break;
			}
		}
	}
	public void updateTitleRightButton(String text, String btnImgDrawName, String callBackFunName)
	{
		// An image name takes priority over text; the text is used only when no image name is
		// given, and with neither the button is hidden.
		if (!StringUtils.isEmpty(btnImgDrawName))
		{
			int id = StringUtils.getIdByName(this, "drawable", btnImgDrawName);
			// An id above 0 means the drawable name resolved; otherwise the previous background
			// and text are kept, but the button is still shown.
			if (id > 0)
			{
				webview_title_right_tv.setBackgroundResource(id);
				webview_title_right_tv.setText("");
			}
			
			if (!StringUtils.isEmpty(callBackFunName))
			{
				// The callback name is kept as the button's tag; when no name is given, any
				// earlier tag is kept.
				webview_title_right_bt.setTag(callBackFunName.toString());
			}
			webview_title_right_bt.setVisibility(View.VISIBLE);
		}
		else if (!StringUtils.isEmpty(text))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				webview_title_right_tv.setBackground(null); //这个API从android4.1(API 16)开始才有
			}
			else
			{
				webview_title_right_tv.setBackgroundDrawable(null);
			}
			webview_title_right_tv.setText(text.toString());
			
			if (!StringUtils.isEmpty(callBackFunName))
			{
				webview_title_right_bt.setTag(callBackFunName.toString());
			}
			webview_title_right_bt.setVisibility(View.VISIBLE);
		}
		else
		{
			webview_title_right_bt.setVisibility(View.GONE);
		}
	}
}
