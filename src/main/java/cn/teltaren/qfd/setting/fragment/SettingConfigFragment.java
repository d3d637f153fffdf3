/*
 * Builds the settings screen: its view is inflated once in onCreate, each settings row opens a
 * sub-page in the split layout, and the Bluetooth row's status text follows the pen service. When
 * the pen service binds, a pen address saved in preferences is reconnected unless a device is
 * already connected, and the state callback saves each newly connected device's address back to
 * those preferences. In debug builds a long press on the exit row opens a dialog that records an
 * upload entry in the database and then starts merging that course's cached recording. That merge
 * is handed from a pool thread to a handler that starts MergeFilesService, and any BLE scan held
 * by scanCallback is stopped on pause and destroy.
 */
package cn.teltaren.qfd.setting.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.ParamteClass;
import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.service.MergeFilesService;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.config.SettingAboutQFDFragment;
import cn.teltaren.qfd.setting.fragment.config.SettingAcountManagerFragment;
import cn.teltaren.qfd.setting.fragment.config.SettingBleFragment;
import cn.teltaren.qfd.setting.fragment.config.SettingClearManagerFragment;
import cn.teltaren.qfd.setting.fragment.config.SettingLimitManagerFragment;
import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.IRemoteRobotServiceCallback;
import cn.renrador.pen.callback.RemoteCallback;
import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.scan.RobotScanCallback;

/**
 * 设置页面
 */
public class SettingConfigFragment extends BaseConnectPenServiceFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Name of the preferences file in which saveDevice keeps one entry, keyed by the device type
     * number, holding the last connected address.
     */
    public static final String LAST_PAIRED_DEVICE = "last_paired_device";
    /**
     * Name of the preferences file whose single ADDRESS_KEY entry is what reconnectSavedDevice
     * connects to.
     */
    public static final String SP_PAIRED = "sp_paird";
    public static final String ADDRESS_KEY = "address";
    private static String TAG = SettingConfigFragment.class.getName();

    @Override
    protected IRemoteRobotServiceCallback.Stub initPenServiceCallback() {
        // Gives the base class the callback built by createRemoteCallback, so pen state changes
        // reach bleStatusText.
        return createRemoteCallback();
    }

    /**
     * Inflated once in onCreate and returned unchanged by onCreateView, so every view field below
     * is found from it before the fragment's view is attached.
     */
    private View              rootView;
    private SplitFragment     splitFragment;
    private RelativeLayout    accountLayout;
    private RelativeLayout    limitLayout;
    private RelativeLayout    clearLayout;
    private RelativeLayout    aboutLayout;
    private RelativeLayout    bleLayout;
    private LinearLayout      exitLayout;
    private TextView          cacheSizeText;//缓存大小的文本
    private TextView          bleStatusText;//蓝牙状态文本
    /**
     * Each sub-page field is replaced by a new instance on every click of its row in onClick.
     */
    SettingAcountManagerFragment        accountFragment;
    SettingLimitManagerFragment         limitFragment;
    SettingClearManagerFragment         clearFragment;
    SettingBleFragment                  bleFragment;
    SettingAboutQFDFragment             aboutFragment;
    SharedPreferences lastPairedPrefs;
    SharedPreferences pairedPrefs;
    /**
     * Set on state 6 to whatever device the service reports, including devices that saveDevice is
     * not called for.
     */
    RobotDevice lastDevice;
    BluetoothAdapter bluetoothAdapter;

    /**
     * Filled from the debug upload dialog when OK passes validation, then read by startVideoMerge;
     * the values persist between uses of the dialog.
     */
    String courseId="";
    String  courseTitle="";
    String videoThumb="";
    LinearLayout    bleIdLayout;
    View uploadLayout;
    /**
     * Both are created lazily on the first debug long press and reused afterward, so the OK
     * listener is attached only once.
     */
    Dialog uploadDialog;

    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate instead of inflating here; onCreate always runs
        // before onCreateView in the fragment lifecycle.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no container yet at this point, so the layout is inflated without a parent.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_config_fragment, null, false);//加载碎片布局
        initViews();
        // The default adapter is null on hardware without Bluetooth, which is why stopScan checks
        // it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        lastPairedPrefs = getActivity().getSharedPreferences(LAST_PAIRED_DEVICE, Context.MODE_PRIVATE);
        pairedPrefs = getActivity().getSharedPreferences(SP_PAIRED, Context.MODE_PRIVATE);

        // Listeners are bound only after initViews because they attach to the layouts it found.
        bindListeners();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // The base class handles the binding first, and reconnectSavedDevice still returns early
        // if robotService is null.
        reconnectSavedDevice();
    }

    /**
     * If a device is already connected, the text is set to connected unless it is a P1 device, in
     * which case the text is left as is. If none is connected and saveDevice stored an address,
     * the service is asked to connect to it; the outcome arrives later through onStateChanged, not
     * here.
     */
    private void reconnectSavedDevice() {
        if (robotService == null) return;

        try {
            RobotDevice connectedDevice = robotService.getConnectedDevice();
            if (connectedDevice != null) {
                if (connectedDevice.getDeviceType() != DeviceType.P1.getValue())
                    bleStatusText.setText("已连接");
            } else if (!pairedPrefs.getString(ADDRESS_KEY, "").isEmpty()) {
                String address = pairedPrefs.getString(ADDRESS_KEY, "");
                robotService.connectDevice(address);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every entry in the last-paired file; when the address is non-empty it is written
     * under ADDRESS_KEY in the paired file and under the device type as a string in the
     * last-paired file, e.g. a type-3 device at address A leaves exactly one entry "3" = A. With
     * an empty address the paired file is untouched, yet the last-paired file is still emptied
     * because the cleared editor is applied either way.
     */
    private void saveDevice(RobotDevice device, String pen, String address) {
        SharedPreferences.Editor editor = lastPairedPrefs.edit().clear();
        if (!TextUtils.isEmpty(address)) {
            pairedPrefs.edit().putString(ADDRESS_KEY, address).apply();
            editor.putString(String.valueOf(device.getDeviceType()), address);
        }
        editor.apply();
    }


    /**
     * Only onStateChanged does any work; the other callbacks are left empty, so this page reacts
     * to connection state alone.
     */
    protected RemoteCallback createRemoteCallback() {
        return new RemoteCallback(getActivity()) {
            @Override
            public void onPenPositionChanged(int x, int y, int f, int angle, byte offset) {
            }

            @Override
            public void onStateChanged(int state, String msg) {
                // Only states 6, 0 and 2 change anything and every other state is ignored; 0 shows
                // not connected, 2 shows connected, and 6 fetches the connected device to save and
                // show it.
                switch (state) {
                    case 6:
                        try {
                            RobotDevice device = robotService.getConnectedDevice();
                            if (device != null) {
                                lastDevice = device;
                                // A device type of zero or less, or P1, is neither saved nor shown
                                // as connected, so such a device is not reconnected on the next
                                // bind.
                                if (device.getDeviceType() > 0 && device.getDeviceType() != DeviceType.P1.getValue()) {

                                    saveDevice(device, device.getName(), device.getAddress());
                                    bleStatusText.setText("已连接");
                                }
                            }
                        } catch (RemoteException e) {
                            // A failed remote call only prints the trace and leaves the status
                            // text unchanged.
                            e.printStackTrace();
                        }
                        break;
                    case 0:
                        bleStatusText.setText("未连接");
                        break;
                    case 2:
                        bleStatusText.setText("已连接");
                        break;
                }
            }

            @Override
            public void onOffLineNoteHeadReceived(String s) {
            }

            @Override
            public void onSyncProgress(String s, int i, int i1) {

            }

            @Override
            public void onOffLineNoteSyncFinished(String s, byte[] bytes) {

            }

            @Override
            public void onPenServiceError(String s) {

            }

            @Override
            public void onUpdateFirmwareFinished() {

            }

            @Override
            public void onUpdateFirmwareProgress(int i, int i1) {

            }

            @Override
            public void onRobotKeyEvent(int keyCode) {

            }
        };
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The shared action bar's back control is hidden and its title set for this page.
        LinearLayout backbLinearLayout = (LinearLayout) rootView.findViewById(R.id.backView);
        backbLinearLayout.setVisibility(View.GONE);
        TextView title = (TextView) rootView.findViewById(R.id.actionbar_title);
        title.setText("设置");
        accountLayout = (RelativeLayout) rootView.findViewById(R.id.rl_accout);
        limitLayout = (RelativeLayout) rootView.findViewById(R.id.rl_limmit);
        clearLayout = (RelativeLayout) rootView.findViewById(R.id.rl_clear);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.rl_about);
        exitLayout = (LinearLayout) rootView.findViewById(R.id.ll_exit);
        cacheSizeText = (TextView) rootView.findViewById(R.id.tv_cache_size);
        bleLayout = (RelativeLayout) rootView.findViewById(R.id.ble_enter);
        bleStatusText = (TextView) rootView.findViewById(R.id.ble_status_text);
        bleIdLayout = (LinearLayout) rootView.findViewById(R.id.ble_linear_id);
        // The pen ID row is shown only for role 1; every other role hides it.
        if (UserInfoHelper.getUserInfo().getRole()==1){
            bleIdLayout.setVisibility(View.VISIBLE);
        }else {
            bleIdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the exit row also gets a long-click listener, which onLongClick uses for the debug
     * upload dialog.
     */
    private void bindListeners() {
        accountLayout.setOnClickListener(this);
        limitLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        exitLayout.setOnLongClickListener(this);
        bleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row creates a fresh sub-page and asks it to show itself in the split fragment
        // through ShowSubfragment with false; the exit row only shows the exit dialog, and
        // unlisted ids are ignored.
        int i = v.getId();

        if(i == R.id.rl_accout){
            accountFragment = new SettingAcountManagerFragment();
            accountFragment.ShowSubfragment(getSplitFragment(), accountFragment, false);
        }else if(i == R.id.rl_limmit){
            limitFragment = new SettingLimitManagerFragment();
            limitFragment.ShowSubfragment(getSplitFragment(), limitFragment, false);
        }else if(i == R.id.rl_clear){
            clearFragment = new SettingClearManagerFragment();
            clearFragment.ShowSubfragment(getSplitFragment(), clearFragment, false);
        }else if(i == R.id.rl_about){
            aboutFragment = new SettingAboutQFDFragment();
            aboutFragment.ShowSubfragment(getSplitFragment(), aboutFragment, false);
        }else if(i == R.id.ll_exit){
            AlertDialogUtil.showExitDialog(getContext());
        }else if(i == R.id.ble_enter){
            bleFragment = new SettingBleFragment();
            bleFragment.ShowSubfragment(getSplitFragment(), bleFragment, false);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Outside DEBUG_MODE this returns false, so the press is not consumed and the exit row's
        // normal click still fires; in debug mode it consumes the press and shows the dialog.
        if (ProjectConfig.DEBUG_MODE) {
            if (null==uploadDialog){
                uploadDialog=new Dialog(getContext());
            }
            if (null==uploadLayout){
                uploadLayout= LayoutInflater.from(getContext()).inflate(R.layout.setting_upload_video_layout,null);
                uploadDialog.setContentView(uploadLayout);
                uploadLayout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        courseId=((EditText)uploadLayout.findViewById(R.id.etCourseid)).getText().toString();
                        courseTitle=((EditText)uploadLayout.findViewById(R.id.etCourseTitle)).getText().toString();
                        // Both id and title must be non-blank after trimming; otherwise a toast
                        // asks for them and the dialog stays open with its input kept.
                        if (0==courseId.trim().toString().length()||0==courseTitle.trim().toString().length()){
                            ToastUtils.toastLong(getContext(),"请填写好课程id和课程名称");
                        }else {
                            videoThumb=((EditText)uploadLayout.findViewById(R.id.etCourseVideoThumb)).getText().toString();
                            UploadVideoDbHelper dbHelper=new UploadVideoDbHelper();
                            UpLoadVideoBean bean=new UpLoadVideoBean();
                            // The fixed type, status and flag values are stored as given; an
                            // insert result of 1 sends a broadcast so the upload list refreshes,
                            // while any exception is only logged.
                            try {
                                bean.setCourseid(courseId);
                                bean.setVideoname(courseTitle);
                                bean.setVideothumburl(videoThumb);
                                bean.setType(2);
                                bean.setStatus(2);
                                bean.setIsrepair(1);
                                bean.setIsmarge(1);
                                bean.setIsfinishclass(1);
                                if (1==dbHelper.InsertUpLoadVideoBean(bean)){
                                    BroadCastUtil.sendRereshSettingUploadListBroadCast();
                                }
                            }catch (Exception e){
                                DebugUtils.d("dbg",e.toString());
                            }
                            // The merge starts whether or not the insert succeeded, using the
                            // courseId and videoThumb just read.
                            startVideoMerge();
                            uploadDialog.dismiss();
                            ToastUtils.toastLong(getContext(),"开始上传"+courseId+":"+courseTitle+"  视频");
                        }
                    }
                });
            }
            uploadDialog.show();
            return true;

        }
        return false;
    }

    /**
     * 开始视频合并
     */
    private ThreadPoolTask mergeTask = new ThreadPoolTask("stopRecordDoodleVideo") {
        @Override
        public void doTask(Object parameter) {
            // Runs on a pool thread and only forwards its parameter, with videoFilePath
            // overwritten by an empty string, as message 1 to mergeHandler, so the service is
            // started from the handler's thread rather than from the pool.
            ParamteClass paramteClass = (ParamteClass) parameter;
            paramteClass.setVideoFilePath("");//合并文件的路径
            Message message = new Message();
            message.obj = paramteClass;
            message.what = 1;
            mergeHandler.sendMessage(message);
        }
    };
    /**
     * Built with the no-argument constructor, it delivers on the looper of the thread that
     * constructs the fragment. Message 1 copies the course bean, folder path, thumbnail and video
     * path from ParamteClass into extras for MergeFilesService; other message codes are ignored.
     */
    private Handler mergeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ParamteClass paramteClass = (ParamteClass) msg.obj;
                DebugUtils.d("dbg", "go merger mp4");
                Intent intent = new Intent(BaseApplication.getInstance(), MergeFilesService.class);//启动合并服务
                intent.putExtra("bean", paramteClass.getmCourseBean());
                intent.putExtra("filepath", paramteClass.getFilepath());//视频文件夹
                intent.putExtra("mVideoThumb", paramteClass.getmVideoThumb());//视频封面
                intent.putExtra("videoFilePath", paramteClass.getVideoFilePath());
                BaseApplication.getInstance().startService(intent);
            }
        }
    };
    /**
     * Resets the course's finish-class status to 0 in the database, builds a course object
     * carrying only courseId, and points the merge at that course's incomplete media cache folder.
     * The one shared mergeTask receives this parameter and is posted to the short-task pool,
     * leading from mergeTask to mergeHandler to the service.
     */
    private void startVideoMerge() {

        UploadVideoDbHelper videoDbHelper = new UploadVideoDbHelper();
        videoDbHelper.updateFinishClassStatus(courseId, 0);
        OTMScheduleDto penCourseBean = new OTMScheduleDto();

        penCourseBean.setCourseId(courseId);

        String filepath = FileUtil.getAccountCacheUncompleteMediaDir(courseId);

        /**
         * 开始视频合并
         */
        ParamteClass paramteClass = new ParamteClass();
        paramteClass.setFilepath(filepath);//录屏的视频路径
        paramteClass.setmCourseBean(penCourseBean);
        paramteClass.setmVideoThumb(videoThumb);
        mergeTask.setParameter(paramteClass);
        ThreadPoolManager.postShortTask(mergeTask);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on destroy as well as pause; stopScan does nothing when scanCallback holds no
        // platform callback.
        stopScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScan();
    }

    public void disconnectRobot() {
        try {
            // Asks the service to drop the current pen; a RemoteException is only printed.
            robotService.disconnectDevice();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopScan() {
        // From Lollipop the scan is stopped through the BLE scanner after checking the adapter and
        // scanner for null; from Jelly Bean MR2 up to Lollipop the older stopLeScan is used; below
        // that nothing happens. The held object is cast to whichever callback type the running API
        // level uses.
        Object scanCallback = this.scanCallback.getScanCallback();
        if (scanCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null)
                    bluetoothAdapter.getBluetoothLeScanner().stopScan((ScanCallback) scanCallback);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
            }
        }
    }

    /**
     * Scan results and failures are ignored; this callback is kept so stopScan can stop the scan.
     */
    RobotScanCallback scanCallback = new RobotScanCallback(getActivity()) {
        @Override
        public void onResult(BluetoothDevice bluetoothDevice, int rssi, boolean nearDevice) {
        }

        @Override
        public void onFailed(int errorCode) {

        }
    };

}
