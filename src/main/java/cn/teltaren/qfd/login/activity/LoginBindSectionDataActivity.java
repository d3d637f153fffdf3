/*
 * Hosts the grade-binding fragment through LoginBaseActivity, adds a sure button over the content,
 * and requests the section data through GradeChangeHelper as soon as it is created. On success,
 * the grades of every section are flattened into one list for the fragment; on failure, a flag
 * lets the button retry. The activity acts as the helper's GradeSource: setters store the chosen
 * code and name here, and the button submits only once a code is set.
 */
package cn.teltaren.qfd.login.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionMixBean;
import cn.teltaren.android.qtapplib.impl.grade.GradeChangeHelper;
import cn.teltaren.android.qtapplib.impl.grade.GradeSource;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.fragment.LoginBindSectionDataFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定年级: shown after login to a student who has no grade yet. The grid offers every grade;
 * the chosen one is saved to the profile, then the main screen opens.
 */
public class LoginBindSectionDataActivity extends LoginBaseActivity implements GradeSource, View.OnClickListener {
    /**
     * Created together with the activity, so createFragment (called from the base onCreate) and
     * the request callback share one instance.
     */
    private final LoginBindSectionDataFragment fragment = new LoginBindSectionDataFragment();
    private final GradeChangeHelper gradeChangeHelper = new GradeChangeHelper(this);
    private String gradeCode;
    private String gradeName;
    /**
     * Set only by a failed request and cleared when a new one starts, so a tap retries only after
     * a failure and never while a request is in flight.
     */
    private boolean gradesFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView submit = new TextView(this);
        submit.setId(R.id.login_bind_submit);
        submit.setText(R.string.sure);
        submit.setOnClickListener(this);
        // Added on top of the login layout and anchored bottom centre, after the base onCreate has
        // already set the content view.
        addContentView(submit, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        requestGrades();
    }

    private void requestGrades() {
        gradesFailed = false;
        gradeChangeHelper.requestGradeChange(this, this, new GradeChangeHelper.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                List<GradeBean> grades = new ArrayList<>();
                // Each section's grades are appended in order; for example, sections with 6 and 3
                // grades give one list of 9.
                for (SectionMixBean mix : (List<SectionMixBean>) object) {
                    grades.addAll(mix.getGrades());
                }
                fragment.setGrades(grades);
            }

            @Override
            public void onFailure(Object object) {
                gradesFailed = true;
            }
        });
    }

    @Override
    protected Fragment createFragment() {
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // A chosen grade takes priority, so a tap submits even if the last request failed. With no
        // grade and no failure, a tap does nothing.
        if (gradeCode != null) {
            submitGrade(this);
        } else if (gradesFailed) {
            requestGrades();
        }
    }

    @Override
    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    @Override
    public String getGradeName() {
        return gradeName;
    }

    @Override
    public void setGradeCode(String gradeCode) {
        this.gradeCode = gradeCode;
    }

    @Override
    public String getGradeCode() {
        return gradeCode;
    }

    @Override
    public void submitGrade(BaseActivity activity) {
        // The progress dialog is shown on the given activity before the helper submits.
        activity.showProgessDialog(R.string.common_note, R.string.common_loading);
        gradeChangeHelper.submitGrade(activity);
    }
}
