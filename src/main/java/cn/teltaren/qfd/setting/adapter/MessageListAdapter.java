/*
 * Binds one row per push-message conversation. Each row shows the sender's name and avatar, the
 * message text, an unread-count badge and a timestamp. The current user's role, read from
 * UserInfoHelper on every bind, decides two things. It decides whether the row gets the white and
 * gray styling, and whether the time appears in its own header layout or inline beside the
 * message. resolveViewType supplies the layout, and the other overrides return 0 or null.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.PushMessageBean;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.setting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息列表adpater
 */
public class MessageListAdapter extends BaseListAdapter<PushMessageBean> {

    private List<PushMessageBean> messages = new ArrayList<>(0);

    public MessageListAdapter(Context context, List<PushMessageBean> list) {
        super(context, list);
    }

    @Override
    public int resolveViewType(View convertView, int position) {

        return R.layout.student_message_main_item_layout;
    }

    @Override
    public ViewHolder.LayoutSize createHolderFactory() {
        return null;
    }

    @Override
    public int getItemKind(int position) {
        return 0;
    }

    @Override
    public int getLayoutResId(int i) {
        return 0;
    }

    @Override
    public void bindView(ViewHolder holder, int position, ViewGroup parent) {

        final PushMessageBean item = getItem(position);

        LinearLayout teacherMsgTimeLayout = holder.getView(R.id.msg_list_teacher_time_layout);
        CircleImageView iv = holder.getView(R.id.msg_list_avartar);
        RelativeLayout msg_new_count_layout = holder.getView(R.id.msg_list_unreadCount_layout);
        ImageView msg_new_count__bg = holder.getView(R.id.msg_list_unreadCount_image);
        TextView msg_new_count = holder.getView(R.id.msg_list_unreadCount);
        TextView msg_name = holder.getView(R.id.msg_list_sender_name);
        TextView msg_content = holder.getView(R.id.message_list_content);
        TextView msg_time = holder.getView(R.id.message_list_time);


        TextView teacherMsgTime = holder.getView(R.id.msg_list_teacher_time_title);
        LinearLayout teacherMsgListItemLayout = holder.getView(R.id.msg_list_teacher_item_root_layout);
        RelativeLayout msg_list_layout = holder.getView(R.id.msg_list_layout);
        // This styling is applied only when the role is 1, and nothing here sets other colours for
        // other roles.
        if(UserInfoHelper.getUserInfo().getRole() == 1){
            teacherMsgListItemLayout.setBackgroundColor(teacherMsgListItemLayout.getContext().getResources().getColor(R.color.white));
            msg_list_layout.setBackgroundResource(R.drawable.public_gray_f7f7f7_background);
        }

        // A null item skips all content binding, so only the role styling above is applied to the
        // row.
        if (item != null) {
            int msgUnreadCount = item.getUnReadCount();

            // The badge is shown only for a positive count. A count of 10 or more switches to a
            // different background drawable. For example, 12 uses setting_new_message_count_moren
            // and 3 uses setting_new_message_normal, while 0 or less hides the whole badge layout.
            if (msgUnreadCount > 0) {
                msg_new_count.setText(String.valueOf(msgUnreadCount));
                if (msgUnreadCount >= 10) {
                    msg_new_count__bg.setImageResource(R.drawable.setting_new_message_count_moren);
                }else{
                    msg_new_count__bg.setImageResource(R.drawable.setting_new_message_normal);
                }
                msg_new_count_layout.setVisibility(View.VISIBLE);
            }else {
                msg_new_count_layout.setVisibility(View.GONE);
            }

            // Sender type 1 gets the bundled default system avatar. Other types load the head
            // image URL built by ImageUtil.
            if(item.getSenderType()==1){
                ImageLoaderTools.displayImage("",iv, R.drawable.default_sys_msg_avatar);
            }else{
                String url = ImageUtil.getImageUrl(item.getSenderHeadImg(),1);
                ImageLoaderTools.displayUserHeadImage(url,iv);
            }
            msg_name.setText(item.getSenderName());
            msg_content.setText(item.getMessage());
            // Role 1 shows the time in the separate header layout and hides the inline one. Other
            // roles do the reverse. Both branches set both visibilities, so a recycled row never
            // shows both.
            if(UserInfoHelper.getUserInfo().getRole()==1){
                msg_time.setVisibility(View.GONE);
                teacherMsgTimeLayout.setVisibility(View.VISIBLE);
                teacherMsgTime.setText(DateUtil.getModularizationDateForMsgNotice(item.getTs()));
            }else{
                teacherMsgTimeLayout.setVisibility(View.GONE);
                msg_time.setVisibility(View.VISIBLE);
                msg_time.setText(DateUtil.getModularizationDateForMsgNotice(item.getTs()));
            }
        }
    }
}
