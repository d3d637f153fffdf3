/*
 * Shows ten generated upload entries in a list and moves the progress bar of single rows as local
 * broadcasts arrive. onAttach keeps an inflater; onCreate inflates the layout, fills and binds the
 * list, registers uploadReceiver for the "test.upload" action and builds progressHandler. Each
 * broadcast's "event" parcelable becomes message 2 for the handler, which passes the event's
 * percent and position to updateItemProgress. That method finds the matching on-screen row and
 * sets its bar. onDestroy unregisters the receiver.
 */
package cn.teltaren.qfd.setting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;

import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.setting.adapter.SettingTestUpLoadFinishAdapter;
import cn.teltaren.qfd.setting.adapter.UploadVideoAdapter;
import cn.teltaren.qfd.setting.adapter.VideoItemHolder;
import cn.teltaren.qfd.setting.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingTestUploadManagerRightFragment extends BaseFragment  implements View.OnClickListener ,UploadVideoAdapter.ItemDeleteListener{

    /**
     * Set in onAttach, which runs before onCreate, so the inflate call in onCreate already has an
     * inflater.
     */
    private LayoutInflater inflater;

    /**
     * Inflated once in onCreate and returned as is by every onCreateView call, so the same view
     * tree is reused.
     */
    private View contentView;
    private ListView listView;
    private SettingTestUpLoadFinishAdapter adapter;

    /**
     * Holds the ten test beans built by initListView; they are appended to the adapter, not bound
     * by reference.
     */
    private List<UpLoadVideoBean> videoList = new ArrayList<>();
    private Handler progressHandler ;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        inflater=LayoutInflater.from(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView=inflater.inflate(R.layout.setting_test_uploadcoursr_layout,null,false);

        // Only intents with action "test.upload" sent through LocalBroadcastManager reach
        // uploadReceiver; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver,new IntentFilter("test.upload"));

        initListView(contentView);
        // A Handler built without a Looper binds to the looper of the calling thread, and onCreate
        // runs on the main thread, so handleMessage may touch the list views.
        progressHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                final int refreshUi=1;
                final int refreshItem=2;
                switch (msg.what){
                    case refreshUi:
                        break;
                    // Code 2 is the value uploadReceiver sends; the event must carry the row's
                    // adapter position and a percent on the progress bar's scale.
                    case refreshItem:
                        UpLoadVideoBean event = (UpLoadVideoBean) msg.obj;
                        double percent = event.getPercent();
                        int position = event.getPosition();
                        updateItemProgress(percent,position);
                        break;
                }
            }
        };
    }


    /**
     * Maps an adapter position to an on-screen child: position 7 with first visible position 5
     * gives child index 2, while a row scrolled out of view gives null and the method returns, so
     * only visible rows get a direct update.
     */
    private void updateItemProgress(double percent,int position){
        adapter.notifyDataSetChanged();
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (view == null) {
            return;
        }
        final Object tag = view.getTag();
        // Rows whose tag is not a VideoItemHolder are left unchanged.
        if(tag instanceof VideoItemHolder){
            VideoItemHolder holder = (VideoItemHolder) tag;
            // The bar is set from the percent argument carried by the event.
            holder.getProgressBar().setProgress((int) percent);
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return contentView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    /**
     * Builds entries for i = 1 to 10: i % 10 names the files testup1.apk to testup9.apk and then
     * testup0.apk for i = 10, file sizes run 101 to 110, and each finish time is the current
     * millis plus i.
     */
    private void initListView(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.lv);
        for(int i=1; i<=10; i++){
            File file = new File(FileUtil.getSDCardFilesPath()+"testup"+i%10+".apk");
            UpLoadVideoBean upLoadVideoBean = new UpLoadVideoBean();
            upLoadVideoBean.setVideothumburl("http://www.baidu.com");
            upLoadVideoBean.setVideoname("【测试上传哦"+i+"】");
            upLoadVideoBean.setFilesize(i + 100);
            upLoadVideoBean.setType(2);
            upLoadVideoBean.setFinishdt(System.currentTimeMillis()+i);
            upLoadVideoBean.setFilepath(file.getAbsolutePath());
            upLoadVideoBean.setVideotime("1:30:00");
            videoList.add(upLoadVideoBean);
        }

        // The adapter is created and attached first, then gets its rows through appendToList,
        // followed by a refresh.
        adapter = new SettingTestUpLoadFinishAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.appendToList(videoList);
        adapter.notifyDataSetChanged();

    }


    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_text) {
        }
    }

    /**
     * Does no view work itself: it reads the "event" parcelable from the "bundle" extra and posts
     * it as message 2, so progressHandler updates the row on its own thread.
     */
    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getBundleExtra("bundle");
            Message message = Message.obtain();
            message.what = 2;
            message.obj = data.getParcelable("event");
            progressHandler.sendMessage(message);
        }
    };

    @Override
    public void onDelete(int position) {

    }
}
