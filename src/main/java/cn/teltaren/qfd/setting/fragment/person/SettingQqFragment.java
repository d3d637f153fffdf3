/*
 * Edits the qqString value passed in the arguments and shows a live "length/MAX_LENGTH" counter.
 * On confirm it sends the text to SettingAccountInfoRighFragment and closes.
 */
package cn.teltaren.qfd.setting.fragment.person;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.view.ClearEditText;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingAccountInfoRighFragment;

public class SettingQqFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout backLayout;
    private TextView titleView;
    private View rootView;
    private TextView rightButton;
    private ClearEditText qqEdit;
    private TextView countView;
    private Bundle arguments;
    private static String TAG = SettingQqFragment.class.getName();
    /**
     * Used only to build the counter label; for example, 5 characters show "5/12".
     */
    private static final int MAX_LENGTH = 12;
    private String qqString;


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
        // With no arguments, qqString stays null and the field starts empty.
        if (arguments != null) {
            qqString = arguments.getString("qqString");
        }
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_qq_fragment, null,
                false);
        backLayout = (LinearLayout) rootView.findViewById(R.id.backView);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSplitFragment().getmBaseFragmentManager().finishFragment();//返回上一级页面
            }
        });
        titleView  = (TextView)rootView.findViewById(R.id.actionbar_title);
        titleView.setText("QQ修改");
        rightButton = (TextView) rootView.findViewById(R.id.actionbar_right_textButton);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("完成");
        rightButton.setOnClickListener(this);
        qqEdit = (ClearEditText)rootView.findViewById(R.id.setting_qq_edit_text);
        qqEdit.setText(qqString);
        countView = (TextView)rootView.findViewById(R.id.settings_qq_count);
        qqEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // onTextChanged receives the whole new text, so s.length() is the full length and
               // not just the changed span.
               countView.setText(s.length()+"/"+MAX_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the counter for the initial text, because setText ran before the watcher was added
        // and so did not update it.
        countView.setText(qqEdit.getText().toString().length()+"/"+MAX_LENGTH);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.actionbar_right_textButton){

            // There is no role or blank check here. After the sensitive-word check, the parent is
            // cast to SettingAccountInfoRighFragment and any text, even empty, is sent.
            if(StringUtils.isContainSensitive(getContext(),qqEdit.getText().toString())){
                return;
            }
            ((SettingAccountInfoRighFragment)getParentfragment()).updateQq(qqEdit.getText().toString());
            getSplitFragment().getmBaseFragmentManager().finishFragment();//返回上一级页面
        }
    }
}
