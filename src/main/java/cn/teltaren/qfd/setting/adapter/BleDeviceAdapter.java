/*
 * Keeps a list of Bluetooth pen entries (DeviceStatus) keyed by their subtitle string, and draws
 * them as rows for a settings fragment. addDevice and clearDevices keep three containers in step
 * under that one key: the row list, the subtitle lookup map and the map of removal tasks. Neither
 * method calls notifyDataSetChanged, so the caller refreshes the list afterwards. getView draws
 * each row from the entry's selected flag, its count, its position and the adapter's
 * selectedPosition. Every row's close button ends in the fragment's disconnectPen.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.config.SettingBleFragment;
import cn.teltaren.qfd.setting.model.DeviceStatus;

import java.util.ArrayList;
import java.util.HashMap;

public class BleDeviceAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    private ArrayList<DeviceStatus> devices;
    Handler handler;
    final int removeDelayMillis=5000;
    /**
     * Keyed by subtitle, the same key as pendingRemovals, so RemoveDeviceTask can find the listed
     * entry from its address.
     */
    HashMap<String, DeviceStatus> devicesByAddress=new HashMap<String,DeviceStatus>();
    /**
     * addDevice uses the presence of a key here, not the list, to decide between replacing and
     * appending.
     */
    HashMap<String,RemoveDeviceTask> pendingRemovals=new HashMap<String,RemoveDeviceTask>();


    /**
     * -1 matches no row; getView compares it with each position to choose the spinner and to hide
     * dividers.
     */
    private int selectedPosition=-1;

    /**
     * One listener instance is shared by every row's close button, because the action does not
     * depend on the row.
     */
    private StopScanClickListener stopClickListener=new StopScanClickListener();
    private SettingBleFragment fragment;

    public BleDeviceAdapter(Context context, SettingBleFragment fragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.devices = new ArrayList<DeviceStatus>();
        // new Handler() binds to the Looper of the constructing thread, so the adapter has to be
        // built on a thread that has one, normally the main thread.
        this.handler=new Handler();

        this.fragment=fragment;

    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    public DeviceStatus getDevice(int position) {
        return devices.get(position);
    }

    /**
     * Only stores the index; the caller must refresh the list for getView to use it.
     */
    public void setSelectedPosition(int position){
        selectedPosition=position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A subtitle that already has an entry in pendingRemovals has its entry replaced in place and
     * its removal callback cancelled. A new subtitle is stored in the list, the lookup map and a new
     * removal task, all under one key. The task is not posted: the scan callback skips addresses
     * already listed, so a posted task would drop a listed or connected pen after the delay.
     */
    public void addDevice(DeviceStatus device) {

        String subtitle=device.getSubtitle();
        final RemoveDeviceTask removeTask=pendingRemovals.get(subtitle);
        if(removeTask!=null) {
            // Already known: cancel its pending removal callback
            handler.removeCallbacks(removeTask);
            // Replaces the entry at its existing index, so the row keeps its place in the list.
            for(int i=0;i<devices.size();i++) {
                if(TextUtils.equals(devices.get(i).getSubtitle(), subtitle)) {
                    devices.set(i, device);
                    break;
                }
            }
            devicesByAddress.put(subtitle, device);
        } else{
            devices.add(device);
            devicesByAddress.put(subtitle, device);

            RemoveDeviceTask removeTaskNew=new RemoveDeviceTask(subtitle);
            pendingRemovals.put(subtitle, removeTaskNew);
        }


    }



    /**
     * The list, both maps and all pending removal callbacks are cleared, so addDevice treats every
     * subtitle as new again.
     */
    public void clearDevices() {
        devices.clear();
        // removeCallbacksAndMessages(null) drops everything posted to this handler, not just the
        // removal tasks.
        cancelPendingRemovals();
        devicesByAddress.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BleViewHolder viewHolder;
        // A recycled row already carries its BleViewHolder as its tag, so the views are not looked
        // up again.
        if (convertView != null) {
            viewHolder = (BleViewHolder) convertView.getTag();
        } else {
            convertView=inflater.inflate(R.layout.pen_adapter_item, null);
            viewHolder=new BleViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        DeviceStatus device = getDevice(position);

        viewHolder.deviceName.setText(device.getTitle());
        viewHolder.deviceAddress.setText(device.getSubtitle());


        // The background depends on the row's place: a single row gets the fully rounded shape,
        // the last row the bottom shape, the first row the top shape, and the rest the center
        // shape. For example, with 3 rows, positions 0, 1 and 2 get top, center and bottom.
        if(device.isSelected()){
            viewHolder.closeButton.setVisibility(View.VISIBLE);
            if(getCount()==1){
                convertView.setBackgroundResource(R.drawable.public_ble_corners_bg2);
            }else if(position==getCount()-1){
                convertView.setBackgroundResource(R.drawable.public_ble_corners_bottom_pressed_bg);

            }else if(position==0){
                convertView.setBackgroundResource(R.drawable.public_ble_corners_top_pressed_bg);
            }else{
                convertView.setBackgroundResource(R.drawable.public_ble_corners_center_pressed_bg);
            }
        }else{
            viewHolder.closeButton.setVisibility(View.GONE);
            if(getCount()==1){
                convertView.setBackgroundResource(R.drawable.public_corners_bg);
            }else if(position==getCount()-1){
                convertView.setBackgroundResource(R.drawable.public_ble_corners_bottom_bg);

            }else if(position==0){
                convertView.setBackgroundResource(R.drawable.public_ble_corners_top_bg);
            }else{
                convertView.setBackgroundResource(R.drawable.public_ble_corners_center_bg);
            }
        }

        // When the entry's count is zero, only the row at selectedPosition shows the spinning
        // icon. Any non-zero count shows the status layout instead.
        if(device.getCount()==0){
            if(selectedPosition==position){
                viewHolder.progressIcon.setVisibility(View.VISIBLE);
                // The cast holds because BleViewHolder sets an animation drawable on this view
                // when it is created.
                AnimationDrawable anim= (AnimationDrawable) viewHolder.progressIcon.getDrawable();
                anim.start();

                viewHolder.statusLayout.setVisibility(View.GONE);

            }else{
                viewHolder.progressIcon.setVisibility(View.GONE);
                viewHolder.statusLayout.setVisibility(View.GONE);

            }

        }else{
            viewHolder.progressIcon.setVisibility(View.GONE);
            viewHolder.statusLayout.setVisibility(View.VISIBLE);

        }

        // The divider is hidden on the last row, on the selected row and on the row above it. For
        // example, with selectedPosition 2, rows 1 and 2 have no line.
        if(position==getCount()-1){
            viewHolder.lineView.setVisibility(View.GONE);
        }else{
            if(selectedPosition==position||position==selectedPosition-1){
                viewHolder.lineView.setVisibility(View.GONE);
            }else{
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }
        }

        viewHolder.deviceAddress.setText(device.getSubtitle());
        viewHolder.closeButton.setOnClickListener(stopClickListener);

        return convertView;
    }

    private class BleViewHolder {
        public TextView deviceName;
        public TextView deviceAddress;
        public LinearLayout statusLayout;
        public Button closeButton;
        public ImageView progressIcon;
        private View lineView;

         public BleViewHolder(View view) {
             deviceName=(TextView)view.findViewById(R.id.deviceName);
             deviceAddress=(TextView)view.findViewById(R.id.deviceAddress);
             statusLayout=(LinearLayout)view.findViewById(R.id.ble_item_status_id2);
             closeButton=(Button)view.findViewById(R.id.ble_item_closed_id);
             progressIcon=(ImageView)view.findViewById(R.id.ble_item_progressbar_id);

             // Setting the animation drawable here is what getView relies on when it casts the
             // drawable to AnimationDrawable.
             progressIcon.setImageResource(R.drawable.animation_script_loading);

             lineView=view.findViewById(R.id.item_line);
        }

    }

    /**
     * When run, this drops its address from both maps and from the list, then refreshes the view.
     */
    class RemoveDeviceTask implements Runnable {

        String address;

        public RemoveDeviceTask(String address) {
            this.address = address;
        }

        @Override
        public void run() {
            // Below API 21 the task does nothing, so the entry stays listed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Remove from pending removals
                pendingRemovals.remove(address);

                // Remove from list and notify
                DeviceStatus device = devicesByAddress.get(address);
                int idx = devices.indexOf(device);
                devices.remove(idx);
                devicesByAddress.remove(address);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Disconnects through the fragment, and does nothing if no fragment was given.
     */
    class StopScanClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(fragment!=null){
                fragment.disconnectPen();
            }
        }
    }

    /**
     * The null token matches every callback and message on this handler. Clearing the map
     * afterwards makes addDevice treat each subtitle as new.
     */
    public void cancelPendingRemovals() {
        handler.removeCallbacksAndMessages(null);
        pendingRemovals.clear();
    }
}
