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

        void hideLoading();

        void onJoinSucceeded();

        void onJoinFailed();

        void onQueryConfSucceeded(String confInfo);

        void showConfLeft();

        void onSpeakingStop();

        void onParticipantJoined(ParticipantModel participantModel);

        void onParticipantLeft(ParticipantModel participantModel);

        void onVideoStart();

        void onAudioStart();

        void onAudioStop();

        void showConfOffline();

        void onVolumeUpdated(VolumnBean volume);

        void onMainViewShow();

        void onMainViewHide();

        void onMuteVideo(MuteVideoBean videoBean);

        void onMuteAudio(MuteAudioBean audioBean);

        void onReconnectFailed();

        void onReconnectSucceeded();

        /**
         * uid is the remote user's media uid, passed through unchanged.
         */
        void onFirstRemoteVideoFrame(int uid);

        void onFirstRemoteVideoDecoded(int uid);

        void onRemoteUserJoined(int uid);
    }

    public interface ConfListener {

        void onMessageReceived(String errorInfo);

        void hideLoading();

        void onJoinSucceeded();

        void onJoinFailed();

        void onQueryConfSucceeded(String confInfo);

        void showConfLeft();

        void onSpeakingStop();

        void onParticipantJoined(ParticipantModel participantModel);

        void onParticipantLeft(ParticipantModel participantModel);

        void onVideoStart();

        void onVideoStop();

        void onAudioStart();

        void onAudioStop();

        void showConfOffline();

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
