/*
 * Shows a RightFragment full-screen, passing it the CityBean list from the "CityBeanList" extra
 * and all intent extras as arguments. A missing extra yields null, which makes addCities fill in
 * ten sample cities.
 */
package cn.teltaren.qfd.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import cn.teltaren.android.qtapplib.bean.baseData.CityBean;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;

import java.util.ArrayList;

public class RightActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Intent intent = getIntent();
		// The soft keyboard starts hidden, and the window resizes when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		RightFragment rightFragment = new RightFragment();
		ArrayList<CityBean> cities = intent.getParcelableArrayListExtra("CityBeanList");
		rightFragment.addCities(cities);
		rightFragment.setArguments(getIntent().getExtras());
		// android.R.id.content puts the fragment into the activity's root content view.
		transaction.add(android.R.id.content,rightFragment);
		transaction.commit();
	}
}
