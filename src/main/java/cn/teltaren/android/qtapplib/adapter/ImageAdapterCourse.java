/*
 * Backs a picture grid: the chosen images come first, followed by one add-picture slot while fewer
 * than maxCount images exist. Taps and delete-mark taps are not handled here. They are posted to
 * the given Handler with what set to IMAGE_ADAPTER_CLICK or IMAGE_ADAPTER_REMOVE and arg1 set to
 * the cell position, so the owner must change imageList and refresh the adapter. A long press only
 * flags the image's bean for deletion and shows its delete mark.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class ImageAdapterCourse extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<ImageBean> imageList;
	private int maxCount=0;
	private Handler mHandler = null;
	public static final int IMAGE_ADAPTER_REMOVE = 100;
	public static final int IMAGE_ADAPTER_CLICK = 101;

	public ImageAdapterCourse(Context context, List<ImageBean> imageList,int maxcount,Handler mHandler) {
		this.imageList = imageList;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		maxCount=maxcount;
		this.mHandler = mHandler;
	}

	/**
	 * Example: maxCount 9 with 3 images gives 4 cells; with 9 images it gives 9 cells and no add
	 * slot. A list longer than maxCount is cut to maxCount cells.
	 */
	@Override
	public int getCount() {
		// one extra cell for the add-picture slot until maxCount is reached
		return imageList.size()<maxCount ? imageList.size()+1:maxCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.image_adapter_course, null);
			holder = new ViewHolder();
			holder.image_nail = (ImageView) convertView
					.findViewById(R.id.image_nail);
			holder.delete_markView = (ImageView) convertView
					.findViewById(R.id.delete_markView);
			convertView.setTag(holder);

		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String path=null;
		// The cell right after the last image is the add slot; with no images it shows the
		// empty-picture icon instead of the add icon.
		if(position==imageList.size())
		{
			if(imageList.size()==0)
				path=ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.course_no_pic_icon+"");
			else
				path=ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.course_add_pic_icon+"");
			holder.delete_markView.setVisibility(View.GONE);
			holder.image_nail.setLongClickable(false);
		}else
		{
			ImageBean imageBean=imageList.get(position);
			holder.image_nail.setLongClickable(true);
			// A non-empty local path is preferred and wrapped as a file URI; otherwise the remote
			// thumbnail is used.
			path=imageBean.getLocalPath() !=null&&!imageBean.getLocalPath().equals("")?ImageDownloader.Scheme.FILE.wrap(imageBean.getLocalPath()):imageBean.getThumbnail();
			if (imageBean.isDelMark()) 
				holder.delete_markView.setVisibility(View.VISIBLE);
			else 
				holder.delete_markView.setVisibility(View.GONE);
	
		}	
		// The position is rewritten on every bind because recycled views move between positions,
		// and the shared listeners read it back from the tag.
		holder.position=position;
		holder.image_nail.setTag(holder);
		holder.delete_markView.setTag(holder);
		holder.image_nail.setOnLongClickListener(imageOnLongClickListener);
		// Must come after setOnLongClickListener, which makes the view long-clickable again; this
		// line keeps the add slot from taking long presses.
		holder.image_nail.setLongClickable(position!=imageList.size());
		holder.image_nail.setOnClickListener(imageOnClickListener);
		holder.delete_markView.setOnClickListener(delBtOnClickListener);
		ImageLoaderTools.displayImage(path , holder.image_nail);
		return convertView;

	}
	static class ViewHolder {
		
		ImageView image_nail;
		ImageView delete_markView;
		int position;
	}

	
	OnLongClickListener imageOnLongClickListener=new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.delete_markView.setVisibility(View.VISIBLE);
			ImageBean imageBean= imageList.get(holder.position);
			// The flag lets the delete mark come back when this row is bound again.
			imageBean.setIsDelMark(true);
			return true;
		}
	};

	OnClickListener imageOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			    // Fast repeat taps are dropped. For the add slot, arg1 equals imageList.size(),
			    // which lets the handler tell adding apart from opening an image.
			    if (!BtnClickUtils.isFastDoubleClick()) {
			    	ViewHolder holder = (ViewHolder) v.getTag();
			    	Message msg = mHandler.obtainMessage(IMAGE_ADAPTER_CLICK);
					msg.arg1 = holder.position;
					mHandler.sendMessage(msg);
			    }

		}
	};
	OnClickListener delBtOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			Message msg = mHandler.obtainMessage(IMAGE_ADAPTER_REMOVE);
			msg.arg1 = holder.position;

			mHandler.sendMessage(msg);

		}
	};



}
