/*
 * Shows one RightSonFragment full-screen, taking its name from the "FragmentName" extra and its
 * depth from "StackDept", which defaults to 0. Both are set before the transaction, so they are in
 * place when the fragment's onCreate labels its button.
 */
package cn.teltaren.qfd.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;

public class RightSonActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Intent intent = getIntent();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		RightSonFragment sonFragment = new RightSonFragment();
		sonFragment.setFragmentName(intent.getStringExtra("FragmentName"));
		// The key is read as "StackDept", so a sender must use that exact spelling or the depth
		// falls back to 0.
		sonFragment.setStackDepth(intent.getIntExtra("StackDept",0));
		transaction.add(android.R.id.content,sonFragment);
		transaction.commit();
	}
}
