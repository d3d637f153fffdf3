package cn.teltaren.android.qtapplib.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.teltaren.android.qtapplib.R;

/**
 * Bottom menu listing the share targets. It shows itself as soon as it is built. A tap on a
 * target goes to the given listener, which tells the targets apart by view id (btn_friend,
 * btn_quan, btn_qq, btn_qzone, btn_sina) and dismisses the menu when it is done; the cancel button
 * and a touch outside close it directly.
 */
public class SharePopupWindow extends PopupWindow {

    private static final int[] TARGET_IDS = {
            R.id.btn_friend, R.id.btn_quan, R.id.btn_qq, R.id.btn_qzone, R.id.btn_sina
    };

    /**
     * @param activity      hosts the menu
     * @param parent        any view of the activity's window; null uses the window's decor view
     * @param clickListener receives the taps on the share targets
     */
    public SharePopupWindow(Activity activity, View parent, View.OnClickListener clickListener) {
        super(View.inflate(activity, R.layout.share_popup_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        for (int id : TARGET_IDS) {
            View target = content.findViewById(id);
            if (target != null) {
                target.setOnClickListener(clickListener);
            }
        }
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A background is needed for outside touches and back to close the menu.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);

        View anchor = parent != null ? parent : activity.getWindow().getDecorView();
        if (!activity.isFinishing()) {
            showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
}
