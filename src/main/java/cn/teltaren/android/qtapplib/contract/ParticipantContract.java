/*
 * Defines four participant state codes, from 0 for idle to 3 for ended. It also declares a view
 * for lowering and raising hands and for ending or granting speech, each returning a boolean. A
 * listener is notified of mute changes, participant list loads, additions with a role, removals
 * and syncs.
 */
package cn.teltaren.android.qtapplib.contract;

import cn.teltaren.android.qtapplib.justalk.ParticipantModel;

import java.util.List;

public class ParticipantContract {

    public static final int STATE_IDLE = 0;

    public static final int STATE_JOINING = 1;

    public static final int STATE_ACTIVE = 2;

    public static final int STATE_ENDED = 3;

    public interface ParticipantView {

        boolean lowerHand();

        boolean raiseHand();

        boolean endSpeak();

        boolean letSpeak(ParticipantModel participantModel);

    }

    public interface ParticipantListener {

        void onMuteChanged(boolean isAudioOn);

        void onParticipantsLoaded(List<ParticipantModel> participants);

        void onParticipantAdded(List<ParticipantModel> participants, int role);

        void onParticipantsRemoved(List<ParticipantModel> participant);

        void onSync();

    }
}
