/*
 * Shows recorded courses grouped by upload state in a swipeable list and lets the user delete,
 * resume or replay them. onCreate binds ScriptFileUploadService through a Messenger; the service
 * answers with its own instance, and the fragment then registers as its upload listener for
 * progress, success and error callbacks. reloadData reads UploadVideoDbHelper on a thread-pool
 * task, and the result reaches refreshList through handler. Ending a class goes through
 * uploadFinishClass, updateUploadStatus and the MSG_REPAIR_SUCCEED branch of handler, and then
 * reloadData. Each non-empty reload replaces the finished, uploading and pending list fields,
 * which refreshList then reads to place the header and the position.
 */
package cn.teltaren.qfd.setting.uploadmanage.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.impl.CourseApiImpl;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.service.ScriptFileUploadService;
import cn.teltaren.android.qtapplib.thread.ThreadPoolAsyncTask;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.ScreenUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.uploadmanage.adapter.UploadListAdapter;
import cn.thinkjoy.common.protocol.ResponseT;
import cn.thinkjoy.startup.blockupload.upload.api.response.JinShanYunUploadResponse;

import app.upload.UploadError;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Retrofit;

/**
 * All four adapter interfaces are wired to this instance in initViews. The service listener is
 * wired in registerUploadListener, once the service has replied.
 */
public class SettingUploadManagerRightFragment extends BaseFragment implements View.OnClickListener,
        ScriptFileUploadService.UploadListener, UploadListAdapter.ItemDeleteListener,
        UploadListAdapter.UploadResponseListener, UploadListAdapter.UploadChecker,
        UploadListAdapter.CourseClickListener {
    private SwipeMenuListView listView;
    private com.baoyz.swipemenulistview.b_2 menuCreator;
    private UploadListAdapter adapter;
    private TextView editText;
    private View headerView;
    private View emptyView;
    /**
     * Holds the list last received through MSG_LIST_LOADED, which is the same list handed to
     * refreshList.
     */
    private List<CourseReplyInfoList> replyList = new ArrayList<>();
    /**
     * 编辑模式, 0:非编辑模式 1:编辑模式
     */
    private int editMode = 0;
    /**
     * Kept current by the scroll listener set in initViews.
     */
    private int firstVisibleItem;
    private Context activity;
    /**
     * Recomputed on every refreshList call from the sizes of finishedList and pendingList.
     */
    private int scrollPosition = 0;
    private View rootView;

    /**
     * Rows of type 3 read from the database, which form the section after the placeholder row.
     * This list is replaced on every non-empty reload.
     */
    private List<CourseReplyInfoList> pendingList = new ArrayList<>();
    /**
     * Rows of type 2, shown first in the list. A non-zero size is what keeps the header view
     * attached.
     */
    private List<CourseReplyInfoList> finishedList = new ArrayList<>();
    /**
     * Rows with status 1. reloadData does not put them into the adapter list, but this object is
     * passed to the adapter constructor and is refilled by the MSG_REPAIR_SUCCEED branch.
     */
    private List<CourseReplyInfoList> uploadingList = new ArrayList<>();
    /**
     * A copy of pendingList taken in onResume before reloadData replaces it, so it holds the
     * pending rows from before the reload. refreshList reads it only in edit mode.
     */
    private List<CourseReplyInfoList> resumeList = new ArrayList<>();

    private LayoutInflater inflater;
    private ScriptFileUploadService uploadService;
    private ServiceConnection serviceConnection;

    private static final boolean ENABLE_DEBUG_LOG = false;
    private static final boolean ENABLE_TEST_MODE = false;

    /**
     * Message codes for handler. MSG_REPAIR_SUCCEED carries a course id in obj, MSG_LIST_LOADED
     * carries the adapter list, and MSG_PROGRESS carries the progress in arg1.
     */
    private static final int MSG_REPAIR_SUCCEED = 1;
    private static final int MSG_LIST_LOADED = 2;
    private static final int MSG_REPAIR_FAILED = 3;
    private static final int MSG_MERGE_FAILED = 4;
    private static final int MSG_PROGRESS = 5;

    /**
     * Lets other code force a reload through a local broadcast. It is registered in onCreate and
     * unregistered in onDestroy, so it also reloads while the fragment is not resumed.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastUtil.REFRESH_SETTING_UPLOAD_LIST.equals(action)) {
                reloadData();
            }
        }
    };

    /**
     * This messenger is sent as replyTo in the registration message. Only a reply whose obj is the
     * service instance sets uploadService and registers the listener. Until that happens,
     * isCourseUploading returns false and progress updates change no rows.
     */
    private Messenger replyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof ScriptFileUploadService) {
                uploadService = (ScriptFileUploadService) obj;
                registerUploadListener(uploadService);
            }
            super.handleMessage(msg);
        }
    });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because onCreate inflates the root view before onCreateView is called.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity must be set before bindUploadService and initViews use it. The views must exist
        // before the receiver can trigger reloadData, because reloadData touches emptyView,
        // headerView and editText.
        activity = getActivity();
        bindUploadService();
        // The view is inflated once, with no parent, and onCreateView hands back this same
        // instance each time it runs.
        rootView = inflater.inflate(R.layout.setting_uploadcoursr_layout, null, false);
        initViews(rootView);
        registerRefreshReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastUtil.REFRESH_SETTING_UPLOAD_LIST);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    /**
     * 去绑定上传的service
     */
    private void bindUploadService() {
        // On connect, the only step is sending a what-0, arg1-0 message carrying replyMessenger;
        // the service instance arrives later through that messenger's handler. A RemoteException
        // is only printed, and in that case the upload listener is never registered.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Messenger syncMessenger = new Messenger(service);
                Message msg = Message.obtain(null, 0);
                msg.arg1 = 0;
                msg.replyTo = replyMessenger;// 注册
                try {
                    syncMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // The intent carries cmd=STATE_UPLOADING. BIND_AUTO_CREATE makes the system create the
        // service if it is not already running.
        Intent intent = new Intent(activity, ScriptFileUploadService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", ScriptFileUploadService.STATE_UPLOADING);
        intent.putExtras(bundle);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The empty keyword and the false flag are passed unchanged on every bind.
        ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920005, "", "下课后，回放数据上传服务启动", false);
    }

    /**
     * 添加上传的监听器
     */
    private void registerUploadListener(ScriptFileUploadService service) {
        // Uses the field rather than the parameter. The reply handler assigns that field just
        // before calling, so both refer to the same object.
        uploadService.addUploadListener(this);
    }

    private void initViews(View rootView) {
        listView = (SwipeMenuListView) rootView.findViewById(R.id.uploadcourse_listview);
        emptyView = rootView.findViewById(R.id.data_empty_layout);
        TextView emptyText = (TextView) rootView.findViewById(R.id.data_empty_text);
        emptyText.setText(getContext().getResources().getString(R.string.no_record));
        // The header is attached here before setAdapter. After that, refreshList adds or removes
        // it according to whether any finished rows exist.
        headerView = inflater.inflate(R.layout.upload_manager_head, listView, false);
        listView.addHeaderView(headerView);
        // The adapter starts out backed by the current uploadingList object. Its contents are
        // later replaced through clear and appendToList in refreshList.
        adapter = new UploadListAdapter(activity, uploadingList);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        adapter.setUploadResponseListener(this);

        adapter.setCourseClickListener(this);
        adapter.setUploadChecker(this);

        editText = (TextView) rootView.findViewById(R.id.edit_text);
        editText.setOnClickListener(this);

        listView.setDividerHeight(0);
        listView.setDivider(null);

        // The swipe menu gets a single red item, so index 0 in the menu click listener always
        // means delete.
        menuCreator = new com.baoyz.swipemenulistview.b_2() {
            @Override
            public void a(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(activity.getApplicationContext());
                // set item background
                openItem.b(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                openItem.g(ScreenUtils.dp2px(90));
                // set a icon
                openItem.e(R.drawable.setting_delete_msg);
                // add to menu
                menu.a(openItem);
            }
        };

        // set creator
        listView.setMenuCreator(menuCreator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.a_2() {
            @Override
            public void a(int position, SwipeMenu menu, int index) {
                DebugUtils.d("[app]", "index=" + index);
                switch (index) {
                    case 0:
                        deleteItem(position);
                        break;
                }
            }
        });
        listView.setSlide(true);
        adapter.setItemDeleteListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int i2) {
                firstVisibleItem = firstVisible;
            }
        });
        // The header was added without data, so getItemAtPosition returns null for it and the null
        // check skips it. The placeholder row has status 0 and matches no branch.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeat taps are dropped. Status 3 opens the player. Status 1 starts the
                // service with STATE_READY and status 2 starts it with STATE_UPLOADING, but only
                // for rows that have a course id.
                if(!BtnClickUtils.isFastDoubleClick()){
                    CourseReplyInfoList record = (CourseReplyInfoList) parent.getItemAtPosition(position);
                    if(record != null){
                        if(record.getStatus() == 3){
                            // 下课上传成功的课程跳转到回放界面
                            QFDIntentUtil.startScriptPlayerActivity(getActivity(), record.getCourseId(), record.getVideoname());
                        }else if(record.getStatus()==1 && !TextUtils.isEmpty(record.getCourseId())){
                            QFDIntentUtil.startScriptFileUploadService(activity, record.getCourseId(), ScriptFileUploadService.STATE_READY);
                        } else if (record.getStatus() == 2 && !TextUtils.isEmpty(record.getCourseId())) {
                            QFDIntentUtil.startScriptFileUploadService(activity, record.getCourseId(), ScriptFileUploadService.STATE_UPLOADING);
                        }
                    }
                }
            }
        });
        // 默认不显示编辑
        editText.setVisibility(View.GONE);
    }

    /**
     * The row is removed from the adapter at once so it disappears from the screen. The database
     * delete runs afterwards on another thread and the reload follows it. If getItem returns null,
     * only the in-memory removal happens.
     */
    private void deleteItem(int position) {
        DebugUtils.d("[app]", "删除这一项了");
        CourseReplyInfoList item = adapter.getItem(position);
        adapter.getList().remove(position);
        adapter.notifyDataSetChanged();
        if (item != null) {
            deleteUploadItem(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The snapshot is taken before reloadData replaces pendingList, so resumeList keeps the
        // pending rows from before the reload.
        resumeList.clear();
        resumeList.addAll(pendingList);
        // 重新加载数据
        reloadData();
    }

    /**
     * 重新加载数据
     */
    private void reloadData() {
        // loadInitialData runs in doInBackground, and the map it returns goes to applyInitialData
        // from onPostExecute.
        ThreadPoolManager.postAsyncTask(new ThreadPoolAsyncTask("initTask", new Void[0]) {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadInitialData((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                applyInitialData((HashMap<Integer, List<CourseReplyInfoList>>) o);
            }

            protected HashMap<Integer, List<CourseReplyInfoList>> loadInitialData(Void... params) {
                // Map keys: 0 holds finished rows (type 2), 1 holds uploading rows (status 1), 2
                // holds pending rows (type 3) and 3 holds the adapter list. Key 3 is always
                // present, and keys 0 to 2 appear only when non-empty. For example, 2 finished, 1
                // uploading and 3 pending give an adapter list of 6: the 2 finished rows, the
                // placeholder, then the 3 pending rows.
                HashMap<Integer, List<CourseReplyInfoList>> result = new HashMap<>();
                List<CourseReplyInfoList> adapterList = new ArrayList<>();

                UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
                List<CourseReplyInfoList> successList = dbHelper.getScritptInfoListByType(2);
                if (successList != null && successList.size() > 0) {
                    adapterList.addAll(successList);
                    result.put(0, successList);
                }

                List<CourseReplyInfoList> uploadingList = dbHelper.getScriptInfoListByStatus(1);
                if (uploadingList != null && uploadingList.size() > 0) {
                    result.put(1, uploadingList);
                }

                List<CourseReplyInfoList> pendingList = dbHelper.getScritptInfoListByType(3);
                if (pendingList != null && pendingList.size() > 0) {
                    // 添加占位符
                    CourseReplyInfoList placeholder = new CourseReplyInfoList();
                    placeholder.setStatus(0);
                    placeholder.setType(1);
                    adapterList.add(placeholder);
                    adapterList.addAll(pendingList);
                    result.put(2, pendingList);
                }
                result.put(3, adapterList);
                return result;
            }

            protected void applyInitialData(HashMap<Integer, List<CourseReplyInfoList>> data) {
                super.onPostExecute(data);
                // loadInitialData always puts key 3, so this check passes for every map it
                // returns.
                if (data.containsKey(3)) {
                    List<CourseReplyInfoList> uploadList = data.get(3);
                    // The adapter list counts as empty when there are no finished and no pending
                    // rows, even if some rows have status 1. In that case the empty view shows and
                    // edit mode is reset.
                    if (uploadList != null && uploadList.size() > 0) {
                        // Each list is cleared before it is conditionally replaced. A section
                        // missing from the map therefore ends up as an empty list instead of
                        // keeping rows from the previous load.
                        finishedList.clear();
                        if (data.containsKey(0)
                                && data.get(0) != null) {
                            finishedList = data.get(0);
                        }
                        uploadingList.clear();
                        if (data.containsKey(1)
                                && data.get(1) != null) {
                            uploadingList = data.get(1);
                        }
                        pendingList.clear();
                        if (data.containsKey(2)
                                && data.get(2) != null) {
                            pendingList = data.get(2);
                        }
                        emptyView.setVisibility(View.GONE);
                        headerView.setVisibility(View.VISIBLE);

                        // The list is applied by posting it to handler rather than directly, so
                        // refreshList runs on a later turn of handler's thread.
                        Message message = Message.obtain();
                        message.obj = uploadList;
                        message.what = MSG_LIST_LOADED;
                        handler.sendMessage(message);
                        DebugUtils.d("[app]", "上传列表的长度为:" + uploadList.size());
                    } else {
                        adapter.clear();
                        emptyView.setVisibility(View.VISIBLE);
                        headerView.setVisibility(View.GONE);

                        // Edit mode is left on an empty list, so the edit label and colour go back
                        // to their defaults.
                        editMode = 0;
                        editText.setText(getContext().getResources().getString(R.string.edit));
                        editText.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            }
        });
    }

    /**
     * 根据已完成的列表来控制头布局的显示与否
     */
    private void refreshList(List<CourseReplyInfoList> list) {
        if (editMode == 1 && resumeList != null && resumeList.size() > 0) {
            Map<String, Integer> newIds = new HashMap<>();
        }
        // 移除头布局
        if (listView.getHeaderViewsCount() > 0) {
            if (finishedList.size() == 0) {
                // 移除头布局
                listView.removeHeaderView(headerView);
            }
        } else {
            // 当表1有数据时，需要添加头布局
            if (finishedList.size() != 0) {
                // 添加头布局
                listView.addHeaderView(headerView);
            }
        }
        // 计算列表的滚动位置
        scrollPosition = finishedList.size();
        // 如果有已完成的课程则滚动条在此
        if (finishedList.size() > 0) {
            scrollPosition += 1;
        } else if (pendingList.size() > 0) {
            scrollPosition += 1;
        }
        // The adapter contents are replaced wholesale by the given list before the stored position
        // is applied.
        adapter.clear();
        adapter.appendToList(list);
        adapter.notifyDataSetChanged();
        listView.setPosition(scrollPosition);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_text) {
            // 编辑
            if (editMode == 0) {
                editText.setText(getContext().getResources().getString(R.string.finish));
                editMode = 1;
                listView.setSlide(false);
                listView.setRemove(true);
                editText.setTextColor(getResources().getColor(R.color.app_theme_color));
            } else if (editMode == 1) {
                // 完成
                editText.setText(getContext().getResources().getString(R.string.edit));
                listView.setSlide(true);
                editMode = 0;
                editText.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    @Override
    public boolean isCourseUploading(String courseId) {
        // Returns false until the service's reply has set uploadService.
        if (uploadService != null) {
            return uploadService.isUploading(courseId);
        }
        return false;
    }

    @Override
    public void onDelete(int position) {
        // 有头布局时位置要加上头布局
        if (listView.getHeaderViewsCount() > 0) {
            listView.a(position + 1);
        } else {
            listView.a(position);
        }
    }
    @Override
    public void onUploadResult(int id, JinShanYunUploadResponse.FileEntity result) {
    }

    @Override
    public void onFinishClick(CourseReplyInfoList obj) {
        // Only courses whose isfinishclass is 1 get the dialog; other values do nothing. Only the
        // confirm button has a listener, which shows the sync progress dialog and then calls
        // uploadFinishClass.
        if (obj.getIsfinishclass() == 1) {
            // 没有下课,如果点击这里弹出提示,询问用户是否下课
            AlertDialogUtil.showAlertDialog(context, context.getResources().getString(R.string.class_over_and_upload_video), null, "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugUtils.d("[app]", "========updateFinishClassStatus=====");
                    DebugUtils.d("[app]", "========发送下课状态给服务端=====");
                    showProgessDialog("", getContext().getResources().getString(R.string.syncing), true);
                    uploadFinishClass(obj.getCourseId());
                }
            });
        }
    }

    /**
     * The Handler is built during field initialisation, so it uses the looper of the thread that
     * constructs the fragment. List loads, progress and repair results are all applied through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_REPAIR_SUCCEED:
                    final String courseId = (String) msg.obj;
                    // The database work runs in repairCourse on the pool. applyRepairResult
                    // receives the resulting rows once that work has finished.
                    ThreadPoolManager.postAsyncTask(new ThreadPoolAsyncTask("repairSucceedTask", new Void[0]) {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            return repairCourse((Void[]) params);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            applyRepairResult((List<CourseReplyInfoList>) o);
                        }

                        protected List<CourseReplyInfoList> repairCourse(Void... params) {
                            UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
                            CourseReplyInfoList uploadingListItem = dbHelper.getUploadCourseReplyByCourseId(courseId);
                            List<CourseReplyInfoList> result = new ArrayList<>();
                            // When there is no row for this course, result stays empty, so
                            // applyRepairResult clears uploadingList.
                            if (uploadingListItem != null) {
                                result = dbHelper.getScriptInfoListByStatus(1);
                                // If no row has status 1, this course is stored as status 1, type
                                // 2 and the service is started for it. Otherwise it is stored as
                                // status 2, type 2 and the result is the rows already uploading.
                                // For example, if course B ends while A is uploading, B is stored
                                // as 2 and the result is [A].
                                if (result == null || result.size() <= 0) {
                                    dbHelper.updateFinishClassStatus4ScriptPlayer(courseId, 0, 1, 2);
                                    uploadingListItem.setStatus(1);
                                    uploadingListItem.setType(2);

                                    result = new ArrayList<>();
                                    result.add(uploadingListItem);

                                    DebugUtils.printLogE("ScriptFileUploadService", "SettingUploadManagerRightFragment callcriptFileUploadService");
                                    QFDIntentUtil.startScriptFileUploadService(context, courseId, ScriptFileUploadService.STATE_UPLOADING);
                                } else {
                                    dbHelper.updateFinishClassStatus4ScriptPlayer(courseId, 0, 2, 2);
                                    uploadingListItem.setStatus(2);
                                    uploadingListItem.setType(2);
                                }
                            }

                            return result;
                        }

                        protected void applyRepairResult(List<CourseReplyInfoList> result) {
                            super.onPostExecute(result);
                            // uploadingList is refilled in place. reloadData then reads the
                            // database again and rebuilds the whole list.
                            uploadingList.clear();
                            uploadingList.addAll(result);
                            adapter.notifyDataSetChanged();
                            reloadData();
                        }
                    });

                    break;
                case MSG_LIST_LOADED:
                    // 更新位置信息
                    DebugUtils.d("[app]", "收到列表2的消息了 ");
                    replyList = (List<CourseReplyInfoList>) msg.obj;
                    refreshList(replyList);
                    break;
                case MSG_REPAIR_FAILED:
                    ToastUtils.showShortToast(context, getContext().getResources().getString(R.string.repair_failed));
                    break;
                case MSG_MERGE_FAILED:
                    ToastUtils.showShortToast(context, getContext().getResources().getString(R.string.merge_failed));
                    break;
                // arg2 holds the total from onProgress. updateUploadProgress does not use it.
                case MSG_PROGRESS:
                    // arg1 was already truncated to an int by onProgress.
                    int progress = msg.arg1;
                    int status = msg.arg2;
                    updateUploadProgress(
                            progress,
                            status);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Both the receiver and the service connection are set up in onCreate, so both are always
     * present here. The upload listener is only there once the service has replied.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
        if (uploadService != null) {
            uploadService.removeUploadListener(this);
        }
        activity.unbindService(serviceConnection);
    }

    /**
     * 更新课程下课的状态
     */
    private void uploadFinishClass(final String classId) {
        // Sends class status 2 to the server. On success, the row is written as status 1, type 2,
        // percent 0, and the repair step follows through MSG_REPAIR_SUCCEED. On a code error, only
        // the progress dialog is hidden and the database is left untouched.
        CourseApiImpl.getInstance().updateClassStatus(classId, 2,  new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this) {
            @Override
            public void onSucceed(ResponseT<BaseResp> data,
                                  Retrofit response) {
                super.onSucceed(data, response);
                hidenProgessDialog();
                DebugUtils.d("[app]", "====下课成功======");
                // The status 1 written here can be changed to 2 by the repair step if another
                // course already has status 1.
                updateUploadStatus(classId, 1, 2, 0);
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                hidenProgessDialog();
            }
        });
    }

    /**
     * 更新进度
     */
    private void updateUploadProgress(double progress, double status) {
        // Only rows whose course id equals the service's current upload are updated. Nothing
        // changes while the service is unattached or has no current course. For example, a
        // reported 57.8 arrives as 57 and is stored as percent 57.
        if (uploadService != null && !TextUtils.isEmpty(uploadService.getUploadingCourseId())) {
            String courseId = uploadService.getUploadingCourseId();
            List<CourseReplyInfoList> list = adapter.getList();
            if (list != null) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    CourseReplyInfoList replyList = list.get(i);
                    if (courseId.equals(replyList.getCourseId())) {
                        replyList.setPercent((int)progress);
                        DebugUtils.printLogD("czq", "updateUploadProgess = " + progress);
                        adapter.updateItem(replyList, false);
                    }
                }
            }
        }
        DebugUtils.printLogD("czq", "onProgress");
    }

    @Override
    public void onSuccess(JinShanYunUploadResponse.FileEntity result) {
        //上传成功
        DebugUtils.printLogD("czq", "onSuccee");
        reloadData();
    }

    @Override
    public void onProgress(double progress, double total) {
        // Values are truncated to int and posted, so the adapter is updated on handler's thread
        // rather than on the caller's.
        Message message = new Message();
        message.what = MSG_PROGRESS;
        message.arg1 = (int) progress;
        message.arg2 = (int) total;
        handler.sendMessage(message);
    }

    @Override
    public void onError(UploadError error, String courseId) {
        DebugUtils.printLogD("ScriptFileUploadService", "onError = " + error.toString());
        // Returns early while the service is not attached or when the course id is empty.
        if (uploadService == null || TextUtils.isEmpty(courseId)) {
            return;
        }
        List<CourseReplyInfoList> list = adapter.getList();
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                CourseReplyInfoList replyList = list.get(i);
                if (courseId.equals(replyList.getCourseId())) {
                    // SYNC_FAILE marks matching rows with status 6, and any other error marks them
                    // with status 5.
                    if(error != UploadError.SYNC_FAILE){
                        replyList.setStatus(5);
                    }else{
                        replyList.setStatus(6);
                    }
                    adapter.updateItem(replyList, false);
                }
            }
        }
    }

    private void resetCompleteUploads() {
        // The update is posted as a long task and not awaited, so the database may still hold
        // complete rows when this method returns.
        new ThreadPoolTask("updateUploadVideoTask") {
            @Override
            public void doTask(Object param) {
                UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
                dbHelper.updateUploadVideoFormCompleteToUnComplete();
            }
        }.postLongTask();
    }

    private void syncTestStatus() {
        // Posted the same way as resetCompleteUploads, without waiting and without reloading the
        // list.
        new ThreadPoolTask("updateTestSyncStatusTask") {
            @Override
            public void doTask(Object param) {
                UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
                dbHelper.updateTestSyncStatus();
            }
        }.postLongTask();
    }

    /**
     * Posted as a long task and not awaited, so callers must not assume the row is gone when this
     * returns. The list is reloaded once the row is deleted.
     */
    private void deleteUploadItem(final CourseReplyInfoList item) {
        new ThreadPoolTask("deleteUploadVideoTask") {
            @Override
            public void doTask(Object param) {
                UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
                dbHelper.deleteUploadScriptFile(item);
                // 重新整理列表
                reloadData();
            }
        }.postLongTask();
    }

    private void markUploadFinished(final String courseIds) {
        // Writes status 3, type 3 and percent 0 for the given id string. Status 3 is the state
        // that item clicks open in the player.
        new ThreadPoolTask("updateFinishedUploadVideoTask") {
            @Override
            public void doTask(Object param) {
                UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
                dbHelper.updateUploadFileStatus(courseIds, 3, 3, 0);
            }
        }.postLongTask();
    }

    private void updateUploadStatus(final String courseId,
                                    final int status,
                                    final int type,
                                    final long percent) {
        // After the database write, the worker thread sends MSG_REPAIR_SUCCEED with the course id.
        // The repair then runs as a new pool task started from handler's thread.
        new ThreadPoolTask("updateUploadVideoTask") {
            @Override
            public void doTask(Object param) {
                UploadVideoDbHelper dbHelper = new UploadVideoDbHelper();
                dbHelper.updateUploadFileStatus(courseId, status, type, percent);

                Message msg = new Message();
                msg.what = MSG_REPAIR_SUCCEED;
                msg.obj = courseId;
                handler.sendMessage(msg);
            }
        }.postLongTask();
    }

}
