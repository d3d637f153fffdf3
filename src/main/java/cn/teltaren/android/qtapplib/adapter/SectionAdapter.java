/*
 * Lists GradeBean names for selection during registration, choosing the pad or phone row layout
 * from the flag passed at construction. A null list gives an empty list.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.R;

import java.util.List;

public class SectionAdapter extends BaseAdapter {
	private List<GradeBean> mSections;
	private Context mContext;
	/**
	 * Only PAD_REGISTER_FLAG selects the pad layout; PHONE_REGISTER_FLAG and any other value use
	 * the phone layout.
	 */
	private int mFlag = 1;
	public static final int PHONE_REGISTER_FLAG = 1;//手机版注册标记
	public static final int PAD_REGISTER_FLAG = 2;//平板版注册标记

	public SectionAdapter(Context context, List<GradeBean> sections, int flag) {
		mSections = sections;
		mContext = context;
		mFlag = flag;
	}

	@Override
	public int getCount() {
		return mSections == null ? 0 : mSections.size();
	}

	@Override
	public String getItem(int position) {
		// Unlike getCount, this does not handle a null list, so callers must stay within getCount.
		return mSections.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			//平板版年级选择布局，手机版布局不一样
			if (PAD_REGISTER_FLAG == mFlag) {
				convertView = View.inflate(mContext, R.layout.login_choose_section_item, null);
				// Both layouts must contain a TextView with the id login_tv_item, since the holder
				// looks it up by that same id in either branch.
				holder.textView = (TextView) convertView.findViewById(R.id.login_tv_item);
			}
			// 手机年级模块
			else {
				convertView = View.inflate(mContext, R.layout.app_login_choose_section_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.login_tv_item);

			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(mSections.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}
}
