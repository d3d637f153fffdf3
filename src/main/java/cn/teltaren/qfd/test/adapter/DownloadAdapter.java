/*
 * Binds a list of download tasks to list rows, reusing recycled row views. Each row shows the
 * task's file name and percent done. Its button starts the task with the page's shared handler and
 * then redraws the list. The button stays disabled while the task is downloading or finished.
 */
package cn.teltaren.qfd.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.download.DownloadTask;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.qfd.R;

import java.util.List;

/**
 * Rows of the download test page: each task's file name and progress, and a button that starts or
 * resumes it with the page's handler.
 */
public class DownloadAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final HttpHandler handler;
    private final List<DownloadTask> tasks;

    /**
     * The list is kept by reference, so tasks the page adds or changes appear on the next redraw.
     */
    public DownloadAdapter(Context context, HttpHandler handler, List<DownloadTask> tasks) {
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.tasks = tasks;
    }

    /** Redraws the rows, unless the page's activity is already gone. */
    public void notifyDataSetChanged(Context context) {
        if (context != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public DownloadTask getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.test_download_item, parent, false);
        }
        final DownloadTask task = getItem(position);
        ((TextView) convertView.findViewById(R.id.download_name)).setText(task.getFileName());
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
        // Percent done, multiplying before dividing: 512 of 2048 bytes gives 51200 / 2048 = 25. A
        // size of zero or less shows 0 instead of dividing by zero.
        progress.setProgress(task.getFileSize() > 0 ? (int) (task.getDownloadedSize() * 100 / task.getFileSize()) : 0);
        Button start = (Button) convertView.findViewById(R.id.download_start);
        start.setEnabled(task.getState() != DownloadTask.STATE_DOWNLOADING && task.getState() != DownloadTask.STATE_FINISHED);
        // A new listener is set on every bind, so a recycled row's button always acts on the task
        // it now shows.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.setHandler(handler);
                task.start();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
