/*
 * Lists participants for a hand-raising panel, with each row showing an avatar, a name and a mic
 * icon. At most one participant is selected at a time: setSelectedPosition maps a position to an
 * identifier through ConfPresenter.getRoleByUid. getView then gives the row whose participant name
 * equals that identifier a green name and a mic-on icon, and leaves every other row white with
 * mic-off. The list is held by reference and replaced through setParticipants, which redraws.
 */
package cn.teltaren.qfd.teaching.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.teaching.R;

import java.util.ArrayList;
import java.util.List;

public class RaiseHandAdapter extends BaseAdapter {
    private List<ParticipantModel> participants = null;
    private final Context context;

    private boolean muted = false;
    /**
     * An empty value means no row is selected; getView compares this value with
     * ParticipantModel.getName().
     */
    private String selectedUid="";
    public RaiseHandAdapter(Context context, List<ParticipantModel> memeberList){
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
        RaiseHandViewHolder holder;
        if(viewRaw==null){
            holder = new RaiseHandViewHolder();
            viewRaw = View.inflate(context, R.layout.raise_hand_item_layout, null);
            holder.avatar = (CircleImageView) viewRaw.findViewById(R.id.civHead);
            holder.nameText = (TextView) viewRaw.findViewById(R.id.tvName);
            holder.micIcon = (ImageView) viewRaw.findViewById(R.id.ivMicStatus);
            viewRaw.setTag(holder);
        }else {
            holder= (RaiseHandViewHolder) viewRaw.getTag();
        }

        // Expects every participant to have a non-null ConfUserUri, since this method has no null
        // branch.
        ImageLoaderTools.displayUserHeadImage(
                ImageUtil.getImageUrl(participantModel.getUserUri().avatarUrl, 1), holder.avatar);

        holder.nameText.setText(participantModel.getUserUri().username);
        if(selectedUid.equals(participantModel.getName())){
            holder.nameText.setTextColor(ContextCompat.getColor(viewRaw.getContext(), R.color.teaching_raise_hand_selected_green));
            holder.micIcon.setBackgroundResource(R.drawable.teaching_student_mic_on);
        }else{
            // 0xFFFFFFFF is opaque white in ARGB; it is reset explicitly because a recycled view
            // may still carry the green selection colour.
            holder.nameText.setTextColor(0xFFFFFFFF);
            holder.micIcon.setBackgroundResource(R.drawable.teaching_student_mic_off);
        }

        return viewRaw;
    }

    /**
     * Position 0 clears the selection. This method does not redraw, so notifyDataSetChanged or
     * setParticipants must follow for the change to show.
     */
    public void setSelectedPosition(int position){
        if(position==0){
            selectedUid="";
        }else {
            selectedUid=ConfPresenter.getRoleByUid(position);
        }
    }

    static class RaiseHandViewHolder {
        TextView nameText;
        ImageView micIcon;
        CircleImageView avatar;
    }
}
