/*
 * A subclass supplies convert; getView inflates or reuses a row and calls it. The adapter listens
 * to the list's scroll state, passes whether it is scrolling to convert, and rebinds visible rows
 * once scrolling stops.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a collection: every row is the given layout, bound by convert with the
 * row's item and whether the list is scrolling.
 */
public abstract class KJAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
    private final List<T> datas;
    private final int itemLayoutId;
    private boolean isScrolling;

    public KJAdapter(AbsListView view, Collection<T> datas, int itemLayoutId) {
        // Copies the given collection, so later changes to the caller's collection don't reach the
        // rows. A null collection gives an empty list.
        this.datas = datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
        this.itemLayoutId = itemLayoutId;
        // The list view keeps one scroll listener, so this replaces any listener it had before.
        view.setOnScrollListener(this);
    }

    public abstract void convert(AdapterHolder holder, T item, boolean isScrolling);

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they aren't stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder;
        // A new row gets a holder stored in its tag. A recycled row brings its holder back, and
        // its views are not looked up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            holder = new AdapterHolder(convertView);
        } else {
            holder = (AdapterHolder) convertView.getTag();
        }
        convert(holder, getItem(position), isScrolling);
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and flings both count as scrolling. On idle, notifyDataSetChanged makes
        // convert run again for the visible rows, now with isScrolling false.
        isScrolling = scrollState != SCROLL_STATE_IDLE;
        if (!isScrolling) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
