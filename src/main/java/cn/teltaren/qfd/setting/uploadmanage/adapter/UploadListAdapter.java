/*
 * Backs the upload-management list with four row kinds: an "unfinished" section title, a
 * "finished" section title, an in-progress course row and a completed course row. Each record's
 * getType() picks the row kind, and getIsfinishclass() == 1 forces the completed layout. getView
 * fills a holder for the row and then binds the record to it. The holder is kept in a static field
 * rather than passed along, so getView must set that field before any binding step reads it. The
 * pause/continue button toggles ScriptFileUploadService and reorders the adapter's list so that
 * its head is the current upload. updateCurrentUpload tracks that head's id and repaints the
 * previous head's row through updateItem, which needs setListView first.
 */
package cn.teltaren.qfd.setting.uploadmanage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.adapter.QfdWrapBaseAdapter;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.service.ScriptFileUploadService;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.startup.blockupload.upload.IUploadCallBack;
import cn.thinkjoy.startup.blockupload.upload.UploadErrorType;
import cn.thinkjoy.startup.blockupload.upload.UploadManager;
import cn.thinkjoy.startup.blockupload.upload.api.response.JinShanYunUploadResponse;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Holds one CourseReplyInfoList per row. Records with the same getBaseBeanId() are treated as the
 * same course by every lookup here.
 */
public class UploadListAdapter extends QfdWrapBaseAdapter<CourseReplyInfoList> {

    private Context context;
    /**
     * This is the same list object the constructor received, not a copy. promoteItem and
     * removeItem reorder it in place, and updateCurrentUpload treats its element 0 as the upload
     * in progress.
     */
    private List<CourseReplyInfoList> items;
    private LayoutInflater inflater;
    /**
     * Configures scaling by in-sample integer and RGB_565 bitmaps, with caching in memory and on
     * disk. Rows load thumbnails through ImageLoaderTools rather than through these options.
     */
    private DisplayImageOptions imageOptions;
    private ItemDeleteListener itemDeleteListener;
    private UploadChecker uploadChecker;
    private CourseClickListener courseClickListener;
    private UploadResponseListener uploadResponseListener;
    private SwipeMenuListView listView;

    private UploadManager uploadManager;
    /**
     * Base bean id of the record last seen at the head of items, or -1 when there is none.
     * promoteItem skips removing an entry that has this id, and removeItem recomputes the head
     * when it removes that entry.
     */
    private long uploadingItemId = -1;
    private int pendingPosition;



    /**
     * 总共4种条目
     */
    private static final int[] VIEW_TYPE_MAP = new int[] {0,1,2,3};
    /**
     * 未完成标题
     */
    private static final int UNCOMPLETE_TITLE_TYPE = 0;
    /**
     * 已完成标题
     */
    private static final int COMPLETE_TITLE_TYPE = 1;
    /**
     * 未完成课程条目
     */
    private static final int UNFINISHED_ITEM_TYPE = 2;
    /**
     * 已完成课程条目
     */
    private static final int FINISHED_ITEM_TYPE = 3;


    /**
     * Indexed by view type, so the order must stay the same as the four type constants: 0 and 1
     * are the title layouts, 2 is the unfinished row and 3 is the finished row.
     */
    private static final int[] LAYOUT_IDS = {
            R.layout.settings_upload_nocomplete_title_layout,
            R.layout.settings_upload_complete_title_layout,
            R.layout.setting_upload_list_unfinish_item,
            R.layout.setting_upload_list_finish_item
    };
    /**
     * A single listener shared by every action button. It identifies the row by the Integer
     * position stored in the button's tag.
     */
    private UploadActionClickListener actionClickListener = new UploadActionClickListener();

    /**
     * These four holders are static, so every instance of this adapter shares them. getView clears
     * them on each call and sets only the one for the current row's type, and the bind methods
     * read whichever one is set.
     */
    private static UncompleteTitleHolder uncompleteTitleHolder = null;
    private static CompleteTitleHolder completeTitleHolder = null;
    private static UploadVideoViewHolder unfinishedHolder = null;
    private static FinishedItemHolder finishedHolder = null;

    public UploadListAdapter(Context context, List<CourseReplyInfoList> items){
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
        uploadManager = UploadManager.newInstance();
    }

    /**
     * Reuses convertView when it carries the holder class for the row's type; otherwise it
     * inflates LAYOUT_IDS[type]. It then hands the row to bindItem. Any exception raised while
     * binding is printed and swallowed, so the row is still returned, possibly only partly filled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CourseReplyInfoList item = getItem(position);
        View view = convertView;
        // Clearing all four means a holder left over from a previous row of another type is never
        // bound by mistake.
        uncompleteTitleHolder = null;
        completeTitleHolder = null;
        unfinishedHolder = null;
        finishedHolder = null;
        // This is computed once and used both to pick the layout and to pick the bind path, so a
        // record whose isfinishclass is 1 takes the finished path on both.
        int type = getItemViewType(position);

        // For a new view, the holder field must be assigned before bindHolderViews, because that
        // method writes into the static field rather than into a parameter.
        if (convertView == null) {
            view = inflater.inflate(LAYOUT_IDS[type], null);
            switch (type) {
                case UNCOMPLETE_TITLE_TYPE:
                    uncompleteTitleHolder = new UncompleteTitleHolder();
                    bindHolderViews(type, view);
                    view.setTag(uncompleteTitleHolder);
                    break;
                case COMPLETE_TITLE_TYPE:
                    completeTitleHolder = new CompleteTitleHolder();
                    bindHolderViews(type, view);
                    view.setTag(completeTitleHolder);
                    break;
                case UNFINISHED_ITEM_TYPE: {
                    unfinishedHolder = new UploadVideoViewHolder();
                    bindHolderViews(type, view);
                    view.setTag(unfinishedHolder);
                    break;
                }
                case FINISHED_ITEM_TYPE:
                    finishedHolder = new FinishedItemHolder();
                    bindHolderViews(type, view);
                    view.setTag(finishedHolder);
                    break;
                default:
                    break;
            }
        }
        else {
            if(type==UNCOMPLETE_TITLE_TYPE){
                uncompleteTitleHolder = (UncompleteTitleHolder)convertView.getTag();
            }else if(type==COMPLETE_TITLE_TYPE){
                completeTitleHolder = (CompleteTitleHolder)convertView.getTag();
            }else if(type==UNFINISHED_ITEM_TYPE){
                // A recycled view may carry another holder class. When it does, a fresh layout is
                // inflated and a new holder is tagged onto it, so the cast on the next lines runs
                // only on a matching tag.
                Object objectHasOld = convertView.getTag();
                if (objectHasOld instanceof UploadVideoViewHolder) {
                    //有缓存
                    DebugUtils.d("[app]","============ViewHolder3=====convertView.getTag()==");
                    unfinishedHolder = (UploadVideoViewHolder)convertView.getTag();
                    // Sets button and status text from the status before bindItem runs. bindItem
                    // overwrites them for statuses 1, 2, 5 and 6, so for any other status these
                    // labels stay: "继续" on the button with "暂停中" as the state.
                    updateButtonsForStatus(item.getStatus());
                }else {
                    DebugUtils.d("[app]","============ViewHolder3=====convertView===mInflater==");
                    if(item.getIsfinishclass()==1){
                        view = inflater.inflate(LAYOUT_IDS[FINISHED_ITEM_TYPE], null);
                    }else {
                        view = inflater.inflate(LAYOUT_IDS[type], null);
                    }

                    unfinishedHolder = new UploadVideoViewHolder();
                    bindHolderViews(type, view);
                    view.setTag(unfinishedHolder);
                }
            }else if(type==FINISHED_ITEM_TYPE){
                Object objectHasOld = convertView.getTag();
                if (objectHasOld instanceof FinishedItemHolder) {
                    //有缓存
                    DebugUtils.d("[app]","============ViewHolder4=====convertView.getTag()==");
                    finishedHolder = (FinishedItemHolder)convertView.getTag();
                }else {
                    DebugUtils.d("[app]","============ViewHolder4=====convertView===mInflater==");
                    if(item.getIsfinishclass()==1){
                        view = inflater.inflate(LAYOUT_IDS[FINISHED_ITEM_TYPE], null);
                    }else {
                        view = inflater.inflate(LAYOUT_IDS[type], null);
                    }
                    finishedHolder = new FinishedItemHolder();
                    bindHolderViews(type, view);
                    view.setTag(finishedHolder);
                }
            }
        }

        // bindItem picks the holder from the static fields set above, so it must run after the
        // holder branch. Failures such as a missing view id are logged, not rethrown.
        try {
            bindItem(position, type, item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Maps the record's own type through VIEW_TYPE_MAP, which returns the same number. An
     * unfinished record (type 2) whose isfinishclass is 1 becomes FINISHED_ITEM_TYPE (3).
     * getType() must be 0 to 3, or the array lookup throws.
     */
    @Override public int getItemViewType(int position) {
        CourseReplyInfoList bean = getItem(position);
        int viewType = bean.getType();
        if (bean.getIsfinishclass() == 1) {
            viewType = FINISHED_ITEM_TYPE;
        }
        return VIEW_TYPE_MAP[viewType];
    }

    /**
     * ListView requires every getItemViewType result to be below this count of 4, which
     * VIEW_TYPE_MAP's indexes keep.
     */
    @Override public int getViewTypeCount() {
        return VIEW_TYPE_MAP.length;
    }

    /**
     * Looks up the row's child views by id and stores them on the static holder for the given
     * type. The holder for that type must already be non-null.
     */
    private void bindHolderViews(int type, View v) {

        switch (type) {
            case UNCOMPLETE_TITLE_TYPE:
                uncompleteTitleHolder.titleView = (TextView)v.findViewById(R.id.settings_upload_uncomplete_title_id);
                break;

            case COMPLETE_TITLE_TYPE:
                completeTitleHolder.titleView = (TextView)v.findViewById(R.id.settings_upload_complete_title_id);
                break;
            case UNFINISHED_ITEM_TYPE:
                unfinishedHolder.thumbnail = (ImageView)v.findViewById(R.id.item_photo);
                unfinishedHolder.statusIcon = (ImageView)v.findViewById(R.id.play_course);
                unfinishedHolder.title = (TextView)v.findViewById(R.id.course_name);
                unfinishedHolder.size = (TextView)v.findViewById(R.id.textView2);

                unfinishedHolder.progressBar = (ProgressBar)v.findViewById(R.id.progressbar_nocomplete);
                unfinishedHolder.speed = (TextView)v.findViewById(R.id.current_size);
                unfinishedHolder.time = (TextView)v.findViewById(R.id.course_total_size);
                unfinishedHolder.status = (TextView)v.findViewById(R.id.course_total_time);
                unfinishedHolder.percent = (TextView)v.findViewById(R.id.upload_state);
                unfinishedHolder.duration = (TextView)v.findViewById(R.id.upload_speed);
                unfinishedHolder.fileName = (TextView)v.findViewById(R.id.upload_course_btn_not_complete);
                unfinishedHolder.container = v.findViewById(R.id.upload_line);
                break;
            case FINISHED_ITEM_TYPE:
                finishedHolder.deleteIcon = (ImageView)v.findViewById(R.id.item_delete_icon);
                finishedHolder.coverImage = (ImageView)v.findViewById(R.id.item_photo);
                finishedHolder.playIcon = (ImageView)v.findViewById(R.id.play_course);
                finishedHolder.nameView = (TextView)v.findViewById(R.id.course_name);
                finishedHolder.subtitleView = (TextView)v.findViewById(R.id.textView2);
                finishedHolder.totalSizeView = (TextView)v.findViewById(R.id.course_total_size);
                finishedHolder.totalTimeView = (TextView)v.findViewById(R.id.course_total_time);
                finishedHolder.dividerLine = v.findViewById(R.id.upload_line);
                finishedHolder.syncFailedView = (TextView)v.findViewById(R.id.course_sync_failed);
                finishedHolder.syncButton = (TextView)v.findViewById(R.id.course_sync_btn);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches by view type. The two item paths take the holder from the static fields that
     * getView has just set.
     */
    private void bindItem(int position, int type, CourseReplyInfoList item) {
        switch (type) {
            case UNCOMPLETE_TITLE_TYPE:
                bindUncompleteTitle(position, item);
                break;

            case COMPLETE_TITLE_TYPE:
                bindCompleteTitle(position, item);
                break;
            case UNFINISHED_ITEM_TYPE:
                bindUnfinishedItem(unfinishedHolder, position);
                break;
            case FINISHED_ITEM_TYPE:
                bindFinishedItem(finishedHolder, position, item);
                break;
            default:
                break;
        }
    }

    /**
     * The title text is fixed; position and item don't affect it.
     */
    private void bindUncompleteTitle(int position, CourseReplyInfoList item) {
        String title = "未完成";
        uncompleteTitleHolder.titleView.setText(title);
    }


    private void bindCompleteTitle(int position, CourseReplyInfoList item) {
        String title = "已完成";
        completeTitleHolder.titleView.setText(title);
    }


    /**
     * Attached to a record through setCallBack so that the record carries the holder of the row
     * that last displayed it. The three upload callbacks have empty bodies, so it changes no row;
     * UploadActionClickListener and updateCurrentUpload read or set its holder.
     */
    class UploadCallback implements IUploadCallBack{

        private CourseReplyInfoList item;
        private double progressDone = 0l;
        private double progressTotal = 0l;
        /**
         * This is the holder of the row that last bound this record. Rows are recycled, so it may
         * belong to a view that now shows another record.
         */
        UploadVideoViewHolder holder = null;

        public UploadCallback(CourseReplyInfoList item){
            this.item = item;
        }

        @Override
        public void onProgress(double done, double total) {
        }

        @Override
        public void onSuccee(final JinShanYunUploadResponse.FileEntity entity) {
        }

        @Override
        public void onError(UploadErrorType errorType) {
        }

        private void setHolder(UploadVideoViewHolder holder) {
            this.holder = holder;
        }

        private UploadVideoViewHolder getHolder() {
            return holder;
        }
    }

    /**
     * Tells the ListView that the current data is no longer valid, rather than only changed.
     */
    public void refresh(){
        this.notifyDataSetInvalidated();
    }

    /**
     * 未完成条目
     * @param holder
     * @param position
     */
    private   void bindUnfinishedItem(final UploadVideoViewHolder holder, final int position){
        // Attaches the row holder to the record's callback before painting. It sets button and
        // status text by status: 1 shows the "暂停" button with "上传中...", 2 shows "继续" with "已暂停",
        // and 5 or 6 show "继续" with "遇到问题".
        DebugUtils.d("[app]","========ViewHolder3====BindDataNoComplete===start====");
        final CourseReplyInfoList item = getItem(position);
        // Done first, so that a later button click can find and repaint this holder through the
        // record's callback.
        attachUploadCallback(item, holder);

        if (item.getStatus() == 1) {
            //正在上传
            holder.duration.setVisibility(View.GONE);
            holder.fileName.setText("暂停");
            holder.fileName.setBackgroundResource(R.drawable.shape_corner_white_bg);
            holder.fileName.setTextColor(context.getResources().getColor(R.color.color_black_text));
            holder.percent.setText("上传中...");
            holder.percent.setTextColor(context.getResources().getColor(R.color.color_black_text));
        } else if (item.getStatus() == 2) {
            holder.duration.setText("0k/s");
            holder.duration.setVisibility(View.GONE);
            holder.fileName.setText("继续");
            holder.fileName.setBackgroundResource(R.drawable.shape_corner_yellow_bg);
            holder.fileName.setTextColor(context.getResources().getColor(R.color.app_theme_color));
            holder.percent.setText("已暂停");
            holder.percent.setTextColor(context.getResources().getColor(R.color.app_theme_color));
        } else if (item.getStatus() == 5 || item.getStatus() == 6) {
            holder.duration.setText("0k/s");
            holder.duration.setVisibility(View.GONE);
            holder.fileName.setText("继续");
            holder.fileName.setBackgroundResource(R.drawable.shape_corner_yellow_bg);
            holder.fileName.setTextColor(context.getResources().getColor(R.color.app_theme_color));
            holder.percent.setText("遇到问题");
            holder.percent.setTextColor(context.getResources().getColor(R.color.app_theme_color));
        }

        ImageLoaderTools.displaySmallImageWithDefaultAndErr(item.getVideothumburl(), holder.thumbnail);
        holder.progressBar.setProgress(item.getPercent());
        holder.speed.setText(item.getDownloadedfilesize() + "/");
        // The button's tag stores the adapter position, which UploadActionClickListener reads back
        // with getItem.
        holder.fileName.setTag(position);
        holder.fileName.setOnClickListener(actionClickListener);
        holder.time.setVisibility(View.INVISIBLE);
        holder.speed.setVisibility(View.INVISIBLE);
        if (item.getStatus() == 1) {
            holder.duration.setVisibility(View.GONE);
        } else {
            holder.duration.setVisibility(View.GONE);
        }

        //控制分割线
        CourseReplyInfoList nextItem = getItem(position + 1);
        // The divider shows only when the next record's raw type is also an unfinished item. The
        // last unfinished row before the finished title therefore has no line.
        if(( nextItem!= null) &&(nextItem.getType() == UNFINISHED_ITEM_TYPE)){
            holder.container.setVisibility(View.VISIBLE);
        }else {
            holder.container.setVisibility(View.GONE);
        }

        holder.time.setText(FileUtil.formatFileSize(item.getFilesize()));
        holder.title.setText(decorateName(UNFINISHED_ITEM_TYPE, item.getVideoname()));

        holder.time.setVisibility(View.INVISIBLE);

        DebugUtils.d("[app]","========ViewHolder3====BindDataNoComplete===end====");



        // Every bind of an unfinished row re-checks whether the head of items has changed.
        updateCurrentUpload();

    }

    /**
     * Reuses the record's existing callback or creates one, and points it at this holder. It then
     * gives the same callback to the first entry in items that has the same base bean id and no
     * callback yet, and stops. A duplicate entry for the course therefore shares the callback, and
     * at most one entry is filled per call.
     */
    private void attachUploadCallback(CourseReplyInfoList item, UploadVideoViewHolder holder) {
        UploadCallback callBack = null;
        if (item.getCallBack() != null) {
            callBack = (UploadCallback) item.getCallBack();
            callBack.setHolder(holder);
        } else {
            callBack = new UploadCallback(item);
            item.setCallBack(callBack);
            callBack.setHolder(holder);
        }



        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getBaseBeanId() == item.getBaseBeanId() && items.get(i).getCallBack() == null) {
                    items.get(i).setCallBack(callBack);
                    return;
                }
            }
        }
    }

    /**
     * Only acts when the static unfinished holder is set, which in getView happens just before
     * this call. Status 1 shows the pause button; any other status shows continue with "暂停中".
     */
    private void updateButtonsForStatus(int status) {
        if (unfinishedHolder != null) {
            if (status == 1) {
                //正在上传
                unfinishedHolder.fileName.setText("暂停");
                unfinishedHolder.fileName.setBackgroundResource(R.drawable.shape_corner_white_bg);
                unfinishedHolder.fileName.setTextColor(context.getResources().getColor(R.color.color_black_text));
                unfinishedHolder.percent.setText("上传中...");
                unfinishedHolder.percent.setTextColor(context.getResources().getColor(R.color.color_black_text));
            } else {
                unfinishedHolder.fileName.setText("继续");
                unfinishedHolder.fileName.setBackgroundResource(R.drawable.shape_corner_yellow_bg);
                unfinishedHolder.fileName.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                unfinishedHolder.percent.setText("暂停中");
                unfinishedHolder.percent.setTextColor(context.getResources().getColor(R.color.app_theme_color));
            }
        }
    }

    /**
     * percent is set twice, and the later "暂停中" wins. The row ends with zero progress, "0/" for
     * the size, the continue button styled yellow and the paused text.
     */
    private void resetUploadingItem(UploadVideoViewHolder holder){
        holder.progressBar.setProgress( 0 );
        holder.speed.setText("0/");
        holder.duration.setText("0k/s");
        holder.percent.setText("上传中...");
        holder.duration.setVisibility(View.GONE);
        holder.fileName.setText("继续");
        holder.fileName.setBackgroundResource( R.drawable.shape_corner_yellow_bg);
        holder.fileName.setTextColor(context.getResources().getColor(R.color.app_theme_color));
        holder.percent.setText("暂停中");
        holder.percent.setTextColor(context.getResources().getColor(R.color.app_theme_color));
    }

    /**
     * The current upload is always items.get(0). When the head's id matches uploadingItemId,
     * nothing changes. Otherwise the previous uploading row is repainted, the new id is recorded
     * and, if needed, the head gets a callback. An empty or null list resets the id to -1.
     */
    public void updateCurrentUpload() {
        if (items == null) {
            uploadingItemId = -1;
            return;
        }
        CourseReplyInfoList possibleUploading = null;
        if (items.size() > 0) {
            possibleUploading = items.get(0);
        }
        if (possibleUploading == null) {
            uploadingItemId = -1;
            DebugUtils.d("[app]", "没有下一个要上传的bean");
            return;
        }
        // Returning here keeps repeated binds from repainting rows when the head hasn't moved.
        if (uploadingItemId == possibleUploading.getBaseBeanId()) {
            DebugUtils.d("[app]", "当前正在上传的item：" + possibleUploading.getVideoname());
            return;
        }
        //刷新之前正在上传的条目
        List<CourseReplyInfoList> itemsLs = getList();
        // Passing false to updateItem keeps it from calling back into this method. The row of the
        // previous head is repainted from its own record, so it stops showing the pause state.
        if ((itemsLs != null) && (itemsLs.size() > 0)) {
            for (CourseReplyInfoList item : itemsLs) {
                if (item.getBaseBeanId() == uploadingItemId) {
                    updateItem(item,false);
                    break;
                }
            }
        }

        // The id must be recorded before the callback check below. A later call with the same head
        // then returns early at the id comparison.
        uploadingItemId = possibleUploading.getBaseBeanId();
        DebugUtils.d("[app]", "设置最新上传的item：" + possibleUploading.getVideoname());

        // The new callback gets the holder that getView last put in the static field. That holder
        // may be null or belong to another row.
        if (possibleUploading.getCallBack() == null) {
            UploadCallback callBack;
            callBack = new UploadCallback(possibleUploading);
            possibleUploading.setCallBack(callBack);
            callBack.setHolder(unfinishedHolder);
        }
    }

    /**
     * Builds a start intent for ScriptFileUploadService carrying "cmd" and "courseId". For
     * example, resume=true sends STATE_UPLOADING and resume=false sends STATE_IDLE.
     */
    private void sendUploadCommand(final String courseId, boolean resume){
        Intent intent = new Intent(context, ScriptFileUploadService.class);
        Bundle bundle = new Bundle();
        int cmd = ScriptFileUploadService.STATE_UPLOADING;
        if(!resume){
            cmd = ScriptFileUploadService.STATE_IDLE;
        }
        DebugUtils.d( "ScriptFileUploadService", "handleUploadFlow "+cmd+" ,courseId = " + courseId);
        bundle.putInt("cmd", cmd);

        bundle.putString("courseId",courseId);
        intent.putExtras(bundle);
        context.startService(intent);

    }

    /**
     * 已完成条目
     * @param holder
     * @param position
     */
    private void bindFinishedItem(FinishedItemHolder holder, final int position,final CourseReplyInfoList item){
        // Loads the cover, sets the decorated name and formatted size, and decides whether to show
        // the divider and the "finish class" sync row.
        ImageLoaderTools.displaySmallImageWithDefaultAndErr(item.getVideothumburl(), holder.coverImage);

        // The listener reports the adapter position captured at bind time to itemDeleteListener,
        // if one is set. The icon itself is hidden on the next line.
        holder.deleteIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( itemDeleteListener != null ){
                    itemDeleteListener.onDelete( position );
                }
            }
        } );
        holder.deleteIcon.setVisibility( View.GONE );
        holder.nameView.setText( decorateName( FINISHED_ITEM_TYPE, item.getVideoname()) );
        holder.totalSizeView.setText(FileUtil.formatFileSize(item.getFilesize()));

        //最后一个不需要显示分割线
        if (position + 1 >= getCount()) {
            // The divider is hidden for the last row. For example, with getCount() of 4, position
            // 3 gives 4 >= 4, so it is hidden, while position 2 shows it.
            holder.dividerLine.setVisibility( View.GONE );
        } else {
            holder.dividerLine.setVisibility( View.VISIBLE );
        }

        // Uses the raw type, not the mapped view type. A record that is really an unfinished item
        // but has isfinishclass of 1 is drawn with this layout and gets the sync prompt.
        if (VIEW_TYPE_MAP[item.getType()] == UNFINISHED_ITEM_TYPE) {
            if(item.getIsfinishclass() == 1){
                holder.syncFailedView.setText(R.string.setting_upload_unfinish_class);
                holder.syncButton.setText(R.string.setting_upload_finish_class);
                holder.syncFailedView.setVisibility( View.VISIBLE );
                holder.syncButton.setVisibility( View.VISIBLE );
                holder.syncButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DebugUtils.d("[app]","======点击立刻处理======");
                        // A fast double click is ignored, so onFinishClick isn't delivered twice
                        // for one action.
                        if(!BtnClickUtils.isFastDoubleClick()){
                            if( courseClickListener != null ){
                                courseClickListener.onFinishClick(item);
                            }
                        }
                    }
                } );
            }else{
                holder.syncFailedView.setVisibility( View.GONE );
                holder.syncButton.setVisibility( View.GONE );
            }
        } else {
            holder.syncFailedView.setVisibility( View.GONE );
            holder.syncButton.setVisibility( View.GONE );
        }

    }


    /**
     * Holder for a title row; only its text view is bound.
     */
    private class UncompleteTitleHolder{
        private TextView titleView;
    }
    private class CompleteTitleHolder{
        private TextView titleView;
    }

    /**
     * Views of the completed row, filled by bindHolderViews. bindFinishedItem sets only some of
     * them.
     */
    private class FinishedItemHolder{
        private ImageView deleteIcon;
        private ImageView coverImage;
        private ImageView playIcon;
        private TextView nameView;
        private TextView subtitleView;
        private TextView totalSizeView;
        private TextView totalTimeView;
        private View dividerLine;
        private TextView syncFailedView;
        private TextView syncButton;
    }

    public ItemDeleteListener getItemDeleteListener() {
        return itemDeleteListener;
    }

    public void setItemDeleteListener(ItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    /**
     * 删除条目
     */
    public interface ItemDeleteListener{
        /**
         * Receives the adapter position that was captured when the row was bound.
         */
        void onDelete(int position);
    }


    /**
     * 强调一下某个Item
     * @param textView
     */
    private void highlightTextView(TextView textView) {
        // Applies the same yellow background and theme-colored text that paused rows use on their
        // continue button.
        textView.setBackgroundResource( R.drawable.shape_corner_yellow_bg);
        textView.setTextColor(context.getResources().getColor(R.color.app_theme_color));
    }

    public void setUploadChecker( UploadChecker checker ){
        this.uploadChecker = checker;
    }

    public interface UploadChecker{
        /**
         * Consulted before resuming. When it is not set, or it reports the course as already
         * uploading, a click on a paused row only shows a toast and reports the conflict.
         */
        boolean isCourseUploading( String courseId );
    }

    public void setCourseClickListener(CourseClickListener courseClickListener) {
        this.courseClickListener = courseClickListener;
    }

    public interface CourseClickListener{
        /**
         * Called from the sync button of a completed row whose raw type is unfinished.
         */
        void onFinishClick(CourseReplyInfoList item);
    }

    public void setUploadResponseListener( UploadResponseListener listener ){
        this.uploadResponseListener = listener;
    }
    public interface UploadResponseListener{
        /**
         * Takes a result code and the uploaded file entity.
         */
        void onUploadResult( int code, JinShanYunUploadResponse.FileEntity entity );
    }

    /**
     * Required by updateItem, which returns at once while this is null.
     */
    public void setListView(SwipeMenuListView listView) {
        this.listView = listView;
    }

    /**
     * Replaces the first entry in getList() with the same base bean id by the given record. If
     * that row is on screen, it repaints it in place by looking up views by id instead of calling
     * getView. Passing true also re-checks the current upload; updateCurrentUpload passes false.
     */
    public void updateItem(CourseReplyInfoList item,boolean hadCheckFullStatus) {
        if (listView == null || item == null) {
            return;
        }

        List<CourseReplyInfoList> bs = getList();
        int index = -1;
        for (int i = 0; i < bs.size(); i++) {
            CourseReplyInfoList bean = bs.get(i);
            if (item.getBaseBeanId() == bean.getBaseBeanId()) {
                bs.set(i, item);
                index = i;
                break;
            }
        }

        // When the id is not in the list, nothing is repainted and updateCurrentUpload is skipped
        // even when hadCheckFullStatus is true.
        if (index < 0){
            return;
        }

        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // The child index is the list index minus the first visible position, plus one. For
        // example, index 5 with first visible 3 reads child 3. A null child means the row is off
        // screen, and only the list entry changes.
        final View view = listView.getChildAt(index - firstListItemPosition + 1);
        if (view != null) {
            final ImageView thumbnail = (ImageView) view.findViewById( R.id.item_photo );
            final ImageView statusIcon = (ImageView) view.findViewById( R.id.play_course );
            final TextView title = (TextView) view.findViewById( R.id.course_name );
            final TextView size = (TextView) view.findViewById( R.id.textView2 );
            final ProgressBar progressBar = (ProgressBar) view.findViewById( R.id.progressbar_nocomplete );
            final TextView speed = (TextView) view.findViewById( R.id.current_size );
            final TextView time = (TextView) view.findViewById( R.id.course_total_size );
            final TextView status = (TextView) view.findViewById( R.id.course_total_time );
            final TextView percent = (TextView) view.findViewById( R.id.upload_state );
            final TextView duration = (TextView) view.findViewById( R.id.upload_speed );
            final TextView btn = (TextView) view.findViewById( R.id.upload_course_btn_not_complete );

            // Status, speed and duration views are checked for null, so the method tolerates a
            // layout without them. The thumbnail, size and title views are used without a check.
            if (status != null) {
                status.setVisibility( View.GONE );
            }
            if (duration != null) {
                duration.setVisibility( View.GONE );
            }
            if (speed != null) {
                speed.setVisibility( View.INVISIBLE );
            }

            ImageLoaderTools.displaySmallImageWithDefaultAndErr( item.getVideothumburl(), thumbnail);
            time.setText(FileUtil.formatFileSize(item.getFilesize()));
            title.setText( decorateName( UNFINISHED_ITEM_TYPE, item.getVideoname()) );
            if (progressBar != null) {
                progressBar.setProgress( item.getPercent() );
            }
            if (speed != null) {
                speed.setText( item.getDownloadedfilesize() + "/" );
            }

            // Status 1 shows pause with "上传中...". Statuses 5 and 6 show "重试" with "上传错误". Any
            // other status shows "继续" with "已暂停".
            if( item.getStatus() == 1 ){
                //正在上传
                if (btn != null) {
                    btn.setText("暂停");
                    btn.setBackgroundResource( R.drawable.shape_corner_white_bg);
                    btn.setTextColor(context.getResources().getColor(R.color.color_black_text));
                }
                if (percent != null) {
                    percent.setText("上传中...");
                    percent.setTextColor(context.getResources().getColor(R.color.color_black_text));
                }
            }else {
                if (duration != null) {
                    duration.setText("0k/s");
                    duration.setVisibility( View.GONE );
                }
                if(item.getStatus() != 5 && item.getStatus() != 6){
                    if (btn != null) {
                        btn.setText("继续");
                        btn.setBackgroundResource( R.drawable.shape_corner_yellow_bg);
                        btn.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                    }
                    if (percent != null) {
                        percent.setText("已暂停");
                        percent.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                    }
                }else {//上传出错
                    if (btn != null) {
                        btn.setText("重试");
                        btn.setBackgroundResource( R.drawable.shape_corner_yellow_bg);
                        btn.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                    }
                    if (percent != null) {
                        percent.setText("上传错误");
                        percent.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                    }
                }
            }

            // Re-tags the button with the list index, so that a click maps back to the record just
            // stored.
            if (btn != null) {
                btn.setTag(index);
                btn.setOnClickListener( actionClickListener );
            }
        }

        // This runs even when the row is off screen, as long as the id was found.
        if(hadCheckFullStatus){
            updateCurrentUpload();
        }
    }
    /**
     * Null or empty names are returned as they are. Otherwise the name is cut to a width of 20 and
     * wrapped in 【】; for example, "Math" becomes "【Math】".
     */
    private String decorateName(int itemType, String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        // Both item types use the same width limit of 20. Title types and any other type skip
        // truncation and are only wrapped.
        if (itemType == UNFINISHED_ITEM_TYPE) {
            name = truncateName(name, 20);
        } else if (itemType == FINISHED_ITEM_TYPE) {
            name = truncateName(name, 20);
        }

        name = "【" + name + "】";
        return name;
    }
    /**
     * Measures width with ASCII characters (codes 1 to 126) as 1 and all others as 2. Names whose
     * length times 2 fits in max are returned untouched. For example, 15 ASCII letters give a
     * width of 15, which never passes 20, so the name is kept whole.
     */
    private String truncateName(String name, int max) {
        if (name == null) {
            return name;
        }
        if (name.length() * 2 <= max) {
            return name;
        }

        // For a name of 11 CJK characters, the width passes 20 at i = 10 (width 22). The result is
        // then the first 7 characters plus "...".
        int offset = 0;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c > 0 && c < 127) {
                offset += 1;
            } else {
                offset += 2;
            }
            // With max of 20, this can't trigger before i reaches 10, since each character adds at
            // most 2. The substring end of i - 3 is therefore at least 7.
            if (offset > max && i > 0) {
                name = name.substring(0, i - 3) + "...";
                break;
            }
        }
        return name;
    }

    /**
     * Moves the record to the front of items so that updateCurrentUpload treats it as the current
     * upload. An entry whose id equals uploadingItemId is left in place and not removed. A null
     * list skips the insert, but the head is still re-checked.
     */
    private void promoteItem(CourseReplyInfoList item){
        if( item != null ){
            if( items != null ) {
                for (int i = 0; i < items.size(); ++i) {
                    CourseReplyInfoList old = items.get(i);
                    if ((uploadingItemId != old.getBaseBeanId()) && (old.getBaseBeanId() == item.getBaseBeanId())) {

                        items.remove(i);

                        break;
                    }
                }
                // The passed record is inserted at index 0 even when no matching entry was found.
                items.add(0,item);
            }
            updateCurrentUpload();
        }
    }

    /**
     * Removes only the first entry with the same id. If that entry was the current upload, a new
     * head is chosen right away.
     */
    private void removeItem(CourseReplyInfoList item){
        if( item != null ){
            if( items != null ) {
                for (int i = 0; i < items.size(); ++i) {
                    CourseReplyInfoList old = items.get(i);
                    if ( old.getBaseBeanId() == item.getBaseBeanId() ) {

                        items.remove(i);
                        if (uploadingItemId == old.getBaseBeanId()) {
                            updateCurrentUpload();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * On each button click, toggles the record between uploading (1) and paused (2). It then
     * repaints the holder kept in the record's callback and reorders items to match.
     */
    private class UploadActionClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // A second tap that comes fast is dropped.
            if(!BtnClickUtils.isFastDoubleClick()){
                // The tag is the adapter position set in bindUnfinishedItem or the list index set
                // in updateItem.
                int position = (Integer)v.getTag();
                DebugUtils.d("[app]","position="+position);
                final CourseReplyInfoList bean = getItem(position);

                if (bean == null) {
                    return;
                }
                // An uploading row is paused: its status becomes 2 and the service is started with
                // STATE_IDLE for the course.
                if (bean.getStatus() == 1) {
                    getItem(position).setStatus(2);

                    QFDIntentUtil.startScriptFileUploadService(context,bean.getCourseId(), ScriptFileUploadService.STATE_IDLE);
                }else if( uploadChecker != null && !uploadChecker.isCourseUploading( bean.getCourseId() )){
                    getItem(position).setStatus(1);
                    DebugUtils.printLogE("ScriptFileUploadService", "onClick callcriptFileUploadService");
                    QFDIntentUtil.startScriptFileUploadService(context, bean.getCourseId(), ScriptFileUploadService.STATE_UPLOADING);
                    ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920009,
                            bean.getCourseId(),
                            "服务恢复上传",
                            true);
                }else {
                    // When there is no checker, or the course is already uploading, the status is
                    // left as it was. The user sees a toast, and the conflict is logged and
                    // reported as a caught exception.
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.uploading_tip));
                    ReportHelper.logError("ScriptFileUploadService",
                            "课程id: "+getItem(position).getCourseId()+" 上传状态错乱");
                    ReportHelper.reportCaughtException(new Throwable("上传状态错乱"),
                            ReportHelper.getReportIdK());
                }

                // Repaints through the holder stored on the callback, not the clicked view. Only
                // statuses 1 and "not 1" are told apart here.
                if (bean.getCallBack() != null) {
                    if (((UploadCallback) bean.getCallBack()).getHolder() != null) {
                        UploadVideoViewHolder hold = ((UploadCallback) bean.getCallBack()).getHolder();
                        if (getItem(position).getStatus() == 1) {
                            //正在上传
                            hold.duration.setVisibility(View.GONE);
                            hold.fileName.setText("暂停");
                            hold.fileName.setBackgroundResource(R.drawable.shape_corner_white_bg);
                            hold.fileName.setTextColor(context.getResources().getColor(R.color.color_black_text));
                            hold.percent.setText("上传中...");
                            hold.percent.setTextColor(context.getResources().getColor(R.color.color_black_text));
                        } else {
                            hold.duration.setText("0k/s");
                            hold.duration.setVisibility(View.GONE);
                            hold.fileName.setText("继续");
                            hold.fileName.setBackgroundResource(R.drawable.shape_corner_yellow_bg);
                            hold.fileName.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                            hold.percent.setText("已暂停");
                            hold.percent.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                        }
                    }
                }

                // The status decided above picks the reordering: an uploading record goes to the
                // head of items, and any other is removed from items.
                if (getItem(position).getStatus() == 1) {
                    DebugUtils.d("[app]","===========继续上传=====");
                    promoteItem(getItem(position));

                }else {
                    DebugUtils.d("[app]","===========暂停上传=====");
                    removeItem(bean);
                }

            }
        }
    }
}
