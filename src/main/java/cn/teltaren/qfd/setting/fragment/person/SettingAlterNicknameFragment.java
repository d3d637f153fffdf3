/*
 * Edits a nickname passed in the "name" argument, and on the confirm button hands the text to the
 * parent account fragment and closes. The parent is cast by role: role 1 to
 * SettingAccountInfoRighTeacherFragment, roles 2 and 4 to SettingAccountInfoRighFragment. The
 * fragment must therefore sit under the type that matches the user's role.
 */
package cn.teltaren.qfd.setting.fragment.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.LimiteTextWatcher;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.view.ClearEditText;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingAccountInfoRighFragment;
import cn.teltaren.qfd.setting.fragment.SettingAccountInfoRighTeacherFragment;

public class SettingAlterNicknameFragment  extends BaseFragment implements View.OnClickListener{

    private LinearLayout backLayout;
    private TextView titleView;
    private View rootView;
    private TextView rightButton;
    private Bundle arguments;
    private static String TAG = SettingAlterNicknameFragment.class.getName();
    private ClearEditText nicknameEdit;
    private String nickname;


    /**
     * Returns the view inflated in onCreate; nothing is inflated here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return rootView;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // With no arguments, nickname stays null and the field starts empty.
        if (arguments != null) {
            nickname = arguments.getString("name");
        }
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_alter_nickname_fragment, null,
                false);
        backLayout = (LinearLayout) rootView.findViewById(R.id.backView);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSplitFragment().getmBaseFragmentManager().finishFragment();//返回上一级页面
            }
        });
        titleView  = (TextView)rootView.findViewById(R.id.actionbar_title);
        titleView.setText("昵称修改");

        rightButton = (TextView) rootView.findViewById(R.id.actionbar_right_textButton);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("完成");
        rightButton.setOnClickListener(this);
        nicknameEdit = (ClearEditText)rootView.findViewById(R.id.setting_alter_edit_id);
        nicknameEdit.setText(nickname);
        // The limit 20 is passed to the watcher and also formatted into the hint, so both must
        // change together.
        nicknameEdit.addTextChangedListener(new LimiteTextWatcher(nicknameEdit,20,String.format(getResources().getString(R.string.nick_name_limint_hint),20), null));
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.actionbar_right_textButton){
            // Sensitive text or a blank trimmed nickname returns without closing. Trimming is used
            // only for the blank check; the untrimmed text is what gets sent.
            if(StringUtils.isContainSensitive(getContext(),nicknameEdit.getText().toString())){
                return;
            }
            if(nicknameEdit.getText().toString().trim().isEmpty()){
                return;
            }
            // A role other than 1, 2 or 4 does nothing and leaves the screen open. A parent of the
            // wrong type makes the cast throw ClassCastException.
            if(UserInfoHelper.getUserInfo().getRole()==1)
            {
                ((SettingAccountInfoRighTeacherFragment)getParentfragment()).updateNickname(nicknameEdit.getText().toString());
                getSplitFragment().getmBaseFragmentManager().finishFragment();//返回上一级页面
            }else if(UserInfoHelper.getUserInfo().getRole()==4||UserInfoHelper.getUserInfo().getRole()==2){
                ((SettingAccountInfoRighFragment)getParentfragment()).updateNickname(nicknameEdit.getText().toString());
                getSplitFragment().getmBaseFragmentManager().finishFragment();//返回上一级页面
            }

        }
    }
}
