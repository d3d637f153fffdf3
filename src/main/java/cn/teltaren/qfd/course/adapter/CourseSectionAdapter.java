/*
 * Shows courses as a vertical list of rows, where each row is a List<SketchBean> rendered by a
 * nested grid. For each outer row, getView attaches a fresh SketchGridAdapter and a click listener
 * that opens the course introduction for the tapped sketch. SketchGridAdapter binds each sketch
 * either as a single course card (displayMode 1) or as a series card with a strip of teacher
 * avatars (displayMode 2). The mode is read from the outer adapter, so both levels share it.
 * Recycled views carry holders in their tags, and the bound fields are reset on each call.
 */
package cn.teltaren.qfd.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.CourseColorInfoUtils;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.view.CommonGridView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class CourseSectionAdapter extends BaseAdapter {

    /**
     * Context passed to this adapter's constructor.
     */
    private Context context;
    private BaseFragment fragment;
    /**
     * Each inner list is one grid row, and the outer list size is the number of rows.
     */
    private List<List<SketchBean>> sections;
    private static int columnCount = 4;
    /**
     * Set only by the constructor, so every inner grid of one adapter inflates the same layout and
     * holder type, which keeps the holder casts on recycled views consistent.
     */
    private int displayMode = 1; // 正常单个显示,2为系列课列表显示
    private final int teacherLimit = 3;
    private final int teachersShown = 2;

    /**
     * Leaves displayMode at 1, the single course card.
     */
    public CourseSectionAdapter(BaseFragment fragment, Context context, List<List<SketchBean>> sections) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.sections = sections;
    }

    /**
     * The inner getView has branches for 1 (single course card) and 2 (series card) only.
     */
    public CourseSectionAdapter(BaseFragment fragment, Context context, List<List<SketchBean>> sections, int displayMode) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.sections = sections;
        this.displayMode = displayMode;
    }

    /**
     * Replaces the reference only; observers are not notified here.
     */
    public void setSections(List<List<SketchBean>> sections) {
        this.sections = sections;
    }

    @Override
    public int getCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the inner list for that row, which getView casts back to List<SketchBean>.
        return sections == null ? null : sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        if (convertView == null) {
            holder = new GridHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.all_course_gridview, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.course_layout);
            holder.grid = (CommonGridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        // Final so the click listener below can read the row it was bound to.
        final List<SketchBean> row = (List<SketchBean>) getItem(position);
        if (row != null) {
            // A new inner adapter on every bind means a recycled row view never shows the previous
            // row's sketches.
            holder.grid.setAdapter(new SketchGridAdapter(context, row));
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps that BtnClickUtils reports as a fast double click are ignored and open
                    // nothing.
                    if (!BtnClickUtils.isFastDoubleClick()) {
                        SketchBean sb = row.get(position);
                        QFDIntentUtil.startStuCourseIntroduceActivity(context, sb.getSketchId(), sb.getType());
                    }
                }
            });
            // Only the last row gets 60 bottom padding; the else branch resets it, because this
            // view may be recycled from the last position.
            if (position == getCount() - 1) {
                holder.layout.setPadding(0, 0, 0, 60);
            } else {
                holder.layout.setPadding(0, 0, 0, 0);
            }
        }
        return convertView;
    }

    static class GridHolder {

        private CommonGridView grid;
        private LinearLayout layout;
    }

    /*****************************
     * 第二级适配器
     *
     *****************************/
    class SketchGridAdapter extends BaseAdapter {

        /**
         * Inner grid adapter with one cell per sketch of a single outer row; being a non-static
         * inner class, it reads displayMode from the outer adapter.
         */
        private Context context;
        private List<SketchBean> sketches;

        public SketchGridAdapter(Context context, List<SketchBean> sketches) {
            super();
            this.context = context;
            this.sketches = sketches;
        }

        @Override
        public int getCount() {
            return sketches == null ? 0 : sketches.size();
        }

        @Override
        public Object getItem(int position) {
            return sketches == null ? null : sketches.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // getView is only called for positions below getCount, so a null list (count 0) never
            // reaches this line.
            SketchBean sketch = sketches.get(position);
            if (displayMode == 1) {
                CourseHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.course_adapter, null);
                    holder = new CourseHolder();
                    holder.seriesTag = (TextView) convertView.findViewById(R.id.course_series_tag);
                    holder.recommendTag = (TextView) convertView.findViewById(R.id.is_sys_recommend);
                    holder.teacherImage = (CircleImageView) convertView.findViewById(R.id.teacher_image);
                    holder.subjectText = (TextView) convertView.findViewById(R.id.course_subject);
                    holder.coverImage = (ImageView) convertView.findViewById(R.id.course_cover);
                    holder.titleText = (TextView) convertView.findViewById(R.id.course_title);
                    holder.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
                    holder.timeText = (TextView) convertView.findViewById(R.id.course_time);
                    holder.priceText = (TextView) convertView.findViewById(R.id.course_price);
                    holder.buyersText = (TextView) convertView.findViewById(R.id.course_buyers_num);
                    holder.rateText = (TextView) convertView.findViewById(R.id.teacher_rate);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.course_status_icon);
                    convertView.setTag(holder);
                } else {
                    holder = (CourseHolder) convertView.getTag();
                }

                holder.seriesTag.setVisibility(View.GONE);
                // Only a value of exactly 1 shows the recommendation badge; any other value hides
                // it, which also clears the badge on recycled views.
                if (sketch.isSysRecommend() == 1) {
                    holder.recommendTag.setVisibility(View.VISIBLE);
                } else {
                    holder.recommendTag.setVisibility(View.GONE);
                }

                // Only the first character of the subject is shown, tinted by subject. A null or
                // empty subject name hides the subject view.
                if (sketch.getSubjectName() != null && sketch.getSubjectName().length() > 0) {
                    holder.subjectText.setVisibility(View.VISIBLE);
                    holder.subjectText.setText(sketch.getSubjectName().substring(0, 1));
                    CourseColorInfoUtils.setAttribute(context, sketch.getSubjectName(), holder.subjectText);
                } else {
                    holder.subjectText.setVisibility(View.INVISIBLE);
                }

                // 封面
                ImageLoaderTools.displayImage(ImageUtil.getImageUrl(sketch.getCoverUrl(), 3), holder.coverImage, R.drawable.default_small_image);

                if (sketch.getTitle() != null) {
                    holder.titleText.setText(sketch.getTitle());
                } else {
                    holder.titleText.setText("");
                }

                // Start and end times are combined into one string by DateUtil; series cards use a
                // different formatter.
                holder.timeText.setText(DateUtil.ConvertTimeForCourse3(sketch.getStartTime(), sketch.getEndTime()));
                // A price that StringUtils.isZero accepts shows the free label in green; any other
                // price gets a yuan sign prefix in the theme color, so a price "30" becomes "￥30".
                if (StringUtils.isZero(sketch.getPrice())) {
                    holder.priceText.setTextColor(context.getResources().getColor(R.color.setting_course_manage_green));
                    holder.priceText.setText("免费");
                } else {
                    holder.priceText.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                    holder.priceText.setText("￥" + sketch.getPrice());
                }

                int payStatus = sketch.getOrderStatus();
                int sketchStatus = sketch.getStatus();

                // CourseUtil picks the status icon from the sketch's own status together with its
                // order status.
                CourseUtil.updateCourseStatus(holder.statusIcon, sketchStatus, payStatus);

                // A negative pay count hides the buyers text while keeping its layout space; zero
                // is still shown, as "0人报名".
                if (sketch.getPayCount() >= 0) {
                    holder.buyersText.setText(sketch.getPayCount() + "人报名");
                    holder.buyersText.setVisibility(View.VISIBLE);
                } else {
                    holder.buyersText.setVisibility(View.INVISIBLE);
                }

                // 只读取第一个老师
                if (sketch.getTeachers() != null && sketch.getTeachers().size() > 0) {
                    CourseTeacherInfoBean teacher = sketch.getTeachers().get(0);
                    ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(teacher.getTeaHeadImg(), 1), holder.teacherImage);
                    holder.teacherName.setText(teacher.getTeaName());
                    // A null rate falls back to a fixed 98 in the same percent format.
                    if (teacher.getTeaRate() != null) {
                        holder.rateText.setText("好评率：" + teacher.getTeaRate() + "%");
                    } else {
                        holder.rateText.setText("好评率：" + "98" + "%");
                    }
                } else {
                    // With no teachers, the avatar shows the default head drawable through the
                    // image loader's drawable scheme, and name and rate are cleared so a recycled
                    // card shows no stale text.
                    ImageLoaderTools.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.default_head + ""), holder.teacherImage);
                    holder.teacherName.setText("");
                    holder.rateText.setText("");
                }
            } else if (displayMode == 2) {
                SeriesHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.course_series_adapter, null);
                    holder = new SeriesHolder();
                    holder.seriesTag = (TextView) convertView.findViewById(R.id.course_series_tag);
                    holder.recommendTag = (TextView) convertView.findViewById(R.id.is_sys_recommend);
                    holder.subjectText = (TextView) convertView.findViewById(R.id.course_subject);
                    holder.coverImage = (ImageView) convertView.findViewById(R.id.course_cover);
                    holder.titleText = (TextView) convertView.findViewById(R.id.course_title);
                    holder.timeText = (TextView) convertView.findViewById(R.id.course_time);
                    holder.priceText = (TextView) convertView.findViewById(R.id.course_price);
                    holder.buyersText = (TextView) convertView.findViewById(R.id.course_buyers_num);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.course_status_icon);
                    holder.teachersLayout = (LinearLayout) convertView.findViewById(R.id.gridview_teachings_id);
                    convertView.setTag(holder);
                } else {
                    holder = (SeriesHolder) convertView.getTag();
                }

                holder.seriesTag.setVisibility(View.GONE);
                if (sketch.isSysRecommend() == 1) {
                    holder.recommendTag.setVisibility(View.VISIBLE);
                } else {
                    holder.recommendTag.setVisibility(View.GONE);
                }

                if (sketch.getSubjectName() != null && sketch.getSubjectName().length() > 0) {
                    holder.subjectText.setVisibility(View.VISIBLE);
                    holder.subjectText.setText(sketch.getSubjectName().substring(0, 1));
                    CourseColorInfoUtils.setAttribute(context, sketch.getSubjectName(), holder.subjectText);
                } else {
                    holder.subjectText.setVisibility(View.INVISIBLE);
                }

                // 封面
                ImageLoaderTools.displayImage(ImageUtil.getImageUrl(sketch.getCoverUrl(), 3), holder.coverImage, R.drawable.default_small_image);

                if (sketch.getTitle() != null) {
                    holder.titleText.setText(sketch.getTitle());
                } else {
                    holder.titleText.setText("");
                }

                // Series cards format their times with ConvertTimeForSeriesCourse instead of the
                // single-course formatter.
                holder.timeText.setText(DateUtil.ConvertTimeForSeriesCourse(sketch.getStartTime(), sketch.getEndTime()));
                if (StringUtils.isZero(sketch.getPrice())) {
                    holder.priceText.setTextColor(context.getResources().getColor(R.color.setting_course_manage_green));
                    holder.priceText.setText("免费");
                } else {
                    holder.priceText.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                    holder.priceText.setText("￥" + sketch.getPrice());
                }

                int payStatus = sketch.getOrderStatus();
                int sketchStatus = sketch.getStatus();

                CourseUtil.updateCourseStatus(holder.statusIcon, sketchStatus, payStatus);

                if (sketch.getPayCount() >= 0) {
                    // Counts up to 98 read like "98人报名"; from 99 upward the suffix is shortened,
                    // so 120 shows "120人".
                    if (sketch.getPayCount() < 99) {
                        holder.buyersText.setText(sketch.getPayCount() + "人报名");
                    } else {
                        holder.buyersText.setText(sketch.getPayCount() + "人");
                    }
                    holder.buyersText.setVisibility(View.VISIBLE);
                } else {
                    holder.buyersText.setVisibility(View.INVISIBLE);
                }

                // Collects the teachers to display. With more than 3, the first 2 are kept and a
                // placeholder with head image "more" is appended, so 5 teachers become 2 avatars
                // plus the more icon. With 3 or fewer, all are shown as they are.
                List<CourseTeacherInfoBean> teachers = new ArrayList<CourseTeacherInfoBean>();
                // Cleared on every bind so a recycled card does not keep avatars from the sketch
                // it showed before.
                holder.teachersLayout.removeAllViews();
                if (sketch.getTeachers() != null) {
                    List<CourseTeacherInfoBean> items = sketch.getTeachers();
                    if (items.size() > 3) {
                        for (int i = 0; i < 2; i++) {
                            teachers.add(items.get(i));
                        }
                        // The placeholder's empty name leaves its label blank, and addTeacherViews
                        // recognises it by its "more" head image.
                        CourseTeacherInfoBean more = new CourseTeacherInfoBean();
                        more.setTeaHeadImg("more");
                        more.setTeaName("");
                        teachers.add(more);
                    } else {
                        teachers.addAll(items);
                    }
                    // A null teacher list skips this call; the layout was already cleared
                    // above.
                    addTeacherViews(holder.teachersLayout, teachers);
                }
            }

            return convertView;
        }

        /**
         * Holder for mode-1 cards, cached as the tag of views inflated from course_adapter.
         */
        public class CourseHolder {
            TextView seriesTag;
            ImageView coverImage;
            TextView timeText;
            TextView priceText;
            TextView buyersText;
            TextView subjectText;
            TextView recommendTag;
            ImageView statusIcon;
            CircleImageView teacherImage;
            TextView teacherName;
            TextView titleText;
            TextView rateText;
        }

        /**
         * Holder for mode-2 cards, cached as the tag of views inflated from course_series_adapter;
         * teachersLayout receives the avatars built by addTeacherViews.
         */
        public class SeriesHolder {
            TextView seriesTag;
            ImageView coverImage;
            TextView timeText;
            TextView priceText;
            TextView buyersText;
            TextView subjectText;
            TextView recommendTag;
            ImageView statusIcon;
            TextView titleText;
            LinearLayout teachersLayout;
        }

        /**
         * Inflates one course_series_gridview_item per teacher into the container, in list order.
         * A null or empty list returns without touching the container. A head image of "more"
         * shows the more-teachers drawable, and any other non-null value is loaded through
         * ImageUtil with the default head as fallback. A null head image leaves the freshly
         * inflated avatar untouched.
         */
        private void addTeacherViews(LinearLayout container, List<CourseTeacherInfoBean> teachers) {
            if (teachers == null || teachers.isEmpty()) {
                return;
            }

            // Cleared here as well, so the container ends up holding only the given teachers
            // whatever it held before.
            container.removeAllViews();

            for (CourseTeacherInfoBean teacher : teachers) {
                // Each teacher gets a freshly inflated view rather than a recycled one, since the
                // container was just emptied.
                View child = View.inflate(context, R.layout.course_series_gridview_item, null);
                CircleImageView avatar = (CircleImageView) child.findViewById(R.id.phone_course_series_gridview_item_iv);
                TextView name = (TextView) child.findViewById(R.id.phone_course_series_gridview_tv);
                name.setText(teacher.getTeaName());

                if (teacher.getTeaHeadImg() != null) {
                    if (teacher.getTeaHeadImg().equals("more")) {
                        ImageLoaderTools.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.course_teachers_more + ""), avatar);
                    } else {
                        ImageLoaderTools.displayImage(ImageUtil.getImageUrl(teacher.getTeaHeadImg(), 1), avatar, R.drawable.default_head);
                    }
                }

                container.addView(child);
            }
        }
    }
}
