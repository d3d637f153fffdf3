/*
 * Shows a grid of grades and records the one the user taps. onCreate inflates the layout and
 * initView looks up the grid. setGrades needs that grid, so it must run after initView. A tap
 * sends the grade's id and name to the hosting LoginBindSectionDataActivity, leaves only that
 * grade flagged as selected and redraws the grid. refresh redraws the current list without
 * rebuilding the adapter.
 */
package cn.teltaren.qfd.login.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.teltaren.android.qtapplib.adapter.BindSectionDataAdapter;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.activity.LoginBindSectionDataActivity;

import java.util.List;

public class LoginBindSectionDataFragment extends LoginBaseFragment {
    private GridView gridView;
    private BindSectionDataAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getBaseActivity(), R.layout.login_bind_section_data, null);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void setListener() {

    }

    /**
     * The adapter and the click listener share the same list. Selection is stored by mutating the
     * GradeBean flags in place, not in a separate field. The host activity must be a
     * LoginBindSectionDataActivity or the casts in the listener throw ClassCastException.
     */
    public void setGrades(final List<GradeBean> grades) {
        adapter = new BindSectionDataAdapter(getActivity(), grades);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((LoginBindSectionDataActivity) getActivity()).setGradeCode(String.valueOf(grades.get(position).getId()));
                ((LoginBindSectionDataActivity) getActivity()).setGradeName(grades.get(position).getName());
                // Clear the flag on every item so only the tapped grade stays selected.
                for (GradeBean grade : grades) {
                    grade.setIsSelected(false);
                }
                grades.get(position).setIsSelected(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initView(View t) {
        super.initView(t);
        gridView = (GridView) t.findViewById(R.id.login_bind_section_gridview);
    }

    /**
     * Does nothing until setGrades has created the adapter, so calling it early is harmless.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }
}
