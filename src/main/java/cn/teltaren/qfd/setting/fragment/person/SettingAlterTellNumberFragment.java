/*
 * Edits a contact phone number passed in the "phone" argument. The confirm button validates the
 * number, hands it to the parent account fragment chosen by role, and then closes.
 */
package cn.teltaren.qfd.setting.fragment.person;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingAccountInfoRighFragment;
import cn.teltaren.qfd.setting.fragment.SettingAccountInfoRighTeacherFragment;

public class SettingAlterTellNumberFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout backLayout;
    private TextView titleView;
    private View rootView;
    private TextView rightButton;
    private Bundle arguments;
    private static String TAG = SettingAlterTellNumberFragment.class.getName();
    private EditText phoneEdit;
    private String phone;


    /**
     * Returns the view built in onCreate.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return rootView;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // With no arguments, phone stays null and the field starts empty.
        if (arguments != null) {
            phone = arguments.getString("phone");
        }
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_alter_tellno_fragment, null,
                false);
        backLayout = (LinearLayout) rootView.findViewById(R.id.backView);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSplitFragment().getmBaseFragmentManager().finishFragment();//返回上一级页面
            }
        });
        titleView  = (TextView)rootView.findViewById(R.id.actionbar_title);
        titleView.setText("联系手机号");
        phoneEdit = (EditText)rootView.findViewById(R.id.setting_alter_edit_id);
        phoneEdit.setText(phone);
        rightButton = (TextView) rootView.findViewById(R.id.actionbar_right_textButton);
        rightButton.setText(R.string.login_complete);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        //监听输入文字变化
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneEdit.getEditableText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.actionbar_right_textButton){
            // The raw, untrimmed text is checked and sent. An empty value shows a fixed message
            // and a value that fails isPhone shows phone_format_error; in both cases the screen
            // stays open.
            String tellNumber = phoneEdit.getText().toString();

            if(StringUtils.isEmpty(tellNumber)){
                showToast("手机号不能为空");
            }else if(!StringUtils.isPhone(tellNumber)){
                showToast(R.string.phone_format_error);
            }else{
                // Role 1 casts the parent to the teacher fragment, and roles 2 and 4 cast it to
                // SettingAccountInfoRighFragment. Any other role leaves the screen open, and a
                // parent of another type makes the cast throw ClassCastException.
                if(UserInfoHelper.getUserInfo().getRole()==1)
                {
                    ((SettingAccountInfoRighTeacherFragment)getParentfragment()).updatePhone(tellNumber);
                    getSplitFragment().getmBaseFragmentManager().finishFragment();//返回上一级页面
                }else if(UserInfoHelper.getUserInfo().getRole()==4||UserInfoHelper.getUserInfo().getRole()==2){
                    ((SettingAccountInfoRighFragment)getParentfragment()).updatePhone(tellNumber);
                    getSplitFragment().getmBaseFragmentManager().finishFragment();//返回上一级页面
                }
            }


        }
    }
}
