/*
 * Lets a registering user pick a school by typed name or browse provinces and open a city list.
 * Typing is debounced through the handler into a paged school search, and scrolling to the bottom
 * asks for the next page while isLastPage acts as a lock. An empty box, or a first page with no
 * matches, leads to the province list: ProvinceDataLoader is given provincesBackup, and handler
 * message 2 copies it into provinces. Choosing a school writes it into UserRegisterInfo and
 * finishes the activity; choosing a province opens the city fragment with that province's areas.
 */
package cn.teltaren.qfd.login.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.CityBean;
import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.android.qtapplib.bean.baseData.SchoolBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SchoolResp;
import cn.teltaren.android.qtapplib.impl.ProvinceDataLoader;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.impl.UserAccountService;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.ClickSpan;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.OnScrollListenerImpl;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.activity.LoginBaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginRegisterStepTwoChooseSchoolOrProvinceFragment extends LoginBaseFragment {

    private RelativeLayout layoutContainer;
    private RelativeLayout layoutDefault;
    private RelativeLayout layoutSchoolResult;
    private RelativeLayout layoutNotFound;
    /**
     * The three state panels in the order default, school result, not found; showOnly hides each
     * of them before revealing one, so initView must fill the array before its first showOnly
     * call.
     */
    private RelativeLayout[] layoutArray = new RelativeLayout[3];

    private ArrayList<ProvinceBean> provinces = new ArrayList<>();
    /**
     * A separate list, not an alias of provinces: clone copies the still empty list at
     * construction. It is handed to ProvinceDataLoader and copied into provinces by message 2 only
     * when non-empty.
     */
    private ArrayList<ProvinceBean> provincesBackup = (ArrayList<ProvinceBean>)provinces.clone();
    private List<SchoolBean> schools = new ArrayList<>();
    /**
     * Read when message 1 is handled, not when it is posted, so a delayed search uses the latest
     * text; the scroll listener pages only while it is non-empty.
     */
    private String searchKeyword;
    /**
     * Bundle keys for the city fragment's arguments, one for the province and one for its area
     * list.
     */
    private String provinceKey = "provinceKey";
    private String provincesListKey = "provincesListKey";

    private final int pageSize = 20;
    private final int firstPage = 1;
    /**
     * Page size actually sent with each search; every text change and every clear reset it to
     * pageSize.
     */
    private int currentPageSize = 20;
    private int currentPage = firstPage;
    /**
     * Paging lock and last-page flag in one: at 0 the scroll listener may request a page, it sets
     * 1 before posting, and each successful response overwrites it with SchoolResp.isLast, so only
     * a response marked last keeps paging shut.
     */
    private int isLastPage = 0;
    private final int stateDefault = 1;
    private final int stateResult = 2;
    private final int stateEmpty = 3;

    private OnScrollListenerImpl scrollListener;
    /**
     * Created with no Looper argument, so it runs on the thread that built the fragment. Code 1
     * searches searchKeyword at the page in obj, code 2 refreshes provinces and switches lists by
     * the Boolean in obj, and code 3 only dismisses the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 根据输入框中文本查询学校
                    requestSchools(searchKeyword, (int) msg.obj);
                    break;
                case 2: // 切换列表
                    // An empty backup leaves provinces as it was, so an empty load does not wipe a
                    // list already shown.
                    if((provincesBackup != null) && (provincesBackup.size() > 0)){
                        provinces.clear();
                        provinces.addAll(provincesBackup);
                    }
                    switchList((boolean)msg.obj);
                    hidenProgessDialog();
                    break;
                case 3:
                    hidenProgessDialog();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getBaseActivity(), R.layout.login_fragment_student_choose_school_one, null);
    };

    private RelativeLayout resultLayout;
    private TextView tvResultRight, tvResultOne, tvNotFound;
    private EditText searchEditText;
    private ImageView btnClean;
    private TextView btnCancel;
    private ListView schoolListView,provinceListView;

    @Override
    public void initView(View view) {
        layoutContainer = (RelativeLayout) view.findViewById(R.id.login_tv_show_result_tools);
        layoutDefault = (RelativeLayout) view.findViewById(R.id.login_tv_show_result_tools1);
        layoutSchoolResult = (RelativeLayout) view.findViewById(R.id.login_tv_show_result_tools2);
        layoutNotFound = (RelativeLayout) view.findViewById(R.id.login_tv_show_result_tools3);
        layoutArray[0] = layoutDefault;
        layoutArray[1] = layoutSchoolResult;
        layoutArray[2] = layoutNotFound;
        // Must stay after the three array assignments, since showOnly walks layoutArray.
        showOnly(layoutDefault);
        btnCancel = (TextView) view.findViewById(R.id.login_btn_cancel);
        schoolListView = (ListView) view.findViewById(R.id.seting_recyclerView_school);
        provinceListView = (ListView) view.findViewById(R.id.seting_recyclerView_province);
        searchEditText = (EditText) view.findViewById(R.id.login_ed_search);
        resultLayout = (RelativeLayout) view.findViewById(R.id.login_result);
        tvResultRight = (TextView) view.findViewById(R.id.login_result_right);
        btnClean = (ImageView) view.findViewById(R.id.login_btn_clean);
        tvResultOne = (TextView) view.findViewById(R.id.login_tv_show_result1);
        tvNotFound = (TextView) view.findViewById(R.id.login_tv_show_result3);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        // The search box gets focus at once so the user can start typing without tapping it.
        searchEditText.requestFocus();
        super.initView(view);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.login_btn_cancel == id) {
            getBaseActivity().finish();
        } else if (R.id.login_result_right == id) {
            // Clearing first means the list switch that follows the province load shows an empty
            // school list.
            schools.clear();
            loadSchoolsByName();
        } else if (R.id.login_btn_clean == id) {
            // Resets paging to page 1. setText("") fires onTextChanged with empty text, which
            // posts the switch to the province list and shows the default panel; blanking
            // searchKeyword afterwards stops the scroll listener from paging.
            schools.clear();
            isLastPage = 0;
            searchEditText.setText("");
            searchKeyword = "";
            currentPageSize = pageSize;
            currentPage = firstPage;
        }
    }

    private void showOnly(RelativeLayout layout){
        // Forced visible because loadSchoolsByName may have set the container GONE.
        layoutContainer.setVisibility(View.VISIBLE);
        for(int i = 0;i < layoutArray.length;++ i){
            layoutArray[i].setVisibility(View.INVISIBLE);
        }
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setAdapter() {
        // Both adapters read the fragment's schools and provinces lists directly, so every change
        // to those lists needs a notifyDataSetChanged, which onSuccess and switchList perform.
        schoolAdapter = new SchoolAdapter();
        schoolListView.setAdapter(schoolAdapter);

        provinceAdapter = new ProvinceAdapter();
        provinceListView.setAdapter(provinceAdapter);
    }

    @Override
    public void setListener() {
        btnCancel.setOnClickListener(this);
        tvResultRight.setOnClickListener(this);
        btnClean.setOnClickListener(this);
        scrollListener = new OnScrollListenerImpl(getActivity(), new OnScrollListenerImpl.OnScrollListenerCallBack() {
            @Override
            public void onScrollCallBack(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚动到底部
                if (!TextUtils.isEmpty(searchKeyword) && ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0)) {
                    // Setting 1 before posting stops repeated bottom callbacks from queueing the
                    // same page. For example, with 20 rows, firstVisibleItem 12 and
                    // visibleItemCount 8 give 20 == totalItemCount, so page 2 is posted.
                    if (isLastPage == 0) {
                        isLastPage = 1;
                        currentPage = currentPage + 1;
                        Message msg = Message.obtain();
                        msg.obj = currentPage;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onScrollStateChangedCallBack(AbsListView view, int scrollState) {

            }

        });
        // One listener serves both lists, so the keyword check above decides whether any paging
        // happens.
        schoolListView.setOnScrollListener(scrollListener);
        provinceListView.setOnScrollListener(scrollListener);
        schoolListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    KeyboardUtil.closeKeyboard(getActivity());
                }
                // Returning false leaves the touch to the ListView so scrolling and item clicks
                // still work; only the initial ACTION_DOWN closes the keyboard.
                return false;
            }
        });
        provinceListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    KeyboardUtil.closeKeyboard(getActivity());
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit restarts paging at page 1 with the default size.
                isLastPage = 0;
                currentPageSize = pageSize;
                currentPage = firstPage;
                if (TextUtils.isEmpty(s.toString())) {
                    // Dropping a queued search stops a debounced request from firing after the box
                    // was emptied.
                    handler.removeMessages(1);
                    showProvinceList();
                    showOnly(layoutDefault);
                } else {
                    searchKeyword = s.toString();
                    // Debounce: each keystroke removes the pending search and list switch, so only
                    // text left unchanged for 1000 ms reaches requestSchools, always for
                    // firstPage.
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    Message msg = Message.obtain();
                    msg.obj = currentPage;
                    msg.what = 1;
                    handler.sendMessageDelayed(msg, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending search and list-switch messages would otherwise run against a destroyed view.
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (scrollListener != null) {
            scrollListener.clean();
        }
        callback = null;
    }

    private void requestSchools(String keyword, final int page) {
        // page is final so the callbacks can tell which request answered; currentPageSize is read
        // when the request is made.
        schoolPresenter.searchSchoolByName(this, keyword, page, currentPageSize,new UserAccountService.ResultCallback() {


            @Override
            public void onSuccess(Object obj) {
                SchoolResp data = (SchoolResp) obj;
                isLastPage = data.isLast;
                // The first page replaces the list and scrolls back to the top; later pages
                // append.
                if (firstPage == page) {
                    schools.clear();
                    schoolListView.setSelection(0);
                    showOnly(layoutDefault);
                }
                schools.addAll(data.items);
                schoolAdapter.notifyDataSetChanged();
                // Checked after appending, so an empty later page still shows earlier results;
                // only an empty first page reaches the not-found branch.
                if (schools.size() > 0) {
                    showOnly(layoutSchoolResult);
                    showSchoolList();
                } else {
                    String warn = searchEditText.getText().toString().trim();
                    String message = "未找到“" + warn + "”相关学校，请尝试输入其他关键词搜索或简单定位学校所在地区";
                    SpannableString spannableString = new SpannableString(message);
                    // Index 4 is the length of the fixed prefix, three characters plus the opening
                    // quote, so the span covers exactly the keyword; a two-character keyword spans
                    // 4 to 6. The keyword is trimmed here, so it may differ from searchKeyword.
                    spannableString.setSpan(new ClickSpan(null), 4, 4 + warn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvNotFound.setText(spannableString);
                    showOnly(layoutNotFound);
                    // With no match, the province list is loaded so the user can browse by region
                    // instead.
                    loadSchoolsByName();
                }
            }

            @Override
            public void onFailure(Object obj) {
                // Paging is unlocked and the failed page can be requested again.
                if (currentPage == page && page > firstPage) {
                    // Rolls back only while no newer page has been scheduled, and never below the
                    // first page.
                    currentPage = page - 1;
                }
                isLastPage = 0;
            }
        });
    }

    private ProvinceAdapter provinceAdapter;
    private SchoolAdapter schoolAdapter;


    /**
     * Adapter over the schools list; the item id is simply the row position.
     */
    class SchoolAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getSchool(position);
        }

        @Override
        public int getCount() {
            return schools == null ? 0 : schools.size();
        }

        public SchoolBean getSchool(int position) {
            return schools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SchoolViewHolder hold;
            // View holder reuse: a recycled row keeps its looked-up views in the tag, so
            // findViewById runs once per inflated row.
            if (convertView == null) {
                hold = new SchoolViewHolder();
                convertView = View.inflate(getBaseActivity(), R.layout.login_choose_school_item, null);
                hold.nameView = (TextView) convertView.findViewById(R.id.login_tv_item);
                hold.iconView = (ImageView) convertView.findViewById(R.id.login_iv_item);
                convertView.setTag(hold);
            } else {
                hold = (SchoolViewHolder) convertView.getTag();
            }
            final SchoolBean school = getSchool(position);
            hold.nameView.setText(school.getSchoolName());
            // Hidden on every bind, recycled rows included, since school rows show no icon.
            hold.iconView.setVisibility(View.GONE);
            // A new listener per bind captures the school for this position, so recycled rows
            // never act on an old item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtil.closeKeyboard(getBaseActivity());
                    // A tap that isFastDoubleClick reports as a repeat is ignored; an accepted tap
                    // copies the school's codes and names, area and province included, into the
                    // UserRegisterInfo singleton and finishes the activity.
                    if (!BtnClickUtils.isFastDoubleClick()) {
                        UserRegisterInfo instance = UserRegisterInfo.getInstance();
                        instance.setRegisterSchoolCode(school.getSchoolCode());
                        instance.setRegisterSchoolName(school.getSchoolName());
                        instance.setRegisterAreaCode(school.getAreaCode());
                        instance.setRegisterAreaName(school.getAreaName());
                        instance.setRegisterProvinceCode(school.getProvinceCode());
                        instance.setRegisterProvinceName(school.getProvinceName());
                        getBaseActivity().finish();
                    }
                }
            });
            return convertView;
        }

        class SchoolViewHolder {
            private TextView nameView;
            private ImageView iconView;
        }
    }

    /**
     * Adapter over the provinces list, which message 2 refreshes from provincesBackup.
     */
    class ProvinceAdapter extends BaseAdapter{

        @Override
        public Object getItem(int position) {
            return getProvince(position);
        }

        @Override
        public int getCount() {
            return provinces == null ? 0 : provinces.size();
        }

        public ProvinceBean getProvince(int position) {
            return provinces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProvinceViewHolder hold;
            if (convertView == null) {
                hold = new ProvinceViewHolder();
                convertView = View.inflate(getBaseActivity(), R.layout.login_choose_school_item, null);
                hold.nameView = (TextView) convertView.findViewById(R.id.login_tv_item);
                convertView.setTag(hold);
            } else {
                hold = (ProvinceViewHolder) convertView.getTag();
            }
            final ProvinceBean province = getProvince(position);
            hold.nameView.setText(province.getProvinceName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtil.closeKeyboard(getBaseActivity());
                    if (!BtnClickUtils.isFastDoubleClick()) {
                        KeyboardUtil.closeKeyboard(getBaseActivity());
                        // Only the province code is stored here; the city fragment gets the
                        // province and its areas through its arguments.
                        UserRegisterInfo.getInstance().setRegisterProvinceCode(province.getProvinceCode());
                        LoginRegisterStepTwoChooseCityFragment fragment = new LoginRegisterStepTwoChooseCityFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(provinceKey,province);
                        // putParcelableArrayList needs an ArrayList, so the area Collection is
                        // copied into one element by element.
                        Collection<CityBean> areaList = provinces.get(position).getAreaList();
                        ArrayList<CityBean> areaList1 = new ArrayList<>();
                        for(CityBean city : areaList){
                            areaList1.add(city);
                        }
                        bundle.putParcelableArrayList(provincesListKey,areaList1);
                        fragment.setArguments(bundle);
                        ((LoginBaseActivity) getBaseActivity()).showFragment(fragment, true);
                    }
                }
            });
            return convertView;
        }

        class ProvinceViewHolder {
            private TextView nameView;
        }
    }


    /**
     * One service instance handles both the school search and its cancellation.
     */
    private UserAccountService schoolPresenter = new UserAccountService();

    private void loadSchoolsByName() {
        // The cancel of any outstanding school request is handed to ThreadPoolManager rather than
        // called inline here.
        ThreadPoolManager.postLongTask(new ThreadPoolTask("getSchoolByName") {
            @Override
            public void doTask(Object o) {

                schoolPresenter.cancelSchoolRequest();
            }
        });
        // Hides the container while the result panel shows, otherwise shows it; a later showOnly
        // makes it visible again.
        if (layoutSchoolResult.getVisibility() == View.VISIBLE) {
            layoutContainer.setVisibility(View.GONE);
        } else {
            layoutContainer.setVisibility(View.VISIBLE);
        }
        // Dismissed by handler message 2 when the loader succeeds or message 3 when it fails, both
        // reached through callback.
        showProgessDialog(R.string.common_note, R.string.common_loading);

        // A new loader on every call, given provincesBackup and callback; its results reach
        // provinces only through message 2.
        ProvinceDataLoader loader = new ProvinceDataLoader(getContext(),this,provincesBackup,callback);
        loader.retryLoad();
    }

    private void switchList(boolean addSchool){
        // Both adapters are refreshed before the swap so whichever list becomes visible shows
        // current data.
        schoolAdapter.notifyDataSetChanged();
        provinceAdapter.notifyDataSetChanged();
        if(addSchool){
            schoolListView.setVisibility(View.VISIBLE);
            provinceListView.setVisibility(View.INVISIBLE);
        }else{
            provinceListView.setVisibility(View.VISIBLE);
            schoolListView.setVisibility(View.INVISIBLE);
        }
    }

    private void showSchoolList(){
        // Removing code 1 cancels a pending debounced search so a stale query cannot replace the
        // list about to be shown.
        handler.removeMessages(1);
        handler.removeMessages(2);
        Message msg = Message.obtain();
        msg.obj = true;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    private void showProvinceList(){
        handler.removeMessages(1);
        handler.removeMessages(2);
        Message msg = Message.obtain();
        msg.obj = false;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    private boolean isSchoolListVisible(){
        return (schoolListView.getVisibility() & View.INVISIBLE) != View.INVISIBLE;
    }

    /**
     * Loader outcome: success posts the switch to provinces, failure posts stateEmpty (code 3),
     * which only dismisses the progress dialog.
     */
    UpdateCallback callback = new UpdateCallback() {
        @Override
        public void onSuccess() {
            showProvinceList();
        }

        @Override
        public void onFail() {
            handler.sendEmptyMessage(stateEmpty);
        }
    };

}
