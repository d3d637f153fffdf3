/*
 * Shows the course-selection home screen: a grade selector button, a tab strip of subjects paged
 * through a ViewPager, and a banner for a lesson in progress. The whole view is built and wired
 * once in onCreate, and onCreateView only hands it back. A SubjectListPresenter reports grades,
 * subjects and loading state through the callback methods, which post messages to a Handler so
 * that view changes run on the thread that created the fragment. A ScheduleTask is asked for
 * in-progress lessons on every resume (type 0), and tapping the banner asks it for that course's
 * status (type 1). When onResult finds the live step, it opens the teaching screen through an
 * intent action.
 */
package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.adapter.GradeSelectAdapter;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.bean.schedule.LessoningBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.subject.SubjectContract;
import cn.teltaren.android.qtapplib.task.ScheduleTask;
import cn.teltaren.android.qtapplib.task.TaskCallback;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseStatusResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.LessoningResp;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.model.SdkEventReporter;
import cn.teltaren.android.qtapplib.schedule.home.SubjectListPresenter;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.NoScrollListView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.activity.ChooseSubjectActivity;
import cn.teltaren.qfd.course.adapter.SubjectTabAdapter;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectCourseFragment extends BaseFragment implements View.OnClickListener, SubjectContract.SubjectPresenter, TaskCallback, BaseFragment.CommonInitMethod {


    /**
     * Message codes for the handler below: MSG_GRADE_CHANGED carries the grade name in obj,
     * MSG_SUBJECTS_LOADED carries the subject list in obj, and MSG_LOADING carries 1 (show the
     * empty view) or 0 in arg1.
     */
    private static final int MSG_GRADE_CHANGED = 1;
    private static final int MSG_SUBJECTS_LOADED = 2;
    private static final int MSG_LOADING = 3;

    private RelativeLayout lessoningLayout;// 正在上课

    private View rootView;
    private View mainContentLayout, emptyDataLayout;// 主视图  网络数据加载视图
    private TextView sectionSelectButton;//年级选择按钮
    private IndicatorViewPager tabIndicator;//科目标签与页面联动
    private ArrayList<SubjectBean> subjectList = new ArrayList<SubjectBean>();//科目数据列表
    private SubjectTabAdapter subjectAdapter;//科目选择适配器
    private List<GradeBean> gradeList = new ArrayList<GradeBean>();//年级列表
    private SubjectContract.SubjectView coursePresenter;//科目列表persenter  提供科目列表以及科目选择逻辑
    private HomePageModel homePageModel;//首页model 提供事件统计

    private static final int REQUEST_CODE_CHOOSE_SUBJECT = 100;
    /**
     * Set from the latest type 0 result. It is null when no lesson is running or when more than
     * one is, and the banner tap checks for that.
     */
    private LessoningBean lessoningBean;
    /**
     * Snapshot taken when the banner is tapped, so the type 1 result builds its intent from the
     * lesson that was actually requested, even if a resume query has since replaced lessoningBean.
     */
    private LessoningBean requestedLessoningBean;

    private ImageView headImageView;//老师头像
    private ImageView progressImageView;//老师状态

    private AnimationDrawable progressAnimation;

    /**
     * Created in initLessoningPresenter. Its results come back through onResult and onTaskError,
     * where type 0 is the lesson list and type 1 is a course status.
     */
    private ScheduleTask courseStatusPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated here rather than in onCreateView, and the calls below run in order:
        // initView creates tabIndicator, which setAdapter needs; setListener needs the found
        // views; initData starts the presenter whose callbacks touch those views. The ScheduleTask
        // must exist before onResume calls execute.
        rootView = View.inflate(getBaseActivity(), R.layout.select_course_fragment_layout, null);
        initExtras();
        initView(rootView);
        setAdapter();
        setListener();
        initData();
        initLessoningPresenter();
    }

    private void initExtras() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the in-progress lesson banner each time the fragment comes back to the
        // foreground; the answer arrives in onResult as type 0.
        courseStatusPresenter.execute(0);
    }

    @Override
    public void initView(View view) {
        mainContentLayout = rootView.findViewById(R.id.main_content_layout);
        sectionSelectButton = (TextView) rootView.findViewById(R.id.course_section_slect_bt);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.phone_moretab_viewPager);
        ScrollIndicatorView indicator_pad = (ScrollIndicatorView) rootView.findViewById(R.id.phone_moretab_indicator);
        float unSelectSize = 15;
        // The selected tab text is 13% larger than the others: 15 × 1.13 = 16.95.
        float selectSize = unSelectSize * 1.13f;
        indicator_pad.setOnTransitionListener(new OnTransitionTextListener().setColor(getColor(R.color.app_theme_color), Color.GRAY).setSize(selectSize, unSelectSize));
        indicator_pad.setScrollBar(new ColorBar(context, getColor(R.color.app_theme_color), 4));
        indicator_pad.setSplitAuto(false);
        viewPager.setOffscreenPageLimit(1);//只预加载一个页面
        tabIndicator = new IndicatorViewPager(indicator_pad, viewPager);
        headImageView = (ImageView) rootView.findViewById(R.id.iv_head);
        progressImageView = (ImageView) rootView.findViewById(R.id.iv_progress_class);

        lessoningLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lessoning);

        progressImageView.setImageResource(R.drawable.progress_class);

        // The cast depends on progress_class being an animation drawable. onResult starts and
        // stops this animation together with the banner's visibility.
        progressAnimation = (AnimationDrawable) progressImageView.getDrawable();

        // Uses the view parameter where the lines above use rootView; onCreate passes rootView, so
        // both refer to the same tree.
        emptyDataLayout = view.findViewById(R.id.data_empty_layout);
        ((TextView) emptyDataLayout.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
        ((ImageView) emptyDataLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
    }

    @Override
    public void initData() {
        homePageModel = new HomePageModel(getActivity());
        // Once start is called, grades, subjects and loading state flow back through
        // onGradesLoaded, onSubjectsLoaded and onLoadingChanged, and each of them hands off to the
        // handler.
        coursePresenter = new SubjectListPresenter(this, this, getContext(), homePageModel);
        coursePresenter.start();
    }

    @Override
    public void setAdapter() {
        // The adapter holds the same subjectList instance that the handler clears and refills, so
        // notifyDataSetChanged is enough to rebuild the tabs.
        subjectAdapter = new SubjectTabAdapter(context, subjectList, fragmentManager, tabCallback);
        tabIndicator.setAdapter(subjectAdapter);
    }

    @Override
    public void setListener() {
        rootView.findViewById(R.id.course_subject_set_bt).setOnClickListener(this);
        sectionSelectButton.setOnClickListener(this);
        lessoningLayout.setOnClickListener(this);
        emptyDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coursePresenter.hideLoading();
            }
        });
    }


    @Override
    public void onGradesLoaded(List<GradeBean> gradeList) {
        // Copies into the fragment's own list, which the grade popup adapter reads. A null
        // argument leaves the list empty.
        this.gradeList.clear();
        if (gradeList != null) {
            this.gradeList.addAll(gradeList);
        }
        // Each grade flagged as selected posts a label update. If two are flagged, the handler
        // applies them in order, so the later one stays on the button.
        for (GradeBean gradeBean : this.gradeList) {
            if (gradeBean.isSelected()) {
                showMessage(gradeBean.getName());
            }
        }
    }

    @Override
    public void showMessage(String s) {
        // Used only for the grade label: the string becomes the text of the grade button.
        Message msg = handler.obtainMessage(MSG_GRADE_CHANGED);
        msg.obj = s;
        handler.sendMessage(msg);
    }

    @Override
    public void onSubjectsLoaded(List<SubjectBean> subjectList) {
        Message msg = handler.obtainMessage(MSG_SUBJECTS_LOADED);
        msg.obj = subjectList;
        handler.sendMessage(msg);
    }

    @Override
    public void onLoadingChanged(boolean show) {
        Message msg = handler.obtainMessage(MSG_LOADING);
        msg.arg1 = show ? 1 : 0;
        handler.sendMessage(msg);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GRADE_CHANGED:
                    sectionSelectButton.setText(CourseUtil.getRealName((String) msg.obj));
                    Drawable rightDrawable = getResources().getDrawable(R.drawable.course_arrow_down);
                    // setCompoundDrawables draws with the bounds already on the drawable, so they
                    // are set to its minimum size first. The down arrow replaces the up arrow that
                    // showGradePopup sets.
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    sectionSelectButton.setCompoundDrawables(null, null, rightDrawable, null);
                    break;
                case MSG_SUBJECTS_LOADED:
                    // Any subject result, even null, hides the no-network view. A null list clears
                    // every tab.
                    showEmptyState(false);
                    subjectList.clear();
                    if (msg.obj != null) {
                        subjectList.addAll((Collection<? extends SubjectBean>) msg.obj);
                    }
                    tabIndicator.getAdapter().notifyDataSetChanged();
                    break;
                case MSG_LOADING:
                    showEmptyState(msg.arg1 == 1);
                    break;
            }
        }
    };

    /**
     * 切换无网络视图与主视图
     *
     */
    private void showEmptyState(boolean show) {
        if (show) {
            emptyDataLayout.setVisibility(View.VISIBLE);
            mainContentLayout.setVisibility(View.GONE);
        } else {
            emptyDataLayout.setVisibility(View.GONE);
            mainContentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The fast-click guard covers all three clickable views.
        if (!BtnClickUtils.isFastDoubleClick()) {//双击限制
            int id = v.getId();
            if (R.id.course_subject_set_bt == id) {
                List<SubjectBean> subjectList = coursePresenter.getSubjects();
                // When the presenter has no subjects yet, a toast asks the user to wait and no
                // screen opens. The copy into an ArrayList is there because
                // putParcelableArrayListExtra takes only an ArrayList.
                if (subjectList != null && subjectList.size() > 0) {
                    homePageModel.reportEvent1001007();
                    ArrayList<SubjectBean> resultList = new ArrayList<SubjectBean>();
                    resultList.addAll(subjectList);
                    // let's start ChooseSubjectActivity
                    Intent intent = new Intent(context, ChooseSubjectActivity.class);
                    intent.putParcelableArrayListExtra("subjectList", resultList);
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_SUBJECT);
                } else {
                    ToastUtils.showShortToast(context, "科目数据获取中，请稍后");
                }
            } else if (R.id.course_section_slect_bt == id) {
                showGradePopup(v);
            }else if (id== R.id.rl_lessoning){//正在上课
                // When there is no single current lesson, either none or several, the tap
                // broadcasts a switch of the main screen's tab instead of querying a course.
                if (lessoningBean==null){
                    goToCourseTab();
                    return;
                }
                resetHomeState();
                // This dialog stays up until onResult or onTaskError handles type 1, and both of
                // them hide it.
                showProgessDialog(R.string.common_data_loading,R.string.common_data_loading,false);
                CourseIdReq courseIdReq=new CourseIdReq();
                courseIdReq.setCourseId(lessoningBean.getCourseId());
                courseIdReq.setCourseType(lessoningBean.getType());

                requestedLessoningBean = lessoningBean;
                courseStatusPresenter.execute(1,courseIdReq);
            }
        }
    }


    /**
     * 显示年级选择下拉菜单
     */
    private void showGradePopup(View v) {

        Drawable rightDrawable = getResources().getDrawable(R.drawable.course_arrow_up);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        sectionSelectButton.setCompoundDrawables(null, null, rightDrawable, null);
        LayoutInflater inflater = getBaseActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.grade_select_layout_pad, null, false);
        // The popup is 140dp wide and focusable. The transparent background set below is what lets
        // outside touches dismiss it on older platform versions.
        final PopupWindow popupWindow = new PopupWindow(view, DimensionUtil.dip2px(context, 140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final GradeSelectAdapter gradeAdapter = new GradeSelectAdapter(context, gradeList);
        NoScrollListView mListView = (NoScrollListView) view.findViewById(R.id.grade_select_listView);
        mListView.setAdapter(gradeAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GradeBean gradeBean = (GradeBean) gradeAdapter.getItem(position);
                // Choosing the grade that is already selected only closes the popup. Any other
                // choice marks it checked in the adapter and passes its position to the presenter.
                if (gradeBean != null && !gradeBean.isSelected()) {
                    gradeAdapter.setCheckedItem(gradeBean.getId(), gradeBean.getSectionId());
                    coursePresenter.showGrade(position);
                    popupWindow.dismiss();
                } else {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // The negative offset of 5.5dp makes the popup overlap the bottom of the button slightly.
        popupWindow.showAsDropDown(v, 0, DimensionUtil.dip2px(context, -5.5f));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored. The "subjectList" key matches the extra used when
        // ChooseSubjectActivity was started.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_SUBJECT:
                    ArrayList<SubjectBean> choosedSubjects = intent.getParcelableArrayListExtra("subjectList");
                    coursePresenter.showSubjects(choosedSubjects);
                    break;
            }
        }
    }

    /**
     * Tab对应Fragment创建
     */
    private SubjectTabAdapter.TabCallback tabCallback = new SubjectTabAdapter.TabCallback() {
        @Override
        public Fragment createFragment(int position) {
            return coursePresenter.getGradeFragment(position);
        }

        @Override
        public void onTabClick(int position) {
            // Position 0 reports its own fixed event, and every other tab reports the subject's
            // name.
            if (subjectList != null && subjectList.get(position) != null) {
                if (position == 0) {
                    homePageModel.reportEvent1001000();
                } else {
                    homePageModel.reportSubjectNameSelect(subjectList.get(position).getName());
                }
            }
        }
    };

    public void initLessoningPresenter(){
        courseStatusPresenter=new ScheduleTask(this,context);
    }

    //切换主页面标签
    private void goToCourseTab(){
        BroadCastUtil.sendMainActivitySwitchTab(1);
    }

    private void resetHomeState(){
        SdkEventReporter.reportEvent1100000();
    }

    @Override
    public void setView(SubjectContract.SubjectView subjectView) {
        this.coursePresenter=subjectView;
    }

    @Override
    public void onResult(Object result, int type) {
        // Type 0 is the lesson list requested in onResume, and type 1 is the course status
        // requested by the banner tap.
        switch (type){
            case 0:
                if (result!=null){
                    LessoningResp lessoningResp= (LessoningResp) result;
                    int size=lessoningResp.getSize();
                    List<LessoningBean> lessoningBeanList= lessoningResp.getItems();
                    // With no lesson the banner is hidden. Otherwise the first lesson's teacher
                    // avatar is shown. With more than one lesson, for example size 3, the banner
                    // still appears with the first avatar, but lessoningBean is cleared so a tap
                    // switches tabs instead.
                    if (size==0){
                        progressAnimation.stop();
                        lessoningLayout.setVisibility(View.GONE);
                        lessoningBean = null;
                    }else{
                        lessoningBean =lessoningBeanList.get(0);
                        ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(lessoningBean.getTeaHeadImg(),1),headImageView);

                        if (size!=1){
                            lessoningBean = null;
                        }

                        progressAnimation.start();
                        lessoningLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                CourseStatusResp courseStatusResp= (CourseStatusResp) result;
                hidenProgessDialog();
                CourseStatusBean statusBean =null;
                List<CourseStatusBean> statusBeanList= courseStatusResp.getItems();
                int stepStatus=0;
                // Only steps 20 and 40 matter. Step 20 decides the outcome: 203 and 202 show a
                // cancelled or ended toast, and 201 marks the lesson live; if several step 20
                // entries say 201, the last one wins. Step 40 supplies the stepStatus extra, which
                // stays 0 if that step is absent.
                for (CourseStatusBean bean:statusBeanList){
                    if(bean.getStepNum()== 20){
                        switch (bean.getStepStatus()){
                            case 203:
                                ToastUtils.toastShort(context, R.string.lesson_status_cancel);
                                break;
                            case 202:
                                ToastUtils.toastShort(context, R.string.lesson_status_end);
                                break;
                            case 201:
                                statusBean =bean;
                                break;
                        }
                    }else if(bean.getStepNum()==40){
                        stepStatus=bean.getStepStatus();
                    }
                }

                // If no live step was found (after a toast, or when the status list is empty), the
                // banner is hidden and its animation stopped.
                if (statusBean ==null){
                    lessoningLayout.setVisibility(View.GONE);
                    progressAnimation.stop();
                    return;
                }

                Intent intent=new Intent();

                // The intent is implicit, matched only by this action string. CLEAR_TOP, together
                // with the step status, classroom id and schedule data taken from the requested
                // lesson, are passed to whatever activity handles it.
                intent.setAction("cn.teltaren.qfd.teaching.activity.TeachMainActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("stepStatus", stepStatus);
                OTMScheduleDto otmScheduleDto= requestedLessoningBean.getOTMScheduleDto();
                intent.putExtra("classroomId", statusBean.getStepExt().getClassroomId());
                intent.putExtra("courseBean", otmScheduleDto);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onTaskError(String code, String msg, int type) {
        // Only type 1 errors need handling here, to close the loading dialog. A failed type 0
        // query leaves the banner as it was.
        switch (type) {
            case 1:
                hidenProgessDialog();
                break;
        }
    }
}
