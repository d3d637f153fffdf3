/*
 * Shows grade names as selectable text rows for one section and subject while a course is being
 * edited. A grade row is highlighted, with selected state and white text, only when the section,
 * the subject and the grade all match the ids already stored in the edit request. Every other row
 * gets the normal dark text.
 */
package cn.teltaren.qfd.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.http.api.request.schedule.EditCourseReq;
import cn.teltaren.qfd.course.R;

import java.util.List;

/**
 * 课程年级Adapter
 *
 */
public class GradeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context; // 上下文
    private List<GradeBean> grades; // 数据集合

    /**
     * Only read here; its stored section, subject and grade ids decide which row is highlighted.
     */
    private EditCourseReq request;

    private SectionBean section; // 学段
    private SubjectBean subject; // 学科

    public GradeAdapter(Context context, SectionBean section, SubjectBean subject, List<GradeBean> grades, EditCourseReq request) {
        this.grades = grades;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.request = request;
        this.section = section;
        this.subject = subject;
    }

    @Override
    public int getCount() {
        // grades must be non-null, since its size is read directly.
        return grades.size();
    }

    @Override
    public Object getItem(int position) {
        return grades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GradeBean bean = grades.get(position);
        GradeViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.course_grade_adapter, null);
            holder = new GradeViewHolder();
            holder.gradeText = (TextView) convertView.findViewById(R.id.grade_text);
            convertView.setTag(holder);
        } else {
            holder = (GradeViewHolder) convertView.getTag();
        }
        holder.gradeText.setText(bean.getName());

        // 当前section、subject已保存且当前grade为选中状态
        if (section.getId() != 0 && (section.getId() + "").equals(request.getSectionId())
                && subject.getId() != 0 && (subject.getId() + "").equals(request.getSubjectId())
                && bean.getId() != null && bean.getId().equals(request.getGradeId())) {
            holder.gradeText.setSelected(true);
            holder.gradeText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // Both branches set the selected state and the color, so a recycled view never keeps
            // another row's highlight.
            holder.gradeText.setSelected(false);
            holder.gradeText.setTextColor(context.getResources().getColor(R.color.color_blacker_text));
        }

        return convertView;
    }

    /**
     * 年级Adapter Holder
     *
     */
    public static class GradeViewHolder {
        /**
         * 年级
         */
        TextView gradeText;

    }

}
