package cn.teltaren.android.qtapplib.utils;

import android.content.Context;
import android.content.res.Resources;

import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

/**
 * 尺寸换算
 */
public class DimensionUtil {

    /**
     * dp to pixels with the context's display density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return toPx(resources, dpValue);
    }

    /**
     * dp to pixels with the application's display density (the system density before the
     * application has started).
     */
    public static int dip2px(float dpValue) {
        Context context = ProjectConfig.context;
        return toPx(context != null ? context.getResources() : Resources.getSystem(), dpValue);
    }

    private static int toPx(Resources resources, float dpValue) {
        final float scale = resources.getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }
}
