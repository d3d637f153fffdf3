/*
 * Builds and shows a full-screen alert dialog from a custom layout that the user cannot cancel. It
 * fills in the section, area and textbook text, and wires its single button either to dismiss the
 * dialog or to a listener the caller supplies.
 */
package cn.teltaren.qfd.courselist.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.qfd.courselist.R;

public class OneButtonDialog {
	
	/**
	 * 显示仅带有一个按钮的提示框
	 * @param context 上下文
	 * @param sure 按钮上的文字
	 * @param section 节次
	 * @param area 区域
	 * @param textbook 教材
	 * @param listener 按钮点击监听，为null时点击关闭对话框
	 */
	public static void showOneButtonDialog(Context context, String sure, String section, String area, String textbook, View.OnClickListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Neither the back key nor a touch outside closes the dialog, so the button is the only
		// way to leave it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before its layout is set, so the custom content replaces what the
		// dialog installs when it is created.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_of_course_one_button);
		WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        TextView msg = (TextView)window.findViewById(R.id.msg);
        TextView dialog_ok = (TextView)window.findViewById(R.id.dialog_button);
        TextView courseSection = (TextView)window.findViewById(R.id.course_section);
        TextView courseArea = (TextView)window.findViewById(R.id.course_area);
        TextView courseTextbook = (TextView)window.findViewById(R.id.course_textbook);
        
        courseSection.setText(section);
        courseArea.setText(area);
        courseTextbook.setText(textbook);
        // When StringUtils.isEmpty reports the label empty, the button falls back to the sure
        // string resource.
        if (StringUtils.isEmpty(sure)) {
        	dialog_ok.setText(R.string.sure);
        } else {
        	dialog_ok.setText(sure);
        }
        
        if (listener == null) {
        	dialog_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
        } else {
        	// The dialog is stored as the button's tag so the caller's listener can get it from
        	// the clicked view and dismiss it; in this branch nothing here dismisses it.
        	dialog_ok.setTag(dialog);
        	dialog_ok.setOnClickListener(listener);
        }
        
	}

}
