/*
 * Builds and drives a page's common frame: a root view inflated from one layout, holding a title
 * bar, a content container and an overlay container. create inflates everything once. Callers then
 * place their own view in the content container with setContentView and switch the overlay between
 * the error page, the blank page or nothing. The left, center and right title slots are shown and
 * bound through the shared applyText and applyIcon helpers, and resetTitle returns them all to
 * hidden with no listener. The activity is kept only so the default back listener can finish it.
 */
package cn.teltaren.android.qtapplib.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;

/**
 * 页面布局管理（统一管理标题栏，错误页及空白页等）
 */
public class PageLayout {

	/** 根布局 */
	private ViewGroup rootView;
	/** 标题栏 */
	private View titleLayout;
	/** 标题 */
	private TextView titleCenterText;
	/** 标题图标 */
	private ImageView titleCenterIcon;
	/** 右侧图标 */
	private ImageView titleRightIcon;
	/** 右侧文字 */
	private TextView titleRightText;
	/** 左侧文字 */
	private TextView titleLeftText;
	/** 左侧图标 */
	private ImageView titleLeftIcon;
	/** 覆盖内容的布局（用于显示错误页及空白页） */
	private ViewGroup cornerContent;
	/** 中间内容 */
	private ViewGroup content;
	/** 顶部右侧按钮的 文字或图标 */
	private View titleRight;
	/** 空白页 */
	private View blankPage;
	/** 错误页 */
	private View errorPage;

	/**
	 * The message view inside errorPage. Text set by showErrorPageWithMessage stays on this reused
	 * page for later showErrorPage calls.
	 */
	private TextView errorMessage;

	/**
	 * The default back action when showBackButton gets no listener; it does nothing if the
	 * activity is null.
	 */
	public View.OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (activity != null)
				activity.finish();
		}
	};
	private BaseActivity activity;

	/**
	 * Private, so instances come only from create. The activity is stored before initViews runs,
	 * so backClickListener can reach it.
	 */
	private PageLayout(BaseActivity activity, LayoutInflater inflater,
			ViewGroup parent) {
		this.activity = activity;
		initViews(inflater, parent);
	}

	public static PageLayout create(BaseActivity activity,
			LayoutInflater inflater, ViewGroup parent) {
		return new PageLayout(activity, inflater, parent);
	}

	/**
	 * Every view is inflated with attachToRoot false, so nothing is added to parent here; the
	 * caller must attach getRootView. The params set next replace whatever inflate derived from
	 * parent with RelativeLayout params that fill both axes.
	 */
	private void initViews(LayoutInflater inflater, ViewGroup parent) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.qtapplib_root_view, parent, false);
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		// The blank and error pages below come from the same layout but are two separate
		// instances. Neither is attached until a show method adds it to cornerContent.
		cornerContent = (ViewGroup) rootView
				.findViewById(R.id.jj_root_corver_content);
		// 内容
		content = (ViewGroup) rootView
				.findViewById(R.id.jj_root_content);
		// 空白页
		blankPage = inflater.inflate(R.layout.qtapplib_error_page, parent,
				false);
		// 错误页
		errorPage = inflater.inflate(R.layout.qtapplib_error_page,
				parent, false);
		errorMessage = (TextView) errorPage.findViewById(R.id.jj_error_msg);
		bindTitle(rootView);
	}

	/**
	 * 绑定标题栏
	 */
	private void bindTitle(View view) {
		titleLayout = view.findViewById(R.id.jj_title_layout);
		// 绑定中间
		titleCenterText = (TextView) view
				.findViewById(R.id.jj_title_center_text);
		titleCenterIcon = (ImageView) view
				.findViewById(R.id.jj_title_center_icon);
		// 绑定右侧
		titleRightIcon = (ImageView) view
				.findViewById(R.id.jj_title_right_icon);

		titleRightText = (TextView) view
				.findViewById(R.id.jj_title_right_text);
		// 绑定左侧
		titleLeftText = (TextView) view
				.findViewById(R.id.jj_title_left_text);
		titleLeftIcon = (ImageView) view
				.findViewById(R.id.jj_title_left_icon);
		titleRight = view.findViewById(R.id.jj_title_right);
	}

	/**
	 * 获取根容器
	 */
	public ViewGroup getRootView() {
		return rootView;
	}

	/**
	 * 获取内容容器
	 */
	public View getContent() {
		return content;
	}

	public View getTitleCenterText() {
		return titleCenterText;
	}
	
	public View getTitleCenterIcon() {
		return titleCenterIcon;
	}

	/**
	 * 隐藏顶部标题
	 */
	public void hideTitle() {
		titleLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示顶部标题
	 */
	public void showTitle() {
		titleLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 错误页
	 */
	public void showErrorPage() {
		// 显示页面
		cornerContent.removeAllViews();
		// Clearing the overlay first detaches whichever page it held, errorPage included. Adding a
		// view that still has a parent throws IllegalStateException, so calling a show method
		// twice in a row relies on that clear.
		cornerContent.setVisibility(View.VISIBLE);
		cornerContent.addView(errorPage);
	}

	/**
	 * 错误页
	 */
	public void showErrorPageWithMessage(int messageStrId) {
		// 显示页面
		cornerContent.removeAllViews();
		// messageStrId is a string resource id. The text remains on errorPage after the overlay is
		// hidden.
		cornerContent.setVisibility(View.VISIBLE);
		cornerContent.addView(errorPage);
		// 显示错误页messageStrId
		errorMessage.setText(messageStrId);
		
	}

	/**
	 * 隐藏覆盖层
	 */
	public void hideCorner() {
		// Empties the overlay whichever page it holds. hideBlankPage does the same, so either
		// method also hides the error page.
		cornerContent.removeAllViews();
		cornerContent.setVisibility(View.GONE);
	}

	/**
	 * 空白页
	 */
	public void showBlankPage() {
		cornerContent.removeAllViews();
		cornerContent.setVisibility(View.VISIBLE);
		cornerContent.addView(blankPage);
	}

	/**
	 * 隐藏空白页
	 */
	public void hideBlankPage() {
		cornerContent.removeAllViews();
		cornerContent.setVisibility(View.GONE);
	}

	/**
	 * 设置内容View
	 */
	public void setContentView(View view) {
		// Only one content view is kept: the previous one is removed before the new one is added.
		content.removeAllViews();
		content.addView(view);
	}

	/**
	 * 显示返回按钮
	 */
	public void showBackButton() {
		titleLeftIcon.setVisibility(View.VISIBLE);
		bindBackClick(null);
	}

	/**
	 * 显示返回按钮
	 */
	public void showBackButton(OnClickListener listener) {
		titleLeftIcon.setVisibility(View.VISIBLE);
		bindBackClick(listener);
	}

	/**
	 * A null listener falls back to backClickListener, so the icon gets a click handler in both
	 * branches.
	 */
	private void bindBackClick(OnClickListener listener) {
		if (listener != null)
			titleLeftIcon.setOnClickListener(listener);
		else
			titleLeftIcon.setOnClickListener(backClickListener);
	}

	/**
	 * 设置顶部右侧文字及监听器
	 */
	public void setTitleRight(int text, OnClickListener listener) {
		applyText(titleRightText, text, listener);
	}
	
	/**
	 * 设置顶部标题
	 */
	public void setTitleCenter(int text, OnClickListener listener) {
		applyText(titleCenterText, text, listener);
	}

	/**
	 * 设置顶部标题
	 */
	public void setTitleCenter(String text, OnClickListener listener) {
		applyText(titleCenterText, text, listener);
	}

	/**
	 * 设置顶部左侧文字
	 */
	public void setTitleLeft(int text, OnClickListener listener) {
		applyText(titleLeftText, text, listener);
	}

	/**
	 * 设置顶部标题的 右侧icon图标
	 */
	public void setTitleRightIcon(int icon, OnClickListener listener) {
		applyIcon(titleRightIcon, icon, listener);
	}

	/**
	 * 设置顶部标题的 图标
	 */
	public void setTitleCenterIcon(int icon, OnClickListener listener) {
		applyIcon(titleCenterIcon, icon, listener);
	}

	/**
	 * 设置顶部左侧图标
	 */
	public void setTitleLeftIcon(int icon, OnClickListener listener) {
		applyIcon(titleLeftIcon, icon, listener);
	}

	/**
	 * 应用文字
	 */
	private void applyText(TextView tv, int text, OnClickListener listener) {
		// The listener is set as given, so null clears any earlier click handler on this view. In
		// this overload, text is a string resource id.
		tv.setVisibility(View.VISIBLE);
		tv.setText(text);
		tv.setOnClickListener(listener);
	}

	/**
	 * 应用文字
	 */
	private void applyText(TextView tv, String text, OnClickListener listener) {
		tv.setVisibility(View.VISIBLE);
		tv.setText(text);
		tv.setOnClickListener(listener);
	}

	/**
	 * 应用图标
	 */
	private void applyIcon(ImageView iv, int icon, OnClickListener listener) {
		// icon is a drawable resource id, and a null listener clears any earlier click handler.
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(icon);
		iv.setOnClickListener(listener);
	}

	public View getTitleRight() {
		return titleRight;
	}
	
	
	/**
	 * 恢复Title到初始状态
	 */
	public void resetTitle(){
		// Text slots become INVISIBLE and keep their layout space, while icon slots become GONE
		// and free theirs. Each slot also loses its content and click listener, including the back
		// action bound by showBackButton. The titleRight container itself is not changed.
		showTitle();
		titleCenterText.setVisibility(View.INVISIBLE);
		titleCenterText.setText("");
		titleCenterText.setOnClickListener(null);
		
		titleCenterIcon.setVisibility(View.GONE);
		titleCenterIcon.setImageBitmap(null);
		titleCenterIcon.setOnClickListener(null);
		
		titleRightIcon.setVisibility(View.GONE);
		titleRightIcon.setImageBitmap(null);
		titleRightIcon.setOnClickListener(null);
		
		titleRightText.setVisibility(View.INVISIBLE);
		titleRightText.setText("");
		titleRightText.setOnClickListener(null);
		
		titleLeftIcon.setVisibility(View.GONE);
		titleLeftIcon.setImageBitmap(null);
		titleLeftIcon.setOnClickListener(null);
		
		titleLeftText.setVisibility(View.INVISIBLE);
		titleLeftText.setText("");
		titleLeftText.setOnClickListener(null);
	}
	
	
}
