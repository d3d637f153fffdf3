/*
 * Inflates a landscape notice layout into a given container and shows or hides its main panel.
 * Clicking the close text marks the notice bean closed, hides the panel, then forwards the click
 * to an optional listener. Once the bean is marked closed, showIfOpen no longer shows the panel.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.qfd.teaching.R;

/**
 * 公告类
 */
public class TeachingOtmNoticeView implements View.OnClickListener {

    private View rootView;

    private TextView noticeText; // 公告内容文本框
    private TextView closeText; // 关闭文本框

    private RelativeLayout mainLayout; // 公告主布局
    private View.OnClickListener closeListener; // 关闭事件

    private OlineBean notice;

    private Context context;

    public TeachingOtmNoticeView(ViewGroup container, OlineBean notice) {
        this.notice = notice;
        this.context = container.getContext();
        // With a non-null root, inflate attaches the layout and returns the container itself, so
        // the lookups search the whole container.
        rootView = LayoutInflater.from(context).inflate(R.layout.teaching_otm_notice_landscape_layout, container);

        bindViews();
        bindListeners();
    }

    private void bindViews() {
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlNoticeMain);
        noticeText = (TextView) rootView.findViewById(R.id.tvNoticeLands);
        closeText = (TextView) rootView.findViewById(R.id.tvNoticeCloseLands);
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    private void bindListeners() {
        closeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The flag is set before the callback runs, so the listener already sees the notice as
        // closed.
        notice.setNoticeClose(true);
        hide();
        if (closeListener != null) {
            closeListener.onClick(view);
        }
    }

    /**
     * 隐藏公告显示
     */
    public void hide() {
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * 未关闭过时显示公告
     */
    public void showIfOpen() {
        // A notice closed earlier stays hidden.
        if (!notice.isNoticeClose()) {
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置公告内容
     */
    public void setNoticeText(String str) {
        // Each call replaces the whole text, so the prefix appears only once.
        noticeText.setText("【公告】" + str);
    }

}
