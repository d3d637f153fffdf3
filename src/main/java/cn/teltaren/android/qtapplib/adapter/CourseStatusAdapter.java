/*
 * Binds the step rows of one scheduled course into a list and gives each row a click action chosen
 * by its step number: 10 opens the courseware preview, 20 asks for a classroom id and enters the
 * classroom, 30 plays a recorded video or falls back to script playback, and 40 opens comments.
 * getView stores the step-10 and step-40 statuses in adapter fields, and the classroom click reads
 * them later, so those rows must have been bound first. Playback timing is shared state. A video
 * click records a start time from the server, and the owning screen's call to onResume records the
 * stop time and reports the duration. The lookup for a downloaded copy runs on a pool thread, and
 * its result comes back through a Handler before the player opens.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.bean.userInfo.ServerTime;
import cn.teltaren.android.qtapplib.datamanager.DownloadFileDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.impl.CourseApiImpl;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ClassRoomIdResp;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.model.SdkEventReporter;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.FragmentUtil;
import cn.teltaren.android.qtapplib.utils.IntentUtil;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Retrofit;

public class CourseStatusAdapter extends BaseAdapter {
    private BaseFragment fragment;
    private LayoutInflater inflater;
    private List<CourseStatusBean> courseStatusList;
    /**
     * Read once when the adapter is created: true when the current user's role is 1. A role change
     * after construction is not seen by this adapter.
     */
    private boolean isTeacher = (UserInfoHelper.getUserInfo().getRole() == 1);
    private OTMScheduleDto courseBean;
    /**
     * Status of the step-40 row from its latest bind, or -1 until such a row is bound. It is
     * forwarded as the stepStatus extra when entering the classroom.
     */
    private int mCommentState = -1;
    /**
     * Status of the step-10 row from its latest bind, or -1 until bound. A teacher can enter the
     * classroom only when this is 101, so the step-10 row must have been bound by getView before
     * the step-20 row is clicked.
     */
    private int mCoursewareState = -1;
    private HomePageModel mHomePageModel;
    /**
     * Start and stop of a playback session. A start of 0 means no session is pending; onResume
     * checks for that and reportVideoPlayBack restores it.
     */
    private long mTimeStartVideoPlayBack;
    private long mTimeStopVideoPlayBack;

    /**
     * The fragment must be attached here: its context builds the inflater, and its activity builds
     * the HomePageModel used when a video starts.
     */
    public CourseStatusAdapter(BaseFragment fragment, List<CourseStatusBean> courseStatusList, OTMScheduleDto courseBean) {
        this.fragment = fragment;
        this.courseStatusList = courseStatusList;
        inflater = LayoutInflater.from(fragment.getContext());
        this.courseBean = courseBean;
        this.mHomePageModel=new HomePageModel(fragment.getActivity());
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested and getItem is not reached with a
        // null list.
        return courseStatusList == null ? 0 : courseStatusList.size();
    }

    @Override
    public CourseStatusBean getItem(int position) {
        return courseStatusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids match rows only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CourseStatusBean bean = getItem(position);
        final ViewHolder holder;
        // A new row inflates the pad or phone layout and caches its child views in a ViewHolder
        // stored as the view's tag. Recycled rows reuse that holder, and the click listeners read
        // it back from the tag.
        if (convertView == null) {
            if (ProjectConfig.IS_PAD_PROJECT) {
                convertView = inflater.inflate(
                        R.layout.courses_status_item_layout, null);
            } else {
                convertView = inflater.inflate(
                        R.layout.app_courses_status_item_layout, null);
            }

            holder = new ViewHolder();
            holder.status_divider = convertView.findViewById(R.id.status_divider);
            holder.status_icon_top = convertView.findViewById(R.id.status_icon_top);
            holder.status_icon_bottom = convertView.findViewById(R.id.status_icon_bottom);
            holder.status_icon_tea = (TextView) convertView.findViewById(R.id.status_icon_tea);
            holder.status_icon_stu = (ImageView) convertView.findViewById(R.id.status_icon_stu);
            holder.status_title = (TextView) convertView.findViewById(R.id.status_title);
            holder.status_desc = (TextView) convertView.findViewById(R.id.status_desc);
            holder.course_status_bell = (ImageView) convertView.findViewById(R.id.course_status_bell);
            holder.status_right_arrow = (ImageView) convertView.findViewById(R.id.status_right_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder's bean is replaced on every bind, so a listener on a recycled view acts on
        // the row it currently shows, not the row the view was created for.
        holder.bean = bean;
        holder.courseBean=this.courseBean;
        // Reset every property the step branches below may change, because a recycled view keeps
        // the bell, disabled state, colour and arrow of the row it showed before.
        holder.course_status_bell.setVisibility(View.GONE);
        holder.status_divider.setVisibility(View.VISIBLE);
        holder.status_desc.setTextColor(fragment.getColor(R.color.courseslist_text_color2));
        holder.status_right_arrow.setVisibility(View.VISIBLE);
        holder.status_icon_tea.setSelected(false);
        convertView.setEnabled(true);
        holder.status_title.setText(bean.getStepTitle());
        holder.status_desc.setText(bean.getStepDesc());
        // Teachers see a numbered circle with connector lines above and below; students see an
        // image icon without connectors. On pad the divider's left inset depends on the role.
        if (isTeacher) {
            holder.status_icon_tea.setVisibility(View.VISIBLE);
            holder.status_icon_stu.setVisibility(View.GONE);
            holder.status_icon_top.setVisibility(View.VISIBLE);
            holder.status_icon_bottom.setVisibility(View.VISIBLE);
            if (ProjectConfig.IS_PAD_PROJECT) {
                holder.status_divider.setPadding(80, 0, 0, 0);
            }

        } else {
            holder.status_icon_tea.setVisibility(View.GONE);
            holder.status_icon_stu.setVisibility(View.VISIBLE);
            holder.status_icon_top.setVisibility(View.GONE);
            holder.status_icon_bottom.setVisibility(View.GONE);
            if (ProjectConfig.IS_PAD_PROJECT) {
                holder.status_divider.setPadding(40, 0, 0, 0);
            }
        }
        // Step 10 is numbered by its 1-based position, so the row at position 0 shows "1". Status
        // 101 selects the number and shows the arrow; any other status hides the arrow. The status
        // is also stored for the teacher check in the classroom click.
        if (10 == bean.getStepNum()) {
            holder.status_icon_tea.setText("" + (position + 1));
            if (101 == bean.getStepStatus()) {
                holder.status_icon_tea.setSelected(true);
                holder.status_right_arrow.setVisibility(View.VISIBLE);
            } else {
                holder.status_icon_tea.setSelected(false);
                holder.status_right_arrow.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(preparLessonViewOnClickListener);
            mCoursewareState = bean.getStepStatus();
        } else if (20 == bean.getStepNum()) {
            // Step 20: any status of 202 or more selects the number, hides the arrow, recolours
            // the description and disables the row. Lower statuses keep the arrow.
            if (202 <= bean.getStepStatus()) {
                holder.status_icon_tea.setSelected(true);
                holder.status_right_arrow.setVisibility(View.GONE);
                holder.status_desc.setTextColor(fragment.getColor(R.color.text_member_oline_count));
                convertView.setEnabled(false);
            } else {
                holder.status_icon_tea.setSelected(false);
                holder.status_right_arrow.setVisibility(View.VISIBLE);
            }
            // Only status 201 shows the bell and the theme colour, overriding the default colour
            // set during the reset above. It is also the only status the classroom click acts on.
            if (201 == bean.getStepStatus()) {
                holder.course_status_bell.setVisibility(View.VISIBLE);
                holder.status_desc.setTextColor(fragment.getColor(R.color.app_theme_color));
            } else {
                holder.course_status_bell.setVisibility(View.GONE);
            }
            if (isTeacher) {
                holder.status_icon_tea.setText("" + (position + 1));
            } else {
                if (ProjectConfig.IS_PAD_PROJECT) {
                    holder.status_icon_stu.setImageResource(R.drawable.course_entry_room);
                } else {
                    holder.status_icon_stu.setImageResource(R.drawable.app_course_entry_room);
                }
            }
            convertView.setOnClickListener(classViewOnClickListener);
        } else if (30 == bean.getStepNum()) {


            // Step 30: status 302 is the one the video click plays, and it hides the arrow. Other
            // statuses keep the arrow, and clicking them just shows the description.
            if (302 == bean.getStepStatus()) {
                holder.status_icon_tea.setSelected(true);
                holder.status_right_arrow.setVisibility(View.GONE);
            } else {
                holder.status_icon_tea.setSelected(false);
                holder.status_right_arrow.setVisibility(View.VISIBLE);
            }
            if (isTeacher) {
                holder.status_icon_tea.setText("" + (position + 1));
            } else {
                if (ProjectConfig.IS_PAD_PROJECT) {
                    holder.status_icon_stu.setImageResource(R.drawable.course_video_playback);
                } else {
                    holder.status_icon_stu.setImageResource(R.drawable.app_course_video_playback);
                }
            }
            convertView.setOnClickListener(videoViewOnClickListener);
        } else if (40 == bean.getStepNum()) {
            // Step 40 sets only the student icon and records its status, which the classroom click
            // passes on as stepStatus.
            if (ProjectConfig.IS_PAD_PROJECT) {
                holder.status_icon_stu.setImageResource(R.drawable.course_evaluate);
            } else {
                holder.status_icon_stu.setImageResource(R.drawable.app_course_evaluate);
            }
            mCommentState = holder.bean.getStepStatus();
            convertView.setOnClickListener(commentViewOnClickListener);
        }
        // Connector lines: the last row hides its bottom line and its divider, the first row hides
        // its top line, and middle rows show both lines only for teachers. With a single row,
        // position 0 is also the last, so the first branch runs and the position > 0 test hides
        // its top line. With four rows, position 3 keeps its top line. For students the last-row
        // branch leaves the lines GONE as set earlier.
        if (position + 1 == courseStatusList.size()) {
            // 最后一条，屏蔽下面竖线，和最后一条线。
            if (isTeacher) {
                holder.status_icon_bottom.setVisibility(View.INVISIBLE);
                if (position > 0) {
                    holder.status_icon_top.setVisibility(View.VISIBLE);
                } else {
                    holder.status_icon_top.setVisibility(View.INVISIBLE);
                }
            }
            holder.status_divider.setVisibility(View.GONE);
        } else if (position == 0) {
            holder.status_icon_top.setVisibility(View.INVISIBLE);
            if (isTeacher) {
                holder.status_icon_bottom.setVisibility(View.VISIBLE);
            } else {
                holder.status_icon_bottom.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isTeacher) {
                holder.status_icon_top.setVisibility(View.VISIBLE);
                holder.status_icon_bottom.setVisibility(View.VISIBLE);
            } else {
                holder.status_icon_top.setVisibility(View.INVISIBLE);
                holder.status_icon_bottom.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Cached child views of one row, plus the bean and course it shows. It is stored as the row
     * view's tag and read back by the click listeners.
     */
    public static class ViewHolder {
        CourseStatusBean bean;
        View status_divider;
        View status_icon_top;
        View status_icon_bottom;
        TextView status_icon_tea;
        ImageView status_icon_stu;
        TextView status_title;
        TextView status_desc;
        ImageView course_status_bell;
        ImageView status_right_arrow;
        OTMScheduleDto courseBean;
    }

    /**
     * Replaces the course used right away by the listeners and the service calls. Each ViewHolder
     * keeps the previous course until its row is bound again, and the video path reads that holder
     * copy.
     */
    public void setCourseBean(OTMScheduleDto courseBean) {
        this.courseBean = courseBean;
    }

    View.OnClickListener preparLessonViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat clicks are ignored here and in the other listeners.
            if (!BtnClickUtils.isFastDoubleClick()) {
                getCourseWares();
            }
        }
    };
    View.OnClickListener classViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!BtnClickUtils.isFastDoubleClick()) {
                ViewHolder holder = (ViewHolder) v.getTag();
                // A teacher is blocked with a toast until the step-10 status seen at bind time is
                // 101, whatever this row's own status is. Otherwise only status 201 with step
                // details present starts the request. Other statuses toast the description, and
                // 201 without details does nothing.
                if (isTeacher && mCoursewareState != 101) {
                    ToastUtils.showShortToast(BaseActivity.getCurrentActivity(), fragment.getString(R.string.courseware_not));
                } else if (201 == holder.bean.getStepStatus()) {
                    if (null != holder.bean.getStepExt()) {
                        //上课
                        fragment.showProgessDialog(R.string.common_data_loading, R.string.common_data_loading, false);
                        // The loading dialog shown just before this call is hidden in both the
                        // success and the error callback.
                        CourseApiImpl.getInstance().getClassRoomId(courseBean.getCourseId(), courseBean.getSketchId(), new BaseCallBackContext<ClassRoomIdResp, ResponseT<ClassRoomIdResp>>(fragment) {
                            @Override
                            public void onSucceed(ResponseT<ClassRoomIdResp> response, Retrofit retrofit) {
                                super.onSucceed(response, retrofit);
                                fragment.hidenProgessDialog();
                                if (null != response && null != response.getBizData()) {
                                    ClassRoomIdResp data = response.getBizData();
                                    final int status = data.getStatus();
                                    final String classroomId = data.getClassroomId();
                                    // Server status 3 broadcasts a course-detail refresh and shows
                                    // a toast. Status 2 or 4 opens the teaching screen by intent
                                    // action with the classroom id and the course. Any other
                                    // status only closes the dialog.
                                    if (status == 3) {
                                        BroadCastUtil.sendRefreshCourseDetail();
                                        ToastUtils.toastLong(context, "课程已结束");
                                    } else if (status == 2 || status == 4) {
                                        Intent intent = new Intent();
                                        intent.setAction("cn.teltaren.qfd.teaching.activity.TeachMainActivity");
                                        // CLEAR_TOP brings an existing teaching activity in this
                                        // task back to the top instead of stacking another copy of
                                        // it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("stepStatus", mCommentState);
                                        intent.putExtra("classroomId", classroomId);
                                        intent.putExtra("courseBean", courseBean);
                                        fragment.startActivity(intent);
                                    }
                                } else {
                                    ToastUtils.toastLong(context, "获取信息异常");
                                }
                            }

                            @Override
                            public void onCodeError(String code, String message) {
                                super.onCodeError(code, message);
                                // A failed request is reported as an SDK event before the dialog
                                // closes and the error toast shows.
                                SdkEventReporter.reportEvent1100005();
                                fragment.hidenProgessDialog();
                                ToastUtils.toastLong(context, "获取信息异常");
                            }
                        });
                    }
                } else {
                    ToastUtils.showShortToast(fragment.getContext(), holder.bean.getStepDesc());
                }
            }
        }

    };

    View.OnClickListener videoViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!BtnClickUtils.isFastDoubleClick()) {
                ViewHolder holder = (ViewHolder) v.getTag();
                // Only status 302 with step details present plays. A null or empty URL falls back
                // to script playback keyed by course id. Otherwise the start time is requested and
                // the local-copy lookup begins. Both run asynchronously, and their results arrive
                // independently.
                if (302 == holder.bean.getStepStatus()) {
                    if (null != holder.bean.getStepExt()) {
                        //查看视频
                        if (holder.bean.getStepExt().getVideoUrl() == null || holder.bean.getStepExt().getVideoUrl().equals("")) {
                            //无视频地址，则打开脚本回放
                            QFDIntentUtil.startScriptPlayerActivity(fragment.getContext(),courseBean.getCourseId(),courseBean.getTitle());
                        } else {
                            //记录开始播放回看的服务器时间
                            getServerTime(true);
                            queryDownloadFileDbData(holder.bean, holder.courseBean, holder.bean.getStepExt().getVideoUrl());
                        }
                    }
                } else {
                    ToastUtils.showShortToast(fragment.getContext(), holder.bean.getStepDesc());
                }
            }
        }
    };

    View.OnClickListener commentViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!BtnClickUtils.isFastDoubleClick()) {
                ViewHolder holder = (ViewHolder) v.getTag();
                //评价
                if (ProjectConfig.IS_PAD_PROJECT) {
                    BaseFragment currentFragment;
                    if (401 == holder.bean.getStepStatus()) {
                        currentFragment = FragmentUtil.getFragment("cn.teltaren.qfd.courselist.fragment.CourseStudentCommentDetailFragment");
                    } else {
                        currentFragment = FragmentUtil.getFragment("cn.teltaren.qfd.courselist.fragment.CourseStudentCommentFragmentList");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("courseBean", courseBean);
                    currentFragment.setArguments(bundle);
                    currentFragment.setParentfragment(fragment);
                    currentFragment.ShowSubfragment(fragment.getSplitFragment(), false);
                } else {
                    if (401 == holder.bean.getStepStatus()) {
                        Intent intent = new Intent("cn.teltaren.qfdapp.courselistphone.activity.CourseStudentCommentDetailActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Sets the class loader used to unparcel the extras, so the course extra
                        // can be read back with this library's classes. NEW_TASK is added because
                        // the activity is started through a Context rather than the fragment.
                        intent.setExtrasClassLoader(CourseStatusAdapter.class.getClassLoader());
                        intent.putExtra("bean", courseBean);
                        fragment.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent("cn.teltaren.qfdapp.courselistphone.activity.CourseStudentCommentActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setExtrasClassLoader(CourseStatusAdapter.class.getClassLoader());
                        intent.putExtra("bean", courseBean);
                        fragment.getContext().startActivity(intent);
                    }
                }
            }
        }
    };

    private void getCourseWares() {
        // Delegates to the course API, which loads courseware for the current course and opens its
        // preview using the fragment's activity.
        CourseApiImpl.getInstance().getCoursewaresAndJumpToPreview(fragment.getBaseActivity(), fragment, courseBean);
    }

    /**
     * 获取服务器时间
     *
     * @param isStart 是否开始播放回看
     */
    private void getServerTime(final boolean isStart) {
        // Fetches the server time and stores it as the playback start or stop; a stop also
        // triggers the report. On an error code the device clock is used instead, so a session
        // still closes and is reported.
        BaseRequestT<BaseReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        Call<ResponseT<ServerTime>> time = BaseApiService.getService().getApiImp(UserInfoApi.class).getTime(request);
        time.enqueue(new BaseCallBackContext<ServerTime, ResponseT<ServerTime>>(fragment, time) {
            @Override
            public void onSucceed(ResponseT<ServerTime> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                ServerTime serverTime = t.getBizData();
                // The start branch only records the time. The stop branch records it and reports,
                // and the report resets both times.
                if (isStart) {
                    mTimeStartVideoPlayBack = Long.valueOf(serverTime.getSystemCurrTime());
                } else {
                    mTimeStopVideoPlayBack = Long.valueOf(serverTime.getSystemCurrTime());
                    //上报回看到服务器
                    reportVideoPlayBack();
                }
            }

            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
                long systemCurrTime = System.currentTimeMillis();
                if (isStart) {
                    mTimeStartVideoPlayBack = systemCurrTime;
                } else {
                    mTimeStopVideoPlayBack = systemCurrTime;
                    //上报回看到服务器
                    reportVideoPlayBack();
                }
            }
        });
    }

    /**
     * 从回看页面返回后，记录结束播放
     */
    public void onResume() {
        // The owning screen must call this when it resumes. A non-zero start means a playback
        // session began, so the stop time is fetched and reported. If the start-time request has
        // not returned yet, the start is still 0 and nothing is reported.
        if (0 != mTimeStartVideoPlayBack) {
            getServerTime(false);
        }
    }

    /**
     * 上报视频回看
     */
    private void reportVideoPlayBack() {
        // Builds the VideoPlayback event. The duration is stop minus start in the units of those
        // times: a start of 1000000 and a stop of 1060000 give "60000". Both times are cleared
        // afterwards, so a later onResume does not report the same session again.
        Map<String, String> videoBackMap = new HashMap<>();
        videoBackMap.put("userId", UserInfoHelper.getUserInfo().getUid());
        videoBackMap.put("courseId", courseBean.getCourseId());
        videoBackMap.put("beginTime", mTimeStartVideoPlayBack + "");
        videoBackMap.put("duration", (mTimeStopVideoPlayBack - mTimeStartVideoPlayBack) + "");
        videoBackMap.put("SYS", "android");
        videoBackMap.put("DeviceType", Build.MODEL);
        videoBackMap.put("role", "" + UserInfoHelper.getUserInfo().getRole());
        videoBackMap.put("schoolcode", UserInfoHelper.getUserInfo().getSchoolCode());
        if (ProjectConfig.IS_PAD_PROJECT) {
            videoBackMap.put("Model", "pad");
        } else {
            videoBackMap.put("Model", "phone");
        }
        ReportHelper.reportEvent(videoBackMap, "VideoPlayback", true);
        mTimeStartVideoPlayBack = 0;
        mTimeStopVideoPlayBack = 0;
    }

    private void queryDownloadFileDbData(final CourseStatusBean bean, final OTMScheduleDto oTMScheduleDto, final String fileUrl) {
        // Looks up a downloaded copy of the video off the calling thread, then posts the chosen
        // URL and the course to mHandler.
        ThreadPoolTask commentAsyncTask = new ThreadPoolTask("queryDownloadFileDbData") {
            @Override
            public void doTask(Object obj) {
                DownloadFileDbHelper dbHandler = new DownloadFileDbHelper();
                DownloadFileInfoBean fileInfo = dbHandler.getDownloadFileInfoByFileUrl(fileUrl);
                Message msg = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putParcelable("oTMScheduleDto", oTMScheduleDto);
                // The online URL is read from the bean again rather than from fileUrl; in this
                // class both carry the same value.
                String videoUrl = bean.getStepExt().getVideoUrl();
                if (fileInfo == null
                        || StringUtils.isEmpty(fileInfo.getLocal_url()) || !FileUtil.checkFileExists(fileInfo.getLocal_url())) {
                    bundle.putString("videoUrl", videoUrl);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } else {
                    bundle.putString("videoUrl", "file://" + fileInfo.getLocal_url());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        };
        // Queued as a short task on the shared pool, so the database read stays off the thread
        // that handled the click.
        ThreadPoolManager.getInstance().postShortTask(commentAsyncTask);
    }

    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the thread that
     * constructs the adapter. That brings the pool thread's result back to that thread before the
     * player is started.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String videoUrl = null;
            OTMScheduleDto itemOTMScheduleDto = null;
            if (bundle != null) {
                if (bundle.containsKey("videoUrl")) {
                    videoUrl = bundle.getString("videoUrl");
                }
                if (bundle.containsKey("oTMScheduleDto")) {
                    itemOTMScheduleDto = bundle
                            .getParcelable("oTMScheduleDto");
                }
                // Nothing starts without both a URL and a course.
                if (StringUtils.isEmpty(videoUrl) || itemOTMScheduleDto == null) {
                    return;
                }
                // Records a local or an online play for the course, then opens the player with the
                // URL, title and course id.
                if (videoUrl.contains("file://")) {
                    mHomePageModel.onPlayLocalVideo(itemOTMScheduleDto.getCourseId());
                } else {
                    mHomePageModel.onPlayOnlineVideo(itemOTMScheduleDto.getCourseId());
                }

                IntentUtil.startVideoPlayer(fragment.getContext(), videoUrl, itemOTMScheduleDto.getTitle(), itemOTMScheduleDto.getCourseId(), 2);
            }
        }
    };
}
