/*
 * Shows a closable notice banner whose closed state is kept on an OlineBean.
 * ProjectConfig.IS_PAD_PROJECT picks both the inflated layout and the view IDs looked up in it, so
 * the pad and phone branches must stay paired. Closing through the button records the flag and
 * hides the banner, and show does nothing while that flag stays set.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.teaching.R;

/**
 * otm 公告view
 */

public class TeachingNoticeView implements View.OnClickListener {
    private OlineBean onlineBean;
    private ViewGroup noticeLayout;
    private TextView closeButton;
    private TextView contentText;
    private View rootView;

    private Context context;
    /**
     * Optional. When it is null, a close click only closes the banner.
     */
    private View.OnClickListener closeListener;

    public TeachingNoticeView(ViewGroup rootView, OlineBean onlineBean){
        this.onlineBean = onlineBean;
        context = rootView.getContext();
        if (ProjectConfig.IS_PAD_PROJECT) {
            this.rootView = LayoutInflater.from(context).inflate(R.layout.teaching_otm_notice_layout, rootView);
        } else {
            this.rootView = LayoutInflater.from(context).inflate(R.layout.teaching_otm_notice_layout_phone, rootView);
        }
        initViews();
        bindListeners();
    }

    private void initViews() {
        if (ProjectConfig.IS_PAD_PROJECT) {
            noticeLayout = (ViewGroup) rootView.findViewById(R.id.chat_notice_pad);
            closeButton = (TextView)rootView.findViewById(R.id.chat_notice_close_btn_pad);
            contentText = (TextView)rootView.findViewById(R.id.chat_notice_content_pad);
        } else {
            noticeLayout = (ViewGroup) rootView.findViewById(R.id.chat_notice);
            closeButton = (TextView)rootView.findViewById(R.id.chat_notice_close_btn);
            contentText = (TextView)rootView.findViewById(R.id.chat_notice_content);
        }
    }

    public void setCloseListener(View.OnClickListener l){
        closeListener = l;
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    /**
     * The closed state is saved before the optional external listener runs, so that listener
     * already sees isNoticeClose as true.
     */
    @Override
    public void onClick(View view) {
        close();
        if(closeListener!=null){
            closeListener.onClick(view);
        }
    }

    public void close(){
        onlineBean.setNoticeClose(true);
        noticeLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike close, this leaves the flag unset, so a later show brings the banner back.
     */
    public void hide(){
        noticeLayout.setVisibility(View.GONE);
    }

    public void show(){
        if(!onlineBean.isNoticeClose()){
            noticeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On phone the text is prefixed with the chat_notice_title string, while the pad layout shows
     * the content as given.
     */
    public void setContent(String content){
        if (ProjectConfig.IS_PAD_PROJECT) {
            contentText.setText(content);
        } else {
            contentText.setText(context.getResources().getString(R.string.chat_notice_title) + content);
        }
    }
}
