/*
 * Shows a list of ImageBean entries as image rows, each loading the bean's original image through
 * ImageLoaderTools into an ImageView stretched with FIT_XY. Rows are recycled through a ViewHolder
 * kept in the view tag, and the bean list is held by reference from the caller.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;

import java.util.List;

public class CourseBrowsersItemAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<ImageBean> imageBeanList;

    public CourseBrowsersItemAdapter(Context mContext, List<ImageBean> list) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);
        imageBeanList = list;
    }

    @Override
    public int getCount() {
        return imageBeanList.size();
    }

    @Override
    public ImageBean getItem(int position) {
        return imageBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ImageBean imageBean = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.course_photo_show, null);
            viewHolder.course_photo = (ImageView) convertView.findViewById(R.id.course_photo);
            convertView.setTag(viewHolder);
        }
        // Read back from the tag on both paths, so a newly inflated row and a recycled one are
        // handled the same way.
        viewHolder = (ViewHolder) convertView.getTag();
        // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
        viewHolder.course_photo.setScaleType(ImageView.ScaleType.FIT_XY);
        // Called on every bind so a recycled row is pointed at the current position's image.
        ImageLoaderTools.displayImage(imageBean.getOriginal(),viewHolder.course_photo);
        return convertView;
    }

    public static class ViewHolder {
        ImageView course_photo;
    }

}
