/*
 * Shows the call overlay for a speaking session, inflating a pad or phone layout into the given
 * parent and binding the matching views. setCallState first hides every sub-layout, then shows the
 * one for the requested state. Calling starts a countdown that ends in the failed state; failed
 * hides the overlay after three seconds and reports dropAnswer; cancel starts a call timer from
 * zero; hide removes the overlay. The countdown runs on a Handler, and the shared callEnded flag
 * lets any later state change stop it. Tapping the cancel area asks for confirmation with a dialog
 * that depends on the user's role.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.handraise.CallActionListener;

public class OnCallView implements View.OnClickListener{
	private Context context;
	private View view;
	private LinearLayout rootLayout;

	private LinearLayout callingLayout;

	private LinearLayout callFailedLayout;
	private LinearLayout callCancelLayout;
	private LinearLayout cancelPhoneLayout;

	private Chronometer callTimer;
	private Chronometer phoneTimer;
	private ImageView cancelIcon;

	private ParticipantModel participant;
	/**
	 * Seconds left before a call is marked failed; startCountdown resets it to 10.
	 */
	private int countdown = 13;
	/**
	 * True once any state has been set. Only startCountdown clears it, and while it is false the
	 * tick chain keeps running.
	 */
	private boolean callEnded = false;
	private Handler countdownHandler;

	private long callAgoraUid;

	private CallActionListener callActionListener;
	private ConfPresenter callHandler;

	public OnCallView(ViewGroup parent, CallActionListener callActionListener, ConfPresenter callHandler) {
		this.context = parent.getContext();
		if (ProjectConfig.IS_PAD_PROJECT) {
			view = LayoutInflater.from(context).inflate(R.layout.oncall_pad_layout, parent);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.oncall_phone_layout, parent);
		}
		this.callActionListener = callActionListener;
		this.callHandler = callHandler;
		bindViews(view);
		createCountdownHandler();
	}

	/**
	 * callingLayout, callFailedLayout, callCancelLayout and callTimer are bound only for pads, and
	 * cancelPhoneLayout, phoneTimer and cancelIcon only for phones; the other group stays null.
	 */
	private void bindViews(View view) {
		if (ProjectConfig.IS_PAD_PROJECT) {
			rootLayout = (LinearLayout) view.findViewById(R.id.llOncallMain);
			callingLayout = (LinearLayout) view.findViewById(R.id.llCalling);
			callFailedLayout = (LinearLayout) view.findViewById(R.id.llCallFailed);
			callCancelLayout = (LinearLayout) view.findViewById(R.id.llCallCancel);
			callTimer = (Chronometer) view.findViewById(R.id.chronometerOncall);
		} else {
			rootLayout = (LinearLayout) view.findViewById(R.id.llOncallMain);
			cancelPhoneLayout = (LinearLayout) view.findViewById(R.id.llCallCancelPhone);
			phoneTimer = (Chronometer) view.findViewById(R.id.chronometerOncallPhone);
			cancelIcon = (ImageView) view.findViewById(R.id.call_cancel_id);
		}
		bindCancelClick();
	}

	public LinearLayout getRootLayout() {
		return rootLayout;
	}

	public Chronometer getPhoneTimer() {
		return phoneTimer;
	}

	public ImageView getCancelIcon() {
		return cancelIcon;
	}

	private void bindCancelClick() {
		if (ProjectConfig.IS_PAD_PROJECT)
			callCancelLayout.setOnClickListener(this);
		else
			cancelPhoneLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		int roleId = UserInfoHelper.getUserInfo().getRole();
		// Only the cancel area of the current layout is registered with this listener, so other
		// ids do nothing.
		if (id == R.id.llCallCancel || id == R.id.llCallCancelPhone) {
			// Role 4 stops the model before ending the speech. Role 1 needs setParticipant to have
			// been called first, because the prompt reads the participant's user name.
			if (roleId == 4) {
				AlertDialogUtil.showAlertDialog(context, 0, R.string.teaching_call_cancel_confirm, R.string.cancle, R.string.teaching_call_cancel, null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								callHandler.stopModel();
								callActionListener.endSpeak();
							}
						}).show();
			} else if (roleId == 1) {
				AlertDialogUtil.showAlertDialog(context, "", "是否结束“" + participant.getUserUri().username + "”发言?", "取消", "结束发言", null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								callActionListener.endSpeak();
							}
						});
			}
		}
	}

	public void setCallState(CallState state) {
		hideCallViews();
		// Setting the flag first stops any pending tick; the calling branch clears it again
		// through startCountdown.
		callEnded = true;
		if (state == CallState.call_ing) {
			showRoot();
			callingLayout.setVisibility(View.VISIBLE);
			startCountdown();
		} else if (state == CallState.call_failed) {
			showRoot();
			callFailedLayout.setVisibility(View.VISIBLE);
			callFailedLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideRoot();
				}
			}, 3000L);
			callActionListener.dropAnswer();
		} else if (state == CallState.call_cancel) {
			showRoot();
			if (ProjectConfig.IS_PAD_PROJECT) {
				callCancelLayout.setVisibility(View.VISIBLE);
				// The base is set to now so the timer counts up from zero.
				callTimer.setBase(SystemClock.elapsedRealtime());
				callTimer.start();
			} else {
				cancelPhoneLayout.setVisibility(View.VISIBLE);
				phoneTimer.setBase(SystemClock.elapsedRealtime());
				phoneTimer.start();
			}
		} else if (state == CallState.call_hide) {
			hideRoot();
		}
	}

	private void hideCallViews() {
		if (ProjectConfig.IS_PAD_PROJECT) {
			callingLayout.setVisibility(View.GONE);
			callFailedLayout.setVisibility(View.GONE);
			callCancelLayout.setVisibility(View.GONE);
		} else {
			cancelPhoneLayout.setVisibility(View.GONE);
		}
	}

	public void showRoot() {
		rootLayout.setVisibility(View.VISIBLE);
	}

	public void hideRoot() {
		rootLayout.setVisibility(View.GONE);
	}

	public boolean isVisible() {
		// isShown is true only if the root and all its ancestors are visible and the root is
		// attached to a window.
		return rootLayout.isShown();
	}

	public void setParticipant(ParticipantModel participant) {
		this.participant = participant;
	}

	public void setCallAgoraUid(long callAgoraUid) {
		this.callAgoraUid = callAgoraUid;
	}

	public long getCallAgoraUid() {
		return callAgoraUid;
	}

	/**
	 * Each message that finds time left lowers the count by one and sends the next message a
	 * second later; when the count is already 0, the call is set to failed. Starting from 10 that
	 * takes ten ticks, so failure comes about ten seconds after calling starts.
	 */
	private void createCountdownHandler() {
		countdownHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (!callEnded) {
					if (countdown > 0) {
						// The next tick is delayed by one second; a call ended in the meantime
						// stops it through the check above.
						if (!callEnded) {
							countdown = countdown - 1;
							countdownHandler.sendEmptyMessageDelayed(0, 1000L);
						}
					} else {
						setCallState(CallState.call_failed);
					}
				}
				return false;
			}
		});
	}

	private void startCountdown() {
		countdown = 10;
		callEnded = false;
		// Clearing any queued tick first keeps a single countdown chain even when calling is set
		// twice.
		countdownHandler.removeMessages(0);
		countdownHandler.sendEmptyMessage(0);
	}

	public enum CallState {call_ing, call_failed, call_cancel, call_hide}
}
