/*
 * Shows a list of participants who raised a hand and lets the user pick one to speak. The
 * constructor inflates the list layout into the given parent and looks up its views. It also sets
 * an adapter seeded from ConfPresenter.getParticipants() and registers this class as the item
 * click handler. setParticipants either shows an empty message or feeds new rows to the adapter. A
 * click asks for confirmation, then hands the participant to the CallActionListener and to the
 * OnCallView controller.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.qfd.teaching.adapter.RaiseHandAdapter;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.handraise.CallActionListener;

import java.util.ArrayList;
import java.util.List;

public class RaiseHandView2 implements AdapterView.OnItemClickListener {
    private List<ParticipantModel> cachedParticipants = new ArrayList<>();
    private Context context;

    private LinearLayout container;
    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private RaiseHandAdapter adapter;
    /**
     * List that onItemClick indexes into. It stays null until setParticipants receives a non-null
     * list, so until then it can differ from the rows the adapter was seeded with.
     */
    private List<ParticipantModel> participants;
    private CallActionListener callback;

    /**
     * Call panel whose visibility decides whether a new speaker may be chosen. It also receives
     * the chosen participant.
     */
    private OnCallView callController;

    private View rootView;

    public RaiseHandView2(ViewGroup rootView, CallActionListener callback, OnCallView callController) {
        context = rootView.getContext();
        this.callback = callback;
        this.callController = callController;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.raise_hand_listview_layout, rootView);
        initViews();
    }

    private void initViews() {
        container = (LinearLayout) rootView.findViewById(R.id.llRaiseHand);
        listView = (ListView) rootView.findViewById(R.id.lvRaiseHand);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.llEmpty);
        emptyText = (TextView) rootView.findViewById(R.id.tvEmpty);
        initAdapter();
        bindEvents();
    }

    /**
     * Replaces the listener given to the constructor, so later confirmations go to the new one.
     */
    public void setCallback(CallActionListener callback) {
        this.callback = callback;
    }

    private void initAdapter() {
        adapter = new RaiseHandAdapter(context, ConfPresenter.getParticipants());
        listView.setAdapter(adapter);
    }

    private void bindEvents() {
        listView.setOnItemClickListener(this);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    /**
     * View.isShown also requires every ancestor to be visible and the view to be attached, so this
     * can be false right after show().
     */
    public boolean isShown() {
        return container.isShown();
    }

    public void setParticipants(List<ParticipantModel> participants) {
        // A null list is ignored and the previous state stays. An empty list shows the empty text
        // and hides the list without passing the list to the adapter, so the adapter keeps its
        // last rows.
        if (participants == null) return;
        this.participants = participants;
        if (this.participants.size() > 0) {
            setEmptyVisible(false);
            setListVisible(true);
            adapter.setParticipants(this.participants);
        } else {
            setEmptyVisible(true);
            setListVisible(false);
        }
    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void setListVisible(boolean visible) {
        if (visible) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // While the call panel is visible no new speaker can be picked, and the user is told
            // to wait.
            if(!callController.isVisible()){
                final ParticipantModel participant = participants.get(position);

                // The dialog's cancel button has no listener, so only the confirm button starts
                // the call flow.
                AlertDialogUtil.showAlertDialog(context, "", "是否让“" + participant.getUserUri().username
                                + "”发言?", "取消", "让他发言",
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The callback is told first. The controller then gets the
                                // participant and its agora uid as the call's before it is
                                // shown and set to calling.
                                callback.letSpeak(participant);
                                callController.setParticipant(participant);
                                callController.setCallAgoraUid(participant.getUserUri().agoraUId);
                                callController.showRoot();
                                callController.setCallState(OnCallView.CallState.call_ing);
                            }
                        });
            }else{
                ToastUtils.toastLong(context, R.string.teaching_oncall_please_wait);
            }
        } catch (Exception e) {
            // Any exception in this handler ends in a short retry toast instead of a crash.
            // Examples are participants still being null or the position lying beyond its end.
            ToastUtils.showShortToast(context, "请稍后再试");
        }
    }

    public RaiseHandAdapter getAdapter(){
        return adapter;
    }

}
