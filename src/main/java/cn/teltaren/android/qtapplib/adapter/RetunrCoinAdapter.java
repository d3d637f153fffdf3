/*
 * Lists the strings of a promotion description array, one per row, in the return-coin dialog row
 * layout. The array is supplied after construction through setPromotionDesc, and until then the
 * list is empty.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;

public class RetunrCoinAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Null until setPromotionDesc is called; getCount treats null as zero rows.
	 */
	private String[] mPromotionDesc;

	public RetunrCoinAdapter(Context context) {
		this.mContext = context;
	}

	public void setPromotionDesc(String[] mPromotionDesc) {
		this.mPromotionDesc = mPromotionDesc;
	}

	@Override
	public int getCount() {
		return mPromotionDesc == null ? 0 : mPromotionDesc.length;
	}

	@Override
	public String getItem(int position) {
		// Indexes the array directly, so it must only be called with a position below getCount.
		return mPromotionDesc[position];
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

		viewholder.setPromotionDesc(getItem(position));
		// The holder is stored on the view on every bind, for new and recycled rows alike.
		convertView.setTag(viewholder);
		return convertView;
	}

	class Viewholder {
		private TextView promotionDesc;

		public Viewholder(View convertView) {
			promotionDesc = (TextView) convertView.findViewById(R.id.app_courselist_return_promotionDesc);
		}

		public void setPromotionDesc(String desc) {
			promotionDesc.setText(desc);
		}

	}

}
