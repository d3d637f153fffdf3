/*
 * Shows a mixed list of download records in which each bean's getType() picks its row kind: value
 * 0 is the downloading header, 1 is the downloaded header and 2 is a file row. The same value
 * indexes ITEM_LAYOUTS. File rows show a cover, a name, a progress bar and status text chosen by
 * the bean's file status. In edit mode they also show a checkbox whose state lives in
 * checkedStates, keyed by list position. setItems and selectAll rewrite those states and recount
 * selectedCount, while the checkbox callback adjusts the count by one; every change to the count
 * goes to OnSelectCountListener. updateProgress and updateStatus find a bean by file id, copy
 * fields into it and refresh.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;

import cn.teltaren.qfd.setting.R;

import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter{

    private static final int VIEW_TYPE_DOWNLOADING_TITLE=0;
    private static final int VIEW_TYPE_DOWNLOADED_TITLE=1;
    private static final int VIEW_TYPE_ITEM=2;

    /**
     * These holders are static, so every adapter instance shares them. getView stores the holder
     * of the row it is handling here before calling bindItem, which reads itemHolder rather than
     * taking it as a parameter.
     */
    private static DownloadListAdapter.ItemViewHolder itemHolder=null;
    private static DownloadListAdapter.DownloadedTitleHolder downloadedTitleHolder=null;
    private static DownloadListAdapter.DownloadingTitleHolder downloadingTitleHolder=null;

    /**
     * Only its length is read, which gives getViewTypeCount its value of 3.
     */
    private static final int[] VIEW_TYPES=new int[]{
            VIEW_TYPE_DOWNLOADING_TITLE,
            VIEW_TYPE_DOWNLOADED_TITLE,
            VIEW_TYPE_ITEM
    };


    /**
     * Indexed by view type, so the order must match the three VIEW_TYPE constants, and every bean
     * type must be 0, 1 or 2.
     */
    private static final int[] ITEM_LAYOUTS=new int[]{
        R.layout.setting_item_offline_downloading_title,
        R.layout.setting_item_offline_downloaded_title,
        R.layout.setting_item_pad_offline_download
    };

    private Context context;
    private List<DownloadFileInfoBean> items;
    /**
     * The checkbox callback calls this listener directly, so it has to be set before edit mode
     * lets the user toggle a box.
     */
    protected DownloadListAdapter.OnSelectCountListener selectListener;
    private DownloadListAdapter.OnItemClickListener itemClickListener;

    private boolean editMode=false;
    private int selectedCount=0;
    private boolean allSelected=false;
    private boolean selectionDirty=false;
    /**
     * Keys are list positions of file rows and values mean checked. Header positions get no key.
     */
    public HashMap<Integer, Boolean> checkedStates ;

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    public DownloadListAdapter(Context context, List<DownloadFileInfoBean> items) {
        this.context = context;
        this.items = items;
        this.checkedStates = new HashMap<Integer, Boolean>();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * The contents are copied into the adapter's own list. Every file row is reset to unchecked,
     * and the count is recomputed; for example, if 3 boxes were checked, the count becomes 0 and
     * the listener is told.
     */
    public void setItems(List<DownloadFileInfoBean> items) {
        this.items.clear();
        this.items.addAll(items);

        initCheckStates(items);
        updateSelectedCount();

        notifyDataSetChanged();

    }

    private void initCheckStates(List<DownloadFileInfoBean> items) {
        for (int i = 0; i < items.size(); i++) {
            // Header types are skipped, so only file-row positions receive a false entry.
            if (items.get(i).getType() != VIEW_TYPE_DOWNLOADING_TITLE && items.get(i).getType() != VIEW_TYPE_DOWNLOADED_TITLE) {
                checkedStates.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public DownloadFileInfoBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownloadFileInfoBean bean = getBean(position);

        // Because getItemViewType returns the bean type, the ListView only hands back a
        // convertView of the same type, which keeps the tag casts below valid.
        int viewType=getItemViewType(position);

        if(null==convertView){

            // The inflated layout is chosen by the bean type through ITEM_LAYOUTS. Header rows get
            // no data bound; their text comes from the layout.
            convertView= LayoutInflater.from(context).inflate(ITEM_LAYOUTS[viewType],null);
            switch (viewType){
                case VIEW_TYPE_DOWNLOADING_TITLE:
                    downloadingTitleHolder=new DownloadingTitleHolder();
                    initViewHolder(viewType,convertView);
                    convertView.setTag(downloadingTitleHolder);

                    break;
                case VIEW_TYPE_DOWNLOADED_TITLE:
                    downloadedTitleHolder=new DownloadedTitleHolder();
                    initViewHolder(viewType,convertView);
                    convertView.setTag(downloadedTitleHolder);

                    break;
                case VIEW_TYPE_ITEM:
                    itemHolder=new ItemViewHolder();
                    initViewHolder(viewType,convertView);
                    convertView.setTag(itemHolder);

                    if(getCount()>0){
                        bindItem(bean,position);
                    }


                    break;
            }

        }else{
            switch (viewType){
                case VIEW_TYPE_DOWNLOADING_TITLE:
                    downloadingTitleHolder= (DownloadingTitleHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_DOWNLOADED_TITLE:
                    downloadedTitleHolder= (DownloadedTitleHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_ITEM:
                    itemHolder= (ItemViewHolder) convertView.getTag();
                    if(getCount()>0){
                        bindItem(bean,position);
                    }
                    break;
            }

        }



        return convertView;
    }

    /**
     * Fills whichever static holder getView has just created for this view type with that layout's
     * views.
     */
    private void initViewHolder(int viewType,View convertView) {

        switch (viewType){
            case VIEW_TYPE_DOWNLOADING_TITLE:
                downloadingTitleHolder.titleView=(TextView)convertView.findViewById(R.id.setting_offline_downloading_title_id);

                break;
            case VIEW_TYPE_DOWNLOADED_TITLE:
                downloadedTitleHolder.titleView=(TextView)convertView.findViewById(R.id.settings_offline_downloaded_title_id);

                break;
            case VIEW_TYPE_ITEM:
                itemHolder.coverImage=(ImageView)convertView.findViewById(R.id.img_cover);

                itemHolder.fileNameView=(TextView) convertView.findViewById(R.id.tv_fileName);
                itemHolder.progressBar=(ProgressBar)convertView.findViewById(R.id.pb_progress);
                itemHolder.actionButton=(ImageButton) convertView.findViewById(R.id.btn_control);
                itemHolder.checkBox=(CheckBox) convertView.findViewById(R.id.cb_select);
                itemHolder.leftText=(TextView) convertView.findViewById(R.id.tv_left);
                itemHolder.rightText=(TextView)convertView.findViewById(R.id.tv_right);
                itemHolder.failedLayout=(RelativeLayout)convertView.findViewById(R.id.rv_download_failed_layout);
                itemHolder.divider=convertView.findViewById(R.id.view_line);
                break;
        }
    }



    private void bindItem(final DownloadFileInfoBean bean, final int position) {

        // The divider is hidden when the next row is the downloaded header and shown on the last
        // row. For example, with rows header, file, file, header, file, row 2 hides its line while
        // rows 1 and 4 show it.
        if (position < getCount() - 1) {
            if (getBean(position + 1).getType()==VIEW_TYPE_DOWNLOADED_TITLE) {
                itemHolder.divider.setVisibility(View.GONE);
            } else {
                itemHolder.divider.setVisibility(View.VISIBLE);
            }
        } else if (position == getCount() - 1) {
            itemHolder.divider.setVisibility(View.VISIBLE);
        }

        itemHolder.actionButton.setClickable(false);
        itemHolder.fileNameView.setText(bean.getFile_name());
        itemHolder.progressBar.setMax(100);
        ImageLoaderTools.displayImage(bean.getCover_url(),itemHolder.coverImage, R.drawable.default_small_image);

        // Worked through computePercent: 30 bytes of 120 gives 25.
        itemHolder.progressBar.setProgress(computePercent(bean.getFinished_size(), bean.getFile_length()));

        // Uses the position captured at bind time, then moves selectedCount up or down by one and
        // reports each change.
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.put(position,isChecked);

                if(isChecked){
                    selectedCount++;
                    selectListener.onSelectCountChanged(selectedCount);
                }else{
                    selectedCount--;
                    selectListener.onSelectCountChanged(selectedCount);
                }
            }
        };
        // The old listener is removed before the checkbox state is restored, so that setChecked on
        // a recycled view does not fire the previous row's listener and miscount.
        itemHolder.checkBox.setOnCheckedChangeListener(null);

        itemHolder.fileNameView.setTag(Long.valueOf(bean.getDownload_date()));

        if (editMode) {
            itemHolder.checkBox.setVisibility(View.VISIBLE);
            // Positions with no entry in checkedStates are shown unchecked.
            if (checkedStates.get(position) != null) {
               itemHolder.checkBox.setChecked(checkedStates.get(position));
            } else {
                itemHolder.checkBox.setChecked(false);
            }

            itemHolder.actionButton.setVisibility(View.GONE);
        } else {
            itemHolder.checkBox.setVisibility(View.GONE);
            itemHolder.actionButton.setVisibility(View.VISIBLE);

            // This runs while no listener is attached, so leaving edit mode clears the box without
            // changing selectedCount or checkedStates.
            itemHolder.checkBox.setChecked(false);
        }
        itemHolder.checkBox.setOnCheckedChangeListener(checkListener);

        // Each status code sets its own icon, progress drawable and texts. Code 3 shows the paused
        // label, 2 shows the speed, 6 shows only the file size with the play icon, 5 shows the
        // failed layout, and 4 shows the waiting label. Any other code changes none of these
        // views, so they keep what the reused row last showed.
        switch (bean.getFile_status()) {

            case 3:
                itemHolder.actionButton.setImageResource(R.drawable.offline_download_icon);
                itemHolder.progressBar.setVisibility(View.VISIBLE);
                itemHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.offline_download_progressbar_gray));
                itemHolder.rightText.setVisibility(View.VISIBLE);
                itemHolder.leftText.setVisibility(View.VISIBLE);
                itemHolder.failedLayout.setVisibility(View.GONE);
                String progress = formatDownloadProgress(bean);
                itemHolder.rightText.setText("已暂停");
                itemHolder.leftText.setText(progress);
                break;

            case 2:
                itemHolder.actionButton.setImageResource(R.drawable.offline_download_pause_icon);
                itemHolder.progressBar.setVisibility(View.VISIBLE);
                itemHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.offline_download_progressbar));
                itemHolder.failedLayout.setVisibility(View.GONE);
                itemHolder.leftText.setVisibility(View.VISIBLE);
                itemHolder.rightText.setVisibility(View.VISIBLE);
                String progressAndSize = formatSpeed(bean.getDownload_speed());
                String progress1 = formatDownloadProgress(bean);
                itemHolder.leftText.setText(progress1);
                itemHolder.rightText.setText(progressAndSize);
                break;
            case 6:
                itemHolder.actionButton.setImageResource(R.drawable.offline_course_play_icon);
                itemHolder.progressBar.setVisibility(View.GONE);
                itemHolder.leftText.setVisibility(View.VISIBLE);
                itemHolder.rightText.setVisibility(View.GONE);
                itemHolder.failedLayout.setVisibility(View.GONE);
                // A row with status 6 shows the total file length and no progress bar.
                String sizeText = FileUtil.formatFileSizeNoDigits(bean.getFile_length());
                itemHolder.leftText.setText(sizeText);

                break;
            case 5:
                itemHolder.rightText.setVisibility(View.GONE);
                itemHolder.failedLayout.setVisibility(View.VISIBLE);
                itemHolder.leftText.setVisibility(View.VISIBLE);
                String progress2 = formatDownloadProgress(bean);
                itemHolder.leftText.setText(progress2);
                itemHolder.actionButton.setImageResource(R.drawable.offline_course_restart_idon);
                itemHolder.progressBar.setVisibility(View.VISIBLE);
                itemHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.offline_download_progressbar_gray));
                break;

            case 4:
                itemHolder.leftText.setVisibility(View.VISIBLE);
                itemHolder.leftText.setText(formatDownloadProgress(bean));
                itemHolder.failedLayout.setVisibility(View.GONE);
                itemHolder.rightText.setVisibility(View.VISIBLE);
                itemHolder.rightText.setText("等待下载…");
                itemHolder.actionButton.setImageResource(R.drawable.offline_download_pause_icon);
                itemHolder.progressBar.setVisibility(View.VISIBLE);
                itemHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.offline_download_progressbar_gray));
                break;
            default:
                break;
        }
    }

    /**
     * For example, if FileUtil formats the speed as "200KB", the result is "200KB/S".
     */
    private String formatSpeed(long speed) {
        return FileUtil.formatFileSizeNoDigits(speed) + "/S";
    }

    private String formatProgress(long progress, long total) {

        return FileUtil.formatFileSizeNoDigits(progress) + "/" + FileUtil.formatFileSizeNoDigits(total);
    }

    /**
     * The id string must parse as an int, or parseInt throws NumberFormatException. The bytes done
     * are read from FileDownloader by that id, not from the bean's finished size, while the total
     * comes from the bean.
     */
    private String formatDownloadProgress(DownloadFileInfoBean bean) {

        String id_string = bean.getId_string();
        int id = Integer.parseInt(id_string);
        long finished = FileDownloader.getImpl().getSoFar(id);
        long total = bean.getFile_length();

        return FileUtil.formatFileSizeNoDigits(finished) + "/" + FileUtil.formatFileSizeNoDigits(total);
    }

    @Override
    public int getItemViewType(int position) {
        return getBean(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    /**
     * Uses double division and then truncates, so 1 of 3 gives 33. A total of 0 gives NaN when
     * finished is also 0, which casts to 0; with finished above 0 it gives Infinity, which casts
     * to Integer.MAX_VALUE.
     */
    private int computePercent(long finished, long total) {
        double v = ((double) finished / (double) total) * 100;
        return (int) v;
    }

    /**
     * The finished size, status and speed are copied only when the incoming finished size is
     * non-zero. A found bean with a zero size only triggers a refresh and keeps its old status.
     */
    public void updateProgress(DownloadFileInfoBean bean) {

        String fileId = bean.getFile_id();
        long downloadSpeed = bean.getDownload_speed();
        long progress = bean.getFinished_size();


        DownloadFileInfoBean b = findBeanById(fileId);
        if (null != b) {
            if (progress != 0) {
                b.setFinished_size(progress);
                b.setFile_status(bean.getFile_status());
                b.setDownload_speed(downloadSpeed);

            }

            notifyDataSetChanged();
        }
    }

    public void updateStatus(DownloadFileInfoBean bean) {
        String fileId = bean.getFile_id();
        int status = bean.getFile_status();

        // If no bean has that file id, nothing changes and the list is not refreshed.
        DownloadFileInfoBean b = findBeanById(fileId);
        if (null != b) {
            b.setFile_status(status);

            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first bean whose file id equals the given one, or null. It calls equals on each
     * item's id, so the listed beans need non-null file ids.
     */
    private DownloadFileInfoBean findBeanById(String fileId) {
        for (DownloadFileInfoBean item : items) {
            if (item.getFile_id().equals(fileId)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes show on the next bind.
     */
    public HashMap<Integer,Boolean> getCheckedStates() {
        return checkedStates;
    }

    public static interface OnItemClickListener{
        void onItemClick(int position,DownloadFileInfoBean bean);
    }

    public static interface OnSelectCountListener{
        void onSelectCountChanged(int count);
    }

    public void setOnItemClickListener(DownloadListAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnSelectCountListener(DownloadListAdapter.OnSelectCountListener listener) {
        this.selectListener = listener;
    }


    /**
     * Only item rows change. selectedCount is then recounted and reported, since binding a row
     * does not fire the checkbox callback.
     */
    public void selectAll(boolean select) {

        if (select) {

            for (int i = 0; i < items.size(); i++) {
                // Header rows fall into the empty branch and are left without a checked entry.
                if(items.get(i).getType()==VIEW_TYPE_DOWNLOADING_TITLE||items.get(i).getType()==VIEW_TYPE_DOWNLOADED_TITLE){

                }else{
                    checkedStates.put(i, true);
                }
            }

            this.allSelected = true;

        } else {
            for (int i = 0; i < items.size(); i++) {
                if(items.get(i).getType()==VIEW_TYPE_DOWNLOADING_TITLE||items.get(i).getType()==VIEW_TYPE_DOWNLOADED_TITLE){

                }else{
                    checkedStates.put(i, false);
                }
            }
            this.allSelected = false;

        }

        // The count is rebuilt from checkedStates rather than adjusted, so it matches the number
        // of checked file rows after the loop.
        this.selectionDirty=false;
        updateSelectedCount();

        notifyDataSetChanged();
    }

    /**
     * Sets selectedCount to the number of checked item rows and reports it to the listener when
     * it changed.
     */
    private void updateSelectedCount() {
        int oldCount = selectedCount;
        selectedCount = 0;
        // For example, with 5 file rows of which 2 map to TRUE, selectedCount becomes 2. Positions
        // with no entry or a false value are not counted.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() != VIEW_TYPE_DOWNLOADING_TITLE && items.get(i).getType() != VIEW_TYPE_DOWNLOADED_TITLE
                    && Boolean.TRUE.equals(checkedStates.get(i))) {
                selectedCount++;
            }
        }
        if (selectListener != null && selectedCount != oldCount) {
            selectListener.onSelectCountChanged(selectedCount);
        }
    }

    /**
     * The map replaces the old one without a recount or refresh, so selectedCount keeps its old
     * value until setItems or selectAll runs.
     */
    public void setCheckedStates(HashMap<Integer,Boolean> map) {
        this.checkedStates=map;
    }
    public int getSelectedCount(){
        return selectedCount;
    }

     class ItemViewHolder {
        ImageView coverImage;
        TextView fileNameView;
        ProgressBar progressBar;
        ImageButton actionButton;
         CheckBox checkBox;
        TextView leftText;
         TextView rightText;
        RelativeLayout failedLayout;
         View divider;
    }

    class DownloadingTitleHolder{
       TextView titleView;
    }

    class DownloadedTitleHolder{
        TextView titleView;
    }

}
