/*
 * Runs the second registration step, where the user enters a real name, picks a grade inside one
 * school section and then picks a school. Every value is written into the UserRegisterInfo
 * singleton, which the other registration screens share. initData fetches the sections
 * asynchronously, and buildSectionViews then creates one row and one grade popup per section, kept
 * in lists that share the same index. Choosing a grade stores its id and name and locks the other
 * rows; the school picker and the Next button both require that id. Both back paths report the
 * registration fields gathered so far, and onResume refills the edit fields from the singleton.
 */
package cn.teltaren.qfd.login.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionMixBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.impl.SectionDataManager;
import cn.teltaren.android.qtapplib.impl.grade.GradeChangeHelper;
import cn.teltaren.android.qtapplib.model.RegisterReportModel;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.activity.LoginRegisterStepThreeActivity;
import cn.teltaren.qfd.login.activity.LoginRegisterStepTwoChooseSchoolActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks itself through the base fragment's listener wiring and also acts as a touch
 * listener that saves the typed name.
 */
public class LoginRegisterStepTwoFragment extends LoginBaseFragment implements View.OnTouchListener {

    private TextView nextButton;
    private EditText schoolEdit;
    private EditText usernameEdit;

    private ImageView backButton;
    private TextWatcher nameWatcher;
    /**
     * Null until the section fetch succeeds; entry i describes the row in sectionViews at i and
     * the popup in popupWindows at i.
     */
    private ArrayList<SectionMixBean> sections;
    private List<SectionItemHolder> sectionViews = new ArrayList<>();
    private List<PopupWindow> popupWindows = new ArrayList<>();

    /**
     * Vertical padding in pixels, read from dimen_02 in onCreate, used for both the popup content
     * and each grade option.
     */
    private int popupPadding = 0;

    private LinearLayout sectionLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records stage 4 in the shared register info; a successful Next click advances it to 5.
        UserRegisterInfo.getInstance().setState(4);
        popupPadding = (int) getResources().getDimension(
                R.dimen.dimen_02);
        // The layout is inflated once here into the base-class field rootView, before any view is
        // created.
        rootView = View.inflate(getBaseActivity(), R.layout.login_fragment_student_smsregister_two, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView(View view) {
        nextButton = (TextView) view.findViewById(R.id.login_btn_next);
        schoolEdit = (EditText) view.findViewById(R.id.login_btn_choose_school);
        usernameEdit = (EditText) view.findViewById(R.id.login_ed_username);
        backButton = (ImageView) view.findViewById(R.id.login_title_back);
        TextView text = (TextView) view.findViewById(R.id.login_title_text);
        text.setText("注册");
        sectionLayout = (LinearLayout) view.findViewById(R.id.login_section_layout);

        super.initView(view);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs on every handled click, so the trimmed name is saved as both real and nick name
        // before any navigation; onResume later restores it from the real name.
        UserRegisterInfo.getInstance().setRegisterRealName(usernameEdit.getText().toString().trim());
        UserRegisterInfo.getInstance().setRegisterNickName(usernameEdit.getText().toString().trim());
        if(R.id.login_btn_next == v.getId()){

            String userName = usernameEdit.getText().toString().trim();
            String schoolStr = schoolEdit.getText().toString().trim();
            // A name flagged by the sensitive-word check ends the click here without any toast
            // from this method.
            if (StringUtils.isContainSensitive(context, userName)) {
                return;
            }
            // Only the first failing check shows a toast, in this order: empty name, name of one
            // character (for example "A"), name format, empty school, then no grade id.
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(getBaseActivity(), R.string.username_null_error, Toast.LENGTH_SHORT).show();
            } else if (userName.length() <= 1) {
                Toast.makeText(getBaseActivity(), R.string.username_length_error, Toast.LENGTH_SHORT).show();
            } else if (!StringUtils.isRealNameMatcher(userName)) {
                Toast.makeText(getBaseActivity(), R.string.username_format_error, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(schoolStr)) {
                Toast.makeText(getBaseActivity(), R.string.school_null_error, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(UserRegisterInfo.getInstance().getRegisterGradeId())) {
                Toast.makeText(getBaseActivity(), R.string.section_null_error, Toast.LENGTH_SHORT).show();
            } else {
                RegisterReportModel.getInstance().reportRegisterStep6(1, "");
                UserRegisterInfo userInfo = UserRegisterInfo.getInstance();
                userInfo.setState(5);
                userInfo.setRegisterNickName(userName);
                userInfo.setRegisterRealName(userName);
                BaseActivity context = getBaseActivity();
                Intent intent = new Intent(context, LoginRegisterStepThreeActivity.class);
                // Request code 0 is step three and 1 is the school chooser; both are started on
                // the activity, so the results go to the activity.
                context.startActivityForResult(intent, 0);
            }
        } else if(R.id.login_btn_choose_school == v.getId()){
            // A school can only be chosen after a grade, because the grade id is still empty until
            // a grade option is clicked.
            if (TextUtils.isEmpty(UserRegisterInfo.getInstance().getRegisterGradeId())) {
                Toast.makeText(getBaseActivity(), R.string.section_null_error, Toast.LENGTH_SHORT).show();
            }else {
                BaseActivity context = getBaseActivity();
                Intent intent = new Intent(context, LoginRegisterStepTwoChooseSchoolActivity.class);
                context.startActivityForResult(intent, 1);
            }
        } else if(R.id.login_title_back == v.getId()){
            UserRegisterInfo userInfo = UserRegisterInfo.getInstance();
            // Reports a snapshot of the registration fields before leaving; the same report runs
            // for the system back key in onBackPressed.
            userInfo.setRegisterStartTime();
            String regPhone = userInfo.getRegisterPhone();
            String regCode = userInfo.getRegisterVerifyCode();
            String regSchoolCode = userInfo.getRegisterSchoolCode();
            String regSchoolName = userInfo.getRegisterSchoolName();
            String regProvinceName = userInfo.getRegisterProvinceName();
            String regAreaName = userInfo.getRegisterAreaName();
            String regClassName = userInfo.getRegisterGradeName();
            String regInviter = userInfo.getInviterPhone();
            RegisterReportModel.getInstance().reportRegistration(regPhone, regInviter, regCode, regProvinceName, regAreaName,
                    regSchoolCode, regSchoolName, regClassName);
            getBaseActivity().onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed(){
        // Back-key path, reporting the same fields as the title back button before deferring to
        // the base handling.
        UserRegisterInfo userInfo = UserRegisterInfo.getInstance();
        userInfo.setRegisterStartTime();
        String regPhone = userInfo.getRegisterPhone();
        String regCode = userInfo.getRegisterVerifyCode();
        String regSchoolCode = userInfo.getRegisterSchoolCode();
        String regSchoolName = userInfo.getRegisterSchoolName();
        String regProvinceName = userInfo.getRegisterProvinceName();
        String regAreaName = userInfo.getRegisterAreaName();
        String regClassName = userInfo.getRegisterGradeName();
        String regInviter = userInfo.getInviterPhone();
        RegisterReportModel.getInstance().reportRegistration(regPhone, regInviter, regCode, regProvinceName, regAreaName,
                regSchoolCode, regSchoolName, regClassName);
        return super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Saves the name on touch and returns false, so the event is not consumed and the view
        // still handles it.
        UserRegisterInfo.getInstance().setRegisterRealName(usernameEdit.getText().toString().trim());
        UserRegisterInfo.getInstance().setRegisterNickName(usernameEdit.getText().toString().trim());
        return false;
    }


    /**
     * Builds the dropdown for one section's grades, with a fixed width from dimen_100 and a height
     * that wraps its options.
     */
    public PopupWindow createPopup(final SectionItemHolder holder, List<GradeBean> grades) {

        View popupView = View.inflate(getActivity(), R.layout.courseslist_return_coin_dialog_content, null);
        LinearLayout contentSelect = (LinearLayout) popupView.findViewById(R.id.courseslist_return_coin__content_linearlayout);
        contentSelect.setPadding(0, popupPadding, 0, popupPadding);
        // Clears any children from the inflated layout so the list holds only the grade options
        // added below.
        contentSelect.removeAllViews();

        final PopupWindow popupWindow = new PopupWindow(popupView);
        // A background drawable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth((int) getResources().getDimension(R.dimen.dimen_100));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        addGradeOptions(contentSelect, holder, grades);
        return popupWindow;
    }

    @Override
    public void initData() {
        loadSections(context, this, new GradeChangeHelper.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // The fetch result is cast without a check; rows and popups are built only on
                // success.
                sections = (ArrayList<SectionMixBean>) object;
                buildSectionViews(sections);
            }

            // On failure no section rows exist, so no grade can be chosen and both Next and the
            // school field keep showing section_null_error.
            @Override
            public void onFailure(Object object) {


            }
        });
    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void setListener() {
        schoolEdit.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Strips emoji from the name as it is typed. The watcher detaches itself before
                // setText, so the rewrite does not trigger it again.
                if (usernameEdit != null && !TextUtils.isEmpty(editable.toString())) {
                    String tmp = StringUtils.filterEmoji(editable.toString());
                    usernameEdit.removeTextChangedListener(this);
                    int pos = usernameEdit.getSelectionStart();
                    if (!editable.toString().equals(tmp)) {
                        // Moves the cursor back by the number of removed characters, e.g. text of
                        // length 7 with the cursor at 7 filtered to length 5 gives 5, never below
                        // 0.
                        pos = Math.max(0, pos - (editable.length() - tmp.length()));
                        usernameEdit.setText(tmp);
                    }
                    usernameEdit.addTextChangedListener(nameWatcher);
                    // Clamped to the current length so setSelection never gets a position past the
                    // end of the text.
                    usernameEdit.setSelection(Math.min(pos, usernameEdit.length()));
                }
            }
        };
        usernameEdit.addTextChangedListener(nameWatcher);

    }

    @Override
    public void onResume() {
        super.onResume();
        UserRegisterInfo userInfo = UserRegisterInfo.getInstance();
        // Refills both fields from the singleton, so a school chosen in the chooser activity shows
        // up on return; the checks cover calls before initView.
        if (schoolEdit != null) {
            schoolEdit.setText(userInfo.getRegisterSchoolName());
        }
        if (usernameEdit != null) {
            usernameEdit.setText(userInfo.getRegisterRealName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open grade popup before the views it is anchored to are torn down.
        dismissPopups();
        super.onDestroyView();
    }


    /**
     * Views of one section row: the whole row, its label showing the section or chosen grade name,
     * and its clear icon.
     */
    class SectionItemHolder {
        public View itemView;
        public TextView sectionLabel;
        public ImageView clearButton;
    }


    /**
     * Undoes a grade choice: every row gets back its section name, is unselected, enabled and
     * hides its clear icon, and the grade id and name and the school text are emptied. Relies on
     * sections and sectionViews having matching indices.
     */
    private void clearSelection() {
        for (int i = 0; i < sectionViews.size(); i++) {
            sectionViews.get(i).sectionLabel.setText(sections.get(i).getSectionName());
            sectionViews.get(i).sectionLabel.setSelected(false);
            sectionViews.get(i).itemView.setEnabled(true);
            sectionViews.get(i).clearButton.setVisibility(View.INVISIBLE);
        }

        UserRegisterInfo.getInstance().setRegisterGradeId("");
        UserRegisterInfo.getInstance().setRegisterGradeName("");
        schoolEdit.setText("");

    }

    /**
     * Resets every row label and marks them all selected with hidden clear icons, then marks only
     * the chosen row unselected, showing the grade name and its clear icon.
     */
    public void selectSection(TextView sectionLabel, ImageView clearButton, String selectedSection) {
        for (int i = 0; i < sectionViews.size(); i++) {
            sectionViews.get(i).sectionLabel.setText(sections.get(i).getSectionName());
            sectionViews.get(i).sectionLabel.setSelected(true);
            sectionViews.get(i).clearButton.setVisibility(View.INVISIBLE);
        }
        sectionLabel.setText(selectedSection);
        sectionLabel.setSelected(false);
        clearButton.setVisibility(View.VISIBLE);
    }

    private String getRegisterPhone() {
        return UserRegisterInfo.getInstance().getRegisterPhone();
    }

    private String getInviterPhone() {
        return UserRegisterInfo.getInstance().getInviterPhone();
    }

    private String getRegisterVerifyCode() {
        return UserRegisterInfo.getInstance().getRegisterVerifyCode();
    }

    private String getRegisterSchoolCode() {
        return UserRegisterInfo.getInstance().getRegisterSchoolCode();
    }

    private String getRegisterRealName() {
        return UserRegisterInfo.getInstance().getRegisterRealName();
    }

    private String getRegisterGradeName() {
        return UserRegisterInfo.getInstance().getRegisterGradeName();
    }

    /**
     * 加载年级
     */

    public void loadSections(Context context, BaseContextInterface baseContext, final GradeChangeHelper.ResultCallback callback) {
        // A new manager is made per call; the callback may be null, and on failure it receives
        // null instead of the failure object.
        SectionDataManager dataManager = new SectionDataManager(context, baseContext, null);
        dataManager.fetchSectionsWithCallback(context, baseContext, new SectionDataManager.LoadCallback() {
            @Override
            public void onSuccess(Object object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onFailure(Object object) {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
    }


    private void buildSectionViews(ArrayList<SectionMixBean> sections) {

        // Builds the rows first, then one popup per row, then the listeners; all three loops use
        // the same index, and this.sections is the list passed in from initData.
        for (int i = 0; i < sections.size(); i++) {
            SectionItemHolder holder = createSectionView(sections.get(i).getSectionName());
            sectionViews.add(holder);
            sectionLayout.addView(holder.itemView);
        }

        for (int i = 0; i < sectionViews.size(); i++) {
            popupWindows.add(createPopup(sectionViews.get(i), this.sections.get(i).getGrades()));
        }

        // Each row click closes any open popup first, so at most one grade list shows, then drops
        // that row's list below its label.
        for (int i = 0; i < sectionViews.size(); i++) {

            final int index = i;
            sectionViews.get(i).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopups();
                    popupWindows.get(index).setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popupWindows.get(index).showAsDropDown(sectionViews.get(index).sectionLabel);
                }
            });

            // Any row's clear icon resets all rows, not only its own.
            sectionViews.get(i).clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelection();
                }
            });
        }
    }

    /**
     * Inflates one section row and fills its holder; the row is not yet attached or given
     * listeners.
     */
    private SectionItemHolder createSectionView(String sectionName) {
        View sectionView = View.inflate(getActivity(), R.layout.login_register_choose_section_item, null);
        SectionItemHolder holder = new SectionItemHolder();

        holder.itemView = sectionView;
        holder.sectionLabel = (TextView) sectionView.findViewById(R.id.login_section);
        holder.clearButton = (ImageView) sectionView.findViewById(R.id.login_clear);

        holder.sectionLabel.setText(sectionName);
        return holder;
    }

    private void addGradeOptions(ViewGroup contentSelect, final SectionItemHolder holder, List<GradeBean> grades) {
        // Adds one option per grade with a divider between options and none after the last, e.g. 3
        // grades give 3 options and 2 dividers.
        for (int i = 0; i < grades.size(); i++) {
            final GradeBean grade = grades.get(i);

            final TextView gradeView = new TextView(getActivity());
            gradeView.setText(grade.getName());
            gradeView.setPadding(0, popupPadding, 0, popupPadding);
            gradeView.setGravity(Gravity.CENTER_HORIZONTAL);
            gradeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric id is stored as text, e.g. 7 becomes "7"; a non-empty id is what
                    // Next and the school field check for.
                    UserRegisterInfo.getInstance().setRegisterGradeId("" + grade.getId());
                    UserRegisterInfo.getInstance().setRegisterGradeName(grade.getName());
                    gradeView.setText(grade.getName());
                    selectSection(holder.sectionLabel, holder.clearButton, grade.getName());
                    dismissPopups();
                    // Disables every row, then re-enables the chosen one, so only that row can
                    // reopen its list until a clear resets them.
                    for (int j = 0; j < sectionViews.size(); j++) {
                        sectionViews.get(j).itemView.setEnabled(false);
                    }
                    holder.itemView.setEnabled(true);
                }
            });
            contentSelect.addView(gradeView);
            if (i < grades.size() - 1) {
                TextView cutline = new TextView(getActivity());
                cutline.setBackgroundColor(ContextCompat.getColor(getActivity(),
                        R.color.course_manage_cutline));
                // Divider is 1 pixel high with negative side margins of 10 pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMargins(-10, 0, -10, 0);
                cutline.setLayoutParams(layoutParams);
                contentSelect.addView(cutline);
            }
        }
    }


    /**
     * Closes every popup that exists and is showing; closing one that is not showing is skipped.
     */
    private void dismissPopups() {
        for (int i = 0; i < popupWindows.size(); i++) {
            PopupWindow popup = popupWindows.get(i);
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

}
