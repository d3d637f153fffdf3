/*
 * Runs a keyword search screen for courses. It reads an optional "keyword" extra, places a
 * SearchCourseContentFragment in the fragment container, and waits for the search action or Enter
 * in the search box. On a non-blank entry it reports the trimmed text through HomePageModel,
 * passes it to the fragment and closes the keyboard. onCreate's order matters: the keyword is read
 * before the fragment is built from it, and views are found before setListener attaches listeners
 * to them.
 */
package cn.teltaren.qfd.course.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.view.ClearEditText;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.fragment.SearchCourseContentFragment;

public class SearchKeywordCourseActivity extends BaseActivity
		implements View.OnClickListener, BaseActivity.CommonInitMethod {
	private LinearLayout backView;
    
	private String  keyword;
	private ClearEditText searchEditText;
	private HomePageModel homePageModel;
	private SearchCourseContentFragment searchFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_search_courses_activity);
		homePageModel = new HomePageModel(this);
		// Must run before addSearchFragment, which creates the fragment with this keyword; with no
		// extras the keyword stays null.
		readKeyword();
		initView();
		addSearchFragment();
		initData();
		setListener();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	private void readKeyword() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			keyword = bundle.getString("keyword");
		}
	}
	@Override
	public void initView() {
		backView = (LinearLayout) findViewById(R.id.backView);
		searchEditText = (ClearEditText)findViewById(R.id.et_search);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.setFocusable(true);
		searchEditText.requestFocus();
	}
	public void addSearchFragment(){
    	// When the activity is re-created, the fragment manager may already hold the restored
    	// fragment, so it is reused instead of adding a second one on top.
    	if (getSupportFragmentManager().findFragmentById(R.id.fragment_continer) instanceof SearchCourseContentFragment) {
    		searchFragment = (SearchCourseContentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_continer);
    		return;
    	}
    	searchFragment = SearchCourseContentFragment.newInstance(keyword);
    	FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
    	transaction.add(R.id.fragment_continer,searchFragment);
    	// Commits even after the activity state was saved; in that case the add can be lost rather
    	// than throwing.
    	transaction.commitAllowingStateLoss();
	}
	@Override
	public void initData() {
		
	}

	@Override
	public void setAdapter() {
		
	}

	@Override
	public void setListener() {
		backView.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				// IME actions can arrive with a null event, so the key code is checked only when
				// an event exists.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					keyword = searchEditText.getText().toString().trim();
					// Blank input returns false, so nothing is reported or searched and the editor
					// keeps its default handling.
					if(keyword != null && keyword.trim().length() > 0){
						homePageModel.reportSearch(keyword);
						searchFragment.setKeyword(keyword);
						KeyboardUtil.closeKeyboard(SearchKeywordCourseActivity.this);
						ret = true;
					}
				}
				return ret;
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.backView){
			finish();
		}
	}
}
