/*
 * Student evaluations screen for one course. A radio group with four filters (all, good, normal,
 * bad) switches between four CoursesListCommentListFragment instances, coded 0 to 3, in the
 * evaluate_content_framelayout container. The course id comes from the arguments under courseId
 * and is passed to each list when initExtra builds them; initExtra then shows the all list. Each
 * list is given a reference back to this fragment, and updateTabCount writes a count into the
 * button whose code matches. Checking a filter restyles the four buttons through highlightTab and
 * swaps the visible list through switchFragment.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.qfd.courselist.R;

/**
 * 课程详情页里的学员评论的Fragment
 *
 * 
 */
public class CoursesListStuEvaluteFragment extends CoursesListBaseFragment implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleText;
    //课程ID
    private String courseId;
    //筛选评论的状态
    private RadioGroup stateGroup;
    private RadioButton allButton, goodButton, normalButton, badButton;//单选按钮

    /**
     * The list last passed to switchFragment; it is hidden on the next switch.
     */
    private BaseFragment currentFragment;
    /**
     * Codes 0 all, 1 good, 2 normal, 3 bad, shared by newInstance and updateTabCount.
     */
    private CoursesListCommentListFragment allFragment, goodFragment, normalFragment, badFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout goes into the inherited rootView and the arguments are read before the base
        // onCreateView runs, whose result is returned here; courseId must be set before initExtra
        // passes it to the four lists.
        rootView = View.inflate(getBaseActivity(), R.layout.courselist_stu_evaluate_fragment, null);
        readArguments();
        return super.onCreateView(inflater, container,savedInstanceState);
    }

    @Override
    public void initView(View mainView) {
        backLayout= (LinearLayout) mainView.findViewById(R.id.backView);
        titleText = (TextView) mainView.findViewById(R.id.actionbar_title);
        stateGroup = (RadioGroup) mainView.findViewById(R.id.evaluate_state_radio_group);
        allButton = (RadioButton) mainView.findViewById(R.id.evaluate_state_all);
        goodButton = (RadioButton) mainView.findViewById(R.id.evaluate_state_good);
        normalButton = (RadioButton) mainView.findViewById(R.id.evaluate_state_normal);
        badButton = (RadioButton) mainView.findViewById(R.id.evaluate_state_bad);
    }

    @Override
    public void initData() {
        titleText.setText(R.string.student_evaluate);
    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void setListener() {
        backLayout.setOnClickListener(this);
        stateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The buttons are restyled on every check change before the matching list is
                // shown; an id outside the four leaves the current list in place.
                highlightTab(checkedId);
                if (checkedId == R.id.evaluate_state_all) {
                    switchFragment(allFragment);
                } else if (checkedId == R.id.evaluate_state_good) {
                    switchFragment(goodFragment);
                } else if (checkedId == R.id.evaluate_state_normal) {
                    switchFragment(normalFragment);
                } else if (checkedId == R.id.evaluate_state_bad) {
                    switchFragment(badFragment);
                }
            }
        });

    }

    @Override
    public void initExtra() {
        // Each list gets the same course id and its own code from 0 to 3.
        allFragment = CoursesListCommentListFragment.newInstance(courseId, 0);
        goodFragment = CoursesListCommentListFragment.newInstance(courseId, 1);
        normalFragment = CoursesListCommentListFragment.newInstance(courseId, 2);
        badFragment = CoursesListCommentListFragment.newInstance(courseId, 3);

        allFragment.setStuEvaluteFragment(this);
        goodFragment.setStuEvaluteFragment(this);
        normalFragment.setStuEvaluteFragment(this);
        badFragment.setStuEvaluteFragment(this);

        // The all list is shown first; currentFragment is still null, so nothing is hidden on this
        // first switch.
        switchFragment(allFragment);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null){
            // Without arguments or without this key, courseId stays null and null is passed to
            // every list.
            courseId = bundle.getString("courseId");

        }
    }

    private void highlightTab(int radioId) {
        // Each button is styled on its own: the matching one gets the theme text colour and the
        // selected background, the others the plain text colour and the activity background, so an
        // unknown id leaves all four plain.
        if (radioId == R.id.evaluate_state_all) {
            allButton.setTextColor(getResources().getColor(R.color.app_theme_color));
            allButton.setBackgroundResource(R.drawable.public_tab_switcher_selected);
        } else {
            allButton.setTextColor(getResources().getColor(R.color.color_blacker_text));
            allButton.setBackgroundColor(getResources().getColor(R.color.activity_bg));
        }
        if (radioId == R.id.evaluate_state_good) {
            goodButton.setTextColor(getResources().getColor(R.color.app_theme_color));
            goodButton.setBackgroundResource(R.drawable.public_tab_switcher_selected);
        } else {
            goodButton.setTextColor(getResources().getColor(R.color.color_blacker_text));
            goodButton.setBackgroundColor(getResources().getColor(R.color.activity_bg));
        }
        if (radioId == R.id.evaluate_state_normal) {
            normalButton.setTextColor(getResources().getColor(R.color.app_theme_color));
            normalButton.setBackgroundResource(R.drawable.public_tab_switcher_selected);
        } else {
            normalButton.setTextColor(getResources().getColor(R.color.color_blacker_text));
            normalButton.setBackgroundColor(getResources().getColor(R.color.activity_bg));
        }
        if (radioId == R.id.evaluate_state_bad) {
            badButton.setTextColor(getResources().getColor(R.color.app_theme_color));
            badButton.setBackgroundResource(R.drawable.public_tab_switcher_selected);
        } else {
            badButton.setTextColor(getResources().getColor(R.color.color_blacker_text));
            badButton.setBackgroundColor(getResources().getColor(R.color.activity_bg));
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if(i== R.id.backView){
            // Back is handed to the split fragment.
            getSplitFragment().onBackPressed();
        }
    }

    private void switchFragment(BaseFragment show) {
        FragmentTransaction manager = fragmentManager.beginTransaction();
        // The current list is hidden only while it is still added; the first call has no current
        // list.
        if (currentFragment != null && currentFragment.isAdded()) {
            manager.hide(currentFragment);
        }
        if (!show.isAdded()) {
            // A list is added to the container the first time it is shown and only shown
            // afterwards, so this method adds each list once.
            manager.add(R.id.evaluate_content_framelayout, show);
        } else {
            manager.show(show);
        }
        manager.commitAllowingStateLoss();
        // currentFragment is updated at once, even though the committed transaction runs later.
        currentFragment = show;
    }

    public void updateTabCount(int evaluateState, int evaluateCount) {
        // For example, state 2 with count 7 sets the normal button to 中评（7）; a state outside 0 to
        // 3 changes nothing.
        if (evaluateState == 0) {
            allButton.setText("全部（" + evaluateCount + "）");
        } else if (evaluateState == 1) {
            goodButton.setText("好评（" + evaluateCount + "）");
        } else if (evaluateState == 2) {
            normalButton.setText("中评（" + evaluateCount + "）");
        } else if (evaluateState == 3) {
            badButton.setText("差评（" + evaluateCount + "）");
        }
    }
}
