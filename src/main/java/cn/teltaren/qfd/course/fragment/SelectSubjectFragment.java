/*
 * Lists the school sections on one side and shows a child SubjectFragment for the chosen section.
 * Each child holds that section's subjects and grades. SectionDataManager loads all the data and
 * reports through loadCallback, which posts a message to the Handler; the Handler hides the
 * progress dialog and, on success, runs bindData on its own thread. bindData fills the lists,
 * picks the section that matches the edit fragment's sectionId, puts a "全部" grade first in each
 * grade list, and builds one child per section. selectSection then swaps which child is visible.
 * The sections and subjectFragments lists share indexes, and selectedIndex records the visible
 * one.
 */
package cn.teltaren.qfd.course.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionBean;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeList;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SubjectList;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.impl.SectionDataManager;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.course.adapter.SectionAdapter;
import cn.teltaren.qfd.course.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择科目
 */
public class SelectSubjectFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {
    @SuppressWarnings("unused")
    private static String TAG = SelectSubjectFragment.class.getName();
    private View rootView;
    private ListView listView;
    private SectionAdapter sectionAdapter;
    private EditCourseFragment editCourseFragment;

    private List<SectionBean> sections = new ArrayList<SectionBean>();
    private List<GradeList> grades = new ArrayList<GradeList>();
    private List<SubjectList> subjects = new ArrayList<SubjectList>();
    /**
     * -1 means no child is shown yet, so the first selectSection call has nothing to hide.
     */
    private int selectedIndex = -1;
    /**
     * Holds one child per entry in sections, at the same index, filled by bindData.
     */
    private ArrayList<BaseFragment> subjectFragments = new ArrayList<BaseFragment>();

    private SectionDataManager dataLoader;

    private static final int MSG_LOAD_SUCCESS = 1;
    private static final int MSG_LOAD_FAIL = 2;
    /**
     * Results are forwarded as messages, so the follow-up work runs on the Handler's thread rather
     * than on the thread that calls the callback.
     */
    private UpdateCallback loadCallback = new UpdateCallback() {
        @Override
        public void onSuccess() {
            handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
        }

        @Override
        public void onFail() {
            handler.sendEmptyMessage(MSG_LOAD_FAIL);
        }
    };

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs this fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    hidenProgessDialog();
                    bindData();
                    break;
                // A failed load only hides the dialog; the section list stays empty and nothing
                // can be selected.
                case MSG_LOAD_FAIL:
                    hidenProgessDialog();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent because no container exists yet; onCreateView returns this
        // same view.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.select_subject_fragment, null, false);

        initView(rootView);
        setAdapter();
        setListener();
        initData();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.backView) {
            if (ProjectConfig.IS_PAD_PROJECT) {
                getSplitFragment().getmBaseFragmentManager().finishFragment();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * 初始化视图及变量
     *
     * @param mainView
     */
    @Override
    public void initView(View mainView) {
        // The back button is wired here, which is why setListener is empty.
        mainView.findViewById(R.id.backView).setOnClickListener(this);
        TextView title = (TextView) mainView.findViewById(R.id.actionbar_title);
        title.setText("选择科目");

        listView = (ListView) mainView.findViewById(R.id.section_list_view);
        sectionAdapter = new SectionAdapter(getContext(), sections);
        listView.setAdapter(sectionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectSection ignores taps made before the children exist and taps on the
                // section already shown.
                selectSection(position);
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // The dialog stays up until the Handler gets either result message.
        showProgessDialog(R.string.common_note, R.string.common_loading);
        dataLoader = new SectionDataManager(getBaseActivity(), this, loadCallback);
        dataLoader.loadAllData(0L);
    }

    @Override
    public void setAdapter() {

    }

    /**
     * 设置监听器
     */
    @Override
    public void setListener() {

    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // Rows are appended without clearing, so bindData relies on running once per load.
        sections.addAll(dataLoader.getSections());
        // Defaults to the first section when no id matches. Ids are compared as text, e.g. id 2
        // becomes "2", and a later match overrides an earlier one.
        int select = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (("" + sections.get(i).getId()).equals(editCourseFragment.courseRequest.getSectionId())) {
                select = i;
            }
        }
        // Relies on at least one section having been loaded.
        sections.get(select).setIsChecked(true);

        grades.addAll(dataLoader.getGradeLists());
        // The "全部" grade with id "0" goes at position 0 of each section's own grade list.
        for (GradeList data : grades) {
            GradeBean gradeBean = new GradeBean();
            gradeBean.setId("0");
            gradeBean.setName("全部");
            data.getGradeList().add(0, gradeBean);
        }

        subjects.addAll(dataLoader.getSubjectLists());
        //加载数据到子界面
        subjectFragments.clear();
        // Each section gets a fresh child with the split fragment, the section, the first subject
        // list and grade list whose sectionId matches, and the edit fragment; when nothing
        // matches, that setter is skipped.
        for (SectionBean section : sections) {
            SubjectFragment fragment = new SubjectFragment();
            fragment.setSplitFragment(getSplitFragment());
            fragment.setSection(section);
            for (SubjectList data : subjects) {
                if (data.getSectionId() == section.getId()) {
                    fragment.setSubjects(data.getSubjectList());
                    break;
                }
            }

            for (GradeList data : grades) {
                if (data.getSectionId() == section.getId()) {
                    fragment.setGrades(data.getGradeList());
                    break;
                }
            }

            fragment.setEditFragment(editCourseFragment);
            subjectFragments.add(fragment);
        }
        // Redraws the list so the row checked above shows before the child is attached.
        sectionAdapter.notifyDataSetChanged();
        // On the first run selectedIndex is -1, so this only adds the preselected child.
        selectSection(select);
    }

    /**
     * 选择学段
     *
     * @param position
     */
    private void selectSection(int position) {
        // Skips positions outside the built children and a repeat tap on the current section.
        if (position >= 0 && position < subjectFragments.size() && position != selectedIndex) {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // Hides the old child and unchecks its row, so only one section is checked at a time.
            if (selectedIndex >= 0) {
                ft.hide(subjectFragments.get(selectedIndex));
                sections.get(selectedIndex).setIsChecked(false);
            }

            BaseFragment fragment = subjectFragments.get(position);
            // A child is added to the subject_view container the first time and only shown after
            // that, so it keeps its own state between switches.
            if (!fragment.isAdded()) {
                ft.add(R.id.subject_view, fragment);
            } else {
                ft.show(fragment);
            }
            sections.get(position).setIsChecked(true);
            sectionAdapter.notifyDataSetChanged();
            selectedIndex = position;
            // Commits without throwing if state has already been saved, though the change can then
            // be lost when state is restored.
            ft.commitAllowingStateLoss();

        }
    }


    public EditCourseFragment getEditCourseFragment() {
        return editCourseFragment;
    }

    /**
     * Has to be set before loading succeeds, because bindData reads its courseRequest and passes
     * it to every child.
     */
    public void setEditCourseFragment(EditCourseFragment editCourseFragment) {
        this.editCourseFragment = editCourseFragment;
    }
}
