/*
 * Lists cities and lets the user drill into a RightSonFragment. addCities is called before
 * onCreate, and the adapter built there wraps the same cities list. When
 * ProjectConfig.IS_PAD_PROJECT is set, the fragment talks to its split container through messages
 * to the SplitFragment's handler: a row tap pushes a new child with
 * SPLIT_FRAGMENT_ADD_TO_BACKSTACK, and the back button sends SPLIT_FRAGMENT_BACK. Otherwise a tap
 * starts RightSonActivity and back finishes the host activity.
 */
package cn.teltaren.qfd.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.teltaren.android.qtapplib.bean.baseData.CityBean;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.R;

import java.util.ArrayList;
import java.util.List;

public class RightFragment extends BaseFragment implements View.OnClickListener{

	private static String TAG = RightFragment.class.getName();
	SplitFragment splitFragment;
	/**
	 * The adapter holds this list object, so entries must be added to it rather than replacing it.
	 */
	ArrayList<CityBean> cities = new ArrayList<>();
	private  View             rootView;
	private ListView itemList;
	private ArrayAdapter<CityBean> adapter;


	public List<CityBean> getCities() {
		return cities;
	}

	/**
	 * A null argument adds ten sample cities numbered 0 to 9. A list is appended to what is
	 * already held, so calling this twice stacks the entries.
	 */
	public void  addCities(ArrayList<CityBean> cities) {
		if (cities!=null){
			this.cities.addAll(cities);
		}else {
			for (int i = 0; i < 10; i++) {
				CityBean bean = new CityBean();
				bean.setAreaName("城市" + i);
				bean.setAreaCode("Code:" + i);
				this.cities.add(bean);
			}
		}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.right_fragment, null,false);
		rootView.findViewById(R.id.right_back).setOnClickListener(this);
		itemList = (ListView) rootView.findViewById(R.id.item_list);
		adapter = new ArrayAdapter<>(getBaseActivity(), R.layout.province_item_layout, R.id.province_name, cities);
		itemList.setAdapter(adapter);

		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In pad mode every row, whatever its position, pushes a new child page into the
				// split container.
				if (ProjectConfig.IS_PAD_PROJECT) {
					RightSonFragment fragment = new RightSonFragment();
					// The child gets the same split fragment, and its setter also caches that
					// fragment's handler for the child's own buttons.
					fragment.setSplitFragment(splitFragment);
					// Unlike the back button, this path does not check for a missing split
					// fragment.
					Message msg = getSplitFragment().getHandler().obtainMessage(SplitFragment.SPLIT_FRAGMENT_ADD_TO_BACKSTACK);
					msg.obj = fragment;
					getSplitFragment().getHandler().sendMessage(msg);
				}else {
					// No extras are added, so RightSonActivity gives its child a null name and
					// depth 0.
					startActivity(new Intent(getBaseActivity(),RightSonActivity.class));
				}
			}
		});
	}

	@Override
	public SplitFragment getSplitFragment() {
		return splitFragment;
	}

	@Override
	public void setSplitFragment(SplitFragment splitFragment) {
		this.splitFragment=splitFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.right_back:
				if (ProjectConfig.IS_PAD_PROJECT) {
					// In pad mode, back does nothing when no split fragment was set.
					if (splitFragment!=null) {
						splitFragment.getHandler().sendEmptyMessage(SplitFragment.SPLIT_FRAGMENT_BACK);
					}
				}else {
					getActivity().finish();
				}
				break;
		}
	}
}
