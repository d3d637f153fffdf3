/*
 * Checks the server for a new app version and for public notices, and shows the matching UI.
 * checkNewVersion shows an update dialog when a newer version exists. Its button starts
 * APKDownloadService at once on Wi-Fi, or first asks for confirmation off Wi-Fi. The outcome is
 * reported through UpdateCallback. checkNotice stores the fetched notices in a static list and
 * restarts a loader. Its Baker reads that list on a background thread, compares it with notices
 * saved in the local database, and sets the static showNotice flag. When loading finishes, the
 * first chosen notice is opened in a popup and reported. setLoaderManager must be called before
 * checkNotice, or no notice is loaded.
 */
package cn.teltaren.android.qtapplib.impl;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.NoticeBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.CheckNewVersionReq;
import cn.teltaren.android.qtapplib.http.api.response.baseData.CheckNewVersionResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.NoticeResp;
import cn.teltaren.android.qtapplib.model.NoticeReportModel;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.service.APKDownloadService;
import cn.teltaren.android.qtapplib.ui.activity.PublicNoticePopActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class CheckNewVersionImpl {
	private Context context;
	private BaseContextInterface contextInterface;
	private UpdateCallback callback;

	private CheckNewVersionResp versionInfo;

	private final int loaderId = 100;

	private LoaderManager loaderManager;
	/**
	 * Static so that the static Baker loader can read the list fetched in checkNotice; it is
	 * replaced on each notice response.
	 */
	private static List<NoticeBean> notices;
	/**
	 * Set by loadNotices when it picks a notice to show, and cleared once the popup is launched,
	 * so a later load finish without a new pick shows nothing.
	 */
	private static boolean showNotice = false;

	private Baker noticeLoader;
	/**
	 * Read by Baker to hide type 2 notices on some screens; each new instance overwrites it.
	 */
	private static String activityName;

	private NoticeReportModel noticeStore;

	public CheckNewVersionImpl(Context context,
			BaseContextInterface contextInterface, UpdateCallback callback) {
		this.context = context;
		this.contextInterface = contextInterface;
		this.callback = callback;
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		activityName = ((BaseActivity) this.context).getActivityName();
	}

	public void setLoaderManager(LoaderManager loaderManager) {
		// A null argument is ignored and the earlier manager is kept.
		if (null != loaderManager) {
			this.loaderManager = loaderManager;
		}
	}

	public void checkNewVersion() {
		BaseRequestT<CheckNewVersionReq> request = new BaseRequestT<CheckNewVersionReq>(
				ProjectConfig.REQUEST_STYLE, new CheckNewVersionReq());
		Call<ResponseT<CheckNewVersionResp>> checkNewVersion = BaseApiService
				.getService().getApiImp(BaseDataApi.class)
				.checkNewVersion(request);
		checkNewVersion
				.enqueue(new BaseCallBackContext<CheckNewVersionResp, ResponseT<CheckNewVersionResp>>(
						context, contextInterface, checkNewVersion) {
					public void onSucceed(ResponseT<CheckNewVersionResp> t,
							Retrofit retrofit) {
						super.onSucceed(t, retrofit);
						versionInfo = t.getBizData();
						// Without business data no dialog is shown, and the caller gets onFail
						// instead of onSuccess.
						if (versionInfo == null) {
							Toast.makeText(
									context,
									R.string.xml_parser_failed,
									Toast.LENGTH_SHORT).show();
							notifyFailure();
							return;
						}

						// needForce == 1 makes the dialog forced; any other value gives an
						// optional dialog. Whether or not an update exists, success is reported
						// afterwards.
						if (versionInfo.getHasNew() == 1) {
							if (versionInfo.getNeedForce() == 1) {
								AlertDialogUtil.showUpdateDialog(context,
										versionInfo.getTitle(),
										versionInfo.getContent(), true,
										updateClickListener);
							} else {
								AlertDialogUtil.showUpdateDialog(context,
										versionInfo.getTitle(),
										versionInfo.getContent(), false,
										updateClickListener);
							}
						}
						notifySuccess();
					}

					public void onCodeError(String code, String msg) {
						super.onCodeError(code, msg);
						notifyFailure();
					}

				});
	}

	View.OnClickListener updateClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Off Wi-Fi, an optional update dialog is closed and its shared reference cleared
			// before the confirmation dialog opens; a forced dialog stays open behind it.
			if (DeviceUtils.isWifiNetwork(context)) {
				startUpdateDownload();
			} else {
				// 非强制升级时
				if (versionInfo.getNeedForce() != 1
						&& null != AlertDialogUtil.getUpdateDialog()) {
					AlertDialogUtil.getUpdateDialog().dismiss();
					AlertDialogUtil.setUpdateDialog(null);
				}
				AlertDialogUtil.showNoWifiConfirmDialog(context,
						downloadClickListener);
			}
		}
	};

	View.OnClickListener downloadClickListener = new View.OnClickListener() {
		public void onClick(View view) {

			startUpdateDownload();
		}
	};

	/**
	 * Clears the shared update dialog first, so the dialog closes in every case. An empty download
	 * URL is only reported as a caught exception and nothing is downloaded. The extras
	 * "downloadUrl" and "apkName" are what the download service receives.
	 */
	private void startUpdateDownload() {
		if (null != AlertDialogUtil.getUpdateDialog()) {
			AlertDialogUtil.getUpdateDialog().dismiss();
			AlertDialogUtil.setUpdateDialog(null);
		}
		if (StringUtils.isEmpty(versionInfo.getDownloadUrl())) {
			ReportHelper.reportCaughtException(new Exception(
					"DownloadUrl == null"), ReportHelper.getReportIdE());
			return;
		}
		Intent intent = new Intent(context, APKDownloadService.class);
		intent.putExtra("downloadUrl", versionInfo.getDownloadUrl());
		intent.putExtra("apkName",
				DeviceUtils.getApplicationName() + ".apk");
		context.startService(intent);
	}

	private void notifySuccess() {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void notifyFailure() {
		if (callback != null) {
			callback.onFail();
		}
	}

	/********************************************
	 * 公告提示
	 ********************************************/
	public void checkNotice() {
		BaseRequestT<CheckNewVersionReq> request = new BaseRequestT<CheckNewVersionReq>(
				ProjectConfig.REQUEST_STYLE, new CheckNewVersionReq());
		Call<ResponseT<NoticeResp>> checkNotice = BaseApiService.getService()
				.getApiImp(BaseDataApi.class).getNotice(request);
		checkNotice
				.enqueue(new BaseCallBackContext<NoticeResp, ResponseT<NoticeResp>>(
						context, contextInterface, checkNotice) {

					public void onResponse(
							Response<ResponseT<NoticeResp>> response,
							Retrofit retrofit) {
						// Resetting first means an empty body or missing data leaves notices null,
						// so no loader runs.
						notices = null;
						if (response != null && response.body() != null) {
							NoticeResp bizData = response.body().getBizData();
							if (bizData != null)
								notices = bizData.getItems();
						}
						if (notices != null && notices.size() > 0) {
							if (loaderManager != null) {
								// restartLoader drops any earlier loader with the same id, so
								// onCreateLoader builds a new Baker that reads the list just
								// fetched.
								loaderManager.restartLoader(loaderId, null,
										new LoaderManager.LoaderCallbacks() {
											@Override
											public void onLoadFinished(
													Loader arg0, Object arg1) {
												showFirstNotice(
														(Loader<List<NoticeBean>>) arg0,
														(List<NoticeBean>) arg1);

											}

											@Override
											public Loader<List<NoticeBean>> onCreateLoader(
													int arg0, Bundle arg1) {
												noticeLoader = new Baker(
														context);
												return noticeLoader;
											}

											@Override
											public void onLoaderReset(
													Loader arg0) {

											}

											/*********************************
											 * 判断是否显示公告
											 *********************************/
											public void showFirstNotice(
													Loader<List<NoticeBean>> loader,
													List<NoticeBean> list) {
												// Shows only the first item, and only when
												// loadNotices flagged something to show.
												if (showNotice && list != null
														&& list.size() > 0) {
													showNoticePopup(list.get(0));
												}
											}

										});

							}
						}
					}

					// On failure no notice is shown, and notices keeps its earlier value.
					public void onFailure(Throwable t) {

					}
				});
	}

	/**
	 * Starts the popup with the notice as a parcelable extra, reports it through
	 * NoticeReportModel, then clears showNotice.
	 */
	private void showNoticePopup(NoticeBean tmp) {
		Intent intent = new Intent(context, PublicNoticePopActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("noticeBean", tmp);
		intent.putExtras(bundle);
		context.startActivity(intent);

		saveNotice(tmp);
		showNotice = false;
	}

	private void saveNotice(NoticeBean tmp) {
		// The report model is created lazily on first use and reused afterwards.
		if (noticeStore == null)
			noticeStore = new NoticeReportModel();
		noticeStore.reportNoticePush(tmp.getType(), tmp.getContent(),
				tmp.getNoticeId());
	}

	/**
	 * Same download start as the update dialog path, but with a URL from the caller and no dialog
	 * handling.
	 */
	public void downloadApk(String downloadUrl) {
		if (StringUtils.isEmpty(downloadUrl)) {
			ReportHelper.reportCaughtException(new Exception(
					"DownloadUrl == null"), ReportHelper.getReportIdE());
			return;
		}
		Intent intent = new Intent(context, APKDownloadService.class);
		intent.putExtra("downloadUrl", downloadUrl);
		intent.putExtra("apkName",
				DeviceUtils.getApplicationName() + ".apk");
		context.startService(intent);
	}

	/** 加载公告 **/
	public static class Baker extends AsyncTaskLoader {

		/**
		 * Results pass through deliverNotices to the AsyncTaskLoader delivery, which hands them to
		 * onLoadFinished.
		 */
		public void deliverResult(Object data) {
			deliverNotices((List<NoticeBean>) data);
		}

		public Object loadInBackground() {
			return loadNotices();
		}

		public Baker(Context context) {
			super(context);
		}

		/******************************************** 获取消息通知 **************************** */
		public List<NoticeBean> loadNotices() {
			// Decides which server notices to show, and records them in the local database with
			// the current time. For type 1 notices: with no local notices, the first one is stored
			// and returned. Otherwise only the first local row is compared. A matching id is shown
			// again if its stored time is zero or negative, or more than 24 whole hours old, and
			// its row is rewritten. A different id is shown and inserted without returning, so
			// more type 1 notices can follow. A type 2 notice is shown and returned when no local
			// row has its id; it is skipped for role 1, for the user id "XXX" and on the listed
			// login and guide screens.
			BundleDbHelper dbUtil = new BundleDbHelper();
			List<NoticeBean> noticeList = dbUtil
					.queryForAll(NoticeBean.class);
			List<NoticeBean> mList = new ArrayList<NoticeBean>();
			List<NoticeBean> current = notices;
			if (current != null) {
				int size = current.size();

				noticeLoop: for (int i = 0; i < size; i++) {
					NoticeBean notice = current.get(i);
					if (1 == notice.getType()) {
						if (noticeList == null || noticeList.size() <= 0) {
							// 本地无公告数据
							showNotice = true;
							notice.setTs(System.currentTimeMillis());
							mList.add(notice);
							dbUtil.insertData(NoticeBean.class, notice);
							return mList;
						}
						// 只与本地第一条公告比较
						Iterator<NoticeBean> iterator = noticeList.iterator();
						if (iterator.hasNext()) {
							NoticeBean tmp = iterator.next();
							if (tmp.getNoticeId().equals(
									notice.getNoticeId())) {
								// 本地和服务端都有此公告，判断本地是否存在时间，并判断是否过期
								long ts = tmp.getTs();
								if (ts > 0) {
									// 超过24小时
									if ((System.currentTimeMillis() - ts) / 60 / 60 / 1000 > 24) {
										showNotice = true;
										// 拉取本地过期公告(将本地老数据置为可显示状态，并删除本地库数据)
										mList.add(notice);
										dbUtil.deleteData(NoticeBean.class,
												"noticeId",
												notice.getNoticeId());
										notice.setTs(System
												.currentTimeMillis());
										dbUtil.insertData(NoticeBean.class,
												notice);
									}
								} else {
									showNotice = true;
									// 拉取本地过期公告(将本地老数据置为可显示状态，并删除本地库数据)
									notice.setTs(System.currentTimeMillis());
									mList.add(notice);
									dbUtil.deleteData(NoticeBean.class,
											"noticeId", notice.getNoticeId());
									dbUtil.insertData(NoticeBean.class,
											notice);

								}
							} else {
								showNotice = true;
								notice.setTs(System.currentTimeMillis());
								mList.add(notice);
								dbUtil.insertData(NoticeBean.class, notice);
							}
						}

					} else if (2 == notice.getType()) {

						if (1 != UserInfoHelper.getUserInfo().getRole()
								&& !activityName.equals("LoginMainActivity")
								&& !activityName
										.equals("AppLoginMainActivity")
								&& !activityName.equals("BeginnerGuideActivity")
								&& !UserInfoHelper.getUserInfo().getUid()
										.equals("XXX"))

						{

							if (noticeList != null && noticeList.size() > 0) {
								for (NoticeBean tmp : noticeList) {

									if (tmp.getNoticeId().equals(
											notice.getNoticeId())) {
										// 本地与服务端都有此公告
										continue noticeLoop;
									}
								}
								// 本地无此公告，存入本地库
								showNotice = true;
								notice.setTs(System.currentTimeMillis());
								mList.add(notice);
								dbUtil.deleteData(NoticeBean.class, "noticeId",
										notice.getNoticeId());
								dbUtil.insertData(NoticeBean.class, notice);
								return mList;
							} else {
								// 直接存入本地库
								showNotice = true;
								notice.setTs(System.currentTimeMillis());
								mList.add(notice);
								dbUtil.insertData(NoticeBean.class, notice);
								return mList;

							}

						}
					}
				}

			}

			return mList;
		}

		public void deliverNotices(List<NoticeBean> notices) {
			super.deliverResult(notices);
		}

		@Override
		protected void onStartLoading() {
			// Always loads again on start; no earlier result is cached.
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			cancelLoad();
		}

		@Override
		protected void onReset() {
			super.onReset();
		}
	}

}
