/*
 * Stores and loads schedule data for the current user on top of the label-scoped calls of
 * BundleDbHelper. Sketches are saved together with their teachers, which are linked through the
 * sketch's base bean id stored in sketchBeanId. Course lists are tagged with a list type, and
 * lists whose type lies beyond COURSE_TYPE_CUT_LINE also carry a latest status with an optional
 * step extension, linked through oTMScheduleDtoId and courseStatusBeanId. Queries rebuild these
 * links with one extra query per parent row, and the sketch deletes and the high-type course
 * delete remove the children along with the parents.
 */
package cn.teltaren.android.qtapplib.datamanager;

import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseStepExtBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import com.j256.ormlite.dao.Dao;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 课表相关数据的数据库操作
 */
public class CourseDbHelper extends BundleDbHelper {
    private String TAG = CourseDbHelper.class.getSimpleName();
    public static final int COURSE_TYPE_MANAGER_NOW = 1;
    public static final int COURSE_TYPE_MANAGER_PAST = 2;
    public static final int COURSE_TYPE_HOME_PAGE = 3;
    public static final int COURSE_TYPE_ALL = 4;

    /**
     * List types greater than this, such as 101 and 102, also save the latest course status on
     * insert. queryCourseList attaches statuses for types at or above it, and deleteCourseList
     * removes them for types not below it.
     */
    public static final int COURSE_TYPE_CUT_LINE = 100;//超过此值的类型需要同时操作状态表

    public static final int COURSE_TYPE_MINE_WAITING = 101;
    public static final int COURSE_TYPE_MINE_PAST = 102;

    /**
     * Each sketch is inserted before its teachers so that its base bean id can be read after the
     * insert and written into every teacher's sketchBeanId, the column querySketchList uses to
     * find teachers. Null or empty input does nothing.
     */
    public void insertSketchList(List<SketchBean> insertList) {
        if (insertList == null || insertList.size() == 0) {
            return;
        }
        for (SketchBean sketchBean : insertList) {
            insertData(SketchBean.class, sketchBean);

            List<CourseTeacherInfoBean> teachers = sketchBean.getTeachers();
            if (teachers != null && teachers.size() != 0) {
                for (CourseTeacherInfoBean courseTeacherInfoBean : teachers) {
                    // The teachers of each sketch are inserted in one transaction, and insertData
                    // adds the current label to them.
                    courseTeacherInfoBean.setSketchBeanId(sketchBean.getBaseBeanId());
                }
                insertData(CourseTeacherInfoBean.class, teachers);
            }
        }
    }

    /**
     * 插入时给每条数据带上 sectionId 和 subjectId
     * @param insertList
     * @param sectionId
     * @param subjectId
     */
    public void insertSketchList(List<SketchBean> insertList, long sectionId, long subjectId) {
        if (insertList == null || insertList.size() == 0) {
            return;
        }
        for (SketchBean sketchBean : insertList) {
            // The ids are stored as text, so sectionId 12 becomes "12"; the same ids are later
            // used as query and delete conditions.
            sketchBean.setSectionId(sectionId + "");
            sketchBean.setSubjectId(subjectId + "");
            insertData(SketchBean.class, sketchBean);

            List<CourseTeacherInfoBean> teachers = sketchBean.getTeachers();
            if (teachers != null && teachers.size() != 0) {
                for (CourseTeacherInfoBean courseTeacherInfoBean : teachers) {
                    courseTeacherInfoBean.setSketchBeanId(sketchBean.getBaseBeanId());
                }
                insertData(CourseTeacherInfoBean.class, teachers);
            }
        }
    }

    /**
     * Returns the result of queryForAll as it comes: null on failure, empty when nothing is
     * stored, and otherwise each sketch with its teachers filled in by one query on sketchBeanId.
     */
    public List<SketchBean> querySketchList() {
        List<SketchBean> sketchBeans = queryForAll(SketchBean.class);
        if (sketchBeans != null && sketchBeans.size() != 0) {
            for (SketchBean sketchBean : sketchBeans) {
                List<CourseTeacherInfoBean> courseTeacherInfoBeans = queryData(CourseTeacherInfoBean.class, "sketchBeanId", sketchBean.getBaseBeanId() + "");
                sketchBean.setTeachers(courseTeacherInfoBeans);
            }
            return sketchBeans;
        }
        return sketchBeans;
    }

    /**
     * Selects the current user's sketches by section and subject, with queryData adding the label
     * to queryParam, and attaches teachers to each one the same way querySketchList() does.
     */
    public List<SketchBean> querySketchList(long sectionId, long subjectId) {
        HashMap<String, Object> queryParam = new HashMap<>();
        queryParam.put("sectionId", sectionId);
        queryParam.put("subjectId", subjectId);
        List<SketchBean> sketchBeans = queryData(SketchBean.class, queryParam);
        if (sketchBeans != null && sketchBeans.size() != 0) {
            for (SketchBean sketchBean : sketchBeans) {
                List<CourseTeacherInfoBean> courseTeacherInfoBeans = queryData(CourseTeacherInfoBean.class, "sketchBeanId", sketchBean.getBaseBeanId() + "");
                sketchBean.setTeachers(courseTeacherInfoBeans);
            }
            return sketchBeans;
        }
        return sketchBeans;
    }

    /**
     * Teachers are removed before sketches, and both deletes are limited to the current user's
     * rows.
     */
    public void deleteSketchList() {
        deleteAll(CourseTeacherInfoBean.class);
        deleteAll(SketchBean.class);
    }

    /**
     * Looks up the matching sketches first because teachers are linked only by sketch id.
     * queryData adds the label to deleteParam, and deleteData later puts the same key again with
     * the same value. If no sketch matches, nothing is deleted.
     */
    public void deleteSketchList(long sectionId, long subjectId) {
        HashMap<String, Object> deleteParam = new HashMap<>();
        deleteParam.put("sectionId", sectionId);
        deleteParam.put("subjectId", subjectId);
        List<SketchBean> sketchBeans = queryData(SketchBean.class, deleteParam);
        if (sketchBeans != null && sketchBeans.size() != 0) {
            for (SketchBean sketchBean : sketchBeans) {
                deleteData(CourseTeacherInfoBean.class, "sketchBeanId", sketchBean.getBaseBeanId() + "");
            }
            deleteData(SketchBean.class, deleteParam);
        }
    }

    /**
     * Stamps every course with COURSE_LIST_TYPE so that queryCourseList and deleteCourseList can
     * find the list again. Each course is inserted on its own, not in a shared transaction.
     */
    public void insertCourseList(List<OTMScheduleDto> otmScheduleDtoList, int COURSE_LIST_TYPE) {
        if (otmScheduleDtoList == null || otmScheduleDtoList.size() == 0) {
            return;
        }
        for (OTMScheduleDto otmScheduleDto : otmScheduleDtoList) {
            otmScheduleDto.setCourseBeanType(COURSE_LIST_TYPE);
            insertData(OTMScheduleDto.class, otmScheduleDto);
            CourseStatusBean latestStatus = otmScheduleDto.getLatestStatus();
            // Only types above COURSE_TYPE_CUT_LINE save the status, linked through the course's
            // base bean id read after its insert; for any other type the status is not stored.
            if (latestStatus != null && COURSE_LIST_TYPE > COURSE_TYPE_CUT_LINE) {
                latestStatus.setoTMScheduleDtoId(otmScheduleDto.getBaseBeanId());
                insertCourseStatus(latestStatus);
            }
        }
    }

    /**
     * Writes statuses and their step extensions straight through the Daos, so userUniqueLable is
     * not stamped and no main-thread check runs. The first failed create ends the method, and rows
     * written before it remain. A null list or a missing Dao does nothing.
     */
    public void insertCourseStatusList(List<CourseStatusBean> courseStatusBeans) {

        if (courseStatusBeans == null) {
            return;
        }
        Dao<Object, Integer> daoStatus = getDao(CourseStatusBean.class);
        Dao<Object, Integer> daoStepExt = getDao(CourseStepExtBean.class);
        if (daoStatus == null || daoStepExt == null) {
            return;
        }
        for (CourseStatusBean courseStatusBean : courseStatusBeans) {
            try {
                daoStatus.create(courseStatusBean);
            } catch (SQLException e) {
                e.printStackTrace();
                DebugUtils.printLogE(TAG, CourseStatusBean.class.getSimpleName() + " insert failed!");
                return;
            }
            CourseStepExtBean stepExt = courseStatusBean.getStepExt();
            if (stepExt != null) {
                stepExt.setCourseStatusBeanId(courseStatusBean.getBaseBeanId());
                try {
                    daoStepExt.create(stepExt);
                } catch (SQLException e) {
                    e.printStackTrace();
                    DebugUtils.printLogE(TAG, CourseStatusBean.class.getSimpleName() + " insert failed!");
                    return;
                }
            }
        }
    }

    /**
     * Inserts one status for the current user, then its step extension, whose courseStatusBeanId
     * is set from the status's base bean id after that insert.
     */
    public void insertCourseStatus(CourseStatusBean courseStatusBean) {
        if (courseStatusBean == null) {
            return;
        }
        insertData(CourseStatusBean.class, courseStatusBean);
        CourseStepExtBean stepExt = courseStatusBean.getStepExt();
        if (stepExt != null) {
            stepExt.setCourseStatusBeanId(courseStatusBean.getBaseBeanId());
            insertData(CourseStepExtBean.class, stepExt);
        }
    }

    /**
     * Loads the current user's courses of the given type. For types at or above
     * COURSE_TYPE_CUT_LINE each course gets its latest status, which queryCourseStatus fills with
     * its step extension. Returns null when the query fails.
     */
    public List<OTMScheduleDto> queryCourseList(int COURSE_LIST_TYPE) {
        List<OTMScheduleDto> otmScheduleDtoList = queryData(OTMScheduleDto.class, "courseBeanType", COURSE_LIST_TYPE + "");
        if (COURSE_LIST_TYPE >= COURSE_TYPE_CUT_LINE && otmScheduleDtoList != null) {
            for (OTMScheduleDto otmScheduleDto : otmScheduleDtoList) {
                //同时读取每节课的最新状态
                int baseBeanId = otmScheduleDto.getBaseBeanId();
                CourseStatusBean courseStatusBean = queryCourseStatus(baseBeanId);
                otmScheduleDto.setLatestStatus(courseStatusBean);
            }
        }

        return otmScheduleDtoList;
    }

    public CourseStatusBean queryCourseStatus(int baseBeanId) {
        List<CourseStatusBean> statusBeans = queryData(CourseStatusBean.class, "oTMScheduleDtoId", baseBeanId + "");
        // Only the first matching status is used; the result is null when none exists or the query
        // fails.
        CourseStatusBean statusBean = (statusBeans == null || statusBeans.isEmpty()) ? null : statusBeans.get(0);
        if (statusBean != null) {
            CourseStepExtBean courseStepExtBean = queryCourseStepExt(statusBean.getBaseBeanId());
            statusBean.setStepExt(courseStepExtBean);
        }
        return statusBean;
    }

    /**
     * Returns the first step extension whose courseStatusBeanId matches, or null.
     */
    public CourseStepExtBean queryCourseStepExt(int baseBeanId) {
        List<CourseStepExtBean> stepExts = queryData(CourseStepExtBean.class, "courseStatusBeanId", baseBeanId + "");
        return stepExts == null || stepExts.isEmpty() ? null : stepExts.get(0);
    }

    /**
     * Types below the cut line are removed with one label-scoped delete by courseBeanType. Higher
     * types are first loaded with their statuses so that each status and step extension can be
     * deleted along with its course.
     */
    public void deleteCourseList(int COURSE_LIST_TYPE) {
        if (COURSE_LIST_TYPE < COURSE_TYPE_CUT_LINE) {
            deleteData(OTMScheduleDto.class, "courseBeanType", COURSE_LIST_TYPE + "");
        } else {
            List<OTMScheduleDto> otmScheduleDtoList = queryCourseList(COURSE_LIST_TYPE);
            if (otmScheduleDtoList != null) {
                Dao<Object, Integer> dao = getDao(OTMScheduleDto.class);
                Dao<Object, Integer> dao1 = getDao(CourseStatusBean.class);
                Dao<Object, Integer> dao2 = getDao(CourseStepExtBean.class);

                if (dao1 == null || dao2 == null) {
                    return;
                }

                // Deletes by object, one at a time; the first SQLException stops the loop and
                // leaves the later courses in place.
                try {
                    for (OTMScheduleDto otmScheduleDto : otmScheduleDtoList) {
                        dao.delete(otmScheduleDto);
                        CourseStatusBean latestStatus = otmScheduleDto.getLatestStatus();
                        if (latestStatus != null) {
                            dao1.delete(latestStatus);
                            CourseStepExtBean stepExt = latestStatus.getStepExt();
                            if (stepExt != null) {
                                dao2.delete(stepExt);
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    DebugUtils.printLogE(TAG, CourseStatusBean.class.getSimpleName() + " or " + CourseStepExtBean.class.getSimpleName() + " delete failed!");
                    ReportHelper.reportCaughtException(e, ReportHelper.getReportIdE());
                }
            }
        }
    }

}
