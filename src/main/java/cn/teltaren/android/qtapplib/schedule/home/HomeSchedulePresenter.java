/*
 * Loads the home schedule screen's banners, notices, video replays, topic courses and a paged
 * course (sketch) list from the schedule API, pushes each result to the object held in `view`, and
 * caches it through BundleDbHelper and CourseDbHelper. start() first runs LoadDataTask, which
 * fills the lists from the cache, shows them, and picks a refreshType before calling view.onEmpty.
 * loadInitialData then uses refreshType to choose which requests to send, and resets it to
 * REFRESH_ALL. A local broadcast receiver, registered in start() and unregistered in stop(),
 * queues course status requests or switches grade. The in-memory lists are shared by the network
 * callbacks, the background task and the click handlers.
 */
package cn.teltaren.android.qtapplib.schedule.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.schedule.BannerBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseNoticeBean;
import cn.teltaren.android.qtapplib.bean.schedule.HomePageSubjectStateBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.bean.schedule.TopicItemBean;
import cn.teltaren.android.qtapplib.bean.schedule.VideoReplayBean;
import cn.teltaren.android.qtapplib.contract.subject.CourseDynamicContract;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.CourseDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ApiCallBackInterface;
import cn.teltaren.android.qtapplib.http.api.BaseDataApilImpl;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.BannerReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.OTMScheduleReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.VideoReplayReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.BannerResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseNoticeResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SketchListResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.TopicCourseListResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.VideoReplayResp;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.IntentUtil;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Retrofit;

public class HomeSchedulePresenter implements CourseDynamicContract.CourseDynamicView {

    /**
     * Receives every loaded list and UI signal; the constructor hands this object back to it
     * through setView.
     */
    private final CourseDynamicContract.CourseDynamicPresenter view;
    private final BaseContextInterface baseContext;
    private final Context appContext;
    /**
     * Sent to the server cast to int, so values beyond the int range are truncated in requests;
     * the full long is kept in the cache keys.
     */
    private long sectionId;
    //年级ID
    private long gradeId;
    //学科ID
    private long subjectId;
    // 1: load the first page, 2: load the next page
    private int loadMode = 1;
    private LoadDataTask loadTask;
    private List<BannerBean> bannerList = new ArrayList<>();
    private ArrayList<CourseNoticeBean> noticeList = new ArrayList<>();
    private List<VideoReplayBean> replayList = new ArrayList<>();
    private List<SketchBean> sketchList = new ArrayList<>();
    /**
     * Course status requests taken from broadcasts; they stay queued until a status call that was
     * sent this exact list succeeds.
     */
    private List<CourseDyncReq> pendingDyncReqs = new ArrayList<>();
    private List<TopicItemBean> topicList = new ArrayList<>();
    /**
     * The last page number loaded. It is also saved with the cache and restored from it.
     */
    private int pageNum = 1;
    /**
     * Index of the chosen sort, sent as sortBy in page requests, stored in the cache state row and
     * returned by getCurrentPosition.
     */
    private int sortBy = 0;
    /**
     * True once a page came back with fewer than 20 items; onLoadMore then stops asking for pages.
     */
    boolean noMoreData = false;
    boolean autoRefresh = false;
    /**
     * Chooses which requests the next loadInitialData sends; it is set just before view.onEmpty
     * and reset to REFRESH_ALL after each load.
     */
    private int refreshType = REFRESH_ALL;
    /**
     * Set when status requests arrive while the screen is not in the foreground, so onRefreshAll
     * sends them later.
     */
    private boolean pendingRefresh = false;
    /**
     * Used only to report user events.
     */
    private HomePageModel model;

    /**
     * 按最新排序刷新
     */
    public static final int REFRESH_BY_SORT = 1;
    /**
     * 按年级刷新
     */
    public static final int REFRESH_BY_GRADE = 2;
    /**
     * 按年级学科刷新
     */
    public static final int REFRESH_ALL = 3;

    /**
     * Registers itself with the given object before storing the ids, so setView runs before the
     * fields are set.
     */
    public HomeSchedulePresenter(CourseDynamicContract.CourseDynamicPresenter view, BaseContextInterface baseContext, Context appContext,
                                 long subjectId, long sectionId, long gradeId, boolean autoRefresh, HomePageModel model) {
        this.baseContext = baseContext;
        this.appContext = appContext;
        this.view = view;
        this.view.setView(this);
        this.subjectId = subjectId;
        this.sectionId = sectionId;
        this.gradeId = gradeId;
        this.autoRefresh = autoRefresh;
        this.model = model;
    }

    /**
     * Requests the ad list with type 1 and, on success, replaces bannerList, pushes the new items
     * and saves them on the callback thread. A missing body or item list shows the parser-failure
     * toast and leaves the banners as they were.
     */
    @Override
    public void showEmpty() {
        final BannerReq req = new BannerReq();
        req.setType(1);
        BaseRequestT<BannerReq> baseRequestT = new BaseRequestT<BannerReq>(ProjectConfig.REQUEST_STYLE, req);

        Call<ResponseT<BannerResp>> call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .getAdList(UserInfoHelper.getToken(), baseRequestT);
        call.enqueue(new BaseCallBackContext<BannerResp, ResponseT<BannerResp>>(appContext, baseContext, call) {
            @Override
            public void onSucceed(ResponseT<BannerResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                BannerResp resp = t.getBizData();
                if (resp != null && resp.getItems() != null) {
                    bannerList.clear();
                    bannerList.addAll(resp.getItems());
                    view.onBannersLoaded(resp.getItems());
                    new BundleDbHelper().saveDbData(BannerBean.class, bannerList);
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }

    /**
     * Requests the latest course notices; a valid item list goes to updateNotices, which decides
     * whether the view and cache change.
     */
    @Override
    public void showLoading() {
        final BannerReq req = new BannerReq();
        BaseRequestT<BannerReq> baseRequestT = new BaseRequestT<BannerReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<CourseNoticeResp>> call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .getCourseNotice(UserInfoHelper.getToken(), baseRequestT);
        call.enqueue(new BaseCallBackContext<CourseNoticeResp, ResponseT<CourseNoticeResp>>(appContext, baseContext, call) {
            @Override
            public void onSucceed(ResponseT<CourseNoticeResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                if (t == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                CourseNoticeResp resp = t.getBizData();
                if (resp != null && resp.getItems() != null) {
                    updateNotices(resp.getItems());
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }

    /**
     * Requests replays for the current section, with the id sent as a string. On success it
     * replaces replayList, shows it, and saves a copy in the background.
     */
    @Override
    public void hideLoading() {
        VideoReplayReq req = new VideoReplayReq();
        req.setSectionId(sectionId + "");
        BaseRequestT<VideoReplayReq> baseRequestT = new BaseRequestT<VideoReplayReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<VideoReplayResp>> call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .videoReplay(UserInfoHelper.getToken(), baseRequestT);
        call.enqueue(new BaseCallBackContext<VideoReplayResp, ResponseT<VideoReplayResp>>(appContext, baseContext, call) {
            @Override
            public void onSucceed(ResponseT<VideoReplayResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                if (t == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                VideoReplayResp resp = t.getBizData();
                if (resp != null && resp.getItems() != null) {
                    replayList.clear();
                    replayList.addAll(resp.getItems());

                    view.onReplaysLoaded(replayList);
                    saveReplays(replayList);
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }

    /**
     * Requests the first 20 topic courses for the current section, grade and subject. Pad builds
     * send topic id "-1" and others "0". A valid result replaces topicList entirely.
     */
    @Override
    public void showRetry() {
        OTMScheduleReq req = new OTMScheduleReq();
        req.setPageNo(1);
        req.setPageSize(20);
        if (ProjectConfig.IS_PAD_PROJECT) {
            req.setTopicId("-1");
        } else {
            req.setTopicId("0");
        }
        req.setSectionId((int) sectionId);
        req.setGradeId((int) gradeId);
        req.setSubjectId((int) subjectId);
        BaseRequestT<OTMScheduleReq> baseRequestT = new BaseRequestT<OTMScheduleReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<TopicCourseListResp>> call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .getTopicCourse(UserInfoHelper.getToken(), baseRequestT);
        call.enqueue(new BaseCallBackContext<TopicCourseListResp, ResponseT<TopicCourseListResp>>(appContext, baseContext, call) {
            @Override
            public void onSucceed(ResponseT<TopicCourseListResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                TopicCourseListResp resp = t.getBizData();
                if (resp != null && resp.getItems() != null) {
                    topicList.clear();
                    topicList.addAll(resp.getItems());
                    view.onTopicsLoaded(topicList);
                    saveTopics(topicList);
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });

    }

    /**
     * Requests one page of 20 courses, sorted by sortBy, with the fixed isDync, schoolTime and
     * courseType values shown below.
     */
    @Override
    public void showNetworkError() {
        // loadMode 1 restarts from page 1; any other value asks for the page after the last one
        // loaded. After a first load, onLoadMore sets 2 and this requests page 2.
        final int requestPage;
        if (loadMode == 1) {
            requestPage = 1;
        } else {
            requestPage = pageNum + 1;
        }
        OTMScheduleReq req = new OTMScheduleReq();
        req.setPageNo(requestPage);
        req.setPageSize(20);
        req.setIsDync(2);
        req.setSectionId((int) sectionId);
        req.setGradeId((int) gradeId);
        req.setSubjectId((int) subjectId);
        req.setSchoolTime(0);
        req.setSortBy(sortBy);
        req.setCourseType(1);
        BaseRequestT<OTMScheduleReq> baseRequestT = new BaseRequestT<OTMScheduleReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<SketchListResp>> call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .getOTMStuList(UserInfoHelper.getToken(), baseRequestT);

        call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(appContext, baseContext, call) {
            @Override
            public void onSucceed(ResponseT<SketchListResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                // pageNum advances on any successful response, even one whose body fails the check
                // below, so the next load-more request builds on it.
                pageNum = requestPage;
                view.onComplete();
                SketchListResp resp = t.getBizData();
                if (resp != null && resp.getItems() != null) {
                    // A first-page load replaces the list; a later page is appended.
                    if (loadMode == 1) {
                        sketchList.clear();
                    }
                    List<SketchBean> items = resp.getItems();
                    // Worked from the count the server sent, before discardFirstRequest runs: 20
                    // items keeps paging open, 19 closes it.
                    if (items.size() < 20) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                    }
                    CourseUtil.discardFirstRequest(items);
                    sketchList.addAll(items);
                    view.onSketchesLoaded(sketchList, noMoreData);
                    view.onRefreshChanged(false);
                    // A non-empty page is followed by a status request for each of its courses,
                    // built from the sketch id and teacher ids, and that call saves the list when
                    // it succeeds. An empty page is saved at once.
                    if (!resp.getItems().isEmpty()) {
                        List<CourseDyncReq> reqList = new ArrayList<>();
                        for (SketchBean sketchBean : resp.getItems()) {
                            CourseDyncReq req = new CourseDyncReq();
                            req.setSketchId(sketchBean.getSketchId());
                            req.setTeaId(sketchBean.getAllTeachersId());
                            reqList.add(req);
                        }
                        showCourseDynamics(reqList);
                    } else {
                        saveSketches(sketchList);
                    }
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                // Both the load-more and pull-refresh indicators are stopped on a server error
                // code.
                super.onCodeError(code, msg);
                view.onComplete();
                view.onRefreshChanged(false);
            }
        });
    }

    /**
     * Sends course status requests and merges the answer into sketchList. It is called with a
     * fresh list after each page, and with pendingDyncReqs itself for broadcast requests.
     */
    @Override
    public void showCourseDynamics(List<CourseDyncReq> list) {
        CourseDyncListReq req = new CourseDyncListReq();
        req.setItems(list);
        BaseRequestT<CourseDyncListReq> baseRequestT = new BaseRequestT<CourseDyncListReq>(ProjectConfig.REQUEST_STYLE,
                req);
        Call<ResponseT<SketchListResp>> call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .getCourseDyncList(UserInfoHelper.getToken(), baseRequestT);
        call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(appContext, baseContext, call) {

            @Override
            public void onSucceed(ResponseT<SketchListResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                SketchListResp resp = t.getBizData();
                if (resp != null && resp.getItems() != null) {
                    mergeSketchStatus(resp.getItems());
                    // Queued broadcast requests are dropped only after a successful response to a
                    // call that sent them, so a failed call leaves them queued for the next send.
                    if (list == pendingDyncReqs) {
                        pendingDyncReqs.clear();
                    }
                    // Saves after the merge so the cache holds the updated status fields.
                    saveSketches(sketchList);
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }

    /**
     * Matches entries by sketchId in a nested loop and copies pay count, order, status, sale
     * status and teachers. Every matching entry is updated, and cached entries with a null id are
     * skipped. The whole list is then pushed to the view again.
     */
    private void mergeSketchStatus(List<SketchBean> statusList) {
        for (SketchBean bean : statusList) {
            for (SketchBean sketchBean : sketchList) {
                if (sketchBean.getSketchId() != null && sketchBean.getSketchId().equals(bean.getSketchId())) {
                    sketchBean.setPayCount(bean.getPayCount());
                    sketchBean.setOrderStatus(bean.getOrderStatus());
                    sketchBean.setStatus(bean.getStatus());
                    sketchBean.setSaleStatus(bean.getSaleStatus());
                    sketchBean.setTeachers(bean.getTeachers());
                }
            }
        }
        view.onSketchesLoaded(sketchList, noMoreData);
    }

    @Override
    public void onRefresh() {
        loadInitialData();
    }

    /**
     * loadMode stays 2 after this until loadInitialData sets it back to 1.
     */
    @Override
    public void onLoadMore() {
        if (noMoreData) {
            view.onComplete();
        } else {
            loadMode = 2;
            showNetworkError();
        }
    }

    /**
     * Resets to a full refresh and notifies the view through onEmpty.
     */
    @Override
    public void onDestroyView() {
        refreshType = REFRESH_ALL;
        view.onEmpty();
    }

    /**
     * With no network only the completion signal is sent. Otherwise, for example after
     * showCourseAt sets REFRESH_BY_SORT, only the course list is requested. REFRESH_BY_GRADE adds
     * topics. REFRESH_ALL with subjectId 0 also adds banners, notices and replays.
     */
    private void loadInitialData() {
        //检查网络
        if (!checkNetwork()) {
            view.onComplete();
            return;
        }
        if (subjectId == 0 && refreshType == REFRESH_ALL) {
            // 1.加载首页基础数据
            showEmpty();
            // 2.加载最新公告
            showLoading();
            // 3.加载课程回放
            hideLoading();
        }

        // 4.加载专题课程
        if (refreshType == REFRESH_ALL || refreshType == REFRESH_BY_GRADE) {
            showRetry();
        }

        // 5.加载课程数据
        loadMode = 1;
        showNetworkError();
        // Both callbacks are empty, so this result changes nothing here.
        BaseDataApilImpl.getLevel(appContext, baseContext, new ApiCallBackInterface() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onFail() {

            }
        });

        // Safe to reset here because none of the callbacks started above read refreshType.
        refreshType = REFRESH_ALL;
    }

    /**
     * The grade id must parse as a long, for example "12" gives 12. If parsing fails for any
     * reason, the exception is swallowed, the grade stays unchanged and no refresh is asked for.
     */
    @Override
    public void setGrade(GradeBean gradeBean) {
        try {
            gradeId = Long.parseLong(gradeBean.getId());
            refreshType = REFRESH_BY_GRADE;
            view.onEmpty();
        } catch (Throwable e) {
        }
    }

    /**
     * Choosing the sort already in use does nothing; a new sort asks for a refresh of the course
     * list only.
     */
    @Override
    public void showCourseAt(int position) {
        if (sortBy != position) {
            sortBy = position;
            refreshType = REFRESH_BY_SORT;
            view.onEmpty();
        }
    }

    @Override
    public void onCourseSelected(AdapterView<?> parent, View view, int pos, long id) {
        // outside the pad layout the list position is offset by two
        if (!BtnClickUtils.isFastDoubleClick()) {
            if (!ProjectConfig.IS_PAD_PROJECT) {
                pos = pos - 2;
            }
            // For example, in a non-pad layout position 2 opens the first course; header rows map
            // to negative indexes and are ignored.
            if (pos >= 0 && pos < sketchList.size()) {
                SketchBean bean = sketchList.get(pos);
                if (bean != null) {
                    model.reportTypeEvent(String.valueOf(bean.getType()));

                }
                QFDIntentUtil.startStuCourseIntroduceActivity(appContext, bean.getSketchId(), bean.getType());
            }
        }
    }

    /**
     * A negative position opens the full topic list and reports "-1"; any other position opens
     * that topic's detail page and reports its id.
     */
    @Override
    public void removeCourseAt(int position) {
        if (position < 0) {
            model.reportTopIdEvent("-1");
            QFDIntentUtil.startTopicCourseListActivity(appContext, sectionId, gradeId, subjectId);
        } else {
            model.reportTopIdEvent(topicList.get(position).getTopicId());
            QFDIntentUtil.startTopicCourseDetailActivity(appContext, topicList.get(position).getTopicId());
        }
    }

    /**
     * Shows the refreshing state before the cache is read; showLoaded later clears it if cached
     * data was found.
     */
    @Override
    public void start() {
        view.onRefreshChanged(true);
        startLoadTask();
        registerRefreshReceiver();
    }

    /**
     * Sends the requests queued while the screen was in the background, then hides the loading
     * view.
     */
    @Override
    public void onRefreshAll() {
        if (pendingRefresh) {
            showCourseDynamics(pendingDyncReqs);
            pendingRefresh = false;
        }
        view.onHideLoading();
    }

    @Override
    public void onShowLoading() {
        view.onShowLoading();
    }

    /**
     * Cancelling the task interrupts its background read if it is running.
     */
    @Override
    public void stop() {
        unregisterRefreshReceiver();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Copies the list before posting so later changes to replayList's contents do not affect the
     * saved rows. The task tags each replay with the section and replaces that section's rows.
     */
    private void saveReplays(List<VideoReplayBean> list) {
        final List<VideoReplayBean> replays = new ArrayList<>();
        if (list != null) {
            replays.addAll(list);
        }
        ThreadPoolManager.getInstance()
                .postLongTask(new ThreadPoolTask("saveReplayListTask") {
                    @Override
                    public void doTask(Object arg) {
                        for (VideoReplayBean bean : replays) {
                            bean.setSectionId(sectionId);
                        }
                        BundleDbHelper dbHelper = new BundleDbHelper();
                        dbHelper.deleteData(VideoReplayBean.class, "sectionId", sectionId + "");
                        dbHelper.insertData(VideoReplayBean.class, replays);
                    }
                });

    }

    /**
     * Replaces the cached topics for this subject and section pair with a snapshot taken now.
     */
    private void saveTopics(List<TopicItemBean> list) {
        final List<TopicItemBean> topics = new ArrayList<>();
        if (list != null) {
            topics.addAll(list);
        }
        ThreadPoolManager.getInstance()
                .postLongTask(new ThreadPoolTask("saveTopicListTask") {
                    @Override
                    public void doTask(Object arg) {
                        for (TopicItemBean bean : topics) {
                            bean.setSectionId(sectionId);
                            bean.setSubjectId(subjectId);
                        }
                        BundleDbHelper dbHelper = new BundleDbHelper();
                        HashMap<String, Object> cond = new HashMap<>();
                        cond.put("subjectId", subjectId + "");
                        cond.put("sectionId", sectionId + "");
                        dbHelper.deleteData(TopicItemBean.class, cond);
                        dbHelper.insertData(TopicItemBean.class, topics);
                    }
                });

    }

    /**
     * loadMode, noMoreData, sortBy and pageNum are read when the task runs, not when it is posted.
     * Old course rows are deleted only for a first-page load, and later pages are appended. The
     * single state row for the subject and section is rewritten each time.
     */
    private void saveSketches(List<SketchBean> list) {
        final List<SketchBean> sketches = new ArrayList<>();
        sketches.addAll(list);
        ThreadPoolManager.getInstance()
                .postLongTask(new ThreadPoolTask("saveCourseListTask") {
                    @Override
                    public void doTask(Object arg) {
                        CourseDbHelper helper = new CourseDbHelper();
                        if (loadMode == 1) {
                            helper.deleteSketchList(sectionId, subjectId);
                        }
                        helper.insertSketchList(sketches, sectionId, subjectId);
                        HashMap<String, Object> cond = new HashMap<>();
                        cond.put("subjectId", subjectId + "");
                        cond.put("sectionId", sectionId + "");
                        helper.deleteData(HomePageSubjectStateBean.class, cond);
                        helper.insertData(HomePageSubjectStateBean.class,
                                new HomePageSubjectStateBean(sectionId, gradeId, subjectId, noMoreData, sortBy, pageNum));
                    }
                });

    }

    /**
     * Reads the cache off the main thread in doInBackground, then shows it and chooses a refresh
     * in onPostExecute on the main thread.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            showLoaded(result);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            showProgress(progress);
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            return loadFromDb(arg0);
        }

        protected void showProgress(Integer... progress) {

        }

        /**
         * Pushes each cached list that has items. Courses are shown if any exist, if anything else
         * was shown, or if the cache is current. The refreshing state stays on only when nothing
         * was shown. autoRefresh forces a full refresh; otherwise a stale cache refreshes topics
         * and courses only.
         */
        protected void showLoaded(Boolean needUpdate) {
            boolean nothingShown = true;
            if (bannerList.size() > 0) {
                nothingShown = false;
                view.onBannersLoaded(bannerList);
            }
            if (noticeList.size() > 0) {
                nothingShown = false;
                showNotices(noticeList);
            }
            if (replayList.size() > 0) {
                nothingShown = false;
                view.onReplaysLoaded(replayList);
            }
            if (topicList.size() > 0) {
                nothingShown = false;
                view.onTopicsLoaded(topicList);
            }
            if (sketchList.size() > 0 || !nothingShown || !needUpdate) {
                view.onSketchesLoaded(sketchList, noMoreData);
                view.showProgress(sortBy);
                nothingShown = false;
            }
            view.onRefreshChanged(nothingShown);
            if (autoRefresh) {
                // 刷新数据
                refreshType = REFRESH_ALL;
                view.onEmpty();
            } else if (needUpdate) {
                // 刷新课程
                refreshType = REFRESH_BY_GRADE;
                view.onEmpty();
            }
        }

        /**
         * Banners, notices and replays are read only for subjectId 0, and an empty result keeps
         * whatever was in memory. It returns true when there is no state row, or when the first
         * row's grade differs from gradeId. For example, cached grade 3 against current grade 4
         * skips restoring courses and topics. When the grade matches, courses, topics, sort,
         * paging flag and page number are restored.
         */
        protected Boolean loadFromDb(String... arg0) {
            CourseDbHelper dbHelper = new CourseDbHelper();
            if (subjectId == 0) {
                List<BannerBean> banners = dbHelper.queryForAll(BannerBean.class);
                List<CourseNoticeBean> notices = dbHelper.queryForAll(CourseNoticeBean.class);
                List<VideoReplayBean> replays =
                        dbHelper.queryData(VideoReplayBean.class, "sectionId", sectionId + "");
                if (banners != null && banners.size() > 0) {
                    bannerList.clear();
                    bannerList.addAll(banners);
                }
                if (notices != null && notices.size() > 0) {
                    noticeList.clear();
                    noticeList.addAll(notices);
                }
                if (replays != null && replays.size() > 0) {
                    replayList.clear();
                    replayList.addAll(replays);
                }
            }
            HashMap<String, Object> cond = new HashMap<String, Object>();
            cond.put("subjectId", subjectId + "");
            cond.put("sectionId", sectionId + "");
            List<HomePageSubjectStateBean> states = dbHelper.queryData(HomePageSubjectStateBean.class, cond);
            Boolean needUpdate = false;
            if (states != null && !states.isEmpty()) {
                HomePageSubjectStateBean stateBean = states.get(0);
                if (stateBean.getGradeId() != gradeId) {
                    needUpdate = true;
                } else {
                    // 查询课程列表
                    List<SketchBean> sketches = dbHelper.querySketchList(sectionId, subjectId);
                    if (sketches != null) {
                        sketchList.clear();
                        sketchList.addAll(sketches);
                    }
                    // 查询专题列表
                    List<TopicItemBean> topics = dbHelper.queryData(TopicItemBean.class, cond);
                    if (topics != null) {
                        topicList.clear();
                        topicList.addAll(topics);
                    }
                    sortBy = stateBean.getSortBy();
                    noMoreData = stateBean.isNoMoreData();
                    pageNum = stateBean.getPageNum();
                }
            } else
                needUpdate = true;
            return needUpdate;
        }
    }

    private void startLoadTask() {
        loadTask = new LoadDataTask();
        loadTask.execute();
    }

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCastUtil.REFRESH_STU_COURSE_LIST);
        intentFilter.addAction(BroadCastUtil.REFRESH_ALL_STU_COURSE_LIST);
        LocalBroadcastManager.getInstance(appContext).registerReceiver(refreshReceiver,
                intentFilter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(refreshReceiver);
    }

    /**
     * Handles two actions: status refresh requests and a grade-wide refresh.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastUtil.REFRESH_STU_COURSE_LIST.equals(action)) {
                // A request can arrive as a single extra, a list extra or both, and all of them
                // are queued. They are sent at once when view.isInForeground() is true; otherwise they
                // wait for onRefreshAll.
                CourseDyncReq dyncReq = intent.getParcelableExtra("courseDyncReq");
                if (dyncReq != null) {
                    pendingDyncReqs.add(dyncReq);
                }
                ArrayList<CourseDyncReq> dyncReqList = intent.getParcelableArrayListExtra("courseDyncReqList");
                if (dyncReqList != null) {
                    pendingDyncReqs.addAll(dyncReqList);
                }
                if (view.isInForeground()) {
                    showCourseDynamics(pendingDyncReqs);
                } else {
                    pendingRefresh = true;
                }
            } else if (BroadCastUtil.REFRESH_ALL_STU_COURSE_LIST.equals(action)) {
                // Keeps the current grade when the intent has no gradeId extra, then refreshes
                // topics and courses.
                gradeId = intent.getLongExtra("gradeId", gradeId);
                refreshType = REFRESH_BY_GRADE;
                view.onEmpty();
            }
        }

    };

    @Override
    public int getCurrentPosition() {
        return sortBy;
    }

    /**
     * Wraps the position over the banner count for a looping carousel, for example position 7 with
     * 3 banners opens banner 1, and opens its ad URL in BaseWebViewActivity.
     */
    @Override
    public void selectItem(int pos) {
        int realPos = pos % bannerList.size();
        Intent intent = new Intent(appContext, BaseWebViewActivity.class);
        Bundle bundle = new Bundle();
        String url = bannerList.get(realPos).getAdUrl();
        model.reportBannerEvent(url);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        appContext.startActivity(intent);
    }

    /**
     * Plays the replay only when its URL passes StringUtils.checkURL; otherwise it shows a toast
     * saying the link is invalid.
     */
    @Override
    public void showItemAt(int position) {
        VideoReplayBean data = replayList.get(position);
        if (StringUtils.checkURL(data.getVideoUrl())){
            model.reportCourseClose(data.getVideoId());
            IntentUtil.startVideoPlayer(appContext,data.getVideoUrl(),data.getTitle(),data.getVideoId(),1);
        }else {
            ToastUtils.showShortToast(appContext,"该视频链接不合法，不能播放");
        }
    }

    /**
     * Marks every current notice closed and saves them. Because showNotices checks only the first
     * notice's flag, the cached notices stay hidden on the next cache load.
     */
    @Override
    public void showBanner() {
        view.onNetworkError();
        if (noticeList != null) {
            for (CourseNoticeBean courseNoticeBean : noticeList) {
                courseNoticeBean.setIsClosed(true);
            }
        }
        new BundleDbHelper().saveDbData(CourseNoticeBean.class,noticeList);
        model.reportEvent1001010();
    }

    /**
     * 检查网络，以确定显示真实数据还是缓存数据
     */
    public boolean checkNetwork() {
        // Without a network this calls onRetry and clears the refreshing state; with one it calls
        // onError. Either way the result decides whether loadInitialData continues.
        boolean result = BaseApplication.getInstance()
                .isNetworkAvailable();
        if (!result) {
            view.onRetry();
            view.onRefreshChanged(false);
        } else {
            view.onError();
        }
        return result;
    }
    /**
     * Only the first notice's closed flag decides whether the cached list is shown.
     */
    private void showNotices(List<CourseNoticeBean> list) {
        if (list != null && !list.isEmpty() && !list.get(0).isClosed()) {
            view.onNoticesLoaded(list);
        }
    }

    /**
     * The view and cache are updated only when the current list is empty or an incoming notice id
     * is not already present. For example, current {A,B} with incoming {A,C} updates because of C,
     * while incoming {A} does not, though noticeList is still replaced. An incoming notice with a
     * null id never matches, so it always forces an update. An empty response clears previously
     * shown notices through onNetworkError and saves the empty list.
     */
    private void updateNotices(List<CourseNoticeBean> list) {
        boolean needUpdate = false;
        if (list.size() > 0) {
            if (!noticeList.isEmpty()) {
                for (CourseNoticeBean notice : list) {
                    boolean found = false;
                    for (CourseNoticeBean courseNoticeBean : noticeList) {
                        if (notice.getNoticeId() != null
                                && notice.getNoticeId().equals(courseNoticeBean.getNoticeId())) {
                            found = true;
                        }
                    }
                    if (!found) {
                        needUpdate = true;
                        break;
                    }
                }
            } else {
                needUpdate = true;
            }
            if (needUpdate) {
                view.onNoticesLoaded(list);
                new BundleDbHelper().saveDbData(CourseNoticeBean.class,list);
            }
        } else if (!noticeList.isEmpty()) {
            view.onNetworkError();
            new BundleDbHelper().saveDbData(CourseNoticeBean.class, list);
        }
        noticeList.clear();
        noticeList.addAll(list);
    }
}
