/*
 * Builds the meeting-member panel: it inflates a layout into the given parent, binds the child
 * views and backs the member list with an adapter filled from ConfPresenter.getParticipants().
 * setClickListener must be called after construction, because only then are the clear, mute-all
 * and search buttons, the search box and list taps wired. A search swaps the adapter's data for a
 * filtered list and sets the searching flag. refreshOnlineMembers or refreshAdapterList puts the
 * full participant list back. The selected state of the mute-all and search buttons lives on the
 * views and is read back through the isXSelected methods.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerProvider;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.adapter.GroupMemberAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：与会成员的视图，包括在线成员数、在线成员列表、全体静音按钮、搜索框
 */
public class GroupMemberView {
    private Context context;
    private View rootView;

    /**
     * 在线成员数
     **/
    private TextView onlineCountText;
    /**
     * 在线成员布局
     **/
    private LinearLayout onlineMemberLayout;
    /**
     * 在线成员列表
     **/
    private ListView memberListView;
    /**
     * 全部静音按钮
     **/
    private ImageView allMuteButton;
    /**
     * 搜索按钮
     **/
    private ImageView searchButton;
    /**
     * 清除按钮
     **/
    private TextView searchClearButton;
    /**
     * 搜索布局
     **/
    private LinearLayout searchLayout;
    /**
     * 搜索文本框
     **/
    private EditText searchEditText;
    /**
     * 搜索结果数据集
     **/
    private List<ParticipantModel> searchResults = new ArrayList<>();
    /**
     * 是否正在搜索
     **/
    private boolean searching = false;
    /**
     * 在线成员列表适配器
     **/
    private GroupMemberAdapter adapter;

    /**
     * One listener serves the clear, mute-all and search buttons, so it has to tell them apart by
     * the clicked view.
     */
    private View.OnClickListener onClickListener;
    /***************************************列表项点击回调**************************************/
    private OnMemberItemClickListener memberClickListener;

    public GroupMemberView(ViewGroup parent, OnMemberItemClickListener memberClickListener) {
        context = parent.getContext();
        // With a non-null parent, inflate attaches the layout and returns the parent itself. Later
        // findViewById calls therefore search the whole parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.group_member_layout, parent);
        this.memberClickListener = memberClickListener;
        bindViews();
    }

    private void bindViews() {
        onlineMemberLayout = (LinearLayout) rootView.findViewById(R.id.teacher_oline_member_list_layout);
        onlineCountText = (TextView) rootView.findViewById(R.id.member_oline_count);
        allMuteButton = (ImageView) rootView.findViewById(R.id.all_mute_btn_pad);
        searchButton = (ImageView) rootView.findViewById(R.id.member_searcher_pad);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.member_search_layout_pad);
        searchEditText = (EditText) rootView.findViewById(R.id.member_search_pad);
        searchClearButton = (TextView) rootView.findViewById(R.id.member_search_ret_del_btn_pad);
        memberListView = (ListView) rootView.findViewById(R.id.member_listview);
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter starts with the participant list as it stands at construction; later changes
        // appear only after a refresh call.
        adapter = new GroupMemberAdapter(context, ConfPresenter.getParticipants());
        memberListView.setAdapter(adapter);
    }
    //---------------------------------------------
    //-------------ui视图控制algin-start------------
    //---------------------------------------------

    public void setClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // Each call rebinds every listener, so a second call replaces the button listener given
        // earlier.
        bindListeners();
    }

    private void bindListeners() {
        searchClearButton.setOnClickListener(onClickListener);
        allMuteButton.setOnClickListener(onClickListener);
        searchButton.setOnClickListener(onClickListener);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action filters, and an empty keyword leaves the list
                // unchanged. Returning false does not consume the action, so the framework's
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    if (keyword != null && keyword.length() > 0) {
                        filterMembers(keyword);
                    }
                }
                return false;
            }
        });


        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only admins or users whose role is 1 can act on a row; taps from anyone else are
                // ignored without feedback.
                if (UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1) {
                    ReplayManager replayManager = ReplayManagerProvider.get(context);
                    String muteState = AccountPreferences.getInstance().getMuteStatus(replayManager.getCourseId());
                    // A missing or empty stored status is treated as "1" and written back, so
                    // later reads find a value.
                    if (muteState == null || muteState.equals("")) {
                        muteState = "1";
                        AccountPreferences.getInstance().setMuteStatus(replayManager.getCourseId(), 1);
                    }
                    // A stored status of "3" blocks the member action and shows a toast instead.
                    if (!muteState.equals("3")) {
                        ParticipantModel participantModel = (ParticipantModel) adapter.getItem(position);
                        if (participantModel != null && participantModel.getUserUri() != null) {
                            // The lookup key is rebuilt as uid + "_" + roleid. For example, uid
                            // "1001" with roleid "4" gives "1001_4".
                            ConfUserUri confUserUri = ConfPresenter.parseConfUser(participantModel.getUserUri().uid + "_" +
                                    participantModel.getUserUri().roleid);
                            // The callback fires only when parsing returned a result and the uid
                            // is non-empty; otherwise the tap is dropped.
                            if (confUserUri != null && participantModel.getUserUri().uid != null && !participantModel.getUserUri().uid
                                    .equals("")) {
                                memberClickListener.onMemberItemClick(view, position, confUserUri);
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(context, "已经开启静音模式");
                    }
                }

            }
        });
    }

    /**
     * Selection is stored on the button and read back by isAllMuteSelected. The background toggles
     * between a drawable and transparent to match.
     */
    public void setAllMuteSelected(boolean selected) {
        if (selected) {
            allMuteButton.setSelected(true);
            allMuteButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable
                    .public_e52e3c_background_not_border));
        } else {
            allMuteButton.setSelected(false);
            allMuteButton.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
    }


    /**
     * Matching uses case-sensitive String.contains on the username. An empty keyword would match
     * every member, but the editor path never passes one. The same searchResults list is cleared
     * and refilled on each search. The searching flag is set here and is cleared only through
     * setSearching.
     */
    public void filterMembers(String keyword) {
        searchResults.clear();
        List<ParticipantModel> list = ConfPresenter.getParticipants();
        for (ParticipantModel model : list) {
            if (model.getUserUri().username.contains(keyword)) {
                searchResults.add(model);
            }
        }
        searching = true;
        adapter.setParticipants(searchResults);
    }

    /**
     * This can only hide the button; passing true leaves its current visibility as it is.
     */
    public void setAllMuteVisible(boolean accountManageListShown) {
        if (!accountManageListShown) {
            allMuteButton.setVisibility(View.GONE);
        }
    }

    public void setOnlineListVisible(boolean show) {
        if (show) {
            onlineMemberLayout.setVisibility(View.VISIBLE);
        } else {
            onlineMemberLayout.setVisibility(View.GONE);
        }
    }

    /**
     * isShown also requires every ancestor to be visible and the view attached to a window. It can
     * therefore be false while the layout's own visibility is VISIBLE.
     */
    public boolean isOnlineListShown() {
        return onlineMemberLayout.isShown();
    }

    public void setSearchLayoutVisible(boolean show) {
        if (show) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }
    }

    public void setSearchSelected(boolean selected) {
        if (selected) {
            searchButton.setSelected(true);
            searchButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable
                    .public_4b4b4b_background_not_border));
        } else {
            searchButton.setSelected(false);
            searchButton.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
    }

    public boolean isSearchSelected() {
        return searchButton.isSelected();
    }

    public boolean isAllMuteSelected() {
        return allMuteButton.isSelected();
    }

    /**
     * Restores the full list, ending any filtered view, and formats the participant count into the
     * string resource. The searching flag is not reset here.
     */
    public void refreshOnlineMembers() {
        adapter.setParticipants(ConfPresenter.getParticipants());
        String onlineCountTip = context.getString(R.string.teaching_group_member_online_count, ConfPresenter.getParticipants()
                .size());
        onlineCountText.setText(onlineCountTip);
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    /**
     * Only the text is cleared; the adapter keeps any filtered list until a refresh.
     */
    public void clearSearchText() {
        searchEditText.setText("");
    }

    public void setAllMuted(boolean isAll) {
        adapter.setAllMuted(isAll);
    }

    /**
     * Same reload as refreshOnlineMembers but leaves the online-count text untouched.
     */
    public void refreshAdapterList() {
        adapter.setParticipants(ConfPresenter.getParticipants());
    }

    //---------------------------------------------
    //-------------ui视图控制algin-end------------
    //---------------------------------------------
    public interface OnMemberItemClickListener {
        /**
         * 列表项点击事件
         */
        void onMemberItemClick(View view, int position, ConfUserUri confUri);
    }
}
