/*
 * Backs a grid of locally picked images followed by an add cell. Tapping an image cell opens
 * ImagePagerActivity over all images, and a long press reveals a delete mark that removes that
 * image. The adapter works on the caller's imageList directly, so removals here change that list.
 * maxCount controls whether the trailing add cell appears. Listeners are attached anew on every
 * bind, so they always refer to the cell's current position.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.ui.imgbrowser.ImagePagerActivity;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.view.SelectImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

@SuppressLint("NewApi")
public class SelectImgAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageBean> imageList = null;
	private LayoutInflater inflater;
	private Point mPoint = new Point(70, 70);
	private GridView gridView;
	private int maxCount = 0;

	public SelectImgAdapter(Context mContext, List<ImageBean> imageList,
			GridView gridview) {
		this.mContext = mContext;
		this.imageList = imageList;
		this.inflater = LayoutInflater.from(this.mContext);
		this.gridView = gridview;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	public int getCount() {
		// When the list holds exactly maxCount images there is no add cell; otherwise one extra
		// cell is added. With maxCount 3, two images give 3 cells and three images also give 3.
		// With the default maxCount of 0, an empty list gives no cells.
		if (maxCount == imageList.size()) {
			return imageList.size();
		} else {
			return imageList.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		SelectImageView imageView;
		ImageView deleteMark;
		TextView video_text;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.select_image_adapter, null);
			holder = new ViewHolder();
			holder.imageView = (SelectImageView) convertView
					.findViewById(R.id.select_image);
			holder.deleteMark = (ImageView) convertView
					.findViewById(R.id.delete_markView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The add cell is the position just past the last image, or any position when the list is
		// empty. It is made non-clickable and its delete mark is hidden.
		if (imageList.size() == 0 || position == imageList.size()) {

			holder.deleteMark.setVisibility(View.GONE);
			holder.imageView.setLongClickable(false);
			holder.imageView.setClickable(false);
			holder.deleteMark.setEnabled(false);
			holder.imageView.setBackgroundDrawable(null);
			holder.imageView.setImageBitmap(null);
			// An empty list shows the no-picture add icon; otherwise the add icon shown next to
			// existing images is used.
			if (imageList.size() == 0) {
				ImageLoaderTools.displayImage(
						ImageDownloader.Scheme.DRAWABLE.wrap(""
								+ R.drawable.add_no_pic_icon),
						holder.imageView);
			} else {
				ImageLoaderTools.displayImage(
						ImageDownloader.Scheme.DRAWABLE.wrap(""
								+ R.drawable.add_yes_pic_icon),
						holder.imageView);
			}

		} else {
			// Background and bitmap are cleared first, so a recycled cell does not show its
			// previous image while the new one loads.
			holder.imageView.setBackgroundDrawable(null);
			holder.imageView.setImageBitmap(null);
			holder.imageView.setLongClickable(true);
			holder.imageView.setClickable(true);
			holder.deleteMark.setEnabled(true);
			final String itemPath = imageList.get(position).getLocalPath();
			holder.imageView.setTag(itemPath);
			ImageLoaderTools.displayImage(
					ImageDownloader.Scheme.FILE.wrap(itemPath),
					holder.imageView);
			final ImageView mark = holder.deleteMark;
			holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					mark.setVisibility(View.VISIBLE);
					return true;
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds file URIs for every image in list order, so the tapped position
					// doubles as the start index into this array.
					String[] imgs = new String[imageList.size()];
					int j = 0;
					for (ImageBean image : imageList) {
						imgs[j] = ImageDownloader.Scheme.FILE.wrap(image
								.getLocalPath());
						j++;
					}
					Intent intent = new Intent(mContext,
							ImagePagerActivity.class);
					intent.putExtra("image_index", position);
					intent.putExtra("image_urls", imgs);
					mContext.startActivity(intent);
				}

			});

			holder.deleteMark.setTag("" + position);
			holder.deleteMark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time, then refreshes the grid and
					// calls the deletePic hook, which a subclass can override.
					imageList.remove(position);
					notifyDataSetChanged();
					deletePic();
				}

			});
			// Each bind hides the mark, so a mark revealed by a long press disappears once the
			// cell is rebound.
			holder.deleteMark.setVisibility(View.GONE);

		}

		return convertView;
	}

	public void deletePic() {

	}

}
