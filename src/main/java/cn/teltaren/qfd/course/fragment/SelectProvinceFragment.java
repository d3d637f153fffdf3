/*
 * Lets the user tick one or more provinces for a course, with a synthetic "全国" row at index 0 that
 * stands for all of them. onCreate inflates the layout once, wires the views and buttons, then
 * requests the province list. The network callback rebuilds the list with the "全国" row first and
 * re-ticks rows from the province codes already held in the edit fragment's courseRequest. Row
 * clicks keep selectedCount and the index-0 row in step. The done button joins the ticked codes
 * and names and returns them, either straight to the edit fragment on pad builds or as an activity
 * result on phone builds. setEditCourseFragment has to be called before the load response arrives,
 * because restoring the ticks reads it without a null check.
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

import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.AreaReq;
import cn.teltaren.android.qtapplib.http.api.response.baseData.ProvinceResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.course.adapter.ProvinceAdapter;
import cn.teltaren.qfd.course.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 选择适用地区
 */
public class SelectProvinceFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {
    @SuppressWarnings("unused")
    private static String TAG = SelectProvinceFragment.class.getName();
    /**
     * Built once in onCreate and handed back by onCreateView, so the same view tree is reused each
     * time the view is created.
     */
    private View rootView;
    private TextView rightButton;
    private ListView listView;

    /**
     * Shared with the adapter, so changes show after notifyDataSetChanged; once a load succeeds,
     * index 0 is the "全国" row and the real provinces follow.
     */
    private ArrayList<ProvinceBean> provinces = new ArrayList<ProvinceBean>();
    private ProvinceAdapter adapter;
    private EditCourseFragment editCourseFragment;
    /**
     * Counts ticked real provinces only, leaving out the index-0 row, so it runs from 0 to
     * provinces.size() - 1; it decides when the "全国" row is ticked automatically.
     */
    private int selectedCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is inflated here; the view made in onCreate is returned, so initView and the
        // listener setup run once per instance.
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the child fragment manager in the inherited fragmentManager field for the base
        // class to use.
        fragmentManager = getChildFragmentManager();
        // Inflated without a parent because onCreate runs before any container is known.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.course_select_fragment, null, false);

        // Order matters: initView assigns rightButton and listView, which setListener uses, and
        // initData runs last so the request starts only after the adapter exists.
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
        // On pad builds this page sits in a split layout and is popped from its fragment manager;
        // on phone builds it owns an activity, so closing finishes that activity.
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
        title.setText("适用地区");
        rightButton = (TextView) mainView.findViewById(R.id.actionbar_right_textButton);
        rightButton.setText("完成");
        rightButton.setVisibility(View.VISIBLE);

        listView = (ListView) mainView.findViewById(R.id.text_book_list_view);
        adapter = new ProvinceAdapter(getContext(), provinces);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProvinceBean province = provinces.get(position);
                // The row's new state after this tap is the opposite of its current one.
                boolean isChecked = !province.isSelected();

                // Row 0 acts as select-all: every row, itself included, takes the new state.
                // Example: 34 provinces plus row 0 make 35 entries, so ticking row 0 sets
                // selectedCount to 34 and unticking it sets it to 0.
                if (position == 0) {
                    for (ProvinceBean textBook : provinces) {
                        textBook.setSelected(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                    selectedCount = isChecked ? (provinces.size() - 1) : 0;
                } else {
                    // Only the tapped row's icon is updated directly; a full refresh is needed
                    // only when row 0 also changes.
                    ImageView selectImageView = (ImageView) view.findViewById(R.id.select_image_view);
                    if (isChecked) {
                        province.setSelected(true);
                        selectImageView.setSelected(true);
                        selectedCount++;
                        // Ticking the last unticked province also ticks row 0. Example: with 3
                        // provinces the size is 4, and the third tick makes the count 3, which
                        // reaches 4 - 1.
                        if (selectedCount >= (provinces.size() - 1)) {
                            provinces.get(0).setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        province.setSelected(false);
                        selectImageView.setSelected(false);
                        selectedCount--;
                        // Once any province is unticked they are no longer all selected, so row 0
                        // is cleared and the list redrawn.
                        if (provinces.get(0).isSelected()) {
                            provinces.get(0).setSelected(false);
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
        loadProvinces();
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
     * 加载省份列表
     */
    private void loadProvinces() {
        AreaReq areaReq = new AreaReq();
        areaReq.setAreaCode("0");
        areaReq.setIsAll(0);
        BaseRequestT<AreaReq> baeRequestT = new BaseRequestT<AreaReq>(ProjectConfig.REQUEST_STYLE, areaReq);

        // The request is built from fixed parameters and wrapped with the project's request style
        // before the call is created.
        Call<ResponseT<ProvinceResp>> loadProvinceCall = BaseApiService.getService().getApiImp(BaseDataApi.class)
                .getAreaByCode(baeRequestT);

        // The dialog is shown before enqueue, and both onSucceed and onCodeError hide it.
        showProgessDialog(R.string.common_note, R.string.common_loading);
        loadProvinceCall.enqueue(new BaseCallBackContext<ProvinceResp, ResponseT<ProvinceResp>>(SelectProvinceFragment.this, loadProvinceCall) {

            @Override
            public void onSucceed(ResponseT<ProvinceResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                hidenProgessDialog();
                ProvinceResp resp = response.getBizData();
                // If there is no bizData or no item list, the current rows stay as they are and a
                // parse-failure toast is shown.
                if (resp != null && resp.items != null) {
                    // Clearing first means a repeated load does not duplicate rows.
                    provinces.clear();

                    ProvinceBean allCountry = new ProvinceBean();
                    // Code "0" is the value restoreSelection looks for and the one
                    // confirmSelection sends when the whole country is chosen.
                    allCountry.setProvinceCode("0");
                    allCountry.setProvinceName("全国");
                    provinces.add(allCountry);

                    provinces.addAll(resp.items);
                    // Ticks are restored after the list is rebuilt and before the refresh, so the
                    // first draw already shows them.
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
     * 恢复省份列表中的选择状态
     */
    private void restoreSelection() {
        // With no stored codes, every bean keeps the state the response gave it and selectedCount
        // is left unchanged.
        if (editCourseFragment.courseRequest.getProvinceCode() != null) {
            selectedCount = 0;
            // The stored value is comma-separated, and Java's split drops trailing empty strings,
            // so "11,12," gives ["11", "12"].
            String[] codes = editCourseFragment.courseRequest.getProvinceCode().split(",");
            if (codes != null) {
                // A leading "0" means the whole country: every row is ticked and selectedCount is
                // set to the number of real provinces.
                if (codes[0].equals("0")) {
                    for (ProvinceBean bean : provinces) {
                        bean.setSelected(true);
                    }
                    selectedCount = provinces.size() - 1;
                } else {
                    // Otherwise each row is ticked if its code appears in the list. A code listed
                    // twice raises selectedCount twice, and row 0 is not ticked even when every
                    // province is listed.
                    for (ProvinceBean bean : provinces) {
                        bean.setSelected(false);
                        for (String code : codes) {

                            if (code.equals(bean.getProvinceCode())) {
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
        // If no load has succeeded yet the list is empty and the button does nothing.
        if (!provinces.isEmpty()) {
            String selectedCodes = "";
            String selectedNames = "";
            // When row 0 is ticked, only "0" and "全国" are sent instead of listing every province.
            if (provinces.get(0).isSelected()) {
                selectedCodes = provinces.get(0).getProvinceCode();
                selectedNames = provinces.get(0).getProvinceName();
            } else {
                // Each ticked row is appended with a trailing comma, e.g. "11,12,"; the trailing
                // comma is kept in both strings.
                for (ProvinceBean textBook : provinces) {
                    if (textBook.isSelected()) {
                        selectedCodes = selectedCodes + textBook.getProvinceCode() + ",";
                        selectedNames = selectedNames + textBook.getProvinceName() + ",";
                    }
                }
            }

            // The strings are empty only when no row is ticked, and the page then stays open.
            if (selectedCodes.equals("")) {
                ToastUtils.toastShort(getContext(), "请至少选择一个省份");
                return;
            }

            // On pad the result goes straight to the edit fragment before the page is popped; if
            // no edit fragment is set, nothing happens.
            if (ProjectConfig.IS_PAD_PROJECT) {
                if (editCourseFragment != null) {
                    editCourseFragment.setProvince(selectedCodes, selectedNames);
                    getSplitFragment().getmBaseFragmentManager().finishFragment();
                }
            } else {
                // On phone the result travels back as "ProvinceCode" and "ProvinceName" extras on
                // an OK activity result.
                Intent intent = new Intent();
                intent.putExtra("ProvinceCode", selectedCodes);
                intent.putExtra("ProvinceName", selectedNames);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    public EditCourseFragment getEditCourseFragment() {
        return editCourseFragment;
    }

    /**
     * Has to be set before the load response arrives, because restoreSelection reads its
     * courseRequest.
     */
    public void setEditCourseFragment(EditCourseFragment editCourseFragment) {
        this.editCourseFragment = editCourseFragment;
    }
}
