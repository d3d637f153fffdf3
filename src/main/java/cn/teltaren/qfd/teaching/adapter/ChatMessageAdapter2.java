/*
 * Backs a chat list view in which getView renders each message of type "1" as a single text line
 * whose sender prefix is tinted by role, and hides rows of any other type. The rows come from
 * messages. The constructor fills it with a copy of its argument, setMessages replaces it without
 * a redraw, and MessageFilter overwrites it with the subset whose type equals the filter
 * constraint. Each filter pass searches the current messages, so after one result is published, a
 * later pass sees only what the earlier pass kept.
 */
package cn.teltaren.qfd.teaching.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.fragment.ChatItemListener;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter2 extends BaseAdapter{

    private ChatItemListener parentFragment;

    private List<MessageBean> messages=null;
    private final Context context;
    /**
     * Created on the first getFilter call and reused afterwards, so every filter pass runs through
     * the same instance.
     */
    private MessageFilter filter;
    private List<MessageBean> filteredMessages;
    /**
     * The incoming list is copied, so later changes to the caller's list don't reach the rows; a
     * null argument yields an empty list.
     */
    public ChatMessageAdapter2(Context context, ArrayList<MessageBean> messages){
        this.context = context;
        if(messages==null){
            messages= new ArrayList<>(0);
        }
        this.messages= new ArrayList<>(messages);
        filteredMessages=new ArrayList<>();


    }

    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * Unlike the constructor, this keeps the caller's list itself rather than a copy and triggers
     * no redraw, so call refresh() afterwards for the rows to update; null becomes an empty list.
     */
    public void setMessages(List<MessageBean> messages){
        if(messages==null){
            messages= new ArrayList<>(0);
        }
        this.messages=messages;

    }


    @Override
    public int getCount() {
        if(messages!=null){
           return messages.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns 1 for messages sent by the signed-in user and 0 otherwise, matching the two types
     * declared by getViewTypeCount; getView still inflates the same layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        if (messages == null || messages.size() < position) {
            return 0;
        }
        MessageBean ui = messages.get(position);
        if (isSelfUser(ui.getUserid())) {
            return 1;
        } else {
            return 0;
        }
    }

    public Filter getFilter() {
        if(filter==null){
            filter = new MessageFilter();
        }

        return filter;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * True only when user info exists and its uid equals uid; with no signed-in user, every
     * message counts as someone else's.
     */
    private boolean isSelfUser(String uid) {

        UserInfoBean uif = UserInfoHelper.getUserInfo();
        if (uif == null) {
            return false;
        }
        return uid.equals(uif.getUid());
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final MessageBean message= messages.get(i);

        ChatViewHolder holder;
        if(convertView==null){
            holder=new ChatViewHolder();
            convertView = View.inflate(context, R.layout.chat_item_list_landspace,null);

            holder.contentText = (TextView) convertView.findViewById(R.id.chat_content_text_landspace);
            convertView.setTag(holder);
        }else {
            holder = (ChatViewHolder) convertView.getTag();
        }

        if(message!=null){
            // Only type "1" messages are shown, and the row is set VISIBLE again below because a
            // recycled view may have been collapsed to GONE by an earlier message of another type.
            if (message.getMsgtype().equals("1")) {
                ForegroundColorSpan foregroundColorSpan;
                // Senders with role 1 get the theme colour on their name, and everyone else gets
                // the cutline colour.
                if (1 == message.getRole()) {
                    foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.app_theme_color));

                } else {
                    foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.course_manage_cutline));
                }
                String senderDiaplayName;
                // The current user's own messages are labelled with the fixed prefix instead of
                // their display name.
                if (UserInfoHelper.getUserInfo() != null && UserInfoHelper.getUserInfo().getUid().equals(message.getUserid())) {
                    senderDiaplayName = "我: ";
                } else {
                    senderDiaplayName = message.getDisplayName() + ": ";
                }
                String senderName = senderDiaplayName + message.getContent();
                SpannableStringBuilder senderSpannable = new SpannableStringBuilder(senderName);
                // The span covers only the prefix: for display name "Ann" and content "hi" the
                // text is "Ann: hi", characters 0 to 5 are tinted, and the message body keeps the
                // default colour.
                senderSpannable.setSpan(foregroundColorSpan, 0, senderDiaplayName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.contentText.setText(senderSpannable);
                holder.contentText.setVisibility(View.VISIBLE);
            }else{
                holder.contentText.setVisibility(View.GONE);
            }


        }



        return convertView;
    }

    class MessageFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            // A fresh list is built on each run and returned as results.values, so no list is
            // shared with the UI thread.
            List<MessageBean> resultList=new ArrayList<>(messages);
            ArrayList<MessageBean> matched=new ArrayList<>();

            for(MessageBean message : resultList){
                // String.equals matches only when constraint is a String with the same characters,
                // so filtering with "1" keeps only type "1" messages, and a null constraint
                // matches nothing.
                if(message.getMsgtype().equals(constraint)){
                    matched.add(message);
                }
            }
            results.values=matched;
            results.count=matched.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result is copied into messages, and the originals are then no longer held.
            // Copying keeps the rows on screen separate from the list a filtering pass returns.
            ArrayList<MessageBean> resultList= (ArrayList<MessageBean>) results.values;
            if(resultList!=null){
              messages=new ArrayList<>(resultList);
            }else {
                messages=new ArrayList<>();
            }

            // An empty result calls notifyDataSetInvalidated instead of notifyDataSetChanged.
            if(results.count>0){
                notifyDataSetChanged();
            }else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Stored on each inflated row through setTag, so a recycled view skips the findViewById
     * lookup.
     */
    static class ChatViewHolder {

        TextView contentText;


    }
}
