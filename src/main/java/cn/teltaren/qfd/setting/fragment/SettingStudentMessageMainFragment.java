/*
 * Lists push messages with pull-to-refresh and opens their detail. Loading goes through
 * MessagePushManager.loadPushMessages. The list itself arrives later, when messageReceiver gets
 * the SEND_PUSH_MSG_STAT local broadcast and copies getPushMessages into messages and the adapter.
 * A tap marks the message read, hides its unread badge, and opens or updates a
 * SettingStudentMessageDetailFragment. For role 1 the action bar is hidden, the list background is
 * white, the first message's detail is shown automatically and a single detail fragment is reused;
 * other roles get a new detail fragment for every tap.
 */
package cn.teltaren.qfd.setting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.PushMessageBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.MsgDbHelper;
import cn.teltaren.android.qtapplib.impl.MessagePushManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.adapter.MessageListAdapter;
import cn.teltaren.qfd.setting.R;

import java.util.ArrayList;
import java.util.List;

public class SettingStudentMessageMainFragment extends BaseFragment{

	private PullToRefreshListView pullListView;
	/**
	 * 推送消息
	 */
	private List<PushMessageBean> messages = new ArrayList<PushMessageBean>(0);
	
	private MessageListAdapter messageAdapter;

	private ListView listView;
	private SettingStudentMessageDetailFragment detailFragment;
	private SplitFragment splitFragment;
	private View rootView;
	RelativeLayout actionBarLayout;
	RelativeLayout listrootlayout;
	/**
	 * Set to 1 on each pull-down refresh.
	 */
	private int pageIndex;

	private Handler handler = null;
	public void setHandler(Handler handler){
		this.handler = handler;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.student_message_main_fragment, container,false);
		initViews(rootView);
		registerMessageReceiver();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void showDetailFragment() {
		// The first call creates the detail fragment with the first message as its argument and
		// shows it through the split container, passing true for role 1; later calls reuse it and
		// only load the first message. messages must not be empty, because both paths read index
		// 0; the callers here check the size first.
		boolean needCreate = false;
		if(detailFragment==null){
			needCreate = true;
			detailFragment = new SettingStudentMessageDetailFragment();
			detailFragment.setMainFragment(this);
			Bundle args = new Bundle();
			args.putParcelable("bean", messages.get(0));
			detailFragment.setArguments(args);

			if(UserInfoHelper.getUserInfo().getRole() == 1){
				detailFragment.ShowSubfragment(getSplitFragment(), detailFragment, true);
			}else {
				detailFragment.ShowSubfragment(getSplitFragment(), detailFragment, false);
			}
		}
		if(!needCreate){
			detailFragment.showMessage(messages.get(0));
		}
	}

	private void refreshMessages(){
		loadPushMessages();
	}

	private void updateMessageTip() {
		new ThreadPoolTask("updateMsgTip") {
			@Override
			public void doTask(Object data) {
				// Reports the display stat only when no unread push messages remain; with a
				// positive count nothing is sent.
				if(MessagePushManager.getInstance().getUnreadPushCount()>0){
				}else{
					MessagePushManager.getInstance().sendDisplayStat(context);
				}
			}
		}.postLongTask();
	}

	private void initViews(View v){
		listrootlayout = (RelativeLayout) v.findViewById(R.id.setting_msg_list_root_layout);
		if(UserInfoHelper.getUserInfo().getRole() == 1){
			listrootlayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		}
		actionBarLayout = (RelativeLayout) v.findViewById(R.id.layout_actionbar);
		if(UserInfoHelper.getUserInfo().getRole() == 1){
			actionBarLayout.setVisibility(View.GONE);
		}else {
			actionBarLayout.setVisibility(View.VISIBLE);
			View backView = v.findViewById(R.id.backView);
			backView.setVisibility(View.GONE);
			TextView tvTitle = (TextView) v.findViewById(R.id.actionbar_title);
			tvTitle.setText("消息");
		}
		pullListView = (PullToRefreshListView) v.findViewById(R.id.setting_msg_list);
		View view = LayoutInflater.from(context).inflate(R.layout.data_empty_layout, null,false);
		pullListView.setEmptyView(view);
		listView = pullListView.getRefreshableView();
		// Starts the load; the results come back through messageReceiver, not through this call.
		refreshMessages();
		// The adapter starts with the current messages list; the receiver later hands it the
		// manager's list through setItems.
		messageAdapter = new MessageListAdapter(getActivity(), messages);

		messageAdapter.setItems(messages);

		listView.setAdapter(messageAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of indexes into messages: position 3 reads index 2,
				// and positions 0 and 1 both read index 0.
				int mposition = 0;
				if(position>0){
					mposition = position-1;
				}
				PushMessageBean mBean = messages.get(mposition);
				MessagePushManager.getInstance().markAsRead(mBean);
				// Fetches the row for the tapped item, passing the tapped view for reuse, and
				// hides its unread badge at once instead of waiting for a reload.
				View view1 = messageAdapter.getView(mposition, view, parent);
				view1.findViewById(R.id.msg_list_unreadCount_layout).setVisibility(View.GONE);
				updateMessageTip();
				boolean needCreate = false;
				// A new detail fragment is created when none exists yet or when the role is not 1;
				// only role 1 reuses the existing fragment and just loads the new message into it.
				if(detailFragment==null||1!=UserInfoHelper.getUserInfo().getRole()){
					needCreate = true;
					detailFragment = new SettingStudentMessageDetailFragment();
					Bundle args = new Bundle();
					args.putParcelable("bean", mBean);
					detailFragment.setArguments(args);
					if(UserInfoHelper.getUserInfo().getRole() == 1){
						detailFragment.ShowSubfragment(getSplitFragment(), detailFragment, true);
					}else {
						detailFragment.ShowSubfragment(getSplitFragment(), detailFragment, false);
					}

				}
				if(!needCreate){
					detailFragment.showMessage(mBean);
				}
			}
		});
		// Only a pull from the top triggers a refresh, so onPullUpToRefresh stays empty.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageIndex = 1;
						refreshMessages();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		if(1==UserInfoHelper.getUserInfo().getRole()){
			// Keeps showDetailFragment, which reads messages.get(0), from running on an empty
			// list.
			if(messages!=null&&messages.size()>0) {
				showDetailFragment();
				MessagePushManager.getInstance().markAsRead(messages.get(0));
			}
		}
	}

	BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh spinner and the progress dialog are closed first, so they end even when
			// the intent is null.
			pullListView.onRefreshComplete();
			hidenProgessDialog();
			if(intent!=null){
				// messages is replaced by the manager's list, not merged with it.
				messages = MessagePushManager.getInstance().getPushMessages();
				int getsize = intent.getIntExtra("size",0);
				int size = messages.size();
				// The adapter is updated when either the size extra or the list is non-empty: a
				// size of 0 with an empty list leaves the previous rows on screen.
				if(getsize>0||size>0){
					messageAdapter.setItems(messages);
					messageAdapter.notifyDataSetChanged();
				}
				// For role 1, each delivery reopens the detail for the first message and marks it
				// read.
				if(UserInfoHelper.getUserInfo().getRole() == 1) {
					if (messages != null && messages.size() > 0) {
						showDetailFragment();
						MessagePushManager.getInstance().markAsRead(messages.get(0));
					}
				}
			}
		}
	};
	
	/**
	 * 加载推送消息
	 */
	private void loadPushMessages(){
		MessagePushManager.getInstance().loadPushMessages(context);
	}
	
	/****
	 * 加载消息缓存
	 */
	private void loadMessagesFromDb(){
		messages = new MsgDbHelper().getPushMsgList();
	}

	/**
	 * 加载本地消息
	 */
	private List<PushMessageBean> queryAllMessages() {
		return new BundleDbHelper().queryForAll(PushMessageBean.class);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessageReceiver in onCreateView.
		unregisterMessageReceiver();
	}
	/**
	 * Runs every time the view is created; the receiver hears SEND_PUSH_MSG_STAT only from inside
	 * this process.
	 */
	private void registerMessageReceiver() {
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("SEND_PUSH_MSG_STAT");
			LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, filter);
		}
	}

	private void unregisterMessageReceiver() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
	}
}
