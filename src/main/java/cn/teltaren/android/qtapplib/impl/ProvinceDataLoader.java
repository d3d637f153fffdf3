/*
 * Fills a caller-owned province list, preferring the local database and falling back to the area
 * service. retryLoad is the entry point: when no save is under way, it queries the province table
 * on a short task. An empty table leads to a network fetch, whose results replace the list and are
 * written back on a long task. The static loadState is shared by all loaders, so while any one of
 * them is saving, retryLoad on every instance waits and polls. Results end in onSuccess or onFail
 * on the supplied callback.
 */
package cn.teltaren.android.qtapplib.impl;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.baseData.CityBean;
import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.AreaReq;
import cn.teltaren.android.qtapplib.http.api.response.baseData.ProvinceResp;
import cn.teltaren.android.qtapplib.model.RegisterReportModel;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class ProvinceDataLoader
{

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private final static int MAX_RETRY_COUNT = 20;
    /**
     * Static, so a save started by any loader holds back every instance until its database task
     * sets STATE_LOADED.
     */
    private static int     loadState          = 0;
    private Context context;
    private BaseContextInterface contextInterface;
    /**
     * Owned by the caller and changed in place, so the caller sees the new entries when onSuccess
     * arrives.
     */
    private List<ProvinceBean> provinces;
    private UpdateCallback callback;
    private Handler handler;
    /**
     * Counts the 200 ms waits for this instance across all of its retryLoad calls.
     */
    private int retryCount = 0;

    public ProvinceDataLoader(Context context, BaseContextInterface contextInterface, List<ProvinceBean> provinces, UpdateCallback callback)
    {
        this.context = context;
        this.contextInterface = contextInterface;
        this.provinces = provinces;
        this.callback = callback;
        // The Handler binds to the constructing thread's looper, so the loader must be built on a
        // thread that has one; both the retry polling and the database-path success callback run
        // there.
        handler = new Handler();
    }

    public void retryLoad(){
        // While a save is in progress, re-checks every 200 ms. After 21 waits (about 4.2 s) it
        // reports once and stops, calling the fail callback.
        if (loadState == STATE_LOADED || loadState == STATE_IDLE) {
            queryProvinces();
        } else if(retryCount>MAX_RETRY_COUNT){
            DebugUtils.printLogE("repeatCount > 5! unbelievable!!!");
            ReportHelper.reportCaughtException(new Throwable("repeatCount > 5! unbelievable!!!"), ReportHelper.getReportIdE());
            notifyFail();
        }else{
            ++retryCount;
            DebugUtils.printLogE("dev", "re:" + retryCount);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    retryLoad();
                }
            }, 200);
        }
    }

    private void fetchProvinces(){
        AreaReq areaReq = new AreaReq();
        areaReq.setAreaCode("0");
        areaReq.setIsAll(1);
        BaseRequestT baseReqT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, areaReq);
        BaseDataApi baseDataApi = BaseApiService.getService().getApiImp(BaseDataApi.class);
        Call call = baseDataApi.getAreaByCode(baseReqT);
        call.enqueue(new BaseCallBackContext<ProvinceResp, ResponseT<ProvinceResp>>(context, contextInterface, call)
        {
            @Override
            public void onSucceed(ResponseT<ProvinceResp> response, Retrofit retrofit)
            {
                super.onSucceed(response, retrofit);
                // A missing response, body or item list shows a parse-failure toast and fails
                // without touching the list.
                if (response == null || response.getBizData() == null || response.getBizData().items == null)
                {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    notifyFail();
                }
                else
                {
                    // Registration steps 2 and 3 are reported with 1 on success, and with 99 plus
                    // the server code in onCodeError.
                    RegisterReportModel.getInstance().reportRegisterStep2(1,"");
                    RegisterReportModel.getInstance().reportRegisterStep3(1,"");
                    ProvinceResp provinceResp = response.getBizData();
                    // An empty item list still reports success but leaves the list and the
                    // database as they were.
                    if (provinceResp.items.size() > 0)
                    {
                        // Replaces the list's entries, so loading twice lists each province once.
                        // The list is filled before the database save finishes.
                        provinces.clear();
                        provinces.addAll(provinceResp.items);
                        saveProvinces(provinceResp.items);
                    }
                    // Called directly from the response callback, not posted through handler as in
                    // queryProvinces.
                    notifySuccess();
                }
            }
            @Override
            public void onCodeError(String code, String msg)
            {
                super.onCodeError(code, msg);
                notifyFail();
                RegisterReportModel.getInstance().reportRegisterStep2(99,code);
                RegisterReportModel.getInstance().reportRegisterStep3(99,code);
            }
        });
    }

    private void saveProvinces(final List<ProvinceBean> provinceBeans){
        // Set before the task is posted, so that retryLoad calls arriving while the task is still
        // queued already wait.
        loadState = STATE_LOADING;
        ThreadPoolManager.postLongTask(new ThreadPoolTask("insertProvinceData")
        {
            @Override
            public void doTask(Object param)
            {
                BundleDbHelper dbHelper = new BundleDbHelper();
                // Cities are cleared along with provinces so no city rows stay tied to replaced
                // provinces; both tables are rewritten on each fetch.
                dbHelper.deleteAllNoRole(CityBean.class);
                dbHelper.deleteAllNoRole(ProvinceBean.class);
                dbHelper.insertDataNoRole(ProvinceBean.class, provinceBeans);
                for(ProvinceBean provinceBean : provinceBeans){
                    if(provinceBean.getAreaList()!=null){
                        for(CityBean cityBean : provinceBean.getAreaList()){
                            // Each city is linked back to its province before insert, so the
                            // stored city rows carry that relation.
                            cityBean.setProvinceBean(provinceBean);
                        }
                        dbHelper.insertDataNoRole(CityBean.class, provinceBean.getAreaList());
                    }
                }
                loadState = STATE_LOADED;
            }
        });
    }


    private void queryProvinces(){
        ThreadPoolTask poolTask = new ThreadPoolTask("queryProvinceDataTask")
        {
            @Override
            public void doTask(Object param)
            {
                // Runs on the short-task pool, so fetchProvinces is also started from this pool
                // thread.
                final List<ProvinceBean> result = new BundleDbHelper().queryForAllNoRole(ProvinceBean.class);
                // An empty or null table triggers a network fetch. Otherwise the list is filled and
                // success is reported on the loader's handler thread.
                if (result == null || result.isEmpty())
                {
                    fetchProvinces();
                }
                else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            provinces.clear();
                            provinces.addAll(result);
                            notifySuccess();
                        }
                    });
                }
            }
        };
        ThreadPoolManager.getInstance();
        ThreadPoolManager.postShortTask(poolTask);
    }

    /**
     * With a null callback, both notifications do nothing.
     */
    private void notifySuccess()
    {
        if (callback != null)
        {
            callback.onSuccess();
        }
    }

    private void notifyFail()
    {
        if (callback != null)
        {
            callback.onFail();
        }
    }

}
