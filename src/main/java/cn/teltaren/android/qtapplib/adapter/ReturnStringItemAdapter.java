/*
 * Lists a List of strings, one per row, reusing the return-coin dialog row layout with a bullet
 * icon to the left of each text. The icon is the resource set through setLeftIconId, or a default
 * drawable when none was set. A null list gives an empty list.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;

import java.util.List;

public class ReturnStringItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> list;
	/**
	 * Zero by default; any value not above zero makes getView fall back to
	 * R.drawable.return_blue_dialog_point.
	 */
	private int leftIconId;

	public ReturnStringItemAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Only rows bound after this call pick up the new icon; call notifyDataSetChanged to redraw
	 * the rows already on screen.
	 */
	public void setLeftIconId(int leftIconId) {
		this.leftIconId = leftIconId;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.public_courseslist_return_coin_dialog_content_item, null);
			viewholder = new Viewholder(convertView);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		if (leftIconId > 0) {
			viewholder.setLeftImage(leftIconId);
		} else {
			viewholder.setLeftImage(R.drawable.return_blue_dialog_point);
		}
		viewholder.setPromotionDesc(getItem(position));
		convertView.setTag(viewholder);
		return convertView;
	}

	class Viewholder {
		private ImageView leftImage;
		private TextView promotionDesc;

		public Viewholder(View convertView) {
			leftImage = (ImageView) convertView.findViewById(R.id.app_courselist_return_point);
			promotionDesc = (TextView) convertView.findViewById(R.id.app_courselist_return_promotionDesc);
		}

		public void setLeftImage(int icon) {
			leftImage.setBackgroundResource(icon);
		}

		public void setPromotionDesc(String desc) {
			promotionDesc.setText(desc);
			// The text size is reset to 13 sp on every bind, overriding whatever size the row
			// layout defines.
			promotionDesc.setTextSize(13f);
		}

	}

}
