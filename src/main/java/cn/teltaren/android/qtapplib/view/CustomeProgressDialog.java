/*
 * A ProgressDialog that replaces its spinner drawable with a library resource when it is first
 * created; the one-argument constructor also applies a custom theme.
 */
package cn.teltaren.android.qtapplib.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import cn.teltaren.android.qtapplib.R;

public class CustomeProgressDialog extends ProgressDialog {
	private Context mContent;
	public CustomeProgressDialog(Context context) {
		super(context,R.style.theme_customer_progress_dialog);
		mContent=context;
	}

	public CustomeProgressDialog(Context context, int theme) {
		super(context, theme);
		mContent=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the drawable in onCreate means it takes effect once the dialog is first built,
		// and it overrides whatever drawable was set before that.
		setIndeterminateDrawable(mContent.getResources().getDrawable(R.drawable.progress_white_large));
	}
	public void setIndeterminateDrawable(int resid) {
		setIndeterminateDrawable(mContent.getResources().getDrawable(resid));
	}
}
