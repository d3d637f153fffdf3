/*
 * Shows one series course's introduction screen: a header with cover, name, date range and price,
 * and a three-page ViewPager of introduction, catalogue and teachers that the user switches with
 * three tabs or by swiping. The view is inflated and wired once in onCreate, and onCreateView only
 * hands it back. initData starts loadDetail, which checks the network and requests the schedule
 * detail for sketchId. On a non-null result it stores the detail, builds the pages from it and
 * fills the header. The tabs array and the pager share one index order (0 introduction, 1
 * catalogue, 2 teachers), which selectTab keeps in step.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.adapter.CourseSeriesContentsAdapter;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIntroduceReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleDetailDto;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.FragmentUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.qfd.courselist.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 系列课程介绍
 * 
 *
 */
public class CoursesListIntroduceSeriesFragment extends CoursesListBaseFragment implements View.OnClickListener,BaseFragment.CommonInitMethod {
    /**
     * Root view built in onCreate; onCreateView returns this same instance, so the view exists
     * before the framework asks for it.
     */
    private View rootView2;
    //课程的sketchId
    private String sketchId;
    //3个切换
    private TextView introduceTab, catalogTab, teacherTab;
    /**
     * Indexed like the pager pages: 0 introduction, 1 catalogue, 2 teachers; selectTab and onClick
     * rely on that order.
     */
    private TextView[] tabs = new TextView[3];
    /**
     * Only one of these is visible at a time: checkNetwork shows emptyLayout when offline and
     * contentLayout otherwise.
     */
    private View emptyLayout, contentLayout;

    //内容页
    private ViewPager pager;
    //内容数据源
    private BaseFragment[] pages = new BaseFragment[3];
    //内容
    private BaseFragment introduceFragment,catalogFragment, teacherFragment;
    //内容适配器
    private CourseSeriesContentsAdapter pagerAdapter;
    //课程介绍信息
    private ImageView coverImage ;
    private TextView nameText,timeText,priceText;
    private TextView  titleText;
    private View backButton;











    //子页面必须取出的数据
    private OTMScheduleDetailDto detail;
    /**
     * 新建该Fragment实例
     * @param sketchId 课程的sketchId
     * @return Fragment实例
     */
    public static CoursesListIntroduceSeriesFragment newInstance(
            SplitFragment fragment, String sketchId) {
        CoursesListIntroduceSeriesFragment f = new CoursesListIntroduceSeriesFragment();
        // The sketch id travels in the arguments under the key mSketchId, which readArguments
        // reads back; ShowSubfragment is called on the new instance with the given split fragment
        // before it is returned.
        Bundle args = new Bundle();
        args.putString("mSketchId", sketchId);
        f.setArguments(args);
        f.ShowSubfragment(fragment, false);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything is built here rather than in onCreateView: inflate with no parent, then read
        // arguments, find views, attach listeners and start loading. readArguments must run before
        // initData because loadDetail sends sketchId.
        rootView2 = View.inflate(getBaseActivity(),
                R.layout.courselist_student_courselist_introduce_series, null);
        readArguments();
        initView(rootView2);
        setAdapter();
        setListener();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hands back the view already built in onCreate; the inflater and container are not
        // consulted.
        return rootView2;
    }

    /**
     * 接收传递过来的数据
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        // Without arguments sketchId stays null, and the request is then sent with a null id.
        if (bundle != null) {
            sketchId = bundle.getString("mSketchId");
        }
    }

    @Override
    public void initView(View mainView) {
        contentLayout=mainView.findViewById(R.id.courselist_introduce_series_content);
        emptyLayout=mainView.findViewById(R.id.data_empty_layout);
        //Toolbar
        backButton=mainView.findViewById(R.id.backView);
        titleText= (TextView) mainView.findViewById(R.id.actionbar_title);
        //课程信息
        coverImage = (ImageView) mainView.findViewById(R.id.courselist_introduce_image);
        nameText= (TextView) mainView.findViewById(R.id.courselist_introduce_name);
        timeText= (TextView) mainView.findViewById(R.id.courselist_introduce_time);
        priceText= (TextView) mainView.findViewById(R.id.courselist_introduce_now_price);



        introduceTab = (TextView) mainView.findViewById(R.id.courselist_series_introduce_tv);
        catalogTab = (TextView) mainView.findViewById(R.id.courselist_series_catalog_tv);
        teacherTab = (TextView) mainView.findViewById(R.id.courselist_series_tea_tv);
        tabs[0] = introduceTab;
        tabs[1] = catalogTab;
        tabs[2] = teacherTab;
        // The introduction tab starts selected to match the pager's first page.
        tabs[0].setSelected(true);
        pager = (ViewPager) mainView.findViewById(R.id.courselist_series_contents);
    }

    @Override
    public void initData() {
        titleText.setText("课程介绍");
        // The dialog is shown before loadDetail; if the network is down, checkNetwork hides it
        // again. initData is also the retry action of the empty layout.
        showProgessDialog(R.string.common_note, R.string.common_loading);
        loadDetail();
    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void setListener() {
        backButton.setOnClickListener(this);
        introduceTab.setOnClickListener(this);
        catalogTab.setOnClickListener(this);
        teacherTab.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the tab highlight in step with the page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initExtra() {

    }

    @Override
    public void onClick(View v) {
        // Clicks that BtnClickUtils reports as a fast double click are ignored entirely, including
        // back.
        if (!BtnClickUtils.isFastDoubleClick()) {
            int id = v.getId();
            if (R.id.backView == id) {
                // Back goes through the split fragment rather than the activity.
                getSplitFragment().onBackPressed();
            } else if (R.id.courselist_series_introduce_tv == id) {
                selectTab(0);
            } else if (R.id.courselist_series_catalog_tv == id) {
                selectTab(1);
            } else if (R.id.courselist_series_tea_tv == id) {
                selectTab(2);
            }
        }
    }

    /**
     * 去后台获取详情数据
     */
    private void loadDetail() {
        // checkNetwork returns true when the network is unavailable, so the request is made only
        // when it is available; otherwise the empty layout is already showing.
        if (!checkNetwork()) {
            CourseIntroduceReq req = new CourseIntroduceReq();
            req.setSketchId(sketchId);
            //课程类型OTM
            req.setCourseType(2);
            BaseRequestT request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
            Call<ResponseT<OTMScheduleDetailDto>> queryService = BaseApiService.getService().getApiImp(ScheduleApi.class)
                    .getOTMDetail(UserInfoHelper.getToken(), request);
            // The dialog stays up until one of the callbacks below hides it.
            showProgessDialog(R.string.common_note, R.string.common_loading);
            queryService.enqueue(new BaseCallBackContext<OTMScheduleDetailDto, ResponseT<OTMScheduleDetailDto>>(this, queryService) {
                @Override
                public void onSucceed(ResponseT<OTMScheduleDetailDto> response, Retrofit retrofitInstance) {
                    super.onSucceed(response, retrofitInstance);
                    CoursesListIntroduceSeriesFragment.this.hidenProgessDialog();
                    OTMScheduleDetailDto resDto = response.getBizData();
                    // A response with no business data is reported as a parse failure and leaves
                    // the pager without pages.
                    if (resDto == null) {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        // detail must be assigned before setupPages, which reads the field rather
                        // than a parameter.
                        detail=resDto;
                        setupPages();
                        bindDetail(resDto);
                    }
                }

                @Override
                public void onCodeError(String errorCode, String errorMsg) {
                    super.onCodeError(errorCode, errorMsg);
                    // On an error code only the dialog is hidden; the pages and the header stay
                    // unfilled.
                    CoursesListIntroduceSeriesFragment.this.hidenProgessDialog();
                }
            });
        }
    }

    /**
     * 填充ViewPager的Pages数据源并配置适配器
     */
    private void setupPages() {
        // Each page is created once per fragment instance: the null checks make a repeated call
        // reuse the existing fragments and their arguments, even if detail has changed since.
        if (introduceFragment == null) {
            // Pages are created by class name through FragmentUtil; the introduction page receives
            // the whole detail as a parcelable under detailBean.
            introduceFragment = FragmentUtil.getFragment("cn.teltaren.qfd.course.fragment.course.CourseCoursIntroduceSeriesIntroduceFragment");
            Bundle bundle = new Bundle();
            bundle.putParcelable("detailBean", detail);
            introduceFragment.setArguments(bundle);
            pages[0] = introduceFragment;
        }
        if (catalogFragment == null) {
            catalogFragment = FragmentUtil.getFragment("cn.teltaren.qfd.course.fragment.course.CourseCoursIntroduceSeriesCatalogFragment");
            Bundle bundle = new Bundle();
            // The catalogue page gets only the sketch id, not the detail.
            bundle.putString("sketchId", sketchId);
            catalogFragment.setArguments(bundle);
            pages[1] = catalogFragment;
        }
        if (teacherFragment == null) {
            teacherFragment = FragmentUtil.getFragment("cn.teltaren.qfd.course.fragment.course.CourseCoursIntroduceSeriesTeaFragment");
            Bundle bundle = new Bundle();
            // The teacher list is passed as a parcelable array list under the key Teachers.
            bundle.putParcelableArrayList("Teachers", (ArrayList) detail.getTeachers());
            teacherFragment.setArguments(bundle);
            pages[2] = teacherFragment;
        }
        // A limit equal to the page count (3) keeps all three pages alive while swiping.
        pager.setOffscreenPageLimit(pages.length);
        // A new adapter over the pages array is installed on each call, using the activity's
        // fragment manager.
        pager.setAdapter(pagerAdapter=new CourseSeriesContentsAdapter((getActivity()).getSupportFragmentManager(), pages));
    }
    
    /**
     * 将后台获取到的对象详情数据填充到各个View里
     * @param detail OTMScheduleDetailDto
     */
    private void bindDetail(OTMScheduleDetailDto detail) {
        //课程信息
        ImageLoaderTools.displayImage(ImageUtil.getImageUrl(detail.getCoverUrl(), 3), coverImage,R.drawable.default_small_image);
        nameText.setText(detail.getName());
        // Shows the start and end times, each formatted by DateUtil without the year, joined by a
        // dash.
        timeText.setText(DateUtil.getMillisecondFormatDateNotYear(detail.getStartTime()) + "—" + DateUtil.getMillisecondFormatDateNotYear(detail.getEndTime()));
        // The price comes from the detail field, which loadDetail set to the same object that was
        // passed in.
        priceText.setText(getString(R.string.courselist_now_price,this.detail.getPrice()));
    }

    /**
     * 点击tab切换Page
     * @param position pager index
     */
    private void selectTab(int position) {
        // When the page actually changes, the pager fires onPageSelected, which calls back here
        // with the same position; that second pass just reapplies the same selection.
        pager.setCurrentItem(position);
        // All tabs are cleared first, so exactly one stays selected for an index from 0 to 2.
        for (int i = tabs.length - 1; i >= 0; i--) {
            tabs[i].setSelected(false);
        }
        // An index outside 0 to 2 leaves no tab selected; for example, position 3 clears all
        // three.
        if (position < tabs.length && position >= 0)
            tabs[position].setSelected(true);
    }

    /**
     * 检查网络是否可用
     *
     * @return 网络不可用时返回true
     */
    private boolean checkNetwork() {
        // Returns true when the network is not available.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            hidenProgessDialog();
            TextView emptyText = (TextView) emptyLayout.findViewById(R.id.data_empty_text);
            emptyText.setText(R.string.data_empty_txt_no_network);
            ImageView emptyImage = (ImageView) emptyLayout.findViewById(R.id.data_empty_image);
            emptyImage.setImageResource(R.drawable.data_empty_icon_no_network);
            // Tapping the empty view retries initData, which shows the dialog again and comes back
            // through this check.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
            return true;
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Clearing the listener stops taps on the hidden empty view from reloading.
            emptyLayout.setOnClickListener(null);
            return false;
        }
    }


}
