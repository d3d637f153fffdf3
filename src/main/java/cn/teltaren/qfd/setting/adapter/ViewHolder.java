/*
 * Wraps one inflated list-item view and caches its child views by id, so repeated findViewById
 * lookups are avoided. create either reuses the holder stored in a recycled view's tag or inflates
 * a new root and tags it. getView and the setViewText and setViewImage helpers then read from the
 * lazily filled cache.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * <p>
 * View容器
 */
public class ViewHolder {


    /**
     * Cache from view id to child view, filled on demand by getView.
     */
    private SparseArray<View> views;
    private View rootView;
    private int itemType;
    private int layoutType;

    /**
     * views is always null at this point, so every holder starts with an empty cache.
     */
    private ViewHolder() {
        if (views == null)
            views = new SparseArray<>();
    }

    /**
     * 得到根容器本身
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 判断是否拥有这个view
     */
    public boolean hasView(int viewId) {
        // Reports only views already cached by getView. A child that exists but was never looked
        // up gives false.
        return views.get(viewId, null) != null;
    }


    /**
     * On a cache miss, looks up the child under the root and caches it only if found, so a missing
     * id is searched again on each call. The unchecked cast means a wrong target type fails with
     * ClassCastException at the caller's assignment.
     */
    public <T> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            if (view != null)
                views.put(viewId, rootView.findViewById(viewId));
        }
        return (T) view;
    }

    /**
     * 设置UI显示类型
     * @param itemType
     */
    public void setItemType(int itemType){
        this.itemType = itemType;
    }

    /**
     * 得到UI显示的类型
     */
    public int getItemType(){
        return this.itemType;
    }

    /**
     * 创建一个Holder
     *
     * @param inflater   系统解析
     * @param context    上下文
     * @param convertView 布局
     * @param itemType    item显示的类型
     * @param layoutType  布局类型
     */
    public static ViewHolder create(LayoutInflater inflater, Context context, View convertView, int layoutRes, int itemType, LayoutSize size, int layoutType) {
        // convertView must be a view made by this method, because its tag is cast to ViewHolder.
        // Reuse depends only on itemType and layoutType matching, so callers must keep those in
        // step with layoutRes.
        ViewHolder holder;
        // 如果布局存在，那么就取出Tag
        if (convertView != null) {
            // 得到此ViewHolder
            holder = (ViewHolder) convertView.getTag();
            // 判断是否是同一类型的UI和同一类型的布局
            if (holder.itemType == itemType && holder.layoutType == layoutType)
                return holder;
        }
        holder = new ViewHolder();
        holder.itemType = itemType;
        holder.layoutType = layoutType;
        // Inflating with a null parent drops the XML root's layout params, so size, when given,
        // sets explicit AbsListView params instead.
        holder.rootView = inflater.inflate(layoutRes, null);
        if (size != null) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(size.width, size
                    .height);
            holder.rootView.setLayoutParams(params);
        }
        // Storing the holder in the tag is what lets a later create call reuse it.
        holder.rootView.setTag(holder);
        return holder;
    }

    /**
     * Does nothing when the id is not in the layout, so shared code can run on layouts that lack
     * the view.
     */
    public void setViewText(int id,String text){
        TextView textView = getView(id);
        if(textView!=null){
            textView.setText(text);
        }
    }

    public void setViewImage(int id,int image){
        ImageView imageView = getView(id);
        if(imageView!=null){
            imageView.setImageResource(image);
        }
    }

    /**
     * 描述Item布局的大小
     */
    public static class LayoutSize {
        /**
         * Passed straight to AbsListView.LayoutParams, so these are pixel sizes or the
         * MATCH_PARENT and WRAP_CONTENT constants.
         */
        public int width;
        public int height;

        public LayoutSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

}
