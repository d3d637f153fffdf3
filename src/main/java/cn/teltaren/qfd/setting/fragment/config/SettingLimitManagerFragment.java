/*
 * Builds the permission-management screen, whose single checkbox turns message push on or off.
 * onCreate sets the checkbox from MsgPreferences before attaching its listener, so the initial
 * setChecked call does not fire a push change. Each toggle then saves the preference, stores a
 * user IM string and enables or disables push. The back row closes this fragment through the split
 * container's fragment manager.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.impl.MessagePushManager;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.utils.sp.MsgPreferences;
import cn.teltaren.qfd.setting.R;

/**
 * @ClassName SettingLimitManagerFragment
 * @Description[权限管理]
 */
public class SettingLimitManagerFragment extends BaseFragment {

	private static String className = SettingLimitManagerFragment.class
			.getName();

	// 获取Fragment根布局
	private View rootView;

	// 返回
	private LinearLayout backView;

	private TextView actionbarTitle;

	// 消息推送开关
	private CheckBox msgCheckBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate, which must have run first.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.setting_limit_manager_fragment, null, false);
		
		backView = (LinearLayout) rootView.findViewById(R.id.backView);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSplitFragment().getmBaseFragmentManager().finishFragment();
			}
		});

		actionbarTitle = (TextView) rootView
				.findViewById(R.id.actionbar_title);
		actionbarTitle.setText("权限管理");

		msgCheckBox = (CheckBox) rootView
				.findViewById(R.id.setting_limit_manager_msg_id);
		// 根据sp中消息推送是否开启设置选中状态
		if (MsgPreferences.getBooleanConfig()) {
			msgCheckBox.setChecked(true);
		} else {
			msgCheckBox.setChecked(false);
		}

		msgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Example: uid 42 with role 2 unchecked stores "42_2_0", and checked stores
				// "42_2_1"; the suffix follows the checkbox state.
				if (!isChecked) {
					MsgPreferences.setBooleanConfig(false);
					// 保存用户IM配置
					AppPreferences.getInstance().setUserImInfo(
							UserInfoHelper.getUserInfo().getUid()
									+ "_"
									+ UserInfoHelper.getUserInfo().getRole()
									+ "_0");
					MessagePushManager.getInstance().disablePush(context);
				} else {
					MsgPreferences.setBooleanConfig(true);
					// 保存用户IM配置
					AppPreferences.getInstance().setUserImInfo(
							UserInfoHelper.getUserInfo().getUid()
									+ "_"
									+ UserInfoHelper.getUserInfo().getRole()
									+ "_1");
					MessagePushManager.getInstance().enablePush(context);
				}
			}
		});
	}
}
