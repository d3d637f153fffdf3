/*
 * Shows a multiple-choice list of the subjects passed in the intent extra "subjectList" and
 * pre-ticks the rows whose beans are checked. When the sure button is tapped, it copies each row's
 * tick back into the same beans and returns the list as the result under the same key. Row i
 * always stands for subjectList element i, so both loops depend on names being filled in list
 * order.
 */
package cn.teltaren.qfd.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.qfd.course.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目选择：takes the subjects of the section as the Parcelable ArrayList "subjectList", lets the
 * student tick the ones shown as tabs, and returns the same list with each checked flag set.
 */
public class ChooseSubjectActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<SubjectBean> subjectList;
    private ListView subjectListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_subject_activity);
        // The extra must be present, because the loop below iterates it directly.
        subjectList = getIntent().getParcelableArrayListExtra("subjectList");
        List<String> names = new ArrayList<String>();
        for (SubjectBean subject : subjectList) {
            names.add(subject.getName());
        }
        subjectListView = (ListView) findViewById(R.id.choose_subject_list);
        subjectListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // This must come after setAdapter, since ticks are set by position. Position i matches
        // bean i because names was built in list order.
        for (int i = 0; i < subjectList.size(); i++) {
            subjectListView.setItemChecked(i, subjectList.get(i).isChecked());
        }
        findViewById(R.id.choose_subject_sure_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row's tick is written back into its bean, so the caller gets the original beans
        // with isChecked updated. For example, ticking rows 0 and 2 of three gives true, false,
        // true.
        for (int i = 0; i < subjectList.size(); i++) {
            subjectList.get(i).setIsChecked(subjectListView.isItemChecked(i));
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("subjectList", subjectList);
        // RESULT_OK with an intent that carries the updated list, which the caller reads back
        // under "subjectList".
        setResult(RESULT_OK, intent);
        finish();
    }
}
