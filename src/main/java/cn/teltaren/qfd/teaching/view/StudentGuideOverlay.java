/*
 * Shows a one-time full-screen guide to a student over a parent layout and dismisses it when
 * either guide image is tapped. show adds the inflated guide only while the stored guide-shown
 * flag is false. The shared click handler then hides the hint layer, shows the fragment header,
 * removes the guide and stores the flag as true, so later calls to show do nothing.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.fragment.TeachingOneToManyPhoneFragment;

public class StudentGuideOverlay {
    private RelativeLayout parentLayout;
    private RelativeLayout hintLayer;
    private View guideView;
    private ImageView classButton;
    private ImageView classHint;
    private Context context;
    private TeachingOneToManyPhoneFragment fragment;

    public StudentGuideOverlay(Context context,
                               RelativeLayout parentLayout,
                               RelativeLayout hintLayer,
                               TeachingOneToManyPhoneFragment fragment) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.hintLayer = hintLayer;
        this.fragment = fragment;
    }

    /**
     * Each call made while the flag is false inflates and adds a new guide and replaces guideView,
     * so call it once per screen.
     */
    public void show() {
        if (!AccountPreferences.getInstance()
                .getStudentGuideShow()) {
            guideView = LayoutInflater.from(context).inflate(R.layout.student_oline_fragment_guide_layout, null);
            classButton = (ImageView) guideView.findViewById(R.id.guide_student_class_bt);
            classHint = (ImageView) guideView.findViewById(R.id.guide_student_class_hint);
            classButton.setOnClickListener(onGuideClick);
            classHint.setOnClickListener(onGuideClick);
            // Giving the root a listener makes it clickable, so taps elsewhere on the guide are
            // consumed; its id matches neither branch below, so they do nothing.
            guideView.setOnClickListener(onGuideClick);
            int[] location = new int[2];
            classButton.setX(location[0]);
            guideView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            parentLayout.addView(guideView);
        }
    }

    private View.OnClickListener onGuideClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.guide_student_class_bt || id == R.id.guide_student_class_hint) {
                hintLayer.setVisibility(View.GONE);
                fragment.showHeader("");
                // Removes only the view last stored in guideView.
                parentLayout.removeView(guideView);
                AccountPreferences.getInstance()
                        .setStudentGuideShow(true);
            }
        }
    };

}
