/*
 * Shows a notice popup built from the NoticeBean passed in the intent extras. onCreate copies the
 * bean's fields and starts DownloadImageTask, which decodes bgUrl into imageBitmap on a background
 * thread and posts loaderId to mHandler. The handler then runs initUi on the main thread. initUi
 * cuts the image into a top strip and a bottom strip by percentage, sizes the scrolling text
 * between them, adds one button per NoticeButtonBean and shows or hides the close bar. Button
 * actions close the popup, open a URL in BaseWebViewActivity, or, by notice type, start an APK
 * download or open the link externally. Clicks and closes are reported through HomePageModel.
 */
package cn.teltaren.android.qtapplib.ui.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.NoticeBean;
import cn.teltaren.android.qtapplib.bean.NoticeButtonBean;
import cn.teltaren.android.qtapplib.impl.CheckNewVersionImpl;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.model.NoticeReportModel;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * 公告通知
 *
 */
public class PublicNoticePopActivity extends BaseActivity {

	private TextView txt_content;
	private ImageView img_close;
	private LinearLayout linear_btns;
	private ImageView topImgView;
	private ImageView bottomImgView;
	private NoticeBean noticeBean;
	private String bgUrl;
	/**
	 * 0 hides the close bar and makes onKeyDown swallow Back.
	 */
	private int canClose;
	/**
	 * Percentage of the background image height cut off as the top strip.
	 */
	private float topScale;
	/**
	 * Percentage of the background image height used for the bottom strip and the button row.
	 */
	private float bottomScale;
	private String content;
	private String noticeId;
	private NoticeReportModel mNoticeModel;
	private RelativeLayout mpublic_activity_pop_lay_close_id;
	/**
	 * Created in onCreate with the activity's LoaderManager; used only for type 1 downloads.
	 */
	private CheckNewVersionImpl checkNewVersion;
	private FrameLayout frameLayout;
	private Bitmap imageBitmap;
	private ImageView img_bg;
	/**
	 * Message code posted once the image is decoded; the handler answers it by running initUi.
	 */
	private final int loaderId = 100;

	/**
	 * Limits in dp. Width caps the background image, and height bounds the text area; the _PAD
	 * pair applies on pad builds.
	 */
	private final int MAX_WIDTH = 270;
	private final int MAX_HEIGHT = 380;
	
	private final int MAX_WIDTH_PAD = 400;
	private final int MAX_HEIGHT_PAD = 560;

	/**
	 * Set by initUi when the image is wider than the limit. Both crop helpers then scale the whole
	 * bitmap to bgImgWidth x bgImgHeight before cutting.
	 */
	private boolean isNeedScale = false;

	private HomePageModel mHomePageModel;
	/**
	 * Created on the main thread, so initUi runs there even though the message is sent from the
	 * download thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case loaderId:
				initUi();
				break;
			default:
				break;
			}

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.MyDialogTopRight);
		setContentView(R.layout.public_notice_pop_layout);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		noticeBean = (NoticeBean) bundle.get("noticeBean"); 

		if( noticeBean == null ){
			// Without a bean nothing is set up, so the layout stays empty.
			return ;
		}

		bgUrl = noticeBean.getBgUrl();
		canClose = noticeBean.getCanClose();


		content = noticeBean.getContent();
		noticeId = noticeBean.getNoticeId();
		
		topScale = noticeBean.getTopScale();
		bottomScale = noticeBean.getBottomScale();
		mpublic_activity_pop_lay_close_id = (RelativeLayout)findViewById(R.id.public_activity_pop_lay_close_id);
		
		txt_content = (TextView)findViewById(R.id.txt_content);
		img_close = (ImageView)findViewById(R.id.img_close);
		linear_btns= (LinearLayout)findViewById(R.id.linear_btns);
		frameLayout = (FrameLayout)findViewById(R.id.frame_layout);
		topImgView = (ImageView)findViewById(R.id.top_img);
		bottomImgView = (ImageView)findViewById(R.id.bottom_img);
		
		LoadImage();

		checkNewVersion = new CheckNewVersionImpl(this, this, null);
		LoaderManager lm = getLoaderManager();
		checkNewVersion.setLoaderManager(lm);
	}


	/**
	 * Pixel size of the decoded image, set by loadImageFromNetwork and reduced by initUi when too
	 * wide.
	 */
	private int bgImgHeight = 0;
	private int bgImgWidth = 0;
	private void initUi() {

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int showWidth = wm.getDefaultDisplay().getWidth();
		int showHeight = wm.getDefaultDisplay().getHeight();
		img_bg_width = showWidth - DimensionUtil.dip2px(this, 100);
		img_bg_height = img_bg_width * MAX_HEIGHT / MAX_WIDTH;
		//设置成宽高的比例是一样的
		int maxWidth=MAX_WIDTH;
		if(ProjectConfig.IS_PAD_PROJECT){
			maxWidth=MAX_WIDTH_PAD;
		}else{
			maxWidth=MAX_WIDTH;		
		}
			
		// Shrinks the size keeping the aspect ratio. For example, with a limit of 540 px, a
		// 1080x1520 image becomes 540x760.
		if (bgImgWidth > DimensionUtil.dip2px(this,maxWidth)) {
			bgImgHeight = bgImgHeight * DimensionUtil.dip2px(this,maxWidth) / bgImgWidth;
			bgImgWidth = DimensionUtil.dip2px(this,maxWidth);
			isNeedScale = true;
		}
		
		if (content != null && content.length() > 0) {

			// topScale is a float, so the division keeps fractions. 30 of 760 gives a 228 px top
			// strip.
			int topHeight = (int) (bgImgHeight * (topScale/100));
			int topWidth=bgImgWidth;
			Bitmap bitmap = centerSquareScaleBitmap(topImgView,imageBitmap, topHeight,topWidth);
			topImgView.setImageBitmap(bitmap);
			if(ProjectConfig.IS_PAD_PROJECT){
				topImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			int bottomHeight = (int) (bgImgHeight * (bottomScale/100));
			int x=(int)bottomImgView.getX();
			// The bottom strip is cut from the end of the image. With bottomScale 20 and height
			// 760 it is 152 px tall and starts at y=608.
			int y=bgImgHeight-bottomHeight;
			Bitmap bitmapBottom = centerSquareScaleBitmapBottom(x,y,imageBitmap,bottomHeight,bgImgWidth);

			bottomImgView.setImageBitmap(bitmapBottom);
			if(ProjectConfig.IS_PAD_PROJECT){
				bottomImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) txt_content.getLayoutParams();
			int height;
			if(ProjectConfig.IS_PAD_PROJECT){
				// Text may scroll within what the dp height limit leaves after the two image
				// views' current heights.
				height = DimensionUtil.dip2px(this, MAX_HEIGHT_PAD) - topImgView.getHeight() - bottomImgView.getHeight();
				txt_content.setTextSize(20);
			}else{
				height = DimensionUtil.dip2px(this, MAX_HEIGHT) - topImgView.getHeight() - bottomImgView.getHeight();	
			}
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if(ProjectConfig.IS_PAD_PROJECT){
				params.width = bgImgWidth;
			}else{
				params.width = bottomImgView.getWidth(); 	
			}
			txt_content.setLayoutParams(params);
			txt_content.setMaxHeight(height);
			txt_content.setBackgroundColor(Color.WHITE);
			txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		} else {
			Bitmap bitmap = centerSquareScaleBitmap(topImgView,imageBitmap, bgImgHeight,bgImgWidth);
			topImgView.setImageBitmap(bitmap);
			if(ProjectConfig.IS_PAD_PROJECT){
				topImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		}
		FrameLayout.LayoutParams bottomParams = (android.widget.FrameLayout.LayoutParams) linear_btns.getLayoutParams();
		// The button row is as tall as the bottom strip.
		bottomParams.height = (int) (bgImgHeight * (bottomScale/100));
		linear_btns.setLayoutParams(bottomParams);



		//公告按钮
		if (noticeBean.getButtons() != null && noticeBean.getButtons().size() > 0) {
			// Clears any children from the layout before one button per bean is added.
			linear_btns.removeAllViews();
			List<NoticeButtonBean> btns = noticeBean.getButtons();
			for (int i = 0; i < btns.size(); i++) {
				final NoticeButtonBean btn = btns.get(i);
				Button codeBtn = new Button(this);
				setBtnAttribute(codeBtn, btn);
				linear_btns.addView(codeBtn);
			}
		}
		txt_content.setText(content);
		if(ProjectConfig.IS_PAD_PROJECT){
			mpublic_activity_pop_lay_close_id.setPadding(12, 0, (int) (showWidth*.25), 4);
			mpublic_activity_pop_lay_close_id.requestLayout();
		}
		if( canClose == 0 ){
			mpublic_activity_pop_lay_close_id.setVisibility(View.GONE);
		} else {
			mpublic_activity_pop_lay_close_id.setVisibility(View.VISIBLE);
		}
		//关闭
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportOnClickCloseNoticeAction();
				PublicNoticePopActivity.this.finish();
			}
		});
		// Tapping the top strip opens the background image URL itself in the web view and closes
		// the popup.
		topImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublicNoticePopActivity.this, BaseWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", bgUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				reportOnClickNoticeAction();
				finish();
			}
		});
	}


	/**
	 * Styles a button and binds its click to the bean's action and link. Weight 1 makes all
	 * buttons share the row width equally.
	 */
	private void setBtnAttribute(Button codeBtn, final NoticeButtonBean btn) {
		if (codeBtn == null) {
			return;
		}
		final int action = btn.getAction();
		final String link = btn.getLink();
		codeBtn.setTextColor(Color.WHITE);
		codeBtn.setBackgroundColor(Color.TRANSPARENT);
		codeBtn.setGravity(Gravity.CENTER);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		codeBtn.setLayoutParams(params);
		codeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action 1 closes without reporting an event.
				if(action == 1){
					PublicNoticePopActivity.this.finish();
				}else if( action == 2 ){
					//url
					Intent intent = new Intent(PublicNoticePopActivity.this, BaseWebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", link);
					intent.putExtras(bundle);
					startActivity(intent);
					reportOnClickNoticeAction();
					finish();
				} else {
					// For type 1, a non-empty link starts the APK download, and the listener is
					// removed so repeat taps do not start another download. With at most one
					// button the popup stays open, and with no link nothing happens. Type 2 opens
					// the link in an external viewer. All other cases then close the popup.
					if( 1 == noticeBean.getType() ){
						if( link != null && link.length() > 0 ){
							checkNewVersion.downloadApk(link);
							ToastUtils.showLongToast(PublicNoticePopActivity.this,"开始下载新版应用!");
							v.setOnClickListener(null);
							if( noticeBean.getButtons() != null && noticeBean.getButtons().size() <= 1 ){
								return;
							}
						} else {
							return;
						}
					} else if ( 2 == noticeBean.getType() ){
						if( link != null && link.length() > 0 ){
							Uri uri = Uri.parse(link);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent); 
						}
					}
					PublicNoticePopActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		reportOnClickCloseNoticeAction();
		super.onBackPressed();
	}

	/**
	 * Lazily creates the model; this event marks a click-through, the close variant below marks a
	 * dismissal.
	 */
	private void reportOnClickNoticeAction() {
		if (mHomePageModel == null) {
			mHomePageModel = new HomePageModel(this);
		}
		mHomePageModel.reportEvent1001009();
	}

	private void reportOnClickCloseNoticeAction() {
		if (mHomePageModel == null) {
			mHomePageModel = new HomePageModel(this);
		}
		mHomePageModel.reportEvent1001010();
	}

	public void LoadImage() {
		DownloadImageTask downloadImageTask = new DownloadImageTask();
		downloadImageTask.execute(bgUrl);
	}

	/**
	 * The UI is built from the handler message, not from onPostExecute. When the image could not
	 * be loaded, onPostExecute closes the popup, which has nothing to show.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void,String> {

		@Override
		protected String doInBackground(String... params) {
			return loadImageFromNetwork(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// null means the download or decode failed, and the popup is closed, since initUi
			// never ran.
			if (result == null) {
				finish();
			}
		}
	}
	private int img_bg_width;
	private int img_bg_height;
	

	/**
	 * Decodes the image into imageBitmap, stores its size, then posts loaderId. Any failure,
	 * including a decode that returns null, is caught and no message is sent, so initUi never
	 * runs; the null result then closes the popup. Without a content length (-1, e.g. chunked) the
	 * stream gets a default buffer.
	 */
	private String loadImageFromNetwork(String imageUrl) {
		String result = null;
	    try {
	       
	         URL url = new URL(imageUrl);
	             
	          
	          URLConnection conn = url.openConnection();
	 
	          // The cast makes any non-HTTP URL throw; that is caught below and gives a null
	          // result.
	          int length=((HttpURLConnection) conn).getContentLength();
	          conn.connect();
	          InputStream inputStream = conn.getInputStream();
	          BufferedInputStream s=new BufferedInputStream(inputStream,length > 0 ? length : 8192);
              imageBitmap = BitmapFactory.decodeStream(s);
	          s.close();
	          inputStream.close();
	         
	          int imgHeight=imageBitmap.getHeight();
	          int imgWidth=imageBitmap.getWidth();
	         
	          result = "高度是"+imgHeight+"宽度是"+imgWidth;
	          DebugUtils.d("noticePop","ssssssssssss:"+result);
	          // Sizes are stored before the message is sent, so initUi reads the values from this
	          // download.
	          bgImgHeight = imgHeight;
			  bgImgWidth = imgWidth;
	          Message message = Message.obtain();
  			  message.what = loaderId;
  			  mHandler.sendMessage(message);
	          
	      } catch (Exception e) {
	          e.printStackTrace();
	          result = null;
	      }
	    
	     return result;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed when closing is not allowed, or for a type 1 notice with at most one
		// button (none when the list is null).
		if( keyCode == KeyEvent.KEYCODE_BACK && (canClose == 0 || (1 == noticeBean.getType() && (noticeBean.getButtons() == null || noticeBean.getButtons().size() <= 1) ) ) ){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
  /**
   * 顶部图片处理
   * @param view
   * @param imgbitMap
   * @param height
   * @param width
   * @return
   */
	public Bitmap centerSquareScaleBitmap(View view,
			Bitmap imgbitMap,int height,int width) {

		// Cuts a width x height region starting at the view's current position, from the scaled
		// copy when isNeedScale is set. Returns null for a missing bitmap, a non-positive size, or
		// a region outside the bitmap.
		if (imgbitMap == null || height <= 0 || width<=0) {
			return null;
		}

		

		int w = imgbitMap.getWidth();
		int h = imgbitMap.getHeight();
		
		

		Bitmap widthScale = null;

		if (isNeedScale) {
			try {
				widthScale = Bitmap.createScaledBitmap(imgbitMap,bgImgWidth, bgImgHeight, true);
			} catch (Exception e) {
				return null;
			}
		}

		try {

			if (widthScale == null) {
				return Bitmap.createBitmap(imgbitMap, (int)view.getX(), (int) view.getY(), width, height);
			} else {
				Bitmap bitmap = Bitmap.createBitmap(widthScale, (int)view.getX(), (int) view.getY(), width, height);
				// The scaled copy is only an intermediate and is recycled once the region is cut
				// from it.
				widthScale.recycle();
				widthScale = null;
				return bitmap;
			}
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * 底部图片处理
	 * @param x
	 * @param y
	 * @param imgbitMap
	 * @param height
	 * @param width
	 * @return
	 */
	public Bitmap centerSquareScaleBitmapBottom(int x,int y,Bitmap imgbitMap,int height,int width) {

		// Same as centerSquareScaleBitmap, but the region starts at the given x and y instead of a
		// view's position.
		if (imgbitMap == null || height <= 0 || width<=0) {
			return null;
		}

		

		int w = imgbitMap.getWidth();
		int h = imgbitMap.getHeight();
		
		

		Bitmap widthScale = null;

		if (isNeedScale) {
			try {
				widthScale = Bitmap.createScaledBitmap(imgbitMap,bgImgWidth, bgImgHeight, true);
			} catch (Exception e) {
				return null;
			}
		}

		try {

			if (widthScale == null) {
				return Bitmap.createBitmap(imgbitMap, x,y, width, height);
			} else {
				Bitmap bitmap = Bitmap.createBitmap(widthScale,x,y, width, height);
				widthScale.recycle();
				widthScale = null;
				return bitmap;
			}
		} catch (Exception e) {
			return null;
		} 
	}

}
