/*
 * Drives the pen page through Robolectric's Bluetooth shadows with a simulated BlePen. Before each
 * test it grants permissions, enables the adapter, switches on a pen at ADDRESS and queues a scan
 * result for it. After each test all pens are switched off. penPage opens the settings list, which
 * binds the pen service kept in SettingTestSupport.penService, and hands back that list's status
 * text. The main looper is idled after taps so connection callbacks reach the page before the
 * checks.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.ble.BlePen;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.adapter.BleDeviceAdapter;
import cn.teltaren.qfd.setting.fragment.SettingConfigFragment;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;

import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.open;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openConfig;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pen page, opened from the settings list: the scan lists the stand-in pen, a tap connects it,
 * the row's button disconnects it; the settings list shows the pen's state.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingBleFragmentTest {
    /**
     * One address serves the device, the scan result and the paired-address preferences.
     */
    static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    /**
     * The pen for the current test; failedConnectionIsTriedAgain switches on a new one mid-test.
     */
    BlePen pen;

    @Before
    public void switchPenOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions for both older and newer Bluetooth checks are granted so neither blocks the
        // scan or connect.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Battery 80 is the level the service later reports for the connected device.
        pen = BlePen.switchOn(ADDRESS, "pen-one", DeviceType.P7.getValue(), 80);
        // The pen advertises its service (6e400001-b5a3-f393-e0a9-e50e24dcca9e) and name.
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The device name must equal pen.name for the row title to read pen-one.
        shadowOf(device).setName(pen.name);
        // The record is parsed from these raw advertising bytes and queued on the shadow scanner
        // with RSSI -50 and timestamp 0.
        byte[] advert = {2, 0x01, 0x06, 17, 0x07,
                (byte) 0x9e, (byte) 0xca, (byte) 0xdc, 0x24, 0x0e, (byte) 0xe5, (byte) 0xa9, (byte) 0xe0,
                (byte) 0x93, (byte) 0xf3, (byte) 0xa3, (byte) 0xb5, 0x01, 0x00, 0x40, 0x6e};
        ((ShadowBluetoothLeScanner) Shadow.extract(adapter.getBluetoothLeScanner()))
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advert), -50, 0));
    }

    @After
    public void switchPenOff() {
        // Switches off every pen, including one switched on again during the test.
        BlePen.switchOffAll();
    }

    /** The settings list of a signed-in student; its pen row opens the pen page. */
    private static SettingBleFragment penPage(Activity host, TextView[] state) throws Exception {
        // state is an out parameter, because the settings list's status text is captured before
        // the pen page takes over the pane.
        openSettings(host, R.id.setting_account_info_realname_id);
        SettingConfigFragment settings = openConfig(host);
        state[0] = settings.getView().findViewById(R.id.ble_status_text);
        return open(host, settings.getView().findViewById(R.id.ble_enter), SettingBleFragment.class);
    }

    @Test
    public void scanConnectDisconnect() throws Exception {
        Activity host = mainAs("13800000001", "student1");
        TextView[] state = new TextView[1];
        SettingBleFragment page = penPage(host, state);
        ListView list = page.getView().findViewById(R.id.ble_listview);
        BleDeviceAdapter rows = (BleDeviceAdapter) list.getAdapter();
        // One row, from the single queued scan result.
        assertEquals(1, rows.getCount());
        assertEquals("pen-one", rows.getDevice(0).getTitle());
        assertEquals(ADDRESS, rows.getDevice(0).getSubtitle());

        shadowOf(list).performItemClick(0);
        // Runs queued main-thread work so the connection result is applied before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pen.isConnected());
        assertEquals(80, SettingTestSupport.penService.getConnectedDevice().getBattery());
        // The device's count is 1 while connected and drops back to 0 after the disconnect.
        assertEquals(1, rows.getDevice(0).getCount());
        View row = rows.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ble_item_status_id2).getVisibility());
        // The empty default makes a missing saved address fail this check.
        assertEquals(ADDRESS, host.getSharedPreferences(SettingBleFragment.PAIRED_PREFS, Context.MODE_PRIVATE)
                .getString(SettingBleFragment.ADDRESS_KEY, ""));
        assertEquals("已连接", state[0].getText().toString());

        // The row view is rebuilt with getView, so the close button clicked reflects the connected
        // state.
        row.findViewById(R.id.ble_item_closed_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pen.isConnected());
        assertEquals(0, rows.getDevice(0).getCount());
        assertFalse(rows.getDevice(0).isSelected());
        assertEquals("未连接", state[0].getText().toString());
    }

    /** A listed pen stays listed after the scan has ended. */
    @Test
    public void listedPenStays() throws Exception {
        Activity host = mainAs("13800000001", "student1");
        ListView list = penPage(host, new TextView[1]).getView().findViewById(R.id.ble_listview);
        // Ten seconds of main-looper time lets any scan timeout run; the row must still be there
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(1, list.getAdapter().getCount());
    }

    /** A tap on a pen switched off fails; a later tap tries again (not "connecting") and connects once it is on. */
    @Test
    public void failedConnectionIsTriedAgain() throws Exception {
        Activity host = mainAs("13800000002", "teacher1");
        ListView list = penPage(host, new TextView[1]).getView().findViewById(R.id.ble_listview);
        // Switched off after the scan, the pen stays listed but the connect attempt fails.
        BlePen.switchOffAll();
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SettingTestSupport.penService.getConnectedDevice());

        pen = BlePen.switchOn(ADDRESS, "pen-one", DeviceType.P7.getValue(), 80);
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap must not be refused as still connecting, so the failed attempt has to
        // have cleared that state.
        assertNotEquals("正在连接中！", ShadowToast.getTextOfLatestToast());
        assertTrue(pen.isConnected());
    }

    /** A pen paired before is connected again as soon as the settings list has the service. */
    @Test
    public void savedPenReconnects() throws Exception {
        // commit writes synchronously, so the saved address is in place before login and the
        // settings list read it.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingConfigFragment.SP_PAIRED, Context.MODE_PRIVATE)
                .edit().putString(SettingConfigFragment.ADDRESS_KEY, ADDRESS).commit();
        Activity host = mainAs("13800000001", "student1");
        openSettings(host, R.id.setting_account_info_realname_id);
        TextView state = openConfig(host).getView().findViewById(R.id.ble_status_text);
        // Idling lets the reconnect run once the settings list has bound the service.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pen.isConnected());
        assertEquals("已连接", state.getText().toString());
    }
}
