/*
 * Groups the listener interfaces that conference, chat, notice, download, course-reply and message
 * code call back into; it holds no state and no implementations. Each nested interface is
 * implicitly public and static, so callers name it as ConfCallbacks.ParticipantListener and so on,
 * and a class may implement several at once. None of the methods has a default body, so an
 * implementer must supply every method of the interface it picks, even those it ignores.
 */
package cn.teltaren.android.qtapplib.model;

import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.MuteAudioBean;
import cn.teltaren.android.qtapplib.bean.MuteVideoBean;
import cn.teltaren.android.qtapplib.bean.VolumnBean;
import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;

import java.util.List;

public interface ConfCallbacks {
    interface ParticipantListener {
        /**
         * The meaning of type is fixed by whoever calls this; the interface adds no constraint on
         * its range.
         */
        void onParticipantChanged(int type, ParticipantModel participantModel);
    }

    /**
     * Shares the onRequestFailed() signature with CourseReplyListener, so a class implementing
     * both has a single method serving both.
     */
    interface DownloadListener2 {
        void onRequestFailed();

        void onDownloadInfoLoaded(DownloadFileInfoBean downloadFileInfoBean);
    }

    interface UserUriListener {
        void onUserUriChanged(ConfUserUri confUserUri, int update);
    }

    /**
     * A loaded notice and the empty case arrive through separate methods, so onChatNoticeLoaded
     * need not be the only path an implementer handles.
     */
    interface ChatListener {
        void onChatNoticeLoaded(String content);

        void onChatNoticeEmpty();
    }

    interface NoticeListener {
        void onNoticeSendFailed();

        void onNoticeSent(String content);
    }

    /**
     * Both outcomes of one request are split into a failure method with no details and a success
     * method carrying the loaded list.
     */
    interface CourseReplyListener {
        void onRequestFailed();

        void onCourseReplyLoaded(CourseReplyInfoList courseReplyInfoList);
    }

    interface ConfStateListener {
        void onLoginSucceeded();

        /**
         * Receives two state strings side by side; their values are chosen by the caller, not by
         * this interface.
         */
        void onStateChanged(String currentState, String state);

        void onLoginFailed();

        void onLoggedOut();

        void onKickedOut();
    }

    /**
     * The widest listener here, covering membership, room, media, recording and connection events;
     * adding a method forces every implementer to change.
     */
    interface ConfControlListener {

        void onParticipantJoin(ParticipantModel participantModel);

        void onRoomChanged(String roomId);

        void onRemoteUserJoined(int uid);

        void onParticipantLeave(ParticipantModel participantModel);

        void onConfQueried(String confUri);

        void onConfMute();

        void onConfJoined();

        void onConfJoinFailed();

        void onConfLeft();

        void onCameraOn();

        void onCameraOff();

        void onMicOn();

        void onMicOff();

        void onShareStart();

        void onConfOffline();

        void onReconnectFailed();

        void onReconnectSucceeded();

        void onRecordStart();

        void onRecordStop();

        /**
         * Remote users are identified by an int uid here, the same form onRemoteUserJoined uses,
         * while join and leave use ParticipantModel.
         */
        void onFirstRemoteVideoDecoded(int uid);

        void onFirstRemoteVideoFrame(int uid);

        void onVolumeChanged(VolumnBean volumnBean);

        void onMuteVideo(MuteVideoBean muteVideoBean);

        void onMuteAudio(MuteAudioBean muteAudioBean);

    }

    interface MessageListener {
        void onMessageId(String record);

        void onCommandReceived(String content, String msgType);

        /**
         * Delivers a whole batch of messages together with one long value rather than one call per
         * message.
         */
        void onMessagesLoaded(List<MessageBean> messageBeans, long time);
    }

}
