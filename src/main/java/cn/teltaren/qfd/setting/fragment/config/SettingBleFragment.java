/*
 * Lists nearby BLE pen devices and lets the user connect one through a remote pen service.
 * onCreate builds the view and adapter and starts a scan; each scan result from scanCallback
 * becomes a row in deviceAdapter, deduplicated by address, which is kept as the row subtitle. A
 * row's count of 1 marks it connected and 0 not connected. Tapping an unconnected row asks
 * robotService to connect, and the remote callback's onStateChanged later updates rows and saves
 * the address to SharedPreferences. When the service binds, the connected device is restored into
 * the list, or the saved address is reconnected. Every scan started by scanDevices is ended by a
 * StopScanTask posted 20 seconds later on handler.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.view.NoScrollListView;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.adapter.BleDeviceAdapter;
import cn.teltaren.qfd.setting.model.DeviceStatus;
import cn.renrador.model.entity.DeviceEntity;
import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.IRemoteRobotServiceCallback;
import cn.renrador.pen.callback.RemoteCallback;
import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.scan.RobotScanCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SettingBleFragment extends BaseConnectPenServiceFragment implements View.OnClickListener {

    private static String TAG = SettingBleFragment.class.getName();

    // 连接设备时进度
    ProgressDialog progressDialog;
    // 已经连接上的设备
    RobotDevice pairedDevice;
    /**
     * Preferences file that saveConnectedDevice clears on each save, leaving one entry: the device
     * type as a decimal string mapped to the address.
     */
    public static final String LAST_PAIRED_DEVICE_PREFS = "last_paired_device";
    SharedPreferences lastPairedPrefs;
    /**
     * Preferences file holding one address under ADDRESS_KEY; restoreConnectedDevice reconnects to
     * it, and callback state 0 uses it to find the row to deselect.
     */
    public static final String PAIRED_PREFS = "sp_paird";
    public static final String ADDRESS_KEY = "address";
    SharedPreferences pairedPrefs;
    BluetoothAdapter bluetoothAdapter;
    RescanTask rescanTask;
    private LinearLayout backView;
    private TextView titleView;
    private RelativeLayout searchButton;
    private NoScrollListView deviceListView;
    /**
     * Only the Lollipop-and-later scan path filters on this UUID; the older path passes a null
     * filter, so any BLE device can be reported there.
     */
    private final java.util.UUID SERVICE_UUID = UUID
            .fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private BleDeviceAdapter deviceAdapter;
    private ArrayList<DeviceStatus> deviceList = null;
    /**
     * Set when a tap issues a connect request, and cleared by callback states 0, 2 and 6 or by a
     * RemoteException; with connectingAddress it makes a second tap on the same row show a toast
     * instead of reconnecting.
     */
    private boolean connecting = false;
    private String connectingAddress="";
    private TextView searchText;
    /**
     * Library scan wrapper whose getScanCallback supplies the platform callback object passed to
     * both startLeScan and stopScan; found devices arrive in onResult.
     */
    RobotScanCallback scanCallback = new RobotScanCallback(getActivity()) {

        @Override
        public void onResult(BluetoothDevice device, int rssi, boolean isBle)
        {
            // Any result closes the scanning dialog, so it disappears at the first device found
            // rather than when StopScanTask runs.
            SettingBleFragment.this.hidenProgessDialog();
            DeviceEntity deviceEntity = new DeviceEntity(device);
            DebugUtils.d("BleScan", "device:" + deviceEntity.getAddress());
            // Linear dedupe by address against existing subtitles, so a device that advertises
            // repeatedly still yields one row.
            for (int i = 0; i < deviceAdapter.getCount(); i++)
            {
                if (deviceEntity.getAddress().equals(
                        deviceAdapter.getDevice(i).getSubtitle()))
                {
                    return;
                }
            }
            // New rows start unconnected (count 0, unselected), so a tap on them takes the connect
            // branch.
            DeviceStatus deviceStatus = new DeviceStatus();
            deviceStatus.setSubtitle(deviceEntity.getAddress());
            deviceStatus.setTitle(deviceEntity.getName());
            deviceStatus.setCount(0);
            deviceStatus.setSelected(false);
            deviceAdapter.addDevice(deviceStatus);
            deviceAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailed(int errorCode)
        {
            // Failures are only logged; the dialog stays up until a result arrives or StopScanTask
            // closes it.
            DebugUtils.d("BleScan", "onFailed:onFailed");
        }

    };

    /**
     * Delegates to createRemoteCallback, so each call builds a new callback instance.
     */
    @Override
    protected IRemoteRobotServiceCallback.Stub initPenServiceCallback() {
        // 实例化Callback
        return createRemoteCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is inflated in onCreate, which runs before onCreateView in the fragment
        // lifecycle, so the same view object is returned every time.
        return rootView;
    }

    private boolean paused = true;
    /**
     * Schedules StopScanTask; removeCallbacksAndMessages(null) on it drops every pending post, not
     * just one task.
     */
    private Handler handler = new Handler();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews looks up children in rootView, so it must run after this inflate and before
        // deviceListView is used below.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_ble_fragment, null, false);
        initViews();
        deviceAdapter = new BleDeviceAdapter(getActivity(), this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        lastPairedPrefs = getActivity().getSharedPreferences(
                LAST_PAIRED_DEVICE_PREFS, Context.MODE_PRIVATE);
        pairedPrefs = getActivity().getSharedPreferences(PAIRED_PREFS,
                Context.MODE_PRIVATE);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {

                // 判断蓝牙是否打开
                ensureBluetoothEnabled();

                DeviceStatus deviceStatus = deviceAdapter.getDevice(position);
                // Count 0 means the row is not known to be connected; count is compared as a long.
                if (deviceStatus.getCount() == 0L)
                {
                    String deviceAddress = deviceStatus.getSubtitle();
                    // A tap on the row already being connected only shows a toast.
                    if(connectingAddress.equals(deviceAddress)&&connecting){
                        Toast.makeText(getContext(),"正在连接中！", Toast.LENGTH_SHORT).show();
                    }else{
                        // Drops any current connection and stops scanning before the tapped
                        // address is connected.
                        disconnectService();
                        stopScan();
                        connecting = true;
                        connectingAddress = deviceAddress;
                        try {
                            // If the service still reports a connected device, no connect is sent,
                            // yet the row below is still marked selected.
                            if (robotService.getConnectedDevice()==null) {
                                robotService.connectDevice(deviceAddress);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            connecting = false;
                            return;
                        }
                        // Highlights the tapped row right away; count becomes 1 only when callback
                        // state 6 arrives.
                        deviceAdapter.setSelectedPosition(position);
                        deviceAdapter.notifyDataSetChanged();
                    }
                } else
                {

                    // Row already connected: only the selected flag is moved onto every row with
                    // the same address; connecting is set and cleared within this one call.
                    connecting = true;
                    for (int i = 0; i < deviceAdapter.getCount(); i++) {
                        if (deviceStatus.getSubtitle().equals(
                                deviceAdapter.getDevice(i).getSubtitle()))
                        {
                                deviceAdapter.getDevice(i).setSelected(true);
                        } else
                        {
                            {
                                deviceAdapter.getDevice(i).setSelected(false);
                            }
                        }
                    }
                    deviceAdapter.notifyDataSetChanged();
                connecting = false;
                }

            }
        });

        // 扫描外设,放在设备列表中
        scanDevices();
    }

    /**
     * 断开当前连接的设备并取消其选中状态
     */
    public void disconnectPen() {
        // Resets each row whose subtitle equals the connected device's address to unselected with
        // count 0 and clears the adapter's selected position, then asks the service to disconnect
        // and stops scanning.
        try {

            for (int i = 0; i < deviceAdapter.getCount(); i++) {
                if(robotService.getConnectedDevice().getAddress()
                        .equals(deviceAdapter.getDevice(i).getSubtitle())){
                    deviceAdapter.getDevice(i).setSelected(false);
                    deviceAdapter.getDevice(i).setCount(0);
                    deviceAdapter.setSelectedPosition(-1);
                }
            }
                deviceAdapter.notifyDataSetChanged();
                robotService.disconnectDevice();
                stopScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only tells the service to disconnect; rows change later, when the callback reports state 0.
     */
    public void disconnectService(){
        try {
            robotService.disconnectDevice();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
    private void initViews() {
        backView = (LinearLayout) rootView.findViewById(R.id.backView);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes this fragment through the split fragment's manager.
                getSplitFragment().getmBaseFragmentManager().finishFragment();
            }
        });
        searchButton = (RelativeLayout) rootView.findViewById(R.id.search_ble_button);
        searchButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
        titleView.setText("辅助设备");
        deviceListView = (NoScrollListView) rootView.findViewById(R.id.ble_listview);
        searchText = (TextView) rootView.findViewById(R.id.search_ble_text_id);
    }

    /**
     * 服务连接时恢复已经连接的设备
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // Restoring needs the bound service, which is why it happens here rather than in onCreate.
        restoreConnectedDevice();// 拿到远程服务后立马恢复已经连接的设备
    }

    /**
     * 恢复已经连接的设备
     */
    private void restoreConnectedDevice() {
        try {
            RobotDevice connectedDevice = robotService.getConnectedDevice();
            if (connectedDevice!=null)
            {
                // P1设备不显示在列表中
                if (connectedDevice.getDeviceType()!=DeviceType.P1.getValue()){
                        // The restored row is marked connected (count 1, selected), so tapping it
                        // takes the reselect branch, and onResult's dedupe drops later scan
                        // results for this address.
                        DeviceStatus deviceStatus = new DeviceStatus();
                        deviceStatus.setSubtitle(connectedDevice.getAddress());
                        deviceStatus.setTitle(connectedDevice.getName());
                        deviceStatus.setCount(1);
                        deviceStatus.setSelected(true);
                        deviceAdapter.addDevice(deviceStatus);
                        deviceAdapter.notifyDataSetChanged();
                    }
            } else
            {
                    // No connected device: reconnect to the saved address, where an empty string
                    // means none was saved; the outcome arrives through onStateChanged.
                    if (!pairedPrefs.getString(ADDRESS_KEY, "").isEmpty())
                    {
                        String address = pairedPrefs
                                .getString(ADDRESS_KEY, "");
                            robotService.connectDevice(address);
                    }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopScan()
    {
        // The platform stops a scan only for the callback object it was started with, so this
        // reads the same object startLeScan used.
        Object platformCallback = scanCallback.getScanCallback();
        if (platformCallback != null)
        {
            // API 21 and later use BluetoothLeScanner, API 18 to 20 the adapter's LE scan, and
            // older versions do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // getBluetoothLeScanner can return null while Bluetooth is off, hence the check
                // before stopping.
                if (bluetoothAdapter != null
                        && bluetoothAdapter.getBluetoothLeScanner() != null)
                {
                    bluetoothAdapter
                            .getBluetoothLeScanner().stopScan(
                            (ScanCallback) platformCallback);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                if (bluetoothAdapter != null)
                {
                    bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) platformCallback);
                }
            }
        }
    }

    /**
     * 注册一个远程调用实现类
     *
     * @return 远程回调
     */
    protected RemoteCallback createRemoteCallback() {

        // Only onStateChanged acts on service events; the other overrides are empty.
        return new RemoteCallback(getActivity()) {

            @Override
            public void onStateChanged(int state, String stateMessage) {
                DebugUtils.d("BleScan", "iiiiiiiiii:" + state);
                String address = null;
                // State 0 clears the saved address's row, state 2 only clears connecting, state 6
                // reads the connected device and updates the list, and any other state is ignored.
                switch (state) {
                    case 0:
                        // 取消已保存设备的选中状态
                        hidenProgessDialog();
                        connecting = false;

                        // The row cleared is the one matching the saved address, which stays
                        // stored, so restoreConnectedDevice may reconnect it later; with nothing
                        // saved the list is untouched.
                        if (!pairedPrefs.getString(ADDRESS_KEY, "").isEmpty()) {
                            address = pairedPrefs
                                    .getString(ADDRESS_KEY, "");
                        }

                        if (address != null) {
                            for (int i = 0; i < deviceAdapter.getCount(); i++) {
                                if (address.equals(deviceAdapter.getDevice(i).getSubtitle())) {
                                    deviceAdapter.getDevice(i).setSelected(false);
                                    deviceAdapter.getDevice(i).setCount(0);
                                    deviceAdapter.setSelectedPosition(-1);
                                }
                            }
                            deviceAdapter.notifyDataSetChanged();
                        }

                        break;
                    case 2:
                        connecting = false;
                        break;
                    case 6:
                        // 读取已连接的设备并更新列表
                        connecting = false;
                        RobotDevice connectedDevice;
                        try {
                            connectedDevice = robotService.getConnectedDevice();
                            if (connectedDevice != null) {
                                hidenProgessDialog();
                                pairedDevice = connectedDevice;
                                // Only positive device types are handled: P1 hides the search
                                // button, and any other type is saved and marked in the list.
                                if (connectedDevice.getDeviceType() > 0) {
                                    if (connectedDevice.getDeviceType()==DeviceType.P1.getValue()){
                                        searchButton.setVisibility(View.GONE);

                                    }else {
                                        saveConnectedDevice(connectedDevice,
                                                connectedDevice.getName(),
                                                connectedDevice.getAddress());
                                        // Leaves exactly one row connected: with rows A (count 1)
                                        // and B (count 0) and B now connected, A becomes 0 and
                                        // unselected, B becomes 1 and selected, and the selected
                                        // position becomes 1.
                                        boolean isUpdate = false;
                                        for (int i = 0; i < deviceAdapter.getCount(); i++) {
                                            if (connectedDevice.getAddress().equals(
                                                    deviceAdapter.getDevice(i).getSubtitle())) {
                                                deviceAdapter.getDevice(i).setSelected(true);
                                                deviceAdapter.getDevice(i).setCount(1);
                                                deviceAdapter.setSelectedPosition(i);
                                                isUpdate = true;
                                            } else {
                                                deviceAdapter.getDevice(i).setSelected(false);
                                                deviceAdapter.getDevice(i).setCount(0);
                                            }
                                        }
                                        // The device may have no row yet, for example when it was
                                        // reconnected from the saved address before any scan, so a
                                        // connected row is appended.
                                        if (isUpdate == false) {
                                            DeviceStatus deviceStatus = new DeviceStatus();
                                            deviceStatus.setSubtitle(connectedDevice.getAddress());
                                            deviceStatus.setTitle(connectedDevice.getName());
                                            deviceStatus.setCount(1);
                                            deviceStatus.setSelected(true);
                                            deviceAdapter.addDevice(deviceStatus);
                                        }
                                        deviceAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPenServiceError(String error) {
            }

            @Override
            public void onSyncProgress(String filePath, int progress, int totalBytes) {
            }

            @Override
            public void onOffLineNoteHeadReceived(String userInfo) {
            }

            @Override
            public void onOffLineNoteSyncFinished(String guid, byte[] content) {
            }

            @Override
            public void onPenPositionChanged(int x, int y, int pressure, int tilt, byte color) {
            }

            @Override
            public void onRobotKeyEvent(int event) {
            }

            @Override
            public void onUpdateFirmwareProgress(int progress, int total) {
            }

            @Override
            public void onUpdateFirmwareFinished() {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops scanning and pending adapter removals, but handler posts stay queued; onDestroy
        // removes them.
        super.onPause();
        paused = true;
        stopScan();
        deviceAdapter.cancelPendingRemovals();
    }

    @Override
    public void onClick(View v) {
        // The search button starts a fresh scan, which also restarts the 20-second stop timer.
        if (v.getId() == R.id.search_ble_button) {
            scanDevices();
        }
    }

    /**
     * Ends a scan started by scanDevices when its 20-second delay expires and closes the dialog.
     */
    class StopScanTask implements Runnable {

        public StopScanTask() {
        }

        @Override
        public void run() {
            DebugUtils.d("BleScan", "stopscan,closedialog");
            stopScan();
            hidenProgessDialog();
        }
    }

    /**
     * Repeats the pause cleanup. stopScan and cancelPendingRemovals are called again here, and
     * pending stop tasks are removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping every handler post keeps a queued StopScanTask from running after the fragment
        // is gone.
        handler.removeCallbacksAndMessages(null);
        stopScan();
        deviceAdapter.cancelPendingRemovals();
    }

    /**
     * Closes the dialog and runs scanDevices again, which repeats the Bluetooth and permission
     * checks and posts a new stop timer.
     */
    class RescanTask implements Runnable {

        public RescanTask() {
        }

        @Override
        public void run() {
            hidenProgessDialog();
            scanDevices();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 用户已打开蓝牙
        if (resultCode == Activity.RESULT_OK
                && requestCode == 11) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    public void scanDevices() {
        // A null default adapter means the device has no Bluetooth, so the fragment closes.
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(),
                    "对不起，您的设备不支持蓝牙,即将退出", Toast.LENGTH_SHORT).show();
            getSplitFragment().getmBaseFragmentManager().finishFragment();
            return;
        } else {
            // When Bluetooth is off the enable request is started and this method returns without
            // scanning.
            if (!bluetoothAdapter.isEnabled()) {
                final Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 11);
                return;
            }
        }

        // Both permissions must be granted; if either is missing they are requested and this call
        // starts no scan.
        if (ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat
                    .requestPermissions(
                            getActivity(),
                            new String[]{
                                    Manifest.permission.BLUETOOTH_ADMIN,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            0);
        } else
        {

            showProgessDialog(true);
            StopScanTask stopScanTask = new StopScanTask();
            // Clearing earlier posts makes a repeated search restart the window: searches at 0 s
            // and 15 s stop the scan at 35 s, not at 20 s.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(stopScanTask, 20000L);
            startLeScan();
        }
    }

    /**
     * Unlike scanDevices, this only prompts and reports nothing back, so callers continue whatever
     * the outcome.
     */
    public void ensureBluetoothEnabled() 	{
        if (bluetoothAdapter == null)
        {
            Toast.makeText(getActivity(),
                    "对不起，您的设备不支持蓝牙,即将退出", Toast.LENGTH_SHORT).show();
            getSplitFragment().getmBaseFragmentManager().finishFragment();
        } else
        {
            if (!bluetoothAdapter.isEnabled())
            {
                final Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 11);
            }
        }

    }

    /**
     * Starts a BLE scan with the callback object the scanner library supplies. The same object
     * must be handed to stopScan, so both methods read it from scanCallback. If the library
     * returns null, no scan starts.
     */
    public void startLeScan()
    {
        // Reads the same callback object as stopScan, which must be given the object the scan was
        // started with; if the library returns null, no scan starts.
        Object platformCallback = scanCallback.getScanCallback();
        if (platformCallback != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Low-latency mode with a service UUID filter, so only devices advertising
                // SERVICE_UUID are reported.
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                List<ScanFilter> filters = new ArrayList<>();
                filters.add(new ScanFilter.Builder()
                        .setServiceUuid(new ParcelUuid(SERVICE_UUID)).build());
                bluetoothAdapter
                        .getBluetoothLeScanner()
                        .startScan(filters,
                                settings,
                                (ScanCallback) platformCallback);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                // The legacy scan passes null for the UUID filter, so it reports every BLE device.
                bluetoothAdapter.startLeScan(null,
                        (BluetoothAdapter.LeScanCallback) platformCallback);
            }
        }
    }

    /**
     * Writes two stores: pairedPrefs gets the address under ADDRESS_KEY, and lastPairedPrefs is
     * cleared and then holds the device type mapped to the address, e.g. type 3 and address X give
     * {"3": X}. With an empty address, lastPairedPrefs is still cleared and pairedPrefs is left as
     * it was.
     */
    private void saveConnectedDevice(RobotDevice device, String name,
                                     String deviceAddress) {
        SharedPreferences.Editor editor = lastPairedPrefs.edit()
                .clear();
        if (!TextUtils.isEmpty(deviceAddress)) {
            pairedPrefs.edit()
                    .putString(ADDRESS_KEY, deviceAddress)
                    .apply();
            editor.putString(String.valueOf(device.getDeviceType()),
                    deviceAddress);
        }
        editor.apply();
    }

    private void showProgressDialog(String msg){
        // Indeterminate dialog with an empty title and msg followed by an ellipsis; the reference
        // in progressDialog is replaced.
        progressDialog = ProgressDialog.show(getActivity(), "", msg
                + "……", true);
    }
}
