/*
 * A compact variant of the replay list that shows only each video's title, using a smaller row
 * layout and the same holder-as-tag reuse. Like the larger list it keeps the caller's list without
 * copying, and that list must not be null since getCount reads its size directly.
 */
package cn.teltaren.qfd.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.VideoReplayBean;
import cn.teltaren.qfd.course.R;

import java.util.ArrayList;
import java.util.List;

public class VideoReplaySmallAdapter extends BaseAdapter {

	private List<VideoReplayBean> videos = new ArrayList<VideoReplayBean>();
	private Context context;
	private LayoutInflater inflater;

	public VideoReplaySmallAdapter(List<VideoReplayBean> list, Context context) {
		videos = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return videos.size();
	}

	@Override
	public VideoReplayBean getItem(int pos) {

		return videos.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup viewGroup) {
		VideoReplayBean video = getItem(pos);
		VideoReplaySmallViewHolder holder = null;
		if (v == null) {
			v = inflater.inflate(
					R.layout.course_playback_small_item, null);
			holder = new VideoReplaySmallViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (VideoReplaySmallViewHolder) v.getTag();
		}
		// Only the title is bound; the bean's cover and play count are not used in this layout.
		holder.setTitle(video.getTitle());
		return v;
	}

	class VideoReplaySmallViewHolder {

		TextView titleView;

		public VideoReplaySmallViewHolder(View v) {
			titleView = (TextView) v
					.findViewById(R.id.tv_course_title);
		}

		public void setTitle(String title) {
			titleView.setText(title);
		}

	}

}
