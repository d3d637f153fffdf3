/*
 * Shows recorded course videos as rows with a cover image, a play count and a title, binding each
 * VideoReplayBean through a holder kept as the row's tag. The list given to the constructor is
 * used as is and must not be null, since getCount reads its size directly.
 */
package cn.teltaren.qfd.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.VideoReplayBean;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.qfd.course.R;

import java.util.ArrayList;
import java.util.List;

public class VideoReplayAdapter extends BaseAdapter{

	/**
	 * The empty initial list is always replaced by the constructor's argument.
	 */
	private List<VideoReplayBean> videos = new ArrayList<VideoReplayBean>();
	private Context context;
	private LayoutInflater inflater;
	
	public VideoReplayAdapter(List<VideoReplayBean> list,Context context){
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
		VideoReplayViewHolder holder = null;
		if(v == null){
			v = inflater.inflate(R.layout.course_playback_item, null);
			holder = new VideoReplayViewHolder(v);
			v.setTag(holder);
		}else{
			holder = (VideoReplayViewHolder)v.getTag();
		}
		holder.setCover(video.getCoverUrl());
		holder.setPlayCount(video.getPlayCount());
		holder.setTitle(video.getTitle());
		return v;
	}
	
	class VideoReplayViewHolder{
		
		ImageView coverView;
		
		TextView titleView;
		
		TextView playCountView;
		
		public VideoReplayViewHolder(View v){
			coverView = (ImageView)v.findViewById(R.id.img_playback_cover);
			titleView = (TextView)v.findViewById(R.id.tv_course_title);
			playCountView = (TextView)v.findViewById(R.id.tv_play_count);
		}
		
		public void setTitle(String title){
			titleView.setText(title);
		}
		
		public void setPlayCount(int count){
			// Adding the int to "" turns it into decimal text; an int passed straight to setText
			// would be read as a string resource id.
			playCountView.setText(""+count);
		}
		
		public void setCover(String path){
			// default_small_image is passed to the loader as the placeholder drawable for the
			// cover.
			ImageLoaderTools.displayImage(path, coverView,R.drawable.default_small_image);
		}
	}

}
