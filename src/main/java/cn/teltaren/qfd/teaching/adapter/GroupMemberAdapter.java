/*
 * Fills a conference member list in which each row shows a participant's avatar, name, a teacher
 * or admin badge and a mute marker. getView derives the badge from the participant's roleid and
 * level. It derives the mute marker from three sources: the per-user status ConfPresenter parses
 * from a uid_roleid key, the adapter-wide flag set by setAllMuted, and a course-wide status kept
 * in AccountPreferences. The admin badge and the mute marker appear only to viewers whose own role
 * is 1 or who are admins. setParticipants and setAllMuted both redraw every row.
 */
package cn.teltaren.qfd.teaching.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.teaching.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy, and is never null because null input is replaced
     * by an empty list.
     */
    private List<ParticipantModel> participants = null;
    private final Context context;

    /**
     * When true, every member with a ConfUserUri shows the mute marker to role-1 or admin viewers,
     * whatever their own status.
     */
    private boolean allMuted = false;

    public GroupMemberAdapter(Context context, List<ParticipantModel> memeberList){
        this.context = context;
        if (memeberList == null) {
            this.participants = new ArrayList<>(0);
        } else {
            this.participants = memeberList;
        }
    }

    public void setParticipants(List<ParticipantModel> memeberList) {
        if (memeberList == null) {
            this.participants = new ArrayList<>(0);
        } else {
            this.participants = memeberList;
        }

        notifyDataSetChanged();
    }

    public void setAllMuted(boolean hasMuted) {
        allMuted = hasMuted;
        notifyDataSetChanged();
    }

    /**
     * Every row uses the single member layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View viewRaw, ViewGroup viewGroup) {
        ParticipantModel participantModel = participants.get(i);
        MemberViewHolder holder;
        if(viewRaw==null){
            holder = new MemberViewHolder();
            viewRaw = View.inflate(context, R.layout.group_member_item, null);
            holder.avatar = (CircleImageView) viewRaw.findViewById(R.id.group_member_avatar);
            holder.nameText = (TextView) viewRaw.findViewById(R.id.group_member_name);
            holder.teacherIcon = (ImageView) viewRaw.findViewById(R.id.teacher_hint_image_pad);
            holder.muteIcon = (ImageView) viewRaw.findViewById(R.id.mute_hint_image_pad);
            viewRaw.setTag(holder);
        }else {
            holder= (MemberViewHolder) viewRaw.getTag();
        }

        // A participant without a ConfUserUri gets neither badge nor mute marker.
        ConfUserUri userUri = participantModel.getUserUri();
        if (participantModel.getUserUri() != null) {
            ImageLoaderTools.displayUserHeadImage(
                    ImageUtil.getImageUrl(userUri.avatarUrl, 1), holder.avatar);

            holder.nameText.setText(userUri.username);
            // roleid 1 always gets the teacher badge; otherwise level 3 or 5 gets the admin badge,
            // shown only to role-1 or admin viewers.
            if (1 == userUri.roleid) {
                holder.teacherIcon.setVisibility(View.VISIBLE);
                holder.teacherIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.teacher_tip_pad));
            } else if (userUri.level == 3 || userUri.level == 5) {
                if (1 == UserInfoHelper.getUserInfo().getRole() || UserInfoHelper.isAdmin()) {
                    holder.teacherIcon.setVisibility(View.VISIBLE);
                    holder.teacherIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.admin_tip_pad));
                } else {
                    holder.teacherIcon.setVisibility(View.GONE);
                }
            } else {
                holder.teacherIcon.setVisibility(View.GONE);
            }

            ReplayManager replayManager = ReplayManagerFactory.getInstance(context);
            // For uid "u7" and roleid 2 the key is "u7_2"; if parsing yields null, m stays 0 and
            // the participant counts as unmuted.
            String key = participantModel.getUserUri().uid + "_" + participantModel.getUserUri().roleid;
            ConfUserUri uri = ConfPresenter.parseConfUser(key);
            int m = 0;
            if (uri != null) {
                m = uri.muteStatus;
            }
            String muteStatus = AccountPreferences.getInstance().getMuteStatus(replayManager.getCourseId());


            // A course with no stored status defaults to "1", and that default is written back so
            // later reads find it.
            if (muteStatus == null || muteStatus.equals("")) {
                muteStatus = "1";
                AccountPreferences.getInstance().setMuteStatus(replayManager.getCourseId(), 1);
            }

            // Any one source is enough: a muted user, allMuted, or a course status of "3" turns
            // the marker on, subject to the viewer check below.
            if ((1 == m || allMuted || muteStatus.equals("3"))) {
                if (1 == UserInfoHelper.getUserInfo().getRole() || UserInfoHelper.isAdmin()) {
                    holder.muteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.muteIcon.setVisibility(View.GONE);
                }
            } else {
                holder.muteIcon.setVisibility(View.GONE);
            }

        } else {
            holder.teacherIcon.setVisibility(View.GONE);
            holder.muteIcon.setVisibility(View.GONE);
        }

        return viewRaw;
    }



    /**
     * Cached on each inflated row through setTag so a recycled view reuses its lookups.
     */
    static class MemberViewHolder {
        TextView nameText;
        ImageView muteIcon;
        ImageView teacherIcon;
        CircleImageView avatar;
    }
}
