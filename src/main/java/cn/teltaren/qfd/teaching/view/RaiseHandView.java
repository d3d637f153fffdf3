/*
 * A TextView that shows a raise-hand control in one of four states, each with its own top icon,
 * label and text color. Unselected and raised use separate pad and phone icons, while selected and
 * talking use the same icon on both. Both constructors start in the unselected state.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.teaching.R;

public class RaiseHandView extends TextView {
    private Context context;
    private RaiseHandState state;

    public enum RaiseHandState {
        raise_hand_unselected,
        raise_hand_selected,
        raised_hand,
        raise_hand_talking
    }

    public RaiseHandView(Context context) {
        this(context, null);
    }

    public RaiseHandView(Context context, @Nullable AttributeSet attrs) {
        // Passing 0 as the default style attribute means no theme text view style is applied.
        super(context, attrs, 0);
        this.context = context;
        setState(RaiseHandState.raise_hand_unselected);
    }

    private void setDrawableTop(int res) {
        Drawable drawable = ContextCompat.getDrawable(context, res);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set from the
        // drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * A value not listed below, including null, is stored but leaves the appearance unchanged.
     */
    public void setState(RaiseHandState state) {
        this.state = state;
        if (state == RaiseHandState.raise_hand_unselected) {
            if (ProjectConfig.IS_PAD_PROJECT)
                setDrawableTop(R.drawable.raise_hand_unselected);
            else
                setDrawableTop(R.drawable.raise_hand_unselected_phone);
            setText(R.string.teaching_raise_hand);
            setTextColor(ContextCompat.getColor(context, R.color.color_left_bar_text));
        } else if (state == RaiseHandState.raise_hand_selected) {
            setDrawableTop(R.drawable.raise_hand_selected);
            setText(R.string.teaching_raise_hand);
            setTextColor(ContextCompat.getColor(context, R.color.app_theme_color));
        } else if(state ==RaiseHandState.raised_hand) {
            if (ProjectConfig.IS_PAD_PROJECT)
                setDrawableTop(R.drawable.raise_hand_selected);
            else
                setDrawableTop(R.drawable.raise_hand_selected_phone);
            setText(R.string.teaching_raised_hand);
            setTextColor(ContextCompat.getColor(context, R.color.app_theme_color));
        } else if(state ==RaiseHandState.raise_hand_talking) {
            setDrawableTop(R.drawable.raise_hand_talking);
            setText(R.string.teaching_talking);
            setTextColor(ContextCompat.getColor(context, R.color.teaching_raise_hand_selected_green));
        }
    }

    public RaiseHandState getState() {
        return state;
    }
}
