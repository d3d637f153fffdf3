/*
 * Lists the accounts held in a UserInfoResp. Each row shows the name, school, a role label and a
 * round head image. The row layout is picked once per new view by ProjectConfig.IS_PAD_PROJECT,
 * and the same view ids are read from either layout into a ViewHolder kept as the view's tag. The
 * first positive measured row height is also recorded.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;

public class UserInfoBeanAdapter extends BaseAdapter {
	private Context mContext;
	private UserInfoResp mUserInfoItems;
	private int itemHeight = -1;

	public UserInfoBeanAdapter(Context context, UserInfoResp mUserInfoItems) {
		this.mContext = context;
		this.mUserInfoItems = mUserInfoItems;
	}

	@Override
	public int getCount() {
		// A null response or a null item list gives zero rows, so getItem is never asked for a
		// position.
		return mUserInfoItems != null && mUserInfoItems.items != null ? mUserInfoItems.items.size() : 0;
	}

	@Override
	public UserInfoBean getItem(int position) {
		// No null check here; it relies on callers staying below getCount.
		return mUserInfoItems.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Both layouts must contain the same four ids, because the holder is filled
			// identically from either one.
			if (ProjectConfig.IS_PAD_PROJECT) {
				convertView = View.inflate(mContext, R.layout.login_choose_accounts_login_item, null);
				holder.item_text_role_name = (TextView) convertView.findViewById(R.id.item_text_role_name);
				holder.item_text_role = (TextView) convertView.findViewById(R.id.item_text_role);
				holder.item_text_role_school = (TextView) convertView.findViewById(R.id.item_text_role_school);
				holder.civ = (CircleImageView) convertView.findViewById(R.id.login_head);
			} else {

				convertView = View.inflate(mContext, R.layout.app_login_choose_accounts_login_item, null);
				holder.item_text_role_name = (TextView) convertView.findViewById(R.id.item_text_role_name);
				holder.item_text_role = (TextView) convertView.findViewById(R.id.item_text_role);
				holder.item_text_role_school = (TextView) convertView.findViewById(R.id.item_text_role_school);
				holder.civ = (CircleImageView) convertView.findViewById(R.id.login_head);
			}
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfoBean item = getItem(position);
		// 设置姓名角色
		holder.item_text_role_name.setText(item.getName());
		holder.item_text_role_school.setText(item.getSchoolName());
		int role = item.getRole();
		// Role codes 1, 2, 4 and 8 map to labels; 1 and 8 share the teacher tag background, and 2
		// and 4 share the student one. Any other code leaves the label and background as they
		// were, so a recycled row keeps the previous row's role.
		if (1 == role) {
			holder.item_text_role.setText("教师");
			holder.item_text_role.setBackgroundResource(R.drawable.public_role_tag_tea);
		} else if (2 == role) {
			holder.item_text_role.setText("家长");
			holder.item_text_role.setBackgroundResource(R.drawable.public_role_tag_stu);
		} else if (4 == role) {
			holder.item_text_role.setText("学生");
			holder.item_text_role.setBackgroundResource(R.drawable.public_role_tag_stu);
		} else if (8 == role) {
			holder.item_text_role.setText("教育机构");
			holder.item_text_role.setBackgroundResource(R.drawable.public_role_tag_tea);
		}

		// Size argument 1 is passed to ImageUtil.getImageUrl before loading through the user-head
		// loader.
		ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(getItem(position).getHeadImg(), 1), holder.civ);

		// A freshly inflated row that has not been laid out measures 0, so later binds keep trying
		// until a positive height is recorded once.
		if (itemHeight <= 0) {
			itemHeight = convertView.getMeasuredHeight();
		}

		return convertView;
	}

	class ViewHolder {
		public CircleImageView civ;
		public TextView item_text_role;
		public TextView item_text_role_name;
		public TextView item_text_role_school;
	}
}
