/*
 * Builds the feedback screen and sends the feedback request, uploading any attached images first.
 * onCreate inflates and wires the views, and onResume fetches the support QQ and phone contacts
 * until that fetch succeeds. Typing toggles the submit button and trims text to the length limit.
 * On submit with images, uploadHandler receives the upload result, copies each returned URL onto
 * the matching ImageBean and then calls submitSuggestion. selectedImages is shared by the grid
 * adapter, the picker result, the upload callback and the request, and a successful submit clears
 * it.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.SuggestReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.SysServiceResp;
import cn.teltaren.android.qtapplib.http.upDownLoad.Uploader;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.imageselector.MultiImageSelectorActivity;
import cn.teltaren.android.qtapplib.ui.imgbrowser.ImagePagerActivity;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.NoScrollGridView;
import cn.teltaren.qfd.setting.adapter.ImageGridAdapter;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * @ClassName SettingHelpFeedbackFragment
 * @Description[意见反馈]
 */
public class SettingHelpFeedbackFragment extends BaseFragment implements
		TextWatcher, View.OnClickListener {

	private static String className = SettingHelpFeedbackFragment.class
			.getName();

	// 获取Fragment根布局
	private View rootView;

	// 返回
	private LinearLayout backView;

	private TextView actionbarTitle;

	private LinearLayout contactLayout;
	private LinearLayout qqLayout;
	/**
	 * Comma-separated list from the service-info response; only the first entry is used when the
	 * QQ row is tapped.
	 */
	private String qqNumber;

	private TextView qqServiceTime;
	private LinearLayout phoneLayout;
	private TextView phoneServiceTime;
	/**
	 * Comma-separated like qqNumber; only the first entry is dialled.
	 */
	private String phoneNumber;

	private TextView addPictureButton;
	private EditText contactEdit;

	// 反馈内容
	private EditText feedbackContent;
	// 提交按钮
	private TextView submitButton;

	private NoScrollGridView imageGridView;

	private ImageGridAdapter imageAdapter;
	// 已选择的图片列表
	private List<ImageBean> selectedImages = new ArrayList<ImageBean>();
	// 请求选取图片标识
	private static final int REQUEST_SELECT_IMAGE = 0;

	/**
	 * Caps attached images: the picker is always opened with the remaining slots, MAX_IMAGE_COUNT
	 * minus the current count.
	 */
	private static final int MAX_IMAGE_COUNT = 4;

	private Uploader uploader;
	private SuggestReq suggestReq;

	// 限制字数的TextView
	private TextView contentLengthText;
	// 限制字数
	private static final int MAX_CONTENT_LENGTH = 400;
	/**
	 * Caret positions captured in afterTextChanged so the trimming loop can delete characters just
	 * before the caret.
	 */
	private int selectionStart;
	private int selectionEnd;

	/**
	 * When true, loadServiceInfo fills the contact rows from fixed values instead of calling the
	 * server.
	 */
	private boolean useDefaultServiceInfo = false;

	// 反馈成功后呼叫的回掉
	public void setResultHandler(Handler mHandler) {
		this.resultHandler = mHandler;
	}

	/**
	 * Receives message 1001 after a successful submit; it is used without a null check, so
	 * setResultHandler must be called before a submission can succeed.
	 */
	private Handler resultHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate, so onCreate must have run before the framework asks
		// for the view.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.setting_feedback_fragment, null, false);

		backView = (LinearLayout) rootView.findViewById(R.id.backView);
		backView.setVisibility(View.GONE);
		actionbarTitle = (TextView) rootView
				.findViewById(R.id.actionbar_title);
		actionbarTitle.setText("意见反馈");

		contactLayout = (LinearLayout) rootView
				.findViewById(R.id.feedback_contact_layout);
		// Stays hidden until service info loads; onResume checks this visibility to decide whether
		// to fetch again, so a failed fetch is retried on the next resume.
		contactLayout.setVisibility(View.GONE);

		qqLayout = (LinearLayout) rootView.findViewById(R.id.feedback_qq_layout);
		qqLayout.setOnClickListener(this);
		qqServiceTime = (TextView) rootView
				.findViewById(R.id.feedback_qq_service_time);

		phoneLayout = (LinearLayout) rootView
				.findViewById(R.id.feedback_phone_layout);
		phoneLayout.setOnClickListener(this);
		phoneServiceTime = (TextView) rootView
				.findViewById(R.id.feedback_phone_service_time);

		contactEdit = (EditText) rootView
				.findViewById(R.id.feedback_contack_edittext);

		addPictureButton = (TextView) rootView
				.findViewById(R.id.feedback_add_picture);
		addPictureButton.setOnClickListener(this);

		feedbackContent = (EditText) rootView
				.findViewById(R.id.setting_feedback_content_id);
		submitButton = (TextView) rootView
				.findViewById(R.id.setting_feedback_submit_id);

		// 初始化图片列表
		imageGridView = (NoScrollGridView) rootView
				.findViewById(R.id.image_gridview);
		setupImageGrid();

		// The adapter is given the same selectedImages list that later code mutates, so it must be
		// notified after the list changes.
		imageAdapter = new ImageGridAdapter(getActivity(), selectedImages,
				imageGridView, addPictureButton, MAX_IMAGE_COUNT);
		imageGridView.setAdapter(imageAdapter);

		imageGridView.setVisibility(View.VISIBLE);

		contentLengthText = (TextView) rootView
				.findViewById(R.id.tvContentLength);

		// 输入字数改变的监听器
		feedbackContent.addTextChangedListener(this);

		refreshImageViews();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Once a successful fetch makes the contact layout visible, later resumes skip the
		// request.
		if (null != contactLayout
				&& contactLayout.getVisibility() == View.GONE) {
			// 加载客服服务信息
			loadServiceInfo();
		}
	}

	private void setupImageGrid() {
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Treats the last cell as the add tile only while fewer than MAX_IMAGE_COUNT
				// images are chosen. A single-cell grid also counts as the add tile. Any other tap
				// opens the pager at that position.
				if (parent.getCount() == 1
						|| (position + 1 == parent.getCount() && selectedImages
								.size() < MAX_IMAGE_COUNT)) {
					if (selectedImages.size() < MAX_IMAGE_COUNT) {
						KeyboardUtil.closeKeyboard(getActivity());
						// Example: with 1 image chosen, the selector is allowed 4 - 1 = 3 more.
						openImageSelector(MAX_IMAGE_COUNT - selectedImages.size());
					} else {
						Toast.makeText(getActivity(), "上传图片张数不能超过"
								+ MAX_IMAGE_COUNT + "张", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The pager gets file URIs in selection order, so the tapped position
					// indexes straight into this array.
					String[] urls = new String[selectedImages.size()];

					int k = 0;
					for (ImageBean imageBean : selectedImages) {
						urls[k] = ImageDownloader.Scheme.FILE.wrap(imageBean.getLocalPath());
						k++;
					}
					
					Intent intent = new Intent(getActivity(),
							ImagePagerActivity.class);
					intent.putExtra("image_index", position);
					intent.putExtra("image_urls", urls);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			// The submit listener is attached only while the field has text, so an empty field
			// leaves the button inert as well as gray.
			submitButton.setOnClickListener(this);
			submitButton
					.setBackgroundResource(R.drawable.setting_orange_color_button);
		} else {
			submitButton.setOnClickListener(null);
			submitButton
					.setBackgroundResource(R.drawable.setting_gray_color_button);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = feedbackContent.getSelectionStart();
		selectionEnd = feedbackContent.getSelectionEnd();
		// Detached while deleting, because each delete would otherwise re-enter this method.
		feedbackContent.removeTextChangedListener(this);
		// Removes one character before the caret per pass until the limit holds. Example: 398
		// chars, paste 5 at the end, caret 403: deletes (402,403), (401,402) and (400,401),
		// leaving 400 chars with the caret at 400.
		while (s.toString().length() > MAX_CONTENT_LENGTH) {
			s.delete(selectionStart - 1, selectionEnd);
			selectionStart--;
			selectionEnd--;
		}
		feedbackContent.setSelection(selectionStart);
		feedbackContent.addTextChangedListener(this);
		updateContentLength();
	}

	private void updateContentLength() {
		// Updates the counter as current length over the limit, for example "37/400".
		if ("".equals(feedbackContent.getText().toString())) {
			contentLengthText.setText("0/" + MAX_CONTENT_LENGTH);
		} else {
			contentLengthText.setText("" + getContentLength() + "/"
					+ MAX_CONTENT_LENGTH);
		}
	}

	private long getContentLength() {
		return feedbackContent.getText().toString().length();
	}

	private void openImageSelector(int imageCount) {
		Intent intent = new Intent(getActivity(),
				MultiImageSelectorActivity.class);
		// 是否显示摄像头
		intent.putExtra("show_camera", false);
		// 最大可选数量
		intent.putExtra("max_select_count",
				imageCount);
		// 选择类型
		if (imageCount == 1) {
			// Mode 0 is used when exactly one slot remains, and mode 1 when more than one does.
			intent.putExtra("select_count_mode", 0);
		} else {
			intent.putExtra("select_count_mode", 1);
		}
		//设置照片选择器状态
		MultiImageSelectorActivity.CameraState = 2;
		
		// Launched through the split container fragment rather than this fragment, and the result
		// comes back as REQUEST_SELECT_IMAGE.
		getSplitFragment().startActivityForResult(intent, REQUEST_SELECT_IMAGE);
	}

	// 屏幕点击事件
	@Override
	public void onClick(View v) {

		if (R.id.feedback_add_picture == v.getId()) {
			// 添加图片
			KeyboardUtil.closeKeyboard(getActivity());
			openImageSelector(MAX_IMAGE_COUNT - selectedImages.size());
		} else if (R.id.feedback_qq_layout == v.getId()) {
			// QQ
			if (StringUtils.isEmpty(qqNumber)) {
				return;
			}

			// Does nothing when the stored number is empty or its first comma-separated entry is
			// empty.
			final String[] qInfos = qqNumber.split(",");
			if (null != qInfos && qInfos.length > 0
					&& !StringUtils.isEmpty(qInfos[0])) {
				final String q = qInfos[0];
				AlertDialogUtil.showFeedbackAlertDialog(getActivity(),
						"是否发起与星课堂客服的对话", "发起", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The chat URI is opened only if one of the packages listed in
								// isQqInstalled is present; otherwise a toast says the app is
								// missing.
								if (isQqInstalled(getActivity())) {
									String url = "mqqwpa://im/chat?chat_type=crm&uin="
											+ q
											+ "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
									startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(url)));
								} else {
									ToastUtils.showShortToast(getActivity(), "您未安装QQ");
								}
							}
						});
			}
		} else if (R.id.feedback_phone_layout == v.getId()) {
			// Phone
			if (StringUtils.isEmpty(phoneNumber)) {
				return;
			}

			final String[] pInfos = phoneNumber.split(",");
			if (null != pInfos && pInfos.length > 0
					&& !StringUtils.isEmpty(pInfos[0])) {
				final String p = pInfos[0];
				AlertDialogUtil.showFeedbackAlertDialog(getActivity(), p,
						"呼叫", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TelephonyManager tm = (TelephonyManager) getActivity()
										.getSystemService(Context.TELEPHONY_SERVICE);

								// An ICC card must be present before ACTION_CALL is fired;
								// otherwise a toast reports that calling is unsupported.
								if (tm.hasIccCard()) {
									Intent intent = new Intent(Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:" + p));
									// 开启系统拨号器
									startActivity(intent);
								} else {
									ToastUtils.toastShort(getActivity(), "不支持通话功能！");
								}
							}
						});
			}
		} else if (R.id.setting_feedback_submit_id == v.getId()) {
			// 判断输入内容
			if (StringUtils.isEmpty(feedbackContent.getEditableText().toString()
					.trim())) {
				// The emptiness check uses trimmed text, but the untrimmed text is what gets sent.
				ToastUtils.toastShort(getActivity(), "反馈内容不能为空！");
			} else {
				// 带图片的反馈需要先提交图片到服务器
				if (selectedImages.size() > 0) {
					// Collects local paths in selection order; uploadHandler later maps returned
					// URLs back onto selectedImages by the same index.
					ArrayList<String> paths = new ArrayList<String>();
					for (ImageBean imageBean : selectedImages) {
						paths.add(imageBean.getLocalPath());
					}
					showProgessDialog(R.string.common_note,
							R.string.common_loading);
					new Uploader(uploadHandler, UserInfoHelper.getUserInfo()
							.getUid(), paths, "", "qfd_image")
							.startUploadFiles();
				} else {
					// With no images the request is sent at once, and images is null.
					submitSuggestion(feedbackContent.getEditableText()
							.toString(), null);
				}
			}
		}
	}

	/**
	 * 提交反馈意见
	 * 
	 * @param content
	 *            反馈内容
	 * @param images
	 *            图片
	 */
	private void submitSuggestion(String content, List<ImageBean> images) {
		String token = UserInfoHelper.getToken();
		// 创建请求
		suggestReq = new SuggestReq();
		suggestReq.setContent(content);
		suggestReq.setContact(contactEdit.getText().toString());
		// Images are attached only when the list is non-empty, so a null or empty list sends no
		// image field.
		if (null != images && images.size() > 0) {
			suggestReq.setImages(images);
		}
		// 设置请求风格
		BaseRequestT req = new BaseRequestT<SuggestReq>(
				ProjectConfig.REQUEST_STYLE, suggestReq);
		// 封装请求体
		Call<ResponseT<BaseResp>> call = BaseApiService.getService()
				.getApiImp(UserInfoApi.class).suggest(token, req);

		// 用户反馈请求中。。。
		showProgessDialog(R.string.common_note,
				R.string.common_loading);
		// The progress dialog is hidden on both success and code error, including when the upload
		// path showed it earlier.
		call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(
				SettingHelpFeedbackFragment.this, call) {
			@Override
			public void onSucceed(ResponseT<BaseResp> arg0, Retrofit arg1) {
				super.onSucceed(arg0, arg1);
				BaseResp bizData = arg0.getBizData();
				// 隐藏对话框
				hidenProgessDialog();
				// A success with no bizData shows a parse-failure toast and keeps the text and
				// images so the user can retry.
				if (null == bizData) {
					Toast.makeText(context, R.string.xml_parser_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					// Clears the text and the image list, then hides the grid and shows the add
					// button again before notifying resultHandler.
					feedbackContent.setText(null);
					contactEdit.setOnClickListener(null);
					selectedImages.clear();
					refreshImageViews();
					// 通知回调Handler反馈提交成功
					resultHandler.sendEmptyMessage(1001);
				}
			}

			@Override
			public void onCodeError(String arg0, String arg1) {
				super.onCodeError(arg0, arg1);
				 // 隐藏对话框
				hidenProgessDialog();
			}
		});
	}

	/**
	 * 上传文件的Handler
	 */
	HttpHandler uploadHandler = new HttpHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 根据返回状态码判断进行什么操作
			int code = msg.what;
			// 根据返回状态码判断如何处理返回的信息
			HttpHandler.HandlerPara handlerPara = (HttpHandler.HandlerPara) msg.obj;
			// MSG_COMPLETE carries the uploaded file list and continues to the feedback request; MSG_ERROR
			// reports a failure with the server message.
			switch (code) {
			case MSG_COMPLETE:
				List<UploadFileResp.FileEntity> bizData = (List<UploadFileResp.FileEntity>) handlerPara
						.getResultObj();
				// Iterates over the upload results, so it relies on the results coming back in the
				// same order as the submitted paths and being no longer than selectedImages. Both
				// original and thumbnail get the same URL.
				for (int i = 0; i < bizData.size(); i++) {
					selectedImages.get(i).setOriginal(
							bizData.get(i).getFileUrl());
					selectedImages.get(i).setThumbnail(
							bizData.get(i).getFileUrl());
				}

				// 提交反馈意见
				submitSuggestion(feedbackContent.getEditableText().toString(),
						selectedImages);
				break;
			// The upload failed, so no feedback request is sent; the dialog is closed and the
			// server message is shown.
			case MSG_ERROR:
				hidenProgessDialog();
				ToastUtils.toastLong(getActivity(), "上传文件失败："
						+ handlerPara.getMsg());
				break;
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled picks change nothing; new paths are appended after the images already chosen.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_IMAGE:
				refreshImageViews();
				if (data != null) {
					ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
					if (resultList != null && !resultList.isEmpty()) {
						// Each returned path becomes a new ImageBean holding only its local path,
						// and the upload later fills in the remote URLs.
						for (int i = 0; i < resultList.size(); i++) {
							ImageBean image = new ImageBean();
							image.setLocalPath(resultList.get(i));
							selectedImages.add(image);
						}
						// 刷新图片列表
						refreshImageViews();
						imageAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void refreshImageViews() {
		// Only one of the two is shown: the add button when no image is chosen, and the grid
		// otherwise.
		if (selectedImages.size() > 0) {
			addPictureButton.setVisibility(View.GONE);
			imageGridView.setVisibility(View.VISIBLE);
		} else {
			addPictureButton.setVisibility(View.VISIBLE);
			imageGridView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载系统服务信息
	 * 
	 */
	private void loadServiceInfo() {
		// The flag is false as declared, so the server request runs unless the field is changed.
		if (useDefaultServiceInfo) {
			useDefaultServiceInfo();
		} else {
			BaseReq baseReq = new BaseReq();
			BaseRequestT req = new BaseRequestT<BaseReq>(
					ProjectConfig.REQUEST_STYLE, baseReq);
			final Call<ResponseT<SysServiceResp>> call = BaseApiService
					.getService().getApiImp(UserInfoApi.class)
					.sysService(UserInfoHelper.getToken(), req);

			showProgessDialog(R.string.common_note, R.string.common_loading);
			call.enqueue(new BaseCallBackContext<SysServiceResp,
					ResponseT<SysServiceResp>>(
					SettingHelpFeedbackFragment.this, call) {
				@Override
				public void onSucceed(ResponseT<SysServiceResp> arg0, Retrofit arg1) {
					super.onSucceed(arg0, arg1);
					SysServiceResp bizData = arg0.getBizData();
					// 隐藏对话框
					hidenProgessDialog();
					// When bizData is missing, contactLayout stays hidden, so the next onResume
					// requests again.
					if (null == bizData) {
						Toast.makeText(context, R.string.xml_parser_failed,
								Toast.LENGTH_SHORT).show();
					} else {
						contactLayout.setVisibility(View.VISIBLE);

						qqNumber = bizData.getQq();
						// A service-time label is set only when the server sends a non-empty
						// value; otherwise the layout's own text remains.
						if (!StringUtils.isEmpty(bizData.getQqServiceTime())) {
							qqServiceTime.setText("服务时间 "
									+ bizData.getQqServiceTime());
						}

						phoneNumber = bizData.getTel();
						if (!StringUtils.isEmpty(bizData.getTelServiceTime())) {
							phoneServiceTime.setText("服务时间 "
									+ bizData.getTelServiceTime());
						}
					}
				}

				@Override
				public void onCodeError(String arg0, String arg1) {
					super.onCodeError(arg0, arg1);
					// 隐藏对话框
					hidenProgessDialog();
				}
			});
		}
	}

	private boolean isQqInstalled(Context context) {
		boolean is = false;

		// Scans every installed package's name and stops at the first match among the three names
		// checked below.
		PackageManager pm = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packages = pm.getInstalledPackages(0);

		if (null != packages) {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				String pn = packageInfo.packageName;

				if (pn.equals("com.tencent.mobileqq")
						|| pn.equals("com.tencent.hd.qq")
						|| pn.equals("com.tencent.minihd.qq")) {
					is = true;
					break;
				}
			}
		}

		return is;
	}
	
	private void useDefaultServiceInfo() {
		// Makes the contact rows visible with fixed numbers and hours, which also stops onResume
		// from fetching again.
		contactLayout.setVisibility(View.VISIBLE);

		qqNumber = "1234567890";
		qqServiceTime.setText("服务时间 8:00-22:00");

		phoneNumber = "400-0000-000";
		phoneServiceTime.setText("服务时间 8:00-22:00");
	}

}
