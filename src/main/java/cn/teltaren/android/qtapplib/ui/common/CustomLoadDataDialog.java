/*
 * Shows a modal progress dialog with a text message. The Builder collects the activity, the
 * message and whether a touch outside the dialog cancels it. create() then builds the dialog,
 * shows it and fills in its layout. The canceled flag is a plain field that callers set and read
 * themselves.
 */
package cn.teltaren.android.qtapplib.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;

public class CustomLoadDataDialog extends AlertDialog {

    private CustomLoadDataDialog(Context context) {
        super(context);
    }

    /**
     * Only setCanceled changes this flag; cancelling or dismissing the dialog leaves it untouched.
     */
    private boolean mIsCanceled;

    public void setCanceled(boolean canceled) {
        mIsCanceled = canceled;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    public static class Builder {
        private Activity activity;
        private String title;
        private OnCancelListener cancelListener;
        private boolean canCancel = true;

        public Builder(Activity ac) {
            activity = ac;
        }

        public Builder setMessage(String msg) {
            title = msg;
            return this;
        }

        public Builder setCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        public CustomLoadDataDialog create() {
            CustomLoadDataDialog dialog = new CustomLoadDataDialog(activity);

            dialog.setCanceledOnTouchOutside(canCancel);
            // Showing is skipped when the activity is finishing, so a dialog is never attached to
            // a closing window.
            if (!activity.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }

            // inflate a view and set
            dialog.setContentView(R.layout.dialog_with_progress);
            TextView msg_view = (TextView) dialog.findViewById(R.id.text_dialog_progress_msg);

            msg_view.setText(title);

            return dialog;
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
