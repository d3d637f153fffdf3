/*
 * Shows a full-window popup for a pushed activity: a remote image, taken from the imgUrl extra,
 * with a close button. Tapping the image opens BaseWebViewActivity with the link and title extras.
 * Closing by button or by back also works. Each path reports its own action string through
 * NoticeReportModel, and the button and image paths also finish the popup. On pad builds the image
 * is fixed to 60% of the screen and the close bar is padded on the right.
 */
package cn.teltaren.android.qtapplib.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.model.NoticeReportModel;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;

/**
 * 活动推送
 */
public class PublicActivityPopActivity extends Activity {

	private ImageView imageIv, closeIv;
	private String title;
	/**
	 * Id from the intent, sent with every action report.
	 */
	private String noticeId;
	/**
	 * Created lazily by reportActvityPushUserAction on the first report.
	 */
	private NoticeReportModel mNoticeModel;
	private RelativeLayout mpublic_activity_pop_lay_close_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_activity_pop_layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		String imageUrl = getIntent().getStringExtra("imgUrl");
		title = getIntent().getStringExtra("title");
		noticeId = getIntent().getStringExtra("noticeId");
		final String link = getIntent().getStringExtra("link");
		
		mpublic_activity_pop_lay_close_id = (RelativeLayout)findViewById(R.id.public_activity_pop_lay_close_id);
		closeIv = (ImageView) findViewById(R.id.iv_close);
		imageIv = (ImageView) findViewById(R.id.iv_image);
		imageIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageIv.setAdjustViewBounds(true);
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int showWidth = mWindowManager.getDefaultDisplay().getWidth();
		int showHeight = mWindowManager.getDefaultDisplay().getHeight();
		// Caps the image at the screen size so FIT_CENTER with adjusted bounds keeps it on screen.
		imageIv.setMaxWidth(showWidth);
		imageIv.setMaxHeight(showHeight);
		if(ProjectConfig.IS_PAD_PROJECT){
			ViewGroup.LayoutParams params = imageIv.getLayoutParams();
			// For example, an 800x1280 screen gives a 480x768 image area and 160 px of right
			// padding on the close bar.
			params.width= (int) (showWidth*0.6);
			params.height= (int) (showHeight*0.6);
			imageIv.setLayoutParams(params);
			mpublic_activity_pop_lay_close_id.setPadding(12, 0, (int) (showWidth*.2), 4);
			mpublic_activity_pop_lay_close_id.requestLayout();
		}
		closeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each exit path reports a different action: "btn_close", "entry" or
				// "onBackPressed_close".
				reportActvityPushUserAction("btn_close");
				PublicActivityPopActivity.this.finish();
			}
		});
		ImageLoaderTools.displayImage(imageUrl, imageIv);
		imageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The link extra is captured as a final local, so the click uses the value read in
				// onCreate.
				Intent intent = new Intent(PublicActivityPopActivity.this, BaseWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", link);
				bundle.putString("title", title);
				intent.putExtras(bundle);
				startActivity(intent);
				reportActvityPushUserAction("entry");
				// The popup closes after handing off to the web view.
				finish();
			}

		});

	}

	@Override
	public void onBackPressed() {
		reportActvityPushUserAction("onBackPressed_close");
		super.onBackPressed();
	}

	private void reportActvityPushUserAction(String action) {
		if (mNoticeModel == null) {
			mNoticeModel = new NoticeReportModel();
		}
		// Every report from this popup passes 2 along with the intent's title and notice id.
		mNoticeModel.reportNoticeAction(2, title,
				noticeId, action);
	}
}
