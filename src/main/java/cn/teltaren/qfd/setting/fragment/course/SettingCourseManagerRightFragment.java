/*
 * Course-management pane with two tabs, each backed by its own CoursesManagerListFragment: course
 * type 1 under the first tab and type 2 under the second. initContentView finds the tab views,
 * creates and configures both lists, and selects the first tab. A tab click marks that tab and
 * swaps which list sits in the courses_list_fragment container. onResume is forwarded to whichever
 * list is visible so its deferred refresh can run.
 */
package cn.teltaren.qfd.setting.fragment.course;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.FragmentUtil;
import cn.teltaren.qfd.setting.R;

/**
 * Des:  课程管理右侧视图
 */
public class SettingCourseManagerRightFragment extends CourseManagerBaseFragment implements View.OnClickListener {
    private RelativeLayout contentLayout;
    private TextView tag1Text;
    private TextView tag2Text;
    private TextView tag1Show;
    private TextView tag2Show;
    /**
     * Created in initContentView; each list is added to the container only the first time its tab
     * is shown.
     */
    private CoursesManagerListFragment currentFragment;
    private CoursesManagerListFragment pastFragment;
    private RelativeLayout rightLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflated here so contentView is non-null by the time the base onCreateView runs
        // initContentView.
        contentView = View.inflate(getBaseActivity(),
                R.layout.setting_course_manager_fragment_main, null);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.courses_content);
        tag1Text = (TextView) contentView.findViewById(R.id.courses_tag1_text);
        tag2Text = (TextView) contentView.findViewById(R.id.courses_tag2_text);
        tag1Text.setOnClickListener(this);
        tag2Text.setOnClickListener(this);
        tag1Show = (TextView) contentView.findViewById(R.id.courses_tag1_show);
        tag2Show = (TextView) contentView.findViewById(R.id.courses_tag2_show);
        tag1Text.setText(R.string.course_now);
        tag2Text.setText(R.string.course_past);

        currentFragment = new CoursesManagerListFragment();
        pastFragment = new CoursesManagerListFragment();

        // Both lists get the split fragment, so a tapped course opens its introduction there.
        currentFragment.setSplitFragment(getSplitFragment());
        pastFragment.setSplitFragment(getSplitFragment());
        currentFragment.setSelectedFlag(false);
        pastFragment.setSelectedFlag(false);
        currentFragment.setCourseType(1);
        pastFragment.setCourseType(2);

        rightLayout = (RelativeLayout) contentView.findViewById(R.id.relative_right);
        rightLayout.setOnClickListener(this);
        // Starts hidden; a tap on it opens the course editor through onClick.
        rightLayout.setVisibility(View.GONE);

        selectTag1();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the list currently shown is resumed, so a hidden list keeps any pending refresh for
        // later.
        if (null != currentFragment && currentFragment.isVisible()) {
            currentFragment.onResume();
        }
        if (null != pastFragment && pastFragment.isVisible()) {
            pastFragment.onResume();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.courses_tag1_text) {
            selectTag1();
        } else if (id == R.id.courses_tag2_text) {
            selectTag2();
        } else if (id == R.id.relative_right) {
            // The edit screen is looked up by class name through FragmentUtil and shown in the
            // split fragment.
            BaseFragment mFragment = FragmentUtil.getFragment("cn.teltaren.qfd.course.fragment.EditCourseFragment");
            mFragment.ShowSubfragment(getSplitFragment(), mFragment, false);
        }
    }

    private void selectTag1() {
        tag1Text.setSelected(true);
        tag2Text.setSelected(false);
        tag1Show.setVisibility(View.VISIBLE);
        tag2Show.setVisibility(View.INVISIBLE);
        switchFragment(true);
    }

    private void selectTag2() {
        tag1Text.setSelected(false);
        tag2Text.setSelected(true);
        tag1Show.setVisibility(View.INVISIBLE);
        tag2Show.setVisibility(View.VISIBLE);
        switchFragment(false);
    }

    private void switchFragment(boolean isCurrentFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseFragment showFragment = isCurrentFragment ? currentFragment : pastFragment;
        BaseFragment hideFragment = isCurrentFragment ? pastFragment : currentFragment;
        // The other list is hidden rather than removed, so it keeps its loaded courses.
        if (hideFragment.isAdded()) {
            transaction.hide(hideFragment);
        }
        if (!showFragment.isAdded()) {
            transaction.add(R.id.courses_list_fragment, showFragment);
        } else {
            transaction.show(showFragment);
            // Showing a hidden fragment does not resume it, so onResume is called by hand to run
            // any refresh that arrived while it was hidden.
            showFragment.onResume();
        }
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();
    }
}
