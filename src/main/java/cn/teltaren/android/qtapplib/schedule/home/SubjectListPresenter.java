/*
 * Drives the subject tab page. It holds the selected section and grade, builds the grade list and
 * the tab list from SectionDataManager data, and gives each tab a fragment carrying its ids. start
 * reads the saved selection, creates the data loader and requests all data. The loader's onSuccess
 * callback then builds the grades and switches to the section. needRefresh maps tab positions to a
 * one-shot flag that getGradeFragment reads and clears, and it is set for every tab on a section
 * switch or a REFRESH_STU_COURSE_LIST broadcast. dataLoader is created in start, so getSubjects,
 * hideLoading and switchSection need start first.
 */
package cn.teltaren.android.qtapplib.schedule.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionMixBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.contract.subject.SubjectContract;
import cn.teltaren.android.qtapplib.impl.SectionDataManager;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.FragmentUtil;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目列表页面的管理器
 */
public class SubjectListPresenter implements SubjectContract.SubjectView {
    // 课程科目是否是新标识,根据这个这判断是否需要刷新页面
    private SparseArray<Boolean> needRefresh = new SparseArray<Boolean>();
    // 当前选中的学段ID
    private long sectionId;
    // 当前选中的年级ID
    private long gradeId;
    // 数据管理器
    private SectionDataManager dataLoader;
    // 学段
    private List<SectionMixBean> sections;
    // 科目
    private ArrayList<SubjectBean> subjects = new ArrayList<SubjectBean>();
    // 需要选择的年级列表
    private List<GradeBean> grades = new ArrayList<>();
    // 上下文引用
    private Context context;
    private BaseContextInterface contextInterface;
    private HomePageModel homePageModel;

    // 视图接口
    private final SubjectContract.SubjectPresenter view;
    // 数据加载完成的回调方法
    private UpdateCallback loadCallback=new UpdateCallback() {
        // sections must be assigned before buildGradeList, which iterates it. switchSection then
        // rebuilds the tabs for the section read in start or chosen since.
        @Override
        public void onSuccess() {
            sections=dataLoader.getSectionMixes();
            buildGradeList();
            switchSection(sectionId);
        }

        @Override
        public void onFail() {
            // A failed load only tells the view through onLoadingChanged(true). The grade and tab
            // lists keep whatever they held.
            view.onLoadingChanged(true);
        }
    };

    public SubjectListPresenter(SubjectContract.SubjectPresenter view,BaseContextInterface contextInterface,Context context,HomePageModel homePageModel) {
        this.view = view;
        // The presenter registers itself with the view here. dataLoader stays null until start
        // runs.
        view.setView(this);
        this.context=context;
        this.contextInterface=contextInterface;
        this.homePageModel=homePageModel;
    }


    @Override
    public void start() {
        sectionId=AccountPreferences.getInstance().getSlectSectionId();
        gradeId=AccountPreferences.getInstance().getSlectGradeId();
        // 只接受学段2和3，否则默认为学段3
        if(sectionId != 2 && sectionId != 3){
            // gradeId is reset together with the section. Example: a saved section 1 with grade 7
            // becomes section 3 with grade 0, which selects the section's "全部" entry, whose id is
            // "0".
            sectionId=3;
            gradeId=0L;
        }
        dataLoader=new SectionDataManager(context,contextInterface,loadCallback);
        // The data comes back through loadCallback, so grades and tabs stay empty until onSuccess
        // runs.
        dataLoader.loadAllData(0L);

        // Registered here and removed in stop, so start and stop must be paired.
        registerRefreshReceiver();
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        unregisterRefreshReceiver();
    }

    @Override
    public List<SubjectBean> getSubjects() {
        // Returns the loader's subjects for the section, not the tab list, which also holds the
        // recommend entry and only checked subjects.
        return dataLoader.getSubjectsBySection(sectionId);
    }


    @Override
    public void showSubjects(List<SubjectBean> moduleBeen) {
        // A null list is ignored and leaves the tabs and the loader unchanged.
        if(moduleBeen !=null) {
            buildSubjectList(moduleBeen);
            view.onSubjectsLoaded(subjects);

            // 同步更新新科目列表
            dataLoader.updateSubjects(moduleBeen, sectionId);
        }
    }

    @Override
    public void showGrade(int gradePosition) {
        // The position indexes the list built by buildGradeList, which includes each section's
        // "全部" entry.
        GradeBean grade=grades.get(gradePosition);
        try {
            // If the id does not parse as a long, gradeId keeps its previous value, and that value
            // is then saved and broadcast.
            gradeId = Long.parseLong(grade.getId());
        }catch (Throwable e){
        }
        view.showMessage(grade.getName());

        // 保存选中年级ID
        AccountPreferences.getInstance().setSlectGradeId(gradeId);
        DebugUtils.printLogE("SubjectPresenter", "gradeId:" + gradeId);

        // Only a change of section rebuilds the tabs and marks them all for refresh. A grade
        // change within the same section leaves the tab list as it is.
        if (sectionId != grade.getSectionId()) {
            sectionId = grade.getSectionId();
            // 保存选中学段ID
            AccountPreferences.getInstance().setSlectSectionId(sectionId);

            switchSection(sectionId);
        }

        // 刷新所有课程列表
        BroadCastUtil.sendRereshAllStuCourseListBroadCast(sectionId,gradeId);
        homePageModel.reportGradeNameSelect(grade.getName());
    }

    @Override
    public Fragment getGradeFragment(int position) {
        Bundle bundle=new Bundle();
        bundle.putLong("sectionId",sectionId);
        bundle.putLong("gradeId",gradeId);
        // Position 0 is the recommend entry with id 0, and the position must lie within subjects.
        bundle.putLong("subjectId",subjects.get(position).getId());
        // A missing entry counts as true, and the flag is then cleared. Example: the first request
        // for position 2 gets true, a second gets false, and this repeats after markAllForRefresh.
        boolean isRefresh= needRefresh.get(position) == null? true:needRefresh.get(position);
        needRefresh.put(position, false);
        bundle.putBoolean("isNeedRefresh",isRefresh);
        Fragment fragment=null;
        // The fragment class is looked up by name, depending on ProjectConfig.IS_PAD_PROJECT.
        if(ProjectConfig.IS_PAD_PROJECT) {
            fragment = FragmentUtil.getFragment("cn.teltaren.qfd.course.fragment.SubjectCourseListFragment");
        }else{
            fragment = FragmentUtil.getFragment("cn.teltaren.qfdapp.coursephone.fragment.PhoneSubjectCourseListFragment");
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void hideLoading() {
        // Reloads everything, so loadCallback runs again and rebuilds grades and tabs.
        dataLoader.loadAllData(0L);
    }

    /**
     * 学段切换时对应的科目切换
     *
     * @param sectionId 学段ID
     */
    public void switchSection(long sectionId) {
        // The field is set first, so later getSubjects and getGradeFragment calls use the new
        // section.
        this.sectionId=sectionId;
        buildSubjectList(dataLoader.getSubjectsBySection(sectionId));
        // 所有内容设为需要刷新
        markAllForRefresh();
        // The view gets the same subjects list object each time, with its contents refilled.
        view.onSubjectsLoaded(subjects);
    }


    private void buildSubjectList(List<SubjectBean> moduleBeen) {
        // A null source leaves the previous tabs in place. Otherwise the recommend entry with id 0
        // comes first, then only the checked subjects in source order. Example: math checked, art
        // unchecked, english checked gives recommend, math, english.
        if(moduleBeen !=null) {
            subjects.clear();
            // 第一项固定为推荐
            SubjectBean recommend=new SubjectBean();
            recommend.setName(context.getResources().getString(R.string.home_page_course_recommend));
            recommend.setId(0L);
            subjects.add(recommend);

            // 添加已选中的科目
            if (moduleBeen != null) {
                for (SubjectBean course : moduleBeen) {
                    if (course.isChecked()) {
                        subjects.add(course);
                    }
                }
            }
        }
    }

    /**
     * Each section adds an "all" entry with id "0", followed by its own grades. Since "0" repeats
     * in every section, the selection test below also compares sectionId.
     */
    private void buildGradeList(){
        grades.clear();
        for(SectionMixBean section:sections){
            GradeBean first=new GradeBean();
            first.setName(section.getSectionName()+"全部");
            first.setSectionId(section.getSectionId());
            first.setId("0");
            grades.add(first);
            grades.addAll(section.getGrades());
        }
        // 设置选中年级
        for (GradeBean grade : grades) {
            grade.setIsSelected(false);
            // gradeId is compared as a decimal string with the grade's id. Exactly the entries
            // matching both the grade and the section are marked selected.
            if (("" + gradeId).equals(grade.getId()) && sectionId == grade.getSectionId()) {
                grade.setIsSelected(true);
            }
        }
        view.onGradesLoaded(grades);
    }

	/* 刷新课程列表的广播 */

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is handled. It sets the refresh flags but does not rebuild any
            // list.
            if(BroadCastUtil.REFRESH_STU_COURSE_LIST.equals(action)) {
                markAllForRefresh();
            }
        }
    };

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastUtil.REFRESH_STU_COURSE_LIST);
        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    private void markAllForRefresh() {
        // Flags are set for positions 0 to size minus 1. Entries left from a longer earlier tab
        // list keep their old values.
        if (subjects == null || subjects.isEmpty()) return;
        for (int i = 0, size = subjects.size(); i < size; i++) {
            needRefresh.put(i, true);
        }
    }
}
