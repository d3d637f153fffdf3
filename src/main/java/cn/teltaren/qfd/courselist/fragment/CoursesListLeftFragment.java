/*
 * Left-hand panel with two tabs, waiting and finished courses, each backed by its own
 * CoursesListMainFragment (list types 1 and 2) in the course_list_fragment container. The waiting
 * flag decides which tab is highlighted and which list is shown. updateTabs applies that flag: it
 * first finishes the split fragment's stacked fragments, then hides one list and adds or shows the
 * other. Both lists are created and the waiting tab is shown during onCreate, so onCreateView only
 * returns the prepared view.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.qfd.courselist.R;

public class CoursesListLeftFragment extends BaseFragment implements View.OnClickListener,
        BaseFragment.CommonInitMethod
{

    private TextView waitTagText;
    private TextView alreadyTagText;
    private View rootView;

    @Override
    public void initView(View contentView)
    {
        waitTagText = (TextView) contentView.findViewById(R.id.courses_tag1_text);
        alreadyTagText = (TextView) contentView.findViewById(R.id.courses_tag2_text);
        waitTagShow = (TextView) contentView.findViewById(R.id.courses_tag1_show);
        alreadyTagShow = (TextView) contentView.findViewById(R.id.courses_tag2_show);
        waitTagText.setText(R.string.course_wait);
        alreadyTagText.setText(R.string.course_already);

        // Both lists keep a reference to this panel and to the split fragment.
        waitFragment = new CoursesListMainFragment();
        waitFragment.setListType(1);
        waitFragment.setSplitFragment(getSplitFragment());
        waitFragment.setLeftFragment(this);

        alreadyFragment = new CoursesListMainFragment();
        alreadyFragment.setListType(2);
        alreadyFragment.setSplitFragment(getSplitFragment());
        alreadyFragment.setLeftFragment(this);

        // Always starts on the waiting tab; the resulting fragment transaction is committed from
        // inside onCreate.
        waiting = true;
        updateTabs();
    }



    /**
     * True when the user's role code is 1; set in onCreate before the view is built.
     */
    private boolean isTeacher;

    private CoursesListMainFragment waitFragment;
    private CoursesListMainFragment alreadyFragment;
    private boolean waiting = true;
    // 状态切换
    private TextView waitTagShow;
    private TextView alreadyTagShow;
    /**
     * While true, a click on either tab opens the teaching screen instead of switching tabs.
     */
    private boolean teachMode = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        isTeacher = (UserInfoHelper.getUserInfo().getRole() == 1);
        rootView = View.inflate(getBaseActivity(), R.layout.courselist_left, null);
        initView(rootView);
        setAdapter();
        setListener();
        initData();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void setAdapter()
    {

    }

    @Override
    public void setListener()
    {
        waitTagText.setOnClickListener(this);
        alreadyTagText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int i = v.getId();
        // Teach mode overrides both tabs: the intent is resolved by its action string, clears the
        // activities above its target, and passes an empty courseid.
        if (teachMode)
        {
            Intent intent = new Intent();
            intent.setAction("cn.teltaren.qfd.teaching.activity.TeachMainActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("courseid", "");
            startActivity(intent);
        }
        else if (i == R.id.courses_tag1_text)
        {
            // A click on the tab that is already selected does nothing, so the list is not reset.
            if (!waitTagText.isSelected())
            {
                waiting = true;
                updateTabs();
            }
        }
        else if (i == R.id.courses_tag2_text){
            if (!alreadyTagText.isSelected())
            {
                waiting = false;
                updateTabs();
            }
        }

    }

    private void updateTabs()
    {
        if (waiting)
        {
            waitTagText.setSelected(true);
            alreadyTagText.setSelected(false);
            waitTagShow.setVisibility(View.VISIBLE);
            alreadyTagShow.setVisibility(View.INVISIBLE);
        }
        else if (!waiting && waitTagText.isSelected())
        {
            waitTagText.setSelected(false);
            alreadyTagText.setSelected(true);
            waitTagShow.setVisibility(View.INVISIBLE);
            alreadyTagShow.setVisibility(View.VISIBLE);
        }
        // Any fragments stacked in the split fragment's manager are finished before the lists
        // swap.
        getSplitFragment().getmBaseFragmentManager().finishAllFragment();
        switchFragment(waiting);
    }

    private void switchFragment(boolean wait)
    {
        // fragmentManager is the inherited field; committing with state loss allowed means the
        // change can be lost if the activity state was already saved.
        FragmentTransaction manager = fragmentManager.beginTransaction();
        CoursesListMainFragment show = wait ? waitFragment : alreadyFragment;
        CoursesListMainFragment hide = !wait ? waitFragment : alreadyFragment;
        // The other list is hidden only if it was added; before its first use it has never been
        // added.
        if (hide.isAdded())
        {
            manager.hide(hide);
        }
        if (!show.isAdded())
        {
            manager.add(R.id.course_list_fragment, show);
        }
        else
        {
            // A list that was added earlier is shown again and refreshed by calling onResume and
            // showSelectedCourse directly, because hide and show do not run those lifecycle
            // callbacks.
            manager.show(show);
            show.onResume();
            show.showSelectedCourse();
        }
        manager.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed()
    {
        // Back is forwarded only to the list matching the current tab, and the result is always
        // false.
        if (waitFragment.isAdded() && waiting)
        {
            waitFragment.onBackPressed();
        }
        if (alreadyFragment.isAdded() && !waiting)
        {
            alreadyFragment.onBackPressed();
        }
        return false;
    }

    public boolean isWaiting()
    {
        return waiting;
    }

    /**
     * Only sets the flag; the tabs and lists change on the next updateTabs call.
     */
    public void setWaiting(boolean waiting)
    {
        this.waiting = waiting;
    }

}
