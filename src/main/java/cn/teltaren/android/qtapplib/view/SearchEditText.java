/*
 * The constructor hooks two listeners onto the field. The keyboard's search action sends the
 * current text to the OnSearchListener, and any edit that leaves the field empty calls
 * onCleanSearchResult. Both check for a listener first, so events that come before setLisenter are
 * dropped.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索输入框: 按下键盘的搜索键时报告输入的文字, 文字清空时报告清除搜索。
 */
public class SearchEditText extends EditText {

    private OnSearchListener listener;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true. Other editor actions
                // return false so their default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
                    listener.onSearchResult(getText().toString());
                    return true;
                }
                return false;
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each change that leaves zero characters, whether typed or from
                // setText(""), so every clearing reaches onCleanSearchResult.
                if (s.length() == 0 && listener != null) {
                    listener.onCleanSearchResult();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener, and null turns reporting off.
     */
    public void setLisenter(OnSearchListener listener) {
        this.listener = listener;
    }

    public interface OnSearchListener {
        void onSearchResult(String text);

        void onCleanSearchResult();
    }
}
