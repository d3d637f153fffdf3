/*
 * Hosts the all-courses screen with two tabs, topics (course type 1) and series (course type 2).
 * Each tab is an AllCourseFragmentNew child that is added once into R.id.content and afterwards
 * hidden or shown. Both children share one SortAndFilterBean, and switching tabs copies the
 * section conditions from the tab being left to the tab being shown. The search box opens a search
 * activity with the keyword and the type of the selected tab.
 */
package cn.teltaren.qfd.course.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.SortAndFilterBean;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.qfd.course.R;

public class AllCoursesMainFragment extends AllCoursesListBaseFragment implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView classTopicView;
    private TextView seriesView;
    private EditText searchEdit;
    private AllCourseFragmentNew topicFragment;
    private AllCourseFragmentNew seriesFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * The tags let createFragments find children that survived recreation, so they are reused
     * instead of being added a second time.
     */
    private static final String TOPIC_TAG = "topic";
    private static final String SERIES_TAG = "series";

    /**
     * One instance is handed to both children. setFilterBean only replaces this field, so the
     * children keep the old instance until createFragments runs again.
     */
    private SortAndFilterBean filterBean = new SortAndFilterBean();
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before super.onCreateView, because the base class runs its
        // setup steps only when rootView is non-null.
        rootView= View.inflate(getBaseActivity(), R.layout.all_course_list_content_fragment,null);
        super.onCreateView(inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setSplitFragment(SplitFragment splitFragment) {
        // The split fragment passed in is ignored.
        return;
    }

    @Override
    public void initView(View rootView) {
        classTopicView = (TextView) rootView.findViewById(R.id.class_topic);
        seriesView = (TextView) rootView.findViewById(R.id.class_serises);
        backLayout = (LinearLayout) rootView.findViewById(R.id.backView);
        searchEdit = (EditText) rootView.findViewById(R.id.txt_search);

    }

    @Override
    public void createFragments() {
        topicFragment = (AllCourseFragmentNew) getChildFragmentManager().findFragmentByTag(TOPIC_TAG);
        if (topicFragment == null) {
            topicFragment  =new AllCourseFragmentNew();
        }
        // The values 1 and 2 match the courseType the search listener derives from the selected
        // tab.
        topicFragment.setCourseType(1);
        topicFragment.setFilterBean(filterBean);
        seriesFragment = (AllCourseFragmentNew) getChildFragmentManager().findFragmentByTag(SERIES_TAG);
        if (seriesFragment == null) {
            seriesFragment  =new AllCourseFragmentNew();
        }
        seriesFragment.setCourseType(2);
        seriesFragment.setFilterBean(filterBean);
    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void setListener() {
        classTopicView.setOnClickListener(this);
        seriesView.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean isSearch = false;
                // A search is triggered by the keyboard's search action or by an Enter key event.
                // The event is null for plain editor actions, hence the null check.
                if(actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    String keyword = searchEdit.getText().toString().trim();
                    // A blank keyword leaves isSearch false, so the event is not consumed.
                    if(keyword!=null && keyword.trim().length()>0){
                        isSearch = true;
                        // courseType stays 0 if neither tab is selected. Then no search opens, yet
                        // the listener still returns true because isSearch is already set.
                        int courseType = 0;
                        if(classTopicView.isSelected()){
                            courseType = 1;
                        }else if(seriesView.isSelected()){
                            courseType = 2;
                        }

                        if(courseType>0){
                            // The box is cleared and the keyboard toggled before the search screen
                            // is launched.
                            searchEdit.setText("");
                            showOrHiddenKeyBoard(searchEdit);
                            openSearch(keyword,courseType);
                        }
                    }
                }
                return isSearch;
            }
        });
    }

    private void openSearch(String keyword,int courseType){
        Bundle bundle = new Bundle();
        bundle.putString("keyword",keyword);
        bundle.putInt("courseType",courseType);
        // The activity is started by an implicit action string, with keyword and courseType as
        // string and int extras.
        Intent intent = new Intent("cn.teltaren.qfd.course.activity.SearchKeywordCourseActivity");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void initData() {
        // The screen always opens on the topic tab. This first call adds topicFragment, since
        // nothing is added yet.
        switchTab(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.class_topic) {
            switchTab(true);
        } else if (id == R.id.class_serises) {
            switchTab(false);
        } else if (id == R.id.backView) {
            getActivity().finish();
        }
    }

    private void switchTab(boolean isClassTopic){
        // The topic branch runs even when topic is already selected, re-showing it and copying
        // conditions again.
        if(isClassTopic){
            classTopicView.setSelected(true);
            seriesView.setSelected(false);
            switchFragment(seriesFragment,topicFragment);
            // Conditions are copied only from an added fragment with a non-empty list, so
            // switching away from a tab that was never used keeps the target's own conditions.
            if(seriesFragment!=null&&seriesFragment.isAdded()&&seriesFragment.getSectionConditions()!=null&&seriesFragment.getSectionConditions().size()>0) {
                topicFragment.setSectionConditions(seriesFragment.getSectionConditions());
            }
        }else {
            // This check is always true in the else branch. The switch happens only when topic is
            // currently selected, so repeated taps on series do nothing.
            if(!isClassTopic) {
                if(classTopicView.isSelected()) {
                    classTopicView.setSelected(false);
                    seriesView.setSelected(true);
                    switchFragment(topicFragment,seriesFragment);
                    if(topicFragment!=null&&topicFragment.isAdded()&&topicFragment.getSectionConditions()!=null&&topicFragment.getSectionConditions().size()>0) {
                        seriesFragment.setSectionConditions(topicFragment.getSectionConditions());
                    }
                }
            }
        }
    }

    private void switchFragment(Fragment hiddenFragment,Fragment showFragment) {
        // The child fragment manager is fetched lazily and cached for later switches.
        if(fragmentManager ==null) {
            fragmentManager = getChildFragmentManager();
        }

        transaction = fragmentManager.beginTransaction();

        // A fragment that was never added cannot be hidden. On the first switch only the add
        // happens.
        if(hiddenFragment.isAdded()) {
            transaction.hide(hiddenFragment);
        }

        if(!showFragment.isAdded()) {
            // The tag is chosen by identity, so each child can later be found again by
            // createFragments.
            transaction.add(R.id.content, showFragment, showFragment == topicFragment ? TOPIC_TAG : SERIES_TAG).show(showFragment);
        }else {
            transaction.show(showFragment);
        }
        // commit() schedules the transaction rather than running it at once.
        transaction.commit();
    }

    public SortAndFilterBean getFilterBean() {
        return filterBean;
    }

    /**
     * Only this field is replaced. Children already created keep the previous bean.
     */
    public void setFilterBean(SortAndFilterBean filterBean) {
        this.filterBean = filterBean;
    }
}
