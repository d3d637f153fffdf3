/*
 * Runs a three-second countdown in a text view. When it ends, it hides itself, sets the media
 * client role to 1, restores the call view and reports muting. The constructor inflates the layout
 * into the given container and prepares a Handler whose messages drive the ticks; start shows the
 * countdown, resets it to 3 and posts the first message.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.qfd.teaching.R;

public class TalkTimeCountdown {
    private LinearLayout container;
    private TextView timeText;
    private View rootView;
    private Context context;
    private int secondsLeft = 3;
    private Handler tickHandler;
    private ConfPresenter callback;
    private OnCallView stateListener;
    private ParticipantContract.ParticipantListener finishCallback;

    /**
     * Because inflate is given the container as root, the layout is attached to it and the
     * returned view is the container itself, in which the two child views are then looked up.
     */
    public TalkTimeCountdown(ViewGroup container,
                             ConfPresenter callback,
                             OnCallView stateListener,
                             ParticipantContract.ParticipantListener finishCallback) {
        this.context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.teaching_start_talk_time_backward_layout, container);

        this.callback = callback;
        this.stateListener = stateListener;
        this.finishCallback = finishCallback;

        bindViews(rootView);
        createTickHandler();
    }

    private void bindViews(final View rootView) {
        this.container = (LinearLayout) rootView.findViewById(R.id.tvTalkTimeBackWard);
        this.timeText = (TextView) rootView.findViewById(R.id.tvTime);
    }

    private void createTickHandler() {
        // The Handler binds to the looper of the thread running the constructor, so the object
        // must be built on a looper thread, normally the UI thread.
        tickHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Each message arrives one second after it is posted, then counts down and posts
                // the next. From 3, the text reads 2, 1, then 0. The finish actions run on the tick
                // that starts at 1. A message arriving at 0 stops the chain.
                if (secondsLeft > 0) {
                    if (secondsLeft == 1) {
                        hide();
                        MediaController.setClientRole(1, "");
                        stateListener.showRoot();
                        stateListener.setCallState(OnCallView.CallState.call_cancel);
                        finishCallback.onMuteChanged(true);
                    }

                    secondsLeft--;
                    timeText.setText("" + secondsLeft);
                    tickHandler.sendEmptyMessageDelayed(0, 1000);
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // by default.
                return false;
            }
        });
    }

    /**
     * Calling start while a countdown is running resets the count and posts one more message, so
     * two message chains then run at once.
     */
    public void start() {
        container.setVisibility(View.VISIBLE);
        secondsLeft = 3;
        timeText.setText("" + secondsLeft);
        tickHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

}
