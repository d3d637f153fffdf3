/*
 * Turns a list of comment beans into rows of the courselist comment layout, recycling rows through
 * a ViewHolder kept as each row's tag. Each row shows the content, the timestamp formatted by
 * DateUtil.getDateForHomework, and an icon, label and label colour chosen by the rating. The list
 * is held by reference, so later changes to it appear once the owner calls notifyDataSetChanged.
 */
package cn.teltaren.qfd.courselist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CommentBean;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.qfd.courselist.R;

import java.util.List;

/**
 * 课程评价列表适配器: a row per comment with its rating (1 good, 2 normal, 3 bad), time and text.
 */
public class CommentListAdapter extends BaseAdapter {

    private List<CommentBean> comments;
    private LayoutInflater inflater;
    private Context context;

    public CommentListAdapter(Context context, List<CommentBean> comments) {
        this.comments = comments;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentBean comment = comments.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the item layout's root layout_ attributes are not resolved
            // against the list; the list gives the row its own parameters.
            convertView = inflater.inflate(R.layout.courselist_comment_list_item, null);
            holder = new ViewHolder();
            holder.typeImage = (ImageView) convertView.findViewById(R.id.comment_img);
            holder.typeText = (TextView) convertView.findViewById(R.id.comment_type);
            holder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.comment_content);
            // The holder is stored as the tag, so a recycled row takes the else branch and skips
            // the four findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.contentText.setText(comment.getContent());
        // The timestamp is formatted again on every bind, so a recycled row never shows the
        // previous comment's time.
        holder.timeText.setText(DateUtil.getDateForHomework(comment.getTs()));
        // Only ratings 1, 2 and 3 set the icon, label and colour. Any other value leaves whatever
        // a recycled row last showed, or the layout's defaults on a fresh row.
        if (comment.getRating() == 1) {
            holder.typeImage.setImageResource(R.drawable.courseslist_evalute_good_icon);
            holder.typeText.setText(R.string.evaluate_state_good);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.app_theme_color));
        } else if (comment.getRating() == 2) {
            holder.typeImage.setImageResource(R.drawable.courseslist_evalute_normal_icon);
            holder.typeText.setText(R.string.evaluate_state_normal);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.courseslist_evaluate_normal_color));
        } else if (comment.getRating() == 3) {
            holder.typeImage.setImageResource(R.drawable.courseslist_evalute_bad_icon);
            holder.typeText.setText(R.string.evaluate_state_bad);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.courseslist_evaluate_bad_color));
        }
        return convertView;
    }

    /**
     * Holds the four child views of one row. It is created once per inflated row and reused for as
     * long as that row is recycled.
     */
    static class ViewHolder {
        ImageView typeImage;
        TextView typeText;
        TextView timeText;
        TextView contentText;
    }
}
