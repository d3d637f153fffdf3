/*
 * Shows the QR-code payment layout as an untitled, non-cancelable dialog, and its back arrow, its
 * success text and the hardware Back key each simply dismiss it. onCreate sets the cancel and
 * style flags before onCreateView inflates the layout and wires the listeners. onCancel and
 * onDismiss only log through DebugUtils before handing over to the framework.
 */
package cn.teltaren.android.qtapplib.ui.payment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

public class QRCodePayDialogFragment extends DialogFragment implements View.OnClickListener{

	private ImageView course_qrcode_pay_back;
	private TextView course_qrcode_pay_sucess;
	
    private String getPrompt() {
		return "";
    }

    public static QRCodePayDialogFragment newInstance(String prompt) {

        QRCodePayDialogFragment f = new QRCodePayDialogFragment();
        
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Because the dialog cannot be cancelled, Back and outside touches do nothing by default;
        // the key listener below brings Back back by dismissing instead, so onDismiss runs but
        // onCancel does not.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        /*透明背景*/  
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            boolean result = false;
	            // Returning true consumes Back so the framework does not also handle it; every
	            // other key returns false and keeps its default behaviour.
	            if (keyCode == KeyEvent.KEYCODE_BACK) {
	            	   getDialog().dismiss();
	            	result = true;
	            }
	            return result;
	        }
	    });
		
		// attachToRoot is false because the framework adds the returned view to the dialog itself.
		View dialogView = inflater.inflate(R.layout.qrcode_pay_fragment, container, false);
		
	    course_qrcode_pay_back = (ImageView)dialogView.findViewById(R.id.course_qrcode_pay_back);
	    course_qrcode_pay_back.setOnClickListener(this);
	    
	    course_qrcode_pay_sucess = (TextView)dialogView.findViewById(R.id.course_qrcode_pay_sucess);
	    course_qrcode_pay_sucess.setOnClickListener(this);
		
	    return dialogView;
	}
	

    @Override
    public void onCancel(DialogInterface dialog) {
        showInfo("onCancel() is called");

        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showInfo("onDismiss() is called");

        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        // A tap inside the fast-double-click window is dropped; otherwise the back arrow and the
        // success text close the dialog in the same way.
        if(!BtnClickUtils.isFastDoubleClick()){
        if(R.id.course_qrcode_pay_back==v.getId()){
        	getDialog().dismiss();
        }else if(R.id.course_qrcode_pay_sucess==v.getId()){
        	getDialog().dismiss();
        }
     }
    }

    private void showInfo(String str) {
    	DebugUtils.d("QRCodePayDialogFragment", str);
    }
}
