package cn.teltaren.android.qtapplib.contract;

import cn.teltaren.android.qtapplib.bean.MuteAudioBean;
import cn.teltaren.android.qtapplib.bean.MuteVideoBean;
import cn.teltaren.android.qtapplib.bean.VolumnBean;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;

/**
 * Pairs the classroom screen's conference view with the presenter-side listener. The presenter
 * receives the engine events as ConfListener calls and passes each on to the ConfView.
 */
public class ConfContract {

    public interface ConfView {

        void onMessageReceived(String errorInfo);

        void showLoading();

        void onJoinSucceeded();

        void onConfStopped();

        void onQueryConfSucceeded(String confInfo);

        void onSpeakingStart();

        void onSpeakingStop();

        void onParticipantUpdated(ParticipantModel participantModel);

        void onParticipantChanged(ParticipantModel participantModel);

        void onVideoStart();

        void onAudioStart();

        void onAudioStop();

        void onScreenShareStart();

        void onVolumeUpdated(VolumnBean volume);

        void onMainViewShow();

        void onMainViewHide();

        void onMuteVideo(MuteVideoBean videoBean);

        void onMuteAudio(MuteAudioBean audioBean);

        void onHandRaised();

        void onHandLowered();

        /**
         * state is the engine's audio state value, passed through unchanged.
         */
        void onAudioState(int state);

        void onVideoState(int state);

        void onRoleState(int state);
    }

    public interface ConfListener {

        void onMessageReceived(String errorInfo);

        void showLoading();

        void onJoinSucceeded();

        void onConfStopped();

        void onQueryConfSucceeded(String confInfo);

        void onSpeakingStart();

        void onSpeakingStop();

        void onParticipantUpdated(ParticipantModel participantModel);

        void onParticipantChanged(ParticipantModel participantModel);

        void onVideoStart();

        void onVideoStop();

        void onAudioStart();

        void onAudioStop();

        void onScreenShareStart();

        void onVolumeUpdated(VolumnBean volume);

        void onMainViewShow();

        void onMainViewHide();
    }

    /**
     * Conference and channel events for screens that follow the whole classroom life cycle:
     * querying and joining the conference, members coming and going, reconnects and the end of
     * the class.
     */
    public interface ConfEventCallback {

        void onConfMessage(String msg);

        void onConfPrepared();

        void onJoinConfSuccess();

        void onJoinConfFailure();

        void onQueryConfSuccess(String confUri);

        void onQueryConfFailure();

        void onConfDestroyed();

        void onParticipantJoined(ParticipantModel participantModel);

        void onParticipantLeft(ParticipantModel participantModel);

        void onConfWillClose();

        void onLocalJoined();

        void onKicked();

        void onConfLeft();

        void onReconnectFailed();

        void onReconnectSuccess();

        void onClassroomClosed();

        void onVolumeChanged(VolumnBean volumnBean);

        void onJoinChannelSuccess();

        void onLeaveChannel();

        void onMuteVideo(MuteVideoBean muteVideoBean);

        void onMuteAudio(MuteAudioBean muteAudioBean);

        void onRemoteUserJoined(int uid);

        void onRemoteUserLeft(int uid);

        void onRemoteVideoDecoded(int uid);
    }
}
