/*
 * Holds the views of one video-upload row, from cover image to progress bar and status texts,
 * together with the UpLoadVideoBean that row shows. It keeps no logic. Each field is public and
 * also has a getter and setter, so both routes read and write the same reference. Nothing here
 * creates or fills the views, so each field stays null until a caller sets it.
 */
package cn.teltaren.qfd.setting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;

public class VideoItemHolder{
    /**
     * The row's root view, which holds the other views below.
     */
    public View itemView;
    public ImageView coverView;
    public ImageView stateIcon;
    public TextView titleText;
    public TextView timeText;
    /**
     * Shows upload progress. The texts below show size, speed, status, percent, the action label
     * and details for the same row.
     */
    public ProgressBar progressBar;
    public TextView sizeText;
    public TextView speedText;
    public TextView statusText;
    public TextView percentText;
    public TextView actionText;
    public TextView detailText;
    /**
     * The upload record this row shows, kept so later updates can tie the views back to their
     * data.
     */
    public UpLoadVideoBean video;

    public ImageView getCoverView() {
        return coverView;
    }

    public void setCoverView(ImageView coverView) {
        this.coverView = coverView;
    }

    public ImageView getStateIcon() {
        return stateIcon;
    }

    public void setStateIcon(ImageView stateIcon) {
        this.stateIcon = stateIcon;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }

    public TextView getTimeText() {
        return timeText;
    }

    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public TextView getSizeText() {
        return sizeText;
    }

    public void setSizeText(TextView sizeText) {
        this.sizeText = sizeText;
    }

    public TextView getSpeedText() {
        return speedText;
    }

    public void setSpeedText(TextView speedText) {
        this.speedText = speedText;
    }

    public TextView getStatusText() {
        return statusText;
    }

    public void setStatusText(TextView statusText) {
        this.statusText = statusText;
    }

    public TextView getPercentText() {
        return percentText;
    }

    public void setPercentText(TextView percentText) {
        this.percentText = percentText;
    }

    public TextView getActionText() {
        return actionText;
    }

    public void setActionText(TextView actionText) {
        this.actionText = actionText;
    }

    public TextView getDetailText() {
        return detailText;
    }

    public void setDetailText(TextView detailText) {
        this.detailText = detailText;
    }

    public View getItemView() {
        return itemView;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public UpLoadVideoBean getVideo() {
        return video;
    }

    public void setVideo(UpLoadVideoBean video) {
        this.video = video;
    }
}
