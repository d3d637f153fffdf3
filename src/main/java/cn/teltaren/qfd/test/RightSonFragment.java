/*
 * A child page for exercising the split container's back stack. Its name and depth must be set
 * before onCreate, which labels the push button with them, so name "A" and depth 2 show "A2". Each
 * lifecycle callback logs the name under the "dev" tag, which traces which instances are created,
 * paused and destroyed as the stack changes. In pad mode the buttons send the cached handler a
 * back, push, replace or pop message; otherwise back finishes the activity and push only shows a
 * toast.
 */
package cn.teltaren.qfd.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.R;

public class RightSonFragment extends BaseFragment implements View.OnClickListener{

	private static String TAG = RightSonFragment.class.getName();
	private SplitFragment splitFragment;
	/**
	 * Cached from the split fragment in setSplitFragment. It stays null until then, and push,
	 * replace and pop use it without a check.
	 */
	private Handler handler;
	/**
	 * 0 for the first page; each push or replace creates a copy one level deeper.
	 */
	private int stackDepth = 0;

	private  View             rootView;
	private Button addToBackButton;
	private EditText rightSonText;
	private String fragmentName;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Returns the view built in onCreate; the log shows the name to tell instances apart.
		DebugUtils.printLogE("dev","onCreateView"+fragmentName);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtils.printLogE("dev","onCreate"+fragmentName);
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.right_son_fragment, null,false);
		addToBackButton = (Button) rootView.findViewById(R.id.add_to_back_button);
		// An unset name prints as "null", so a page opened without extras shows "null0".
		addToBackButton.setText(fragmentName+stackDepth);
		rootView.findViewById(R.id.fragment_back).setOnClickListener(this);
		rootView.findViewById(R.id.add_to_back_button).setOnClickListener(this);
		rootView.findViewById(R.id.replace_button).setOnClickListener(this);
		rootView.findViewById(R.id.pop_button).setOnClickListener(this);
		rightSonText = (EditText) rootView.findViewById(R.id.right_son_text);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugUtils.printLogE("dev", "onResume"+fragmentName);
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugUtils.printLogE("dev", "onPause"+fragmentName);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugUtils.printLogE("dev", "onDestroyView"+fragmentName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtils.printLogE("dev", "onDestroy"+fragmentName);
	}

	@Override
	public SplitFragment getSplitFragment() {
		return splitFragment;
	}

	@Override
	public void setSplitFragment(SplitFragment splitFragment) {
		this.splitFragment=splitFragment;
		// getHandler is called on the argument, so a null split fragment throws here.
		this.handler = this.splitFragment.getHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fragment_back:
				if (ProjectConfig.IS_PAD_PROJECT) {
					// Only the back button checks for a missing handler.
					if (handler!=null) {
						handler.sendEmptyMessage(SplitFragment.SPLIT_FRAGMENT_BACK);
					}
				}else {
					// Outside pad mode there is no stack, so back closes the host activity.
					getActivity().finish();
				}
				break;
			case R.id.add_to_back_button:
				if (ProjectConfig.IS_PAD_PROJECT){
					RightSonFragment fragment = new RightSonFragment();
					fragment.setSplitFragment(this.splitFragment);
					fragment.setFragmentName(this.fragmentName);
					// The pushed copy keeps the name and goes one level deeper, so depth 2 gives
					// 3. It travels as SPLIT_FRAGMENT_ADD_TO_BACKSTACK in obj.
					fragment.setStackDepth(this.stackDepth+1);
					Message msg = this.handler.obtainMessage(SplitFragment.SPLIT_FRAGMENT_ADD_TO_BACKSTACK);
					msg.obj = fragment;
					this.handler.sendMessage(msg);
				}else {

					// Pushing is only supported in pad mode.
					ToastUtils.toastShort(getActivity(), "别瞎玩！");
				}
				break;
			case R.id.replace_button:

				if (ProjectConfig.IS_PAD_PROJECT){

					RightSonFragment fragment = new RightSonFragment();
					fragment.setSplitFragment(this.splitFragment);
					fragment.setFragmentName(this.fragmentName);
					fragment.setStackDepth(this.stackDepth+1);
					// Builds the same copy as the push but sends it as SPLIT_FRAGMENT_REPLACE.
					Message msg = this.handler.obtainMessage(SplitFragment.SPLIT_FRAGMENT_REPLACE);
					msg.obj = fragment;
					this.handler.sendMessage(msg);
				}

				break;
			case R.id.pop_button:

				if (ProjectConfig.IS_PAD_PROJECT){

					// Text that is not a decimal int is ignored. The count travels in arg1 of SPLIT_FRAGMENT_POP_STACK.
					int popCount;
					try {
						// For example "3" sends arg1 = 3, and "-1" parses and is sent unchanged;
						// empty or non-numeric text breaks out before a message is obtained.
						popCount = Integer.parseInt(rightSonText.getText().toString());
					} catch (NumberFormatException e) {
						break;
					}
					Message msg = this.handler.obtainMessage(SplitFragment.SPLIT_FRAGMENT_POP_STACK);
					msg.arg1 = popCount;
					this.handler.sendMessage(msg);
				}

				break;
		}
	}


	public int getStackDepth() {
		return stackDepth;
	}

	/**
	 * Read by onCreate for the button label, so it must be called before the fragment is added.
	 */
	public void setStackDepth(int stackDepth) {
		this.stackDepth = stackDepth;
	}

	public String getFragmentName() {
		return fragmentName;
	}

	/**
	 * Like the depth, this must be set before onCreate, and copies inherit it unchanged.
	 */
	public void setFragmentName(String fragmentName) {
		this.fragmentName = fragmentName;
	}
}
