/*
 * Builds a collapsible side menu inside a holder view, with a notice button, a raise-hand toggle
 * and show/hide controls. Each click is first handled here, either raising or lowering the hand
 * through the callback or expanding or collapsing the menu, and is then forwarded to an optional
 * external listener. That external listener is the only handler for the notice click. showMenu and
 * hideMenu set the same six views to opposite visibilities.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.handraise.CallActionListener;

public class TeachingSideBarView implements View.OnClickListener {

	private TextView showMenuView;
	
	private TextView noticeView;
	
	private RaiseHandView raiseHandView;
	
	private ImageView hideMenuView;
	
	private TextView divider01;
	
	private TextView divider02;
	
	private CallActionListener callback;
	
	private View.OnClickListener externalClickListener;
	
	private View rootView;
	
	private Context context;
	
	/**
	 * Inflating with a non-null root attaches the layout to holderView and returns holderView
	 * itself, so rootView is the holder and the lookups in bindViews search all of its children.
	 */
	public TeachingSideBarView(ViewGroup holderView, CallActionListener callback) {
		context = holderView.getContext();
		rootView = LayoutInflater.from(context).inflate(
				R.layout.teaching_side_bar_vertical_phone_layout, holderView);
		this.callback = callback;
		bindViews(rootView);
	}
	
	private void bindViews(View holderView) {
		showMenuView = (TextView) holderView.
				findViewById(R.id.tvShowMenu);
	
		noticeView = (TextView) holderView.
				findViewById(R.id.tvCreatNotice);
		
		raiseHandView = (RaiseHandView) holderView.
				findViewById(R.id.rhv);
		
		hideMenuView = (ImageView) holderView.
				findViewById(R.id.ivHideMenu);
		
		divider01 = (TextView) holderView.
				findViewById(R.id.tvDivder01);
		
		divider02 = (TextView) holderView.
				findViewById(R.id.tvDivder02);
		
		bindClickListeners();
	}
	
	private void bindClickListeners() {
		showMenuView.setOnClickListener(this);
		noticeView.setOnClickListener(this);
		raiseHandView.setOnClickListener(this);
		hideMenuView.setOnClickListener(this);
	}
	
	/**
	 * Only one external listener is kept: a later call replaces the earlier one, and null stops
	 * forwarding.
	 */
	public void setOnMenuClickListener(View.OnClickListener listener) {
		externalClickListener = listener;
	}
	
	public RaiseHandView getRaiseHandView() {
		return raiseHandView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvCreatNotice) {
			// the notice click is only passed on to the external listener
		} else if (id == R.id.rhv) {
			// The hand state changes only when the callback returns true. On false a network-error
			// toast is shown and the state stays as it was, so the user can click again. In any
			// other state the click changes nothing here.
			if (raiseHandView.getState() == RaiseHandView.RaiseHandState.raise_hand_unselected) {
				if (callback.raiseHand()) {
					ToastUtils.toastLong(context, R.string.teaching_raise_hand_success_hint);
					raiseHandView.setState(RaiseHandView.RaiseHandState.raised_hand);
				} else {
					ToastUtils.toastLong(context, R.string.teaching_network_error_wait);
				}
			} else if (raiseHandView.getState() == RaiseHandView.RaiseHandState.raised_hand) {
				if (callback.lowerHand()) {
					raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
				} else {
					ToastUtils.toastLong(context, R.string.teaching_network_error_wait);
				}
			}
		} else if (id == R.id.ivHideMenu) {
			hideMenu();
		} else if (id == R.id.tvShowMenu) {
			showMenu();
		}
		
		// This runs after the internal handling, so the external listener already sees the updated
		// hand state and menu visibility.
		if (externalClickListener != null) {
			externalClickListener.onClick(v);
		}
	}
	
	public void setNoticeSelected(boolean isSelected) {
		noticeView.setSelected(isSelected);
	}
	
	public void showMenu() {
		// Expanded state: the show button is hidden and the five menu views are shown; hideMenu
		// reverses each of these.
		showMenuView.setVisibility(View.GONE);
		noticeView.setVisibility(View.VISIBLE);
		raiseHandView.setVisibility(View.VISIBLE);
		hideMenuView.setVisibility(View.VISIBLE);
		divider01.setVisibility(View.VISIBLE);
		divider02.setVisibility(View.VISIBLE);
	}
	
	public void hideMenu() {
		showMenuView.setVisibility(View.VISIBLE);
		noticeView.setVisibility(View.GONE);
		raiseHandView.setVisibility(View.GONE);
		hideMenuView.setVisibility(View.GONE);
		divider01.setVisibility(View.GONE);
		divider02.setVisibility(View.GONE);
	}
	
}
