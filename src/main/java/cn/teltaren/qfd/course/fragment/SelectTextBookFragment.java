/*
 * Lets the user tick one or more textbook editions for a course's section and subject, with a
 * synthetic "全部教材版本" row at index 0 that stands for all of them. onCreate inflates the layout
 * once, wires the views, and loads editions only when the edit fragment's courseRequest holds both
 * a sectionId and a subjectId. The callback rebuilds the list with the all row first and re-ticks
 * rows from the stored textbook ids. Row clicks keep selectedCount and the index-0 row in step.
 * The done button returns the joined ids and names either to the edit fragment (pad) or as an
 * activity result (phone). The edit fragment has to be set before onCreate, because initData reads
 * it right away.
 */
package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.baseData.TextBookBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.BaseDataReq;
import cn.teltaren.android.qtapplib.http.api.response.baseData.TextBookResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.course.adapter.TextBookAdapter;
import cn.teltaren.qfd.course.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 选择教材版本
 */
public class SelectTextBookFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {
    @SuppressWarnings("unused")
    private static String TAG = SelectTextBookFragment.class.getName();
    /**
     * Built once in onCreate and returned by onCreateView, so the same view tree is reused.
     */
    private View rootView;
    private TextView rightButton;
    private ListView listView;

    /**
     * Shared with the adapter; once a load succeeds, index 0 is the all-editions row with id 0 and
     * the real editions follow.
     */
    private ArrayList<TextBookBean> textBooks = new ArrayList<TextBookBean>();
    private TextBookAdapter adapter;
    private EditCourseFragment editCourseFragment;
    /**
     * Counts ticked real editions only, from 0 to textBooks.size() - 1, and decides when the all
     * row is ticked automatically.
     */
    private int selectedCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the child fragment manager in the inherited fragmentManager field.
        fragmentManager = getChildFragmentManager();
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.course_select_fragment, null, false);

        // initView has to run before setListener, which uses rightButton, and initData runs last
        // so the adapter exists when results arrive.
        initView(rootView);
        setAdapter();
        setListener();
        initData();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.backView) {
            closePage();
        } else if (vid == R.id.actionbar_right_textButton) {
            confirmSelection();
        }
    }

    /**
     * 关闭页面
     */
    private void closePage() {
        // Pad builds pop this page from the split layout's manager; phone builds finish the
        // hosting activity.
        if (ProjectConfig.IS_PAD_PROJECT) {
            if (getSplitFragment() != null) {
                getSplitFragment().getmBaseFragmentManager().finishFragment();
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * 初始化视图及变量
     *
     * @param mainView
     */
    @Override
    public void initView(View mainView) {
        TextView title = (TextView) mainView.findViewById(R.id.actionbar_title);
        title.setText("适用教材版本");
        rightButton = (TextView) mainView.findViewById(R.id.actionbar_right_textButton);
        rightButton.setText("完成");
        rightButton.setVisibility(View.VISIBLE);

        listView = (ListView) mainView.findViewById(R.id.text_book_list_view);
        adapter = new TextBookAdapter(getContext(), textBooks);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextBookBean textBook = textBooks.get(position);
                // The row's new state is the opposite of its current one.
                boolean isChecked = !textBook.isSelected();

                // Row 0 acts as select-all. Example: 5 editions plus row 0 make 6 entries, so
                // ticking row 0 sets selectedCount to 5 and unticking it sets it to 0.
                if (position == 0) {
                    for (TextBookBean temp : textBooks) {
                        temp.setSelected(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                    selectedCount = isChecked ? (textBooks.size() - 1) : 0;
                } else {
                    // Only the tapped row's icon is updated directly; a full refresh happens only
                    // when row 0 changes too.
                    ImageView selectImageView = (ImageView) view.findViewById(R.id.select_image_view);
                    if (isChecked) {
                        textBook.setSelected(true);
                        selectImageView.setSelected(true);
                        selectedCount++;
                        // Ticking the last unticked edition also ticks row 0. Example: with 2
                        // editions the size is 3, and the second tick makes the count 2, which
                        // reaches 3 - 1.
                        if (selectedCount >= (textBooks.size() - 1)) {
                            textBooks.get(0).setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        textBook.setSelected(false);
                        selectImageView.setSelected(false);
                        selectedCount--;
                        // Unticking any edition means they are no longer all chosen, so row 0 is
                        // cleared.
                        if (textBooks.get(0).isSelected()) {
                            textBooks.get(0).setSelected(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // With either id missing no request is made and the list stays empty; both ids are parsed
        // as longs, so non-numeric text throws NumberFormatException.
        if (editCourseFragment.courseRequest.getSectionId() != null
                && editCourseFragment.courseRequest.getSubjectId() != null) {
            loadTextBooks(Long.parseLong(editCourseFragment.courseRequest.getSectionId()),
                    Long.parseLong(editCourseFragment.courseRequest.getSubjectId()));
        }
    }

    /**
     * Left empty because initView already attaches the adapter.
     */
    @Override
    public void setAdapter() {

    }

    /**
     * 设置监听器
     */
    @Override
    public void setListener() {
        rootView.findViewById(R.id.backView).setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * 加载教材版本列表
     *
     * @param sectionId
     * @param subjectId
     */
    private void loadTextBooks(long sectionId, long subjectId) {
        BaseDataReq baseReq = new BaseDataReq();
        baseReq.setSectionId(sectionId);
        baseReq.setSubjectId(subjectId);
        // Section and subject ids are wrapped in the project's request style before the call is
        // created.
        BaseRequestT<BaseDataReq> baeRequestT = new BaseRequestT<BaseDataReq>(ProjectConfig.REQUEST_STYLE, baseReq);

        Call<ResponseT<TextBookResp>> loadTextbookCall = BaseApiService.getService().getApiImp(BaseDataApi.class)
                .getTextbook(baeRequestT);

        // Shown before enqueue; both onSucceed and onCodeError hide it.
        showProgessDialog(R.string.common_note, R.string.common_loading);
        loadTextbookCall.enqueue(new BaseCallBackContext<TextBookResp, ResponseT<TextBookResp>>(SelectTextBookFragment.this, loadTextbookCall) {

            @Override
            public void onSucceed(ResponseT<TextBookResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                hidenProgessDialog();
                TextBookResp resp = response.getBizData();
                // If there is no bizData or no item list, the current rows stay and a
                // parse-failure toast is shown.
                if (resp != null && resp.items != null) {
                    // Clearing first means a repeated load does not duplicate rows.
                    textBooks.clear();

                    TextBookBean allTextBook = new TextBookBean();
                    // Id 0 becomes "0" as text, the value restoreSelection looks for and the one
                    // confirmSelection sends for all editions.
                    allTextBook.setId(0L);
                    allTextBook.setName("全部教材版本");
                    textBooks.add(allTextBook);

                    textBooks.addAll(resp.items);
                    // Ticks are restored before the refresh, so the first draw already shows them.
                    restoreSelection();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                hidenProgessDialog();
            }
        });
    }

    /**
     * 恢复教材版本列表中的选择状态
     */
    private void restoreSelection() {
        // With no stored ids, every bean keeps the state the response gave it and selectedCount is
        // left unchanged.
        if (editCourseFragment.courseRequest.getTextbookId() != null) {
            selectedCount = 0;
            // Stored ids are comma-separated, and trailing empty strings are dropped by split, so
            // "3,7," gives ["3", "7"].
            String[] ids = editCourseFragment.courseRequest.getTextbookId().split(",");
            if (ids != null) {
                // A leading "0" means every edition: all rows are ticked and the count is set to
                // the number of real editions.
                if (ids[0].equals("0")) {
                    for (TextBookBean bean : textBooks) {
                        bean.setSelected(true);
                    }
                    selectedCount = textBooks.size() - 1;
                } else {
                    // Otherwise a row is ticked when its id, turned to text, is in the list. A
                    // repeated id raises selectedCount again, and row 0 stays unticked even if
                    // every edition is listed.
                    for (TextBookBean bean : textBooks) {
                        bean.setSelected(false);
                        for (String id : ids) {

                            if (id.equals("" + bean.getId())) {
                                bean.setSelected(true);
                                selectedCount++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 确认选择
     */
    private void confirmSelection() {
        // If no load has succeeded the list is empty and the button does nothing.
        if (!textBooks.isEmpty()) {
            String selectedIds = "";
            String selectedNames = "";
            // When the all row is ticked, only id "0" and its name are sent.
            if (textBooks.get(0).isSelected()) {
                selectedIds = textBooks.get(0).getId() + "";
                selectedNames = textBooks.get(0).getName();
            } else {
                // Each ticked row is appended with a trailing comma, e.g. ids "3,7," and names to
                // match.
                for (TextBookBean textBook : textBooks) {
                    if (textBook.isSelected()) {
                        selectedIds = selectedIds + textBook.getId() + ",";
                        selectedNames = selectedNames + textBook.getName() + ",";
                    }
                }
            }

            // The ids are empty only when no row is ticked, and the page then stays open.
            if (selectedIds.equals("")) {
                ToastUtils.toastShort(getContext(), "请至少选择一个教材版本");
                return;
            }

            // On pad the result goes straight to the edit fragment before the page is popped;
            // without an edit fragment, nothing happens.
            if (ProjectConfig.IS_PAD_PROJECT) {
                if (editCourseFragment != null) {
                    editCourseFragment.setTextbook(selectedIds, selectedNames);
                    getSplitFragment().getmBaseFragmentManager().finishFragment();
                }
            } else {
                // On phone the result travels back as "TextBookId" and "TextBookName" extras on an
                // OK activity result.
                Intent intent = new Intent();
                intent.putExtra("TextBookId", selectedIds);
                intent.putExtra("TextBookName", selectedNames);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    public EditCourseFragment getEditCourseFragment() {
        return editCourseFragment;
    }

    /**
     * Has to be called before onCreate, because initData reads its courseRequest there without a
     * null check.
     */
    public void setEditCourseFragment(EditCourseFragment editCourseFragment) {
        this.editCourseFragment = editCourseFragment;
    }
}
