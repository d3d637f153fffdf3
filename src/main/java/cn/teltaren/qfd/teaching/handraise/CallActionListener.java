/*
 * Keeps the list of participants who raised a hand and drives the mic request, grant and release
 * flow through ReplayManager. Participant changes arrive through onParticipantChanged into a
 * blocking queue that one worker thread drains. Join and leave events collect into a batch, and
 * dispatch applies each batch to raised on the main thread before telling the listener. Promote
 * and demote events switch this client's media role, set or clear answering, and post the listener
 * updates. The worker reads raised to compute positions in indexByAccount, which is also the
 * membership test for joins, removals and leaveRaised.
 */
package cn.teltaren.qfd.teaching.handraise;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class CallActionListener implements ParticipantContract.ParticipantView,
        ConfCallbacks.ParticipantListener {

    private final static String TAG = "RaiseHandPresenter";
    private final ReplayManager replayManager;
    private final Context context;
    private final ParticipantContract.ParticipantListener listener;
    /**
     * Flush threshold: a batch is sent once more than 30 changes are pending, even while events
     * keep arriving, so with a steady stream of joins it goes out on the 31st.
     */
    private static final int MAX_BATCH = 30;
    private static final long DELAY_MS = 2500;

    /**
     * Static, so every instance shares this one value; startWorker sets it and stopWorker clears
     * it.
     */
    private static Boolean running = false;
    private Thread worker;
    /**
     * Participant currently granted the mic. letSpeak and grantSpeak set it, and finishAnswer and
     * dropAnswer clear it after removing it from raised.
     */
    private ParticipantModel answering;
    /**
     * Unbounded FIFO filled by onParticipantChanged from any thread and taken from only by the
     * worker.
     */
    private LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<>();

    /**
     * joined and left hold the current unflushed batch; pending counts entries added to it since
     * the last flush.
     */
    private List<ParticipantModel> joined = new ArrayList<>();
    private List<ParticipantModel> left = new ArrayList<>();
    private ArrayList<ParticipantModel> raised = new ArrayList<>();
    /**
     * Maps an account name to the position the participant takes in raised once its batch is
     * applied; also the membership test for joins, removeRaised and leaveRaised.
     */
    private ConcurrentHashMap<String, Integer> indexByAccount = new ConcurrentHashMap<>();
    private int pending = 0;
    /**
     * raiseHand sets this and lowerHand or grantSpeak clears it; delayedRaiseHand schedules only
     * while it is true.
     */
    private boolean active = false;

    public CallActionListener(Context context, ReplayManager replayManager,
                              ParticipantContract.ParticipantListener listener) {
        this.replayManager = replayManager;
        this.context = context;
        this.listener = listener;
        // Registering here starts the flow of participant changes; any that arrive before the
        // worker starts wait in the queue.
        ReplayManager.setParticipantListener(this);
        startWorker();
    }

    private void startWorker() {
        running = true;
        // An interrupt ends the loop. Any other throwable is
        // printed and the next event is taken.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        DebugUtils.printLogE("dbg", "isRunRecThread");
                        Event event = events.take();
                        processEvent(event);
                    } catch (InterruptedException ie) {
                        break;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "handleRaiseMsg");
        worker.start();
    }

    /**
     * Removes the participant from raised on the caller's thread, then dispatches it as a leave so
     * the main thread removes it again and notifies the listener. The indexByAccount entry is dropped.
     */
    public void removeRaised(ParticipantModel participant) {
        if (participant != null && indexByAccount.containsKey(
                participant.getName())) {
            raised.remove(participant);
            indexByAccount.remove(participant.getName());
            ArrayList<ParticipantModel> participants = new ArrayList<>();
            participants.add(participant);
            dispatch(Event.TYPE_LEFT, null, participants);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    public void setRoleBroadcast() {
        MediaController.setClientRole(1,null);
    }
    public void setRoleAudience() {
        MediaController.setClientRole(2,null);
    }

    /**
     * Runs on the main thread: clears active, asks the listener to sync, then records the
     * participant as answering. Nothing happens without a listener.
     */
    public void grantSpeak(final ParticipantModel participant) {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onQuizAnswerRec") {
            @Override
            public void doTask(Object obj) {
                try {

                    if (listener != null) {
                        setActive(false);
                        listener.onSync();
                        answering=participant;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Posts to the main thread, removes answering from raised and indexByAccount, passes the live
     * raised list to onParticipantsLoaded and clears answering. A repeated call finds answering
     * null and does nothing.
     */
    public void finishAnswer() {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onQuizAnswerRec") {
            @Override
            public void doTask(Object obj) {
                try {
                    if (listener != null && answering != null) {
                        raised.remove(answering);
                        if (indexByAccount.containsKey(answering.getName())) {
                            indexByAccount.remove(answering.getName());
                        }
                        listener.onParticipantsLoaded(raised);
                        answering = null;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Same steps as finishAnswer, but the update goes out through onParticipantsRemoved.
     */
    public void dropAnswer() {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onQuizAnswerRec23") {
            @Override
            public void doTask(Object obj) {
                try {

                    if (listener != null && answering != null) {
                        raised.remove(answering);
                        if (indexByAccount.containsKey(answering.getName())) {
                            indexByAccount.remove(answering.getName());
                        }
                        listener.onParticipantsRemoved(raised);
                        answering = null;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Called only from the worker loop, one event at a time in queue order.
     */
    private void processEvent(Event event) {
        ParticipantModel participant = event.getParticipant();
        if (Event.TYPE_JOINED == event.getType() || event.getType() == Event.TYPE_LEFT) {
            if (Event.TYPE_JOINED == event.getType()) {
                // A repeated join for an account already indexed is ignored, whether it is still
                // pending or already in raised.
                if (!indexByAccount.containsKey(participant.getName())) {
                    joined.add(participant);
                    pending++;
                    // Position once the batch is appended: with 3 in raised and this the 2nd entry
                    // in joined, index is 3 + 2 - 1 = 4.
                    int index = raised.size() + joined.size() - 1;
                    indexByAccount.put(participant.getName(), index);
                }
            } else if (event.getType() == Event.TYPE_LEFT) {
                // A leave cancels an unflushed join of the same participant and is still queued as
                // a leave, so dispatch removes the participant if it already reached raised.
                joined.remove(participant);
                if (!left.contains(participant)) {
                    left.add(participant);
                    pending++;
                }
                indexByAccount.remove(participant.getName());
            }

            // flush the batch once the queue is drained or too many changes piled up
            if (events.isEmpty() || pending > MAX_BATCH) {
                pending = 0;
                // Copies are sent because both lists are cleared right after, before the
                // main-thread task runs. The batch is tagged with the type of the event that
                // triggered the flush, even if it mixes joins and leaves.
                dispatch(event.getType(), new ArrayList<ParticipantModel>(joined),
                        new ArrayList<ParticipantModel>(left));
                joined.clear();
                left.clear();
            }
        } else if (Event.TYPE_PROMOTE == event.getType()) {
            if (participant != null && !TextUtils.isEmpty(participant.getName())) {
                // The promoted account is mapped to a uid. A match with the local user grants the
                // mic here; any other promotion calls setRoleAudience.
                String uid = StringUtils.getUidFromAccount(participant.getName());
                if (UserInfoHelper.getUid().equals(uid)) {
                    if (listener != null) {
                        grantSpeak(participant);
                    }
                } else {
                    setRoleAudience();
                }
            }
        } else if (Event.TYPE_DEMOTE == event.getType()) {
            if (listener != null) {
                // When the local user's role is anything other than 1, setRoleAudience is called.
                if (1 != UserInfoHelper.getUserInfo().getRole()) {
                    setRoleAudience();
                }
                if (answering != null && !TextUtils.isEmpty(answering.getName())) {
                    // The index entry is dropped here on the worker; finishAnswer then removes
                    // answering from raised on the main thread.
                    indexByAccount.remove(answering.getName());
                }
                finishAnswer();
            }
        }
    }


    /**
     * Adds to the same batch as processEvent, on the caller's thread, but never flushes, so what
     * it adds goes out with the next flush in processEvent. Unlike processEvent, a leave here does
     * not cancel a pending join.
     */
    public void collect(Event event) {
        ParticipantModel participant = event.getParticipant();
        if (Event.TYPE_JOINED == event.getType()) {
            if (!indexByAccount.containsKey(participant.getName())) {
                joined.add(participant);
                pending++;
                int index = raised.size() + joined.size() - 1;
                indexByAccount.put(participant.getName(), index);
            }
        } else if (event.getType() == Event.TYPE_LEFT) {
            if (!left.contains(participant)) {
                left.add(participant);
                pending++;
                indexByAccount.remove(participant.getName());
            }
        }
    }


    /**
     * Interrupts the current worker, then empties the queue, the batch, raised and the index, then
     * starts a fresh worker thread. answering and active keep their values.
     */
    public void reset() {
        stopWorker();
        events.clear();
        raised.clear();
        joined.clear();
        left.clear();
        indexByAccount.clear();
        startWorker();
    }


    /**
     * Clearing running stops the loop at its next check, and the interrupt wakes a worker blocked
     * in take.
     */
    public void stopWorker() {
        running = false;
        if (worker != null) {
            worker.interrupt();
        }
    }

    /**
     * isActive is checked only when scheduling; the delayed raiseHand runs whatever happens
     * afterwards. new Handler() binds to the calling thread's Looper, so the caller needs one.
     */
    public void delayedRaiseHand(long delay) {
        if (isActive()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    raiseHand();
                }
            }, delay);
        }
    }

    @Override
    public boolean raiseHand() {
        // Sends a mic request with flag 1 for the id derived from ConfPresenter.getNameOf(1) when
        // that name is non-empty. active still becomes true, and true is returned, when nothing
        // was sent.
        if (replayManager != null) {
            String virtualId = ConfPresenter.getNameOf(1);
            if (!TextUtils.isEmpty(virtualId)) {
                String userId = ConfPresenter.getRoleOf(StringUtils.getUidRole(virtualId, 1));
                replayManager.sendRequestMic(userId, 1);
            }
        }
        setActive(true);
        return true;
    }

    @Override
    public boolean lowerHand() {
        // Mirror of raiseHand: the request carries flag 0 and active is cleared.
        if (replayManager != null) {
            String virtualId = ConfPresenter.getNameOf(1);
            if (!TextUtils.isEmpty(virtualId)) {
                String userId = ConfPresenter.getRoleOf(StringUtils.getUidRole(virtualId, 1));
                replayManager.sendRequestMic(userId, 0);
            }
        }
        setActive(false);
        return true;
    }

    @Override
    public boolean letSpeak(ParticipantModel participant) {
        // answering is set on the caller's thread after the result is sent. A false result means
        // there is no replayManager or the name is empty, and nothing is sent.
        if (replayManager != null && !TextUtils.isEmpty(ConfPresenter.getNameOf(1))) {
            replayManager.sendRequestMicResult(participant.getName(), 1);
            answering = participant;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean endSpeak() {
        if (replayManager != null) {

            ReplayManager.getParticipant(UserInfoHelper.getUid());
            replayManager.sendCloseUserMic();
            // The queued DEMOTE reaches finishAnswer again through processEvent. Whichever of the
            // two posted tasks runs second finds answering null and does nothing, unless answering
            // was set again in between.
            onParticipantChanged(Event.TYPE_DEMOTE, answering);

            finishAnswer();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues a leave only for an indexed account; the result is false in every case.
     */
    public boolean leaveRaised(ParticipantModel participant) {
        if (participant != null && indexByAccount.containsKey(participant.getName())) {
            onParticipantChanged(Event.TYPE_LEFT, participant);
        }
        return false;
    }


    /**
     * raised is changed only here on the main thread, and the listener receives the live list, not
     * a copy. Leaves are applied before joins.
     */
    public void dispatch(final int type, final ArrayList<ParticipantModel> joined,
                         final ArrayList<ParticipantModel> left) {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onQuizAnswerRec") {
            @Override
            public void doTask(Object obj) {
                try {

                    if (listener != null) {
                        // For example raised [A, B], left [B] and joined [C] give [A, C]; the type
                        // passed on is the one dispatch received.
                        if (left != null && left.size() > 0) {
                            raised.removeAll(left);
                        }
                        if (joined != null && joined.size() > 0) {
                            raised.addAll(joined);
                        }
                        listener.onParticipantAdded(raised, type);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onParticipantChanged(int type, ParticipantModel participant) {
        // Callable from any thread: add on the unbounded queue does not block, and the worker
        // handles events in arrival order.
        Event event = new Event(type, participant);
        events.add(event);
    }


    public ParticipantModel getAnswering() {
        return answering;
    }


    /**
     * Queued participant change. The codes are LEFT 0, JOINED 1, DEMOTE 2 and PROMOTE 3, as
     * wrapped by onParticipantChanged; inner and non-static, so each event is tied to its listener
     * instance.
     */
    private class Event {
        public static final int TYPE_JOINED = 1;
        public static final int TYPE_LEFT = 0;
        public static final int TYPE_PROMOTE = 3;
        public static final int TYPE_DEMOTE = 2;
        private int type;
        private ParticipantModel participant;

        Event(int type, ParticipantModel participant) {
            this.type = type;
            this.participant = participant;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public ParticipantModel getParticipant() {
            return participant;
        }

        public void setParticipant(ParticipantModel participant) {
            this.participant = participant;
        }
    }
}
