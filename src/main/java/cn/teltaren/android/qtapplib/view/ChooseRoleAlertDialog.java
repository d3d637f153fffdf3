/*
 * Lets the user choose which account role to log in as, working from a user-info response held by
 * a fragment. showDialog() filters the list on non-pad builds, then either switches directly,
 * shows a toast, or opens a full-screen list dialog whose row click starts the switch. Each switch
 * goes through startSwitchRole, which shows a progress dialog and hands the shared response, the
 * chosen index and the listener callback to SwitchRoleImpl. The callback hides the progress dialog
 * and, on success, clears the stored registration info.
 */
package cn.teltaren.android.qtapplib.view;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.adapter.UserInfoBeanAdapter;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.impl.SwitchRoleImpl;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.util.ArrayList;

public class ChooseRoleAlertDialog {

	private ListView mRoleListView;
	private AlertDialog mRoleListDialog;
	private UserInfoBeanAdapter mUserInfoBeanAdapter;
	/**
	 * This is a cap that only ever goes down: initRoleListView lowers it to the item count when
	 * there are fewer than four.
	 */
	private int mMaxRolesSize = 4;	//最多显示列表数量,超过显示滚动条（防止右边文本超过控位）
	private int mRolesHeight = 0;
	private int mRolesHeightPad = 120;
	private int mRolesHeightPhone = 75;
	private UserInfoResp mUserInfoItems;
	BaseFragment mFragment;
	
	public ChooseRoleAlertDialog(BaseFragment mFragment, UserInfoResp items) {
		this.mFragment = mFragment;
		this.mUserInfoItems = items;
		// The per-row height in dp depends on whether this is a pad build.
		if (ProjectConfig.IS_PAD_PROJECT) {
			mRolesHeight = mRolesHeightPad;
		} else {
			mRolesHeight = mRolesHeightPhone;
		}
	}

	public void showDialog() {
		if (this.mUserInfoItems != null) {
			// This is the response's own list, so the removal below changes mUserInfoItems in
			// place; later indexes from the list view and startSwitchRole refer to the filtered
			// list.
			ArrayList<UserInfoBean> items = this.mUserInfoItems.items; 
			// 非pad处理
			if (!ProjectConfig.IS_PAD_PROJECT) {
				// The loop runs backwards so that removing an entry does not shift the indexes
				// still to be visited.
				for (int i = items.size() - 1; i >= 0; i--) {
					if (items.get(i).getRole() == 1) {
						items.remove(i);
					}
				}
			}
			
			// The caller's progress dialog is hidden before any of the three outcomes below.
			mFragment.hidenProgessDialog();
			if (1 == items.size()) { 
				if (!ProjectConfig.IS_PAD_PROJECT && items.get(0).getRole() == 1) {
					Toast.makeText(
							mFragment.getBaseActivity(),
							mFragment.getResources().getString(
									R.string.login_tea_can_not_login),
							Toast.LENGTH_SHORT).show();
				} else {
					startSwitchRole(0);
				}
			} else if (items.size() == 0) {
				if (!ProjectConfig.IS_PAD_PROJECT) {
					Toast.makeText(
							mFragment.getBaseActivity(),
							mFragment.getResources().getString(
									R.string.login_tea_can_not_login),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (mRoleListDialog == null) {
					// The dialog is built only once; later calls just show it again, so the list
					// view and its height are set up only the first time.
					mRoleListDialog = new AlertDialog.Builder(mFragment.getBaseActivity())
							.create();
					if (mFragment != null) {
						// The dialog is shown before its window is sized and given content, so
						// that the MATCH_PARENT layout and the inflated view are applied to a live
						// window.
						mRoleListDialog.show();
					}
					Window window = mRoleListDialog.getWindow();
					WindowManager.LayoutParams layoutParams = mRoleListDialog.getWindow().getAttributes();
					layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
					layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
					mRoleListDialog.getWindow().setAttributes(layoutParams);
					View view = null;
					if (ProjectConfig.IS_PAD_PROJECT) {
						view = View.inflate(mFragment.getBaseActivity(),
								R.layout.login_choose_accounts_login, null);
					} else {
						view = View.inflate(mFragment.getBaseActivity(),
								R.layout.app_login_choose_accounts_login, null);
					}

					window.setContentView(view);
					// 创建listview
					initRoleListView(view);
				} else {
					if (mFragment != null) {
						mRoleListDialog.show();
					}
				}
			}

		}
	}
	
	private void startSwitchRole(int position) {
		// The progress dialog is skipped when the fragment is detached, but the role switch still
		// starts.
		if (mFragment.getActivity() != null && mFragment != null) {
			mFragment.showProgessDialog(-1,
					R.string.logining, false);
		}
		SwitchRoleImpl switchRole = new SwitchRoleImpl(
				mFragment.getContext(), mFragment, listener, mUserInfoItems, position);
		switchRole.start();
	}

	private void initRoleListView(View view) {
		mRoleListView = (ListView) view.findViewById(R.id.login_lv);
		mUserInfoBeanAdapter = new UserInfoBeanAdapter(mFragment.getBaseActivity(),
				this.mUserInfoItems);
		ViewGroup.LayoutParams layoutParams =  mRoleListView.getLayoutParams();
		int length = this.mUserInfoItems.items.size();
		if (length < 4) {
			mMaxRolesSize = length;
		}
		// The list height is rows × row height in dp: a phone with 2 roles gets 2×75 = 150dp, and
		// one with 6 roles stays capped at 4×75 = 300dp, with the extra rows reached by scrolling.
		layoutParams.height  = DimensionUtil.dip2px(mFragment.getBaseActivity(), mMaxRolesSize*mRolesHeight);
		mRoleListView.setLayoutParams(layoutParams);
		mRoleListView.setAdapter(mUserInfoBeanAdapter);
		mRoleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				
				// The role check repeats the filter in showDialog; the dialog is dismissed before
				// the switch starts so it doesn't sit on top of the progress dialog.
				if (!ProjectConfig.IS_PAD_PROJECT && ChooseRoleAlertDialog.this.mUserInfoItems.items.get(position).getRole() == 1) {
					Toast.makeText(
							ChooseRoleAlertDialog.this.mFragment.getBaseActivity(),
							mFragment.getResources().getString(
									R.string.login_tea_can_not_login),
							Toast.LENGTH_SHORT).show();
				} else {
					// 隐藏dialog
					mRoleListDialog.dismiss();
					// 切换角色
					startSwitchRole(position);
				}
			}

		});
	}

	/**
	 * 切换角色回调
	 */
	private UpdateCallback listener = new UpdateCallback() {

		@Override
		public void onSuccess() {
			mFragment.hidenProgessDialog();
			// 清空所有登录信息
			UserRegisterInfo.getInstance().cleanUserRegisterInfo();
		}

		@Override
		public void onFail() {
			mFragment.hidenProgessDialog();
		}

	};
}
