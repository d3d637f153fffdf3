/*
 * Shows the upload management list and keeps its records, files and server state in step. onCreate
 * builds the views, using the inflater saved in onAttach, and registers a local refresh receiver
 * that onDestroy removes; onCreateView only returns the prebuilt root. Each onResume starts the
 * upload service if needed, reloads the list through background tasks and, unless a merge is
 * already running, posts a task that repairs and merges recorded clips through
 * dealRepairOrMergeVideo. Adapter callbacks report upload success, progress and repair, merge or
 * sync actions; every database change goes through a posted task. The unfinished, finished and
 * selected lists, editMode and dividerPosition are the state that these tasks, callbacks and
 * refreshListView read and change.
 */
package cn.teltaren.qfd.setting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.UpDownLoadApi;
import cn.teltaren.android.qtapplib.http.api.impl.CourseApiImpl;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.upDownload.UploadVideoInfoReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.media.Mp4Merger;
import cn.teltaren.android.qtapplib.service.MergeFilesService;
import cn.teltaren.android.qtapplib.service.VideoUploadService;
import cn.teltaren.android.qtapplib.thread.ThreadPoolAsyncTask;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.adapter.UploadListAdapter;
import cn.teltaren.qfd.setting.adapter.UploadListAdapter.OnItemActionListener;
import cn.teltaren.qfd.setting.adapter.UploadListAdapter.OnListScrollListener;
import cn.teltaren.qfd.setting.adapter.UploadListAdapter.OnSyncClickListener;
import cn.teltaren.qfd.setting.adapter.UploadListAdapter.OnUploadUpdateListener;
import cn.thinkjoy.common.protocol.ResponseT;
import cn.thinkjoy.startup.blockupload.upload.api.response.JinShanYunUploadResponse;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.justalk.cloud.lemon.MtcMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

/**
 * Description :上传管理
 */
public class SettingUploadManagerRightFragment extends BaseFragment implements View.OnClickListener, OnListScrollListener, OnSyncClickListener, OnItemActionListener, OnUploadUpdateListener {

    /**
     * Action codes for onItemAction, sent by the adapter and by dealRepairOrMergeVideo. Only the
     * first three have a branch there, so a call with any other value, TYPE_SYNC included, starts
     * no database task.
     */
    private static final int TYPE_REPAIR = 1;
    private static final int TYPE_MERGE = 2;
    private static final int TYPE_UPDATE = 3;
    private static final int TYPE_SYNC = 4;


    /**
     * A false flag used in three places: as attachToRoot when inflating the header, to turn off
     * sliding in edit mode, and as the last argument of the progress dialog.
     */
    private static final boolean DISABLED = false;

    private View rootView;
    SwipeMenuListView listView;
    View headerView;
    View emptyView;
    /**
     * 0 is normal mode and 1 is edit mode; onClick switches between them and refreshListView
     * restores red marks only in mode 1.
     */
    int editMode = 0;
    TextView editText;

    private SwipeMenuCreator menuCreator;
    UploadListAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Position that onClick scrolls back to after each refresh in edit mode.
     */
    int selection;
    /**
     * Adapter index where the finished records begin. It is the unfinished count plus one title
     * row, for example 3 when two uploads are unfinished.
     */
    private int dividerPosition = 0;
    List<UpLoadVideoBean> dataList = new ArrayList<>();
    UploadVideoDbHelper dbHelper = null;

    /**
     * finishedList is kept newest first, because onUploadSuccess inserts at index 0;
     * unfinishedList holds positions that match the adapter rows onUploadSuccess receives.
     */
    List<UpLoadVideoBean> finishedList = new ArrayList<>();
    List<UpLoadVideoBean> unfinishedList = new ArrayList<>();
    List<UpLoadVideoBean> pendingList = new ArrayList<>();
    List<UpLoadVideoBean> adapterList = new ArrayList<>();
    /**
     * A copy of finishedList taken in onResume. refreshListView uses it to carry isshowred marks
     * over to the freshly loaded beans by id.
     */
    private List<UpLoadVideoBean> selectedList = new ArrayList<>();

    /**
     * The root is inflated in onCreate, before any container exists, so it must not be attached;
     * onCreateView then hands it out.
     */
    private static final boolean ATTACH_TO_ROOT = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here because onCreate inflates the root with it, and onAttach runs before
        // onCreate.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new UploadVideoDbHelper();
        // Views are built here rather than in onCreateView, so initViews runs once for each
        // fragment instance.
        rootView = inflater.inflate(R.layout.setting_uploadcoursr_layout, null, ATTACH_TO_ROOT);
        initViews(rootView);
        registerRefreshReceiver();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    /**
     * 注册刷新上传列表广播
     */
    private void registerRefreshReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastUtil.REFRESH_SETTING_UPLOAD_LIST);
        // Local broadcast only, so only senders in this process can trigger a refresh.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
    }

    /**
     * 接触广播注册
     */
    private void unregisterRefreshReceiver() {
        // Paired with the registration in onCreate; the receiver field must be the same instance.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    private void initViews(View rootView) {
        listView = (SwipeMenuListView) rootView.findViewById(R.id.uploadcourse_listview);
        emptyView = rootView.findViewById(R.id.data_empty_layout);
        ((TextView)rootView.findViewById(R.id.data_empty_text)).setText("暂无记录");

        // The listView is passed only for layout params. While the header is attached, list
        // positions are one more than the adapter indexes, which scrollToPosition allows for.
        headerView = inflater.inflate(R.layout.upload_manager_head,listView, DISABLED);
        listView.addHeaderView(headerView);
        // adapterList is the adapter's backing list; refreshListView clears and refills it through
        // the adapter.
        adapter = new UploadListAdapter(getActivity(), adapterList);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        adapter.setOnSyncClickListener((OnSyncClickListener) this);
        adapter.setOnItemActionListener((OnItemActionListener) this);
        adapter.setOnUploadUpdateListener((OnUploadUpdateListener) this);

        editText = (TextView) rootView.findViewById(R.id.edit_text);
        editText.setOnClickListener(this);

        // Dividers are removed entirely; the adapter's title rows separate the groups instead.
        listView.setDividerHeight(0);
        listView.setDivider(null);
        // Swipe menus, menu clicks, scrolling and item clicks are handled by separate listener
        // classes that hold this fragment.
        menuCreator = new MenuCreator(this);
        listView.setMenuCreator(menuCreator);
        listView.setOnMenuItemClickListener(new MenuItemClickListener(this));
        listView.setSlide(true);
        adapter.setOnListScrollListener((OnListScrollListener) this);
        listView.setOnScrollListener(new ListScrollListener(this));
        listView.setOnItemClickListener(new ListItemClickListener(this));
    }

    /**
     * 把dip单位转化成px单位
     *
     * @param dp dim单位
     * @return 像素单位
     */
    private int dpToPx(int dp) {
        // Converts using the screen density and truncates, for example 10 dp at density 1.5 gives
        // 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    /**
     * Removes the row at once so the UI updates, then deletes the database row in the background
     * and deletes the video and thumbnail files. The bean is read before the removal because the
     * index stops pointing at it afterwards.
     */
    private void deleteItem(int index) {
        DebugUtils.d("[app]", "删除这一项了");//删除这一项了
        UpLoadVideoBean bean = adapter.getItem(index);
        adapter.getList().remove(index);
        adapter.notifyDataSetChanged();
        if(bean!=null) {
            runDeleteUploadVideoTask(bean.getBaseBeanId());
            try {
                File mediaFileObj = new File(bean.getFilepath());
                if (mediaFileObj.exists()) {
                    mediaFileObj.delete();
                }
                File videoThumbFileObj = new File(bean.getVideothumburl());
                if (videoThumbFileObj.exists()) {
                    videoThumbFileObj.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reloads from the database so the lists and dividerPosition match the deletion.
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The merge service flag is reset each time the screen returns.
        if(MergeFilesService.mergeFlag) {
            MergeFilesService.mergeFlag = false;
        }
        if(!VideoUploadService.isRunning){
            VideoUploadService.start();
        }
        // Takes the snapshot before the reload, so marks made on the old finished beans can be
        // copied onto the new ones.
        selectedList.clear();
        selectedList.addAll(finishedList);
        refreshData();
        // dealRepairOrMergeVideo sets this flag for its whole run, so a second repair pass is not
        // queued while one is in progress.
        if(!AppConstants.isstartmergefileservie.get()) {
            ThreadPoolManager.postAsyncTask(repairAndMergeTask);
        }

    }

    final void refreshData(){
        // The list loads on a pool thread; InitTask takes over from there.
        ThreadPoolManager.postAsyncTask(new InitTask(this, "initTask"));
    }

    final void runGetUploadCourseBeanTask(){
        ThreadPoolManager.postAsyncTask(new GetUploadCourseBeanTask(this, "getUploadCoursebeanTask"));
    }

    /**
     * 刷新上传课程列表广播接收器
     */
    private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

    /**
     * In edit mode, copies isshowred=1 from selectedList onto beans in currentList with the same
     * base id, using a map as an id set. It then shows or hides the header, recomputes
     * dividerPosition, replaces the adapter contents and moves the list's divider position.
     */
    private void refreshListView(List<UpLoadVideoBean> currentList) {
        if(editMode==1){
            if(selectedList!=null && selectedList.size()>0){
                Map<Integer,Integer> selectedMap = new HashMap<>();
                for(UpLoadVideoBean bean: selectedList){
                    if(bean.getIsshowred()==1){
                        selectedMap.put(bean.getBaseBeanId(), bean.getBaseBeanId());
                    }
                }
                if(!selectedMap.isEmpty()){
                    for(UpLoadVideoBean bean: currentList){
                        if(selectedMap.containsKey(bean.getBaseBeanId())){
                            bean.setIsshowred(1);
                        }
                    }
                }
            }
        }
        // The header is present only while unfinished uploads exist; the check against
        // getHeaderViewsCount prevents adding it twice.
        if(listView.getHeaderViewsCount()>0) {
            if (unfinishedList == null || unfinishedList.size() == 0) {
                listView.removeHeaderView(headerView);
            }
        } else {
            if (unfinishedList != null && unfinishedList.size() != 0) {
                listView.addHeaderView(headerView);
            }
        }
        // Unfinished count plus one title row. With 0 unfinished and 4 finished the result is 1,
        // and with both lists empty it stays 0.
        dividerPosition = unfinishedList.size();
        if(unfinishedList.size()>0){
            ++dividerPosition;
        }else if(finishedList.size()>0) {
            ++dividerPosition;
        }
        // Clearing first makes currentList replace the rows instead of being added after them.
        adapter.clear();
        adapter.appendToList(currentList);
        adapter.notifyDataSetChanged();
        listView.setPosition(dividerPosition);
    }

    /**
     * 编辑按钮点击 事件
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Toggles edit mode. Entering it turns off sliding, turns on removal and marks every
        // type-3 record in dataList red; leaving it turns sliding back on and clears those marks.
        // The adapter refreshes and the selection is restored after each matching bean.
        if (v.getId() == R.id.edit_text) {
            if (editMode == 0) {
                editText.setText("完成");
                editMode = 1;
                listView.setSlide(DISABLED);
                listView.setRemove(true);
                editText.setTextColor(getResources().getColor(R.color.app_theme_color));

                for (UpLoadVideoBean bean : dataList) {
                    // Type 3 is the value onUploadSuccess gives a completed upload, so only
                    // finished records are marked.
                    if (3 == bean.getType()) {
                        bean.setIsshowred(1);
                        adapter.refresh();
                        listView.setSelection(selection);
                    }
                }

            } else if (editMode == 1) {
                editText.setText("编辑");
                listView.setSlide(true);
                editMode = 0;
                editText.setTextColor(getResources().getColor(R.color.gray));
                for (UpLoadVideoBean bean : dataList) {
                    if (3 == bean.getType()) {
                        bean.setIsshowred(0);
                        adapter.refresh();
                        listView.setSelection(selection);
                    }
                }
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        // Adds one while the header view occupies the first list position.
        if(listView.getHeaderViewsCount()>0) {
            listView.a(position+1);
        }else{
            listView.a(position);
        }
    }

    /**
     * position is the index of the finished item among the unfinished rows; its adapter row is
     * removed first. With a valid entity, the bean leaves unfinishedList, its video moves to the
     * completed-media directory and the database is updated. A finished title row is added if none
     * exists yet, then the bean is placed right after that title row and synced to the server.
     */
    @Override
    public void onUploadSuccess(int position,JinShanYunUploadResponse.FileEntity entity) {
        adapter.getList().remove(position);
        DebugUtils.d("[app]","回调成功，位置为:"+position);
        if(entity!= null){
            UpLoadVideoBean bean = null;
            try{
                // The bean is looked up in unfinishedList, so adapter positions and that list have
                // to line up.
                if (position >= 0 && position < unfinishedList.size()) {
                    bean = unfinishedList.get(position);
                    DebugUtils.d("[app]", "name:" + bean.getVideoname());
                    unfinishedList.remove(position);
                    if(listView.getHeaderViewsCount()>0) {
                        if (unfinishedList == null || unfinishedList.size() == 0) {
                            listView.removeHeaderView(headerView);
                        }
                    } else {
                        if (unfinishedList != null && unfinishedList.size() != 0) {
                            listView.addHeaderView(headerView);
                        }
                    }
                    String newFilePath = "";
                    String completeDir = FileUtil.getAccountCacheCompleteMediaDir();
                    FileUtil.checkAndMakeDir(completeDir);
                    // Rebuilds the default path from the course id. For course 42 outside debug
                    // mode this is the media dir, then 42/42.mp4; debug mode puts "debug" before
                    // the folder name.
                    if(bean.getFilepath()==null || bean.getFilepath().length()== 0) {
                        bean.setFilepath((ProjectConfig.DEBUG_MODE ? FileUtil.getAccountCacheMediaDir() + "debug" + bean.getCourseid() + "/" : FileUtil.getAccountCacheMediaDir() + bean.getCourseid() + "/") + bean.getCourseid() + ".mp4");
                    }
                    File oldFile = new File(bean.getFilepath());
                    // The file is moved only if it exists; otherwise newFilePath keeps its initial
                    // value and is stored as the new path.
                    if(oldFile.exists()) {
                        DebugUtils.d("[app]","=====upload======oldFilePath="+bean.getFilepath()+",fileName="+ oldFile.getName());
                        File newFileObj = new File(completeDir);
                        DebugUtils.d("[app]","=====upload======newFilePath="+newFileObj.getAbsolutePath()+",fileName="+ newFileObj.getName());
                        FileUtil.moveFileTo(oldFile,newFileObj);
                        newFilePath = completeDir + oldFile.getName();
                        DebugUtils.d("[app]","=====upload======newFilePath="+newFilePath);
                        FileUtil.deleteFile(bean.getFilepath());
                    }
                    bean.setFilepath(newFilePath);
                    bean.setFileUrl(entity.getFileUrl());
                    bean.setFileId(entity.getId());
                    //更新数据库
                    runUpdateFinishedUploadVideoTask(bean.getBaseBeanId(),newFilePath,entity.getFileUrl(),entity.getId(),3, 3, 1,System.currentTimeMillis());
                }
                DebugUtils.d("[app]", "===unfinishList.size()=" + unfinishedList.size() + "," + "divderpositon:" + dividerPosition);
                // The first finished upload also needs a title row (status 0, type 1). j counts
                // the unfinished rows plus the header, so with 2 unfinished and a header the row
                // goes in at index 2.
                if (finishedList == null || finishedList.size() == 0) {//无已完成记录,插一个
                    int j = unfinishedList.size();
                    if(listView.getHeaderViewsCount()>0) {
                        ++j;
                    }
                    DebugUtils.d("[app]","===未包含已完成标题，插入位置=" + j);
                    UpLoadVideoBean b = new UpLoadVideoBean();
                    b.setStatus(0);
                    b.setType(1);
                    if (adapter.getCount() == 0) {
                        adapter.appendToList(b);
                    } else {
                        List<UpLoadVideoBean> list = adapter.getList();
                        list.add(j - 1, b);
                    }
                }
                bean.setIssyncsuc(1);
                bean.setType(3);
                bean.setFinishdt(System.currentTimeMillis());
                // Inserting at the front keeps the newest finished upload first.
                finishedList.add(0,bean);
                // Same rule as in refreshListView. For example, one remaining unfinished upload
                // gives 2, so the bean goes in just after the finished title.
                dividerPosition = unfinishedList.size();
                if(unfinishedList.size()>0){
                    ++dividerPosition;
                }else if(finishedList.size()>0) {
                    ++dividerPosition;
                }
                DebugUtils.d("[app]","===已完成记录，插入位置=" + dividerPosition);
                adapter.getList().add(dividerPosition, bean);
                listView.setPosition(dividerPosition);
                DebugUtils.d("[app]","===============开始同步到服务端=============");
                //启动同步上传状态
                syncUploadVideoInfo(bean);

            }catch (Exception e){
                e.printStackTrace();
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves progress and state changes from the adapter in the background; null beans are ignored.
     */
    @Override
    public void onBeanUpdated(UpLoadVideoBean bean) {
        if(bean!= null){
            DebugUtils.d("[app]", "===update ====name="+bean.getVideoname()+",type=" + bean.getType() + ",status=" + bean.getStatus()+",pecent="+bean.getPercent()+",downloadsize="+bean.getDownloadedfilesize());
            runUpdateVideoTask(bean);
        }
    }

    /**
     * 按类型更新视频记录
     * @param type 1修复 2合并 3更新
     * @param bean 视频记录
     */
    @Override
    public void onItemAction(int type, UpLoadVideoBean bean) {
        if(bean!=null){
            if(type == TYPE_REPAIR) {//修复
                runUpdateIsRepairTask(bean.getBaseBeanId(),bean.getIsrepair());
            }else if(type == TYPE_MERGE){//合并
                runUpdateIsMergeTask(bean.getBaseBeanId(),bean.getIsmarge());
            }else if(type == TYPE_UPDATE){//更新
                runUpdateVideoTask(bean);
            }
        }
    }

    /**
     * 同步上传成功状态
     * @param bean 视频记录
     */
    @Override
    public void onSyncClick(final UpLoadVideoBean bean) {
        // A class that has not ended is ended only after the dialog is confirmed, through
        // FinishClassDialogCallback. Otherwise only unsynced records (issyncsuc 0) start a sync,
        // and records already synced do nothing.
        if(bean.getIsfinishclass()==1){//强制下课并上传一次
            AlertDialogUtil.showAlertDialog(context
                    , "是否确认下课，并上传回放"
                    , null
                    , "取消"
                    , "确定", null, new FinishClassDialogCallback(this, bean)
            );
        }else{
            if(bean.getIssyncsuc()==0) {
                showProgessDialog("", "正在同步...");
                //启动同步上传状态
                syncUploadVideoInfo(bean);
            }
        }
    }

    /**
     * Repairs and merges one course's recorded clips into one mp4, holding the merge flag until
     * the finally block clears it. With all false it decides from the files present; with all true
     * it follows the bean's isrepair and ismarge flags. Returns true on success or when nothing is
     * needed, and posts messages 1, 3 or 4 to handler in the all-true path.
     */
    @Override
    public boolean dealRepairOrMergeVideo(UpLoadVideoBean uploadBean,boolean all) {
        boolean ret = false;
        AppConstants.isstartmergefileservie.set(true);
        if (uploadBean == null) {
            DebugUtils.d("[app]", "====dealRepairOrMargeVideo==mUploadCourseBean is null");
            AppConstants.isstartmergefileservie.set(false);
            return ret;
        }
        // The same directory rule as in onUploadSuccess, so the merged file ends up where upload
        // expects it.
        String mediaDir = ProjectConfig.DEBUG_MODE ? FileUtil.getAccountCacheMediaDir() + "debug" + uploadBean.getCourseid() + "/" : FileUtil.getAccountCacheMediaDir() + uploadBean.getCourseid() + "/";
        DebugUtils.d("[app]", "=======start merge mp4=====");
        long beginTime = System.currentTimeMillis();
        String sysPath = mediaDir;
        // The merger reads filelist.txt from the course directory and writes the course-id mp4
        // file beside it.
        String inputFileName = sysPath + "filelist.txt";
        String outFileName = sysPath + uploadBean.getCourseid() + ".mp4";
        try {
            if (!all) {
                //统计目录下的mp4文件
                File[] files = new File(mediaDir).listFiles();
                File mp4File = null;
                int mp4Count = 0;
                for (File file : files) {
                    if (file.isFile() && file.getName().indexOf(".mp4") != -1) {
                        ++mp4Count;
                        mp4File = file;
                    }
                }
                // A single clip needs no merging. It is renamed to the course-id name, any pending
                // merge mark is cleared, and it is stored with status 1.
                if (mp4Count == 1 && mp4File != null) {
                    //只有一个mp4文件,直接重命名
                    FileUtil.renameFile(mp4File, uploadBean.getCourseid() + ".mp4");
                    if (uploadBean.getIsmarge() != 0) {
                        uploadBean.setIsmarge(0);
                        onItemAction(TYPE_MERGE, uploadBean);
                    }
                    uploadBean.setFilepath(outFileName);
                    uploadBean.setFilesize(new File(outFileName).length());
                    uploadBean.setStatus(1);
                    onItemAction(TYPE_UPDATE, uploadBean);
                    return true;
                }
                //进行视频修复
                if (mp4Count > 1 && MtcMedia.Mtc_MediaFileRecovery(mediaDir) == 0) {
                    //等待修复完成
                    boolean isRepairSuccess = false;
                    int repairTimes = 0;
                    // Checks once a second and gives up after 301 one-second sleeps, so this can
                    // block the calling thread for about five minutes.
                    int repairTimout = 300;
                    do {
                        isRepairSuccess = hasNoRepairFiles(mediaDir);
                        if (!isRepairSuccess) {
                            DebugUtils.d("[app]", "==等待修复完成");
                            ++repairTimes;
                            Thread.sleep(1000);
                        } else {
                            break;
                        }
                    } while (repairTimes <= repairTimout);
                    if (!isRepairSuccess) {
                        return ret;
                    }
                    // The repair mark is cleared and saved before merging, so it stays cleared
                    // even if the merge then fails.
                    uploadBean.setIsrepair(0);
                    onItemAction(TYPE_REPAIR, uploadBean);
                    //合并
                    boolean margeFileResult = Mp4Merger.merge(BaseApplication.getInstance(), inputFileName, outFileName);
                    DebugUtils.d("[app]", " marge video result:" + margeFileResult);
                    // The boolean becomes 0 for success and 1 for failure, so 0 also means no
                    // merge is pending in ismarge.
                    int margeMp4Result = margeFileResult ? 0 : 1;
                    if (margeMp4Result == 0) {
                        uploadBean.setIsmarge(margeMp4Result);
                        onItemAction(TYPE_MERGE, uploadBean);
                        uploadBean.setFilepath(outFileName);
                        uploadBean.setFilesize(new File(outFileName).length());
                        uploadBean.setStatus(1);
                        onItemAction(TYPE_UPDATE, uploadBean);
                        return true;
                    }
                    return false;
                }
                return false;
            }

            // Repair takes priority over merge. A repair that succeeds runs the merge itself, so
            // the ismarge branch runs only when no repair is marked.
            boolean merged = false;
            if (uploadBean.getIsrepair() == 1) {
                DebugUtils.d("[app]", "==dealRepairOrMargeVideo==isrepair=1");
                //进行视频修复
                int recoveryResult = MtcMedia.Mtc_MediaFileRecovery(mediaDir);
                if (recoveryResult == 0) {
                    //等待修复完成
                    boolean isRepairSuccess = false;
                    int repairTimes = 0;
                    int repairTimout = 300;
                    do {
                        isRepairSuccess = hasNoRepairFiles(mediaDir);
                        if (!isRepairSuccess) {
                            DebugUtils.d("[app]", "==等待修复完成");
                            ++repairTimes;
                            Thread.sleep(1000);
                        } else {
                            break;
                        }
                    } while (repairTimes <= repairTimout);
                    if (!isRepairSuccess) {
                        return ret;
                    }
                    uploadBean.setIsrepair(0);
                    onItemAction(TYPE_REPAIR, uploadBean);
                    //合并
                    boolean margeFileResult = Mp4Merger.merge(BaseApplication.getInstance(), inputFileName, outFileName);
                    DebugUtils.d("[app]", " marge video result:" + margeFileResult);
                    int margeMp4Result = margeFileResult ? 0 : 1;
                    if (margeMp4Result == 0) {
                        uploadBean.setIsmarge(margeMp4Result);
                        onItemAction(TYPE_MERGE, uploadBean);
                        uploadBean.setFilepath(outFileName);
                        uploadBean.setFilesize(new File(outFileName).length());
                        uploadBean.setStatus(1);
                        onItemAction(TYPE_UPDATE, uploadBean);
                        merged = true;
                    } else {
                        // Message 4 reports a failed merge and message 3 a failed recovery call;
                        // neither sets ret.
                        handler.sendEmptyMessage(4);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            } else if (uploadBean.getIsmarge() == 1) {
                DebugUtils.d("[app]", "==AppConstants.isstartmergefileservie.get()=" + AppConstants.isstartmergefileservie.get());
                boolean margeFileResult = Mp4Merger.merge(BaseApplication.getInstance(), inputFileName, outFileName);
                DebugUtils.d("[app]", " marge video result:" + margeFileResult);
                int margeMp4Result = margeFileResult ? 0 : 1;
                if (margeMp4Result == 0) {
                    uploadBean.setIsmarge(margeMp4Result);
                    onItemAction(TYPE_MERGE, uploadBean);
                    uploadBean.setFilepath(outFileName);
                    uploadBean.setFilesize(new File(outFileName).length());
                    uploadBean.setStatus(1);
                    onItemAction(TYPE_UPDATE, uploadBean);
                    merged = true;
                } else {
                    handler.sendEmptyMessage(4);
                }
            } else {
                //无需修复或合并
                ret = true;
            }

            // Only a successful merge in this path sends message 1, carrying the course id.
            if (merged) {
                ret = true;
                DebugUtils.d("[app]","====dealRepairOrMargeVideo==filepth="+uploadBean.getFilepath()+",id="+uploadBean.getBaseBeanId()+",name="+uploadBean.getVideoname());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = uploadBean.getCourseid();
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            DebugUtils.d("[app]", e.toString());
        } finally {
            // Runs on every return inside the try as well, so the flag never stays set after this
            // method ends.
            AppConstants.isstartmergefileservie.set(false);
        }
        return ret;
    }

    /**
     * 检测目录中是否还有待修复的.vie/.voe文件
     * @return 没有待修复文件时返回true
     */
    private boolean hasNoRepairFiles(String dirPath){
        // A file whose name contains ".vie" or ".voe" means recovery has not finished with it yet.
        File[] files = new File(dirPath).listFiles();
        for (File file : files) {
            if (file.isFile() && (file.getName().indexOf(".vie") != -1 || file.getName().indexOf(".voe") != -1)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 同步上传视频信息到服务端
     * @param uploadBean 视频记录
     */
    private void  syncUploadVideoInfo(final UpLoadVideoBean uploadBean){
        // Sends the course id, file id, name and URL with status 2; UploadInfoCallback handles the
        // reply. A null bean sends nothing.
        if(uploadBean!= null) {
            UploadVideoInfoReq req = new UploadVideoInfoReq();
            req.setCourseId(uploadBean.getCourseid());
            req.setStatus(2);
            req.setVideoId(uploadBean.getFileId());
            req.setVideoName(uploadBean.getVideoname());
            req.setVideoUrl(uploadBean.getFileUrl());
            BaseRequestT request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
            Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UpDownLoadApi.class).uploadVideoInfo(UserInfoHelper.getToken(), request);
            call.enqueue(new UploadInfoCallback(this,this,call,uploadBean));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops refresh broadcasts from reaching a destroyed fragment.
        unregisterRefreshReceiver();
    }

    /**
     * Created once with the fragment, and the same task object is posted on each onResume that
     * passes the merge-flag check.
     */
    ThreadPoolAsyncTask<Void, Void, Void> repairAndMergeTask = new RepairAndMergeTask(this, "repairAndMargeUploadVideoTask");

    /**
     * Receives messages 1, 3 and 4 from dealRepairOrMergeVideo.
     */
    Handler handler = new MergeHandler(this);

    /**
     * Shows a processing dialog and sets the course's class status to 2; ClassStatusCallback
     * handles the result.
     */
    private void updateClassStatus2(String courseId) {
        showProgessDialog(R.string.processing,R.string.processing,DISABLED);
        CourseApiImpl.getInstance().updateClassStatus(courseId, 2, new ClassStatusCallback(this,this));
    }

    /**
     * 更新上传视频记录
     */
    private void runUpdateUploadVideoTask() {
        // Each run helper wraps one database change in a task and hands it to postLongTask, so the
        // UI thread never waits on the database.
        new UpdateUploadVideoTask(this, "updateUploadVideoTask").postLongTask();
    }

    private void runUpdateTestSyncStatusTask() {
        new UpdateTestSyncStatusTask(this, "updateTestSyncStatusTask").postLongTask();
    }

    /**
     * 执行删除任务
     */
    private void runDeleteUploadVideoTask(int id) {
        new DeleteUploadVideoTask(this, "deleteUploadVideoTask", id).postLongTask();
    }


    /**
     * 视频上传完毕任务执行
     */
    private void runUpdateFinishedUploadVideoTask(int id, String path, String url, int fileid,int status,int state,int issyncsuc,long finishdt) {
        // Carries the finished upload's id, new path, URL, file id, status, state, sync flag and
        // finish time to the database.
        new UpdateFinishedUploadVideoTask(this, "updateFinishedUploadVideoTask", id, path, url, fileid,status,state,issyncsuc,finishdt).postLongTask();
    }

    private void runUpdateVideoTask(final UpLoadVideoBean bean) {
        new UpdateVideoBeanTask(this, "updateUploadVideoTask",bean).postLongTask();
    }

    private void runUpdateIsRepairTask(final int id, final int isRepair) {
        new UpdateIsRepairTask(this, "updateIsRepairUploadVideoTask", id, isRepair).postLongTask();
    }

    private void runUpdateIsMergeTask(final int id, final int isMerge) {
        new UpdateIsMergeTask(this, "updateIsMargeUploadVideoTask", id, isMerge).postLongTask();
    }

    final void runUpdateFinishClassStatusTask(final int id, final int isFinishClass) {
        new UpdateFinishClassStatusTask(this, "updateFinishClassStatusTask", id, isFinishClass).postLongTask();
    }

    final void runUpdateSyncStatusTask(final int id, final int isSync) {
        new UpdateSyncStatusTask(this, "updateSyncStatusTask", id, isSync).postLongTask();
    }
}
