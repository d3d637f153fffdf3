/*
 * Shows a list of section titles, rows still uploading and finished rows, and runs the uploads one
 * at a time from a queue. getView picks a layout through getItemViewType, reuses or builds a
 * holder in one of four static holder fields, and then bindItem fills that row. Binding an
 * unfinished row attaches an UploadCallback to its bean and then calls uploadNext. The list given
 * to the constructor, items, acts as the upload queue: uploadNext looks only at its head, and
 * currentUploadId and uploadHandler record which bean is uploading and how to cancel it.
 * Pause/resume clicks, startUpload, removeFromQueue and the callback's success and error paths
 * reorder or shrink that queue and then let uploadNext move on. refreshItem and updateSyncStatus
 * redraw visible rows of the attached SwipeMenuListView without a full rebind, finding the entry
 * by bean id in getList().
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.adapter.QfdWrapBaseAdapter;
import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.startup.blockupload.upload.IUploadCallBack;
import cn.thinkjoy.startup.blockupload.upload.IUploadHander;
import cn.thinkjoy.startup.blockupload.upload.UploadErrorType;
import cn.thinkjoy.startup.blockupload.upload.UploadManager;
import cn.thinkjoy.startup.blockupload.upload.api.response.JinShanYunUploadResponse;
import cn.thinkjoy.startup.blockupload.upload.moudle.JinShanCloundData;
import cn.thinkjoy.startup.blockupload.upload.moudle.UploadData;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 上传课堂视频列表Adapter
 */
public class UploadVideoAdapter extends QfdWrapBaseAdapter<UpLoadVideoBean> {
	
	/**
	 * Told the position of a finished row whose delete icon was clicked; while it is null, those
	 * clicks do nothing.
	 */
	private ItemDeleteListener deleteListener;
	
	/**
	 * Row kinds. Their values also index viewTypeMap and layoutIds, so a bean's getType() has to
	 * be one of 0 to 3.
	 */
	private static final int TYPE_TITLE_UNFINISHED = 0;
	private static final int TYPE_TITLE_FINISHED = 1;
	private static final int TYPE_UNFINISHED_ITEM = 2;
	private static final int TYPE_FINISHED_ITEM = 3;
	
	/**
	 * These are static, so every adapter instance shares them. getView clears all four and then
	 * sets only the one for the row it is building, and bindItem and initHolderViews read that
	 * field. They only mean something during a single getView call.
	 */
	private static UncompleteTitleHolder uncompleteTitleHolder = null;
	private static CompleteTitleHolder completeTitleHolder = null;
	private static VideoItemHolder unfinishedHolder = null;
	private static FinishedViewHolder finishedHolder = null;
	
	/**
	 * Maps a bean's type value to the view type that getItemViewType returns; each value maps to
	 * itself, and the array length is the view type count.
	 */
	private static final int[] viewTypeMap = new int[] {TYPE_TITLE_UNFINISHED, TYPE_TITLE_FINISHED, 
		TYPE_UNFINISHED_ITEM, TYPE_FINISHED_ITEM};
	
	/**
	 * Row layouts, indexed by view type in the same order as the constants above.
	 */
	private static final int[] layoutIds = new int[] {
		R.layout.settings_upload_nocomplete_title_layout,
		R.layout.settings_upload_complete_title_layout,
		R.layout.setting_upload_list_unfinish_item,
		R.layout.setting_upload_list_finish_item
		
	};
	
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;//display options for display thumbnail
	/**
	 * Asked by the pause/resume listener just before a paused row is switched to uploading.
	 * Returning false leaves the row paused and starts nothing.
	 */
	public interface UploadInterceptor {
		/**
		 * 是否拦截,或者处理相关事件
		 * @param bean param
		 * @param restart 是否为重新开始上传
		 * @return true 表示将继续执行下一步,false表示拦截
		 */
		boolean intercept (UpLoadVideoBean bean, boolean restart);
	}
	private UploadInterceptor interceptor;
	
	/**
	 * Used as the upload queue. uploadNext uploads the entry at index 0, startUpload pushes an
	 * entry to the front, and success, error and pause remove entries matched by getBaseBeanId().
	 */
	private List<UpLoadVideoBean> items;
	//以下是上传相关的
	private IUploadHander uploadHandler = null;
	/**
	 * Issues upload requests and is created once per adapter. uploadHandler, declared above, holds
	 * the handle of the request now running so that it can be cancelled when the queue switches
	 * beans or empties.
	 */
	private UploadManager uploadManager ;
	/**
	 * Id of the bean whose upload is running, or -1 when none is. Progress and error callbacks
	 * from any other bean are ignored by comparing against this value.
	 */
	private long currentUploadId = -1L ;
	
	
	//事件Callback
	private UploadSuccessListener uploadSuccessListener;
	private ItemActionListener itemActionListener;
	/**
	 * A single listener shared by every pause/resume button; it finds the row through the Integer
	 * position tag set on the button when the row is bound.
	 */
	private PauseResumeClickListener pauseClickListener = new PauseResumeClickListener();

	/**
	 * Set through setListView. While it is null, refreshItem and updateSyncStatus return without
	 * drawing.
	 */
	private SwipeMenuListView listView; 
	
	/**
	 * The list passed in becomes the upload queue, and its entries are removed and reinserted as
	 * uploads start, pause and finish.
	 */
	public UploadVideoAdapter(Context context, List<UpLoadVideoBean> items) {
         this.context = context;
         this.items = items;
         inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         //初始化图片加载库DisplayOptions
         imageOptions = new DisplayImageOptions.Builder()
 				        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
 				        .bitmapConfig(Bitmap.Config.RGB_565)
 				        .cacheInMemory(true).cacheOnDisk(true)
 				        .build();
         uploadManager =  UploadManager.newInstance() ;
    }
	
	/**
	 * A recycled convertView reuses its tagged holder. For the two item kinds, the tag's class is
	 * checked first, and a new view and holder are built when it does not match. Exceptions thrown
	 * while binding are printed and then dropped, so the row is returned even if only part of it
	 * was filled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpLoadVideoBean bean = getItem(position);
		// Clearing the static holders first means that only the holder for this row's view type is
		// non-null when bindItem runs.
		uncompleteTitleHolder = null;
		completeTitleHolder = null;
		unfinishedHolder = null;
		finishedHolder = null;
		
		int viewType = getItemViewType(position);
		
		DebugUtils.d("[app]", "============position="+position
				+",,id="+bean.getBaseBeanId()+",courseid="+bean.getCourseid()
				+",name="+bean.getVideoname());
		
		if (convertView == null) {
			convertView = inflater.inflate(layoutIds[viewType], null);
			switch (viewType) {
			case TYPE_TITLE_UNFINISHED:
				uncompleteTitleHolder = new UncompleteTitleHolder();
				initHolderViews(viewType, convertView);
				convertView.setTag(uncompleteTitleHolder);
				break;
			case TYPE_TITLE_FINISHED:
				completeTitleHolder = new CompleteTitleHolder();
				initHolderViews(viewType, convertView);
				convertView.setTag(completeTitleHolder);
				break;
			case TYPE_UNFINISHED_ITEM:
				unfinishedHolder = new VideoItemHolder();
				initHolderViews(viewType, convertView);
				convertView.setTag(unfinishedHolder);
				break;
			case TYPE_FINISHED_ITEM:
				finishedHolder = new FinishedViewHolder();
				initHolderViews(viewType, convertView);
				convertView.setTag(finishedHolder);
				break;
			
			default:
				break;
			}
			
		} else {
			
			switch (viewType) {
			case TYPE_TITLE_UNFINISHED:
				uncompleteTitleHolder = (UncompleteTitleHolder) convertView.getTag();
				break;
			case TYPE_TITLE_FINISHED:
				completeTitleHolder = (CompleteTitleHolder)convertView.getTag();
				break;
			case TYPE_UNFINISHED_ITEM:
				// updatePauseButton works on unfinishedHolder, so it can only run after that field
				// has been read from the tag.
				if (convertView.getTag() instanceof VideoItemHolder) {
					DebugUtils.d("[app]", "============ViewHolder3=====convertView.getTag()==");
					unfinishedHolder = (VideoItemHolder) convertView.getTag();
					updatePauseButton(bean.getStatus());
				} else {
					DebugUtils.d("[app]", "============ViewHolder3=====convertView===mInflater==");
					if (bean.getIsfinishclass() == 1) {
						convertView = inflater.inflate(layoutIds[TYPE_FINISHED_ITEM], null);
					} else {
						convertView = inflater.inflate(layoutIds[viewType], null);
					}
					unfinishedHolder = new VideoItemHolder();
					initHolderViews(viewType, convertView);
					convertView.setTag(unfinishedHolder);
				}
				break;
			case TYPE_FINISHED_ITEM:
				if (convertView.getTag() instanceof FinishedViewHolder) {
					DebugUtils.d("[app]", "============ViewHolder4=====convertView.getTag()==");
					finishedHolder = (FinishedViewHolder) convertView.getTag();
				} else {
					DebugUtils.d("[app]", "============ViewHolder4=====convertView===mInflater==");
					if (bean.getIsfinishclass() == 1) {
						convertView = inflater.inflate(layoutIds[TYPE_FINISHED_ITEM], null);
					} else {
						convertView = inflater.inflate(layoutIds[viewType], null);
					}
					finishedHolder = new FinishedViewHolder();
					initHolderViews(viewType, convertView);
					convertView.setTag(finishedHolder);
				}
				
				break;
			default:
				break;
			}
		}
		try {
			bindItem(position, viewType, bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * A bean whose getIsfinishclass() is 1 gets the finished layout whatever its own type. For
	 * example, a type 2 bean with that flag yields view type 3.
	 */
	@Override
	public int getItemViewType(int position) {
		UpLoadVideoBean bean = getItem(position);
		int type = bean.getType();
		if (bean.getIsfinishclass() == 1){
			type = TYPE_FINISHED_ITEM;
		}
		return viewTypeMap[type];
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeMap.length;
	}
	
	/**
	 * Fills the holder field that getView has just created for this view type. Calling it while
	 * that field is still null would throw.
	 */
	private void initHolderViews(int viewType, View view) {
		switch (viewType) {
		case TYPE_TITLE_UNFINISHED:
			uncompleteTitleHolder.titleText = (TextView) view.findViewById(R.id.settings_upload_uncomplete_title_id);
			break;
		case TYPE_TITLE_FINISHED:
			completeTitleHolder.titleText = (TextView) view.findViewById(R.id.settings_upload_complete_title_id);
			break;
		case TYPE_UNFINISHED_ITEM:
			unfinishedHolder.coverView = (ImageView)view.findViewById(R.id.item_photo);
			unfinishedHolder.stateIcon = (ImageView)view.findViewById(R.id.play_course);
			unfinishedHolder.titleText = (TextView) view.findViewById(R.id.course_name);
			unfinishedHolder.timeText = (TextView) view.findViewById(R.id.textView2);
			unfinishedHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar_nocomplete);
			unfinishedHolder.sizeText = (TextView) view.findViewById(R.id.current_size);
			unfinishedHolder.speedText = (TextView) view.findViewById(R.id.course_total_size);
			unfinishedHolder.statusText = (TextView) view.findViewById(R.id.course_total_time);
			unfinishedHolder.percentText = (TextView) view.findViewById(R.id.upload_state);
			unfinishedHolder.actionText = (TextView) view.findViewById(R.id.upload_speed);
			unfinishedHolder.detailText = (TextView) view.findViewById(R.id.upload_course_btn_not_complete);
			unfinishedHolder.itemView = view.findViewById(R.id.upload_line);
			break;
		case TYPE_FINISHED_ITEM:
			finishedHolder.deleteIcon = (ImageView)view.findViewById(R.id.item_delete_icon);
			finishedHolder.thumbnail = (ImageView)view.findViewById(R.id.item_photo);
			finishedHolder.playButton = (ImageView)view.findViewById(R.id.play_course);
			finishedHolder.nameText = (TextView)view.findViewById(R.id.course_name);
			finishedHolder.extraText = (TextView)view.findViewById(R.id.textView2);
			finishedHolder.sizeText = (TextView)view.findViewById(R.id.course_total_size);
			finishedHolder.durationText = (TextView)view.findViewById(R.id.course_total_time);
			finishedHolder.dividerView = view.findViewById(R.id.upload_line);
			finishedHolder.syncFailedText = (TextView) view.findViewById(R.id.course_sync_failed);
			finishedHolder.syncButton = (TextView) view.findViewById(R.id.course_sync_btn);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dispatches on view type. The item branches read the static holder that getView has just set.
	 */
	private void bindItem(int position, int itemType, UpLoadVideoBean bean) {
		switch (itemType) {
		case TYPE_TITLE_FINISHED:
			bindCompleteTitle(position, bean);
			break;
		case TYPE_TITLE_UNFINISHED:
			bindUncompleteTitle(position, bean);
			break;
		case TYPE_UNFINISHED_ITEM:
			bindUnfinishedItem(unfinishedHolder, position);
			break;
		case TYPE_FINISHED_ITEM:
			bindFinishedItem(finishedHolder, position, bean);
			break;
			
		default:
			break;
		}
	}
	
	private void bindUncompleteTitle(int position, UpLoadVideoBean bean) {
		
		uncompleteTitleHolder.titleText.setText("未完成");
	}
	
	private void bindCompleteTitle(int position, UpLoadVideoBean bean) {
		
		completeTitleHolder.titleText.setText("已完成");
	}
	
	/**
	 * 绑定每个item对应的视频回调
	 */
	private void attachCallback(UpLoadVideoBean bean, VideoItemHolder holder) {
		//如果UpLoadVideoBean对应的回调不为空，则直接绑定holder，否则新建回调，再绑定holder
		UploadCallback uploadCallback;
		// Reusing the bean's callback and pointing it at the current holder means a running upload
		// keeps reporting to whichever row now shows this bean.
		if (bean.getCallBack() != null) {
			uploadCallback = (UploadCallback) bean.getCallBack();
			uploadCallback.setHolder(holder);
		} else {
			uploadCallback = new UploadCallback(bean);
			bean.setCallBack(uploadCallback);
			uploadCallback.setHolder(holder);
		}
		//同步回调到队列中相同id且还没有回调的条目
		if (items != null) {
			for (int i = 0; i < items.size(); ++i) {
				// Only the first queue entry with the same id and no callback gets this one. A
				// separate queue object for the same bean id therefore reports through the same
				// callback and holder.
				if (items.get(i).getBaseBeanId() == bean.getBaseBeanId()
						&& items.get(i).getCallBack() == null) {
					items.get(i).setCallBack(uploadCallback);
					break;
				}
			}
		}
	}
	
	/**
	 * Changes only the static unfinishedHolder. Status 1 shows the white pause button and the
	 * uploading text; any other value shows the resume styling and the paused text.
	 */
	private void updatePauseButton(int status) {
		
		if (unfinishedHolder != null) {
			if (status == 1) {
				unfinishedHolder.detailText.setText("暂停");
				unfinishedHolder.detailText.setBackgroundResource(R.drawable.shape_corner_white_bg);
				unfinishedHolder.detailText.setTextColor(context.getResources().getColor(R.color.color_black_text));
				unfinishedHolder.percentText.setText("上传中...");
				unfinishedHolder.percentText.setTextColor(context.getResources().getColor(R.color.color_black_text));
			} else {
				unfinishedHolder.detailText.setText("继续");
				styleResumeButton(unfinishedHolder.detailText);
				unfinishedHolder.percentText.setText("暂停中");
				unfinishedHolder.percentText.setTextColor(context.getResources().getColor(R.color.app_theme_color));
			}
			
		}
	}
	
	/**
	 * 重置未上传完成holder里面的数据
	 */
	private void resetUnfinishedHolder(VideoItemHolder holder) {
		holder.progressBar.setProgress(0);
		holder.sizeText.setText("0/");
		holder.actionText.setText("0k/s");
		holder.percentText.setText("上传中...");
		holder.detailText.setText("继续");
		styleResumeButton(holder.detailText);
		holder.percentText.setText("暂停中");
		holder.percentText.setTextColor(context.getResources().getColor(R.color.app_theme_color));
	}
	
	/** 绑定未完成的条目 */
	private void bindUnfinishedItem(VideoItemHolder holder, final int position) {
		DebugUtils.d("[app]", "========ViewHolder3====BindDataNoComplete===start====");
		// The callback is attached first so that progress from a running upload for this bean
		// reaches this row's holder from now on.
		UpLoadVideoBean bean = getItem(position);
		attachCallback(bean, holder);
		DebugUtils.d("[app]", "getIsrepair="+bean.getIsrepair()+",getIsmarge="+bean.getIsmarge());
		/**修复或者合并中的条目单独显示**/
		if (bean.getIsrepair() != 1 && bean.getIsmarge() != 1) {
			// A bean marked as uploading whose local path is empty or whose file no longer exists
			// is moved to status 2 before drawing, so it appears paused.
			if (bean.getStatus() == 1) {
				//检测本地文件是否存在：
				String filePath = bean.getFilepath();
				if (filePath != null && filePath.length() != 0) {
					File file = new File(filePath);
					if (file == null || (file != null && !file.exists())) {//文件不存在了；
						getItem(position).setStatus(2);	
						bean.setStatus(2);	
					}
				} else {//文件路径不存在
					getItem(position).setStatus(2);
					bean.setStatus(2);	
				}
			}
			//文件存在，则继续走以下代码：
			if (bean.getStatus() == 1) {
				holder.actionText.setVisibility(View.VISIBLE);
				
				holder.detailText.setText("暂停");
				holder.detailText.setBackgroundResource(R.drawable.shape_corner_white_bg);
				holder.detailText.setTextColor(context.getResources().getColor(R.color.color_black_text));
				holder.percentText.setText("上传中...");
				holder.percentText.setTextColor(context.getResources().getColor(R.color.color_black_text));
			} else {
				holder.actionText.setVisibility(View.GONE);
				holder.actionText.setText("0k/s");
				holder.detailText.setText("继续");
				styleResumeButton(holder.detailText);
				holder.percentText.setText("已暂停");
				holder.percentText.setTextColor(context.getResources().getColor(R.color.app_theme_color));
			}
			
		} else {//需要修复或合并
			holder.actionText.setVisibility(View.GONE);
			holder.actionText.setText("0k/s");
			holder.detailText.setText("修复中");
			holder.detailText.setBackgroundResource(R.drawable.shape_corner_gray_bg);
			holder.detailText.setTextColor(context.getResources().getColor(R.color.white));
			holder.percentText.setText("修复中");
			holder.percentText.setTextColor(context.getResources().getColor(R.color.color_black_text));
		}
		
		DebugUtils.d("[app]", "id="+bean.getBaseBeanId()+",status="+bean.getStatus()+",filePath = "+bean.getFilepath());
		// The thumbnail value is read as a local file path, which is why the file scheme is
		// prepended.
		ImageLoaderTools.displaySmallImageWithDefaultAndErr("file://"+bean.getVideothumburl(), holder.coverView);
		
		holder.progressBar.setProgress(bean.getPercent());
		holder.sizeText.setText(bean.getDownloadedfilesize()+"/");
		holder.actionText.setText(bean.getRealSpeed()+"k/s");
		
		// The position tag is how PauseResumeClickListener finds the bean again when the button is
		// clicked.
		holder.detailText.setTag(position);
		holder.detailText.setOnClickListener(pauseClickListener);
		if (bean.getStatus() == 1) {
			holder.actionText.setVisibility(View.VISIBLE);
		} else {
			holder.actionText.setVisibility(View.GONE);
		}
		//下一条仍是未完成条目时显示底部的短分割线
		UpLoadVideoBean nextBean = getItem(position+1);
		if (nextBean != null && nextBean.getType() == TYPE_UNFINISHED_ITEM) {
			holder.itemView.setVisibility(View.VISIBLE);
		} else {
			holder.itemView.setVisibility(View.GONE);
		}
		// This view shows the total file size, formatted by FileUtil.
		holder.speedText.setText(FileUtil.formatFileSize((long)bean.getFilesize()));
	    holder.titleText.setText(formatTitle(TYPE_UNFINISHED_ITEM, bean.getVideoname()));
		DebugUtils.d("[app]", "========ViewHolder3====BindDataNoComplete===end====");
		
		// Every bind of an unfinished row asks the queue to advance. uploadNext returns at once
		// when the queue head is already the running upload.
		uploadNext();
	}
	
	/**
	 * notifyDataSetInvalidated makes the list drop its current views and rebuild every row through
	 * getView.
	 */
	public void refresh() {
		notifyDataSetInvalidated();
	}
	
     /** 绑定已完成的条目 */
	private void bindFinishedItem(FinishedViewHolder holder, final int position, final UpLoadVideoBean bean) {
		ImageLoaderTools.displaySmallImageWithDefaultAndErr("file://"+bean.getVideothumburl(), holder.thumbnail);
		// The click handler captures this row's position at bind time, so ItemDeleteListener
		// receives the position as it was when the row was last bound.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//删除操作，削掉该条目
				if (deleteListener != null) {
					deleteListener.onDelete(position);
				}			
			}
		});
		// Hidden first; in the branch below for beans whose own type is not unfinished, it is
		// shown again when getIsshowred() is non-zero.
		holder.deleteIcon.setVisibility(View.GONE);
		
		holder.nameText.setText(formatTitle(TYPE_FINISHED_ITEM, bean.getVideoname()));
		holder.durationText.setText(bean.getVideotime());
		holder.sizeText.setText(FileUtil.formatFileSize((long)bean.getFilesize()));
		// The divider is hidden only on the last row of the list. For example, with 6 items,
		// position 5 hides it.
		if (position+1 >= getCount()) {
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		
		// Rows reaching this method use the finished layout. Those whose own type maps to
		// unfinished got it because getIsfinishclass() is 1, so they offer the finish-class
		// action. Truly finished rows instead offer a sync retry when getIssyncsuc() is 0.
		if (viewTypeMap[bean.getType()] == TYPE_UNFINISHED_ITEM) {
			if (bean.getIsfinishclass() == 1) {
				holder.syncFailedText.setText(R.string.setting_upload_unfinish_class);
				holder.syncButton.setText(R.string.setting_upload_finish_class);
				holder.syncFailedText.setVisibility(View.VISIBLE);
				holder.syncButton.setVisibility(View.VISIBLE);
				holder.syncButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DebugUtils.d("[app]", "======点击立刻处理======");
						if (!BtnClickUtils.isFastDoubleClick()) {//防止重复点击；
							if (itemActionListener != null) {
								itemActionListener.onRetryClicked(bean);
	                         }
						}
					}
				});
			} else {
				holder.syncFailedText.setVisibility(View.GONE);
				holder.syncButton.setVisibility(View.GONE);
			}
			

		} else {
			//判断是否需要显示红点：
			if (bean.getIsshowred() == 0) {
				holder.deleteIcon.setVisibility(View.GONE);
				DebugUtils.d("[app]", "隐藏");
				notifyDataSetChanged();
			} else {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				DebugUtils.d("[app]", "显示");
				notifyDataSetChanged();
			}
			
			if (bean.getIssyncsuc() == 0) {//同步失败，需要重试
				holder.syncFailedText.setText(R.string.setting_upload_sync_failed);
				holder.syncButton.setText(R.string.setting_upload_sync_again);
				holder.syncFailedText.setVisibility(View.VISIBLE);
				holder.syncButton.setVisibility(View.VISIBLE);
				
				holder.syncButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//点击重试按钮
						if (!BtnClickUtils.isFastDoubleClick()) {//防止重复点击；
							if (itemActionListener != null) {
								itemActionListener.onRetryClicked(bean);
	                         }
						}
					}
				});
			} else {
				holder.syncFailedText.setVisibility(View.GONE);
				holder.syncButton.setVisibility(View.GONE);
			}
		}
		
		
	}

	public ItemDeleteListener getDeleteListener() {
		return deleteListener;
	}

	public void setDeleteListener(ItemDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
	
	/**
	 * Common look for the resume state, used wherever a row shows 继续.
	 */
	private void styleResumeButton(TextView button) {
		button.setBackgroundResource(R.drawable.shape_corner_yellow_bg);
		button.setTextColor(context.getResources().getColor(R.color.app_theme_color));
	}

	/*
	 * 用于删除时发送回调
	 */
	public interface ItemDeleteListener {
		public void onDelete(int position);
	}
	
	/** 回调接口-上传状态变更回调 */
	public interface ItemActionListener {
		/** 更改了某一item的上传状态 */
		void onStatusChanged(int newStatus, UpLoadVideoBean bean);
		/** 重试或处理该条目 */
		void onRetryClicked(UpLoadVideoBean bean);
		/**上传条目点击**/
		void onItemClicked(UpLoadVideoBean bean);
	}
	/**
	 * 点击暂停/继续按钮
	 *
	 */
	private class PauseResumeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick()) {//防止重复点击；
				// The tag is the Integer position set by bindUnfinishedItem or refreshItem.
				int position = (Integer)v.getTag();
				DebugUtils.d("[app]", "position="+position);
				UpLoadVideoBean bean = getItem(position);
				if (bean != null) {
					//如果是修复或者合并，则无需终止上传和继续上传，直接返回；
					if (bean.getIsrepair() == 1 || bean.getIsmarge() == 1) {
						// Repair or merge rows never toggle. Clicking one only cancels the running
						// upload, and only when that upload belongs to this bean.
						if (currentUploadId == bean.getBaseBeanId() 
								&& uploadHandler != null) {//取消上传即可
							uploadHandler.cancel();
							uploadHandler = null;
						}
						DebugUtils.d("[app]", "====需要修复或合并===");
						return;
					}
					// Toggle. An uploading bean becomes status 2 with speed 0. A paused bean must
					// still have its local file and must pass the interceptor before it becomes
					// status 1.
					if (bean.getStatus() == 1) {
						getItem(position).setStatus(2);
						getItem(position).setRealSpeed(0);
					} else {
						String filePath = bean.getFilepath();
						if (filePath == null || filePath.length() == 0) {
							ToastUtils.showShortToast(context, "本地视频文件不存在");
							return;
						}
						File file = new File(filePath);
						if (file == null || (file != null && !file.exists())) {
							ToastUtils.showShortToast(context, "本地视频文件不存在");
							return;
						}
						if (interceptor != null && !interceptor.intercept(getItem(position), true)) {
							return;
						}
						getItem(position).setStatus(1);
					}
					
					// The row to update is the holder that attachCallback last gave this bean's
					// callback, not taken from the clicked view.
					if (bean.getCallBack() != null && ((UploadCallback)bean.getCallBack()).getHolder() != null) {
						VideoItemHolder holder = ((UploadCallback)bean.getCallBack()).getHolder();
						if (getItem(position).getStatus() == 1) {
							holder.actionText.setVisibility(View.VISIBLE);
							holder.detailText.setText("暂停");
							holder.detailText.setBackgroundResource(R.drawable.shape_corner_white_bg);
							holder.detailText.setTextColor(context.getResources().getColor(R.color.color_black_text));
							holder.percentText.setText("上传中...");
							holder.percentText.setTextColor(context.getResources().getColor(R.color.color_black_text));
						} else {
							holder.actionText.setVisibility(View.GONE);
							holder.actionText.setText("0k/s");
							holder.detailText.setText("继续");
							styleResumeButton(holder.detailText);
							holder.percentText.setText("已暂停");
							holder.percentText.setTextColor(context.getResources().getColor(R.color.app_theme_color));
						}
					}
					//通知外部该条目被点击
					if (itemActionListener != null) {
						 itemActionListener.onItemClicked(getItem(position));
					}
					
					// Resuming moves the bean to the front of the queue and starts it at once,
					// cancelling any other running upload. Pausing removes it from the queue,
					// which moves on to the next bean if this one was running.
					if (getItem(position).getStatus() == 1) {
						DebugUtils.d("[app]", "===========继续上传=====");
						startUpload(getItem(position));
					} else {
						DebugUtils.d("[app]", "===========暂停上传=====");
						removeFromQueue(bean);
					}
				}
			}
		}
		
	}
	
	/** 上传成功的回调 */
	public interface UploadSuccessListener {
		/**
		 * position is the bean's index in getList(), or -1 when no entry there has its id.
		 */
		void onSuccess(int position, JinShanYunUploadResponse.FileEntity entity);
	}
	
	
	private class UncompleteTitleHolder {
		private TextView titleText;
	}
	
	private class CompleteTitleHolder {
		private TextView titleText;
	}
	
	private class FinishedViewHolder {
		private ImageView deleteIcon;
		private ImageView thumbnail;
		private ImageView playButton;
		private TextView nameText;
		private TextView extraText;
		private TextView sizeText;
		private TextView durationText;
		private View dividerView;
		private TextView syncFailedText;
		private TextView syncButton;
	}
	
	public void setItemActionListener(ItemActionListener l) {
		this.itemActionListener = l;
	}
	
	public void setUploadSuccessListener(UploadSuccessListener l) {
		this.uploadSuccessListener = l;
		
	}
	
	/**
	 * Kept on the bean, one per bean id as attachCallback shares it, and receives that bean's
	 * upload events. holder is repointed each time a row for the bean is bound, and may stay null
	 * for a bean started before its row was ever drawn.
	 */
	class UploadCallback implements IUploadCallBack {

		private double lastProgress = 0.0;
		private double lastSpeed = 0.0;
		VideoItemHolder holder = null;
		private UpLoadVideoBean bean;
		
		public UploadCallback(UpLoadVideoBean bean) {
			this.bean = bean;
		}
		
		private void setHolder(VideoItemHolder holder) {
			this.holder = holder;
		}
		
		private VideoItemHolder getHolder() {
			return holder;
		}

		@Override
		public void onSuccee(JinShanYunUploadResponse.FileEntity fildentity) {
			
			DebugUtils.d("[app]", "上传成功了");
			int index = -1;
        	// The display-list entry with the same id is replaced by this callback's bean before
        	// the listener is told its index.
        	List<UpLoadVideoBean> beanList = getList();
        	for (int i = 0; i < beanList.size(); ++i) {
        		UpLoadVideoBean innerBean = beanList.get(i);
        		if (bean.getBaseBeanId() == innerBean.getBaseBeanId()) {
        			index = i;
        			beanList.set(i, bean);
        			break;
        		}
        	}
			if (uploadSuccessListener != null) {
				uploadSuccessListener.onSuccess(index, fildentity);
            }
			//上传成功后从队列中移除
			if (bean != null && items != null && items.size()>0) {
				for (int i = 0; i < items.size(); ++i) {
					if (items.get(i).getBaseBeanId() == bean.getBaseBeanId()) {
						items.remove(i);
						break;
					}
				}
			}
			//重置当前上传的id；
			currentUploadId = -1L;
			//上传完成，则继续上传下面的；
			uploadNext();
			
		}

		@Override
		public void onProgress(double progress, double currentSpeed) {
			// Progress from a bean that is no longer the current upload is dropped, so a cancelled
			// upload does not overwrite its row.
			if (currentUploadId != bean.getBaseBeanId()) {
				DebugUtils.d("[app]", "当前正在上传的item："+bean.getVideoname());
				return;
			}

			lastSpeed = currentSpeed;
			lastProgress = progress;
			// progress is used as a percentage: it goes straight to the progress bar and is
			// divided by 100 below.
			bean.setPercent((int)progress);
			bean.setRealSpeed((int) lastSpeed);
			String videoSize  = FileUtil.formatFileSize((long) bean.getFilesize());
			double videoDoubleSize = bean.getFilesize();
			double curSize = 0;
			//需要根据视频大小单位来换算；
			if (videoSize != null && videoSize.length() > 0) {
				if (videoSize.endsWith("GB")) {
					videoSize = videoSize.substring(0, videoSize.length()-"GB".length());
				}
				if (videoSize.endsWith("MB")) {
					videoSize = videoSize.substring(0, videoSize.length()-"MB".length());
				}
				if (videoSize.endsWith("KB")) {
					videoSize = videoSize.substring(0, videoSize.length()-"KB".length());
				}
				if (videoSize.endsWith("B")) {
					videoSize = videoSize.substring(0, videoSize.length()-"B".length());
				}
				try {
					// Commas are turned into dots so that a size formatted with a comma decimal
					// separator still parses. If parsing fails, curSize stays 0.
					videoDoubleSize = Double.valueOf(videoSize.replace(',', '.'));
					curSize = Double.valueOf(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(videoDoubleSize*progress/100));
				} catch (Exception e) {
				}
				
			}
			
			DebugUtils.d("[app]", "======progress===name="+bean.getVideoname()+",pre="+lastProgress+",cursize="+curSize+",real="+lastSpeed);
			
			bean.setDownloadedfilesize(curSize);
			
			// needContinue is false, so a progress update never advances the queue.
			refreshItem(bean, false);
		}
		@Override
		public void onError(UploadErrorType errorType) {

        	Log.v("yh", "onerror===" + errorType) ;
			// Only the running bean reacts. currentUploadId is cleared before removeFromQueue, so
			// that call does not start the next upload itself, and uploadNext runs once here.
			if (currentUploadId == bean.getBaseBeanId()) {
				pauseItem(holder, bean);
				currentUploadId = -1L;
				removeFromQueue(bean);
				uploadNext();
			}
		
		}
		
	}
	
	/**
	 * 更新指定条目当前可见的view
	 * @param bean 要更新的条目
	 * @param needContinue 为true时继续上传队列中的下一个
	 */
	public void refreshItem(UpLoadVideoBean bean, boolean needContinue) {
		// Without a list view or bean nothing is drawn, and needContinue is then ignored as well.
		if (listView == null || bean == null) {
			return;
		}
		
		//找出列表中id一致的bean
		int index = -1;
    	List<UpLoadVideoBean> beanList = getList();
    	for (int i = 0; i < beanList.size(); ++i) {
			UpLoadVideoBean innerBean = beanList.get(i);
			if (bean.getBaseBeanId() == innerBean.getBaseBeanId()) {
				index = i;
				// Replacing the entry means later binds of this position use the state carried by
				// the given bean.
				beanList.set(i, bean);
				break;
			}
		}
    	
    	if (index < 0) {
    		return;
    	}
    	
		int firstIndex = listView.getFirstVisiblePosition();
		// The child index is the item index minus the first visible position, plus one. For
		// example, item 5 with first visible position 3 reads child 3. A null child means the row
		// is off screen and only the data was updated.
		View view = listView.getChildAt(index - firstIndex + 1);
		
		if (view != null) {
			//条目的view
			ImageView photoView = (ImageView) view.findViewById(R.id.item_photo);
			ImageView playView = (ImageView) view.findViewById(R.id.play_course);
			TextView titleText = (TextView) view.findViewById(R.id.course_name);
			TextView timeText = (TextView) view.findViewById(R.id.textView2);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_nocomplete);
			TextView sizeText = (TextView) view.findViewById(R.id.current_size);
			TextView speedText = (TextView) view.findViewById(R.id.course_total_size);
			TextView statusText = (TextView) view.findViewById(R.id.course_total_time);
			TextView percentText = (TextView) view.findViewById(R.id.upload_state);
			TextView actionText = (TextView) view.findViewById(R.id.upload_speed);
			TextView detailText = (TextView) view.findViewById(R.id.upload_course_btn_not_complete);
			
			// These two calls have no null check, unlike the views below, so the child found has
			// to be an unfinished row layout.
			speedText.setText(FileUtil.formatFileSize((long)bean.getFilesize()));
			titleText.setText(formatTitle(TYPE_UNFINISHED_ITEM, bean.getVideoname()));
			if (progressBar != null) {
				progressBar.setProgress(bean.getPercent());
			}
			if (sizeText != null) {
				sizeText.setText(bean.getDownloadedfilesize()+"/");
			}
			if (actionText != null) {
				actionText.setText(bean.getRealSpeed()+"k/s");
			}
			if (bean.getStatus() == 1) {
				//暂停
				if (detailText != null) {
					detailText.setText("暂停");
					detailText.setBackgroundResource(R.drawable.shape_corner_white_bg);
					detailText.setTextColor(context.getResources().getColor(R.color.color_black_text));
				}
				//上传中
				if (percentText != null) {
					percentText.setText("上传中...");
					percentText.setTextColor(context.getResources().getColor(R.color.color_black_text));
				}
			} else {
				if (actionText != null) {
					actionText.setText("0k/s");
				}
				
				//继续
				if (detailText != null) {
					detailText.setText("继续");
					styleResumeButton(detailText);
				}
				
				//已暂停
				if (percentText != null) {
					percentText.setText("已暂停");
					percentText.setTextColor(context.getResources().getColor(R.color.app_theme_color));
				}
			}
			//继续按钮的tag值
			if (detailText != null) {
				// Re-tagging with the current index keeps the pause/resume listener pointing at
				// the right bean after entries have moved.
				detailText.setTag(index);
				detailText.setOnClickListener(pauseClickListener);
			}
			
		}
		if (needContinue) {
			uploadNext();
		}
	}
	
	/**
	 * 更新指定条目当前可见的view--只更新同步内容；
	 * @param bean 要更新的条目
	 */
	public void updateSyncStatus(UpLoadVideoBean bean) {
		// Uses the same lookup and child offset as refreshItem, but touches only the sync-failure
		// text and retry button.
		if (listView == null || bean == null) {
			return;
		}
		
		//找出列表中id一致的bean
		int index = -1;
    	List<UpLoadVideoBean> beanList = getList();
        	for (int i = 0; i < beanList.size(); ++i) {
    			UpLoadVideoBean innerBean = beanList.get(i);
    			if (bean.getBaseBeanId() == innerBean.getBaseBeanId()) {
    				index = i;
    				beanList.set(i, bean);
    				break;
    			}
    		}
    	
    	if (index < 0) {
    		return;
    	}
    	
		int firstIndex = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(index - firstIndex + 1);
		
		DebugUtils.d("[app]", "=====updateSyncStatus====view.index="+index+",name="+bean.getVideoname()+",bean.getIssyncsuc()="+bean.getIssyncsuc());
		if (view != null) {
			//条目的view
			TextView syncFailedText = (TextView) view.findViewById(R.id.course_sync_failed);
			TextView syncButton = (TextView) view.findViewById(R.id.course_sync_btn);
			
			// A retry listener is set each time a failure is shown, capturing the bean passed to
			// this call.
			if (bean.getIssyncsuc() == 0) {//同步失败，需要重试
				if (syncFailedText != null) {
					syncFailedText.setVisibility(View.VISIBLE);
				}
				if (syncButton != null) {
					syncButton.setVisibility(View.VISIBLE);
					syncButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//点击重试按钮
							if (!BtnClickUtils.isFastDoubleClick()) {//防止重复点击；
								if (itemActionListener != null) {
									itemActionListener.onRetryClicked(bean);
		                         }
							}
						}
					});
				}
			} else {
				if (syncFailedText != null) {
					syncFailedText.setVisibility(View.GONE);
				}
				if (syncButton != null) {
					syncButton.setVisibility(View.GONE);
				}
			}
			
		}
	}

	
	/**
	 * 格式化上传视频标题
	 * @param itemType 条目类型
	 * @param title 标题
	 * @return 格式化后的标题
	 */
	private String formatTitle(int itemType, String title) {
		// Null or empty titles come back unchanged and without brackets. Others are cut to a width
		// of 20 by truncateText and then wrapped, so a short title such as Math becomes 【Math】.
		if (title == null || title.length() == 0) {
			return title;
		}
		
		if (itemType == TYPE_UNFINISHED_ITEM) {
			title = truncateText(title, 20);
		} else if (itemType == TYPE_FINISHED_ITEM) {
			title = truncateText(title,20);
		}
		//标题加【】
		title = "【" + title + "】";
		return title;
	}
	
	
	/**
	 * 此函数处理长度后将返回一个新串，规则为：
	 * ASCII字符计长度1，其余字符计长度2，
	 * 总长度超过n时截掉，末尾加三个点
	 * @param text 待截取串
	 * @param n 最大长度
	 * @return 截取后的新串
	 */
	private String truncateText(String text,int n){
		// Returns early when even an all-wide string would fit. For example, 10 characters with n
		// equal to 20 can weigh at most 20.
		if (text == null || text.length()*2 <= n) {
			return text;
		}
		
		int len = 0;
		int i = 0;
		for (i = 0; i < text.length(); ++i) {
				char ch = text.charAt(i);
				// Characters 1 to 126 weigh 1. Everything else, including 0 and 127, weighs 2.
				if( ch > 0&& ch < 127) //ASCII字符计1，其余计2
					len += 1;
				else
					len += 2;
				// Once the running weight passes n, the text is cut three characters before the
				// current one and "..." is added. For example, 25 ASCII letters pass 20 at index
				// 20 and become 17 letters plus three dots; 15 Chinese characters pass 20 at index
				// 10 and become 7 plus three dots.
				if(len > n && i > 0){
					text = text.substring(0, i-3);
					text =  text + "...";
					break;
				}
	    }
		return text;
	}
	
	
	/**
	 * Needs to be called before refreshItem and updateSyncStatus can draw anything.
	 */
	public void setListView(SwipeMenuListView l){
		this.listView = l;
	}
	
	/**
	 * 暂停正在上传的item
	 */
	private void pauseItem(VideoItemHolder holder ,UpLoadVideoBean bean) {
		// The row's look changes whenever a holder is given. The bean itself changes only when an
		// action listener is set.
		if (holder != null) {
			holder.actionText.setVisibility(View.GONE);
			holder.actionText.setText("0k/s");
			holder.detailText.setText("继续");
			styleResumeButton(holder.detailText);
			holder.percentText.setText("已暂停");
			holder.percentText.setTextColor(context.getResources().getColor(R.color.app_theme_color));
		}
		
		if (itemActionListener != null) {
			//内部没有更改，需手动更改
			if (bean.getStatus() == 1) {
				bean.setStatus(2);
				bean.setRealSpeed(0);
				itemActionListener.onStatusChanged(3, bean);
			}
			
		}
	}
	
	/**
	 * 设置拦截器
	 */
	public void setInterceptor(UploadInterceptor interceptor) { 
		this.interceptor = interceptor;
	}
	
	/**
	 * 马上开始上传
	 * @param bean
	 */
	private void startUpload(UpLoadVideoBean bean) {
		if (bean != null) {
			if (items != null) {
				// Moves the bean to the head of the queue. The first other entry with the same id
				// is removed, but the entry for the running upload is skipped, and then the bean
				// is inserted at index 0. For example, with queue [A running, B, C],
				// startUpload(C) gives [C, A, B], and uploadNext then cancels A and starts C.
				for (int i = 0; i < items.size(); ++i) {
					UpLoadVideoBean item = items.get(i);
					if (currentUploadId == item.getBaseBeanId()) {//正在上传的item不要动；
						continue;
					}
					if (item.getBaseBeanId() == bean.getBaseBeanId()) {
						items.remove(i);
						break;
					}
				}
				items.add(0, bean);
			}
			//先检验本地视频文件是否存在；
			try {
				// A missing file pauses the bean through its callback's holder, if there is one,
				// and returns with the bean still at the head of the queue.
				String filePath = bean.getFilepath();
				if (filePath == null || filePath.length() == 0) {
					ToastUtils.showShortToast(context, "本地视频文件不存在");
					pauseItem(bean.getCallBack() != null && ((UploadCallback)bean.getCallBack()).getHolder() != null ? ((UploadCallback)bean.getCallBack()).getHolder() : null, bean);
					return;
				}
				File file = new File(filePath);
				if (file == null || (file != null && !file.exists())) {
					ToastUtils.showShortToast(context, "本地视频文件不存在");
					pauseItem(bean.getCallBack() != null && ((UploadCallback)bean.getCallBack()).getHolder() != null ? ((UploadCallback)bean.getCallBack()).getHolder() : null, bean);
					return;
				}
			} catch (Exception e) {
				DebugUtils.d("[app]", e.toString());
			}
			
			uploadNext();
		}
		
	}
	
	/**
	 * 将某一bean从队列中移除，它可能为空闲或者是正在上传的bean
	 * @param bean
	 */
	private void removeFromQueue(UpLoadVideoBean bean) {
		if (bean == null || items == null) {
			return;
		}
		for (int i = 0; i < items.size(); ++i) {
			UpLoadVideoBean item = items.get(i);
			if (item.getBaseBeanId() == bean.getBaseBeanId()) {
				items.remove(i);
				//如果是当前上传任务，则进行下次上传
				if (currentUploadId == bean.getBaseBeanId()) {//正在上传
					uploadNext();
				}
				break;
			}
		}
	}
	
	/**
	 * 上传下一个bean
	 */
	public void uploadNext() {
		UpLoadVideoBean bean = null;
		if (items == null) {
			currentUploadId = -1L;
		} else {
			// An empty queue cancels any running upload and clears the current id.
			bean = items.size() > 0 ? items.get(0) : null;
			if (bean == null) {
				currentUploadId = -1L;
				DebugUtils.d("[app]", "没有下一个要上传的bean");
				if (uploadHandler != null) {
					uploadHandler.cancel();
					DebugUtils.d("[app]", "mIUploadHander.getUploadTaskState="+uploadHandler.getUploadTaskState());
					uploadHandler = null;
				}
				return;
			} else {
				//如果要合并或者修复则直接删除掉，然后返回；
				if (bean.getIsmarge() == 1 || bean.getIsrepair() == 1) {
					items.remove(0);
					DebugUtils.d("[app]", "当前正在上传的item需要合并或修复");
					return;
				}
				if (currentUploadId == bean.getBaseBeanId()) {//正在上传
					DebugUtils.d("[app]", "当前正在上传的item："+bean.getVideoname());
					return;
				} else {//不是正在上传的
					// Before switching, the row of the previously running bean is given speed 0
					// and redrawn.
					List<UpLoadVideoBean> beanList = getList();
					if (beanList != null && beanList.size() > 0) {
						for (UpLoadVideoBean b : beanList) {
							if (b.getBaseBeanId() == currentUploadId) {//找到了原先那个
								b.setRealSpeed(0);
								refreshItem(b, false);
								break;
							}
						}
					}
					// The id is set before the file checks, so removeFromQueue below treats this
					// bean as current and calls uploadNext again for the following entry.
					currentUploadId = bean.getBaseBeanId();
					DebugUtils.d("[app]", "设置最新上传的item："+bean.getVideoname());
					//如果正在上传别的，先取消掉上传；方法是--cancel
					if (uploadHandler != null) {
						uploadHandler.cancel();
						uploadHandler = null;
					}
					// A bean that was never bound to a row gets its callback here. That callback
					// has no holder until the bean's own row is bound.
					if (bean.getCallBack() == null) {
						UploadCallback uploadCallback = new UploadCallback(bean);
						bean.setCallBack(uploadCallback);
						uploadCallback.setHolder(null);
					}

					//先检验本地视频文件是否存在；
					String filePath = bean.getFilepath();
					if (filePath == null || filePath.length() == 0) {
						pauseItem(bean.getCallBack() != null && ((UploadCallback)bean.getCallBack()).getHolder() != null ? ((UploadCallback)bean.getCallBack()).getHolder() : null, bean);
						removeFromQueue(bean);
						return;
					}
					File file = new File(filePath);
					if (file == null || (file != null && !file.exists())) {
						pauseItem(bean.getCallBack() != null && ((UploadCallback)bean.getCallBack()).getHolder() != null ? ((UploadCallback)bean.getCallBack()).getHolder() : null, bean);
						removeFromQueue(bean);
						return;
					}
					
					String fileName = null;
					//从本地路径中取出文件名
					if (filePath != null && filePath.lastIndexOf("/") > -1) {
						if (filePath.endsWith("/")) {
							fileName = bean.getVideoname();
						} else {
							fileName = filePath.substring(filePath.lastIndexOf("/")+1);
						}
						
					} else {
						fileName = bean.getVideoname();
					}
					
					
					DebugUtils.d("[app]", "fileName="+fileName+",filePath = "+bean.getFilepath());
					//开始上传
					IUploadHander iUploadHander = uploadManager.requestUploadFile(context ,  
							new UploadData(fileName,bean.getFilepath(), bean.getCallBack() , new JinShanCloundData()));
					uploadHandler = iUploadHander ;
				}
			}
		}
		
	}
}
