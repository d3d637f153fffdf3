/*
 * Renders a grid of teacher avatars with short names for a course series, one cell per
 * CourseTeacherInfoBean from setItems. getView recycles cells through a TeacherHolder tag. The
 * holder loads the avatar, handles the "more" placeholder head image that CourseSectionAdapter
 * also produces, and trims long names. Each returned cell is set disabled.
 */
package cn.teltaren.qfd.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.course.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class CourseSeriesGridViewAdapter extends BaseAdapter {

    private Context context;

    private List<CourseTeacherInfoBean> items;

    public CourseSeriesGridViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getTeacherAt(position);
    }

    /**
     * Expects items to be set; with no items getCount is 0, so the grid requests no positions.
     */
    public CourseTeacherInfoBean getTeacherAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherHolder holder;
        if (convertView != null) {
            holder = (TeacherHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.course_series_gridview_item, null);
            holder = new TeacherHolder(convertView);
            convertView.setTag(holder);
        }
        CourseTeacherInfoBean teacher = getTeacherAt(position);

        holder.setAvatarUrl(teacher.getTeaHeadImg());
        holder.setName(teacher.getTeaName());

        convertView.setEnabled(false);
        return convertView;
    }

    class TeacherHolder {

        private CircleImageView avatar;

        private TextView name;

        public TeacherHolder(View convertView) {
            avatar = (CircleImageView) convertView.findViewById(R.id.phone_course_series_gridview_item_iv);
            name = (TextView) convertView.findViewById(R.id.phone_course_series_gridview_tv);
        }

        public void setName(String text) {
            if (text != null) {
                // Names longer than 3 characters are cut to their first 3, so a 5-character name
                // keeps characters 0 to 2; null is passed to setText unchanged.
                if (text.length() > 3) {
                    name.setText(text.substring(0, 3));
                } else {
                    name.setText(text);
                }
            } else {
                name.setText(text);
            }
        }

        public void setAvatarUrl(String url) {
            if (url != null) {
                // "more" is the placeholder marker; it shows the more-teachers drawable through
                // the loader's drawable scheme instead of a network image.
                if (url.equals("more")) {
                    ImageLoaderTools.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.course_teachers_more + ""), avatar);
                } else {
                    ImageLoaderTools.displayImage(ImageUtil.getImageUrl(url, 1), avatar, R.drawable.default_head);
                }
            } else {
                // For a null url, any pending load bound to this recycled avatar is cancelled
                // first, so a late image from a previous teacher cannot replace the default head.
                ImageLoader.getInstance().cancelDisplayTask(avatar);
                setAvatarResource(R.drawable.default_head);
            }
        }

        public void setAvatarResource(int res) {
            avatar.setImageResource(res);
        }
    }

    public void setItems(List<CourseTeacherInfoBean> items) {
        // Null or empty lists are ignored and the previous items stay displayed; otherwise the
        // reference is kept without copying, and observers are not notified here.
        if (items != null && items.size() != 0) {
            this.items = null;
            this.items = items;
        }
    }

    public List<CourseTeacherInfoBean> getItems() {
        return this.items;
    }
}
