/*
 * Builds a chat input bar in code: a row of face button, stretching text box and send button sits
 * above a face panel that starts hidden. Taps and edits go to one OnOperationListener: send
 * receives the whole box text, and each edit reports the new length. The muted flag is read by the
 * send click and by showLayout, so while muted nothing is sent and the panel stays shut. A
 * ViewPager registered through initFacePager is shown and hidden together with the panel.
 */
package cn.teltaren.android.qtapplib.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.android.qtapplib.R;

/**
 * 聊天输入条: 输入框, 表情按钮和发送按钮, 下方是表情面板。
 * 操作通过OnOperationListener发出; 禁言时输入框和发送按钮不可用。
 */
public class KJChatKeyboard extends LinearLayout {

    private EditText editTextBox;
    private TextView sendBtn;
    private TextView faceBtn;
    private LinearLayout faceLayout;
    private OnOperationListener listener;
    private List<String> faceData = new ArrayList<String>();
    /**
     * Only setMuted changes this flag, and setMuted also disables the box and the send button to
     * match it.
     */
    private boolean muted = false;
    /**
     * This stays null until initFacePager is called; showLayout and hideLayout check it, so the
     * panel works without a pager.
     */
    private View facePager;

    public KJChatKeyboard(Context context) {
        this(context, null);
    }

    public KJChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        faceBtn = new TextView(context);
        editTextBox = new EditText(context);
        sendBtn = new TextView(context);
        sendBtn.setText(R.string.send);
        bar.addView(faceBtn);
        // A width of 0 with weight 1 makes the box take all the row's width left over after the
        // two buttons.
        bar.addView(editTextBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sendBtn);
        addView(bar);
        faceLayout = new LinearLayout(context);
        faceLayout.setVisibility(GONE);
        addView(faceLayout);

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !muted) {
                    listener.send(editTextBox.getText().toString());
                }
            }
        });
        faceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The face button toggles the panel: a visible panel is hidden, otherwise
                // showLayout is asked to show it, which it refuses while muted.
                if (faceLayout.getVisibility() == VISIBLE) {
                    hideLayout();
                } else {
                    showLayout(1);
                }
            }
        });
        editTextBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires after every change to the box, whether typed or set in code, and
                // passes the full new length.
                if (listener != null) {
                    listener.onInputLengthChanged(s.length());
                }
            }
        });
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

    public EditText getEditTextBox() {
        return editTextBox;
    }

    public TextView getSendBtn() {
        return sendBtn;
    }

    public TextView getFaceBtn() {
        return faceBtn;
    }

    /**
     * 表情目录列表
     */
    public void setFaceData(List<String> faceData) {
        this.faceData = faceData;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        editTextBox.setEnabled(!muted);
        sendBtn.setEnabled(!muted);
        // Muting also closes an open panel, since showLayout would not let it open in the muted
        // state.
        if (muted) {
            hideLayout();
        }
    }

    /**
     * 显示表情面板; 禁言时不显示。
     */
    public void showLayout(int type) {
        if (!muted) {
            faceLayout.setVisibility(VISIBLE);
            if (facePager != null) {
                facePager.setVisibility(VISIBLE);
            }
        }
    }

    public void hideLayout() {
        faceLayout.setVisibility(GONE);
        if (facePager != null) {
            facePager.setVisibility(GONE);
        }
    }

    /**
     * 平板: 表情翻页在界面的翻页器里 (放在container中), 随表情面板显示/隐藏; 页签条(可为空)跟随翻页。
     */
    public void initFacePager(ViewPager pager, View container, PagerSlidingTabStrip tabStrip) {
        // The pager is only stored here; from now on showLayout and hideLayout change its
        // visibility together with the panel.
        facePager = pager;
        if (tabStrip != null) {
            tabStrip.setViewPager(pager);
        }
    }

    public void showKeyboard(Activity activity) {
        // Focus is requested first so the input method attaches to the box it is asked to show
        // for.
        editTextBox.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editTextBox, 0);
        }
    }

    public void hideKeyboard(Activity activity) {
        // A null activity returns at once and nothing is hidden.
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editTextBox.getWindowToken(), 0);
        }
    }
}
