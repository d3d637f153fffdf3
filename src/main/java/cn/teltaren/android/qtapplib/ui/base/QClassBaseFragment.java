package cn.teltaren.android.qtapplib.ui.base;

import android.support.v4.app.Fragment;

/**
 * Root of the app's fragments: each names itself for page statistics and logs.
 */
public abstract class QClassBaseFragment extends Fragment {
    protected abstract String getCurrentFragmentName();
}
