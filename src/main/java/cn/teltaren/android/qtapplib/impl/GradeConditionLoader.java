/*
 * Fetches the grade list for one of four school sections from the base-data API and turns it into
 * filter items shown through a list adapter. Each public load method only builds a request with
 * its fixed section id and hands it, together with the caller's list, adapter and optional
 * callback, to one shared asynchronous fetch. That fetch opens a progress dialog, and its success
 * or error handler closes it. On success the handler rewrites the caller's list in place,
 * refreshes the adapter and reports to the callback. The caller keeps ownership of the list and
 * adapter, which change only when the response arrives, not during the load call.
 */
package cn.teltaren.android.qtapplib.impl;

import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.BaseDataReq;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeList;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeResp;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 年级筛选条件加载器，根据学段加载年级筛选条件
 */
public class GradeConditionLoader {

    /**
     * Section ids sent as the request's sectionId; each is cast to long before being set, and no
     * load method exists for any value outside 0 to 3.
     */
    private static final int SECTION_ID_0 = 0;
    private static final int SECTION_ID_1 = 1;
    private static final int SECTION_ID_2 = 2;
    private static final int SECTION_ID_3 = 3;

    /**
     * 加载学段0的年级筛选条件
     * @param activity 上下文
     * @param conditionBeans 年级列表集合引用
     * @param adapter 适配器引用
     */
    public void loadSection0(BaseActivity activity,
                             List<CourseConditionItemBean> conditionBeans,
                             BaseAdapter adapter) {
        BaseDataReq req = new BaseDataReq();
        req.setSectionId((long)SECTION_ID_0);

        // A null callback is allowed because fetchGrades checks it before both onLoaded and
        // onFailed, so this overload only updates the list and adapter.
        fetchGrades(activity, conditionBeans, adapter, req, null);
    }

    /**
     * 加载学段0的年级筛选条件
     * @param activity 上下文
     * @param conditionBeans 年级列表集合引用
     * @param adapter 适配器引用
     * @param callback 加载结果回调
     */
    public void loadSection0(BaseActivity activity,
                             List<CourseConditionItemBean> conditionBeans,
                             BaseAdapter adapter,
                             GradeCallback callback) {
        // Sends the same request as the three-argument form; the callback also learns when the
        // list has been refilled or when the server reported a code error.
        BaseDataReq req = new BaseDataReq();
        req.setSectionId((long)SECTION_ID_0);

        fetchGrades(activity, conditionBeans, adapter, req, callback);
    }

    /**
     * 加载学段1的年级筛选条件
     * @param activity 上下文
     * @param conditionBeans 年级列表集合引用
     * @param adapter 适配器引用
     */
    public void loadSection1(BaseActivity activity,
                             List<CourseConditionItemBean> conditionBeans,
                             BaseAdapter adapter) {
        BaseDataReq req = new BaseDataReq();
        req.setSectionId((long)SECTION_ID_1);

        fetchGrades(activity, conditionBeans, adapter, req, null);
    }

    /**
     * 加载学段1的年级筛选条件
     * @param activity 上下文
     * @param conditionBeans 年级列表集合引用
     * @param adapter 适配器引用
     * @param callback 加载结果回调
     */
    public void loadSection1(BaseActivity activity,
                             List<CourseConditionItemBean> conditionBeans,
                             BaseAdapter adapter,
                             GradeCallback callback) {
        BaseDataReq req = new BaseDataReq();
        req.setSectionId((long)SECTION_ID_1);

        fetchGrades(activity, conditionBeans, adapter, req, callback);
    }

    /**
     * 加载学段2的年级筛选条件
     * @param activity 上下文
     * @param conditionBeans 年级列表集合引用
     * @param adapter 适配器引用
     */
    public void loadSection2(BaseActivity activity,
                             List<CourseConditionItemBean> conditionBeans,
                             BaseAdapter adapter) {
        BaseDataReq req = new BaseDataReq();
        req.setSectionId((long)SECTION_ID_2);

        fetchGrades(activity, conditionBeans, adapter, req, null);
    }

    /**
     * 加载学段2的年级筛选条件
     * @param activity 上下文
     * @param conditionBeans 年级列表集合引用
     * @param adapter 适配器引用
     * @param callback 加载结果回调
     */
    public void loadSection2(BaseActivity activity,
                             List<CourseConditionItemBean> conditionBeans,
                             BaseAdapter adapter,
                             GradeCallback callback) {
        BaseDataReq req = new BaseDataReq();
        req.setSectionId((long)SECTION_ID_2);

        fetchGrades(activity, conditionBeans, adapter, req, callback);
    }

    /**
     * 加载学段3的年级筛选条件
     * @param activity 上下文
     * @param conditionBeans 年级列表集合引用
     * @param adapter 适配器引用
     */
    public void loadSection3(BaseActivity activity,
                             List<CourseConditionItemBean> conditionBeans,
                             BaseAdapter adapter) {
        BaseDataReq req = new BaseDataReq();
        req.setSectionId((long)SECTION_ID_3);

        fetchGrades(activity, conditionBeans, adapter, req, null);
    }

    /**
     * 加载学段3的年级筛选条件
     * @param activity 上下文
     * @param conditionBeans 年级列表集合引用
     * @param adapter 适配器引用
     * @param callback 加载结果回调
     */
    public void loadSection3(BaseActivity activity,
                             List<CourseConditionItemBean> conditionBeans,
                             BaseAdapter adapter,
                             GradeCallback callback) {
        BaseDataReq req = new BaseDataReq();
        req.setSectionId((long)SECTION_ID_3);

        fetchGrades(activity, conditionBeans, adapter, req, callback);
    }

    /**
     * Sends one grade request and routes its result back to the caller; every parameter except req
     * is final because the anonymous response handler reads it after this method has returned. The
     * activity is used at once to show the dialog, so it cannot be null, while the adapter and
     * callback may be null.
     */
    private void fetchGrades(final BaseActivity activity,
                             final List<CourseConditionItemBean> conditionBeans,
                             final BaseAdapter adapter,
                             BaseDataReq req,
                             final GradeCallback callback) {
        // The section request is wrapped together with the project-wide request style to form the
        // body that getGrade takes.
        BaseRequestT<BaseDataReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);

        // The API implementation comes from the shared BaseApiService, and getGrade only creates
        // the call; nothing is sent until enqueue.
        BaseDataApi baseDataApi = BaseApiService.getService().getApiImp(BaseDataApi.class);
        Call<ResponseT<GradeResp>> gradeCall = baseDataApi.getGrade(request);

        // The dialog is opened before enqueueing so that it is showing by the time either response
        // handler runs; both handlers hide it again.
        activity.showProgessDialog(R.string.common_note, R.string.common_loading);
        gradeCall.enqueue(new BaseCallBackContext<GradeResp, ResponseT<GradeResp>>(activity, gradeCall) {
            @Override
            public void onSucceed(ResponseT<GradeResp> gradeRespResponseT, Retrofit retrofit) {
                // The base handler runs first, before the dialog is hidden and the list is
                // touched.
                super.onSucceed(gradeRespResponseT, retrofit);

                // 隐藏进度条
                activity.hidenProgessDialog();

                // 解析响应参数
                if (gradeRespResponseT == null) {
                    // A null response only shows a parse-failure toast, and the list, adapter and
                    // callback are left alone, so a caller waiting on GradeCallback gets neither
                    // onLoaded nor onFailed on this path.
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    GradeResp response = gradeRespResponseT.getBizData();
                    if (response == null || response.items == null) {
                        // The same toast, again with no callback call, is shown when the business
                        // payload or its items are missing.
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        // 清空已有选择项
                        conditionBeans.clear();
                        // 添加默认选择项
                        conditionBeans.add(createDefaultItem());

                        // Here the list holds only the placeholder at index 0, which is removed
                        // again after this loop, so the caller's old entries are gone and the
                        // result is one item per grade bean, in response order; null GradeList
                        // entries and null inner lists are skipped. Example: two GradeList entries
                        // with 3 and 2 grades give 6 items during the loop and 5 afterwards.
                        for (GradeList gradeList : response.items) {
                            if (gradeList != null) {
                                List<GradeBean> gradeBeans = gradeList.getGradeList();
                                if (gradeBeans != null) {
                                    for (GradeBean bean : gradeBeans) {
                                        CourseConditionItemBean item = new CourseConditionItemBean();
                                        // Only a numeric id is parsed and copied, together with
                                        // the name; for any other id the item keeps its defaults
                                        // but is still added, so the item count still equals the
                                        // number of grades. Integer.parseInt throws for digit
                                        // strings outside the int range.
                                        if (StringUtils.isDigital(bean.getId())) {
                                            item.setId(Integer.parseInt(bean.getId()));
                                            item.setName(bean.getName());
                                        }
                                        conditionBeans.add(item);
                                    }
                                }
                            }
                        }
                        // 移除默认选择项
                        conditionBeans.remove(0);
                        // The adapter is notified only after the placeholder has been removed, so
                        // it sees the final list.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // onLoaded fires after the adapter refresh, so the callback can read the
                        // finished list.
                        if (callback != null) {
                            callback.onLoaded();
                        }
                    }
                }
            }

            // Receives the server's error code and message; on this path the list and adapter keep
            // their previous contents.
            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);

                // 隐藏进度条
                activity.hidenProgessDialog();

                // 请求失败
                if (callback != null) {
                    // This is the only place that reports failure to the callback.
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Builds the placeholder entry with id 0 and not selected; fetchGrades puts it at index 0 and
     * removes it after the conversion loop.
     */
    private CourseConditionItemBean createDefaultItem() {
        CourseConditionItemBean defaultItem = new CourseConditionItemBean();
        defaultItem.setId(0L);
        defaultItem.setIsSelected(false);

        return defaultItem;
    }

    /**
     * Lets a caller react to the end of a load; neither method receives the data, which must be
     * read from the list passed to the load call.
     */
    public interface GradeCallback {
        /**
         * Called after the list has been refilled and the adapter notified.
         */
        void onLoaded();

        /**
         * Called only from onCodeError, after the progress dialog has been hidden.
         */
        void onFailed();
    }

}
