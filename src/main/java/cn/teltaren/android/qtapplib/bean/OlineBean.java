/*
 * Holds the state of one running online classroom and fills part of it from the server and the
 * local database. getCourseWares replaces the teacher, assistant and draft pages with the server's
 * answer and builds allCoursewaresUrls as teacher pages at 0..n-1 plus the draft at n.
 * setCurrentTypeAndSelection and getPositionOnAdatperByType turn a flat page number into a type
 * and back into a position within that type. queryLastPage reads the saved page on a pool thread
 * and reports it on the main thread. The loading view, database helper and callbacks must be set
 * before the answers they serve arrive, and cleanVariable drops them.
 */
package cn.teltaren.android.qtapplib.bean;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.teltaren.android.qtapplib.adapter.PreViewListAdapter;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.datamanager.CoursePictureDbHelper;
import cn.teltaren.android.qtapplib.datamanager.LastPageDbHelper;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.callback.ProgressCallback;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.http.api.ApiCallBackInterface;
import cn.teltaren.android.qtapplib.http.api.Course1V1ApiImpl;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.Coursewares;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.Coursewares1V1Resp;
import cn.teltaren.android.qtapplib.justalk.DoodleBrushController;
import cn.teltaren.android.qtapplib.progress.ProgressListener;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线课堂的课堂状态：课件页（老师、辅导员、草稿、图片）、当前页和类型、上课标志、倒计时和数据库助手。
 * Pages are numbered flat: teacher pages first, then the draft pages, then the pictures.
 */
public class OlineBean {

    /**
     * Teacher pages keyed 0..n-1 in the order the server lists them; its size is the offset where
     * the draft and picture pages begin in the flat numbering.
     */
    private Map<Integer, String> teacherCoursewaresUrls = new HashMap<Integer, String>();
    /**
     * Assistant pages, numbered like the teacher pages but left out of allCoursewaresUrls and of
     * the flat numbering.
     */
    private Map<Integer, String> assistantCoursewaresUrls = new HashMap<Integer, String>();
    /**
     * After a load it holds one entry, the draft URL at key 0; its size is the second offset of
     * the flat numbering.
     */
    private Map<Integer, String> draftUrls = new HashMap<Integer, String>();
    /**
     * Picture pages; getCourseWares leaves this map and pictureCoursewaresWebUrls untouched, so
     * only cleanVariable empties them.
     */
    private Map<Integer, String> pictureCoursewaresUrls = new HashMap<Integer, String>();
    private Map<Integer, String> pictureCoursewaresWebUrls = new HashMap<Integer, String>();
    /**
     * Teacher pages under their own keys plus the draft under the teacher count, e.g. three
     * teacher pages give keys 0, 1, 2 and the draft at 3.
     */
    private Map<Integer, String> allCoursewaresUrls = new HashMap<Integer, String>();
    private Map<Integer, CoursePictureBean> coursePictureList = new HashMap<Integer, CoursePictureBean>();

    private int curPage;
    /**
     * Starts as the teacher type, and cleanVariable sets it back to that.
     */
    private int currentType = TeachingConstant.COURSETYPE;
    /**
     * The three selections hold the flat page number, not the position within the type;
     * getPositionOnAdatperByType subtracts the offsets to get the latter.
     */
    private int teacherCoursewaresSelection;
    private int draftSelection;
    private int pictureSelection;
    private int currentLessonState;
    private int stepStatus;
    private int action_mode;
    private String classroomId;
    private long timeBeforeLesson;
    private boolean lessonOn;
    /**
     * False from the start of a load until the server answers with success; a failed load leaves
     * it false.
     */
    private boolean courseWareReady;
    private boolean canSendDoodleData;
    private boolean audioOpenOnce;
    private boolean normalSceenInit;
    private boolean mDoubleTouch;
    /**
     * Starts true and is set back to true by cleanVariable.
     */
    private boolean mFirstSelectPage = true;
    private boolean noticeClose;
    private boolean scriptPlay;
    /**
     * Start point of a touch, taken from setMotionEvent or set directly.
     */
    private float startX;
    private float startY;
    private float peerPreX;
    private float peerPreY;
    private float sx;
    private float sy;
    private float endx;
    private float endy;
    private float preX;
    private float preY;
    private float dragY;
    private String picLocalUrl;
    private String videoThumb;

    /**
     * May be null; each use checks it, so a load works without a view.
     */
    private View llCourseWareLoading;
    private PreViewListAdapter preViewListAdapter;
    private CoursePictureDbHelper coursePictureDbHelper;
    private LastPageDbHelper lastPageDbHelper;
    private UploadVideoDbHelper uploadVideoDbHelper;
    /**
     * Read when the answer arrives, not when the load starts, so a listener set during the load
     * still hears of it and one cleared by cleanVariable does not.
     */
    private ProgressListener coursewareLoadingCallback;
    /**
     * Read on the main thread when the last page is ready.
     */
    private ProgressCallback queryLastpageInterface;

    /**
     * Asks the server for the course's coursewares and fills the teacher, assistant and draft
     * pages; the loading view shows until the answer is in, then the callback is told.
     */
    public void getCourseWares(Context context, BaseContextInterface contextInterface, OTMScheduleDto schedule) {
        // Reset before the request so the old course's pages are not reported as ready while the
        // new ones load.
        courseWareReady = false;
        if (llCourseWareLoading != null) {
            llCourseWareLoading.setVisibility(View.VISIBLE);
        }
        // The context is cast to Activity, so any other context throws ClassCastException here;
        // schedule must not be null since its course id is read before the request goes out.
        Course1V1ApiImpl.getCoursewares((Activity) context, contextInterface, new ApiCallBackInterface() {
            @Override
            public void onSuccess(Object object) {
                Coursewares1V1Resp resp = (Coursewares1V1Resp) object;
                // The picture maps are not cleared here, so pictures added earlier stay after a
                // reload.
                teacherCoursewaresUrls.clear();
                assistantCoursewaresUrls.clear();
                draftUrls.clear();
                allCoursewaresUrls.clear();
                putUrls(resp.getTeacher(), teacherCoursewaresUrls);
                putUrls(resp.getAssistant(), assistantCoursewaresUrls);
                // The draft gets key 0 in its own map but the key after the last teacher page in
                // the flat map.
                draftUrls.put(0, TeachingConstant.DRAFT_URL);
                allCoursewaresUrls.putAll(teacherCoursewaresUrls);
                // Example: with 4 teacher pages the draft lands at key 4, the same flat number
                // setCurrentTypeAndSelection treats as the draft.
                allCoursewaresUrls.put(teacherCoursewaresUrls.size(), TeachingConstant.DRAFT_URL);
                // Set after every map is filled, before the loading view hides and the listener is
                // told.
                courseWareReady = true;
                if (llCourseWareLoading != null) {
                    llCourseWareLoading.setVisibility(View.GONE);
                }
                if (coursewareLoadingCallback != null) {
                    coursewareLoadingCallback.onCoursewaresLoaded();
                }
            }

            // The maps keep what they held before and courseWareReady stays false.
            @Override
            public void onFail() {
                if (llCourseWareLoading != null) {
                    llCourseWareLoading.setVisibility(View.GONE);
                }
                if (coursewareLoadingCallback != null) {
                    coursewareLoadingCallback.onCoursewaresFailed();
                }
            }
        }, schedule.getCourseId());
    }

    private static void putUrls(Coursewares coursewares, Map<Integer, String> urls) {
        // A missing part of the answer or a missing list leaves the map, already cleared by the
        // caller, empty.
        if (coursewares == null || coursewares.getCoursewares() == null) {
            return;
        }
        List<ImageBean> images = coursewares.getCoursewares();
        for (int i = 0; i < images.size(); i++) {
            // Keys follow list order from 0, and the original URL, not the thumbnail, is stored.
            urls.put(i, images.get(i).getOriginal());
        }
    }

    /** Reads the course's last page off the main thread and hands it to the query callback's onProgress there. */
    public void queryLastPage(final String courseId) {
        new ThreadPoolTask<Object>("queryLastPage") {
            @Override
            public void doTask(Object parameter) {
                // Runs on the pool thread; without a helper the page reported is 0.
                final int page = lastPageDbHelper == null ? 0 : lastPageDbHelper.queryLastPage(courseId);
                // The callback runs on the main thread and queryLastpageInterface is read only
                // there, so clearing it before this runs drops the result.
                ThreadPoolManager.postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (queryLastpageInterface != null) {
                            queryLastpageInterface.onProgress(page);
                        }
                    }
                });
            }
        }.postShortTask();
    }

    /** The page's type (teacher 1, draft 3, picture 4) becomes current, and the page its type's selection. */
    public void setCurrentTypeAndSelection(int page) {
        // Example with 5 teacher pages and 1 draft: page 3 is a teacher page, page 5 the draft
        // with draftSelection 5, page 7 a picture with pictureSelection 7.
        int teacherCount = teacherCoursewaresUrls.size();
        // A negative page also takes this branch and is stored as the teacher selection.
        if (page < teacherCount) {
            currentType = TeachingConstant.COURSETYPE;
            teacherCoursewaresSelection = page;
        } else if (page < teacherCount + draftUrls.size()) {
            currentType = TeachingConstant.DRAFTTYPE;
            draftSelection = page;
        } else {
            currentType = TeachingConstant.CAPUTERTYPE;
            pictureSelection = page;
        }
    }

    /** The selected page of the type, counted within that type's pages. */
    public int getPositionOnAdatperByType(int type) {
        // With the example above, the draft gives 5 - 5 = 0 and page 7 gives 7 - 5 - 1 = 1; the
        // offsets use the current map sizes, so a reload that changes the page counts between
        // setting and reading shifts the result.
        if (type == TeachingConstant.DRAFTTYPE) {
            return draftSelection - teacherCoursewaresUrls.size();
        } else if (type == TeachingConstant.CAPUTERTYPE) {
            return pictureSelection - teacherCoursewaresUrls.size() - draftUrls.size();
        }
        // Any other type, the teacher type included, gets the teacher selection as stored, since
        // teacher pages start at flat number 0.
        return teacherCoursewaresSelection;
    }

    /** Forgets the lesson's pages and flags when the classroom closes. */
    public void cleanVariable() {
        // Resets the page maps, current page and type, selections, lesson and doodle flags,
        // first-select flag, local picture path, view and callbacks; other fields, among them
        // classroomId, the lesson state, the timer, the touch points, the adapter, the database
        // helpers and the doodle objects, keep their values.
        teacherCoursewaresUrls.clear();
        assistantCoursewaresUrls.clear();
        draftUrls.clear();
        pictureCoursewaresUrls.clear();
        pictureCoursewaresWebUrls.clear();
        allCoursewaresUrls.clear();
        coursePictureList.clear();
        curPage = 0;
        currentType = TeachingConstant.COURSETYPE;
        teacherCoursewaresSelection = 0;
        draftSelection = 0;
        pictureSelection = 0;
        lessonOn = false;
        courseWareReady = false;
        canSendDoodleData = false;
        mFirstSelectPage = true;
        picLocalUrl = null;
        // With the view and callbacks gone, an answer to a load or last-page query still in flight
        // touches no view and tells no listener.
        llCourseWareLoading = null;
        coursewareLoadingCallback = null;
        queryLastpageInterface = null;
    }

    /**
     * Takes the first pointer's position, in the touched view's coordinates, as the start point.
     */
    public void setMotionEvent(MotionEvent event) {
        startX = event.getX();
        startY = event.getY();
    }

    /**
     * Returns the live map, so a caller's changes move the offsets setCurrentTypeAndSelection and
     * getPositionOnAdatperByType use.
     */
    public Map<Integer, String> getTeacherCoursewaresUrls() {
        return teacherCoursewaresUrls;
    }

    public Map<Integer, String> getAssistantCoursewaresUrls() {
        return assistantCoursewaresUrls;
    }

    public int getAssistantCourseWareSize() {
        return assistantCoursewaresUrls.size();
    }

    public Map<Integer, String> getDraftUrls() {
        return draftUrls;
    }

    public Map<Integer, String> getPictureCoursewaresUrls() {
        return pictureCoursewaresUrls;
    }

    public Map<Integer, String> getPictureCoursewaresWebUrls() {
        return pictureCoursewaresWebUrls;
    }

    /**
     * The live flat map; getCourseWares adds no picture pages to it.
     */
    public Map<Integer, String> getAllCoursewaresUrls() {
        return allCoursewaresUrls;
    }

    public Map<Integer, CoursePictureBean> getCoursePictureList() {
        return coursePictureList;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getCurrentType() {
        return currentType;
    }

    public int getTeacherCoursewaresSelection() {
        return teacherCoursewaresSelection;
    }

    public int getDraftSelection() {
        return draftSelection;
    }

    public int getPictureSelection() {
        return pictureSelection;
    }

    public int getCurrentLessonState() {
        return currentLessonState;
    }

    public void setCurrentLessonState(int currentLessonState) {
        this.currentLessonState = currentLessonState;
    }

    public int getStepStatus() {
        return stepStatus;
    }

    public void setStepStatus(int stepStatus) {
        this.stepStatus = stepStatus;
    }

    public int getAction_mode() {
        return action_mode;
    }

    public void setAction_mode(int action_mode) {
        this.action_mode = action_mode;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public long getTimeBeforeLesson() {
        return timeBeforeLesson;
    }

    public void setTimeBeforeLesson(long timeBeforeLesson) {
        this.timeBeforeLesson = timeBeforeLesson;
    }

    public boolean isLessonOn() {
        return lessonOn;
    }

    public void setLessonOn(boolean lessonOn) {
        this.lessonOn = lessonOn;
    }

    public boolean isCourseWareReady() {
        return courseWareReady;
    }

    public boolean isCanSendDoodleData() {
        return canSendDoodleData;
    }

    public void setCanSendDoodleData(boolean canSendDoodleData) {
        this.canSendDoodleData = canSendDoodleData;
    }

    public boolean isAudioOpenOnce() {
        return audioOpenOnce;
    }

    public void setAudioOpenOnce(boolean audioOpenOnce) {
        this.audioOpenOnce = audioOpenOnce;
    }

    public boolean isNormalSceenInit() {
        return normalSceenInit;
    }

    public void setNormalSceenInit(boolean normalSceenInit) {
        this.normalSceenInit = normalSceenInit;
    }

    public boolean ismDoubleTouch() {
        return mDoubleTouch;
    }

    public void setDoubleTouch(boolean doubleTouch) {
        this.mDoubleTouch = doubleTouch;
    }

    public boolean ismFirstSelectPage() {
        return mFirstSelectPage;
    }

    public void setFirstSelectPage(boolean firstSelectPage) {
        this.mFirstSelectPage = firstSelectPage;
    }

    public boolean isNoticeClose() {
        return noticeClose;
    }

    public void setNoticeClose(boolean noticeClose) {
        this.noticeClose = noticeClose;
    }

    public void setScriptPlay(boolean scriptPlay) {
        this.scriptPlay = scriptPlay;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setPreX(float preX) {
        this.preX = preX;
    }

    public void setPreY(float preY) {
        this.preY = preY;
    }

    public float getDragY() {
        return dragY;
    }

    public void setDragY(float dragY) {
        this.dragY = dragY;
    }

    public String getPicLocalUrl() {
        return picLocalUrl;
    }

    public void setPicLocalUrl(String picLocalUrl) {
        this.picLocalUrl = picLocalUrl;
    }

    /** Uploaded pictures are named after the classroom. */
    public String getSendImagePrefix() {
        // Returns null until setClassroomId is called.
        return classroomId;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    /**
     * cleanVariable sets it back to null, so it must be set again for the next load.
     */
    public void setLlCourseWareLoading(View llCourseWareLoading) {
        this.llCourseWareLoading = llCourseWareLoading;
    }

    /** 课堂的画板presenter, 手机版课堂在进入时登记 */
    private DoodlePresenter doodleDelegatePresenter;

    public void setDoodleDelegatePresenter(DoodlePresenter doodleDelegatePresenter) {
        this.doodleDelegatePresenter = doodleDelegatePresenter;
    }

    public PreViewListAdapter getPreViewListAdapter() {
        return preViewListAdapter;
    }

    public void setPreViewListAdapter(PreViewListAdapter preViewListAdapter) {
        this.preViewListAdapter = preViewListAdapter;
    }

    public void setCoursePictureDbHelper(CoursePictureDbHelper coursePictureDbHelper) {
        this.coursePictureDbHelper = coursePictureDbHelper;
    }

    public LastPageDbHelper getLastPageDbHelper() {
        return lastPageDbHelper;
    }

    /**
     * Needed before queryLastPage's task runs, or the page reported is 0.
     */
    public void setLastPageDbHelper(LastPageDbHelper lastPageDbHelper) {
        this.lastPageDbHelper = lastPageDbHelper;
    }

    public UploadVideoDbHelper getUploadVideoDbHelper() {
        return uploadVideoDbHelper;
    }

    public void setUploadVideoDbHelper(UploadVideoDbHelper uploadVideoDbHelper) {
        this.uploadVideoDbHelper = uploadVideoDbHelper;
    }

    /**
     * Set before getCourseWares' answer arrives to hear of it.
     */
    public void setCoursewareLoadingCallback(ProgressListener coursewareLoadingCallback) {
        this.coursewareLoadingCallback = coursewareLoadingCallback;
    }

    /**
     * Set before the posted result runs on the main thread, or the page is dropped.
     */
    public void setQueryLastpageInterface(ProgressCallback queryLastpageInterface) {
        this.queryLastpageInterface = queryLastpageInterface;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getPeerPreX() {
        return peerPreX;
    }

    public void setPeerPreX(float peerPreX) {
        this.peerPreX = peerPreX;
    }

    public float getPeerPreY() {
        return peerPreY;
    }

    public void setPeerPreY(float peerPreY) {
        this.peerPreY = peerPreY;
    }

    public float getSx() {
        return sx;
    }

    public void setSx(float sx) {
        this.sx = sx;
    }

    public float getSy() {
        return sy;
    }

    public void setSy(float sy) {
        this.sy = sy;
    }

    public float getEndx() {
        return endx;
    }

    public void setEndx(float endx) {
        this.endx = endx;
    }

    public float getEndy() {
        return endy;
    }

    public void setEndy(float endy) {
        this.endy = endy;
    }

    /** The classroom's pen tools, held for the screen's toolbar. */
    private DoodleBrushController doodleTools;

    public DoodleBrushController getDoodleTools() {
        return doodleTools;
    }

    public void setDoodleTools(DoodleBrushController doodleTools) {
        this.doodleTools = doodleTools;
    }
}
