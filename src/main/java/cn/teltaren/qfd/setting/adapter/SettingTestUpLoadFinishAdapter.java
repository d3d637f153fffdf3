/*
 * Binds upload entries from the wrapping base adapter to rows that show a name, a time and a
 * progress bar. Each row's VideoItemHolder keeps both its views and the bean last bound to it, so
 * code holding a row can find which upload it shows.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.adapter.QfdWrapBaseAdapter;
import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.qfd.setting.R;

/**
 * Rows of the upload test page: name, time and progress of each entry, with a VideoItemHolder as
 * the row's tag so the page can move one row's progress bar.
 */
public class SettingTestUpLoadFinishAdapter extends QfdWrapBaseAdapter<UpLoadVideoBean> {

    private final LayoutInflater inflater;

    public SettingTestUpLoadFinishAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_upload_list_unfinish_item, parent, false);
            holder = new VideoItemHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.course_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.textView2);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_nocomplete);
            // The holder is stored as the tag, so later binds of this row reuse these lookups.
            convertView.setTag(holder);
        } else {
            holder = (VideoItemHolder) convertView.getTag();
        }
        UpLoadVideoBean bean = getItem(position);
        // The bean is reassigned on every bind, so a recycled row's holder always points at the
        // bean it now shows.
        holder.video = bean;
        holder.titleText.setText(bean.getVideoname());
        holder.timeText.setText(bean.getVideotime());
        // The percent goes straight into the bar, so it is read on the bar's own scale, from 0 to
        // its max.
        holder.progressBar.setProgress(bean.getPercent());
        return convertView;
    }
}
