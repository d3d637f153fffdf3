/*
 * Deletes the character before the cursor by dispatching a delete-key press to the EditText, so
 * the field's own key handling removes it.
 */
package cn.teltaren.android.qtapplib.widget;

import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 表情输入框的辅助方法
 */
public class EmojiconEditHelper {

    /**
     * 删除光标前的一个字符, 与按下删除键相同。
     */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }
}
