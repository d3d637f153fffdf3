/*
 * Lists the stored accounts for account management. Each row shows name, school, a role tag, an
 * avatar, a check mark on the selected account, and a divider on every row except the last. The
 * selected index is read from AppPreferences once, in the constructor. Nothing in this class
 * updates it afterwards, so a new selection appears only after a new adapter is created or the
 * field is changed elsewhere.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.setting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多账号管理适配器
 */
public class UserAccountAdapter extends BaseAdapter
{
    /**
     * Never null after construction, so getCount can call size directly.
     */
    private List<UserInfoBean>           userInfos;
    private Context            context;
    /**
     * Position that gets the check mark, taken from AppPreferences.getSelectedUserIndex.
     */
    private int                selectedIndex;

    // 当前登录的账号信息
    private UserInfoBean       currentUser;

    /**
     * Returns the UserInfoBean at the position, through getUser.
     */
    @Override
    public Object getItem(int position)
    {
        return getUser(position);
    }

    /**
     * A null list becomes an empty list, so the adapter shows no rows instead of failing in
     * getCount.
     */
    public UserAccountAdapter(Context context, List<UserInfoBean> users)
    {
        this.context = context;
        this.userInfos = users;
        if (this.userInfos == null)
        {
            this.userInfos = new ArrayList<UserInfoBean>();
        }
        // Snapshot of the logged-in user taken once at construction.
        this.currentUser = UserInfoHelper.getUserInfo();
        selectedIndex = AppPreferences.getInstance().getSelectedUserIndex();
    }

    @Override
    public int getCount()
    {
        return userInfos.size();
    }

    /**
     * Uses List.get directly, so a position outside 0 to getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public UserInfoBean getUser(int pos)
    {
        return userInfos.get(pos);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        UserViewHolder viewHolder;
        // The inflated row caches its views in a UserViewHolder stored as its tag, and recycled
        // rows reuse it.
        if (convertView == null)
        {
            convertView = View.inflate(context,
                    R.layout.setting_account_manager_accounts_item, null);
            viewHolder = new UserViewHolder();
            viewHolder.avatarView = (CircleImageView) convertView
                    .findViewById(R.id.item_role_image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.roleView = (TextView) convertView.findViewById(R.id.item_role);
            viewHolder.schoolView = (TextView) convertView
                    .findViewById(R.id.item_name_school);
            viewHolder.selectedView = (ImageView) convertView
                    .findViewById(R.id.item_selected);
            viewHolder.dividerView = convertView.findViewById(R.id.item_line);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (UserViewHolder) convertView.getTag();
        }

        UserInfoBean userInfo = getUser(position);
        // A null entry leaves the recycled row's content as it was.
        if (userInfo != null)
        {
            viewHolder.nameView.setText(userInfo.getName());
            viewHolder.schoolView.setText(userInfo.getSchoolName());
            // Roles 1 and 8 share the teacher tag background, and roles 2 and 4 share the student
            // one. Any other role leaves the tag text and background from the recycled row.
            int role = userInfo.getRole();
            if (1 == role)
            {
                viewHolder.roleView.setText("老师");
                viewHolder.roleView
                        .setBackgroundResource(R.drawable.public_role_tag_tea);
            }
            else if (2 == role)
            {
                viewHolder.roleView.setText("家长");
                viewHolder.roleView
                        .setBackgroundResource(R.drawable.public_role_tag_stu);
            }
            else if (4 == role)
            {
                viewHolder.roleView.setText("学生");
                viewHolder.roleView
                        .setBackgroundResource(R.drawable.public_role_tag_stu);
            }
            else if (8 == role)
            {
                viewHolder.roleView.setText("教育机构");
                viewHolder.roleView
                        .setBackgroundResource(R.drawable.public_role_tag_tea);
            }

            // The avatar URL comes from ImageUtil.getImageUrl with argument 1, and default_head is
            // passed as the placeholder.
            ImageLoaderTools.displayImage(ImageUtil.getImageUrl(userInfo.getHeadImg(), 1),
                    viewHolder.avatarView,
                    R.drawable.default_head);

            // Only the row at selectedIndex shows the mark. If the index is outside the list, no
            // row is marked.
            if (selectedIndex == position)
            {
                viewHolder.selectedView.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.selectedView.setVisibility(View.GONE);
            }

            // 最后一行不显示分隔线
            if (this.getCount() > 1)
            {
                // With 3 accounts, rows 0 and 1 show the divider and row 2 hides it. A single
                // account hides it through the else branch.
                if (position + 1 == getCount())
                {
                    viewHolder.dividerView.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.dividerView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Cached views of one account row, kept in the row's tag.
     */
    class UserViewHolder
    {
        private CircleImageView avatarView;
        private TextView       nameView;
        private TextView       roleView;
        private TextView       schoolView;

        private ImageView      selectedView;

        private View           dividerView;
    }

}
