/*
 * Lists price options in yuan, each with a check mark that is selected only on the row equal to
 * selectedPrice. A change made through setSelectedPrice shows only when rows are bound again.
 */
package cn.teltaren.qfd.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.qfd.course.R;

import java.util.List;

/**
 * 课程价格Adapter
 * 
 *
 */
public class PriceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context; // 上下文
	private List<Integer> prices;// 数据集合
	/**
	 * Compared by value with each price; a value not in the list leaves every hook unselected.
	 */
	private int selectedPrice;// 被选中的价格

	public PriceAdapter(Context context, List<Integer> prices,
			int selectedPrice) {
		this.prices = prices;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.selectedPrice = selectedPrice;
	}

	@Override
	public int getCount() {
		return prices.size();
	}

	@Override
	public Object getItem(int position) {
		return prices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Integer bean = prices.get(position);
		PriceViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.course_select_adapter, null);
			holder = new PriceViewHolder();
			holder.priceText = (TextView) convertView
					.findViewById(R.id.select_text);
			holder.hookImage = (ImageView) convertView
					.findViewById(R.id.select_image_view);
			// Set once at inflation, because a recycled view keeps its drawable and only the
			// selected state changes per row.
			holder.hookImage
					.setImageResource(R.drawable.course_price_hooks_selector);
			convertView.setTag(holder);
		} else {
			holder = (PriceViewHolder) convertView.getTag();
		}
		// The integer is followed by the yuan sign, e.g. 50 gives "50元".
		holder.priceText.setText(bean.intValue() + "元");
		if (selectedPrice == bean.intValue()) {
			holder.hookImage.setSelected(true);
		} else {
			holder.hookImage.setSelected(false);
		}
		return convertView;
	}

	public int getSelectedPrice() {
		return selectedPrice;
	}

	/**
	 * Does not redraw; call notifyDataSetChanged afterwards so getView re-evaluates every hook.
	 */
	public void setSelectedPrice(int selectedPrice) {
		this.selectedPrice = selectedPrice;
	}

	/**
	 * 价格Adapter Holder
	 *
	 */
	public static class PriceViewHolder {
		/**
		 * 价格
		 */
		TextView priceText;
		/**
		 * 对钩
		 */
		ImageView hookImage;

	}

}
