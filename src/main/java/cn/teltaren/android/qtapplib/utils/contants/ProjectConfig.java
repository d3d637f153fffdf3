package cn.teltaren.android.qtapplib.utils.contants;

import android.content.Context;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.NoticeBean;
import cn.teltaren.android.qtapplib.bean.PushMessageBean;
import cn.teltaren.android.qtapplib.bean.UmengMessageBean;
import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.android.qtapplib.bean.VideoManagerBean;
import cn.teltaren.android.qtapplib.bean.baseData.CityBean;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionMixBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.download.DownloadThreadInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.BannerBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseNoticeBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseStepExtBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTopicsBean;
import cn.teltaren.android.qtapplib.bean.schedule.HomePageSubjectStateBean;
import cn.teltaren.android.qtapplib.bean.schedule.MuteListBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.bean.schedule.SubjectWithIconBean;
import cn.teltaren.android.qtapplib.bean.schedule.TopicItemBean;
import cn.teltaren.android.qtapplib.bean.schedule.VideoReplayBean;
import cn.thinkjoy.common.utils.StyleEnum;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 工程配置：build-wide switches and settings of this (pad) edition.
 */
public class ProjectConfig {

    /** 平板版本 */
    public static final boolean IS_PAD_PROJECT = true;

    /** 调试模式：test push aliases, debug media folders, extra toasts and logs */
    public static final boolean DEBUG_MODE = false;

    /** Extra background diagnostics of the script reader and player */
    public static final boolean BACKGROUDE_DEBUG_SWTICH = false;

    /** Style of the business data in every request envelope */
    public static final StyleEnum REQUEST_STYLE = StyleEnum.PLAIN;

    /** Application context; the Application class sets it in onCreate. */
    public static Context context;

    /** Connect and read timeout of data requests, in seconds */
    public static final int timeoutData = 30;

    /** Connect and read timeout of file uploads and downloads, in seconds */
    public static final int timeoutFile = 120;

    /** 数据库名 */
    public static final String databaseName = "teltaren_qfd_pad.db";

    /** 数据库版本：raise it whenever a table class gains fields, so onUpgrade adds the columns */
    public static final int databaseVersion = 1;

    /** The ORMLite table classes; DatabaseHelper creates, upgrades and drops tables from this list. */
    public static final List<Class<?>> databaseClassList = Collections.unmodifiableList(
            Arrays.<Class<?>>asList(
                    MessageBean.class,
                    NoticeBean.class,
                    PushMessageBean.class,
                    UpLoadVideoBean.class,
                    VideoManagerBean.class,
                    CityBean.class,
                    GradeBean.class,
                    ProvinceBean.class,
                    SectionBean.class,
                    SectionMixBean.class,
                    SubjectBean.class,
                    DownloadFileInfoBean.class,
                    CourseReplayInfoBean.class,
                    CourseReplyInfoList.class,
                    CourseStatusBean.class,
                    CourseStepExtBean.class,
                    MuteListBean.class,
                    OTMScheduleDto.class,
                    BannerBean.class,
                    CourseNoticeBean.class,
                    SubjectWithIconBean.class,
                    CourseTopicsBean.class,
                    VideoReplayBean.class,
                    TopicItemBean.class,
                    HomePageSubjectStateBean.class,
                    SketchBean.class,
                    CourseTeacherInfoBean.class,
                    UmengMessageBean.class,
                    DownloadThreadInfoBean.class));
}
