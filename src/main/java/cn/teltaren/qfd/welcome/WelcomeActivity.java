/*
 * Splash entry screen that, on each resume, routes straight to the beginner guide, the login
 * screen or the main screen, then finishes itself. The guide is chosen only when the preference
 * for the current version name is set and guideImages is non-empty. Otherwise login is chosen
 * until login is complete, and the main screen after that.
 */
package cn.teltaren.qfd.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.R;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {
	private static final int splashDelay = 3000;
	private Timer timer;
	private TimerTask splashTask = new TimerTask() {
		@Override
		public void run() {
			jumpToNextScreen();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Hides the status bar so the splash is shown full screen.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_layout);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Routing happens on every resume, and the finish() at its end keeps this screen out of
		// the back stack.
		jumpToNextScreen();
	}

	private void jumpToNextScreen() {
		if (ProjectConfig.DEBUG_MODE) {
			// Debug builds show the version name as a toast, which stays visible after the
			// activity finishes.
			Toast.makeText(this, DeviceUtils.getVersionName(this),
					Toast.LENGTH_LONG).show();
		}

		if (AppPreferences.getInstance().getIsGuideShow(
				DeviceUtils.getVersionName(this))
				&& BeginnerGuideActivity.guideImages.length>0) {
			BeginnerGuideActivity.start(this);
		} else  {
			if (!AppPreferences.getInstance().getIsLoginComplete()) {
				Intent loginIntent = null;
				if (ProjectConfig.IS_PAD_PROJECT) {
					loginIntent = new Intent(
							"cn.teltaren.qfd.login.activity.LoginMainActivity");
				} else {
					loginIntent = new Intent(
							"cn.teltaren.qfdapp.login.activity.AppLoginMainActivity");
				}
				// CLEAR_TASK with NEW_TASK replaces the whole task with the login screen, so back
				// cannot return to the splash.
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(loginIntent);
			} else {
				MainActivity.start(this);
			}
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
