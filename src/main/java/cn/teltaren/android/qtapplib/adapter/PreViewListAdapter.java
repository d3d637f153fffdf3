/*
 * Shows a numbered strip of page thumbnails for a course preview, taking each row's image source
 * from a position-keyed map and picking the display rule from the type field. Type 1 prefers a
 * cached local copy of the remote image, type 3 shows a fixed draft background, and type 4 loads
 * either a web URL or a local file path. The row at the selected position gets a highlighted
 * frame. Setters only store values, so the caller must call notifyDataSetChanged for changes to
 * show.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

public class PreViewListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount uses the map size and getView looks up the row position as a key, so each position
	 * from 0 to size-1 needs an entry.
	 */
	private Map<Integer,String> map = new HashMap<Integer,String>();
	private ViewHolder viewHolder;
	/**
	 * Selects the image rule in getView: 1, 3 and 4 are handled, and any other value leaves the
	 * row's current image as it is.
	 */
	private int type = 1;
	/**
	 * Index of the highlighted row; defaults to the first row.
	 */
	private int selectposition = 0;
	/**
	 * Like draftCount and courseid, only stored and returned by its accessors; getView does not
	 * read it.
	 */
	private int couresCount = 0;
	private int draftCount = 0;
	private String courseid = "";
	
	/**
	 * Starts with the field's empty map, so the list shows no rows until setData is called.
	 */
	public PreViewListAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public PreViewListAdapter(Context context,Map<Integer,String> map,String courseid){
		this.map = map;
		this.context = context;
		this.courseid = courseid;
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return map.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.course_ware_item_layout, null);
			viewHolder.tvCourseWareNum = (TextView)convertView.findViewById(R.id.tvCourseWareNum);
			viewHolder.ivCourseWare = (ImageView)convertView.findViewById(R.id.ivCourseWare);
			viewHolder.ivCourseWareDoodle = (ImageView)convertView.findViewById(R.id.ivCourseWareDoodle);
			viewHolder.frSelectedFrame = (FrameLayout)convertView.findViewById(R.id.frSelectedFrame);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Integer addition runs before the string concatenation, so row numbers are one-based:
		// position 0 shows "1", not "01".
		viewHolder.tvCourseWareNum.setText(position+1+"");
		if(type==1){ //	对课件进行预览
			String url = map.get(position);
			// Builds the expected cache path from the course-ware directory and the file name
			// FileUtil extracts from the URL, then removes every ".jpg" occurrence, so the cached
			// copy is looked up without that extension. If that file exists it is shown through a
			// file URI; otherwise the remote URL is loaded.
			String newUrl=TeachingConstant.COURSE_WARES_DIR+FileUtil.getHttpFileName(url);
			newUrl=newUrl.replace(".jpg","");
			if(FileUtil.isFileExist(newUrl)){
				DebugUtils.d("hxd", "PreViewListAdapter: position:"+position+" url:"+newUrl);
				ImageLoaderTools.displayImage(ImageDownloader.Scheme.FILE.wrap(newUrl), viewHolder.ivCourseWare);
			}else{
				DebugUtils.d("hxd", "PreViewListAdapter: position:"+position+" url:"+url);
				ImageLoaderTools.displayImage(url, viewHolder.ivCourseWare);
			}
		}else if(type==3){
			viewHolder.ivCourseWare.setImageResource(R.drawable.draft_background_drawable);
		}else if(type==4){
			String url = map.get(position);
			if(url.startsWith("http://") || url.startsWith("https://")){
				ImageLoaderTools.displayImage(url, viewHolder.ivCourseWare);
			}else{
				ImageLoaderTools.displayImage(ImageDownloader.Scheme.FILE.wrap(url), viewHolder.ivCourseWare);
			}
		}
		// Both branches set the background, so a recycled row never keeps the highlight from a row
		// it showed before.
		if(position==selectposition){
			viewHolder.frSelectedFrame.setBackgroundResource(R.color.login_button_background_color);
		}else{
			viewHolder.frSelectedFrame.setBackgroundResource(R.color.transparent);
		}
		return convertView;
	}
	
	private class ViewHolder{
		public TextView tvCourseWareNum;
		public ImageView ivCourseWare;
		public ImageView ivCourseWareDoodle;
		public FrameLayout frSelectedFrame;
	}
	
	/**
	 * Replaces the map without notifying the list; follow with notifyDataSetChanged.
	 */
	public void setData(Map<Integer,String> map){
		this.map = map;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSelectItemPosition() {
		return selectposition;
	}

	/**
	 * Call notifyDataSetChanged afterwards to move the highlight on screen.
	 */
	public void setSelectionItemPosition(int selectposition) {
		this.selectposition = selectposition;
	}

	public int getCouresCount() {
		return couresCount;
	}

	public void setCouresCount(int couresCount) {
		this.couresCount = couresCount;
	}

	public int getDraftCount() {
		return draftCount;
	}

	public void setDraftCount(int draftCount) {
		this.draftCount = draftCount;
	}

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}
	
}
