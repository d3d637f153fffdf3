/*
 * Shows a series course's catalog as a list loaded from the schedule API for the sketch id passed
 * in the fragment arguments. initView finds the list, setAdapter binds an adapter over seriesList,
 * and initData reads "sketchId" and calls loadCatalog. loadCatalog sends the request
 * asynchronously behind a progress dialog, and on success it hands the returned items to the
 * existing adapter. Because the success callback writes to adapter, setAdapter must have run
 * before the response arrives.
 */
package cn.teltaren.qfd.course.fragment.course;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.teltaren.android.qtapplib.bean.schedule.SeriesCourseDirectoryBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.SketchIdReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SeriesCourseDirectoryResp;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.SeriesCourseDirectoryAdapter;
import cn.teltaren.qfd.course.fragment.CoursestBaseFragment;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * description:简介列表部分 碎片
 */
public class CourseCoursIntroduceSeriesCatalogFragment extends CoursestBaseFragment {
  /**
   * Created in setAdapter and reused by the success callback, which swaps its data instead of
   * creating a new adapter.
   */
  private SeriesCourseDirectoryAdapter adapter;
  /**
   * Null until the first successful load, so the adapter is first built over null.
   */
  private List<SeriesCourseDirectoryBean> seriesList;
  private ListView listView;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The same layout and list id are used by the teacher list fragment.
    rootView = View.inflate(getBaseActivity(),
        R.layout.courselist_student_course_introduce_series_listview, null);
  }

  @Override public void initView(View rootView) {
    listView = (ListView) rootView.findViewById(
        R.id.course_introduce_series_listview_caontent);
  }

  @Override public void initData() {
    Bundle bundle = getArguments();
    if (null != bundle) {
      // Without arguments no request is made and the list keeps whatever the adapter starts with.
      loadCatalog(bundle.getString("sketchId"));
    }
  }

  @Override public void setAdapter() {
    adapter = new SeriesCourseDirectoryAdapter(getActivity(), seriesList);
    listView.setAdapter(adapter);
  }

  @Override public void setListener() {

  }

  @Override public void readArguments() {

  }

  /**
   * Wraps the sketch id in a request tagged with the project request style and sends it with the
   * user's token. enqueue returns at once, and results arrive in the callbacks below.
   */
  public void loadCatalog(String sketchId) {
    SketchIdReq sketchIdReq = new SketchIdReq();
    sketchIdReq.setSketchId(sketchId);
    BaseRequestT<SketchIdReq> baseRequestT =
        new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, sketchIdReq);
    Call<ResponseT<SeriesCourseDirectoryResp>> call =
        BaseApiService.getService().getApiImp(ScheduleApi.class)
            .getSeriesCourseDirectory(UserInfoHelper.getToken(), baseRequestT);
    // Shown before the call is queued. Both the success path and the code-error path hide it.
    showProgessDialog(R.string.common_note,
        R.string.common_loading);
    call.enqueue(new BaseCallBackContext<SeriesCourseDirectoryResp, ResponseT<SeriesCourseDirectoryResp>>(
        this, call) {
      @Override public void onSucceed(ResponseT<SeriesCourseDirectoryResp> responseBody,
          Retrofit retrofit) {
        super.onSucceed(responseBody, retrofit);
        hidenProgessDialog();
        // A null body, null business data or null item list leaves the current list unchanged,
        // with no message to the user.
        if (responseBody != null) {
          SeriesCourseDirectoryResp seriesCourseDirectoryResp = responseBody.getBizData();
          if (seriesCourseDirectoryResp != null) {
            List<SeriesCourseDirectoryBean> infoBeans = seriesCourseDirectoryResp.getItems();
            if (null != infoBeans) {
              seriesList = infoBeans;
              // The new list must reach the adapter before the notify call, or the redraw would
              // still use the old data.
              adapter.setDirectories(seriesList);
              adapter.notifyDataSetChanged();
            }
          }
        }
      }

      // On an error only the dialog is hidden, and the previously shown catalog stays.
      @Override public void onCodeError(String errorType, String errorMessage) {
        super.onCodeError(errorType, errorMessage);
        hidenProgessDialog();
      }
    });
  }
}
