package cn.teltaren.qfd.setting.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.PushMessageBean;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.setting.R;

import java.util.List;

public class MessageDetailAdapter extends BaseListAdapter<PushMessageBean> {


    public MessageDetailAdapter(Context context, List<PushMessageBean> list) {
        super(context, list);
    }

    @Override
    public int resolveViewType(View convertView, int position) {

        // Every row uses the same layout whatever its position.
        return R.layout.student_message_detail_item;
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
    public int getLayoutResId(int viewType) {
        return 0;
    }

    @Override
    public void bindView(ViewHolder holder, int position, ViewGroup parent) {

        TextView content = holder.getView(R.id.message_detail_content);
        CircleImageView iv = holder.getView(R.id.message_detail_userImg);
        TextView time = holder.getView(R.id.message_detail_time);
        final RelativeLayout rl_body = holder.getView(R.id.rl_msg_body);

        // The item for this row comes from the list handed to the constructor and kept by the base
        // adapter.
        final PushMessageBean message = getItem(position);

        content.setText(message.getMessage());

        // Sender type 1 always gets the bundled default system avatar, with an empty URL. Any
        // other type loads the sender's head image through ImageUtil.
        if(message.getSenderType()==1){
            ImageLoaderTools.displayImage("",iv, R.drawable.default_sys_msg_avatar);
        }else{
            String url = ImageUtil.getImageUrl(message.getSenderHeadImg(),1);
            ImageLoaderTools.displayUserHeadImage(url,iv);
        }
        time.setText(DateUtil.getModularizationDateForMsgNotice(message.getTs()));


        // A new builder is made on each bind, and every long press calls setItems again before
        // show, so each press opens a fresh dialog with the single copy entry.
        final String[] items = {"复制"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
         rl_body.setOnLongClickListener(new View.OnLongClickListener() {
             @Override
             public boolean onLongClick(View v) {
                 builder.setItems(items, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialogInterface, int i) {
                         dialogInterface.dismiss();
                         ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                         // The copied text is trimmed first, so leading or trailing spaces and
                         // newlines are not placed on the clipboard.
                         clip.setText(message.getMessage().trim());
                         ToastUtils.showShortToast(getContext(),"复制成功！");
                     }
                 });
                 builder.show();
                 return true;
             }
         });

        rl_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 截取消息中的链接并用网页打开
                if (!StringUtils.isEmpty(message.getMessage())&&(message.getMessage().contains("http://")||message.getMessage().contains("https://"))){
                    String rs = message.getMessage();
                    String rs1 = "";
                    if(rs.contains("http://")&&(!rs.contains("https://")||rs.indexOf("http://")<rs.indexOf("https://"))){
                        rs1 = rs.substring(rs.indexOf("http://"),rs.length());
                    }else if(rs.contains("https://")){
                        rs1 = rs.substring(rs.indexOf("https://"),rs.length());
                    }
                    if(rs1.contains(" ")){

                    }
                    String s = rs1.split("[\\s\\u3000-\\u303F\\uFF00-\\uFFEF]")[0];
                    Log.i("htp", s);
                    Intent intent = new Intent(getContext(), BaseWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    // The web activity reads the link from the "url" key.
                    bundle.putString("url", s);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }

            }
        });
    }
}
