/*
 * Shows the conference participants in a grid with a member count, and lets an admin or a user
 * whose role is 1 mute or unmute one member or everyone after a confirmation dialog. A tap runs
 * through showMuteDialog, then applyMute, then sendMuteCommand, which hands a target id and the
 * control value "5" or "6" to a ChatPresenter. The grid and the mute-all button change only when
 * onPairReceived or onPairChanged reports a command back. The per-course mute status in
 * AccountPreferences is read in three places and is saved as 1 when it is missing; "3" selects the
 * mute-all button and blocks muting a single member. A search narrows the grid to matching names,
 * and isSearching decides whether later refreshes show that subset or the full list.
 */
package cn.teltaren.qfd.teaching.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.android.qtapplib.view.NoScrollGridView;
import cn.teltaren.android.qtapplib.view.SearchEditText;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.adapter.OneToManyMemberPhoneAdapter;
import cn.teltaren.qfd.teaching.messaging.ChatPresenter;
import cn.teltaren.qfd.teaching.messaging.MemberStatusNotifier;
import cn.teltaren.qfd.teaching.messaging.MuteCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：会议成员界面(手机)
 */
public class TeachingOneToManyMemberPhoneActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ConfCallbacks.UserUriListener,
		BaseActivity.CommonInitMethod, SearchEditText.OnSearchListener, MuteCallbacks.ViewCallback, MemberStatusNotifier.Listener {
	private LinearLayout backView;
	private NoScrollGridView gridView;
	private OneToManyMemberPhoneAdapter adapter;
	/**
	 * The same ReplayManager the factory returns elsewhere in this class; it is handed to the
	 * ChatPresenter in initData.
	 */
	private ReplayManager account;
	private ConfCallbacks.UserUriListener resultListener;
	private SearchEditText searchEditText;
	private TextView memberCountView;
	/**
	 * Created with this activity as its callback; every mute request in this screen goes out
	 * through it.
	 */
	private ChatPresenter muteController;
	private TextView muteAllButton;
	/**
	 * Set by a search and cleared by onCleanSearchResult; while true, mute updates redraw
	 * searchResults and onUserUriChanged leaves the grid alone.
	 */
	boolean isSearching = false;
	/**
	 * One list instance, cleared and refilled on each search, so the adapter and later redraws
	 * share the same object.
	 */
	List<ParticipantModel> searchResults = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the member list is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.teaching_one_to_many_member_phone_activity_layout);
		// Order matters: initView finds the views that setAdapter and setListener use, and
		// initData must create muteController before any click can reach sendMuteCommand.
		initView();
		initData();
		setAdapter();
		setListener();
	}

	@Override
	public void initView() {
		searchEditText = (SearchEditText) findViewById(R.id.member_searche_ed_phone);
		muteAllButton = (TextView) findViewById(R.id.all_mute_btn_phone);
		backView = (LinearLayout)findViewById(R.id.backView);
		gridView = (NoScrollGridView)findViewById(R.id.gridview);
		memberCountView = (TextView)findViewById(R.id.tvMemberCount);
		// When getParticipants returns null, the count label keeps its layout text here.
		List<ParticipantModel> list = ConfPresenter.getParticipants();
		if(list != null){
			memberCountView.setText("("+list.size()+")");
		}
		ReplayManager accountTemp = ReplayManagerFactory.getInstance(this);
		String muteStatus = AccountPreferences.getInstance().getMuteStatus(accountTemp.getCourseId());
		// A missing or empty stored status is treated as 1 and saved, so the string comparisons
		// that follow never see null.
		if (muteStatus == null || muteStatus.equals("")) {
			muteStatus="1";
			AccountPreferences.getInstance().setMuteStatus(accountTemp.getCourseId(), 1);
		}
		// Only status "3" selects the mute-all button; any other stored value leaves it
		// unselected.
		if(muteStatus.equals("3")){
			muteAllButton.setSelected(true);
		}
		searchEditText.setLisenter(this);
		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		searchEditText.setSingleLine(true);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Mute-all is hidden unless the user is an admin or has role 1, the same test that
		// onItemClick applies.
		if(!UserInfoHelper.isAdmin()){
			if(UserInfoHelper.getUserInfo().getRole() != 1){
				muteAllButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void initData() {
		account = ReplayManagerFactory.getInstance(this);
		muteController = new ChatPresenter(account,this);
	}

	@Override
	public void setAdapter() {
		adapter = new OneToManyMemberPhoneAdapter(this.getApplicationContext());
		gridView.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		gridView.setOnItemClickListener(this);
		backView.setOnClickListener(this);
		muteAllButton.setOnClickListener(this);
		// Registers for participant changes, which arrive in onUserUriChanged.
		ReplayManagerFactory.getInstance(this).addUserUriListener((ConfCallbacks.UserUriListener) this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On Back the screen closes here instead of passing the key to the base class.
			finish();
			return false;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// Closes the keyboard first, so tapping either button also dismisses it.
		KeyboardUtil.closeKeyboard(this);
		if(v.getId() == R.id.all_mute_btn_phone){
			// A selected button leads to dialog type 2 and an unselected one to type 1;
			// showMuteDialog picks its prompt from that type.
			if(muteAllButton.isSelected()){
				showMuteDialog(null,null, 2);
			}else{
				showMuteDialog(null,null, 1);
			}
		}else if(v.getId() == R.id.backView){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only admins and role-1 users can mute a single member; taps from anyone else do nothing.
		if(UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1){
			ReplayManager accountTemp = ReplayManagerFactory.getInstance(this);
			String muteStatus = AccountPreferences.getInstance().getMuteStatus(accountTemp.getCourseId());
			if (muteStatus == null || muteStatus.equals("")) {
				muteStatus="1";
				AccountPreferences.getInstance().setMuteStatus(accountTemp.getCourseId(), 1);
			}
			// When the stored status is "3", single-member muting is refused with a toast.
			if(!muteStatus.equals("3")) {
				final ParticipantModel target = (ParticipantModel) adapter.getItem(position);
				if(target!=null){
					if(target.getUserUri() !=null){
						// The member is looked up as uid_roleid; for example, uid "42" with roleid
						// 2 gives "42_2". A null result from parseConfUser leaves the tap without
						// a dialog.
						String identityKey = target.getUserUri().uid+"_"+target.getUserUri().roleid;
						final ConfUserUri confUserTemp = ConfPresenter.parseConfUser(identityKey);
						if(confUserTemp != null ){
							// A null or empty uid also skips the dialog, so type 0 only reaches
							// showMuteDialog with a non-null uri.
							if(target.getUserUri().uid != null){
								if(!target.getUserUri().uid.equals("")){
									showMuteDialog(confUserTemp,target.getUserUri().uid, 0);
								}
							}
						}
					}
				}
			}else{
				ToastUtils.showShortToast(this,"已经开启静音模式");
			}
		}

	}

	/**
	 * Type 0 acts on one member and needs a non-null uri; types 1 and 2 act on everyone and take
	 * null for uri and key; any other type returns without a dialog.
	 */
	private void showMuteDialog(final ConfUserUri uri, final String key, final int type){
		String content = null;
		if(type ==0){
			// A muteStatus of 1 picks the unmute prompt and any other value picks the mute prompt;
			// applyMute uses the same test to choose between "6" and "5".
			content = 1 == uri.muteStatus ?
					"确定解除禁言:"+uri.username : "确定禁言:"+uri.username;
		}else{
			if(1 == type){
				content = "确定开启全部禁言?";
			}else if(2 == type){
				content = "确定解除全部禁言?";
			}else{
				return;
			}
		}
		AlertDialogUtil.showAlertDialog(this, null,content, "取消", "确定", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type ==0){
					// On confirm, type 0 refuses the current user and any member with roleid 1 or
					// level 3, showing a toast instead of sending.
					if(UserInfoHelper.getUserInfo().getUid().equals(uri.uid)){
						ToastUtils.showLongToast(TeachingOneToManyMemberPhoneActivity.this, getResources().getString(R.string.mute_myself_tip));
					}else{
						if(1 == uri.roleid || 3 == uri.level){
							ToastUtils.showLongToast(TeachingOneToManyMemberPhoneActivity.this, getResources().getString(R.string.mute_authorization_tip));
						}else{
							applyMute(uri,key,type);
						}
					}
				}else{
					if(1 == type){//全部禁言
						applyMute(uri,key,type);
					}else if( 2 == type){//全部解除禁言
						applyMute(uri,key,type);
					}
				}

			}
		});
	}

	@Override
	public void onPairReceived(String command, String state) {
		// "isAll" commands set the adapter's mute-all flag and the button; any other command
		// redraws the grid from the current list (the search subset while isSearching). States
		// other than "5" and "6" are ignored.
		if(state.equals("5")){
			if(command.equals("isAll")){
				adapter.setMuteAll(true);
				muteAllButton.setSelected(true);
			}else{
				if(isSearching){
					adapter.setParticipants(searchResults);
				}else{
					adapter.setParticipants(ConfPresenter.getParticipants());
				}
			}
		}else if(state.equals("6")){
			if(command.equals("isAll")){
				adapter.setMuteAll(false);
				muteAllButton.setSelected(false);
			}else{
				if(isSearching){
					adapter.setParticipants(searchResults);
				}else{
					adapter.setParticipants(ConfPresenter.getParticipants());
				}
			}
		}
	}

	@Override
	public void onMessagesReceived(List<MessageBean> messages, long finalTime) {	}

	/**
	 * For type 0 the target id is key_roleid, and it is sent only while ConfPresenter still counts
	 * it as a conference user; otherwise a toast is shown. Types 1 and 2 send "5" and "6" to the
	 * "isAll" target.
	 */
	private void applyMute(ConfUserUri uri,String key, int type) {
		if(type ==0){
			final String target = key+"_"+ uri.roleid;
			if(ConfPresenter.isConfUser(target)){
				if(1 == uri.muteStatus){
					sendMuteCommand(target,"6");
				}else{
					sendMuteCommand(target,"5");
				}
			}else{
				ToastUtils.showLongToast(this, getResources().getString(R.string.member_leave_meetting_tip));
			}
		}else{
			if(1 == type){
				sendMuteCommand("isAll","5");
			}else if(2 == type){
				sendMuteCommand("isAll","6");
			}
		}
	}

	private void sendMuteCommand(String targetId,String controlType){

		muteController.sendCommand(targetId,controlType);
	}

	@Override
	public void onSearchResult(String text) {
		searchResults.clear();
		List<ParticipantModel> member =  ConfPresenter.getParticipants();
		if(member!=null) {
			for (ParticipantModel item: member) {
				if(item.getUserUri().username.contains(text)){
					searchResults.add(item);
				}
			}
			isSearching=true;
			adapter.setParticipants(searchResults);
		}
	}

	@Override
	public void onCleanSearchResult() {
		// The adapter null check covers a call that arrives before setAdapter has run.
		isSearching=false;
		if(adapter!=null) adapter.setParticipants(ConfPresenter.getParticipants());
	}

	@Override
	public void onMessagesChanged(List<MessageBean> messages, long finalTime) {
	}

	@Override
	public void onPairChanged(String command, String result) {
		// Handles "5" and "6" the same way onPairReceived does.
		if(result.equals("5")){
			if(command.equals("isAll")){
				adapter.setMuteAll(true);
				muteAllButton.setSelected(true);
			}else{
				if(isSearching){
					adapter.setParticipants(searchResults);
				}else{
					adapter.setParticipants(ConfPresenter.getParticipants());
				}
			}
		}else if(result.equals("6")){
			if(command.equals("isAll")){
				adapter.setMuteAll(false);
				muteAllButton.setSelected(false);
			}else{
				if(isSearching){
					adapter.setParticipants(searchResults);
				}else{
					adapter.setParticipants(ConfPresenter.getParticipants());
				}
			}
		}
	}

	@Override
	public void onMessageId(String message) {
	}

	@Override
	public void onUserUriChanged(ConfUserUri uri, int change) {
		// The manager offers no way to remove a listener, so a destroyed screen ignores updates.
		if (isDestroyed()) {
			return;
		}
		// While searching, the grid keeps the search subset, but the count below always comes from
		// the full participant list.
		if(!isSearching){
			if(adapter!=null) adapter.setParticipants(ConfPresenter.getParticipants());
		}
		//查询
		List<ParticipantModel> list = ConfPresenter.getParticipants();
		if(list != null){
			memberCountView.setText("("+list.size()+")");
		}else{
			memberCountView.setText("(0)");
		}
		ReplayManager accountTemp = ReplayManagerFactory.getInstance(this);
		String muteStatus = AccountPreferences.getInstance().getMuteStatus(accountTemp.getCourseId());
		if (muteStatus == null || muteStatus.equals("")) {
			muteStatus="1";
			AccountPreferences.getInstance().setMuteStatus(accountTemp.getCourseId(), 1);
		}
		// Only change value 1 resends, and only for an admin or role-1 user: stored "3" sends
		// "isAll" with "5", stored "4" sends "isAll" with "6", and otherwise a changed uri with
		// roleid 1 or level 3 sends "sync" with "5".
		if(1 == change){
			if(UserInfoHelper.isAdmin() || 1 == UserInfoHelper.getUserInfo().getRole()){
				if(muteStatus.equals("3")){
					sendMuteCommand("isAll","5");
				}else if(muteStatus.equals("4")){
					sendMuteCommand("isAll","6");
				}else {
					if(uri.roleid == 1 ||
							uri.level == 3){
						sendMuteCommand("sync","5");
					}
				}
			}
		}

	}



}
