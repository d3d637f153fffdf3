/*
 * Shows subjects and grades of one section in an expandable list and then opens its groups one by
 * one with a short delay between them. The section, the subject and grade lists and the
 * EditCourseFragment are handed to the adapter once, in initView during onCreate, so the setters
 * must be called before the fragment is created; later setter calls change only the fields, not
 * what the adapter was given.
 */
package cn.teltaren.qfd.course.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.SubjectGradeExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单科及年级选着界面
 */
public class SubjectFragment extends BaseFragment implements BaseFragment.CommonInitMethod{
    private static String className = SubjectFragment.class.getName();
    private ExpandableListView expandableList;
    private SubjectGradeExpandableAdapter adapter;
    private SectionBean section;

    private List<SubjectBean> subjects = new ArrayList<>();
    private List<GradeBean> grades = new ArrayList<>();

    private EditCourseFragment editFragment;

    /**
     * Next group to expand; setAdapter resets it to 0 before starting the chain.
     */
    private int expandIndex = 0;

    // 逐个展开分组
    private Handler expandHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message expands one group and schedules the next 50 ms later; with three groups
            // they open at 200, 250 and 300 ms, and the message at 350 ms finds the index equal to
            // the count and ends the chain. With no groups the first message does nothing.
            if(expandIndex < adapter.getGroupCount()) {
                expandableList.expandGroup(expandIndex, true);
                expandHandler.sendEmptyMessageDelayed(0, 50);
                expandIndex++;
            }
        }
    };

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated once here and returned unchanged by onCreateView.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.subject_fragment, null, false);
        initView(rootView);
        setAdapter();
        setListener();
        initData();
    }

    @Override
    public void initView(View view) {
        expandableList = (ExpandableListView) view.findViewById(R.id.subject_expandable_listview);
        // Captures the current field values, so the setters below have an effect on the adapter
        // only if called before onCreate.
        adapter = new SubjectGradeExpandableAdapter(getActivity(),section,subjects,grades,editFragment);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setAdapter() {
        expandableList.setAdapter(adapter);
        expandIndex = 0;
        // The first expansion waits 200 ms after the adapter is attached.
        expandHandler.sendEmptyMessageDelayed(0,200);
    }

    @Override
    public void setListener() {

    }

    public List<SubjectBean> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectBean> subjects) {
        // Only the field is replaced; an adapter already built keeps the list it received.
        this.subjects = subjects;
    }

    public List<GradeBean> getGrades() {
        return grades;
    }

    public void setGrades(List<GradeBean> grades) {
        this.grades = grades;
    }

    public SectionBean getSection() {
        return section;
    }

    public void setSection(SectionBean section) {
        this.section = section;
    }

    public EditCourseFragment getEditFragment() {
        return editFragment;
    }

    public void setEditFragment(EditCourseFragment editFragment) {
        this.editFragment = editFragment;
    }
}
