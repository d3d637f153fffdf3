/*
 * Keeps one list owned by the adapter. Callers fill it with appendToList or clear and then refresh
 * the view, and the subclass's getView reads items through getItem.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只需实现 getView
 */
public abstract class QfdWrapBaseAdapter<T> extends BaseAdapter {

    /**
     * getList hands out this same list, so changes made through it show in the adapter.
     */
    private final List<T> list = new ArrayList<>();

    public List<T> getList() {
        return list;
    }

    public void appendToList(List<T> items) {
        // Null is ignored and leaves the list as it was.
        if (items != null) {
            list.addAll(items);
        }
    }

    public void clear() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /** Null outside the list. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
