package cn.teltaren.android.qtapplib.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * The views of one KJAdapter row, looked up once by id and kept.
 */
public class AdapterHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    AdapterHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
