/*
 * Loads the section, grade and subject reference data, serving it from the local database when
 * present and otherwise requesting it from the server. loadAllData posts queryAllDataTask, which
 * rebuilds each SectionMixBean tree from stored rows; if anything is missing it calls
 * fetchSectionGradeAndSubject. That request flattens the reply into sections, gradeLists and
 * subjectLists through applyResponse, stores the trees through saveAllDataTask and reports through
 * the UpdateCallback. loadSubjects does the same for one section's subjects, using the per-section
 * subject request and the completedRequests counter. The list fields and sectionId are read and
 * written both by pool tasks and by network callbacks.
 */
package cn.teltaren.android.qtapplib.impl;

import android.content.Context;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionMixBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.BaseDataReq;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeList;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SectionGradeSubjectResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SectionResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SubjectList;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SubjectResp;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 学段 服务数据管理器
 */
public class SectionDataManager {

    /**
     * Flat section list, rebuilt by applyResponse or replaced outright by fetchSections; callers
     * of getSections get this live list, not a copy.
     */
    public List<SectionBean> sections = new ArrayList<SectionBean>();
    /**
     * One GradeList per section, holding that section's grades.
     */
    public List<GradeList> gradeLists = new ArrayList<GradeList>();
    /**
     * One SubjectList per section after applyResponse, or a single entry holding one section's
     * cached subjects after querySubjectTask.
     */
    public List<SubjectList> subjectLists = new ArrayList<SubjectList>();

    /**
     * Count of single-resource replies compared with REQUIRED_RESPONSES; querySubjectTask presets
     * it to 2 so that the one subject reply makes it 3 and triggers notifySuccess.
     */
    private int completedRequests = 0;
    private Context context;
    private BaseContextInterface baseContext;
    private UpdateCallback callback;
    /**
     * Section last passed to loadAllData or loadSubjects; querySubjectTask and saveSubjectTask
     * read it when they run, not when they are posted.
     */
    private long sectionId = 0;

    /**
     * Number of replies (sections, grades, subjects) the three single-resource callbacks must
     * count before reporting success.
     */
    private static final int REQUIRED_RESPONSES = 3;

    /**
     * Tree form of the data, one SectionMixBean per section with its grades and subjects; the
     * source for the BySection lookups and for carrying checked states in applyResponse.
     */
    public List<SectionMixBean> sectionMixes = new ArrayList<SectionMixBean>();

    /**
     * The callback may be null; notifySuccess and notifyFailure check for it.
     */
    public SectionDataManager(Context context, BaseContextInterface baseContext, final UpdateCallback callback) {
        this.context = context;
        this.baseContext = baseContext;
        this.callback = callback;
    }

    /**
     * Returns at once; the outcome reaches the UpdateCallback later, either from inside
     * queryAllDataTask or from a network callback.
     */
    public void loadAllData(long sectionId) {
        this.sectionId = sectionId;
        ThreadPoolManager.postShortTask(queryAllDataTask);
    }

    /**
     * Same pattern as loadAllData, but only one section's subjects are loaded into subjectLists.
     */
    public void loadSubjects(long sectionId) {
        this.sectionId = sectionId;
        ThreadPoolManager.postShortTask(querySubjectTask);
    }

    // 保存学段列表数据到数据库
    ThreadPoolTask saveSectionTask = new ThreadPoolTask("saveSectionListTask") {

        @Override
        public void doTask(Object parameter) {
            // Saves whatever list the sections field holds when the task runs, since fetchSections
            // replaces that field before posting this task.
            new BundleDbHelper().insertDataNoRole(SectionBean.class, sections);
        }
    };

    // 保存年级列表数据到数据库
    ThreadPoolTask saveGradeTask = new ThreadPoolTask("saveGradeListTask") {

        @Override
        public void doTask(Object parameter) {
            BundleDbHelper helper = new BundleDbHelper();
            for (GradeList gradeList : gradeLists) {
                List<GradeBean> allGrades = gradeList.getGradeList();
                for (GradeBean grade : allGrades) {
                    // Copies the list's sectionId onto each grade so the stored rows can later be
                    // looked up by the "sectionId" column.
                    grade.setSectionId(gradeList.getSectionId());
                }
                helper.insertDataNoRole(GradeBean.class, allGrades);
            }
        }
    };

    // 保存科目列表数据到数据库
    ThreadPoolTask saveSubjectTask = new ThreadPoolTask("saveSubjectListTask") {

        @Override
        public void doTask(Object parameter) {
            BundleDbHelper helper = new BundleDbHelper();
            for (SubjectList subjectList : subjectLists) {
                List<SubjectBean> allSubjects = subjectList.getSubjectList();

                for (SubjectBean subject : allSubjects) {
                    // Stamps the manager-wide sectionId, not the SubjectList's own id as
                    // saveGradeTask does, so rows take the id last passed to loadSubjects.
                    subject.setSectionId(sectionId);
                }
                helper.insertDataNoRole(SubjectBean.class, allSubjects);
            }
        }
    };

    // 从数据库读取科目列表项
    ThreadPoolTask querySubjectTask = new ThreadPoolTask("querySubjectListTask") {

        @Override
        public void doTask(Object parameter) {

            BundleDbHelper dbHelper = new BundleDbHelper();
            // The long id is turned into a string because the column value is passed as text.
            List<SubjectBean> subjects = dbHelper.queryDataNoRole(SubjectBean.class, "sectionId", sectionId + "");

            if (subjects == null || subjects.isEmpty()) {
                // Preset to 2 so the single reply from fetchSectionsBySection-style subject fetch
                // brings the count to REQUIRED_RESPONSES (2 + 1 = 3).
                completedRequests = 2;
                fetchSubjectsBySection(sectionId);
            } else {
                SubjectList subjectList = new SubjectList();
                subjectList.setSectionId(sectionId);
                subjectList.setSubjectList(subjects);
                // Cached rows replace any earlier content, leaving subjectLists with just this
                // section.
                subjectLists.clear();
                subjectLists.add(subjectList);
                notifySuccess();
            }
        }
    };

    // 保存科目,年级,学段混合的树图到数据库
    ThreadPoolTask saveAllDataTask = new ThreadPoolTask("saveAllDataListTask") {

        @Override
        public void doTask(Object parameter) {
            // The list is set through setParameter by fetchSectionGradeAndSubject just before this
            // task is posted.
            List<SectionMixBean> mixes = (List<SectionMixBean>) parameter;

            if (mixes == null || mixes.isEmpty()) {
                // An empty reply leaves the existing stored data untouched.
                return;
            }

            BundleDbHelper helper = new BundleDbHelper();

            List<SectionMixBean> oldMixes = helper.queryForAllNoRole(SectionMixBean.class);

            if (oldMixes != null) {
                for (SectionMixBean mixBean : oldMixes) {
                    // Grades and subjects of every previously stored section are removed first, so
                    // sections absent from the new reply leave no rows behind.
                    helper.deleteDataNoRole(GradeBean.class, "sectionId", mixBean.getSectionId() + "");
                    helper.deleteDataNoRole(SubjectBean.class, "sectionId", mixBean.getSectionId() + "");
                }
                helper.deleteAllNoRole(SectionMixBean.class);
            }

            // applyResponse runs before this task is posted and stamps each grade and subject with
            // its section id, which queryAllDataTask later filters on.
            helper.insertDataNoRole(SectionMixBean.class, mixes);

            for (SectionMixBean mix : mixes) {
                helper.insertDataNoRole(GradeBean.class, mix.getGrades());
                helper.insertDataNoRole(SubjectBean.class, mix.getSubjects());
            }
        }
    };

    // 从数据库读取所有的树图结构的学科年纪信息
    ThreadPoolTask queryAllDataTask = new ThreadPoolTask("queryAllDataListTask") {

        @Override
        public void doTask(Object parameter) {
            BundleDbHelper helper = new BundleDbHelper();
            List<SectionMixBean> mixes = helper.queryForAllNoRole(SectionMixBean.class);

            if (mixes == null || mixes.isEmpty()) {
                // Nothing stored yet, so the data comes from the server instead.
                fetchSectionGradeAndSubject();
            } else {
                for (SectionMixBean mix : mixes) {
                    List<GradeBean> grades = helper.queryDataNoRole(GradeBean.class, "sectionId", mix.getSectionId() + "");
                    List<SubjectBean> subjects = helper.queryDataNoRole(SubjectBean.class, "sectionId", mix.getSectionId() + "");
                    // Any section lacking grades or subjects discards the whole cache: a full
                    // fetch is started and no partial result is reported.
                    if (grades == null || grades.isEmpty() || subjects == null || subjects.isEmpty()) {
                        fetchSectionGradeAndSubject();
                        return;
                    } else {
                        mix.setGrades(grades);
                        mix.setSubjects(subjects);
                    }
                }
                // Cached trees are wrapped as a reply so applyResponse builds the flat lists
                // exactly as it does for server data.
                SectionGradeSubjectResp cached = new SectionGradeSubjectResp();
                cached.items = new ArrayList<SectionMixBean>(mixes);
                // Runs before sectionMixes is replaced, so checked states are copied from the
                // previous in-memory trees onto the freshly read subjects.
                applyResponse(cached);
                sectionMixes.clear();
                sectionMixes.addAll(mixes);
                notifySuccess();
            }
        }
    };

    private void fetchSectionGradeAndSubject() {
        // With no network the failure is reported at once and no request is made.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            notifyFailure();
            return;
        }
        final BaseRequestT<BaseReq> requestT = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        final Call<ResponseT<SectionGradeSubjectResp>> apiImp = BaseApiService.getService().getApiImp(BaseDataApi.class)
                .getSectionGradeAndSubject(requestT);

        apiImp.enqueue(new BaseCallBackContext<SectionGradeSubjectResp, ResponseT<SectionGradeSubjectResp>>(context, baseContext,
                apiImp) {

            @Override
            public void onSucceed(ResponseT<SectionGradeSubjectResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                SectionGradeSubjectResp resp = response.getBizData();
                if (resp != null && resp.items != null) {
                    // applyResponse must precede replacing sectionMixes, because it reads the old
                    // trees to carry over each subject's checked state.
                    applyResponse(resp);
                    sectionMixes.clear();
                    sectionMixes.addAll(resp.items);
                    saveAllDataTask.setParameter(resp.items);
                    // Storage runs in the background; notifySuccess below does not wait for it to
                    // finish.
                    saveAllDataTask.postShortTask();
                    notifySuccess();
                } else {
                    // A response without items shows a toast and reports failure.
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    notifyFailure();
                }
            }

            @Override
            public void onCodeError(String message, String code) {
                super.onCodeError(message, code);
                notifyFailure();
            }
        });
    }

    /**
     * Leaves the manager's fields and UpdateCallback untouched and hands the raw list of
     * SectionMixBean trees to loadCallback.
     */
    public void fetchSectionsWithCallback(Context context, BaseContextInterface baseContext, final LoadCallback loadCallback) {
        final BaseRequestT<BaseReq> requestT = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        final Call<ResponseT<SectionGradeSubjectResp>> apiImp = BaseApiService.getService().getApiImp(BaseDataApi.class)
                .getSectionGradeAndSubject(requestT);

        apiImp.enqueue(new BaseCallBackContext<SectionGradeSubjectResp, ResponseT<SectionGradeSubjectResp>>(context, baseContext,
                apiImp) {

            @Override
            public void onSucceed(ResponseT<SectionGradeSubjectResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                SectionGradeSubjectResp resp = response.getBizData();
                if (resp != null && resp.items != null) {
                    if (loadCallback != null) {
                        loadCallback.onSuccess(resp.items);
                    }
                } else {
                    // A reply without items only shows a toast; loadCallback gets neither
                    // onSuccess nor onFailure.
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String message, String code) {
                super.onCodeError(message, code);
                if (loadCallback != null) {
                    // Error replies reach the caller as onFailure with a null argument.
                    loadCallback.onFailure(null);
                }
            }
        });
    }

    /**
     * Rebuilds the three flat lists from the trees; a section is added only when both its subjects
     * and grades are non-null. Example: a tree with section 5 and subjects with ids 1 and 2, where
     * the current sectionMixes has subject 2 of section 5 checked, yields subject 2 checked and
     * subject 1 as the reply gave it.
     */
    private void applyResponse(SectionGradeSubjectResp resp) {
        sections.clear();
        subjectLists.clear();
        gradeLists.clear();
        for (SectionMixBean tree : resp.items) {
            List<SubjectBean> subjects = tree.getSubjects();

            if (subjects != null) {
                for (SubjectBean bean : subjects) {
                    bean.setSectionId(tree.getSectionId());

                    // The lookup reads the current sectionMixes and gives the same list for every
                    // subject of this tree.
                    List<SubjectBean> subjectList = getSubjectsBySection(tree.getSectionId());
                    if (subjectList != null && !subjectList.isEmpty()) {
                        for (SubjectBean subject : subjectList) {
                            // The first stored subject with the same id supplies the checked
                            // state; subjects with no match keep their own.
                            if (subject.getId() == bean.getId()) {
                                bean.setIsChecked(subject.isChecked());
                                break;
                            }
                        }
                    }
                }
                List<GradeBean> grades = tree.getGrades();
                if (grades != null) {
                    for (GradeBean grade : grades) {
                        grade.setSectionId(tree.getSectionId());
                    }

                    SectionBean section = new SectionBean();
                    section.setId(tree.getSectionId());
                    section.setName(tree.getSectionName());
                    sections.add(section);

                    SubjectList subjectList = new SubjectList();
                    subjectList.setSectionId(tree.getSectionId());
                    subjectList.setSubjectList(subjects);
                    subjectLists.add(subjectList);

                    GradeList gradeList = new GradeList();
                    gradeList.setSectionId(tree.getSectionId());
                    gradeList.setGradeList(grades);
                    gradeLists.add(gradeList);
                }
            }
        }
    }

    /**
     * Each success counts toward REQUIRED_RESPONSES whatever order the three replies arrive in;
     * the counter rises even when the reply has no items, but then no success is reported from
     * this reply.
     */
    private void fetchSections() {
        final BaseRequestT<BaseReq> requestT = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        final Call<ResponseT<SectionResp>> apiImp = BaseApiService.getService().getApiImp(BaseDataApi.class).getSection(requestT);

        apiImp.enqueue(new BaseCallBackContext<SectionResp, ResponseT<SectionResp>>(context, baseContext, apiImp) {

            @Override
            public void onSucceed(ResponseT<SectionResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                completedRequests++;
                DebugUtils.printLogE(completedRequests + "");
                SectionResp resp = response.getBizData();
                if (resp != null && resp.items != null) {
                    // Replaces the field's reference, so lists handed out earlier by getSections
                    // no longer change.
                    sections = resp.items;
                    ThreadPoolManager.postShortTask(saveSectionTask);
                    if (completedRequests == REQUIRED_RESPONSES) { // 学段, 年纪, 科目
                        // 全部请求结束
                        notifySuccess();
                    }
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String message, String code) {
                super.onCodeError(message, code);
                notifyFailure();
            }
        });
    }

    private void fetchGrades() {
        BaseDataReq baseDataReq = new BaseDataReq();
        baseDataReq.setSectionId(0L);
        final BaseRequestT<BaseDataReq> requestT = new BaseRequestT<BaseDataReq>(ProjectConfig.REQUEST_STYLE, baseDataReq);
        final Call<ResponseT<GradeResp>> apiImp = BaseApiService.getService().getApiImp(BaseDataApi.class).getGrade(requestT);

        apiImp.enqueue(new BaseCallBackContext<GradeResp, ResponseT<GradeResp>>(context, baseContext, apiImp) {

            @Override
            public void onSucceed(ResponseT<GradeResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                completedRequests++;
                GradeResp resp = response.getBizData();
                if (resp != null && resp.items != null) {
                    // The grade reply replaces gradeLists outright; saveGradeTask then stamps and
                    // stores each list.
                    gradeLists = resp.items;
                    ThreadPoolManager.postShortTask(saveGradeTask);
                    if (completedRequests == REQUIRED_RESPONSES) {// 学段, 年纪, 科目
                        // 全部请求结束
                        notifySuccess();
                    }
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String message, String code) {
                super.onCodeError(message, code);
                notifyFailure();
            }
        });
    }

    /**
     * Started by querySubjectTask after it presets completedRequests to 2, so one successful reply
     * completes the count.
     */
    private void fetchSubjectsBySection(final long sectionId) {
        BaseDataReq baseDataReq = new BaseDataReq();
        baseDataReq.setSectionId(sectionId);
        final BaseRequestT<BaseDataReq> requestT = new BaseRequestT<BaseDataReq>(ProjectConfig.REQUEST_STYLE, baseDataReq);
        final Call<ResponseT<SubjectResp>> apiImp = BaseApiService.getService().getApiImp(BaseDataApi.class)
                .getSubjectBySection(requestT);

        apiImp.enqueue(new BaseCallBackContext<SubjectResp, ResponseT<SubjectResp>>(context, baseContext, apiImp) {

            @Override
            public void onSucceed(ResponseT<SubjectResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                completedRequests++;
                SubjectResp resp = response.getBizData();
                if (resp != null && resp.items != null) {
                    // Replaces the field's reference; saveSubjectTask then stores these subjects
                    // under the manager's sectionId.
                    subjectLists = resp.items;
                    ThreadPoolManager.postShortTask(saveSubjectTask);
                    if (completedRequests == REQUIRED_RESPONSES) {// 学段, 年纪,
                        // 科目
                        // 全部请求结束
                        notifySuccess();
                    }
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String message, String code) {
                super.onCodeError(message, code);
                notifyFailure();
            }
        });
    }

    public List<SectionBean> getSections() {
        return sections;
    }

    /**
     * A list set here is the one applyResponse later clears and refills.
     */
    public void setSections(ArrayList<SectionBean> sections) {
        this.sections = sections;
    }

    public List<GradeList> getGradeLists() {
        return gradeLists;
    }

    public void setGradeLists(ArrayList<GradeList> gradeLists) {
        this.gradeLists = gradeLists;
    }

    public List<SubjectList> getSubjectLists() {
        return subjectLists;
    }

    public void setSubjectLists(ArrayList<SubjectList> subjectLists) {
        this.subjectLists = subjectLists;
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Called both from pool tasks and from network callbacks; does nothing when no callback is
     * set.
     */
    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onFail();
        }
    }

    /**
     * Used by fetchSectionsWithCallback, whose onSuccess receives the list of SectionMixBean
     * trees.
     */
    public interface LoadCallback {
        void onSuccess(Object object);

        void onFailure(Object object);
    }

    public List<SectionMixBean> getSectionMixes() {
        return sectionMixes;
    }

    public void setSectionMixes(List<SectionMixBean> sectionMixes) {
        this.sectionMixes = sectionMixes;
    }

    /**
     * Linear search of sectionMixes returning the first matching section's grades, or null when
     * the id is absent or nothing is loaded.
     */
    public List<GradeBean> getGradesBySection(long sectionId) {
        for (SectionMixBean mix : sectionMixes) {
            if (mix.getSectionId() == sectionId) {
                return mix.getGrades();
            }
        }
        return null;
    }

    /**
     * Same search for subjects; applyResponse also uses it to carry over checked states.
     */
    public List<SubjectBean> getSubjectsBySection(long sectionId) {
        for (SectionMixBean mix : sectionMixes) {
            if (mix.getSectionId() == sectionId) {
                return mix.getSubjects();
            }
        }
        return null;
    }

    /**
     * The in-memory trees change at once, every tree with the matching id rather than just the
     * first, while the database rows for that section are updated later on a pool thread.
     */
    public void updateSubjects(final List<SubjectBean> subjects, final long sectionId) {
        for (SectionMixBean mix : sectionMixes) {
            if (mix.getSectionId() == sectionId) {
                mix.setSubjects(subjects);
            }
        }

        new ThreadPoolTask("updateSubjectList") {

            @Override
            public void doTask(Object parameter) {
                BundleDbHelper helper = new BundleDbHelper();
                helper.updateDataNoRole(SubjectBean.class, subjects, "sectionId", sectionId + "");
            }
        }.postShortTask();
    }
}
