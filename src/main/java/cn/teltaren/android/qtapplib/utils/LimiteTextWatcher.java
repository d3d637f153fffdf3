package cn.teltaren.android.qtapplib.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入字数限制: text past maxLength is cut off at the end; when it was cut and a hint is given,
 * the hint is toasted. After every change the callback (when given) gets the current length.
 */
public class LimiteTextWatcher implements TextWatcher {

    public interface UpdateEditTextStringLength {
        void updateEditTextStringLength(int length);
    }

    private EditText editText;
    private int maxLength;
    private String hint;
    private UpdateEditTextStringLength callback;

    public LimiteTextWatcher(EditText editText, int maxLength, String hint, UpdateEditTextStringLength callback) {
        this.editText = editText;
        this.maxLength = maxLength;
        this.hint = hint;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            editText.removeTextChangedListener(this);
            s.delete(maxLength, s.length());
            editText.setSelection(s.length());
            editText.addTextChangedListener(this);
            if (hint != null) {
                ToastUtils.showShortToast(editText.getContext(), hint);
            }
        }
        if (callback != null) {
            callback.updateEditTextStringLength(s.length());
        }
    }
}
