/*
 * Shows the signed-in user's profile and lets a few fields be edited and saved. onCreate inflates
 * the layout, binds views and loads a ProfileReq from UserInfoHelper, with backupProfileReq
 * holding a copy of the saved values. Pickers, child fragments and the image flow change only
 * profileReq. Save first uploads a cropped avatar through Uploader when one exists, then
 * submitProfile sends the request; on success it writes the fields back to the cached user info
 * and refreshes the copy, while Cancel copies the saved values back over profileReq. Image
 * selection uses request codes 0 (gallery) and 1 (camera), both leading to a crop with code 2.
 */
package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.baseData.CityBean;
import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.teltaren.android.qtapplib.http.upDownLoad.Uploader;
import cn.teltaren.android.qtapplib.impl.ProvinceDataLoader;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.imageselector.MultiImageSelectorActivity;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.IntentUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.android.qtapplib.view.SelectImgPopupWindow;
import cn.teltaren.android.qtapplib.view.SelectSexPopupWindow;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.area.AreaPopupWindow;
import cn.teltaren.qfd.setting.fragment.person.SettingAlterNicknameFragment;
import cn.teltaren.qfd.setting.fragment.person.SettingAlterTellNumberFragment;
import cn.teltaren.qfd.setting.fragment.person.SettingQqFragment;
import cn.thinkjoy.common.protocol.ResponseT;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Implements OnClickListener itself, so a single onClick handles every profile row and action-bar
 * button by comparing view ids.
 */
public class SettingAccountInfoRighTeacherFragment extends BaseFragment implements OnClickListener {
	private CircleImageView avatarView;
	private LinearLayout nicknameLayout;
	private TextView nicknameText;
	private LinearLayout areaLayout;
	private TextView areaText;
	private TextView schoolNameText;
	private TextView realNameText;
	private TextView gradeNameText;
	private TextView teachingGradesText;
	private TextView subjectText;
	private TextView versionText;
	private RelativeLayout telNumberLayout;
	private LinearLayout sexLayout;
	private TextView sexText;
	private TextView phoneText;
	private TextView editButton;
	private TextView titleText;
	private TextView cancelButton;
	private TextView saveButton;
	private LinearLayout parentLayout;
	private ImageView nicknameArrow;
	private ImageView gradeArrowImage;
	private ImageView areaArrow;
	private ImageView sexArrow;
	private RelativeLayout qqLayout;
	private TextView qqText;
	private RelativeLayout selectImgLayout;
	private ImageView placeholderImage;
	private TextView extraText;
	private AreaPopupWindow areaPopup;
	/**
	 * Handed to ProvinceDataLoader to fill, then passed to the area popup once loading reports
	 * success.
	 */
	private ArrayList<ProvinceBean> provinces = new ArrayList<>();
	private SelectImgPopupWindow selectImgPopup;
	private BundleDbHelper dbHelper;
	private SelectSexPopupWindow selectSexPopup;
	private AlertDialog confirmDialog;
	private static String TAG = SettingAccountInfoRighTeacherFragment.class.getName();

	private SettingAlterNicknameFragment alterNicknameFragment;
	private SettingAlterTellNumberFragment alterTelFragment;
	/**
	 * Set by saveCroppedImage. Save uploads it when the file exists, and a completed upload
	 * deletes it.
	 */
	private File cropImageFile;
	/**
	 * Taken from getBaseActivity in onCreate and used for string resources and toasts.
	 */
	private Activity activity;
	private Uploader uploader;
	private int sex; //1==男,2为女
	private View rootView;
	private LinearLayout bottomLayout;
	/**
	 * Optional; when set, it is told to refresh after a successful save.
	 */
	private SettingLeftFragment leftFragment;
	private static final int MODE_NONE = 0;
	private static final int MODE_ONE = 1;
	private static final int MODE_TWO = 2;
	public SettingAccountInfoRighTeacherFragment() {
	}

	/**
	 * Rebuilds profileReq and its backup from UserInfoHelper when the refresh action is broadcast
	 * locally. This also discards any unsaved edits.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadCastUtil.REFRESH_SETTING_ACCOUNT_INFO.equals(action)) {
				loadUserProfile();
			}
		}
	};

	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadCastUtil.REFRESH_SETTING_ACCOUNT_INFO);
		// Registered in onCreate and unregistered in onDestroy, so the pair spans the fragment's
		// whole lifetime.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
	}

	private void unregisterRefreshReceiver() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
	}

	// 省市区选择监听器
	AreaPopupWindow.OnAreaSelectedListener provinceListener = new AreaPopupWindow.OnAreaSelectedListener() {
		@Override
		public void onAreaSelected(ProvinceBean select) {
			if (select != null) {
				profileReq.setProvinceCode(select.getProvinceCode());
				profileReq.setProvinceName(select.getProvinceName());
				// The loop overwrites the city on every pass, so a list [A, B] leaves B's code and
				// name. A null or empty list clears the city to empty strings.
				if (select.getAreaList() != null && select.getAreaList().size() > 0) {
					for (CityBean bean : select.getAreaList()) {
						profileReq.setCityCode(bean.getAreaCode());
						profileReq.setCityName(bean.getAreaName());
					}
				} else {
					profileReq.setCityCode("");
					profileReq.setCityName("");
				}
				// Shows the new area right away, but it stays only in profileReq until Save
				// succeeds.
				areaText.setText(profileReq.getProvinceName() + " " + profileReq.getCityName());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is already built in onCreate, which runs before onCreateView, so this only
		// returns it.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getBaseActivity();
		dbHelper = new BundleDbHelper();

		// Inflated with no parent so the same view can be returned later from onCreateView.
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_account_info_right_teacher_fragment, null, false);
		bindViews();
		bindClickListeners();
		// Must run after bindViews because it writes into the bound text views and needs the
		// activity's resources.
		loadUserProfile();
		initData();
		registerRefreshReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterRefreshReceiver();
	}

	public void setLeftFragment(SettingLeftFragment fragment) {
		this.leftFragment = fragment;
	}

	private void bindViews() {
		parentLayout = (LinearLayout) rootView.findViewById(R.id.setting_account_info_parent_id);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_teacher_bottom);
		cancelButton = (TextView) rootView.findViewById(R.id.cancel);
		saveButton = (TextView) rootView.findViewById(R.id.save);
		editButton = (TextView) rootView.findViewById(R.id.edit);
		titleText = (TextView) rootView.findViewById(R.id.actionbar_title);
		avatarView = (CircleImageView) rootView.findViewById(R.id.setting_account_info_imageview_id);
		nicknameLayout = (LinearLayout) rootView.findViewById(R.id.rl_nickname);
		nicknameText = (TextView) rootView.findViewById(R.id.setting_account_info_nickname);
		nicknameArrow = (ImageView) rootView.findViewById(R.id.setting_account_info_nickname_id);
		gradeArrowImage = (ImageView) rootView.findViewById(R.id.setting_account_info_image_jiatou_id);
		gradeNameText = (TextView) rootView.findViewById(R.id.setting_account_info_gradename_id);
		areaLayout = (LinearLayout) rootView.findViewById(R.id.rl_area);
		areaText = (TextView) rootView.findViewById(R.id.setting_account_info_area_id);
		areaArrow = (ImageView) rootView.findViewById(R.id.setting_account_info_area_arrow);
		schoolNameText = (TextView) rootView.findViewById(R.id.setting_account_info_schoolname_id);
		realNameText = (TextView) rootView.findViewById(R.id.setting_account_info_realname_id);
		teachingGradesText = (TextView) rootView.findViewById(R.id.setting_account_info_shouke_id);
		subjectText = (TextView)  rootView.findViewById(R.id.setting_account_info_subject_id);
		versionText = (TextView) rootView.findViewById(R.id.setting_account_info_version_id);
		selectImgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_select_img);
		telNumberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_telnumber);
		phoneText = (TextView) rootView.findViewById(R.id.setting_account_info_phone_id);
		sexLayout = (LinearLayout) rootView.findViewById(R.id.rl_sex);
		sexText = (TextView) rootView.findViewById(R.id.rl_sexdetalid);
		sexArrow = (ImageView) rootView.findViewById(R.id.rl_sexdetalid_arrow);
		qqLayout = (RelativeLayout) rootView.findViewById(R.id.rl_qq);
		qqText = (TextView) rootView.findViewById(R.id.setting_account_info_qq_id);
		// Passing true shows the read-only layout: the edit button is visible and the arrows,
		// Cancel and Save are hidden.
		setEditMode(true);
	}

	private void bindClickListeners() {
		nicknameLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		selectImgLayout.setOnClickListener(this);
		telNumberLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		editButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void initData() {

	}

	private void loadUserProfile() {
		// Role 4 hides the bottom layout, and role 1 hides the grade and QQ rows. Other roles show
		// everything.
		int role=UserInfoHelper.getUserInfo().getRole();
		if(role==4){
			bottomLayout.setVisibility(View.GONE);
		}


		if(role==1) {
			rootView.findViewById(R.id.ll_grade).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_qq_line).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_qq).setVisibility(View.GONE);
		}

			titleText.setText("我的");

		// A fresh request is built on every load, so earlier unsaved edits are dropped.
		profileReq = new ProfileReq();
		profileReq.setType(0);
		profileReq.setNickname(UserInfoHelper.getUserInfo().getNickname());
		profileReq.setProvinceCode(UserInfoHelper.getUserInfo().getProvinceCode());
		profileReq.setProvinceName(UserInfoHelper.getUserInfo().getProvinceName());
		profileReq.setCityCode(UserInfoHelper.getUserInfo().getAreaCode());
		profileReq.setCityName(UserInfoHelper.getUserInfo().getAreaName());
		profileReq.setSex(UserInfoHelper.getUserInfo().getSex());
		profileReq.setHeadImage(UserInfoHelper.getUserInfo().getHeadImg());
		profileReq.setRole(UserInfoHelper.getUserInfo().getRole());
		profileReq.setUid(UserInfoHelper.getUserInfo().getUid());
		profileReq.setQq(UserInfoHelper.getUserInfo().getQq());
		// Uses the stored account id when the profile has no mobile number.
		String phoneString = StringUtils.isEmpty(UserInfoHelper.getUserInfo().getMobile()) ? AppPreferences.getInstance().getAccountId() : UserInfoHelper.getUserInfo().getMobile();
		profileReq.setPhone(phoneString);

		// This copy is what Cancel restores and what showProfileData displays, so it must be
		// filled before showProfileData runs.
		backupProfileReq = new ProfileReq();
		copyProfile(backupProfileReq, profileReq);
		schoolNameText.setText(UserInfoHelper.getUserInfo().getSchoolName());
		realNameText.setText(UserInfoHelper.getUserInfo().getName());
		gradeNameText.setText(UserInfoHelper.getUserInfo().getGradeName());
		teachingGradesText.setText(UserInfoHelper.getUserInfo().getTeaGrades());
		subjectText.setText(UserInfoHelper.getUserInfo().getTeaSubjects());
		versionText.setText(UserInfoHelper.getUserInfo().getTeaTextbooks());

		showProfileData();
	}

	/**
	 * Writes an edited value into the pending request only. The backup is untouched, so Cancel
	 * reverts it. This does nothing before loadUserProfile has run.
	 */
	public void updateNickname(String nickname) {
		if (profileReq != null) {
			profileReq.setNickname(nickname);
			nicknameText.setText(profileReq.getNickname());
		}
	}

	public void updateQq(String phone) {
		if (profileReq != null) {
			profileReq.setQq(phone);
			qqText.setText(phone);
		}
	}

	public void updatePhone(String phone) {
		if (profileReq != null) {
			profileReq.setPhone(phone);
			phoneText.setText(profileReq.getPhone());
		}
	}

	private void showAreaPicker(View view, int width, ArrayList<ProvinceBean> arr) {
		// The picker opens only for two or more provinces, so a list with one province or none
		// shows nothing.
		if (arr != null && arr.size() > 1) {
			areaPopup = null;
			// The popup is rebuilt on each call so it picks up the current province list.
			areaPopup = new AreaPopupWindow(context, emptyClickListener, width, provinceListener);
			areaPopup.setAreaData(arr);
			areaPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
	}

	private void showImagePicker(View view, int width) {
		// Built once and reused on later taps.
		if (selectImgPopup == null) {
			selectImgPopup = new SelectImgPopupWindow(context, picSourceListener, width, null);
		}
		selectImgPopup.showAsDropDown(view);

	}

	private void showSexPicker(View view, int width) {
		// The first label is passed along with the two sex labels. sexChoiceListener treats any
		// text other than the two sex labels as unknown.
		selectSexPopup = new SelectSexPopupWindow(context, sexChoiceListener, width, new String[] {
				activity.getResources().getString(R.string.sex_modify), activity.getResources().getString(R.string.sex_man),
				activity.getResources().getString(R.string.sex_women) });
		selectSexPopup.setText();
		selectSexPopup.showAsDropDown(view);
	}

	/**
	 * A no-op listener handed to the area popup.
	 */
	private OnClickListener emptyClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	// 选择图片方式
	private OnClickListener picSourceListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed before the camera or gallery activity starts.
			selectImgPopup.dismiss();
			int id = v.getId();
			if (id == R.id.tv_take_pic) {// 拍照
				openCamera();
			} else if (id == R.id.tv_select_pic) {// 从相册选择
				openImageSelector(1);
			}
		}
	};
	//选择性别的Listener
	private OnClickListener sexChoiceListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps the tapped label to the numeric sex. The male label gives 1, the female label
			// gives 2, and anything else gives 0 and shows "未知".
			if (selectSexPopup != null) {
				String sexStr = ((TextView) v).getText().toString();
				if (sexStr.equals(activity.getResources().getString(R.string.sex_man))) {
					sexText.setText(activity.getResources().getString(R.string.sex_man));
					sex = 1;
					profileReq.setSex(sex);
				} else if (sexStr.equals(activity.getResources().getString(R.string.sex_women))) {
					sexText.setText(activity.getResources().getString(R.string.sex_women));
					sex = 2;
					profileReq.setSex(sex);
				} else {
					sexText.setText("未知");
					sex = 0;
					profileReq.setSex(sex);
				}
				selectSexPopup.dismiss();
			}
		}
	};

	/**
	 * Message codes for handler. LAYOUT_ONE means the provinces loaded and LAYOUT_TWO means
	 * loading failed; both close the progress dialog.
	 */
	private final int LAYOUT_ONE = 1;
	private final int LAYOUT_TWO = 2;

	/**
	 * Created with no looper argument, so messages run on the thread that built the fragment. This
	 * is how loader callbacks get back to that thread before touching views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LAYOUT_ONE:
				hidenProgessDialog();
				showAreaPicker(rootView, rootView.getWidth(), provinces);
				break;
			case LAYOUT_TWO:
				hidenProgessDialog();
				break;
			}
		}
	};

	/**
	 * Turns the province loader's result into handler messages rather than updating views
	 * directly.
	 */
	UpdateCallback resultCallback = new UpdateCallback() {

		@Override
		public void onSuccess() {
			handler.sendEmptyMessage(LAYOUT_ONE);
		}

		@Override
		public void onFail() {
			handler.sendEmptyMessage(LAYOUT_TWO);
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// View.GONE is 8, VISIBLE is 0 and INVISIBLE is 4, so this bit test passes only when the
		// edit button is GONE, which is edit mode. Outside edit mode only the edit button
		// responds.
		if ((editButton.getVisibility() & View.GONE) == View.GONE) {
			if (id == R.id.cancel) {
				showCancelDialog();

			} else if (id == R.id.save) {
				// With no cropped image this goes straight to submitProfile; otherwise the upload
				// comes first.
				uploadAvatar(cropImageFile);

			} else if (id == R.id.rl_nickname) {
				Bundle arg = new Bundle();
				arg.putString("name", profileReq.getNickname().toString());
				alterNicknameFragment = new SettingAlterNicknameFragment();
				alterNicknameFragment.setParentfragment(this);
				alterNicknameFragment.setArguments(arg);
				alterNicknameFragment.ShowSubfragment(getSplitFragment(), alterNicknameFragment, false);

			} else if (id == R.id.rl_qq) {
				Bundle arg = new Bundle();
				arg.putString("qqString", profileReq.getQq());
				SettingQqFragment qqFragment = new SettingQqFragment();
				qqFragment.setParentfragment(this);
				qqFragment.setArguments(arg);
				qqFragment.ShowSubfragment(getSplitFragment(), false);
			} else if (id == R.id.rl_area) {
				// Fast double taps are ignored so two loads don't start. The progress dialog
				// opened here is closed by handler.
				if (!BtnClickUtils.isFastDoubleClick()) {
					// 请求省份数据
					showProgessDialog(R.string.common_note, R.string.common_loading);
					ProvinceDataLoader dataLoadTask = new ProvinceDataLoader(getContext(), this, provinces,
							resultCallback);
					dataLoadTask.retryLoad();
				}

			} else if (id == R.id.rl_select_img) {
				// The popup is anchored under the row and spans the root view's width.
				showImagePicker(rootView.findViewById(R.id.rl_select_img), rootView.getWidth());

			} else if (id == R.id.rl_telnumber) {
				Bundle arg = new Bundle();
				arg.putString("phone", profileReq.getPhone().toString());
				alterTelFragment = new SettingAlterTellNumberFragment();
				alterTelFragment.setArguments(arg);
				alterTelFragment.setParentfragment(this);
				alterTelFragment.ShowSubfragment(getSplitFragment(), alterTelFragment, false);
			} else if (id == R.id.rl_sex) {
				showSexPicker(sexLayout, sexLayout.getWidth());
			} else if (id == R.id.actionbar_right_textButton) {
				if (!BtnClickUtils.isFastDoubleClick()) {
				}
			}
		} else {
			if (id == R.id.edit) {
				setEditMode(false);
			}
		}
	}

	// 上传头像
	private void uploadAvatar(File file) {
		// The keyboard is closed and the progress dialog opened before either path. Both paths end
		// by closing the dialog.
		KeyboardUtil.closeKeyboard(getActivity());
		showProgessDialog(R.string.common_note, R.string.common_loading);
		// A missing or deleted crop file falls back to a profile-only submit.
		if (file != null && file.exists()) {
			uploader = new Uploader(uploadHandler, UserInfoHelper.getUserInfo().getUid(), file, "", "qfd_image");
			uploader.startUpload();
		} else {
			submitProfile();
		}
	}

	// 删除剪切过的图片里来的tmp图片
	private void deleteFile(File file) {
		if (file != null) {
			file.delete();
		}
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is launched only when some activity can handle capture; otherwise a toast is
		// shown.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			File tmpFile = FileUtil.createTmpFile(getActivity());
			Uri uri = Uri.fromFile(tmpFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request code 1 must match the camera case in onActivityResult, which reads the photo
			// from FileUtil.mTmpFile.
			getSplitFragment().startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getActivity(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
		}
	}

	private void openImageSelector(int maxCount) {
		Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", false);
		// 最大图片选择数量
		intent.putExtra("max_select_count", maxCount);
		// 设置模式：0 单选，1 多选
		if (maxCount == 1) {
			intent.putExtra("select_count_mode", 0);
		} else {
			intent.putExtra("select_count_mode", 1);
		}
		// 判断使用方是否差分了相机或选图
		MultiImageSelectorActivity.CameraState = 2;
		// Request code 0 must match the gallery case in onActivityResult, which reads the
		// "select_result" paths.
		getSplitFragment().startActivityForResult(intent, 0);
	}

	private void submitProfile() {
		String token = UserInfoHelper.getToken();
		// Sends the whole of profileReq, including the head image URL that a finished upload has
		// just set.
		BaseRequestT<ProfileReq> request = new BaseRequestT<ProfileReq>(ProjectConfig.REQUEST_STYLE, profileReq);
		Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).changeProfile(token,
				request);
		call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
			@Override
			public void onSucceed(ResponseT<BaseResp> response, Retrofit retrofit) {
				super.onSucceed(response, retrofit);
				SettingAccountInfoRighTeacherFragment.this.hidenProgessDialog();

				// Copies only the editable fields into the cached user; role, uid and type are
				// left as they were.
				UserInfoBean ub = UserInfoHelper.getUserInfo();
				ub.setNickname(profileReq.getNickname());
				ub.setSex(profileReq.getSex());
				ub.setHeadImg(profileReq.getHeadImage());
				ub.setProvinceCode(profileReq.getProvinceCode());
				ub.setProvinceName(profileReq.getProvinceName());
				ub.setAreaName(profileReq.getCityName());
				ub.setAreaCode(profileReq.getCityCode());
				ub.setQq(profileReq.getQq());
				ub.setMobile(profileReq.getPhone());
				UserInfoHelper.setUserInfo(ub);
				if (leftFragment != null) {
					leftFragment.refreshUserInfo();
				}
				// The cached user is also saved to preferences so the values persist.
				AppPreferences.getInstance().setUserInfoOnce(ub);

				// After a successful save, the backup takes the submitted values, so a later
				// Cancel returns to them.
				copyProfile(backupProfileReq, profileReq);
				setEditMode(true);
			}

			@Override
			public void onCodeError(String code, String msg) {
				// On a server error the fragment stays in edit mode with the edits kept, so Save
				// can be tapped again.
				super.onCodeError(code, msg);
				SettingAccountInfoRighTeacherFragment.this.hidenProgessDialog();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as the user backing out, are ignored for all three
		// codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0://选择相册图片裁图
				// Only the first selected path is cropped. A null or empty list does nothing.
				if (data != null) {
					ArrayList<String> paths = data
							.getStringArrayListExtra("select_result");
					if (paths != null && !paths.isEmpty()) {
						File imageFile = new File(paths.get(0));
						startCrop(this, Uri.fromFile(imageFile));
					}
				}
				break;
			case 1://拍照裁图
				if (FileUtil.mTmpFile != null) {
					FileUtil.mTmpFile.getAbsolutePath();
					Uri uri = Uri.fromFile(FileUtil.mTmpFile);
					startCrop(this, uri);
					// Cleared after use so a later result can't crop a stale photo.
					FileUtil.mTmpFile = null;
				}
				break;
			// Code 2 is the crop result started by startCrop.
			case 2:
				if (data != null) {
					saveCroppedImage(data);
				}
				break;

			}
		}
	}

	public void startCrop(Fragment fgt, Uri uri) {
		// Both crop sides come from the same dimension, so the crop is square.
		int outputX = getResources().getDimensionPixelOffset(R.dimen.dimen_55);
		int outputY = getResources().getDimensionPixelOffset(R.dimen.dimen_55);
		Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
		if (bitmap != null) {
			int bHeight = bitmap.getHeight();
			int bWidth = bitmap.getWidth();
			// If dimen_55 resolves to 110 px, a 100x300 image is shown as is without cropping.
			// cropImageFile is not set in that branch, so Save sends no new avatar. A file that
			// fails to decode still goes to the crop.
			if (bHeight < outputY || bWidth < outputX) {
				// 避免裁剪时小于所需图片尺寸报错
				avatarView.setScaleType(ScaleType.FIT_XY);
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				avatarView.setImageDrawable(drawable);
				return;
			}
		}
		// Request code 2 sends the result back to onActivityResult's crop case.
		Intent intent = IntentUtil.getCropImageIntent(this.getActivity(), uri, outputX, outputY);
		getSplitFragment().startActivityForResult(intent, 2);
	}

	private void saveCroppedImage(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			// The cropped bitmap is read from the "data" extra. It is written to a file so Save
			// can upload it, and it is previewed from that file.
			Parcelable parseable = bundle.getParcelable("data");
			Bitmap b = (Bitmap) parseable;
			BitmapDrawable drawable = new BitmapDrawable(b);
			cropImageFile = ImageUtil.saveMyBitmap(b);
			if (cropImageFile != null) {
				ImageLoaderTools.displayImage(ImageDownloader.Scheme.FILE.wrap(cropImageFile.getAbsolutePath()),
						avatarView);
			}
		}
	}

	/**
	 * true selects the read-only layout and false selects edit mode. onClick's visibility test
	 * depends on the edit button being GONE only in edit mode.
	 */
	private void setEditMode(boolean isEdit) {

		Drawable drawablePen = getResources().getDrawable(R.drawable.right_arrow_gray);

		// setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
		// minimum size before use.
		drawablePen.setBounds(0, 0, drawablePen.getMinimumWidth(), drawablePen.getMinimumHeight());

		if (isEdit) {
			titleText.setText("我的");
			editButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			sexArrow.setVisibility(View.GONE);
			nicknameArrow.setVisibility(View.GONE);
			gradeArrowImage.setVisibility(View.GONE);
			areaArrow.setVisibility(View.GONE);
			qqText.setCompoundDrawables(null, null, null, null);
			phoneText.setCompoundDrawables(null, null, null, null);

		} else {
			titleText.setText("编辑资料");
			editButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			sexArrow.setVisibility(View.VISIBLE);
			nicknameArrow.setVisibility(View.VISIBLE);
			areaArrow.setVisibility(View.VISIBLE);
			gradeArrowImage.setVisibility(View.VISIBLE);
			qqText.setCompoundDrawables(null, null, drawablePen, null);
			phoneText.setCompoundDrawables(null, null, drawablePen, null);
		}

	}

	private void showProfileData() {
		// Sex 1 and 2 map to the two labels; any other value shows an empty field.
		if (backupProfileReq.getSex() == 1) {
			sexText.setText(getActivity().getResources().getString(R.string.sex_man));
		} else if (backupProfileReq.getSex() == 2) {
			sexText.setText(getActivity().getResources().getString(R.string.sex_women));
		} else {
			sexText.setText("");
		}
		nicknameText.setText(backupProfileReq.getNickname());
		areaText.setText(backupProfileReq.getProvinceName() + " " + backupProfileReq.getCityName());
		ImageLoaderTools.displayImage(ImageUtil.getImageUrl(backupProfileReq.getHeadImage(), 1), avatarView);
		// Phone and QQ are read from the cached user, not from the backup, falling back to the
		// account id and then to "未填写" when empty.
		String accountId = StringUtils.isEmpty(UserInfoHelper.getUserInfo().getMobile()) ? AppPreferences.getInstance()
				.getAccountId() : UserInfoHelper.getUserInfo().getMobile();
		phoneText.setText(StringUtils.isEmpty(accountId) ? "未填写" : accountId);
		qqText.setText(UserInfoHelper.getUserInfo().getQq());
	}

	/**
	 * The first argument is the destination. Phone is copied too, so a cancelled edit restores
	 * profileReq's phone to the saved value.
	 */
	private void copyProfile(ProfileReq desc, ProfileReq src) {
		desc.setType(src.getType());
		desc.setNickname(src.getNickname());
		desc.setProvinceCode(src.getProvinceCode());
		desc.setProvinceName(src.getProvinceName());
		desc.setCityCode(src.getCityCode());
		desc.setCityName(src.getCityName());
		desc.setSex(src.getSex());
		desc.setHeadImage(src.getHeadImage());
		desc.setRole(src.getRole());
		desc.setUid(src.getUid());
		desc.setQq(src.getQq());
		desc.setPhone(src.getPhone());
	}

	/**
	 * The dialog is built on first use and reused after that, keeping its listeners.
	 */
	private void showCancelDialog() {
		if (confirmDialog == null) {
			confirmDialog = new AlertDialog.Builder(getBaseActivity()).create();
			// show() is called before the window size and content are set, and the whole window is
			// replaced by the custom layout.
			confirmDialog.show();
			Window window = confirmDialog.getWindow();

			LayoutParams params = confirmDialog.getWindow().getAttributes();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			confirmDialog.getWindow().setAttributes(params);
			View loginInputView = View.inflate(getBaseActivity(), R.layout.public_dialog, null);
			window.setContentView(loginInputView);

			TextView confirmButton = (TextView) loginInputView.findViewById(R.id.login_btn_confirmation);
			confirmButton.setText("确定");
			confirmButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					// Confirming restores the pending request from the backup, returns to the
					// read-only layout and redraws the saved values.
					copyProfile(profileReq, backupProfileReq);
					setEditMode(true);
					showProfileData();
				}
			});

			TextView cancelButton = (TextView) loginInputView.findViewById(R.id.login_btn_cancel);
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDialog.dismiss();
				}
			});
			cancelButton.setText("取消");
			TextView contentText = (TextView) loginInputView.findViewById(R.id.msg);
			contentText.setText("确定要放弃此次编辑!!");
		} else {
			confirmDialog.show();
		}
	}

	// 保存个人资料
	private ProfileReq profileReq;
	/**
	 * Holds the last saved values and is written only by loadUserProfile and a successful submit.
	 * It is the source for Cancel and for showProfileData.
	 */
	private ProfileReq backupProfileReq;


	/**
	 * Receives Uploader's result messages; only MSG_COMPLETE and MSG_ERROR are handled.
	 */
	HttpHandler uploadHandler = new HttpHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int status = msg.what;
			// Both handled cases read this payload: the uploaded file on completion and the
			// message text on error.
			HttpHandler.HandlerPara para = (HttpHandler.HandlerPara) msg.obj;
			switch (status) {
			// On MSG_COMPLETE, the uploaded URL becomes the head image before the submit. The progress
			// dialog is left open for submitProfile to close.
			case MSG_COMPLETE:
				UploadFileResp.FileEntity fileInfo = (UploadFileResp.FileEntity) para.getResultObj();
				String imageUrl = fileInfo.getFileUrl();
				avatarView.setScaleType(ScaleType.FIT_XY);

				profileReq.setHeadImage(imageUrl);
				ImageLoaderTools.displayImage(imageUrl, avatarView);
				if (cropImageFile != null && cropImageFile.exists()) {
					deleteFile(cropImageFile);
				}
				submitProfile();
				break;
			// On MSG_ERROR, the profile is not submitted and the editing layout stays open, so the
			// user can save again.
			case MSG_ERROR:
				hidenProgessDialog();
				ToastUtils.toastLong(activity, "上传头像失败：" + para.getMsg());
				break;
			default:
				break;
			}
		}
	};

}
