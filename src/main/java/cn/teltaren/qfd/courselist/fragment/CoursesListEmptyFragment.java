/*
 * Placeholder pane for an empty course list. Its view is inflated once in onCreate, and
 * onCreateView returns that same view. initViews picks the message by role: teachers see only the
 * text, while students also get a button that broadcasts a switch to main tab 0.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.qfd.courselist.R;

public class CoursesListEmptyFragment extends BaseFragment {
    private static String TAG=CoursesListEmptyFragment.class.getName();
    private TextView emptyText;
    private TextView emptyButton;
    private View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here so initViews can fill the view before onCreateView returns it.
        rootView = View.inflate(getBaseActivity(),R.layout.courselist_empty_layout,null);
       initViews(rootView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    public void initViews(View view){
        emptyText=(TextView) view.findViewById(R.id.courselist_empty_text);
        emptyButton= (TextView) view.findViewById(R.id.courselist_empty_bt);
        // The listener is attached for both roles, but the button is visible only to students.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BroadCastUtil.sendMainActivitySwitchTab(0);
            }
        });
        // Role 1 gets the teacher message with no button.
        if(UserInfoHelper.getUserInfo().getRole()== 1){
            emptyText.setText(R.string.courselist_empty_teacher);
            emptyButton.setVisibility(View.GONE);
        }else{
            emptyText.setText(R.string.courselist_empty_student);
            emptyButton.setVisibility(View.VISIBLE);
        }
    }
}
