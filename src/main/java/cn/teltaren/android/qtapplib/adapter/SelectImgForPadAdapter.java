/*
 * Feeds a grid of picked local images followed by one extra "add" cell, and edits the caller's
 * image list in place. Each bind of an image cell loads the file through ImageLoaderTools and
 * wires three actions. A tap opens ImageBrowserActivity on every image, a long press reveals the
 * delete mark, and tapping the mark removes that image and refreshes the grid. The extra cell
 * shows one of two add icons, picked by whether the list is empty.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.ui.imgbrowser.ImageBrowserActivity;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.view.SelectImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SelectImgForPadAdapter extends BaseAdapter {

	static class ViewHolder {
		SelectImageView 	imageView;
		TextView			video_text;
		ImageView			deleteMark;
		
	}
	private LayoutInflater 	inflater;
	private List<ImageBean> imageList = null;
	private Context 		mContext;
	private GridView 		gridView;
	private Point mPoint = new Point(70,70);
	
	public SelectImgForPadAdapter(Context context , List<ImageBean> imageList,GridView gridview) {
		this.mContext 	= context;
		this.imageList 	= imageList;
		inflater = LayoutInflater.from(this.mContext);
		this.gridView 	= gridview;
	}
	@Override
	public int getCount() {
		// One cell more than the list holds; with 3 images the grid has 4 cells, and an empty list
		// still gives the single add cell.
		return imageList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ImageBean at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_image_pad_adapter, null);
			holder = new ViewHolder();
			holder.imageView	= (SelectImageView) convertView.findViewById(R.id.select_image);
			holder.deleteMark	= (ImageView) convertView.findViewById(R.id.delete_markView);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only real image positions enter here: with 3 images, positions 0–2 do and position 3
		// goes to the add-cell branch; with none, position 0 equals the size and also goes there.
		if(imageList.size() !=0  && position !=imageList.size()){
			
			// Recycled cells may still hold another cell's picture, so it is cleared before
			// loading.
			holder.imageView.setBackgroundDrawable(null);
			holder.imageView.setImageBitmap(null);
			// Turned back on because a recycled view may have come from the add cell, which
			// disables them.
			holder.imageView.setLongClickable(true);
			holder.imageView.setClickable(true);
			holder.deleteMark.setEnabled(true);
			
            String url = imageList.get(position).getLocalPath();
            holder.imageView.setTag(url);
			// The local path is wrapped in the loader's file scheme so it is read from disk.
			ImageLoaderTools.displayImage(ImageDownloader.Scheme.FILE.wrap(url), holder.imageView);
			
			// Final copy so the anonymous listener can capture this holder's mark.
			final ImageView mark = holder.deleteMark;
			holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the tap listener does not also
					// fire.
					mark.setVisibility(View.VISIBLE);
					return true;
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rebuilds the full list of file URIs on each tap and passes the tapped
					// position, so the browser opens at that image among all of them.
					String[] imgs= new String[imageList.size()];
					int i = 0;
					ArrayList<String> imgUrls = new ArrayList<String>();
					for(ImageBean bean : imageList){
						imgs[i] = bean.getLocalPath();
						imgUrls.add(ImageDownloader.Scheme.FILE.wrap(imgs[i]));
						i++;

					}
					Bundle b = new Bundle();
					b.putInt("position", position);
					b.putStringArrayList("imageUrls", imgUrls);
					b.putString("titleName", "课程描述");
					Intent intent = new Intent(mContext,ImageBrowserActivity.class);
					intent.putExtras(b);
					mContext.startActivity(intent);
						
				}
			});

			
			holder.deleteMark.setTag(position+"");
			holder.deleteMark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time; notifyDataSetChanged rebinds
					// every cell, so later cells get listeners with their new, shifted positions.
					imageList.remove(position);	
					notifyDataSetChanged();	
				}
			});
			// Hidden on every bind, so a recycled cell never shows a leftover mark until it is
			// long-pressed again.
			holder.deleteMark.setVisibility(View.GONE);
			
		}else{
			
			// The add cell gets no delete mark and no click or long-click handling from this
			// adapter.
			holder.deleteMark.setVisibility(View.GONE);
			holder.imageView.setLongClickable(false);
			holder.imageView.setClickable(false);
			holder.deleteMark.setEnabled(false);
			holder.imageView.setBackgroundDrawable(null);
			holder.imageView.setImageBitmap(null);
			if(imageList.size() == 0){
				// Drawable-scheme URI built from the resource id as text; the empty-list icon
				// differs from the one shown once images exist.
				ImageLoaderTools.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.add_no_pic_icon+""), holder.imageView);
			}else{
				ImageLoaderTools.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.add_yes_pic_icon+""), holder.imageView);
			}
		}

		return convertView;
	}
}
