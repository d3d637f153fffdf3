/*
 * Shows the stored download records for one subject name, or for all records when the name equals
 * the course_all string, as a list split into two headed groups. From this list the user can
 * pause, resume, stop, open or delete the records. Each refresh runs a database query on the
 * thread pool, sorts the rows and inserts header rows there, then hands the result to uiHandler,
 * which swaps it into the adapter and registers for download callbacks. Download callbacks tagged
 * 7 update rows in place, and some of them also finish pending deletes and trigger a re-query. A
 * delete ends with a delayed message that reloads the list, tells pages of other subjects through
 * a local broadcast, and reports an emptied list to callbackHandler.
 */
package cn.teltaren.qfd.setting.fragment.offline_download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.blockdownload.DownloadService;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.DownloadFileDbHelper;
import cn.teltaren.android.qtapplib.impl.ScriptDownloadManager;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.adapter.DownloadListAdapter;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list page driven by three inputs: user taps, the download manager's TaskCallback events, and
 * local broadcasts. Views and the adapter exist only after onCreateView, so setEditMode and the
 * uiHandler cases depend on it having run.
 */
public class SettingOfflineDownloadingFileFragment extends BaseFragment implements View.OnClickListener, ScriptDownloadManager.TaskCallback, BaseFragment.CommonInitMethod {

    /**
     * Serves both as the argument key read in readArguments and as the extra that carries the
     * sender's subject in the refresh broadcast.
     */
    private static final String SUBJECT_NAME_KEY = "subject_name";

    /**
     * Both codes lie outside 1011–1015, so they share uiHandler's switch with the download
     * messages without colliding.
     */
    private static final int MSG_DELETE_FILE = 10012;
    private static final int MSG_LOAD_LIST = 100111;

    private LinearLayout deleteLayout;
    private CheckBox selectAllCheckBox;
    private Button deleteButton;
    private ListView listView;
    private View emptyView;

    private String subjectName;
    private View rootView;
    private DownloadListAdapter adapter;
    private boolean editMode;
    /**
     * Set by the delete path so that the next empty reload reports REFRESH_WHAT; updateEmptyView
     * clears it.
     */
    private boolean pendingEmptyNotify = false;

    private boolean serviceBound;
    private Messenger serviceMessenger;
    private HomePageModel homePageModel;

    private List<DownloadFileInfoBean> dataList = new ArrayList<>();
    private List<DownloadFileInfoBean> pendingList = new ArrayList<>();
    /** File ids of downloads a delete stopped; their record and file go once the stop is stored. */
    private List<String> stoppedForDelete = new ArrayList<>();
    /**
     * Number of header rows inserted by the last sortDownloadList run: 0, 1 or 2. The select-all
     * icon logic subtracts it from the adapter count.
     */
    private int headerCount = 0;

    /**
     * Receives REFRESH_WHAT from updateEmptyView. While it is unset, that notice is dropped but
     * the flag is still cleared.
     */
    private Handler callbackHandler;

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * fragment. Pool tasks post here so that the adapter and views are touched only on that
     * thread. Every message first builds a bean from its data bundle; a message without data
     * yields a bean with 0 values and a null file id.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            DownloadFileInfoBean downloadFileInfoBean = new DownloadFileInfoBean();
            downloadFileInfoBean.setFile_status(bundle.getInt("file_status"));
            downloadFileInfoBean.setFinished_size(bundle.getLong("finished_size"));
            downloadFileInfoBean.setDownload_speed(bundle.getLong("download_speed"));
            downloadFileInfoBean.setFile_length(bundle.getLong("file_length"));
            downloadFileInfoBean.setFile_id(bundle.getString("file_id"));
            switch (msg.what) {
                case 1011:
                    adapter.updateProgress(downloadFileInfoBean);
                    break;
                case 1012:
                    adapter.updateStatus(downloadFileInfoBean);
                    break;
                case 1013:
                    adapter.updateStatus(downloadFileInfoBean);
                    break;
                case 1014:
                    DebugUtils.printLogD("czq", "rec finish msg call queryVideoListBySubject ");
                    // A 1014 message, posted from the type-7 event path, reloads the whole list
                    // instead of patching one row.
                    queryDownloadList(subjectName);
                    break;
                case 1015:
                    adapter.updateStatus(downloadFileInfoBean);
                    break;
                // Posted 500 ms after the delete tasks are queued on the pool (for a stopped
                // download, after its stop is stored). The re-query below does not wait for them.
                case MSG_DELETE_FILE:
                    DebugUtils.printLogD("czq", "rec del file msg call queryVideoListBySubject ");
                    queryDownloadList(subjectName);
                    hidenProgessDialog();
                    selectAllCheckBox.setChecked(false);
                    //通知其他科目页面刷新列表
                    sendRefreshBroadcast();
                    // This is set after the query call yet still in time. The query only posts
                    // MSG_LOAD_LIST, which this handler runs after the current message returns, so
                    // updateEmptyView already sees the flag.
                    pendingEmptyNotify = true;
                    break;
                case MSG_LOAD_LIST:
                    // The old list is cleared and then replaced by the posted list. A null obj
                    // leaves the cleared list in place, so the page shows empty.
                    dataList.clear();
                    if (msg.obj != null) {
                        dataList = (List<DownloadFileInfoBean>) msg.obj;
                    }
                    adapter.setItems(dataList);
                    // Select-all is usable again once rows are there (edit mode may have begun on none).
                    selectAllCheckBox.setEnabled(dataList.size() > 0);
                    // The listener is added on every load and removed in onPause, so task
                    // callbacks reach this page only between a load and the next pause.
                    registerDownloadListener();
                    updateEmptyView();
                    break;
                default:
                    break;
            }


        }
    };
    /**
     * Fills serviceMessenger once bindDownloadService connects. Until then, and after a
     * disconnect, the send helpers skip sending.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            serviceMessenger = null;
            serviceBound = false;
        }
    };
    /**
     * Rows with status 6 first report the course open and then start the player; any other status
     * goes to onItemAction.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DownloadFileInfoBean bean = adapter.getBean(position);
            if (bean.getFile_status() == 6) {
                homePageModel.reportCourseOpen(bean.getFile_id());
                QFDIntentUtil.startScriptPlayerActivity(getActivity(), bean.getFile_id(), bean.getFile_name());
            } else {
                onItemAction(bean);
            }
        }
    };
    /**
     * Reloads only when the broadcast names a different subject. The sender already re-queries its
     * own list in the MSG_DELETE_FILE case, so its own broadcast is skipped.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String targetName = intent.getStringExtra(SUBJECT_NAME_KEY);
            if (!targetName.equals(subjectName)) {
                queryDownloadList(subjectName);
            }
        }
    };

    /**
     * desc:创建新的实例
     *
     * @return SettingOfflineDownloadingFileFragment
     */
    public static SettingOfflineDownloadingFileFragment newInstance(String subjectName) {
        // The subject travels in the arguments bundle, so it is read back in onCreate rather than
        // passed through a constructor.
        SettingOfflineDownloadingFileFragment fragment = new SettingOfflineDownloadingFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SUBJECT_NAME_KEY, subjectName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments, subjectName stays null, and queryDownloadList then posts no result, which
     * leaves the list as it is.
     */
    private void readArguments() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            subjectName = bundle.getString(SUBJECT_NAME_KEY);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before anything queries, and both receivers are registered here so
        // that they live until onDestroy unregisters them.
        readArguments();
        registerRefreshReceiver();
        registerChangeReceiver();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView finds listView, which setAdapter needs, and setAdapter
        // creates the adapter, which setListener configures.
        rootView = inflater.inflate(R.layout.setting_offline_download_fragment, container, false);
        initView(rootView);
        initData();
        setAdapter();
        setListener();

        return rootView;
    }

    @Override
    public void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_download_file);
        emptyView = view.findViewById(R.id.data_empty_layout);
        deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.cb_select_all);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);
        // At this point dataList is still empty, so the empty view starts out visible until the
        // first MSG_LOAD_LIST.
        updateEmptyView();
        listView.setEmptyView(emptyView);
    }

    @Override
    public void initData() {
        homePageModel = new HomePageModel(getActivity());
    }

    @Override
    public void setAdapter() {
        // The adapter starts with the same list object as dataList; later loads hand it the new
        // list through setItems.
        adapter = new DownloadListAdapter(getActivity(), dataList);
        listView.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        // Ticking or unticking the select-all box checks or clears every row in the adapter.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.selectAll(isChecked);
            }
        });
        deleteButton.setOnClickListener(this);
        adapter.setOnItemClickListener(new DownloadListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DownloadFileInfoBean bean) {

            }
        });

        // The delete button follows the adapter's count, while the select-all icon follows
        // realCount, a count of only the checked rows whose type is neither 0 nor 1.
        adapter.setOnSelectCountListener(new DownloadListAdapter.OnSelectCountListener() {
            @Override
            public void onSelectCountChanged(int count) {
                // Example: 2 headers and 5 item rows give an adapter count of 7. If all 5 items
                // are checked, realCount is 5, which equals 7 − 2, so the checked icon shows.
                int realCount = 0;
                HashMap<Integer, Boolean> selects = adapter.getCheckedStates();
                if (selects != null && dataList != null && dataList.size() > 0) {
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getType() == 0 || dataList.get(i).getType() == 1) {
                            continue;
                        } else {
                            boolean checked = selects.get(i);
                            realCount = checked ? realCount + 1 : realCount;
                        }
                    }
                } else {
                    realCount = 0;
                }
                if (count > 0) {
                    deleteButton.setEnabled(true);
                    deleteButton.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (count == 0) {
                    deleteButton.setEnabled(false);
                    deleteButton.setBackgroundColor(getResources().getColor(R.color.line_gray));
                }
                // 标题行不计入可选条目
                if (realCount == adapter.getCount() - headerCount )
                    selectAllCheckBox.setButtonDrawable(R.drawable.checkbox_checked_icon);
                else
                    selectAllCheckBox.setButtonDrawable(R.drawable.checkbox_uncheck_icon);
            }
        });
        listView.setOnItemClickListener(itemClickListener);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void onItemAction(DownloadFileInfoBean bean) {
        if (bean == null) {
            return;
        }
        // This is the target path for a restarted download: the script folder for the file id with
        // voice.mp4 appended.
        String path = FileUtil.getScriptFilePath(bean.getFile_id()) + "voice.mp4";
        // If the stored id is not numeric, the parse failure is reported and taskId stays 0 for
        // the pause call.
        int taskId = 0;
        try {
            taskId = Integer.parseInt(bean.getId_string());
        } catch (NumberFormatException nfe) {
            ReportHelper.reportCaughtException(nfe, 1200010);
        }
        // A status of 2 pauses the task, 3 or 5 starts a new download, 4 stops the task, and 6
        // opens the player; any other status does nothing.
        switch (bean.getFile_status()) {
            case 2:
                ScriptDownloadManager.getInstance().pauseTask(taskId);
                break;
            case 3:
            case 5:
                // Tag 7 is the only tag that onTaskStateChanged handles. The new id is written
                // into the bean so that a later pause or delete targets the new task.
                taskId = ScriptDownloadManager.getInstance().startDownload(bean.getFile_url(), path, bean, 7);
                bean.setId_string(String.valueOf(taskId));
                DebugUtils.printLogD("download2", "old download id = " + taskId + " , new download id = " + taskId);
                break;
            case 4:
                ScriptDownloadManager.getInstance().stopTask(bean);
                break;
            case 6:
                QFDIntentUtil.startScriptPlayerActivity(getActivity(), bean.getFile_id(), bean.getFile_name());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The list is re-queried on every resume, which also re-registers the download listener
        // once the result arrives.
        super.onResume();
        DebugUtils.printLogD("czq", "onResume call queryVideoListBySubject ");
        queryDownloadList(subjectName);
    }

    private void registerDownloadListener() {
        ScriptDownloadManager.getInstance().addListener(SettingOfflineDownloadingFileFragment.this);
    }

    /**
     * Sends code 1004 to the bound service. When serviceBound is false, the message is dropped
     * without notice.
     */
    private void sendCancelAllMessage() {
        Message message = Message.obtain();
        message.what = 1004;

        if (serviceBound) {
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends code 1002 under the same bound-only rule as sendCancelAllMessage.
     */
    private void sendStartMessage() {

        Message message = Message.obtain();
        message.what = 1002;

        if (serviceBound) {
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. serviceConnection then fills serviceMessenger
     * asynchronously, so sends made right after binding are skipped.
     */
    private void bindDownloadService(Activity activity) {
        Intent intent = new Intent(activity, DownloadService.class);
        intent.setAction("ACTION_CONNECT");
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * REFRESH_WHAT reaches callbackHandler only once per delete, and only when the reloaded list is
     * empty.
     */
    private void updateEmptyView() {
        // When rows exist, only the empty view is hidden; the pending flag is left set until an
        // empty list arrives.
        if (dataList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            if(pendingEmptyNotify){
                if(callbackHandler != null){
                    callbackHandler.sendEmptyMessage(SettingOfflineDownloadFileMainFragment.REFRESH_WHAT);
                }
                pendingEmptyNotify = false;
            }
            emptyView.setVisibility(View.VISIBLE);
            ((TextView) emptyView.findViewById(R.id.data_empty_text)).setText(context.getString(R.string.no_offline_course));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registrations in onCreate.
        unregisterChangeReceiver();
        unregisterRefreshReceiver();
    }

    /**
     * Needs onCreateView to have run, because it touches deleteLayout, the adapter and listView.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        updateDeleteLayout(this.editMode);
        adapter.setEditMode(this.editMode);
        // Passing true detaches the ListView row listener, so taps in edit mode do not open or
        // toggle downloads.
        setItemClickEnabled(this.editMode);
    }

    private void updateDeleteLayout(boolean editMode) {
        if (editMode) {
            deleteLayout.setVisibility(View.VISIBLE);
            if (dataList.size() == 0) {
                // Select-all is greyed out when edit mode starts on an empty list; MSG_LOAD_LIST
                // enables it again once rows load.
                selectAllCheckBox.setEnabled(false);
            }
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete) {
            // Checked-state keys are adapter positions, which line up with dataList indexes
            // including the header rows. The type-2 check below skips those header rows.
            Map<Integer, Boolean> checkedStates = adapter.getCheckedStates();
            if (checkedStates != null) {
                for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
                    if (entry.getValue()) {
                        if (dataList != null && dataList.size() > 0 && entry.getKey() < dataList.size()) {
                            DownloadFileInfoBean bean = dataList.get(entry.getKey());
                            if (bean.getType() == 2)
                                deleteFileAndRecord(bean);
                        }
                    }
                }
            }
            // The dialog stays up until MSG_DELETE_FILE hides it 500 ms later.
            showProgessDialog(false);
            uiHandler.sendEmptyMessageDelayed(MSG_DELETE_FILE, 500);

        }
    }

    private void deleteFileAndRecord(final DownloadFileInfoBean bean) {
        // A running (2) or waiting (4) download is stopped first. Storing the stop writes its record
        // again, so the record and file go when that write is reported (deleteIfStopped).
        if (bean.getFile_status() == 2 || bean.getFile_status() == 4) {
            stoppedForDelete.add(bean.getFile_id());
            if (bean.getFile_status() == 2) {
                ScriptDownloadManager.getInstance().pauseTask(Integer.parseInt(bean.getId_string()));
            } else {
                ScriptDownloadManager.getInstance().stopTask(bean);
            }
            return;
        }
        // This runs on the pool, so the database delete and the file removal happen off the UI
        // thread and are not awaited by the reload.
        new ThreadPoolTask("deleteFileInfoTask") {
            @Override
            public void doTask(Object obj) {
                if (bean.getFile_status() != 2 && bean.getFile_status() == 4) {
                }
                new DownloadFileDbHelper().deleteScriptFilesInfo(bean.getFile_id());
                //删除文件
                FileUtil.deleteFile(Environment.getExternalStorageDirectory().getPath() + "/TeltarenPad/script/"
                        + bean.getFile_id() + "/voice.mp4");
            }
        }.postShortTask();
    }


    /**
     * Called with the bean of a stored stop, end or failure: a download a delete stopped now loses
     * its record and file, and the list is queried again.
     */
    private void deleteIfStopped(DownloadFileInfoBean bean) {
        // remove returns true only if the id was queued, and it takes out one copy, so each stop
        // queued by a delete triggers at most one deletion.
        if (stoppedForDelete.remove(bean.getFile_id())) {
            deleteFileAndRecord(bean);
            // A fresh MSG_DELETE_FILE hides the dialog, reloads the list and broadcasts again for
            // this late deletion.
            uiHandler.sendEmptyMessageDelayed(MSG_DELETE_FILE, 500);
        }
    }

    public void onPause() {
        super.onPause();
        // Removing the listener while paused means task events that arrive during the pause
        // neither update rows nor trigger deleteIfStopped.
        ScriptDownloadManager.getInstance().removeListener(SettingOfflineDownloadingFileFragment.this);
    }

    /**
     * Orders rows newest first. Example: download dates 200 and 100 compare as −1, so the record
     * dated 200 comes first.
     */
    private Comparator<DownloadFileInfoBean> dateComparator = new Comparator<DownloadFileInfoBean>() {
        @Override
        public int compare(DownloadFileInfoBean o1, DownloadFileInfoBean o2) {
            return compareByDownloadDate(o1, o2);
        }

        int compareByDownloadDate(DownloadFileInfoBean bean1, DownloadFileInfoBean bean2) {
            return bean1.getDownload_date() > bean2.getDownload_date() ? -1 : bean1.getDownload_date() == bean2.getDownload_date() ? 0 : 1;
        }
    };


    /**
     * Example: three rows whose status is not 6 and two rows with status 6 become [header −1, the
     * three rows in query order, header −2, the two rows newest first]. That is seven rows, and
     * headerCount is 2.
     */
    private List<DownloadFileInfoBean> sortDownloadList(List<DownloadFileInfoBean> oldList) {
        List<DownloadFileInfoBean> tempList = new ArrayList<>();
        List<DownloadFileInfoBean> notFinishedList = new ArrayList<>();
        List<DownloadFileInfoBean> finishedList = new ArrayList<>();
        // headerCount is reset on each call, so it always matches the most recent grouping.
        headerCount = 0;
        for (DownloadFileInfoBean bean : oldList) {
            if (bean.getFile_status() == 6) {
                bean.setType(2);
                finishedList.add(bean);
                Collections.sort(finishedList, dateComparator);
            } else {
                bean.setType(2);
                notFinishedList.add(bean);
            }
        }

        if (notFinishedList.size() > 0) {
            DownloadFileInfoBean header1 = new DownloadFileInfoBean();
            header1.setType(0);
            header1.setFile_id("-1");
            notFinishedList.add(0, header1);
            headerCount++;
            tempList.addAll(notFinishedList);
        }

        if (finishedList.size() > 0) {
            DownloadFileInfoBean header2 = new DownloadFileInfoBean();
            header2.setType(1);
            header2.setFile_id("-2");
            finishedList.add(0, header2);
            headerCount++;
            tempList.addAll(finishedList);
        }
        return tempList;
    }

    /**
     * desc:按科目查询视频
     *
     * @param subject 科目
     */
    private void queryDownloadList(final String subject) {

        // A long pool task runs the query and sorting. Only the finished list crosses to
        // uiHandler.
        new ThreadPoolTask("QueryDownloadFileInfoTask") {
            @Override
            public void doTask(Object obj) {

                BundleDbHelper bundleDbHelper = new BundleDbHelper();
                List<DownloadFileInfoBean> resultList = null;
                // If either the subject or the inherited context is null, no message is posted and
                // the shown list stays as it was.
                if (subject != null && SettingOfflineDownloadingFileFragment.this.context != null) {
                    if (!subject.equals(SettingOfflineDownloadingFileFragment.this.context.getString(R.string.course_all))) {
                        resultList = bundleDbHelper.queryDataNoRole(DownloadFileInfoBean.class, "subject_name", subject);
                    } else {
                        resultList = bundleDbHelper.queryForAllNoRole(DownloadFileInfoBean.class);
                    }
                    List<DownloadFileInfoBean> finnalList = resultList;

                    // An empty or null result skips sorting and is posted as is, so no header rows
                    // are added.
                    if (resultList != null && resultList.size() > 0) {
                        finnalList = sortDownloadList(resultList);
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_LOAD_LIST;
                    msg.obj = finnalList;
                    uiHandler.sendMessage(msg);

                }

            }
        }.postLongTask();

    }

    /**
     * Note the inversion: true clears the listener, false restores it.
     */
    private void setItemClickEnabled(boolean isEnabled) {
        if (isEnabled) {
            listView.setOnItemClickListener(null);
        } else {
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    private void registerRefreshReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter("SEND_UPDATE_DOWNLOAD_PAGE_STAT"));
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("SEND_UPDATE_DOWNLOAD_PAGE_STAT");
        intent.putExtra(SUBJECT_NAME_KEY, subjectName);
        // The sender's subject goes with the broadcast so that each receiving page can skip a
        // broadcast that names its own subject.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void registerChangeReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(changeToDownloadReceiver,
                new IntentFilter(BroadCastUtil.CHANGE_TO_DOWNLOAD_PAGE));
    }

    private void unregisterChangeReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changeToDownloadReceiver);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Registered for CHANGE_TO_DOWNLOAD_PAGE, but it takes no action on receipt.
     */
    BroadcastReceiver changeToDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onTaskStateChanged(BaseDownloadTask task, int eventType) {
        // The cast to int assumes getTag(0) holds an Integer. Any other value there throws before the
        // tag check.
        int type = (int) task.getTag(0);
        // 只处理标记为 7 的下载任务
        if (7 == type) {

            if (eventType == 4) {
                if (task.getTag(1) instanceof DownloadFileInfoBean) {
                    DownloadFileInfoBean bean = (DownloadFileInfoBean) task.getTag(1);
                    bean.setFinished_size(task.getSmallFileSoFarBytes());
                    bean.setDownload_speed(task.getSpeed());
                    // The bean held in tag 1 is marked status 2 and given the live byte count and
                    // speed before the row is redrawn.
                    bean.setFile_status(2);
                    adapter.updateProgress(bean);
                }

            } else if (eventType == 7) {
                DebugUtils.printLogD("download2", "completed: url = " + task.getUrl());
                if (task.getTag(1) instanceof DownloadFileInfoBean) {
                    DownloadFileInfoBean bean = (DownloadFileInfoBean) task.getTag(1);
                    adapter.updateStatus(bean);
                    // A download that a delete had stopped may end here, so its record and file
                    // are removed before the re-query.
                    deleteIfStopped(bean);
                    Message message = new Message();
                    message.what = 1014;
                    // uiHandler's 1014 case reloads the list for this subject.
                    uiHandler.sendMessage(message);
                }

            } else if (eventType == 5) {
                if (task.getTag(1) instanceof DownloadFileInfoBean) {
                    DownloadFileInfoBean bean = (DownloadFileInfoBean) task.getTag(1);
                    adapter.updateStatus(bean);
                    deleteIfStopped(bean);
                    Message message = new Message();
                    message.what = 1013;
                    // This is handled by uiHandler's 1013 case, which updates the row status.
                    uiHandler.sendMessage(message);
                }

            } else if (eventType == 6) {
                DebugUtils.printLogD("czq", "ui rec  download pause callback = " + task.getId());
                if (task.getTag(1) instanceof DownloadFileInfoBean) {
                    DownloadFileInfoBean bean = (DownloadFileInfoBean) task.getTag(1);
                    adapter.updateStatus(bean);
                    // Event 6 updates the row and may finish a pending delete, but it posts no
                    // follow-up message.
                    deleteIfStopped(bean);
                }

            } else if (eventType == 3) {
                DebugUtils.printLogD("czq", "ui rec  download pause callback = " + task.getId());
                if (task.getTag(1) instanceof DownloadFileInfoBean) {
                    DownloadFileInfoBean bean = (DownloadFileInfoBean) task.getTag(1);
                    // Event 3 only redraws the row; it never completes a pending delete.
                    adapter.updateStatus(bean);
                }
            }

        }
    }

    @Override
    public void onBeanStateChanged(DownloadFileInfoBean bean, int eventType) {
        DebugUtils.printLogD("czq", "ui rec  download waitting callback = " + bean.getFile_url());
        adapter.updateStatus(bean);
        deleteIfStopped(bean);
    }
}
