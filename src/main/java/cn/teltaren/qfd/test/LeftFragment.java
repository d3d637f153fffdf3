/*
 * The left pane of a split screen, listing ten generated provinces. onCreate inflates the layout
 * itself, and onCreateView only returns that view. A background task posts message 0 to this
 * fragment's handler, and the handler fills the provinces list that the adapter wraps, then
 * refreshes the adapter. Tapping any row sends message 1 to the split fragment's handler, so
 * setSplitFragment has to be called before the first click.
 */
package cn.teltaren.qfd.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.android.qtapplib.thread.BasicTask;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.qfd.R;

import java.util.ArrayList;
import java.util.List;

public class LeftFragment extends BaseFragment{

	private static String TAG = LeftFragment.class.getName();
	private View      layoutView;
	private ListView  menuList;

	ArrayAdapter<ProvinceBean> adapter;

	/**
	 * The adapter wraps this same list, so rows appended by the handler appear after
	 * notifyDataSetChanged.
	 */
	List<ProvinceBean> provinces = new ArrayList<ProvinceBean>();
	SplitFragment splitFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Returns the view built in onCreate, not a fresh inflation.
		return layoutView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent is null because the view is only attached once onCreateView hands it over.
		layoutView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.left_fragment, null,false);
		menuList = (ListView) layoutView.findViewById(R.id.list_menu);

		// The task does no loading itself; it only posts message 0, so the list is filled by the
		// handler and not on the pool thread.
		ThreadPoolManager.postLongTask(new BasicTask<Void>("getProvinceData") {
			@Override
			public Void runTask() {
				handler.sendEmptyMessage(0);//发消息让主界面的handler来执行UI操作
				return null;
			}
		});

		adapter = new ArrayAdapter<>(getBaseActivity(),R.layout.province_item_layout,R.id.province_name,provinces);
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is ignored, so every row sends the same message 1.
				splitFragment.getHandler().sendEmptyMessage(1);
			}
		});

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = getBaseActivity();
			// Skips the UI update when the fragment has no activity.
			if (activity ==null)return;
			switch (msg.what) {
				case 0:
					// Each message 0 appends ten entries without clearing, so two such messages
					// would show 20 rows.
					for (int i = 0; i < 10; i++) {
						ProvinceBean provinceBean = new ProvinceBean();
						provinceBean.setAreaName("省市-"+i);
						provinceBean.setAreaCode("Code:" + i);
						provinceBean.setEnglishName("EnCode:" + i);
						provinces.add(provinceBean);
					}
					//数据源改变，adapter数据刷新
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};


	@Override
	public SplitFragment getSplitFragment() {
		return splitFragment;
	}

	@Override
	public void setSplitFragment(SplitFragment splitFragment) {
		this.splitFragment = splitFragment;
	}
}
