/*
 * Renders payment log entries (GoldLogsBean) as rows through BaseListAdapter. resolveViewType
 * supplies the row layout, and bindView fills it with the entry's description, formatted time, an
 * icon and the coin amount. The payType value sets the amount's sign and color.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.userInfo.GoldLogsBean;
import cn.teltaren.android.qtapplib.utils.DateUtil;

import cn.teltaren.qfd.setting.R;

import java.util.List;

public class GoldLogAdapter extends BaseListAdapter<GoldLogsBean> {

    private Context context;
    public GoldLogAdapter(Context context, List<GoldLogsBean> data) {
        super(context, data);
        this.context=context;
    }

    @Override
    public int getLayoutResId(int itemKind) {
        // Every position reports kind 0 and layout id 0; the row layout comes from resolveViewType
        // instead.
        return 0;
    }

    @Override
    public int getItemKind(int position) {
        return 0;
    }

    @Override
    public ViewHolder.LayoutSize createHolderFactory() {
        return null;
    }

    @Override
    public void bindView(ViewHolder holder, int position, ViewGroup parent) {
        holder.getRootView().getContext();

        TextView record_name = (TextView) holder.getView(R.id.record_name);
        TextView record_time = (TextView) holder.getView(R.id.record_time);
        TextView record_num= (TextView) holder.getView(R.id.record_num);
        ImageView record_icon = (ImageView) holder.getView(R.id.record_icon);

        GoldLogsBean bean= getItem(position);
        // A null item leaves the reused row's views unchanged.
        if(bean!=null) {
            record_name.setText(bean.getPayInfo());
            record_time.setText(DateUtil.convertDate2String(bean.getPayTime(), DateUtil.yyyy_MM_dd_HH_mm_ss));

            // payType 1 gets a "+" in the theme color, and payType 2 gets a "-" in the refund
            // color. For example, payType 2 with 50 coins shows "-50". Any other type shows the
            // number with no sign and keeps the icon and color of the reused row.
            String flag="";
            if (bean.getPayType() == 1) {
                record_icon.setImageResource(R.drawable.public_introduce_return_icon);
                record_num.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                flag = "+";
            } else if (bean.getPayType() == 2) {
                record_icon.setImageResource(R.drawable.public_introduce_return_icon_green);
                record_num.setTextColor(context.getResources().getColor(R.color.setting_balance_record_refund_color));
                flag = "-";
            }
            record_num.setText(flag + bean.getCoins());
        }

    }

    @Override
    public int resolveViewType(View resConvertView, int position) {
        // Returns the same layout for every position.
        return R.layout.setting_gold_record_item;
    }
}
