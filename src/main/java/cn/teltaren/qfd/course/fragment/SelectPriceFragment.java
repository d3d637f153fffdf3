/*
 * Lets the user pick a course price from a list loaded from the server and writes the choice back
 * into an EditCourseFragment. The view is built in onCreate, and onCreateView only returns it.
 * setEditCourseFragment must be called before the price list arrives, because the success callback
 * reads the current price from that fragment and an item tap writes the new price to it. After a
 * pick or the back button, the fragment leaves through the split container's back handling in the
 * pad build, or by finishing its activity otherwise.
 */
package cn.teltaren.qfd.course.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.response.schedule.PriceResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.PriceAdapter;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Retrofit;

public class SelectPriceFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {

    private static String TAG = SelectPriceFragment.class.getName();

    private View rootView = null;
    private ListView priceListView;
    private PriceAdapter priceAdapter;
    private ArrayList<Integer> prices = new ArrayList<Integer>();

    private EditCourseFragment editCourseFragment;

    private int selectedPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the child fragment manager in the field inherited from BaseFragment.
        fragmentManager = getChildFragmentManager();
        rootView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.course_select_fragment, null, false);
        initView(rootView);
        setAdapter();
        setListener();
        initData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backView) {
            goBack();
        }
    }

    private void goBack() {
        if (ProjectConfig.IS_PAD_PROJECT) {
            // In the pad build, when there is no split container, going back does nothing.
            if (getSplitFragment() != null) {
                getSplitFragment().onBackPressed();
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void initView(View findViewById) {
        TextView title = (TextView) findViewById.findViewById(R.id.actionbar_title);
        title.setText("设置价格");
        priceListView = (ListView) findViewById.findViewById(R.id.text_book_list_view);
        // The adapter shares the prices list, so refilling it and calling notifyDataSetChanged
        // redraws the rows.
        priceAdapter = new PriceAdapter(getContext(), prices, -1);
        priceListView.setAdapter(priceAdapter);
        priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Whole-number prices are written with two decimals, so a price of 120 becomes
                // "120.00". The tapped row is marked selected directly before the fragment
                // returns.
                editCourseFragment.setPrice(String.valueOf(prices.get(position)) + ".00");
                ImageView selectImageView = (ImageView) view.findViewById(R.id.select_image_view);
                selectImageView.setSelected(true);
                // Item clicks return the same way as the back button, following
                // ProjectConfig.IS_PAD_PROJECT.
                goBack();
            }
        });
    }

    @Override
    public void initData() {
        loadPriceList();
    }

    @Override
    public void setAdapter() {


    }

    @Override
    public void setListener() {
        rootView.findViewById(R.id.backView).setOnClickListener(this);
    }

    private void loadPriceList() {

        BaseRequestT<BaseReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        Call<ResponseT<PriceResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).getPriceList(UserInfoHelper.getToken(), request);
        // The dialog is shown before the call is enqueued, and it is hidden in both the success
        // and the error-code callbacks.
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<PriceResp, ResponseT<PriceResp>>(this, call) {
            @Override
            public void onSucceed(ResponseT<PriceResp> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                SelectPriceFragment.this.hidenProgessDialog();
                PriceResp priceResp = responseT.getBizData();
                // A missing body or price list shows a parse-failure toast and keeps the previous
                // list.
                if (priceResp != null && priceResp.getPrices() != null) {
                    prices.clear();
                    prices.addAll(priceResp.getPrices());
                    // The selection is applied before notifyDataSetChanged so that the first
                    // redraw already highlights the current price.
                    applyCurrentPrice();
                    priceAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String errCode, String errDesc) {
                super.onCodeError(errCode, errDesc);
                SelectPriceFragment.this.hidenProgessDialog();
            }

        });
    }

    /**
     * 选中当前课程价格
     */
    private void applyCurrentPrice() {
        // Reads the price already on the course request, parses it as a float, and truncates it to
        // an int for matching: "120.00" gives 120 and "99.9" gives 99. An empty string selects
        // nothing, and an unparseable one shows a toast and leaves the selection unchanged.
        String strprice = editCourseFragment.courseRequest.getPrice();
        if (!StringUtils.isEmpty(strprice)) {
            float price = 0;
            try {
                price = Float.parseFloat(strprice);
            } catch (Exception e) {
                ToastUtils.toastShort(getContext(), "课程价格异常");
                return;
            }
            priceAdapter.setSelectedPrice((int) price);
        }
    }

    public EditCourseFragment getEditCourseFragment() {
        return editCourseFragment;
    }

    public void setEditCourseFragment(EditCourseFragment editCourseFragment) {
        this.editCourseFragment = editCourseFragment;
    }

}
