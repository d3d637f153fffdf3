/*
 * Lists the schools of one city, fetched page by page through UserAccountService, and stores the
 * chosen school in the registration info. onCreate reads the city code and name from the arguments
 * and the grade id from UserRegisterInfo; setAdapter requests the first page, and the scroll
 * callback requests the next page each time the list reaches its end. pageIndex, isLast and
 * schools are shared between the scroll callback and the request callbacks, with isLast blocking
 * requests while one is in flight or after the server reports the last page. Tapping a school
 * copies its school, area and province fields into UserRegisterInfo and finishes the host
 * activity.
 */
package cn.teltaren.qfd.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.SchoolBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SchoolResp;
import cn.teltaren.android.qtapplib.impl.UserAccountService;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.OnScrollListenerImpl;
import cn.teltaren.qfd.R;

import java.util.ArrayList;
import java.util.List;

public class LoginRegisterStepTwoChooseSchoolFragment extends LoginBaseFragment {
	private ImageView										backButton;
	private  TextView										titleView;
	private ListView										listView;
	/**
	 * Backing list for the adapter: cleared when page 1 arrives, appended to for later pages.
	 */
	private List<SchoolBean>								schools=new ArrayList<SchoolBean>();
	private String											cityCode;
	private String											cityName;
	private String											gradeId;
	private SchoolAdapter									adapter;
	private OnScrollListenerImpl							scrollListener;
	private String											cityNameKey="cityName";
	private String											cityCodeKey="cityCode";
	/**
	 * Each request asks for 20 schools, and pages are numbered from 1.
	 */
	private final int defaultPageSize=20;
	private final int firstPageIndex=1;
	private int pageSize=defaultPageSize;
	private int pageIndex=firstPageIndex;
	// also set to 1 while a page is loading, so no second request starts
	private int isLast=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		// The keys must match those the city screen writes; missing arguments throw a
		// NullPointerException here.
		cityCode = bundle.getString(cityCodeKey);
		cityName = bundle.getString(cityNameKey);
		// The grade id must already be set in the singleton by an earlier registration step.
		gradeId=UserRegisterInfo.getInstance().getRegisterGradeId();
		contentView = View.inflate(getBaseActivity(), R.layout.login_fragment_student_smsregister_two_choose_province, null);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initView(View contentView) {
		backButton= (ImageView)contentView. findViewById(R.id.login_btn_back);
		titleView= (TextView)contentView. findViewById(R.id.login_tv_title);
		listView= (ListView)contentView.findViewById(R.id.seting_recyclerView);
		super.initView(contentView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (R.id.login_btn_back == id) {
			getBaseActivity().onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// scrollListener is null if setListener never ran.
		if(scrollListener!=null){
			scrollListener.clean();
		}
	}

	/**
	 * The parameters are final so the anonymous callback can read index in onFailure.
	 */
	private void loadSchools(final String gradeId,final String cityCode,final int index,final int pageSize){
		new UserAccountService().listSchoolsByArea(this, gradeId, cityCode, index, pageSize, new UserAccountService.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
				// The field pageIndex is compared, not index: page 1 replaces the list, so 20 rows
				// stay 20, while page 2 appends, giving 40.
				if (firstPageIndex == pageIndex) {
					schools.clear();
				}
				SchoolResp resp = (SchoolResp) object;
				// Storing the server flag both marks the end of the data and releases the
				// in-flight lock set by the scroll callback.
				isLast = resp.isLast;
				schools.addAll(resp.items);
				adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(Object object) {
				// Step back to the last loaded page and allow the next scroll to the end to retry.
				if (index > firstPageIndex) {
					// Example: page 3 fails, pageIndex goes back to 2, and the next scroll to the
					// end increments it to 3 and retries; a failed page 1 leaves pageIndex at 1.
					pageIndex = index - 1;
				}
				isLast = 0;
            }
        });
	}
	@Override
	public void initData() {
		titleView.setText(cityName);
		// Resets the paging state so loading restarts from page 1 with an empty list.
		isLast= 0;
		pageSize=defaultPageSize;
		pageIndex=firstPageIndex;
		schools.clear();

	}

	@Override
	public void setAdapter() {
		// Requests page 1 using the state reset in initData.
		loadSchools(gradeId, cityCode, pageIndex, pageSize);
		adapter=new SchoolAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		scrollListener = new OnScrollListenerImpl(getActivity(), new OnScrollListenerImpl.OnScrollListenerCallBack() {
			@Override
			public void onScrollCallBack(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible, e.g. first 12 plus 8 visible equals 20
				// total; the total above 0 test stops an empty list (0 + 0 == 0) from triggering.
				if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (totalItemCount > 0)) {
					if (isLast == 0) {
						// The lock is set and the page advanced before the request, so further
						// scroll events during loading start no duplicate request.
						isLast = 1;
						pageIndex++;
						loadSchools(gradeId, cityCode, pageIndex, pageSize);
					}
				}
			}
			@Override
			public void onScrollStateChangedCallBack(AbsListView absListView, int i) {

			}
		});
		listView.setOnScrollListener(scrollListener);
	}

	class SchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return schools == null ? 0 : schools.size();
		}

		public SchoolBean getSchool(int index) {
			return schools.get(index);
		}

		@Override
		public Object getItem(int position) {
			return getSchool(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SchoolViewHolder holder = null;
			if (convertView == null) {
				holder = new SchoolViewHolder();
				convertView = View.inflate(getBaseActivity(), R.layout.login_choose_school_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.login_tv_item);
				holder.iconView = (ImageView) convertView.findViewById(R.id.login_iv_item);
				convertView.setTag(holder);
			} else {
				holder = (SchoolViewHolder) convertView.getTag();
			}
			final SchoolBean school = getSchool(position);
			holder.nameView.setText(school.getSchoolName());
			// The icon is hidden on every bind, so no recycled row shows it.
			holder.iconView.setVisibility(View.GONE);
			// Rebound on each call because a recycled row now shows a different school.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyboardUtil.closeKeyboard(getBaseActivity());
					if (!BtnClickUtils.isFastDoubleClick()) {
						UserRegisterInfo userRegisterInfo=UserRegisterInfo.getInstance();
						userRegisterInfo.setRegisterSchoolCode(school.getSchoolCode());
						userRegisterInfo.setRegisterSchoolName(school.getSchoolName());
						// Area and province come from the school record, overwriting the area code
						// saved on the city step.
						userRegisterInfo.setRegisterAreaCode(school.getAreaCode());
						userRegisterInfo.setRegisterAreaName(school.getAreaName());
						userRegisterInfo.setRegisterProvinceCode(school.getProvinceCode());
						userRegisterInfo.setRegisterProvinceName(school.getProvinceName());
						// Closing the activity ends the selection flow; the choice stays in the
						// UserRegisterInfo singleton.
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

}
