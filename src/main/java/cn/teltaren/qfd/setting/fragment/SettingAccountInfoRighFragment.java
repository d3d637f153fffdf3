/*
 * Shows the signed-in user's profile and lets the user edit it, switching between a read-only view
 * mode and an edit mode through setEditMode. refreshUserInfo copies the global user info into
 * editedProfile and then into originalProfile. Taps, pickers, popups and child fragments change
 * only editedProfile until save. Save optionally uploads a cropped avatar through Uploader and
 * httpHandler, then submitProfile sends editedProfile and, on success, writes it back to the
 * global user info. Cancel restores editedProfile from originalProfile. UserRegisterInfo is a
 * shared singleton that carries grade and school choices between this screen, the school chooser
 * and the save step.
 */
package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.baseData.CityBean;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionMixBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.BaseDataReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeList;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeResp;
import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.teltaren.android.qtapplib.http.upDownLoad.Uploader;
import cn.teltaren.android.qtapplib.impl.ProvinceDataLoader;
import cn.teltaren.android.qtapplib.impl.SectionDataManager;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.impl.grade.GradeChangeHelper;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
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
import cn.teltaren.android.qtapplib.view.SelectGradePopupWindow;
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
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class SettingAccountInfoRighFragment extends BaseFragment implements
		OnClickListener, CallContract.CallPresenter {
	/**
	 * Not final, though it only holds this class's name.
	 */
	private static String TAG = SettingAccountInfoRighFragment.class.getName();

	private ImageView avatarArrow;

	private ImageView areaArrow;
	private ImageView schoolArrow;
	private ImageView gradeArrow;
	private ImageView imageArrow;
	private ImageView nicknameArrow;
	private ImageView sexArrow;

	private CircleImageView avatarImage;

	private TextView nicknameText;
	private TextView gradeNameText;
	private TextView areaText;
	private TextView schoolNameText;
	private TextView realNameText;
	private TextView teachGradesText;
	private TextView subjectText;
	private TextView textbookText;
	private TextView sexText;
	private TextView phoneText;
	private TextView qqText;

	private TextView editButton;
	private TextView saveButton;
	private TextView saveButtonDummy;
	private TextView cancelButton;
	private TextView titleText;

	private LinearLayout nicknameLayout;
	private LinearLayout sexLayout;
	private LinearLayout areaLayout;
	private LinearLayout schoolLayout;
	private LinearLayout gradeLayout;
	private LinearLayout teacherBottomLayout;
	private LinearLayout parentLayout;
	private RelativeLayout selectImgLayout;
	private RelativeLayout telLayout;
	private RelativeLayout qqLayout;

	private SelectImgPopupWindow imgPopup;
	private SelectSexPopupWindow sexPopup;

	private SettingAlterNicknameFragment nicknameFragment;
	private SettingAlterTellNumberFragment telFragment;

	private View rootView;

	/**
	 * Snapshot of the last saved profile; fillViews renders from it and discard copies it back
	 * into editedProfile.
	 */
	private ProfileReq originalProfile;
	/**
	 * Working copy that every edit writes into; it is also the request body that submitProfile
	 * sends.
	 */
	private ProfileReq editedProfile;

	private AlertDialog discardDialog;

	private BundleDbHelper dbHelper;
	private Activity activity;
	/**
	 * Last value picked in the sex popup: 1, 2 or 0, the same codes fillViews reads from the
	 * profile.
	 */
	private int sex;
	private Uploader uploader;
	/**
	 * Cropped avatar bitmap saved to disk; when it is non-null and exists, save uploads it before
	 * submitting the profile.
	 */
	private File croppedFile;
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_CROP = 2;

	/**
	 * Optional; when set, a successful save asks it to redraw its copy of the user info.
	 */
	private SettingLeftFragment leftFragment;


	/**
	 * 注册广播用于刷新
	 */
	private void registerRefreshReceiver() {
		// Local broadcasts only, so just senders inside this app process can trigger a refresh.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadCastUtil.REFRESH_SETTING_ACCOUNT_INFO);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);

	}

	/**
	 * 反注册广播
	 */
	private void unregisterRefreshReceiver() {
		// Pairs with registerRefreshReceiver in onCreate; onDestroy calls it so the receiver does
		// not outlive the fragment.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A refresh rebuilds both profiles from the global user info, so any unsaved edits are
			// dropped.
			if (BroadCastUtil.REFRESH_SETTING_ACCOUNT_INFO.equals(action)) {
				refreshUserInfo();
			}
		}
	};



	/**
	 * Filled in place by ProvinceDataLoader and then handed to the area popup; the same list
	 * instance is reused on every tap.
	 */
	private ArrayList<ProvinceBean> provinces = new ArrayList<>();
	private AreaPopupWindow areaPopup;

	/**
	 * 显示地区列表
	 */
	private void showAreaPopup(View parent, int width, ArrayList<ProvinceBean> provinces) {
		// The popup appears only with at least two provinces; with one or none, nothing is shown.
		// A new popup is built each time so it always shows the current list.
		if (provinces != null && provinces.size() > 1) {
			areaPopup = null;
			areaPopup = new AreaPopupWindow(context, noopClickListener, width, provinceListener);
			areaPopup.setAreaData(provinces);
			areaPopup.showAtLocation(parent, Gravity.BOTTOM + Gravity.RIGHT, 0, 0);
		}
	}

	/**
	 * Callback for Province selection
	 */
	AreaPopupWindow.OnAreaSelectedListener provinceListener =  new AreaPopupWindow.OnAreaSelectedListener() {
		@Override
		public void onAreaSelected(ProvinceBean province) {
			// A null selection leaves the profile and the label unchanged.
			if (province != null) {
				editedProfile.setProvinceCode(province.getProvinceCode());
				editedProfile.setProvinceName(province.getProvinceName());

				// Each loop pass overwrites the city fields, so after the loop they hold the last
				// city in the province's list. For example, with cities [a, b, c], c is stored.
				if(province.getAreaList() != null && province.getAreaList().size() > 0) {
					for (CityBean area: province.getAreaList()) {
						editedProfile.setCityCode(area.getAreaCode());
						editedProfile.setCityName(area.getAreaName());
					}
				} else {
					// With no cities, the city is stored as empty strings rather than null, so the
					// label reads as the province name followed by a space.
					editedProfile.setCityCode("");
					editedProfile.setCityName("");
				}
				areaText.setText(editedProfile.getProvinceName()+" "+editedProfile.getCityName());
			}
		}
	};

	HttpHandler httpHandler = new HttpHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// Both handled cases read msg.obj as a HandlerPara; any other message is only passed
			// to the superclass.
			HandlerPara para = (HandlerPara) msg.obj;
			switch (what) {
				// 上传失败
				case MSG_ERROR:
					// The upload failed, so the profile is not submitted and the screen stays in
					// edit mode.
					hidenProgessDialog();
					ToastUtils.toastLong(activity, "上传头像失败：" + para.getMsg());
					break;
				// 上传成功
				case MSG_COMPLETE:
					UploadFileResp.FileEntity fileRes = (UploadFileResp.FileEntity) para.getResultObj();
					String fileUrl = fileRes.getFileUrl();
					avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
					// The server URL replaces the local file URI that handleCropResult stored, so
					// the profile request carries the uploaded address.
					editedProfile.setHeadImage(fileUrl);
					// 直接上传URL之后保存
					ImageLoaderTools.displayImage(fileUrl, avatarImage);
					if (croppedFile != null && croppedFile.exists()) {
						deleteFile(croppedFile);
					}
					// The profile is submitted only after the upload has finished, so the request
					// includes the new avatar URL. submitProfile's callbacks hide the progress
					// dialog that uploadAvatar opened.
					submitProfile();
					break;
			}
		}
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is inflated once in onCreate; this just returns it.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getBaseActivity();
		dbHelper = new BundleDbHelper();
		// Inflated here, not in onCreateView, so bindViews and refreshUserInfo can fill the views
		// before the fragment is attached to a container.
		rootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.setting_account_info_right_fragment, null,
				false);

		// Order matters: refreshUserInfo writes into the views bound here, and bindViews ends by
		// putting the screen into view mode.
		bindViews();
		bindClickListeners();
		refreshUserInfo();
		registerRefreshReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterRefreshReceiver();
	}

	public void setLeftFragment(SettingLeftFragment leftFragment) {
		this.leftFragment = leftFragment;
	}

	private void bindViews() {
		parentLayout = (LinearLayout) rootView
				.findViewById(R.id.setting_account_info_parent_id);
		teacherBottomLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_teacher_bottom);
		cancelButton = (TextView) rootView.findViewById(R.id.cancel);
		saveButton = (TextView) rootView.findViewById(R.id.save);
		editButton = (TextView) rootView.findViewById(R.id.edit);
		titleText = (TextView) rootView
				.findViewById(R.id.actionbar_title);

		avatarImage = (CircleImageView) rootView
				.findViewById(R.id.setting_account_info_imageview_id);

		nicknameLayout = (LinearLayout) rootView
				.findViewById(R.id.rl_nickname);
		nicknameText = (TextView) rootView
				.findViewById(R.id.setting_account_info_nickname);
		nicknameArrow = (ImageView) rootView
				.findViewById(R.id.setting_account_info_nickname_id);

		avatarArrow = (ImageView) rootView
				.findViewById(R.id.setting_account_info_image_jiatou_id);

		gradeNameText = (TextView) rootView
				.findViewById(R.id.setting_account_info_gradename_id);

		areaLayout = (LinearLayout) rootView
				.findViewById(R.id.rl_area);
		areaText = (TextView) rootView
				.findViewById(R.id.setting_account_info_area_id);
		areaArrow = (ImageView) rootView
				.findViewById(R.id.setting_account_info_area_arrow);
		schoolNameText = (TextView) rootView
				.findViewById(R.id.setting_account_info_schoolname_id);
		realNameText = (TextView) rootView
				.findViewById(R.id.setting_account_info_realname_id);
		teachGradesText = (TextView) rootView
				.findViewById(R.id.setting_account_info_shouke_id);
		subjectText = (TextView) rootView
				.findViewById(R.id.setting_account_info_subject_id);
		textbookText = (TextView) rootView
				.findViewById(R.id.setting_account_info_version_id);

		selectImgLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_select_img);
		telLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_telnumber);
		phoneText = (TextView) rootView
				.findViewById(R.id.setting_account_info_phone_id);
		sexLayout = (LinearLayout) rootView.findViewById(R.id.rl_sex);
		sexText = (TextView) rootView.findViewById(R.id.rl_sexdetalid);
		sexArrow = (ImageView) rootView.findViewById(R.id.rl_sexdetalid_arrow);
		qqLayout = (RelativeLayout) rootView.findViewById(R.id.rl_qq);
		qqText = (TextView) rootView
				.findViewById(R.id.setting_account_info_qq_id);
		gradeLayout = (LinearLayout) rootView
				.findViewById(R.id.setting_account_info_grade_rea_id);
		schoolLayout = (LinearLayout) rootView
				.findViewById(R.id.setting_account_info_school_rea_id);
		schoolArrow =(ImageView)rootView.findViewById(R.id.setting_account_info_schoolname_arrow);
		gradeArrow =(ImageView)rootView.findViewById(R.id.setting_account_info_gradename_arrow);
		// The screen always starts in view mode; onClick allows edits only after the edit button
		// has been hidden.
		setEditMode(true);
	}

	private void bindClickListeners() {
		// Every row sends its clicks to onClick, which ignores all of them except the edit button
		// while in view mode.
		nicknameLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		selectImgLayout.setOnClickListener(this);
		telLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		editButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
	}


	private void refreshUserInfo() {
		// Role 4 hides the teacher-specific bottom section; role 1 hides the grade and QQ rows.
		// Other role values change nothing here.
		if (UserInfoHelper.getUserInfo().getRole()==4) {
			teacherBottomLayout.setVisibility(View.GONE);
		}
		if (UserInfoHelper.getUserInfo().getRole()==1) {
			rootView.findViewById(R.id.setting_account_info_grade_rea_id).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_qq_line).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_qq).setVisibility(View.GONE);
		}
		titleText.setText("我的");
		UserInfoBean userInfo = UserInfoHelper.getUserInfo();
		UserRegisterInfo registerInfo = UserRegisterInfo.getInstance();
		// Init editedProfile
		editedProfile = new ProfileReq();
		editedProfile.setType(0);
		editedProfile.setNickname(userInfo.getNickname());
		editedProfile.setProvinceCode(userInfo.getProvinceCode());
		editedProfile.setProvinceName(userInfo.getProvinceName());
		editedProfile.setCityCode(userInfo.getAreaCode());
		editedProfile.setCityName(userInfo.getAreaName());

		editedProfile.setSex(userInfo.getSex());
		editedProfile.setHeadImage(userInfo.getHeadImg());
		editedProfile.setPhone(userInfo.getPhone());
		editedProfile.setQq(userInfo.getQq());
		editedProfile.setSchoolName(userInfo.getSchoolName());
		editedProfile.setSchoolCode(userInfo.getSchoolCode());
		editedProfile.setGradeCode(userInfo.getGradeCode());
		editedProfile.setGradeName(userInfo.getGradeName());

		// Init originalProfile
		originalProfile = new ProfileReq();
		// Starts both profiles with equal values, so an immediate cancel changes nothing.
		copyProfile(originalProfile, editedProfile);

		schoolNameText.setText(userInfo.getSchoolName());
		realNameText.setText(userInfo.getName());
		gradeNameText.setText(userInfo.getGradeName());
		teachGradesText.setText(userInfo.getTeaGrades());
		subjectText.setText(userInfo.getTeaSubjects());
		textbookText.setText(userInfo.getTeaTextbooks());

		// Renders from originalProfile, which at this point matches editedProfile.
		fillViews();

		// Grades are fetched only once per fragment instance; later refreshes reuse the list
		// already built.
		if (0 == grades.size()) {
			loadSections(context, this, new GradeChangeHelper.ResultCallback() {
				@Override
				public void onSuccess(Object data) {
					sections = (ArrayList<SectionMixBean>) data;
					// Flattens every section's grades into one list and tags each grade with its
					// section id. For example, a section with 2 grades followed by one with 3
					// gives 5 grades in that order. A failed load leaves the list empty, so the
					// grade popup shows nothing.
					for (int i = 0; i < sections.size(); i++) {
						List<GradeBean> gradeList = sections.get(i).getGrades();

						for (int j = 0; j < gradeList.size(); j++) {
							grades.add(gradeList.get(j));
							grades.get(grades.size() - 1).setSectionId(sections.get(i).getSectionId());
						}
					}
				}

				@Override
				public void onFailure(Object error) {

				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Picks up grade and school choices stored in the shared UserRegisterInfo, for example
		// after returning from the school chooser. Only non-empty values override the current
		// edit; empty ones keep what editedProfile already has.
		UserRegisterInfo registerInfo = UserRegisterInfo.getInstance();
		if (TextUtils.isEmpty(registerInfo.getRegisterSchoolName())){
		}else {
			editedProfile.setSchoolName(registerInfo.getRegisterSchoolName());
			schoolNameText.setText(registerInfo.getRegisterSchoolName());
		}
		if (TextUtils.isEmpty(registerInfo.getRegisterGradeName())){

		}else {
			editedProfile.setGradeName(registerInfo.getRegisterGradeName());
			gradeNameText.setText(registerInfo.getRegisterGradeName());
		}
		if (TextUtils.isEmpty(registerInfo.getRegisterSchoolCode())){

		}else {
			editedProfile.setSchoolCode(registerInfo.getRegisterSchoolCode());

		}
		if (TextUtils.isEmpty(registerInfo.getRegisterGradeId())){

		}else {
			editedProfile.setGradeCode(registerInfo.getRegisterGradeId());
		}
		if (TextUtils.isEmpty(registerInfo.getRegisterGradeName())){

		}else {
			// selectedGrade is the grade that onClick passes to the school chooser and that
			// copyProfile reads the section id from.
			selectedGrade.setName(registerInfo.getRegisterGradeName());
		}
		if (TextUtils.isEmpty(registerInfo.getRegisterGradeId())){

		}else {
			selectedGrade.setId(registerInfo.getRegisterGradeId());
			if (!StringUtils.isEmpty(registerInfo.getRegisterGradeId())){
				selectedGrade.setSectionId(Long.valueOf(registerInfo.getRegisterGradeId()));
			}

		}


	}

	public void updateNickname(String nickname) {
		// Each update method changes only the working copy and its label; nothing reaches the
		// server until save.
		if (editedProfile != null) {
			editedProfile.setNickname(nickname);
			nicknameText.setText(editedProfile.getNickname());
		}
	}


	public void updateQq(String qqString) {
		if (editedProfile != null) {
			editedProfile.setQq(qqString);
			qqText.setText(qqString);
		}
	}



	public void updatePhone(String phone) {
		if (editedProfile != null) {
			editedProfile.setPhone(phone);
			phoneText.setText(editedProfile.getPhone());
		}
	}

	/**
	 * 显示图片选择列表
	 */
	private void showImgPopup(View parent, int width) {
		// The image popup is created on first use and then reused; the sex and grade popups are
		// rebuilt on every call.
		if (null == imgPopup) {
			imgPopup = new SelectImgPopupWindow(context, imgPopupClickListener,
					width, null);
		}
		imgPopup.showAsDropDown(parent);
	}

	/**
	 * 显示性别列表
	 */
	private void showSexPopup(View parent, int width) {
		// The first entry appears to be a heading; the click listener treats any text other than
		// the two sex strings as unknown (0).
		sexPopup = new SelectSexPopupWindow(context, sexPopupClickListener,
				width, new String[] {
				activity.getResources().getString(R.string.sex_modify),
				activity.getResources().getString(R.string.sex_man),
				activity.getResources().getString(R.string.sex_women) });
		sexPopup.setText();
		sexPopup.showAsDropDown(parent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 编辑资料
		if ((editButton.getVisibility() & View.GONE) == View.GONE) {

			if (id == R.id.cancel) {

				showDiscardDialog();

			} else if (id == R.id.save) {
				// Save always goes through uploadAvatar, which uploads first only when a cropped
				// file exists.
				uploadAvatar(croppedFile);

			} else if (id == R.id.rl_nickname) {
				Bundle bundle = new Bundle();
				// The child fragment gets this fragment as its parent and the current value as an
				// argument; a null nickname or phone is sent as an empty string.
				bundle.putString("name", editedProfile.getNickname()
						== null ? "" : editedProfile.getNickname());
				nicknameFragment = new SettingAlterNicknameFragment();
				nicknameFragment.setParentfragment(this);
				nicknameFragment.setArguments(bundle);
				nicknameFragment.ShowSubfragment(getSplitFragment(),
						nicknameFragment, false);

			} else if (id == R.id.rl_qq) {
				Bundle bundle = new Bundle();
				bundle.putString("qqString", editedProfile.getQq());
				SettingQqFragment fragment = new SettingQqFragment();
				fragment.setParentfragment(this);
				fragment.setArguments(bundle);
				fragment.ShowSubfragment(getSplitFragment(), false);

			} else if (id == R.id.rl_area) {
				// The double-click guard stops a second loader and dialog from starting. The
				// loader reports through gradeLoadCallback, and uiHandler then hides the dialog
				// and opens the area popup.
				if (!BtnClickUtils.isFastDoubleClick()) {
					showProgessDialog(R.string.common_note,
							R.string.common_loading);
					ProvinceDataLoader loader = new ProvinceDataLoader(getContext(), this, provinces, gradeLoadCallback);
					loader.retryLoad();

				}
			}  else if (id == R.id.rl_select_img) {
				showImgPopup(rootView.findViewById(R.id.rl_select_img), rootView.getWidth());
			} else if (id == R.id.rl_telnumber) {
				Bundle bundle = new Bundle();
				bundle.putString("phone", editedProfile.getPhone()
						== null ? "" : editedProfile.getPhone());
				telFragment = new SettingAlterTellNumberFragment();
				telFragment.setArguments(bundle);
				telFragment.setParentfragment(this);
				telFragment.ShowSubfragment(getSplitFragment(),
						telFragment, false);

			} else if (id == R.id.rl_sex) {
				showSexPopup(sexLayout, sexLayout.getWidth());
			} else if (id == R.id.actionbar_right_textButton) {
				if (!BtnClickUtils.isFastDoubleClick()) {

				}
			} else if (id == R.id.setting_account_info_grade_rea_id) {
				if (!BtnClickUtils.isFastDoubleClick()) {

					// Passes the same grades list that gradeItemClickListener indexes by position.
					showGradePopup(v, v.getWidth(), grades);
				}

			} else if (id == R.id.setting_account_info_school_rea_id) {
				// Stores the current grade in UserRegisterInfo before opening the school chooser
				// by intent action, so that screen and the later onResume can read it.
				UserRegisterInfo.getInstance().setRegisterGradeId(selectedGrade.getId());
				UserRegisterInfo.getInstance().setRegisterGradeName(selectedGrade.getName());
				startActivity(new Intent("cn.teltaren.qfd.login.activity.LoginSMSRegisterTwoChooseSchoolActivity"));
				schoolChooserOpened = true;
			}

		} else {
			// In view mode only the edit button responds; it switches the screen to edit mode.
			if (id == R.id.edit) {
				setEditMode(false);
			}
		}
	}

	private void uploadAvatar(File croppedFile) {
		// The progress dialog opened here is closed by httpHandler on upload error or by
		// submitProfile's callbacks.
		KeyboardUtil.closeKeyboard(getActivity());
		showProgessDialog(R.string.common_note, R.string.common_loading);
		if (croppedFile != null && croppedFile.exists()) {
			// The upload is tagged with the current user's uid; its outcome arrives asynchronously
			// through httpHandler.
			uploader = new Uploader(httpHandler, UserInfoHelper.getUserInfo()
					.getUid(), croppedFile, "", "qfd_image");
			uploader.startUpload();
		} else {
			submitProfile();
		}
	}

	private void deleteFile(File file) {
		if (file != null) {
			// The return value of delete is ignored; a failed delete is silent.
			file.delete();
		}
	}

	private void openCamera() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(FileUtil.createTmpFile(getActivity())));
			// Started through the split fragment, so the result is delivered there rather than
			// directly to this fragment.
			getSplitFragment().startActivityForResult(takePictureIntent,
					REQUEST_CODE_CAMERA);
		} else {
			Toast.makeText(getActivity(),
					R.string.msg_no_camera,
					Toast.LENGTH_SHORT).show();
		}
	}
	/*
	 * 图片选择
	 */
	private void openGalleryPicker(int maxSelectCount) {
		Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
		// whether show camera
		intent.putExtra("show_camera", false);
		// max select image amount
		intent.putExtra("max_select_count", maxSelectCount);
		// select mode
		if (maxSelectCount == 1) {
			intent.putExtra("select_count_mode", 0);
		} else {
			intent.putExtra("select_count_mode", 1);
		}
		MultiImageSelectorActivity.CameraState = 2;
		getSplitFragment().startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 编辑基础信息
	 */
	private void submitProfile() {
		String token = UserInfoHelper.getToken();
		// Sends the whole working copy, so unchanged fields are sent again with their current
		// values.
		BaseRequestT<ProfileReq> data = new BaseRequestT(
				ProjectConfig.REQUEST_STYLE, editedProfile);
		Call<ResponseT<BaseResp>> call = BaseApiService.getService()
				.getApiImp(UserInfoApi.class).changeProfile(token, data);

		// callback
		BaseCallBackContext<BaseResp, ResponseT<BaseResp>> callBack = new BaseCallBackContext<BaseResp,
				ResponseT<BaseResp>>(this, call) {
			@Override
			public void onSucceed(ResponseT<BaseResp> result, Retrofit retrofit) {
				super.onSucceed(result, retrofit);
				hidenProgessDialog();
				// Copies the saved values into the global user info, so other screens see them
				// without reloading.
				UserInfoBean userInfo = UserInfoHelper.getUserInfo();
				userInfo.setNickname(editedProfile.getNickname());
				userInfo.setSex(editedProfile.getSex());
				userInfo.setHeadImg(editedProfile.getHeadImage());
				userInfo.setProvinceCode(editedProfile.getProvinceCode());
				userInfo.setProvinceName(editedProfile.getProvinceName());
				userInfo.setAreaName(editedProfile.getCityName());
				userInfo.setAreaCode(editedProfile.getCityCode());
				userInfo.setQq(editedProfile.getQq());
				userInfo.setMobile(editedProfile.getPhone());
				userInfo.setSchoolCode(editedProfile.getSchoolCode());
				userInfo.setSchoolName(editedProfile.getSchoolName());
				userInfo.setGradeCode(editedProfile.getGradeCode());
				userInfo.setGradeName(editedProfile.getGradeName());

				UserRegisterInfo registerInfo = UserRegisterInfo.getInstance();
				// -1 means no section id has been recorded; only a real id replaces the user's
				// section.
				if (-1 != registerInfo.getSectionId()) {
					userInfo.setSectionId(registerInfo.getSectionId());
				}

				// Clears the shared grade and school choices so a later onResume does not apply
				// them again.
				registerInfo.cleanUserRegisterInfo();
				UserInfoHelper.setUserInfo(userInfo);
				if (null != leftFragment) {
					leftFragment.refreshUserInfo();
				}
				AppPreferences.getInstance().setUserInfoOnce(userInfo);

				// Update originalProfile
				copyProfile(originalProfile, editedProfile);
				setEditMode(true);
			}

			@Override
			public void onCodeError(String code, String msg) {
				// On a server error the dialog closes but the screen stays in edit mode with the
				// edits intact, so the user can retry.
				super.onCodeError(code, msg);
				hidenProgessDialog();
			}
		};
		call.enqueue(callBack);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the avatar and croppedFile stay as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = null;
			File file = null;
			switch (requestCode) {
				case REQUEST_CODE_PICK_IMAGE:
					if (data != null) {
						// Only the first selected path is used; the picker was opened with a
						// maximum of one.
						ArrayList<String> list= data.getStringArrayListExtra("select_result");
						if (list != null
								&& !list.isEmpty()) {
							String imgPath = list.get(0);
							file = new File(imgPath);
							uri = Uri.fromFile(file);
							startCrop(this, uri);
						}
					}
					break;
				case REQUEST_CODE_CAMERA:
					// Reads the shared temp file that the camera wrote to, and resets it to null
					// after starting the crop so the same capture is not cropped twice.
					if (FileUtil.mTmpFile != null) {
						String picPath = FileUtil.mTmpFile.getAbsolutePath();
						uri = Uri.fromFile(FileUtil.mTmpFile);
						startCrop(this, uri);
						FileUtil.mTmpFile = null;
					}
					break;
				case REQUEST_CODE_CROP:
					// A null intent means no cropped bitmap to read, and the avatar is left
					// unchanged.
					if (data != null) {
						handleCropResult(data);
					}
					break;
			}
		}
	}

	/**
	 * 启动裁剪
	 * @param fragment
	 * @param source
	 */
	public void startCrop(Fragment fragment, Uri source) {
		// Both aspect values come from the same dimension, so the crop is square.
		int aspectX = getResources().getDimensionPixelOffset(R.dimen.dimen_55);
		int aspectY = getResources().getDimensionPixelOffset(R.dimen.dimen_55);

		Bitmap bm = BitmapFactory.decodeFile(source.getPath());
		if (null != bm) {
			int height = bm.getHeight();
			int width = bm.getWidth();
			// Images smaller than the crop size in either direction are shown as they are, with no
			// crop step. In that case no file is written and croppedFile keeps its previous value.
			if (height < aspectY || width < aspectX) {
				avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
				Drawable drawable = new BitmapDrawable(bm);
				avatarImage.setImageDrawable(drawable);
				return;
			}
		}
		// When the file cannot be decoded (bm is null), the crop is still requested with the
		// original URI.
		Intent intent = IntentUtil.getCropImageIntent(getActivity(), source,
				aspectX, aspectY);
		getSplitFragment().startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * 裁剪回调处理
	 */
	private void handleCropResult(Intent data) {
		Drawable drawable;
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			// Reads the cropped bitmap from the "data" extra of the crop result.
			Bitmap croppedBitmap = bundle.getParcelable("data");
			drawable = new BitmapDrawable(croppedBitmap);
			// Stores the file and a file-scheme URI as the head image, so the avatar previews at
			// once; httpHandler later swaps the URI for the uploaded URL.
			croppedFile = ImageUtil.saveMyBitmap(croppedBitmap);
			if (croppedFile != null) {
				editedProfile.setHeadImage(ImageDownloader.Scheme.FILE.wrap(croppedFile.getAbsolutePath()));
				ImageLoaderTools.displayImage(ImageDownloader.Scheme.FILE.wrap(croppedFile.getAbsolutePath()), avatarImage);
			}
		}
	}

	/**
	 * 切换查看/编辑模式
	 * @param viewMode true 为查看模式，false 为编辑模式
	 */
	private void setEditMode(boolean viewMode) {
		Resources res = getResources();
		// The arrow drawable needs explicit bounds; setCompoundDrawables, unlike the
		// intrinsic-bounds variant, draws nothing without them.
		Drawable arrow = res.getDrawable(R.drawable.right_arrow_gray);
		arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());

		// viewMode true hides the cancel and save buttons and every edit arrow; false does the
		// reverse and hides the edit button, which is the state onClick tests for.
		if (viewMode) {

			titleText.setText("我的");
			editButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			sexArrow.setVisibility(View.GONE);
			nicknameArrow.setVisibility(View.GONE);
			avatarArrow.setVisibility(View.GONE);
			areaArrow.setVisibility(View.GONE);
			qqText.setCompoundDrawables(null, null, null, null);
			phoneText.setCompoundDrawables(null, null, null, null);
			schoolArrow.setVisibility(View.GONE);
			gradeArrow.setVisibility(View.GONE);
		} else {
			titleText.setText("编辑资料");
			editButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			sexArrow.setVisibility(View.VISIBLE);
			nicknameArrow.setVisibility(View.VISIBLE);
			areaArrow.setVisibility(View.VISIBLE);
			avatarArrow.setVisibility(View.VISIBLE);
			// The QQ and phone rows show their arrow as a compound drawable on the text, not as a
			// separate ImageView.
			qqText.setCompoundDrawables(null, null, arrow, null);
			phoneText.setCompoundDrawables(null, null, arrow, null);
			schoolArrow.setVisibility(View.VISIBLE);
			gradeArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 填充视图
	 */
	private void fillViews() {
		// Sex code 1 and 2 map to the two string resources; 0 or any other value shows blank.
		if (originalProfile.getSex() == 1) {
			sexText.setText(getActivity().getResources().getString(
					R.string.sex_man));
		} else if (originalProfile.getSex() == 2) {
			sexText.setText(getActivity().getResources().getString(
					R.string.sex_women));
		} else {
			sexText.setText("");
		}

		// Reads originalProfile rather than editedProfile, so after a discard the views show the
		// restored values.
		gradeNameText.setText(originalProfile.getGradeName());
		nicknameText.setText(originalProfile.getNickname());
		// A null province gives an empty label; otherwise the label is the province, a space, then
		// the city or nothing. For example, a province with no city gives "P ".
		areaText.setText(originalProfile.getProvinceName() == null ? "" : originalProfile.getProvinceName() + " " + (originalProfile.getCityName() == null ? "" : originalProfile.getCityName()));
		ImageLoaderTools.displayImage(ImageUtil.getImageUrl(originalProfile.getHeadImage(), 1), avatarImage);
		String phone ;
		// The phone falls back from the user's mobile to the stored account id, then to a
		// placeholder when both are empty.
		if (StringUtils.isEmpty(UserInfoHelper.getUserInfo().getMobile())) {
			phone = AppPreferences.getInstance().getAccountId();
		} else {
			phone = UserInfoHelper.getUserInfo().getMobile();
		}

		phoneText.setText(StringUtils.isEmpty(phone)?"未填写":phone);
		// QQ comes from the global user info rather than the profile.
		qqText.setText(UserInfoHelper.getUserInfo().getQq());
	}

	/**
	 * 拷贝
	 */
	private void copyProfile(ProfileReq destination, ProfileReq source) {
		// Copies the 13 editable fields. The request type is not copied.
		destination.setNickname(source.getNickname());
		destination.setProvinceCode(source.getProvinceCode());
		destination.setProvinceName(source.getProvinceName());
		destination.setCityCode(source.getCityCode());
		destination.setCityName(source.getCityName());
		destination.setSex(source.getSex());
		destination.setHeadImage(source.getHeadImage());
		destination.setPhone(source.getPhone());
		destination.setQq(source.getQq());
		destination.setSchoolName(source.getSchoolName());
		destination.setSchoolCode(source.getSchoolCode());
		destination.setGradeCode(source.getGradeCode());
		destination.setGradeName(source.getGradeName());
		// Also writes selectedGrade's section id and the destination's grade into the shared
		// UserRegisterInfo, then calls cleanUserRegisterInfo on it.
		UserRegisterInfo registerInfo = UserRegisterInfo.getInstance();
		registerInfo.setSectionId(selectedGrade.getSectionId());
		registerInfo.setRegisterGradeId(destination.getGradeCode());
		registerInfo.setRegisterGradeName(destination.getGradeName());
		registerInfo.cleanUserRegisterInfo();
	}

	/**
	 * 显示废弃弹窗
	 */
	private void showDiscardDialog() {
		// The dialog is built once and then only re-shown, so its listeners always refer to the
		// current fields.
		if (null == discardDialog) {
			discardDialog = new AlertDialog.Builder(getBaseActivity()).create();
			// show() runs first, so the dialog's window is set up before its size and content view
			// are replaced.
			discardDialog.show();
			Window window = discardDialog.getWindow();
			WindowManager.LayoutParams params = discardDialog.getWindow().getAttributes();
			// Both dimensions are set to match the parent, so the custom layout fills the screen.
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.FILL_PARENT;
			discardDialog.getWindow().setAttributes(params);

			View view = View.inflate(getBaseActivity(), R.layout.public_dialog,
					null);
			window.setContentView(view);

			TextView confirmButton = (TextView) view
					.findViewById(R.id.login_btn_confirmation);
			confirmButton.setText("确定");
			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					discardDialog.dismiss();
					// Confirming a discard restores the working copy from the baseline, drops the
					// pending cropped file so save will not upload it, and redraws the view-mode
					// screen.
					copyProfile(editedProfile, originalProfile);
					croppedFile = null;
					setEditMode(true);
					fillViews();
				}
			});

			TextView cancelButton = (TextView) view
					.findViewById(R.id.login_btn_cancel);
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					discardDialog.dismiss();
				}
			});
			cancelButton.setText("取消");

			TextView msgText = (TextView) view
					.findViewById(R.id.msg);
			msgText.setText("确定要放弃此次编辑!!");

		} else {
			discardDialog.show();
		}
	}

	public boolean login() {
		// Starts a login through SessionFacade with this fragment's context.
		return SessionFacade.login(null, context);
	}

	@Override
	public void onLoginSucceeded() {
		// Both login outcomes clear SessionFacade's listeners.
		SessionFacade.clearListeners();
	}

	@Override
	public void onLoginFailed() {
		SessionFacade.clearListeners();
	}

	@Override
	public void onLoggedOut() {
		// Losing the session starts a new login right away.
		login();
	}

	@Override
	public void onKickedOut() {

	}

	@Override
	public void onEvent(String event, String data) {

	}

	// 选年级
	private SelectGradePopupWindow gradePopup;

	/**
	 * Flattened grade list; its order must match the rows of the grade popup, because clicks are
	 * resolved by position.
	 */
	List<GradeBean> grades = new ArrayList<>();
	private boolean schoolChooserOpened = false;

	private void showGradePopup(View parent, int width,
								final List<GradeBean> data) {
		// Built on each call so the popup reflects the current grades list.
		gradePopup = new SelectGradePopupWindow(context,
				gradeItemClickListener, width, data);
		gradePopup.setText();
		gradePopup.showAsDropDown(parent);
	}

	/**********************************************************
	 * load grades
	 ********************************************************/
	public void loadGrades() {

		BaseDataReq data = new BaseDataReq();
		// Section id 0 is sent with the request. Results are appended to grades without clearing
		// it first, so repeated calls add the same grades again.
		data.setSectionId(0L);
		BaseRequestT<BaseDataReq> requestData = new BaseRequestT(
				ProjectConfig.REQUEST_STYLE, data);
		Call<ResponseT<GradeResp>> call = BaseApiService.getService()
				.getApiImp(BaseDataApi.class).getGrade(requestData);

		showProgessDialog(R.string.common_note,
				R.string.common_loading);

		BaseCallBackContext<GradeResp, ResponseT<GradeResp>> callback = new BaseCallBackContext<GradeResp, ResponseT<GradeResp>>(
				this, call) {
			@Override
			public void onSucceed(ResponseT<GradeResp> resp, Retrofit retrofit) {
				super.onSucceed(resp, retrofit);
				hidenProgessDialog();
				// A null response or one without items only shows a parse-failure toast; grades
				// stays unchanged.
				if (resp == null) {
					Toast.makeText(context, R.string.xml_parser_failed,
							Toast.LENGTH_SHORT).show();
					return;
				}
				GradeResp gradeResp = resp.getBizData();
				if (gradeResp == null || gradeResp.items == null) {
					Toast.makeText(context, R.string.xml_parser_failed,
							Toast.LENGTH_SHORT).show();
					return;
				}
				for (GradeList gradeList : gradeResp.items) {
					// Null entries in the response are skipped.
					if (gradeList != null) {
						grades.addAll(gradeList.getGradeList());
					}
				}
			}

			@Override
			public void onCodeError(String errorCode, String desc) {
				super.onCodeError(errorCode, desc);
				hidenProgessDialog();
			}
		};
		call.enqueue(callback);
	}

	private ArrayList<SectionMixBean> sections;

	private final int MSG_LOAD_SUCCESS = 1;
	private final int MSG_LOAD_FAIL = 2;

	/**
	 * Created on the thread that builds the fragment, so the loader's results, possibly delivered
	 * on another thread, reach the popup code through this handler's looper.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_LOAD_SUCCESS:
					hidenProgessDialog();
					// Shows the area popup only after provinces has been filled; showAreaPopup
					// still needs at least two entries.
					showAreaPopup(rootView, rootView.getWidth(), provinces);
					break;
				case MSG_LOAD_FAIL:
					hidenProgessDialog();
					break;
			}
		}
	};


	/**
	 * Turns ProvinceDataLoader's result into a handler message, so the dialog and popup are
	 * handled through uiHandler.
	 */
	UpdateCallback gradeLoadCallback = new UpdateCallback() {
		@Override
		public void onSuccess() {
			uiHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
		}

		@Override
		public void onFail() {
			uiHandler.sendEmptyMessage(MSG_LOAD_FAIL);
		}
	};

	/**********************************************************
	 * Grade popup item click listener
	 *********************************************************/
	GradeBean selectedGrade = new GradeBean();

	private OnItemClickListener gradeItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Clicks after the popup has been cleared are ignored.
			if (gradePopup != null) {
				UserRegisterInfo userInfo = UserRegisterInfo.getInstance();
				// pos indexes grades directly, so the popup must list grades in the same order.
				GradeBean gradeBean = grades.get(pos);
				gradeNameText.setText(gradeBean.getName());

				editedProfile.setGradeName(gradeBean.getName());
				editedProfile.setGradeCode(gradeBean.getId());
				// Also records the choice in UserRegisterInfo, so the section id can be applied to
				// the user info on a successful save.
				userInfo.setSectionId(gradeBean.getSectionId());
				userInfo.setRegisterGradeName(gradeBean.getName());
				userInfo.setRegisterGradeId(gradeBean.getId());

				gradePopup.dismiss();

			}
		}
	};

	/**
	 * Passed to the area popup as its click listener; taps it routes here do nothing.
	 */
	private OnClickListener noopClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {}
	};

	private OnClickListener imgPopupClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before the camera or gallery opens, whichever item was
			// tapped.
			imgPopup.dismiss();

			int id = v.getId();
			if (id == R.id.tv_take_pic) {
				openCamera();
			} else if (id == R.id.tv_select_pic) {
				openGalleryPicker(1);
			}
		}

	};

	private OnClickListener sexPopupClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Guards against a click arriving before the sex popup exists.
			if (null == sexPopup) {
				return;
			}

			TextView tv = ((TextView) v);
			String text = tv.getText().toString();
			// The choice is found by comparing the tapped row's text with the string resources, so
			// the row labels must match those resources exactly.
			if (text.equals(activity.getResources().getString(
					R.string.sex_man))) {
				sexText.setText(activity.getResources().getString(
						R.string.sex_man));
				sex = 1;
				editedProfile.setSex(sex);
			} else if (text.equals(activity.getResources().getString(
					R.string.sex_women))) {
				sexText.setText(activity.getResources().getString(
						R.string.sex_women));
				sex = 2;
				editedProfile.setSex(sex);
			} else {
				// Any other row, such as the first entry, records sex as 0.
				sexText.setText("未知");
				sex = 0;
				editedProfile.setSex(sex);
			}

			sexPopup.dismiss();
		}
	};

	public void loadSections(Context context, BaseContextInterface bci,
									final GradeChangeHelper.ResultCallback cb) {

		// Wraps SectionDataManager's callback in the caller's ResultCallback. A null callback is
		// allowed, and on failure the callback receives null instead of the manager's error data.
		SectionDataManager dataManager = new SectionDataManager(context, bci,
				null);
		dataManager.fetchSectionsWithCallback(context, bci,
				new SectionDataManager.LoadCallback() {

					@Override
					public void onSuccess(Object data) {
						if (cb != null) {
							cb.onSuccess(data);
						}
					}

					@Override
					public void onFailure(Object data) {
						if (cb != null) {
							cb.onFailure(null);
						}
					}
				});
	}



}
