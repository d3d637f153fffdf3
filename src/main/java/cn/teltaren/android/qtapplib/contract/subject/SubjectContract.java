/*
 * Couples a subject screen with its presenter. The presenter receives loaded subjects and grades,
 * loading-state changes and messages to show. The view displays subjects and a grade count,
 * returns its subject list and offers start, resume, pause and stop.
 */
package cn.teltaren.android.qtapplib.contract.subject;

import android.support.v4.app.Fragment;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.contract.BasePresenter;
import cn.teltaren.android.qtapplib.contract.BaseView;

import java.util.List;

public interface SubjectContract {

    interface SubjectPresenter extends BasePresenter<SubjectView> {

        void onSubjectsLoaded(List<SubjectBean> result);

        void onLoadingChanged(boolean loading);

        void onGradesLoaded(List<GradeBean> result);

        void showMessage(String s);
    }

    interface SubjectView extends BaseView {

        void showSubjects(List<SubjectBean> subjectItems);

        void showGrade(int totalGrades);

        /**
         * Returns the support-library Fragment for one grade page, looked up by int position.
         */
        Fragment getGradeFragment(int position);

        List<SubjectBean> getSubjects();

        @Override
        void start();

        void hideLoading();

        void resume();

        void pause();

        @Override
        void stop();
    }

}
