/*
 * Groups the widgets of one upload row (images, text views, a progress bar and an enclosing view)
 * with the UpLoadVideoBean shown in it, so the views can be found once and then reused. It only
 * holds state and has no logic of its own. Nothing here ties the bean to what the widgets show;
 * calling code must write both.
 */
package cn.teltaren.qfd.setting.uploadmanage.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;

public class UploadVideoViewHolder {
	/**
	 * Null until setVideo or a direct field write assigns it; a reused holder keeps the previous
	 * bean until then.
	 */
	public UpLoadVideoBean video;
	/**
	 * Every field is public, and each accessor reads or writes the same field, so a change made
	 * either way is seen by the other.
	 */
	public ImageView thumbnail;
	public ImageView statusIcon;
	public TextView title;
	public TextView size;
	public ProgressBar progressBar;
	public TextView speed;
	public TextView time;
	public TextView status;
	public TextView percent;
	public TextView duration;
	public TextView fileName;
	public View container;
	
	/**
	 * Each getter returns null until its setter or a direct write has run; none of them looks up
	 * or creates a view.
	 */
	public ImageView getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(ImageView thumbnail) {
		this.thumbnail = thumbnail;
	}
	public ImageView getStatusIcon() {
		return statusIcon;
	}
	public void setStatusIcon(ImageView statusIcon) {
		this.statusIcon = statusIcon;
	}
	public TextView getTitle() {
		return title;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	public TextView getSize() {
		return size;
	}
	public void setSize(TextView size) {
		this.size = size;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public TextView getSpeed() {
		return speed;
	}
	public void setSpeed(TextView speed) {
		this.speed = speed;
	}
	public TextView getTime() {
		return time;
	}
	public void setTime(TextView time) {
		this.time = time;
	}
	public TextView getStatus() {
		return status;
	}
	public void setStatus(TextView status) {
		this.status = status;
	}
	public TextView getPercent() {
		return percent;
	}
	public void setPercent(TextView percent) {
		this.percent = percent;
	}
	public TextView getDuration() {
		return duration;
	}
	public void setDuration(TextView duration) {
		this.duration = duration;
	}
	public TextView getFileName() {
		return fileName;
	}
	public void setFileName(TextView fileName) {
		this.fileName = fileName;
	}
	public View getContainer() {
		return container;
	}
	public void setContainer(View container) {
		this.container = container;
	}
	public UpLoadVideoBean getVideo() {
		return video;
	}
	public void setVideo(UpLoadVideoBean video) {
		this.video = video;
	}
	
	
}
