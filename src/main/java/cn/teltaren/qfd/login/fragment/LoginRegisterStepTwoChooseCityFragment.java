/*
 * Shows the cities of one province as a tappable list during registration and moves on to school
 * selection when one is picked. The province and its city list arrive in the fragment arguments
 * and are read in onCreate. initView finds the views, initData titles the screen with the province
 * name, setAdapter binds the city list and setListener wires the back button and a scroll
 * listener. Picking a city records its area code in the shared UserRegisterInfo singleton and
 * opens LoginRegisterStepTwoChooseSchoolFragment with the city name and code as its arguments.
 */
package cn.teltaren.qfd.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.CityBean;
import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.OnScrollListenerImpl;
import cn.teltaren.qfd.login.activity.LoginRegisterStepTwoChooseSchoolActivity;
import cn.teltaren.qfd.R;

import java.util.ArrayList;
import java.util.List;

public class LoginRegisterStepTwoChooseCityFragment extends LoginBaseFragment {
	private ImageView										backButton;
	private  TextView										titleView;
	private ListView										listView;
	private ProvinceBean									province;
	/**
	 * Replaced in onCreate by the list taken from the arguments, so it can become null; getCount
	 * then reports 0 rows.
	 */
	private List<CityBean>									cities=new ArrayList<CityBean>();
	private CityAdapter										adapter;
	private OnScrollListenerImpl							scrollListener;
	/**
	 * These two key values must equal the keys LoginRegisterStepTwoChooseSchoolFragment reads in
	 * onCreate, or it receives a null city name and code.
	 */
	private String											cityNameKey="cityName";
	private String											cityCodeKey="cityCode";
	/**
	 * The caller must store the ProvinceBean and the city list under these exact keys.
	 */
	private String provinceKey="provinceKey";
	private String provincesListKey="provincesListKey";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required: if they are null or hold no province, the next two lines throw a
		// NullPointerException.
		Bundle bundle=getArguments();
		province = (ProvinceBean) bundle.getParcelable(provinceKey);
		String provinceCode=province.getProvinceCode();
		String provinceName=province.getProvinceName();
		cities=bundle.getParcelableArrayList(provincesListKey);
		// The layout is inflated here into the inherited contentView field, and onCreateView only
		// defers to the base class.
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
	public void initData() {
		titleView.setText(province.getProvinceName());
	}

	@Override
	public void setAdapter() {
		adapter=new CityAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener exists only once setListener has run, so the null check covers a fragment
		// destroyed before that.
		if(scrollListener!=null){
			scrollListener.clean();
		}
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		// No callback is passed because the whole city list is supplied up front and nothing is
		// paged.
		scrollListener = new OnScrollListenerImpl(getActivity(), null);
		listView.setOnScrollListener(scrollListener);
	}

	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cities == null ? 0 : cities.size();
		}

		public CityBean getCity(int index) {
			return cities.get(index);
		}

		@Override
		public Object getItem(int position) {
			return getCity(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, which holds only while the list is unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is stored as the row's tag so a recycled row skips inflation and
			// findViewById.
			CityViewHolder holder = null;
			if (convertView == null) {
				holder = new CityViewHolder();
				convertView = View.inflate(getBaseActivity(), R.layout.login_choose_school_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.login_tv_item);
				convertView.setTag(holder);
			} else {
				holder = (CityViewHolder) convertView.getTag();
			}
			final CityBean city = getCity(position);
			holder.nameView.setText(city.getAreaName());
			// The listener is set again on every bind because a recycled row now shows a different
			// city, captured here as the final city.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyboardUtil.closeKeyboard(getBaseActivity());
					if (!BtnClickUtils.isFastDoubleClick()) {
						String cityName=city.getAreaName();
						String cityCode=city.getAreaCode();
						// The area code is saved before navigating; the school screen reads the
						// grade id from the same singleton.
						UserRegisterInfo.getInstance().setRegisterAreaCode(cityCode);
						// The host activity must be a LoginRegisterStepTwoChooseSchoolActivity,
						// otherwise the cast below throws a ClassCastException.
						LoginRegisterStepTwoChooseSchoolFragment fragment = new LoginRegisterStepTwoChooseSchoolFragment();
						Bundle bundle=new Bundle();
						bundle.putString(cityNameKey, cityName);
						bundle.putString(cityCodeKey, cityCode);
						fragment.setArguments(bundle);
						((LoginRegisterStepTwoChooseSchoolActivity)getBaseActivity()).showFragment(fragment,true);
					}
				}
			});

			return convertView;
		}

		class CityViewHolder {
			private TextView nameView;
		}

	}

}
