package cn.teltaren.android.qtapplib.utils;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;

/**
 * Creates fragments by class name, for screens that live in modules this library can't import.
 */
public class FragmentUtil {

    /**
     * A new instance of the named fragment class (public no-argument constructor), or null when
     * the class isn't in this build or can't be created.
     */
    public static BaseFragment getFragment(String className) {
        try {
            return (BaseFragment) Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
