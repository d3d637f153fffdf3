/*
 * Couples a course-dynamics screen with its presenter. The presenter receives loaded lists of
 * topics, replays, banners, notices and sketches, along with empty, retry, error, network-error,
 * progress and loading signals. The view offers display, refresh, load-more, grade and selection
 * operations. Sketch lists arrive together with a boolean refresh flag.
 */
package cn.teltaren.android.qtapplib.contract.subject;

import android.view.View;
import android.widget.AdapterView;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.schedule.BannerBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseNoticeBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.bean.schedule.TopicItemBean;
import cn.teltaren.android.qtapplib.bean.schedule.VideoReplayBean;
import cn.teltaren.android.qtapplib.contract.BasePresenter;
import cn.teltaren.android.qtapplib.contract.BaseView;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;

import java.util.List;

public interface CourseDynamicContract {

    /**
     * Extends BasePresenter parameterised with the view below, so each presenter is typed to a
     * CourseDynamicView.
     */
    interface CourseDynamicPresenter extends BasePresenter<CourseDynamicView> {

        void onTopicsLoaded(List<TopicItemBean> result);

        void onReplaysLoaded(List<VideoReplayBean> result);

        void onBannersLoaded(List<BannerBean> result);

        void onNoticesLoaded(List<CourseNoticeBean> modelList);

        void onSketchesLoaded(List<SketchBean> list, boolean refresh);

        void onRetry();

        void onEmpty();

        void onComplete();

        boolean isInForeground();

        void onError();

        void onNetworkError();

        void showProgress(int progress);

        void onRefreshChanged(boolean enable);

        void onHideLoading();

        void onShowLoading();
    }

    /**
     * The list shown through showCourseDynamics is made of CourseDyncReq request objects, not
     * beans. The view also reports its current position and shows, removes and selects items by
     * int position.
     */
    interface CourseDynamicView extends BaseView {

        void showCourseDynamics(List<CourseDyncReq> list);

        void showLoading();

        void showBanner();

        void hideLoading();

        void onRefresh();

        void onLoadMore();

        void setGrade(GradeBean gradeBean);

        void showCourseAt(int position);

        void removeCourseAt(int position);

        /**
         * start and stop are redeclared from BaseView with unchanged signatures.
         */
        @Override
        void start();

        @Override
        void stop();

        void showEmpty();

        void showRetry();

        void showNetworkError();

        void showItemAt(int position);

        int getCurrentPosition();

        void selectItem(int position);

        void onCourseSelected(AdapterView<?> parent, View view, int position, long id);

        void onDestroyView();

        void onRefreshAll();

        void onShowLoading();
    }
}
