package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. Each row is a ViewHolder built from the layout resolveViewType
 * names; subclasses fill it in bindView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    /** Shows the given list itself (not a copy). */
    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /** Empties the list shown. */
    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** Null outside the list. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemKind = getItemKind(position);
        ViewHolder holder = ViewHolder.create(inflater, context, convertView, resolveViewType(convertView, position),
                itemKind, createHolderFactory(), getLayoutResId(itemKind));
        bindView(holder, position, parent);
        return holder.getRootView();
    }

    /** Fills the row of the position. */
    public abstract void bindView(ViewHolder holder, int position, ViewGroup parent);

    /** The layout of the row at the position. */
    public abstract int resolveViewType(View convertView, int position);

    /** The layout kind of an item kind; rows of another kind are not reused. */
    public abstract int getLayoutResId(int itemKind);

    /** The kind of the row at the position; rows of another kind are not reused. */
    public abstract int getItemKind(int position);

    /** The rows' size, or null to keep the layout's own. */
    public abstract ViewHolder.LayoutSize createHolderFactory();
}
