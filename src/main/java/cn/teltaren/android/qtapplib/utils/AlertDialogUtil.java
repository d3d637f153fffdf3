/*
 * Builds and shows modal AlertDialogs: each dialog method creates a dialog, shows it, swaps in one
 * of a few fixed layouts, fills its text views and wires its buttons. A tap usually dismisses the
 * dialog first and then passes the clicked view to the caller's listener. Two static fields are
 * shared state: updateDialog holds at most one update or notice dialog, and myNeedForce records
 * whether the last update dialog was forced. The logout path goes from showExitDialog or
 * showTokenInvalidDialog through logoutLossResult and clearLoginInfoAndStartLogin, which clears
 * stored login data and opens the login screen unless a forced update dialog is still tracked. The
 * dialog methods touch views, so they belong on the UI thread.
 */
package cn.teltaren.android.qtapplib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.impl.MessagePushManager;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 功能描述 [统一弹出框]
 */
public class AlertDialogUtil {

	/**
	 * Ids of the two button views in public_title_dialog_of_two_button_orange; since listeners
	 * receive the clicked view, one shared listener can compare v.getId() with these to tell the
	 * two buttons apart.
	 */
	public static final int NAGETIVE_BUTTON_ID = R.id.tvNegative;
	public static final int POSITIVE_BUTTON_ID = R.id.tvPositive;
	/**
	 * True when the dialog last shown by showUpdateDialog hid its negative button; it is written
	 * only there, read only by clearLoginInfoAndStartLogin, and keeps its value after that dialog
	 * closes.
	 */
	private static boolean myNeedForce = false;
	/**
	 * Single slot for the dialog shown by showUpdateDialog or showNoticeDialog; null means the
	 * slot is free and a new one may open. It is cleared by their button handlers, by
	 * setUpdateDialog(null), and by clearLoginInfoAndStartLogin when it redirects to login.
	 */
	private static AlertDialog updateDialog = null;
	
	/**
	 * 弹出提示框，两颗按钮：取消与确认
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param negativeText
	 * @param positiveText
	 * @param negativeOnclickListener
	 * @param positiveOnclickListener
	 */
	public static void showAlertDialog(final Context context, final String title, final String content,
			final String negativeText, final String positiveText,
			final OnClickListener negativeOnclickListener,
			final OnClickListener positiveOnclickListener) {
		// Neither the back key nor a touch outside closes the dialog, so it only goes away through
		// one of the button handlers below.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// show() comes before setContentView because AlertDialog installs its own content on first
		// show, which would replace a layout set earlier; the findViewById calls likewise only
		// find these views after that.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_title_dialog_of_two_button_orange);
		TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tvContent);
		TextView tvNegative = (TextView) window.findViewById(R.id.tvNegative);
		TextView tvPositive = (TextView) window.findViewById(R.id.tvPositive);
		tvNegative.setText(negativeText);
		tvPositive.setText(positiveText);
		tvContent.setText(content);
		// A null or zero-length title hides the title view, so "" and null behave alike; content
		// gets the same treatment through StringUtils.isEmpty, after its text has already been
		// set.
		if(title==null || title.length()==0){
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setText(title);
		}
		if(StringUtils.isEmpty(content)){
			tvContent.setVisibility(View.GONE);
		}
		tvNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the caller's listener runs, so the listener may
				// open another dialog or finish the activity; a null listener makes the button
				// only close the dialog.
				dialog.dismiss();
				if (negativeOnclickListener != null) {
					negativeOnclickListener.onClick(v);
				}
			}
		});
		tvPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (positiveOnclickListener != null) {
					positiveOnclickListener.onClick(v);
				}
			}
		});
	}
	/**
	 * 弹出提示框，只有一颗确认按钮
	 * @param context
	 * @param title
	 * @param content
	 * @param positiveText
	 * @param positiveOnclickListener
	 */
	public static void showAlertDialog(final Context context, final String title, final String content,
			final String positiveText,
			final OnClickListener positiveOnclickListener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_title_dialog_of_two_button_orange);
		TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tvContent);
		TextView tvNegative = (TextView) window.findViewById(R.id.tvNegative);
		TextView tvPositive = (TextView) window.findViewById(R.id.tvPositive);
		// With one button, the negative view and the tvCutline view are both hidden, so the
		// positive button stands alone in the shared two-button layout.
		tvNegative.setVisibility(View.GONE);
		window.findViewById(R.id.tvCutline).setVisibility(View.GONE);
		tvPositive.setText(positiveText);
		tvContent.setText(content);
		if(title==null || title.length()==0){
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setText(title);
		}
		if(StringUtils.isEmpty(content)){
			tvContent.setVisibility(View.GONE);
		}
		// Same dismiss-then-callback order as the two-button overload.
		tvPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (positiveOnclickListener != null) {
					positiveOnclickListener.onClick(v);
				}
			}
		});
	}
	
	/**
	 * 弹出提示框，两颗按钮：取消与确认(可自定义)
	 * 
	 * @param context
	 * @param titleId
	 * @param contentId
	 * @param negativeId
	 * @param positiveId
	 * @param negativeOnclickListener
	 * @param positiveOnclickListener
	 */
	public static AlertDialog showAlertDialog(final Context context, final int titleId, final int contentId,
			final int negativeId, final int positiveId,
			final OnClickListener negativeOnclickListener,
			final OnClickListener positiveOnclickListener) {
		// Takes string resource ids and returns the showing dialog, so the caller can dismiss it
		// from code, which runs neither listener. Only titleId has a sentinel; contentId,
		// negativeId and positiveId go straight to TextView.setText(int) and must name real string
		// resources, as 0 or an unknown id makes the resource lookup throw.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_title_dialog_of_two_button_orange);
		TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tvContent);
		TextView tvNegative = (TextView) window.findViewById(R.id.tvNegative);
		TextView tvPositive = (TextView) window.findViewById(R.id.tvPositive);
		tvNegative.setText(negativeId);
		tvPositive.setText(positiveId);
		tvContent.setText(contentId);
		// titleId 0 hides the title; the content view is never hidden here, even for an empty
		// string resource.
		if(titleId==0){
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setText(titleId);
		}
		tvNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (negativeOnclickListener != null) {
					negativeOnclickListener.onClick(v);
				}
			}
		});
		tvPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (positiveOnclickListener != null) {
					positiveOnclickListener.onClick(v);
				}
			}
		});
		return dialog;
	}
	
	public static void exitClassDialog(final Context context, final String title, final String content,
			final String negativeText, final String positiveText,
			final OnClickListener negativeOnclickListener,
			final OnClickListener positiveOnclickListener) {
		// Uses exit_class_two_button_orange instead of the shared two-button layout.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.exit_class_two_button_orange);
		// After show(), the window attributes are widened to MATCH_PARENT in both directions, so
		// the layout is measured against the whole screen rather than the default dialog width.
		LayoutParams params =  window.getAttributes(); 
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		
		TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tvContent);
		TextView tvNegative = (TextView) window.findViewById(R.id.tvNegative);
		TextView tvPositive = (TextView) window.findViewById(R.id.tvPositive);
		tvNegative.setText(negativeText);
		tvPositive.setText(positiveText);
		tvContent.setText(content);
		// Unlike the overloads on the shared layout, an empty content string is shown as an empty
		// view, not hidden.
		if(title==null || title.length()==0){
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setText(title);
		}
		// A null listener gets a handler that only dismisses, so each button always closes the
		// dialog either way.
		if (negativeOnclickListener != null) {
			tvNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					negativeOnclickListener.onClick(v);
				}
			});
		} else {
			tvNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		
		if (positiveOnclickListener != null) {
			tvPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					positiveOnclickListener.onClick(v);
				}
			});
		} else {
			tvPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	

	/**
	 * 给按钮添加默认关闭效果
	 * 
	 * @param context
	 * @param content
	 * @param sureOnclickListener
	 * 
	 */
	public static void showAlertDialog(Context context, String content, OnClickListener sureOnclickListener) {
		// No title is shown, and the button texts come from R.string.cancle and R.string.sure;
		// cancel only closes the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_title_dialog_of_two_button_orange);
		TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tvContent);
		TextView tvNegative = (TextView) window.findViewById(R.id.tvNegative);
		TextView tvPositive = (TextView) window.findViewById(R.id.tvPositive);
		tvTitle.setVisibility(View.GONE);
		tvNegative.setText(R.string.cancle);
		tvPositive.setText(R.string.sure);
		tvContent.setText(content);
		tvNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// A null listener makes confirm only close the dialog as well.
		if (sureOnclickListener != null) {
			tvPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					sureOnclickListener.onClick(v);
				}
			});
		} else {
			tvPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	
	/**
	 * Session, login flag and push registration are cleared before the dialog appears, so the app
	 * is already logged out while the user has not yet tapped; content is a string resource id.
	 */
	public static void showTokenInvalidDialog(final Context context, int content) {		
		SessionFacade.logout();
		AppPreferences.getInstance().setIsLoginComplete(false);
		MessagePushManager.getInstance().logout(context);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// Full-screen public_dialog with its cancel button and login_btn_cutline hidden, leaving
		// one confirm button whose label is reset to R.string.sure.
		window.setContentView(R.layout.public_dialog);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width=LayoutParams.MATCH_PARENT;
		lp.height=LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.findViewById(R.id.login_btn_cancel).setVisibility(View.GONE);
		window.findViewById(R.id.login_btn_cutline).setVisibility(View.GONE);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		TextView sure = (TextView) window.findViewById(R.id.login_btn_confirmation);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm runs clearLoginInfoAndStartLogin, which repeats the three logout steps
				// above, also clears the stored user items and the in-memory user info, and then
				// may open login.
				dialog.dismiss();
				clearLoginInfoAndStartLogin(context);
			}
		});
		sure.setText(R.string.sure);
		msg.setText(content);
	}

	/**
	 * Logs out of push messaging while the user (whose alias is unbound) is still known, then
	 * clears the login flag, the stored user items and the in-memory user info.
	 */
	private static void clearLoginInfo(Context context){
		MessagePushManager.getInstance().logout(context);
		SessionFacade.logout();
		AppPreferences.getInstance().setIsLoginComplete(false);
		AppPreferences.getInstance().clearUserInfoItems();
		UserInfoHelper.setUserInfo(null);
	}
	/**
	 * 清空登入資訊跳轉处理
	 * @param context
	 */
	public static void clearLoginInfoAndStartLogin(Context context){
		// The stored login data is cleared in every case; only the jump to the login screen
		// depends on the update dialog check.
		clearLoginInfo(context);
		//如果没有强制更新的dialog，跳轉到登入頁
		if(null == updateDialog || !myNeedForce){
			// The redirect is skipped only when a dialog is tracked in the slot and the last
			// showUpdateDialog call was forced. Example: slot set and myNeedForce true, nothing
			// opens and the slot keeps its dialog; slot set with myNeedForce false, or slot null,
			// login opens and the slot is emptied. A notice dialog in the slot follows whatever
			// myNeedForce the last update call left, false if none was made.
			Intent intent = null;
			// Login is reached through an implicit intent action, one for the pad build and one
			// for the phone build, picked by ProjectConfig.IS_PAD_PROJECT.
			if(ProjectConfig.IS_PAD_PROJECT){
				intent = new Intent("cn.teltaren.qfd.login.activity.LoginMainActivity");
			}else{
				intent = new Intent("cn.teltaren.qfdapp.login.activity.AppLoginMainActivity");
			}
			// NEW_TASK lets a non-activity context start the activity, and together with
			// CLEAR_TASK it removes the task's existing activities, so back does not return to
			// logged-in screens.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
			// The slot is emptied without dismissing the dialog in it, so a later showUpdateDialog
			// or showNoticeDialog can open a new one.
			updateDialog=null;
		}
	}
	/**
	 * 退出登入提醒
	 * @param context
	 */
	public static void showExitDialog(final Context context) {
		// Full-screen confirm-logout dialog on public_dialog with both buttons visible and a fixed
		// message.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_dialog);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width=LayoutParams.MATCH_PARENT;
		lp.height=LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		TextView cancle = (TextView) window.findViewById(R.id.login_btn_cancel);
		TextView sure = (TextView) window.findViewById(R.id.login_btn_confirmation);
		cancle.setText(R.string.cancle);
		sure.setText(R.string.sure);
		msg.setText("确定退出登录？");
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// logoutLossResult runs before clearLoginInfoAndStartLogin, so the token is read
				// while the user info has not yet been set to null.
				dialog.dismiss();
				logoutLossResult();
				clearLoginInfoAndStartLogin(context);
			}
		});

	}
	/**
	 * 调用接口告诉后台客户端登陆丢失
	 */
	public static void logoutLossResult(){
		// The token is read once, when the request is built; later logins or logouts do not affect
		// this call.
		String token=UserInfoHelper.getToken();
		// The body is a BaseRequestT wrapping an empty BaseReq with ProjectConfig.REQUEST_STYLE;
		// the token is passed as a separate argument of UserInfoApi.logout.
		BaseRequestT<BaseReq> baseRequest = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());
		// The call is enqueued asynchronously and both callbacks are empty, so the caller
		// continues at once and neither the server's answer nor a network failure changes anything
		// on the device.
		BaseApiService.getService().getApiImp(UserInfoApi.class).logout(token, baseRequest).enqueue(new Callback<ResponseT<BaseResp>>() {
			@Override
			public void onResponse(Response<ResponseT<BaseResp>> response, Retrofit retrofit) {
			}
			@Override
			public void onFailure(Throwable throwable) {

			}
		});
	}

	/**
	 * 只有一个按钮
	 * @param context
	 * @param alertContent
	 * @param buttonContent
	 * @param clickListener
	 */
	public static void showDialogForOneButton(Context context, String alertContent, String buttonContent, final View.OnClickListener clickListener) {
		// Full-screen single-button dialog on public_dialog_of_one_button; the message is set as
		// given, with no hiding for empty text.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_dialog_of_one_button);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width=LayoutParams.MATCH_PARENT;
		lp.height=LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		TextView sure = (TextView) window.findViewById(R.id.dialog_button);
		msg.setText(alertContent);
		// A null or empty button text falls back to R.string.sure.
		if(buttonContent == null || "".equals(buttonContent)){
			sure.setText(R.string.sure);
		}else{
			sure.setText(buttonContent);
		}
		// Without a listener the button only closes the dialog; with one it closes first, then
		// calls back.
		if(clickListener != null){
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					clickListener.onClick(v);
				}
			});
		}else{
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 只有一个按钮--颜色变灰
	 * @param context
	 * @param dialogContentView
	 * @param buttonContent
	 * @param clickListener
	 */
	public static void showDialogForOneButtonGray(Context context, View dialogContentView, String buttonContent, final View.OnClickListener clickListener) {
		// The caller supplies the body view instead of a string, inserted at index 0 of
		// dialog_contents, above the children the layout already has there. addView throws
		// IllegalStateException when the view already has a parent, so each call needs a detached
		// view, and one view cannot be reused while an earlier dialog still holds it.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_dialog_of_one_button_not_content_applicable_for_return_coin);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width=LayoutParams.MATCH_PARENT;
		lp.height=LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		TextView sure = (TextView) window.findViewById(R.id.dialog_button);
		// The only difference from showDialogForOneButtonTheme: the button text gets a fixed gray,
		// while the Theme variant keeps the layout's color.
		sure.setTextColor(Color.parseColor("#888888"));
		LinearLayout ll = (LinearLayout)window.findViewById(R.id.dialog_contents);
		ll.addView(dialogContentView, 0);
		
		// Same fallback to R.string.sure for null or empty button text.
		if(buttonContent == null || "".equals(buttonContent)){
			sure.setText(R.string.sure);
		}else{
			sure.setText(buttonContent);
		}
		if(clickListener != null){
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					clickListener.onClick(v);
				}
			});
		}else{
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 只有一个按钮--默认按钮颜色
	 * @param context
	 * @param dialogContentView
	 * @param buttonContent
	 * @param clickListener
	 */
	public static void showDialogForOneButtonTheme(Context context, View dialogContentView, String buttonContent, final View.OnClickListener clickListener) {
		// Same as showDialogForOneButtonGray without the color override.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_dialog_of_one_button_not_content_applicable_for_return_coin);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width=LayoutParams.MATCH_PARENT;
		lp.height=LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		TextView sure = (TextView) window.findViewById(R.id.dialog_button);
		LinearLayout ll = (LinearLayout)window.findViewById(R.id.dialog_contents);
		// As in the Gray variant, the view must not already have a parent.
		ll.addView(dialogContentView, 0);
		
		if(buttonContent == null || "".equals(buttonContent)){
			sure.setText(R.string.sure);
		}else{
			sure.setText(buttonContent);
		}
		if(clickListener != null){
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					clickListener.onClick(v);
				}
			});
		}else{
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 只有一个按钮
	 * @param context
	 * @param alertContentId
	 * @param buttonContentId
	 * @param clickListener
	 */
	public static void showDialogForOneButton(Context context, int alertContentId, int buttonContentId, final View.OnClickListener clickListener) {
		// alertContentId must name a real string resource, while buttonContentId 0 means
		// R.string.sure.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_dialog_of_one_button);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width=LayoutParams.MATCH_PARENT;
		lp.height=LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		TextView sure = (TextView) window.findViewById(R.id.dialog_button);
		msg.setText(alertContentId);
		if(buttonContentId == 0){
			sure.setText(R.string.sure);
		}else{
			sure.setText(buttonContentId);
		}
		// The listener is not wrapped: with a listener, the button dismisses nothing itself, and
		// the dialog is stored as the button's tag, so the listener can close it with
		// ((AlertDialog) v.getTag()).dismiss(); without that call the non-cancelable dialog stays
		// on screen.
		if(clickListener == null){
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else{
			sure.setTag(dialog);
			sure.setOnClickListener(clickListener);
		}
		
		
	}

	/**
	 * 获取当前更新窗口对象
	 * @return
	 */	
	public static AlertDialog getUpdateDialog() {
		// Returns the tracked update or notice dialog, or null when the slot is free.
		return updateDialog;
	}

	/**
	 * 设置更新对话框为当前的
	 * @param updateDialog 对应的更新窗体
	 */
	public static void setUpdateDialog(AlertDialog updateDialog) {
		// Lets other code put its own dialog into the slot or free it; any non-null value blocks
		// showUpdateDialog and showNoticeDialog, and myNeedForce is left unchanged.
		AlertDialogUtil.updateDialog = updateDialog;
	}
	
	/**
	 * 更新下载提示弹框
	 * @param context
	 * @param title
	 * @param content
	 * @param needForce
	 * @param positiveOnclickListener
	 */
	public static void showUpdateDialog(final Context context,final String title,final String content,boolean needForce,
			final OnClickListener positiveOnclickListener) {
		// 只能有一个更新弹框
		if(null == updateDialog){
			// When the slot is taken the whole call is ignored, needForce included: a first call
			// with true shows a forced dialog, and a second call with false while it is up changes
			// nothing, so myNeedForce stays true.
			myNeedForce = needForce;
			
			// The dialog goes into the shared slot before it is shown, so the handlers and
			// clearLoginInfoAndStartLogin see it at once.
			updateDialog = new AlertDialog.Builder(context).create();
			updateDialog.setCancelable(false);
			updateDialog.setCanceledOnTouchOutside(false);
			updateDialog.show();
			Window window = updateDialog.getWindow();
			window.setContentView(R.layout.update_dialog_layout);
			TextView tvTitle = (TextView) window.findViewById(R.id.update_tvTitle);
			TextView tvContent = (TextView) window.findViewById(R.id.update_tvContent);
			TextView tvNegative = (TextView) window.findViewById(R.id.update_tvNegative);
			TextView tvPositive = (TextView) window.findViewById(R.id.update_tvPositive);
			View tvCutline = window.findViewById(R.id.update_tvCutline);
			tvNegative.setTextColor(context.getResources().getColor(R.color.gray));
			tvNegative.setText("稍候再说");
			tvPositive.setText("立即更新");
			// Title and content each show only when not empty, with visibility set in both
			// branches.
			if(StringUtils.isEmpty(title)){
				tvTitle.setVisibility(View.GONE);	
			}else{
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			}
			if(StringUtils.isEmpty(content)){
				tvContent.setVisibility(View.GONE);
			}else{
				tvContent.setVisibility(View.VISIBLE);		
				tvContent.setText(content);
			}
			// A forced dialog hides the negative button and update_tvCutline, leaving the positive
			// button as the only choice.
			if(needForce){
				tvCutline.setVisibility(View.GONE);	
				tvNegative.setVisibility(View.GONE);	
			}
			// Each handler closes the dialog held in this local, and clears the slot only if the
			// slot still holds that same dialog, so a dialog put there later through
			// setUpdateDialog is not dropped.
			final AlertDialog shownDialog = updateDialog;
			tvNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shownDialog.dismiss();
					if(updateDialog == shownDialog){
						updateDialog = null;
					}
				}
			});
			// The positive button neither dismisses the dialog nor clears the slot; the dialog
			// stays up, and keeps blocking new update or notice dialogs, until the listener or
			// other code closes it and frees the slot with setUpdateDialog(null) or a redirect in
			// clearLoginInfoAndStartLogin.
			tvPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != positiveOnclickListener){
						positiveOnclickListener.onClick(v);
					}
				}
			});
		}
	}
	/**
	 * 说明通知 弹框(灰色按钮字体)
	 * @param context
	 * @param title
	 * @param content
	 * @param positiveOnclickListener
	 */
	public static void showNoticeDialog(final Context context,final String title,final String content,
			final OnClickListener positiveOnclickListener) {
		// 只能有一个更新弹框
		if(null == updateDialog){			
			// Shares the slot with showUpdateDialog, so while a notice is up no update dialog
			// opens, and the reverse; myNeedForce is left as it was.
			updateDialog = new AlertDialog.Builder(context).create();
			updateDialog.setCancelable(false);
			updateDialog.setCanceledOnTouchOutside(false);
			updateDialog.show();
			Window window = updateDialog.getWindow();
			window.setContentView(R.layout.update_dialog_layout);
			TextView tvTitle = (TextView) window.findViewById(R.id.update_tvTitle);
			TextView tvContent = (TextView) window.findViewById(R.id.update_tvContent);
			TextView tvNegative = (TextView) window.findViewById(R.id.update_tvNegative);
			TextView tvPositive = (TextView) window.findViewById(R.id.update_tvPositive);
			View tvCutline = window.findViewById(R.id.update_tvCutline);
			tvNegative.setTextColor(context.getResources().getColor(R.color.gray));
			// Only the positive button, with fixed text, stays visible.
			tvPositive.setText("确定");
			tvNegative.setVisibility(View.GONE);
			if(StringUtils.isEmpty(title)){
				tvTitle.setVisibility(View.GONE);	
			}else{
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			}
			if(StringUtils.isEmpty(content)){
				tvContent.setVisibility(View.GONE);
			}else{
				tvContent.setVisibility(View.VISIBLE);		
				tvContent.setText(content);
			}
			tvNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
					updateDialog = null;
				}
			});
			// The positive tap closes the dialog and frees the slot, with the same identity check
			// as in showUpdateDialog, before the listener runs, so the listener may open a new
			// update or notice dialog.
			final AlertDialog shownDialog = updateDialog;
			tvPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shownDialog.dismiss();
					if(updateDialog == shownDialog){
						updateDialog = null;
					}
					if(null != positiveOnclickListener){
						positiveOnclickListener.onClick(v);
					}
				}
			});
		}
	}
	
	/**
	 * 非Wifi环境下操作提示
	 * @param context
	 * @param positiveOnclickListener
	 */
	public static void showNoWifiConfirmDialog(Context context,
			final OnClickListener positiveOnclickListener) {
		// Fixed-text prompt on the shared two-button layout; negative only closes, positive closes
		// and then calls the listener if one is given.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_title_dialog_of_two_button_orange);
		TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tvContent);
		TextView tvNegative = (TextView) window.findViewById(R.id.tvNegative);
		TextView tvPositive = (TextView) window.findViewById(R.id.tvPositive);
		View tvCutline = window.findViewById(R.id.tvCutline);
		tvNegative.setTextColor(context.getResources().getColor(R.color.gray));
		tvTitle.setText("温馨提示");
		tvContent.setText("您当前处于非wifi模式下，下载将耗费流量，是否继续?");
		tvNegative.setText("稍后再说");
		tvPositive.setText("土豪继续");
		tvNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != positiveOnclickListener){
					positiveOnclickListener.onClick(v);
				}
			}
		});
	}
	/**
	 * 反馈提示框，可点击外部关闭
	 * @param context
	 * @param title
	 * @param positiveText
	 * @param positiveOnclickListener
	 */
	public static void showFeedbackAlertDialog(final Context context, final String title,
			final String positiveText,
			final OnClickListener positiveOnclickListener) {
		// This dialog can be closed by the back key or an outside tap; such a close runs neither
		// handler, so the listener is called only on a positive tap.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_dialog);
		// The msg view of public_dialog serves as the title and takes the theme title text color;
		// the negative button gets only a black text color and keeps its text from the layout.
		TextView tvTitle = (TextView) window.findViewById(R.id.msg);
		tvTitle.setTextColor(context.getResources().getColor(R.color.app_theme_title_background_text_color));
		TextView tvNegative = (TextView) window.findViewById(R.id.login_btn_cancel);
		TextView tvPositive = (TextView) window.findViewById(R.id.login_btn_confirmation);
		tvNegative.setTextColor(context.getResources().getColor(R.color.color_black_text));
		tvPositive.setText(positiveText);
		tvTitle.setText(title);
		tvNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (positiveOnclickListener != null) {
					positiveOnclickListener.onClick(v);
				}
			}
		});
	}
	

}
