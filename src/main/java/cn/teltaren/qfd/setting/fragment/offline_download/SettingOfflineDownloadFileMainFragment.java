/*
 * Shows the user's offline-downloaded courses as one tab per subject, with an edit toggle in the
 * action bar. Each time the page resumes, a pool-thread task reads the subject names from the
 * download database and posts them to the handler on the main thread. The handler then prepends an
 * "all courses" tab, shows or hides the tab strip, edit button and divider, and installs a fresh
 * tab adapter. The adapter builds each page through pageFactory, which gives the page this same
 * handler so it can post REFRESH_WHAT to leave edit mode and reload. Edit mode is held here and
 * pushed to the adapter's current page whenever it changes, including when the user swipes.
 */
package cn.teltaren.qfd.setting.fragment.offline_download;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.adapter.ScrollOfflineDownloadTabAdapter;
import cn.teltaren.android.qtapplib.datamanager.DownloadFileDbHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.view.NoStrollViewPager;
import cn.teltaren.qfd.setting.R;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class SettingOfflineDownloadFileMainFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {

    /**
     * Handler message codes: LOAD_SUBJECTS_WHAT carries the queried subject list in msg.obj, and
     * REFRESH_WHAT is public so that pages holding the handler can ask for a reload.
     */
    private static final int LOAD_SUBJECTS_WHAT = 0x1;
    public static final int REFRESH_WHAT = 0x02;

    private ScrollOfflineDownloadTabAdapter tabAdapter;
    private NoStrollViewPager viewPager;
    private ScrollIndicatorView tabIndicator;
    private IndicatorViewPager tabHelper;
    private TextView editButton;
    private TextView dividerLine;
    private View emptyLayout;
    private View rootView;

    /**
     * Re-read from the adapter on every edit-mode change rather than kept in step with page
     * selection.
     */
    private SettingOfflineDownloadingFileFragment currentFragment;
    private boolean editMode = false;

    /**
     * Replaced by the list each query returns; once it is non-empty, index 0 is the "all" tab, so
     * indices match the adapter's pages.
     */
    private List<String> subjectNames = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initView(View rootView) {
        ((TextView) rootView.findViewById(R.id.actionbar_title)).setText("我的离线课程");
        LinearLayout backView = (LinearLayout) rootView.findViewById(R.id.backView);
        backView.setVisibility(View.GONE);
        editButton = (TextView) rootView.findViewById(R.id.actionbar_right_textButton);
        editButton.setText(R.string.edit);
        dividerLine = (TextView) rootView.findViewById(R.id.tv_line);
        viewPager = (NoStrollViewPager) rootView.findViewById(R.id.vp_dowload);
        emptyLayout = rootView.findViewById(R.id.data_empty_layout);

        tabIndicator = (ScrollIndicatorView) rootView.findViewById(R.id.tab_indicator);
        tabIndicator.setSplitAuto(false);
        tabIndicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(getResources().getColor(R.color.app_theme_color), Color.GRAY)
                .setSize(16 * 1.0625f, 16));
        // Links the tab strip to the pager so that tapping a tab switches pages; the adapter is
        // attached later, in setAdapter.
        tabHelper = new IndicatorViewPager(tabIndicator, viewPager);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.setting_offline_download_main_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads on every resume so that courses downloaded or removed elsewhere show up when the
        // user returns.
        super.onResume();
        initData();
    }

    @Override
    public void initData() {
        // fragmentManager must be set here because setAdapter reads it when the query result
        // arrives.
        fragmentManager = getBaseFragmentManager();
        loadSubjects();
    }

    @Override
    public void setAdapter() {
        // A new adapter is built on each load from the current subjectNames, replacing the
        // previous one.
        tabAdapter = new ScrollOfflineDownloadTabAdapter(fragmentManager, subjectNames, getActivity(), pageFactory);
        tabHelper.setAdapter(tabAdapter);

    }

    @Override
    public void setListener() {
        editButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        // The button's label doubles as the state: if it reads "edit", edit mode is entered,
        // otherwise it is left.
        if (v.getId() == R.id.actionbar_right_textButton) {
            String text = editButton.getText().toString();
            if (text.equals(getString(R.string.edit))) {
                editButton.setTextColor(getResources().getColor(R.color.color_app_theme_btn_text));
                editButton.setText(R.string.finish);
                setEditMode(true);
            } else {
                editButton.setTextColor(getResources().getColor(R.color.color_blacker_text));
                editButton.setText(R.string.edit);
                setEditMode(false);
            }
        }
    }


    private void updateEmptyView() {
        // The "all" tab is only added when the query found at least one subject, so a size of 0
        // means nothing is downloaded.
        if (subjectNames.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            TextView emptyText = (TextView) emptyLayout.findViewById(R.id.data_empty_text);
            emptyText.setText(getString(R.string.no_offline_course));
        }
    }


    //修改编辑状态
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            editButton.setTextColor(getResources().getColor(R.color.color_app_theme_btn_text));
            editButton.setText(R.string.finish);
        } else {
            editButton.setTextColor(getResources().getColor(R.color.color_blacker_text));
            editButton.setText(R.string.edit);
        }
        // The cast relies on pageFactory creating every page as this type. The result is null
        // before any page exists, and only the visible page is told; pages kept offscreen are not.
        currentFragment = (SettingOfflineDownloadingFileFragment) tabAdapter.getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.setEditMode(editMode);
        }
    }


    public boolean isEditMode() {
        return editMode;
    }


    private void loadSubjects() {
        // The database query runs off the main thread, and its result goes back through the
        // handler because views may only be touched on the main thread.
        ThreadPoolTask task = new ThreadPoolTask("querySubjectsTask") {
            @Override
            public void doTask(Object message) {
                DownloadFileDbHelper dbHelper = new DownloadFileDbHelper();
                List<String> names = dbHelper.queryAllSubjects();
                Message msg = Message.obtain();
                msg.what = LOAD_SUBJECTS_WHAT;
                msg.obj = names;
                handler.sendMessage(msg);
            }
        };
        task.postLongTask();
    }

    /**
     * The handler binds to the looper of the thread that constructs the fragment, and both the
     * query result and the pages' refresh requests run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A query answered after the page was removed finds no activity to use: it is dropped,
            // and onResume queries again when the page comes back.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case LOAD_SUBJECTS_WHAT:
                    // Example: a query that returns [Math, English] becomes [All, Math, English],
                    // so the offscreen limit is set to 3 and all three pages stay alive.
                    subjectNames = (List<String>) msg.obj;
                    if (subjectNames != null && subjectNames.size() > 0) {
                        subjectNames.add(0, getString(R.string.course_all));
                        //设置预加载数量，防止fragment重复创建
                        viewPager.setOffscreenPageLimit(subjectNames.size());
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // Leaves edit mode once a drag is more than 95% of the way to the
                                // next page, before onPageSelected fires.
                                if (positionOffset > 0.95) {
                                    setEditMode(false);
                                }
                            }

                            @Override
                            public void onPageSelected(int position) {
                                setEditMode(false);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                    // With no subjects, the tab strip, the edit button and its divider are hidden
                    // and only the empty layout shows.
                    int visibility = subjectNames.size() > 0 ? View.VISIBLE : View.GONE;
                    editButton.setVisibility(visibility);
                    tabIndicator.setVisibility(visibility);
                    dividerLine.setVisibility(visibility);

                    // Runs after every load, including an empty one, so the tabs from a previous
                    // load are replaced.
                    setListener();
                    setAdapter();
                    updateEmptyView();
                    break;
                case REFRESH_WHAT:
                    // Edit mode is cleared on the current page before loadSubjects replaces the
                    // adapter.
                    setEditMode(false);
                    loadSubjects();
                    break;
            }
        }


    };


    private ScrollOfflineDownloadTabAdapter.GetFragmentForPage pageFactory = new ScrollOfflineDownloadTabAdapter.GetFragmentForPage() {
        @Override
        public Fragment getFragmentForPage(int position) {
            // position indexes subjectNames directly, so page 0 receives the "all" label as its
            // subject.
            String subject = subjectNames.get(position);
            SettingOfflineDownloadingFileFragment fragment = SettingOfflineDownloadingFileFragment.newInstance(subject);
            // The page uses this handler to post REFRESH_WHAT back to this fragment.
            fragment.setCallbackHandler(handler);
            return fragment;
        }
    };


}
