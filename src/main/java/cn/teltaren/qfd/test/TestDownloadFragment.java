/*
 * Shows download tasks for four fixed URLs through DownloadAdapter. onCreateView reuses the task
 * that the DownloadManager singleton already holds for each URL, or creates one bound to
 * downloadHandler and registers it, then gives the list and the handler to the adapter. Task
 * callbacks arrive on downloadHandler, which toasts on what 3 and refreshes the adapter after
 * every message. onDestroyView detaches the handler from each listed task, drops the view
 * references and calls the manager's onDestroy.
 */
package cn.teltaren.qfd.test;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.teltaren.android.qtapplib.download.DownloadManager;
import cn.teltaren.android.qtapplib.download.DownloadTask;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.test.adapter.DownloadAdapter;

import java.util.ArrayList;
import java.util.List;

public class TestDownloadFragment extends BaseFragment {

	private static String TAG = TestDownloadFragment.class.getName();
	private ListView downloadList;

	DownloadAdapter adapter;
	/**
	 * Rebuilt on each onCreateView, in the same order as urls.
	 */
	private List<DownloadTask> downloadTasks = new ArrayList<>();

	private String[] urls = new String[]{
			"http://files.example/20160203110225.w0UGkgHbXr.mp4",
			"http://downloadc.dewmobile.net/z/kuaiya282.apk",
			"http://files.example/20160426113801.H7n6W4VWWN.apk",
			"https://apps.example:8443/release/app/bin/sample_app.apk"
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.test_download_fragment, container, false);

		downloadList = (ListView) v.findViewById(R.id.download_list_view);

		// Cleared first, so recreating the view does not list each URL twice.
		downloadTasks.clear();
		for (String url : urls) {
			DownloadTask downloadTask = DownloadManager.getInstance().getTask(url);
			if (downloadTask == null) {
				// Only tasks created here are bound to downloadHandler; a task reused from the
				// manager keeps its own settings.
				downloadTask = new DownloadTask(null, url, 1,downloadHandler);
				DownloadManager.getInstance().addTask(url,downloadTask);
			}
			// A finished task is dropped from the manager but still listed here.
			if (downloadTask.getState() == DownloadTask.STATE_FINISHED){
				// Because the task is removed, the next onCreateView finds none for this URL and
				// creates a fresh task.
				DownloadManager.getInstance().removeTask(url);
			}
			downloadTasks.add(downloadTask);
		}

		adapter = new DownloadAdapter(getActivity(),downloadHandler,downloadTasks);
		downloadList.setAdapter(adapter);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		for (DownloadTask task : downloadTasks){
			// Cleared before the adapter is nulled below, so tasks stop posting to this fragment
			// once its view is gone.
			task.setHandler(null);
		}
		downloadList=null;
		adapter = null;
		// Called after every task is detached, so the manager is shut down with no handlers still
		// attached.
		DownloadManager.getInstance().onDestroy();
	}
	/**
	 * 下载任务的状态回调，刷新下载列表
	 */
	HttpHandler downloadHandler = new HttpHandler(this) {
		@Override
		public void handlerMessage(BaseFragment baseFragment, Message msg) {
			// What 1 and 2 add nothing, what 3 also toasts, and what 4 refreshes here as well as
			// after the switch, so it refreshes twice.
			switch (msg.what){
				case 1:
					break;
				case 2:

					break;
				case 3:
					ToastUtils.toastShort(baseFragment.getBaseActivity(), "下载错误，重新开始下载");
					break;
				case 4:
					adapter.notifyDataSetChanged(baseFragment.getBaseActivity());
					break;
			}
			// Runs for every what value, including ones not listed above.
			adapter.notifyDataSetChanged(baseFragment.getBaseActivity());
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


}
