/*
 * Edits a course sketch: the form is filled from a detail object passed in the arguments or left
 * blank, and selector fragments and popups write category, price, province, textbook and time back
 * into courseRequest. Save does not submit at once; it starts a chain that runs
 * uploadPendingImages → uploadCover → compressTask on the thread pool → handler MSG_UPLOAD_IMAGE →
 * Uploader → httpHandler MSG_COMPLETE. MSG_COMPLETE stores the returned URL and calls
 * uploadPendingImages again until every local description image, then the cover, is uploaded, and
 * then saveCourse validates and posts. localPaths, uploadIndex, coverFile and compressedFile carry
 * this chain across callbacks. pickingCover tells picker and camera results whether they belong to
 * the cover or to the description grid.
 */
package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.adapter.ImageAdapterCourse;
import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.EditCourseReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleDetailDto;
import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.teltaren.android.qtapplib.http.upDownLoad.Uploader;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.fragment.CoursesIntroduceFragment;
import cn.teltaren.android.qtapplib.ui.imageselector.MultiImageSelectorActivity;
import cn.teltaren.android.qtapplib.ui.imgbrowser.ImageBrowserActivity;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.IntentUtil;
import cn.teltaren.android.qtapplib.utils.LimiteTextWatcher;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.NoScrollGridView;
import cn.teltaren.android.qtapplib.view.SelectPicPopupWindow;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.view.CourseTimeSetPopup;
import cn.thinkjoy.common.protocol.ResponseT;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Implements TextWatcher for the description length cap, OnClickListener for the form buttons, and
 * CommonInitMethod, whose initView, setAdapter, setListener and initData onCreate calls in that
 * order.
 */
public class EditCourseFragment extends BaseFragment implements TextWatcher,View.OnClickListener,BaseFragment.CommonInitMethod{
	
	private static String TAG = EditCourseFragment.class.getName();

    private View rootView;
    private TextView contentLengthView;
    private EditText titleEdit;
    private TextView subjectView;
    private TextView timeView;
    private TextView priceView;
    private EditText applyCountEdit;
    private TextView provinceView;
    private TextView textbookView;
    private ImageView coverView;
    private EditText descriptionEdit;
    private TextView imageHintView;
    private NoScrollGridView imageGridView;

    /**
     * Public so selector fragments handed this fragment can fill it; the setters here and the
     * validated form values are collected into it, and it is the body saveCourse posts.
     */
    public EditCourseReq courseRequest = new EditCourseReq();

    /**
     * Local cover image waiting to be uploaded; when non-null, uploadPendingImages uploads it
     * after the description images, and it is cleared once that upload completes so the next pass
     * goes on to saving.
     */
    private File coverFile;
    /**
     * Server URL of the current cover, set only by showCover, from the course detail or from a
     * finished cover upload; saveCourse sends it as the type-1 image, and it is null if no cover
     * was ever shown.
     */
    private String coverUrl;

    /**
     * Every item in the description grid: remote images that carry only URLs, and local picks that
     * carry a local path; the adapter renders this list directly.
     */
    private List<ImageBean> imageBeans = new ArrayList<ImageBean>();
    /**
     * Local paths of picked or captured description images in upload order; uploadIndex points
     * into it, and it is also passed to the picker as the preselected list.
     */
    private ArrayList<String> localPaths = new ArrayList<String>();
    private ImageAdapterCourse imageAdapter;


    // 照片选择框
    private SelectPicPopupWindow popupWindow;
    /**
     * True while the user is choosing a cover and false while adding description images; picker
     * and camera results in onActivityResult branch on it.
     */
    private boolean pickingCover;

    /**
     * Grid capacity handed to the adapter; it is also the starting count in
     * getRemainingImageSlots.
     */
    private static final int MAX_IMAGE_COUNT = 4;

    /**
     * Bounds for the applicant count, used both in the field hint and in saveCourse's range check.
     */
    private static final int MIN_APPLY_COUNT = 1;
    private static final int MAX_APPLY_COUNT = 3000;

    /**
     * Bounds for the optional description, checked in saveCourse; the maximum also drives the
     * trimming in afterTextChanged and the counter text.
     */
    private static final int MIN_DESCRIPTION_LENGTH = 10;
    private static final int DESCRIPTION_MAX_LENGTH = 1000;

    private static final int MIN_TITLE_LENGTH = 2;
    private static final int TITLE_MAX_LENGTH = 30;

    private Uploader uploader;

    /**
     * Request codes that onActivityResult switches on: picker result, camera capture and cropped
     * cover.
     */
    private static final int REQUEST_PICK_IMAGES = 0;
    private static final int REQUEST_CAPTURE_IMAGE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;

    /**
     * Codes for compression results; the same handler also receives ImageAdapterCourse's remove
     * and click codes.
     */
    private static final int MSG_UPLOAD_IMAGE = 1;
    private static final int MSG_COMPRESS_FAILED = 2;

	/**
	 * Last compressed file, written on the pool thread by compressTask and read on the main thread
	 * by httpHandler, which deletes it after an upload only when it lies in the account image
	 * cache directory.
	 */
	private File compressedFile;
	
	/**
	 * Main-thread handler for compression results posted by compressTask and for the remove and
	 * click events the image adapter sends for grid items.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	            case MSG_UPLOAD_IMAGE:
	                // Each upload gets a new Uploader, which reports completion or error through
	                // httpHandler, not through this handler.
	                uploader = new Uploader(httpHandler, UserInfoHelper.getUserInfo().getUid(), (File) msg.obj, "", "qfd_image");
	                uploader.startUpload();
	                break;
	            case MSG_COMPRESS_FAILED:
	                // A compression failure ends the upload chain: the dialog is hidden and
	                // nothing calls uploadPendingImages again until the next save.
	                Toast.makeText(getActivity(), "compress ImageFile:" + ((File) msg.obj).getAbsolutePath() + "Failed!", Toast.LENGTH_SHORT).show();
	                hidenProgessDialog();
	                break;
	            case ImageAdapterCourse.IMAGE_ADAPTER_REMOVE: // 删除图片
	                // arg1 is the position of the removed grid item.
	                ImageBean bean = imageBeans.get(msg.arg1);
	                // Only local picks appear in localPaths, so the path is removed there too.
	                // When it lies before uploadIndex, the index is decremented so it still points
	                // at the next unuploaded path. Example: localPaths [a, b, c] with uploadIndex
	                // 2; removing a leaves [b, c] and index 1, still pointing at c.
	                if(!StringUtils.isEmpty(bean.getLocalPath()))
	                for (String path : localPaths) {
	                    if (path.equals(bean.getLocalPath())) {
	                        if (localPaths.indexOf(path) < uploadIndex) uploadIndex--;
	                        localPaths.remove(path);
	                        break;
	                    }
	                }
	                imageBeans.remove(msg.arg1);
	                refreshImageGrid();
	                break;
	            case ImageAdapterCourse.IMAGE_ADAPTER_CLICK: // 点击图片：浏览已有图片或添加新图片
	                // A position inside the list opens the browser on the existing images; a
	                // position equal to the size is the adapter's add slot, which opens the picker
	                // for description images.
	                if (msg.arg1 < imageBeans.size()) {
	                    if (imageBeans != null && imageBeans.size() > 0) {
	                        // Local images are wrapped as file URIs and remote ones use their
	                        // original URL; items with neither are left out of the list.
	                        List<String> list = new ArrayList<>();
	                        for (ImageBean bt : imageBeans) {
	                            if (!StringUtils.isEmpty(bt.getLocalPath())) {
	                                list.add(ImageDownloader.Scheme.FILE.wrap(bt.getLocalPath()));
	                            } else if (!StringUtils.isEmpty(bt.getOriginal())) {
	                                list.add(bt.getOriginal());
	                            }
	                        }
	                        Bundle b = new Bundle();
	                        b.putInt("position", msg.arg1);
	                        b.putStringArrayList("imageUrls", (ArrayList<String>) list);
	                        b.putString("titleName", "课程描述");
	                        Intent it = new Intent(getActivity(), ImageBrowserActivity.class);
	                        it.putExtras(b);
	                        getActivity().startActivity(it);
	                    }
	                } else {
	                    // Cleared so the picker result goes to syncLocalImages instead of the
	                    // cover.
	                    pickingCover = false;
	                    pickImages(getRemainingImageSlots());
	                }
	                break;
	            default:
	                break;
	        }
	    }
	};

	/**
	 * Buttons of the photo popup; the popup is dismissed first. Taking a photo goes to the camera
	 * for either target, while picking asks for one image for the cover or the remaining grid
	 * slots otherwise.
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	        popupWindow.dismiss();
	        int id = view.getId();

	        if (id == R.id.btn_take_photo) {
	            takePhoto();
	        } else if (id == R.id.btn_pick_photo) {
	            if (pickingCover) {
	                pickImages(1);
	            } else {
	                pickImages(getRemainingImageSlots());
	            }
	        }
	    }
	};

	/**
	 * Runs on the thread pool and touches no views; it reports back through handler, which runs on
	 * the main thread.
	 */
	private ThreadPoolTask compressTask = new ThreadPoolTask("compressImageFileTask") {
	    @Override
	    public void doTask(Object obj) {
	        // A null result means compression failed; it is reported with the source file so that
	        // file's path can be shown.
	        File tmpFile = ImageUtil.compressImageFile((File) obj, 1048576);
	        if (tmpFile == null) {
	            Message msg = handler.obtainMessage(MSG_COMPRESS_FAILED);
	            msg.obj = obj;
	            handler.sendMessage(msg);
	        } else {
	            compressedFile = tmpFile;
	            Message msg = handler.obtainMessage(MSG_UPLOAD_IMAGE);
	            msg.obj = tmpFile;
	            handler.sendMessage(msg);
	        }
	    }
	};

	/**
	 * Count of localPaths entries already uploaded, and so the index of the next one. It only
	 * grows on upload success and shrinks on removals before it, so a save retried after a failure
	 * resumes where it stopped.
	 */
	private int uploadIndex = 0;

	/**
	 * Receives upload results from the Uploader; on success it stores the returned URL and
	 * continues the chain, and on error it stops the chain.
	 */
	HttpHandler httpHandler = new HttpHandler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        int what = msg.what;

	        HttpHandler.HandlerPara para = (HttpHandler.HandlerPara) msg.obj;

	        switch (what) {
	            case MSG_COMPLETE: // 上传成功
	                // The compressed copy is deleted only when its path lies inside the account
	                // image cache directory, so a file outside it is kept.
	                if (compressedFile != null && compressedFile.getAbsolutePath().indexOf(FileUtil.getAccountCacheImageDir()) != -1) {
	                    compressedFile.delete();
	                    compressedFile = null;
	                }

	                UploadFileResp.FileEntity entity = (UploadFileResp.FileEntity) para.getResultObj();

	                // When no description image is left to upload, the finished upload is the
	                // cover: its URL becomes coverUrl and coverFile is cleared so the next pass
	                // saves. Otherwise the URL goes to the bean whose local path matches
	                // localPaths[uploadIndex], and the index advances.
	                if (localPaths.size() <= 0 || uploadIndex >= localPaths.size()) {
	                    coverFile = null;
	                    showCover(entity.getFileUrl());
	                } else {
	                    for (ImageBean img : imageBeans) {
	                        if (img.getLocalPath() != null && img.getLocalPath().equals(localPaths.get(uploadIndex))) {
	                            img.setOriginal(entity.getFileUrl());
	                            img.setThumbnail(entity.getFileUrl());
	                            break;
	                        }
	                    }
	                    uploadIndex++;
	                }

	                // Re-entering the chain moves on to the next description image, the cover, or
	                // the save.
	                uploadPendingImages();

	                break;
	            case MSG_ERROR: // 上传失败
	                if (compressedFile != null && compressedFile.getAbsolutePath().indexOf(FileUtil.getAccountCacheImageDir()) != -1) {
	                    compressedFile.delete();
	                    compressedFile = null;
	                }
	                // The chain stops here; uploadIndex is unchanged, so a later save retries the
	                // same image.
	                hidenProgessDialog();
	                ToastUtils.toastLong(getActivity(), "上传文件失败：" + para.getMsg());
	                break;
	            default:
	                break;
	        }
	    }
	};

	/**
	 * Cursor range captured at the start of afterTextChanged and moved back as characters are
	 * trimmed.
	 */
	private int selectionStart;
	private int selectionEnd;
	
	private String courseId;
	/**
	 * Course passed in the arguments; when present, initView fills the form from it and
	 * showCourseDetail derives durationMinutes from its times.
	 */
	private OTMScheduleDetailDto courseDetail;
	private CourseTimeSetPopup timePicker;
	/**
	 * Start time shown in the time picker; it comes from the course detail or the last picker
	 * choice, and showTimePicker replaces it when it is null or already past.
	 */
	private Calendar calendar;
	/**
	 * Duration seeded into a newly built time picker; it is zero unless a loaded course had a
	 * start time.
	 */
	private int durationMinutes;
	
	/**
	 * Returns the view inflated in onCreate rather than inflating here, so the same view and its
	 * field references are reused.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Inflated with no parent. readArguments must run before initView because initView fills
        // the form from courseDetail, and initView creates the adapter that setAdapter attaches.
        rootView = getLayoutInflater(savedInstanceState).
        		inflate(R.layout.edit_course_fragment, null, false);
        readArguments();
        initView(rootView);
        setAdapter();
        setListener();
        initData();
	}
	
	private void readArguments(){
		// With no arguments, every field stays null and the form starts empty; otherwise the
		// course id becomes the request's sketch id.
		Bundle bundle = getArguments();
		if(bundle!=null){
			courseId = bundle.getString("courseId");
			courseDetail = bundle.getParcelable("courseDetailBean");
			courseRequest.setSketchId(courseId);
		}
	}
	
	@Override
	public void initView(View v) {
		// Touching the scroll area moves focus to it and toggles the keyboard; returning false
		// lets the scroll view still handle the touch.
		v.findViewById(R.id.edit_course_scroll_view).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.requestFocus();
				showOrHiddenKeyBoard(view);
				return false;
			}
		});

        contentLengthView = (TextView) v.findViewById(R.id.tvContentLength);

		titleEdit = (EditText) v.findViewById(R.id.course_title_edit);
        subjectView = (TextView) v.findViewById(R.id.course_subject);
        timeView = (TextView) v.findViewById(R.id.course_time_tv);
        priceView = (TextView) v.findViewById(R.id.course_price_edit);
        applyCountEdit = (EditText) v.findViewById(R.id.course_apply_count);
        applyCountEdit.setHint(
                getResources().getString(R.string.course_apply_count_hint, MIN_APPLY_COUNT, MAX_APPLY_COUNT));
        provinceView = (TextView) v.findViewById(R.id.course_province_tv);
        textbookView = (TextView) v.findViewById(R.id.course_textbook_tv);
        coverView = (ImageView) v.findViewById(R.id.course_cover_image_view);

        descriptionEdit = (EditText) v.findViewById(R.id.course_description_edit);
        imageHintView = (TextView) v.findViewById(R.id.course_image_gridview_hint);
        imageGridView = (NoScrollGridView) v.findViewById(R.id.course_image_gridview);

        // Built before showCourseDetail so that method can refresh it after loading the course's
        // images.
        imageAdapter = new ImageAdapterCourse(this.getContext(), imageBeans, MAX_IMAGE_COUNT, handler);
        
        if(courseDetail!=null){
        	showCourseDetail(courseDetail);
        }

        // Two watchers run on the description: this fragment trims the text to the maximum and
        // updates the counter, and the anonymous one turns the text black once it holds non-blank
        // text.
        descriptionEdit.addTextChangedListener(this);

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString().trim())) {
                    descriptionEdit.setTextColor(getResources().getColor(R.color.content_color_black));
                }
            }
        });
	}
	
	/**
	 * Copies a loaded course into both the widgets and courseRequest, so an unchanged form saves
	 * the same category, time, price, province and textbook.
	 */
	private void showCourseDetail(OTMScheduleDetailDto courseDetailBean){
		
        titleEdit.setText(courseDetailBean.getName());
        courseRequest.setSectionId(courseDetailBean.getSectionId());
        courseRequest.setGradeId(courseDetailBean.getGradeId());
        courseRequest.setSubjectId(courseDetailBean.getSubjectId());
        subjectView.setText(courseDetailBean.getSection() + " > " +
                courseDetailBean.getSubjectName() + " > " + courseDetailBean.getGrade());

        // The time is set only when the start is positive. durationMinutes is the millisecond span
        // divided by 60000; an end 5,400,000 ms after the start gives 90.
        if (courseDetailBean.getStartTime() > 0) {
        	calendar = Calendar.getInstance();
            calendar.setTimeInMillis(courseDetailBean.getStartTime());
            durationMinutes = (int) ((courseDetail.getEndTime() - courseDetail.getStartTime()) / 60 / 1000);
            showCourseTime(courseDetailBean.getStartTime(), courseDetailBean.getEndTime());
        }       
        setPrice(courseDetailBean.getPrice());
        applyCountEdit.setText("" + courseDetailBean.getApplyCount());
        setProvince(courseDetailBean.getProvinceCode(), courseDetailBean.getProvince());
        setTextbook(courseDetailBean.getTextbookId(), courseDetailBean.getTextbook());
        
        if (!StringUtils.isEmpty(courseDetailBean.getCoverUrl())) {
            showCover(courseDetailBean.getCoverUrl());
        }

        descriptionEdit.setText(courseDetailBean.getDescription());

        // The course's images replace the grid contents; they carry URLs but no local path, so
        // they never enter localPaths or the upload chain.
        if (courseDetailBean.getImages() != null) {
            imageBeans.clear();
            imageBeans.addAll(courseDetailBean.getImages());
            imageAdapter.notifyDataSetChanged();
        }
	}
	
	/**
	 * When duration equals 2 and there is at least one applicant, title, category, time, province,
	 * textbook and price are disabled; any other pair of values re-enables them all.
	 */
	private void updateEditableState(int duration, int applyCount) {

        // 满足条件时禁止修改课程名称、科目、上课时间、地区、教材和价格
        if (duration == 2 && applyCount >= 1) {
            titleEdit.setEnabled(false);
            rootView.findViewById(R.id.course_subject_slect).setEnabled(false);
            rootView.findViewById(R.id.course_time_set).setEnabled(false);
            rootView.findViewById(R.id.course_province_chose).setEnabled(false);
            rootView.findViewById(R.id.course_textbook_chose).setEnabled(false);

            priceView.setEnabled(false);
        }else {
            titleEdit.setEnabled(true);
            rootView.findViewById(R.id.course_subject_slect).setEnabled(true);
            rootView.findViewById(R.id.course_time_set).setEnabled(true);
            rootView.findViewById(R.id.course_province_chose).setEnabled(true);
            rootView.findViewById(R.id.course_textbook_chose).setEnabled(true);

            priceView.setEnabled(true);
        }
    }

    /**
     * The only place the request's start and end times are set, which saveCourse's positive
     * start-time check depends on.
     */
    private void showCourseTime(long startTime, long endTime) {
        String time_text = DateUtil.ConvertTimeForCourse(startTime, endTime);
        timeView.setText(time_text);
        timeView.setTextColor(getResources().getColor(R.color.edit_course_text_color));
        courseRequest.setStartTime(startTime);
        courseRequest.setEndTime(endTime);
    }
	
	@Override
	public void initData() {
		
	}
	
	@Override
	public void setAdapter() {
        imageGridView.setAdapter(imageAdapter);		
	}
	
	@Override
	public void setListener() {
		// Every button routes to onClick.
		rootView.findViewById(R.id.course_cancle_bt).setOnClickListener(this);
		rootView.findViewById(R.id.course_save_bt).setOnClickListener(this);
		rootView.findViewById(R.id.course_subject_slect).setOnClickListener(this);
		rootView.findViewById(R.id.course_time_set).setOnClickListener(this);
		rootView.findViewById(R.id.course_price_set).setOnClickListener(this);
		rootView.findViewById(R.id.course_province_chose).setOnClickListener(this);
		rootView.findViewById(R.id.course_textbook_chose).setOnClickListener(this);
		rootView.findViewById(R.id.course_cover_set).setOnClickListener(this);
		coverView.setOnClickListener(this);
		
		// LimiteTextWatcher caps the title at 30 and the description at 1000 characters, with the
		// given toast text.
		titleEdit.addTextChangedListener(new LimiteTextWatcher(titleEdit,TITLE_MAX_LENGTH,getResources().getString(R.string.course_title_toast_string_max, TITLE_MAX_LENGTH),null));
		descriptionEdit.addTextChangedListener(new LimiteTextWatcher(descriptionEdit,DESCRIPTION_MAX_LENGTH,getResources().getString(R.string.course_description_toast_string_max, DESCRIPTION_MAX_LENGTH),null));
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Makes the grid match a picker result: localPaths becomes the selection, beans whose local
     * path is not selected are removed, and each selected path without a bean gets a new one.
     * Paths compare case-insensitively, remote-only beans are kept, and a null or empty selection
     * returns with nothing changed.
     */
    private void syncLocalImages(List<String> paths) {

        if (paths == null || paths.isEmpty()) return;

        localPaths.clear();
        localPaths.addAll(paths);

        Iterator<ImageBean> imageIterator = imageBeans.iterator();
        while (imageIterator.hasNext()) {
            ImageBean imageBean = imageIterator.next();

            // Beans without a local path are remote images and stay in place.
            if (!StringUtils.isEmpty(imageBean.getLocalPath())) {

                boolean needDelete = true;

                for (String path : localPaths) {
                    if (imageBean.getLocalPath().equalsIgnoreCase(path)) {
                        needDelete = false;
                        break;
                    }
                }

                if (needDelete) {
                    imageIterator.remove();
                }
            }
        }

        for (String path: localPaths) {

            boolean needAdd = true;

            for (ImageBean bean: imageBeans) {

                if (bean.getLocalPath() == null) continue;

                if (bean.getLocalPath().equalsIgnoreCase(path)) {
                    needAdd = false;
                    break;
                }
            }

            if (needAdd) {

                ImageBean bean = new ImageBean();
                bean.setLocalPath(path);
                imageBeans.add(bean);
            }
        }

        refreshImageGrid();
    }

    /**
     * Tells the adapter that the bean list changed after an add or remove.
     */
    private void refreshImageGrid() {

        int count = imageBeans.size();

        if (count != MAX_IMAGE_COUNT) {
            count = imageBeans.size() + 1;
        }

        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Counts down from the capacity for each bean that holds an original URL. With one remote
     * image and two fresh local picks it returns 3, since local picks carry no URL until they are
     * uploaded.
     */
    private int getRemainingImageSlots() {

        int count = MAX_IMAGE_COUNT;

        for (ImageBean item: imageBeans) {
            if (!StringUtils.isEmpty(item.getOriginal())) {
                count --;
            }
        }

        return count;
    }

    /**
     * The popup is created once and reused, and shown at the bottom centre of the parent.
     */
    private void showPhotoPopup(View parent) {

        if (popupWindow == null) {
            popupWindow = new SelectPicPopupWindow(getActivity(), popupClickListener);
        }

        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Starts the camera, writing into a temp file from FileUtil; onActivityResult reads the path
     * back from FileUtil.mTmpFile. Without a camera app, a toast is shown instead.
     */
    private void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

            File file = FileUtil.createTmpFile(getActivity());
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);

        } else {
            Toast.makeText(getActivity(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the image selector with the camera tile off and at most count images. The current
     * local paths are passed as preselected, and syncLocalImages treats the result as the full new
     * selection. The result arrives as REQUEST_PICK_IMAGES through the split fragment.
     */
    private void pickImages(int count) {

        Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);

        intent.putExtra("show_camera", false);

        intent.putExtra("max_select_count", count);
        // One image is asked for in single mode, more in multi mode.
        if (count == 1) {
            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
        } else {
            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        }

        if (localPaths.size() > 0) {
            intent.putStringArrayListExtra("default_list", localPaths);
        }
        MultiImageSelectorActivity.CameraState = MultiImageSelectorActivity.CAMERA_STATE_ALBUM;
        getSplitFragment().startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    /**
     * 处理选择的封面图片，根据尺寸进一步处理
     *
     * @param uri
     */
    public void handleCoverPick(Fragment fragment, Uri uri) {

        // Cover target size in pixels, taken from dimension resources.
        int width = getResources().getDimensionPixelOffset(R.dimen.course_cover_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.course_cover_height);

        // An image smaller than the target in either dimension is stretched into the view as it is
        // and kept as coverFile; with a 600x400 target, a 500x800 image skips cropping. Any other
        // image, or one that cannot be decoded, goes to the cropper sized to the target.
        Bitmap myBitmap = BitmapFactory.decodeFile(uri.getPath());

        // 如果图片大小不够，则缩放(scale) 处理，否则进入裁剪处理
        if (myBitmap != null) {

            int h = myBitmap.getHeight();
            int w = myBitmap.getWidth();

            // Images smaller than the cover size in either dimension are shown stretched as they
            // are, without cropping, and uploaded as the cover on the next save.
            if (h < height || w < width) {
                coverFile = new File(uri.getPath());
                coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                BitmapDrawable drawable = new BitmapDrawable(myBitmap);
                coverView.setImageDrawable(drawable);
                return;
            }
        }

        Intent cropIntent = IntentUtil.getCropImageIntent(getActivity(), uri, width, height);
        getSplitFragment().startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);

    }

    /**
     * The cropper returns a bitmap in the "data" extra, which is saved to a file that becomes
     * coverFile; a failed save shows a toast and leaves the displayed cover unchanged.
     */
    private void handleCropResult(Intent data) {

        Bundle bundle = data.getExtras();
        if (bundle != null) {

            Bitmap photo = bundle.getParcelable("data");

            BitmapDrawable drawable = new BitmapDrawable(photo);

            coverFile = ImageUtil.saveMyBitmap(photo);
            if(coverFile==null){
                ToastUtils.toastLong(getContext(),"创建文件夹失败！");
            }else{
                coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                coverView.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                // The request code pickImages uses for the multi image picker.
                case REQUEST_PICK_IMAGES:

                    if (data != null) {

                        // An empty selection returns without changing the cover or the grid; for
                        // the cover, only the first path is used.
                        ArrayList<String> selected = data.getStringArrayListExtra("select_result");

                        if (selected == null || selected.isEmpty()) {
                            return;
                        }

                        if (pickingCover) {
                            handleCoverPick(this, Uri.fromFile(new File(selected.get(0))));
                        } else {
                            syncLocalImages(selected);
                        }
                    }

                    break;

                case REQUEST_CAPTURE_IMAGE:

                    // The camera result carries no path, so the temp file recorded by FileUtil is
                    // used; it is cleared afterwards so a later result cannot pick it up again.
                    if (FileUtil.mTmpFile == null) {
                        return;
                    }

                    String path = FileUtil.mTmpFile.getAbsolutePath();

                    // A captured cover is shown directly, without the size check or cropping used
                    // for picked covers.
                    if (pickingCover) {
                        coverFile = FileUtil.mTmpFile;
                        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                        ImageLoaderTools.displayImage(ImageDownloader.Scheme.FILE.wrap(path), coverView);
                    } else {

                        // A captured description image is appended to both lists, which places it
                        // last in upload order.
                        ImageBean bean = new ImageBean();
                        bean.setLocalPath(path);

                        imageBeans.add(bean);
                        localPaths.add(path);

                        refreshImageGrid();
                    }

                    FileUtil.mTmpFile = null;

                    break;
                case REQUEST_CROP_IMAGE:

                    if (data != null) {
                        handleCropResult(data);
                    }
                    break;
                default:
                    break;
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Fast repeated taps are ignored through BtnClickUtils.
		hidenkeyBoard();
		if(!BtnClickUtils.isFastDoubleClick()){
            int viewId = v.getId();

            if (viewId == R.id.course_cancle_bt) {
                getSplitFragment().onBackPressed();
            } else if (viewId == R.id.course_save_bt) {
                // Save does not submit directly: it starts the upload chain, which ends in
                // saveCourse.
                uploadPendingImages();
            } else if (viewId == R.id.course_subject_slect) {
            	
            	// The selector fragments open only in the pad build; other builds just show a
            	// toast.
            	if(ProjectConfig.IS_PAD_PROJECT){
            		SelectSubjectFragment fragment = new SelectSubjectFragment();
            		fragment.setEditCourseFragment(this);
            		fragment.ShowSubfragment(getSplitFragment(), fragment, false);
            	}else{
            		ToastUtils.toastShort(getActivity(), "别瞎玩！");
            	}
            	
            } else if (viewId == R.id.course_time_set) {
                showTimePicker(v);
            } else if (viewId == R.id.course_price_set) {
	           	if(ProjectConfig.IS_PAD_PROJECT){
	        		SelectPriceFragment fragment = new SelectPriceFragment();
	        		fragment.setEditCourseFragment(this);
	        		fragment.ShowSubfragment(getSplitFragment(), false);
	        	}else{
	        		ToastUtils.toastShort(getActivity(), "别瞎玩！");
	        	}
            } else if (viewId == R.id.course_province_chose) {
            	if(ProjectConfig.IS_PAD_PROJECT){
            		SelectProvinceFragment fragment = new SelectProvinceFragment();
            		fragment.setEditCourseFragment(this);
            		fragment.ShowSubfragment(getSplitFragment(), fragment, false);
            	}else{
            		ToastUtils.toastShort(getActivity(), "别瞎玩！");
            	}
            } else if (viewId == R.id.course_textbook_chose) {
                // Choosing a textbook requires section, subject and grade to be set first.
                if (StringUtils.isEmpty(courseRequest.getSectionId()) ||
                        StringUtils.isEmpty(courseRequest.getSubjectId()) ||
                        StringUtils.isEmpty(courseRequest.getGradeId())) {
                    ToastUtils.toastShort(getContext(), "请先选择科目");
                    return;
                }
            	if(ProjectConfig.IS_PAD_PROJECT){
            		SelectTextBookFragment fragment = new SelectTextBookFragment();
            		fragment.setEditCourseFragment(this);
            		fragment.ShowSubfragment(getSplitFragment(), fragment, false);
            	}else{
            		ToastUtils.toastShort(getActivity(), "别瞎玩！");
            	}
            } else if (viewId ==R.id.course_cover_image_view) {
                // Tapping the cover image goes straight to the single-image picker, while the
                // cover button offers camera or picker through the popup.
                pickingCover = true;
                pickImages(1);
            } else if (viewId == R.id.course_cover_set) {
                pickingCover = true;
                showPhotoPopup(v);
            }
		}
	}
	
	/**
	 * Used for description images as well as for the cover. A missing file hides the dialog and
	 * stops the chain; otherwise the file is compressed on the thread pool.
	 */
	private void uploadCover(File coverFile){
        if (!coverFile.exists()) {
            Toast.makeText(getActivity(), "Image file no exist!", Toast.LENGTH_SHORT).show();
            hidenProgessDialog();
        }else {
            compressTask.setParameter(coverFile);
            ThreadPoolManager.postShortTask(compressTask);
        }
	}

	/**
	 * One step of the save chain, called by the save button and after each successful upload: the
	 * next local description image goes first, then the cover, then the form submission.
	 */
	private void uploadPendingImages() {

        if (localPaths.size() > 0 && uploadIndex < localPaths.size()) {
            changeProgessDialog("提示", "上传第" + (uploadIndex + 1) + "张描述图片中。。。");
            uploadCover(new File(localPaths.get(uploadIndex)));
        }else if(coverFile!=null){
        	changeProgessDialog("提示", "上传封面图片中。。。");
            uploadCover(coverFile);
        } else {
        	changeProgessDialog("提示", "保存课程中。。。");
            saveCourse();
        }
    }
	
	/**
	 * Checks run in form order; the first failure hides the dialog, shows a toast and returns.
	 * Images uploaded so far keep their URLs and uploadIndex, so the next save resumes. The title
	 * must be 2 to 30 characters, category, start time and price must be set, the applicant count
	 * is optional but must parse to 1 to 3000, and the description is optional but must be 10 to
	 * 1000 characters.
	 */
	private void saveCourse(){

        String title = titleEdit.getText().toString();

        // 课程标题检测

        if (StringUtils.isEmpty(title)) {
        	hidenProgessDialog();
            ToastUtils.toastShort(getContext(), "请填写课程名");
            return;
        }

        if (title.length() > TITLE_MAX_LENGTH) {
        	hidenProgessDialog();
            ToastUtils.toastShort(getContext(), getResources().getString(R.string.course_title_toast_string_max, TITLE_MAX_LENGTH));
            return;
        }

        if (title.length() < MIN_TITLE_LENGTH) {
        	hidenProgessDialog();
            ToastUtils.toastShort(getContext(), getResources().getString(R.string.course_title_toast_string_min, MIN_TITLE_LENGTH));
            return;
        }

        // 课程类别检测

        courseRequest.setName(title);

        if (StringUtils.isEmpty(courseRequest.getSectionId())) {
        	hidenProgessDialog();
            ToastUtils.toastShort(getContext(), "请选择科目类别");
            return;
        }

        // 授课时间检测
        if (courseRequest.getStartTime() <= 0) {
        	hidenProgessDialog();
            ToastUtils.toastShort(getContext(), "请设置上课时间与时长");
            return;
        }


        // 课程价格检测

        if (StringUtils.isEmpty(courseRequest.getPrice())) {
        	hidenProgessDialog();
            ToastUtils.toastShort(getContext(), "请填写课程价格");
            return;
        }

        // 报名人数检测
        String regMembers = applyCountEdit.getText().toString();

        if (!StringUtils.isEmpty(regMembers)) {

            int count = 0;

            try {
                // A non-numeric count such as "12a" throws here and is reported as a bad entry.
                count = Integer.parseInt(regMembers);
            } catch (Exception e) {
                hidenProgessDialog();
                ToastUtils.toastShort(getContext(), "请正确填写课程名额");
                return;
            }

            if (count > MAX_APPLY_COUNT) {
            	hidenProgessDialog();
                ToastUtils.toastShort(getContext(), getResources().getString(R.string.course_apply_count_toast_string_max, MAX_APPLY_COUNT));
                return;
            }

            if (count < MIN_APPLY_COUNT) {
            	hidenProgessDialog();
                ToastUtils.toastShort(getContext(), getResources().getString(R.string.course_apply_count_toast_string_min, MIN_APPLY_COUNT));
                return;
            }

            courseRequest.setApplyCount(count);
        }

        String desp = descriptionEdit.getText().toString();

        if (!StringUtils.isEmpty(desp)) {

            if (desp.length() > DESCRIPTION_MAX_LENGTH) {
            	hidenProgessDialog();
                ToastUtils.toastShort(getContext(), getResources().getString(R.string.course_description_toast_string_max, DESCRIPTION_MAX_LENGTH));
                return;
            }

            if (desp.length() < MIN_DESCRIPTION_LENGTH) {
            	hidenProgessDialog();
                ToastUtils.toastShort(getContext(), getResources().getString(R.string.course_description_toast_string_min, MIN_DESCRIPTION_LENGTH));
                return;
            }
            courseRequest.setDescription(desp);
        }

        // 课程介绍图片
        int len = imageBeans.size();

        // Description images get type 2 and their grid position as order.
        for (int i = 0; i < len; i++) {
        	ImageBean item = imageBeans.get(i);
            item.setImgOrder(i);
            item.setImgType(2);//图片类型 1 代表封面，2代表其他图片
        }

        // 封面
        ImageBean cover = new ImageBean();

        // The cover bean is always appended with type 1, even when coverUrl is null.
        cover.setOriginal(coverUrl);
        cover.setThumbnail(coverUrl);
        cover.setImgType(1);

        List<ImageBean> images = new ArrayList<>();
        images.addAll(imageBeans);
        images.add(cover);

        courseRequest.setImages(images);
        
        BaseRequestT<EditCourseReq> request = new BaseRequestT<EditCourseReq>(ProjectConfig.REQUEST_STYLE,courseRequest);
        
        // Posted with the user's token; the callback hides the dialog both on success and on a
        // code error.
        Call<ResponseT<CourseResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).
        		addOTMcourse(UserInfoHelper.getToken(), request);

        call.enqueue(new BaseCallBackContext<CourseResp, ResponseT<CourseResp>>(this, call) {

        	@Override
        	public void onSucceed(ResponseT<CourseResp> response, Retrofit retrofit) {
        		super.onSucceed(response, retrofit);
        		EditCourseFragment.this.hidenProgessDialog();
        		CourseResp data = response.getBizData();
        		
        		// A missing business payload shows a parse-failure toast and keeps the form open.
        		// Otherwise this page closes, the course introduction opens for the returned
        		// sketch id, and a broadcast asks the course list to refresh.
        		if(data==null){
        			Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
        		}else{
        			String sketchId = data.getSketchId();
        			//关闭当前页面
        			EditCourseFragment.this.getSplitFragment().getmBaseFragmentManager().finishFragment();
        			//跳转到课程简介页面
        			CoursesIntroduceFragment.startIntroduceFragment(EditCourseFragment.this.getSplitFragment(), sketchId, 1);
        			//通知管理列表刷新
        			BroadCastUtil.sendRereshManagerCourseListBroadCast();
        		}
        	}

        	@Override
        	public void onCodeError(String errCode, String errMsg) {
        		super.onCodeError(errCode, errMsg);
        		EditCourseFragment.this.hidenProgessDialog();
        	}
        });
    }
	 /**
     * 显示日期选择器
     *
     * @param v
     */
    private void showTimePicker(View v) {
    	// The picker is rebuilt on the current time when no time is set or the stored start is
    	// already past. Otherwise the existing popup, or a new one built on the stored calendar,
    	// is reused so the previous choice is shown.
    	int parentWidth = rootView.getWidth();
    	if(calendar == null || calendar.getTimeInMillis() < System.currentTimeMillis()){
    		calendar = Calendar.getInstance();
    		timePicker = new CourseTimeSetPopup(this.getContext(),calendar,durationMinutes,timeSelectListener,parentWidth);
    	}
    	if(timePicker==null){
    		timePicker = new CourseTimeSetPopup(this.getContext(),calendar,durationMinutes,timeSelectListener,parentWidth);
    	}
        timePicker.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    CourseTimeSetPopup.TimeSetListener timeSelectListener = new CourseTimeSetPopup.TimeSetListener(){

		@Override
		public void onTimeSet(Calendar calendar,int durationMinutes) {
			// The chosen calendar is kept for the next showTimePicker. The end is the start plus
			// minutes times 60000, so 45 minutes adds 2,700,000 ms.
			EditCourseFragment.this.calendar = calendar;
	        long startTime = EditCourseFragment.this.calendar.getTimeInMillis();
	        showCourseTime(startTime, startTime + durationMinutes * 60 * 1000);
		}
    	
    };
    /**
     * Section and subject ids are stored as strings; the grade id is passed through unchanged.
     */
    public void setCategory(SectionBean section, SubjectBean subject, GradeBean grade) {

        courseRequest.setSectionId("" + section.getId());
        courseRequest.setSubjectId("" + subject.getId());
        courseRequest.setGradeId(grade.getId());

        subjectView.setText(section.getName() + " > " + subject.getName() + " > " + grade.getName());
        subjectView.setTextColor(getResources().getColor(R.color.edit_course_text_color));
    }

    /**
     * Also used by showCourseDetail to restore a loaded course's textbook.
     */
    public void setTextbook(String textbookId, String textbook) {
        courseRequest.setTextbookId(textbookId);

        textbookView.setText(textbook);
        textbookView.setTextColor(getResources().getColor(R.color.edit_course_text_color));
    }

    public void setProvince(String provinceCode, String province) {
        courseRequest.setProvinceCode(provinceCode);

        provinceView.setText(province);

        provinceView.setTextColor(getResources().getColor(R.color.edit_course_text_color));
    }

    /**
     * coverUrl is what saveCourse sends, so any remote cover shown here is also the one saved.
     */
    private void showCover(String url) {

        coverUrl = url;

        coverView.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageLoaderTools.displayImage(ImageUtil.getImageUrl(coverUrl, 3), coverView);
    }

    /**
     * The price is kept as text; saveCourse only checks that it is non-empty.
     */
    public void setPrice(String price) {

        priceView.setText(price);

        priceView.setTextColor(getResources().getColor(R.color.edit_course_text_color));

        courseRequest.setPrice(price);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {

        // Trims a description longer than 1000 characters by deleting the character just before a
        // collapsed cursor on each pass and moving the cursor back. Pasting to 1003 characters
        // with the cursor at the end removes the last three and leaves the cursor at 1000.
        selectionStart = descriptionEdit.getSelectionStart();
        selectionEnd = descriptionEdit.getSelectionEnd();

        // 先去掉监听器，否则会出现栈溢出
        descriptionEdit.removeTextChangedListener(this);

        while (editable.toString().length() > DESCRIPTION_MAX_LENGTH) { // 设置EditText的最大输入范围
            editable.delete(selectionStart - 1, selectionEnd);
            selectionStart--;
            selectionEnd--;
        }

        descriptionEdit.setSelection(selectionStart); // 设置光标的位置

        // 恢复监听器

        descriptionEdit.addTextChangedListener(this);

        // Refreshes the count-over-maximum counter after any trimming.
        updateContentLength();
	}
	
	/**
	 * Shows "0/1000" for empty text, and otherwise the current character count over the maximum.
	 */
	private void updateContentLength() {
		if("".equals(descriptionEdit.getText().toString())){
			contentLengthView.setText("0" + "/" + DESCRIPTION_MAX_LENGTH);
		}else{
			contentLengthView.setText(getContentLength() + "/" + DESCRIPTION_MAX_LENGTH);    	
		}
    }

    private long getContentLength() {
    	return descriptionEdit.getText().toString().length();
    }

}
