/*
 * Shows the detail messages of one push message in a list. loadArguments registers the fragment as
 * the detail listener of the shared MessagePushManager and asks it to load the detail for the bean
 * passed under the key bean. The manager answers through onDetailLoaded, which swaps the adapter
 * items on the main thread. showMessage lets a caller reuse the same fragment for another message,
 * and onDestroy detaches the listener again.
 */
package cn.teltaren.qfd.setting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.PushMessageBean;
import cn.teltaren.android.qtapplib.impl.MessagePushManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.qfd.setting.adapter.MessageDetailAdapter;
import cn.teltaren.qfd.setting.R;

import java.util.ArrayList;
import java.util.List;

public class SettingStudentMessageDetailFragment extends BaseFragment implements MessagePushManager.MsgDetailListener{

	private  LayoutInflater inflater;
	
	private  View contentView;
	
	private  List<PushMessageBean> messages = new ArrayList<PushMessageBean>();
	
	private  MessageDetailAdapter messageAdapter;
	
	private  ListView listView;
	
	private  View backButton;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for onCreate, which runs after onAttach and inflates the content view before
		// onCreateView is called.
		inflater = LayoutInflater.from(context);
	}
	private Handler updateHandler;
	public void setUpdateHandler(Handler updateHandler){
		this.updateHandler=updateHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with no parent; onCreateView returns this same view.
		contentView = inflater.inflate(R.layout.student_message_detail, null,false);
		loadArguments();
		bindViews(contentView);
	}

	/**
	 * 加载参数
	 */
	private void loadArguments(){
		Bundle bundle = getArguments();
		// The listener is set before the load starts, so the manager's answer to this load reaches
		// this fragment.
		MessagePushManager.getInstance().setDetailListener(this);
		// Without arguments nothing is loaded and the list stays empty.
		if(bundle!=null){
			PushMessageBean mBean = bundle.getParcelable("bean");
			MessagePushManager.getInstance().loadMessageDetail(mBean);
		}
	}
	
	private SettingStudentMessageMainFragment mainFragment;
	
	public void setMainFragment(SettingStudentMessageMainFragment mainFragment){
		this.mainFragment = mainFragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return contentView;
	}
	
	/**
	 * 绑定控件
	 * @param v
	 */
	private void bindViews(View v){
		TextView tvTitle = (TextView) v.findViewById(R.id.actionbar_title);
		tvTitle.setText("全辅导");
		listView = (ListView) v.findViewById(R.id.listview);
		messageAdapter = new MessageDetailAdapter(getActivity(), messages);
		listView.setAdapter(messageAdapter);
		backButton = v.findViewById(R.id.backView);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SplitFragment fragment = getSplitFragment();
						fragment.getmBaseFragmentManager().finishFragment();
			}
		});
		// For role 1 the button is hidden, so the finishFragment path above is not offered.
		if(UserInfoHelper.getUserInfo().getRole() == 1){
			backButton.setVisibility(View.GONE);
		}
	}
	
	public void showMessage(PushMessageBean data){
		// A null message is ignored; otherwise the result arrives through onDetailLoaded, just
		// like the first load.
		if(data!=null){
			MessagePushManager.getInstance().loadMessageDetail(data);
		}
	}
	
	@Override
	public void onDetailLoaded(List<PushMessageBean> messages) {
		// A null list keeps the current items.
		if(messages!=null){
			this.messages = messages;
			// The adapter is changed only on the main thread, whatever thread delivers this
			// callback; the field is read again inside the task, so the most recently assigned
			// list wins.
			ThreadPoolManager.postMainThread(new ThreadPoolTask("onResultHandle") {
				@Override
				public void doTask(Object data) {
					try{
						messageAdapter.setItems(SettingStudentMessageDetailFragment.this.messages);
						messageAdapter.notifyDataSetChanged();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	@Override
	public void onDetailLoaded() {
	}

	@Override
	public void onDestroy() {
		// Cleared before teardown, pairing with setDetailListener(this) in loadArguments.
		MessagePushManager.getInstance().setDetailListener(null);
		super.onDestroy();
	}
	
}
