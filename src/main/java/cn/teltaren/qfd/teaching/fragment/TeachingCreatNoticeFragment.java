/*
 * Shows a dialog, which the user can't cancel, for writing a notice of up to 30 characters and
 * sending it through a ReplayManager and a ChatPresenter built from the application context.
 * onCreateView creates the model and the presenter before looking up views, because bindListeners
 * registers this fragment as the model's notice listener. A failed send only shows a toast and
 * leaves the dialog open. The cancel button clears the optional status view's selection and closes
 * the dialog.
 */
package cn.teltaren.qfd.teaching.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.LimiteTextWatcher;
import cn.teltaren.android.qtapplib.view.CustomeProgressDialog;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.messaging.ChatPresenter;
import cn.teltaren.qfd.teaching.messaging.MuteCallbacks;

import java.util.List;

/**
 * Sending is a two-step flow. sendChatNotice first reports the saved text through
 * onNoticeSent, then the message is sent with type "3" through the presenter, and onPairReceived
 * closes the dialog.
 */
public class TeachingCreatNoticeFragment extends DialogFragment implements View.OnClickListener, ConfCallbacks.NoticeListener, MuteCallbacks.ViewCallback {
	/**
	 * This limit is applied by the text watcher and shown in the counter, for example 12/30.
	 */
	private static final int NOTICE_MAX_LENGTH = 30;
	private Context appContext;
	private View rootView;
	
	private TextView cancelButton;
	private TextView sendButton;
	private TextView statusView;
	
	private TextView countView;
	private EditText noticeEdit;

	private CustomeProgressDialog progressDialog;
	private BaseFragment parentFragment;
	
	private  ReplayManager noticeModel;
	private ChatPresenter presenter;
	private int selection=-1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		rootView = View.inflate(getActivity(), R.layout.teaching_creat_notice_pad, null);
        // Must run before initViews, because bindListeners calls
        // noticeModel.setSendNoticeListener. It also relies on appContext being set on the line
        // above.
        initPresenter();
		initViews();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		if (id==R.id.creat_notice_cancle){
			// statusView is optional and stays null unless setStatusView was called.
			if (statusView!=null){
				statusView.setSelected(false);
			}
			
			getDialog().dismiss();
		}else if (id==R.id.send_notice){
			//发送公告
			sendNotice();
		}

	}

	private void sendNotice() {

        String noticeStr = noticeEdit.getText().toString();
        // Blank or whitespace-only text sends nothing. Text that isn't blank is sent as typed,
        // spaces included.
        if(noticeStr.trim().length()>0) {
        	noticeModel.sendChatNotice(appContext,noticeStr,this);
        }
	}

	private void bindListeners() {
		noticeModel.setSendNoticeListener(this);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		noticeEdit.addTextChangedListener(new LimiteTextWatcher(noticeEdit, NOTICE_MAX_LENGTH, null, new LimiteTextWatcher.UpdateEditTextStringLength() {
			
			@Override
			public void updateEditTextStringLength(int length) {
				countView.setText(length+"/"+NOTICE_MAX_LENGTH);
			}
		}));
	}
	
	private void initViews() {
		if(rootView != null) {
        	cancelButton = (TextView) rootView.findViewById(R.id.creat_notice_cancle); 
        	sendButton = (TextView)rootView.findViewById(R.id.send_notice); 
        	countView = (TextView) rootView.findViewById(R.id.notice_count);
        	noticeEdit = (EditText) rootView.findViewById(R.id.notice_edit);
        	bindListeners();
        }
	}

	private void initPresenter(){
		noticeModel = ReplayManagerFactory.create(appContext);
		presenter = new ChatPresenter(noticeModel, this);
	}

	private void submitNotice(String id,String type) {
		
		// The notice text from onNoticeSent goes in the id argument.
		presenter.sendCommand(id,type);
		
	}

	public void setParentFragment(BaseFragment fragment) {
		this.parentFragment = fragment;
	}
	public void setStatusView(TextView view) {
		this.statusView = view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPairReceived(String key, String type) {
		 // Only type "3" closes the dialog, and a null type would throw here. An echo that
		 // arrives after the dialog was closed finds no dialog.
		 if (type.equals("3") && getDialog() != null) {
			 getDialog().dismiss();
			 }
	}

	@Override
	public void onMessagesReceived(List<MessageBean> list, long id) {
		
	}

	@Override
	public void onMessageId(String value) {
		
	}

	@Override
	public void onNoticeSendFailed() {
	  // The dialog stays open with the text still in the field, so the user can press send again
	  // or cancel.
	  Toast.makeText(appContext, "发送失败", Toast.LENGTH_LONG).show();
		
	}


	@Override
	public void onNoticeSent(String content) {
		
		// The keyboard is closed before the message is sent with the text just received.
		KeyboardUtil.closeKeyboard(getActivity());
		submitNotice(content, "3");
	}

	
}
