/*
 * Shows a list of textbooks, one row each with the book's name and an image whose selected state
 * mirrors the book's isSelected flag. Rows are recycled through a TextBookViewHolder kept as the
 * view's tag. The list must be non-null, because getCount and getView index it without checks.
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

import cn.teltaren.android.qtapplib.bean.baseData.TextBookBean;
import cn.teltaren.qfd.course.R;

import java.util.List;

/**
 * 选择教材适配器
 */
public class TextBookAdapter extends BaseAdapter {

	private List<TextBookBean> textBooks;
	private LayoutInflater inflater;
	private Context context;

	public TextBookAdapter(Context context, List<TextBookBean> textBooks) {
		this.textBooks = textBooks;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list throws here, unlike TeacherInfoAdapter, which treats null as empty.
		return textBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return textBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The annotation silences lint's newer-API warning for this method.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextBookBean textBook = textBooks.get(position);
		TextBookViewHolder holder = null;
		// The name and image views are looked up only when a row is first inflated. Recycled rows
		// get them back from the tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.course_select_adapter, null);

			holder = new TextBookViewHolder();

			holder.nameText = (TextView) convertView.findViewById(R.id.select_text);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image_view);

			convertView.setTag(holder);
		}else {
			holder = (TextBookViewHolder) convertView.getTag();
		}

		holder.nameText.setText(textBook.getName());
		// The selected state is written in both branches, so a recycled row never keeps the
		// previous book's selection.
		if(textBook.isSelected()) {
			holder.selectImage.setSelected(true);
		}else {
			holder.selectImage.setSelected(false);
		}
		return convertView;
	}

	public static class TextBookViewHolder {
		TextView nameText;
		ImageView selectImage;
	}
}
