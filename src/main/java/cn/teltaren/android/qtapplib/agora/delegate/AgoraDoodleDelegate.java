/*
 * Bridges a doodle whiteboard to a signaling channel: it serializes local strokes, page clears,
 * page selections, images, lesson state, quiz, mute and microphone messages and sends them out,
 * and decodes inbound messages of the same kinds into callbacks. Inbound JSON enters through
 * AgoraConfDataReceived, is posted to a Handler, and is dispatched on its ActionTypeKey field.
 * Doodle actions are also kept in DoodleCacheUtil so a page can be redrawn, and they are written
 * to the data source's script recorder with a mode of 1 for strokes, 2 for clears and 3 for
 * selects. Canvas size, background list, callbacks and the data source are static state, so
 * setCanvas, setThirdPartDataSource and the callback setters must run before traffic arrives.
 */
package cn.teltaren.android.qtapplib.agora.delegate;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.teltaren.android.qtapplib.agora.bean.AgoraMessage;
import cn.teltaren.android.qtapplib.agora.bean.AgoraQuizMessage;
import cn.teltaren.android.qtapplib.agora.controller.SignalingController;
import cn.teltaren.android.qtapplib.agora.utils.DoodleCacheUtil;
import cn.teltaren.android.qtapplib.bean.TeachingData.AssisantVisibleData;
import cn.teltaren.android.qtapplib.bean.TeachingData.BackgroundData;
import cn.teltaren.android.qtapplib.bean.TeachingData.CloseUserMicData;
import cn.teltaren.android.qtapplib.bean.TeachingData.ConfImageConfirmData;
import cn.teltaren.android.qtapplib.bean.TeachingData.CoursestateAndUriData;
import cn.teltaren.android.qtapplib.bean.TeachingData.CoursestateData;
import cn.teltaren.android.qtapplib.bean.TeachingData.DoodleActionData;
import cn.teltaren.android.qtapplib.bean.TeachingData.DoodleCleanData;
import cn.teltaren.android.qtapplib.bean.TeachingData.DoodleSelectData;
import cn.teltaren.android.qtapplib.bean.TeachingData.ImageData;
import cn.teltaren.android.qtapplib.bean.TeachingData.ImageStuData;
import cn.teltaren.android.qtapplib.bean.TeachingData.ImagesAndPageidData;
import cn.teltaren.android.qtapplib.bean.TeachingData.MessageData;
import cn.teltaren.android.qtapplib.bean.TeachingData.MicStateData;
import cn.teltaren.android.qtapplib.bean.TeachingData.Point;
import cn.teltaren.android.qtapplib.bean.TeachingData.RequestMicData;
import cn.teltaren.android.qtapplib.bean.TeachingData.RequestMicResultData;
import cn.teltaren.android.qtapplib.impl.ChatMuteManager;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.conference.facade.ConferenceFacade;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state is static, so every caller shares one canvas size, one stroke in progress and
 * one set of callbacks. The instance exists mainly to own mCommandHandler and to be registered
 * with SignalingController.
 */
public class AgoraDoodleDelegate {
    private static AgoraDoodleDelegate agoraDoodleDelegate;
    private static String VIDEO_FILE_PATH=null;
    /**
     * Callbacks are held weakly, so a listener that nothing else references can be collected.
     * After that, get() returns null and events are dropped without error.
     */
    private static WeakReference<ReplayCallbacks.ResultCallback> sCallback;
    private static WeakReference<ConfCallbacks.ParticipantListener> raiseHandCallback;
    /**
     * Position in this list is treated as the page id: getImageByParseSession reads index pageId
     * and addImageToSession inserts at index pageid.
     */
    private static List<BackgroundData> mBackgrounds;
    /**
     * Canvas size in pixels, used both to normalise outgoing stroke points and to scale incoming
     * ones back. While it is zero, outgoing points divide by zero and incoming points collapse to
     * 0.
     */
    private static int sCanvasWidth;
    private static int sCanvasHeight;
    public static boolean isCaptrueFinish =true;
    /**
     * The single stroke under construction on this device, built by createAction, setActionAttr
     * and addActionPosition, then cached or sent.
     */
    private static DoodleActionData mDoodleActionData;
    private static boolean issavecompelete=true;
    /**
     * Most recording paths dereference this without a null check, so it must be set through
     * setThirdPartDataSource before selecting pages, clearing, or receiving select or mute
     * messages.
     */
    private static ConferenceFacade mDataSource;

    private AgoraDoodleDelegate(){

    }

    /**
     * Lazily creates the singleton without synchronisation. The new instance's Handler is bound to
     * the Looper of the calling thread, so the first call should come from the thread that is
     * meant to process inbound messages.
     */
    public static AgoraDoodleDelegate getInstance(){
        if(agoraDoodleDelegate==null){
            agoraDoodleDelegate=new AgoraDoodleDelegate();
        }
        return agoraDoodleDelegate;
    }


    /**
     * Registers the singleton so SignalingController can deliver inbound messages to
     * AgoraConfDataReceived, then prepares the action cache; call it again after
     * destoryDoodleDelegate.
     */
    public static void init(){
        SignalingController.setAgoraDoodleDelegate(getInstance());
        DoodleCacheUtil.init();
    }

    /**
     * JSONObject.getString throws if ActionTypeKey is absent. The handler's catch then logs the
     * error and drops the message.
     */
    public static String decodeActionTypeKey(String jsonMsg) throws Exception{
        JSONObject rcvJson = new JSONObject(jsonMsg);
        return rcvJson.getString("ActionTypeKey");
    }

    /**
     * Returns the data field as text, so a nested object comes back as its JSON string. A missing
     * field makes JSONObject.get throw.
     */
    public static String getActionData(String jsonMsg) throws Exception{
        JSONObject rcvJson = new JSONObject(jsonMsg);
        Object obj = rcvJson.get("data");
        return obj.toString();
    }

    /**
     * Does no parsing itself: it packs the raw JSON and the sender account into a map and posts
     * it. Decoding and every callback therefore run on the handler's thread, in arrival order,
     * whatever thread the signaling layer delivered on.
     */
    public void AgoraConfDataReceived(String jsonMsg,String sendAccount) throws Exception  {
        Message msg = mCommandHandler.obtainMessage();
        HashMap<String,String> obj =new HashMap<String,String>();
        obj.put("jsonMsg",jsonMsg);
        obj.put("sendAccount",sendAccount);
        msg.obj=obj;
        mCommandHandler.sendMessage(msg);
    }

    public static void setCallback(ReplayCallbacks.ResultCallback resultCallback) {
        sCallback = resultCallback == null ? null : new WeakReference<ReplayCallbacks.ResultCallback>(resultCallback);
    }

    public static void setCallback(ConfCallbacks.ParticipantListener participantListener) {
        raiseHandCallback = participantListener == null ? null : new WeakReference<ConfCallbacks.ParticipantListener>(participantListener);
    }

    public static ReplayCallbacks.ResultCallback getCallback() {
        return sCallback == null ? null : sCallback.get();
    }

    public static ConfCallbacks.ParticipantListener getRaiseHandCallback() {
        return raiseHandCallback == null ? null : raiseHandCallback.get();
    }

    /**
     * Rebuilds the list from keys 0 to size-1, so page ids must be a dense run starting at 0. For
     * example, the map {0:"a",2:"c"} gives entries for pages 0 and 1, and page 1 has a null uri
     * because key 1 is absent.
     */
    public static void setBackgroundImages(Map<Integer, String> images){
        if (mBackgrounds == null) {
            mBackgrounds = new ArrayList<BackgroundData>();
        }
        mBackgrounds.clear();
        for (int i = 0; i < images.size(); i++) {
            BackgroundData bd = new BackgroundData();
            bd.setImageName(i + "");
            bd.setImageUri(images.get(i));
            bd.setPageid(i);
            mBackgrounds.add(bd);
        }
    }

    /**
     * Besides storing the size, this writes the width into DoodleConfig.shapeAlpha.
     */
    public static void setCanvas(int width, int height) {
        sCanvasWidth = width;
        sCanvasHeight = height;
        DoodleConfig.shapeAlpha=sCanvasWidth;
        DebugUtils.d("hxd","sCanvasWidth:"+sCanvasWidth+" sCanvasHeight:"+sCanvasHeight);
    }

    /**
     * Reads the view's current size, which is 0 by 0 until the view has been laid out.
     */
    public static void setCanvas(View view) {
        setCanvas(view.getWidth(), view.getHeight());
    }

    /**
     * Broadcasts the select first, then records it. When isNeedCheckSelect is set, a clean entry
     * may be recorded before the select, so a replay clears a page the first time it is shown.
     */
    public static void selectPage(int nPageID, boolean isNeedCheckSelect) {
        DoodleSelectData bd = new DoodleSelectData("data_name_select");
        bd.getData().setPageIdKey(nPageID);
        SignalingController.messageChannelSend(bd.toJson());
        if(isNeedCheckSelect)
        {
            checkIsNeedInsertCleanAction(bd);
        }
        writeDoodleSelectPageCommand(bd);
    }

    /**
     * Only a page the data source still reports as unselected gets a clean entry. Marking it
     * selected afterwards means later selects of the same page record no further cleans.
     */
    private static void checkIsNeedInsertCleanAction(DoodleSelectData dsData)
    {
        if(mDataSource.getScriptRecorder()!=null&&dsData!=null&&dsData.getData()!=null) {
            if (mDataSource.isPageUnselected(dsData.getData().getPageIdKey())) {
                DebugUtils.printLogD("czq","rec select page cmd write clean action pageId = "+dsData.getData().getPageIdKey());
                writeDoodleCommand(dsData.getData().getPageIdKey(),"data_name_clean");
                mDataSource.markPageSelected(dsData.getData().getPageIdKey());
            }
        }
    }

    /**
     * Records only when a recorder exists, the page id is not negative and the command is
     * non-empty. Only the clean and select command names are written, with modes 2 and 3; any
     * other command string is ignored.
     */
    public static void writeDoodleCommand(int nPageID,String cmd){
        if(mDataSource.getScriptRecorder()!=null&&nPageID>=0&&!TextUtils.isEmpty(cmd)){
            DoodleSelectData dsData = new DoodleSelectData(cmd);
            dsData.getData().setPageIdKey(nPageID);
            if(cmd.equals("data_name_clean")) {
                mDataSource.getScriptRecorder().recordDoodle(dsData.toJson(), nPageID, 2);
            }
            else if(cmd.equals("data_name_select")) {
                mDataSource.getScriptRecorder().recordDoodle(dsData.toJson(), nPageID, 3);
            }
        }
    }

    /**
     * Recorder mode 3 marks a page-select entry, the same mode writeDoodleCommand uses for select.
     */
    private static void writeDoodleSelectPageCommand(DoodleSelectData dsData){
        if(mDataSource.getScriptRecorder()!=null&&dsData!=null&&dsData.getData()!=null){
            mDataSource.getScriptRecorder().recordDoodle(dsData.toJson(),dsData.getData().getPageIdKey(),3);
        }
    }

    /**
     * Recorder mode 2 marks a page-clear entry.
     */
    private static void writeDoodleCleanCommand(DoodleCleanData dcdData){
        if(mDataSource.getScriptRecorder()!=null&&dcdData!=null&&dcdData.getData()!=null){
            mDataSource.getScriptRecorder().recordDoodle(dcdData.toJson(),dcdData.getData().getPageIdKey(),2);
        }
    }

    /**
     * Redraws one page by replaying its cached actions through parseAction with bReserved true, so
     * they are not appended to the cache a second time. Without a result callback nothing is
     * replayed, and any exception is only logged.
     */
    public static void getActionByParseSession(int pageId, boolean bReserved) {
        try {
            long startTime = System.currentTimeMillis();
            DebugUtils.d("hxd","getActionByParseSession: start:"+startTime);
            ReplayCallbacks.ResultCallback callback = getCallback();
            if (callback != null) {
                List<DoodleActionData> actions = DoodleCacheUtil.getActions(pageId);
                if (actions != null) {
                    int count = actions.size();
                    DebugUtils.d("hxd","getActionByParseSession: count:"+count);
                    for (int i = 0; i < count; i++) {
                        DoodleActionData action = actions.get(i);
                        if (action != null) {
                            parseAction(action, true);
                        }
                    }
                }
                long sub=System.currentTimeMillis() - startTime;
                DebugUtils.d("hxd","getActionByParseSession: end:"+sub);
            }
        } catch (Exception ex) {
            DebugUtils.d("hxd","getActionByParseSession:"+ex.toString());
        }
    }

    private static float getX(float x, int width) {
        return (float) ((x + 1.0) * width / 2.0);
    }

    private static float getY(float y, int height) {
        return (float) ((y + 1.0) * height / 2.0);
    }

    /**
     * Starts a new local stroke and replaces any unfinished one. addActionPosition and sendAction
     * use this object, so this call must come first.
     */
    public static void createAction() {
        mDoodleActionData = new DoodleActionData();
    }

    public static DoodleActionData getAction() {
        return mDoodleActionData;
    }

    /**
     * Has no effect before createAction. The stroke type is taken from
     * DoodleConfig.localBrushType, and the page argument is not stored.
     */
    public static void setActionAttr(int actionType, int page, int pageId, float width, int brushType) {
        if (mDoodleActionData != null) {
            DoodleActionData.Data data = mDoodleActionData.getData();
            data.setActionType(actionType);
            data.setPageId(pageId);
            data.setType(DoodleConfig.localBrushType);
            data.setWidth(width);
        }
    }

    /**
     * Maps a pixel coordinate to a canvas-relative value in the range -0.5 to 0.5. For example, x
     * 200 on an 800-pixel-wide canvas becomes 200/800 - 0.5 = -0.25. parseAction reverses this on
     * the receiving side.
     */
    public static void addActionPosition(float x, float y) {
        x = (float) (x / sCanvasWidth - 0.5);
        y = (float) (y / sCanvasHeight - 0.5);
        mDoodleActionData.getData().addPoints(new Point(x,y));
    }

    /**
     * Caches the stroke locally without sending or recording it. sendAction also caches, so
     * calling both for one stroke stores it twice.
     */
    public static void finishAction() {
        DoodleCacheUtil.addAction(mDoodleActionData);
    }

    /**
     * Sends, caches and records the same stroke object. Calling createAction before this returns
     * would replace the object still referenced by the cache.
     */
    public static void sendAction() {
        SignalingController.messageChannelSend(mDoodleActionData.toJson());
        DoodleCacheUtil.addAction(mDoodleActionData);
        writeDoodle(mDoodleActionData);
        DebugUtils.d("hxd","sCanvasWidth:"+sCanvasWidth+" sCanvasHeight:"+sCanvasHeight);
    }

    /**
     * Recorder mode 1 marks a stroke entry, keyed by the action's own page id.
     */
    private static void writeDoodle(DoodleActionData ada){
        if(mDataSource!=null&&mDataSource.getScriptRecorder()!=null) {
            mDataSource.getScriptRecorder().recordDoodle(ada.toJson(), ada.getData().getPageId(), 1);
        }
    }

    /**
     * The local page cache is emptied as well as the message being sent, so a later
     * getActionByParseSession for this page replays nothing.
     */
    public static void sendCleanAction(int pageId) {
        DoodleCleanData bd = new DoodleCleanData();
        bd.getData().setPageIdKey(pageId);
        SignalingController.messageChannelSend(bd.toJson());
        DoodleCacheUtil.cleanActions(pageId);
        writeDoodleCleanCommand(bd);
    }

    /**
     * Returns true whenever a callback exists, even when no backgrounds are set. A pageId outside
     * the list's range makes List.get throw IndexOutOfBoundsException.
     */
    public static boolean getImageByParseSession(int pageId) {
        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback == null) {
            return false;
        } else {
            if (mBackgrounds != null) {
                BackgroundData bd = mBackgrounds.get(pageId);
                callback.onBackgroundImage(bd.getImageName(), bd.getImageUri(), bd.getPageid());
            }
            return true;
        }
    }

    public static void startRecordDoodleVideo(String filePath) {
    }

    public static String stopRecordDoodleVideo(int pageId) {
        return VIDEO_FILE_PATH;
    }

    /**
     * List.add(index, element) requires pageid to be at most the current size, so pages must be
     * added in order starting at 0. Adding at an index that is already used shifts the later pages
     * up by one.
     */
    public static void addImageToSession(String imageName, String imageUri, int pageid) {
        if (mBackgrounds == null) {
            mBackgrounds = new ArrayList<BackgroundData>();
        }
        BackgroundData bd = new BackgroundData();
        bd.setImageName(imageName);
        bd.setImageUri(imageUri);
        bd.setPageid(pageid);
        DebugUtils.printLogD("liutong",mBackgrounds.size()+"zz");
        mBackgrounds.add(pageid, bd);
    }

    /**
     * Built with no explicit Looper, so it takes the Looper of the thread that creates the
     * singleton. Every branch catches its exception at the end, which means one bad message is
     * logged and skipped without stopping the handler.
     */
    Handler mCommandHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try
            {
                // The cast matches the map built in AgoraConfDataReceived. Any other kind of
                // message.obj fails here and is caught below.
                HashMap<String,String> obj =(HashMap<String,String>)msg.obj;
                String jsonMsg =obj.get("jsonMsg");
                String sendAccount = obj.get("sendAccount");
                String actionTypeKey = decodeActionTypeKey(jsonMsg);
                // Inbound strokes are recorded before they are drawn. parseAction with bReserved
                // false also caches them, so a later page redraw includes remote strokes.
                if (actionTypeKey.equals("data_name_action")) {
                    DoodleActionData bd =  DoodleActionData.jsonToObject(jsonMsg);
                    writeDoodle(bd);
                    parseAction(bd, false);
                } else if (actionTypeKey.equals("data_name_clean")) {
                    DoodleCleanData dcBd = DoodleCleanData.jsonToObject(jsonMsg);
                    writeDoodleCleanCommand(dcBd);
                    parseCleanAction(dcBd);
                } else if (actionTypeKey.equals("data_name_select")) {
                    DoodleSelectData dsData =  DoodleSelectData.jsonToObject(jsonMsg);
                    // The clean check runs before the select is recorded, so any inserted clean
                    // entry comes first in the recording, which matches the order selectPage uses.
                    checkIsNeedInsertCleanAction(dsData);
                    writeDoodleSelectPageCommand(dsData);
                    parseSelectAction(dsData);
                }else if (actionTypeKey.equals("send_conf_image_url")) {
                    ImageData bd = ImageData.jsonToObject(jsonMsg);
                    recvConfImage(bd);
                } else if (actionTypeKey.equals("send_conf_page_image_urls")) {
                    ImagesAndPageidData bd =  ImagesAndPageidData.jsonToObject(jsonMsg);
                    recvConfImagesAndPage(bd);
                }else if (actionTypeKey.equals("data_name_coursestate")) {
                    CoursestateData bd =  CoursestateData.jsonToObject(jsonMsg);
                    recvLessonState(bd);
                } else if (actionTypeKey.equals("data_name_coursestate_uri")) {
                    CoursestateAndUriData bd = CoursestateAndUriData.jsonToObject(jsonMsg);
                    recvLessonStateAndUseruri(bd, sendAccount);
                } else if (actionTypeKey.equals("data_name_scroll")) {
                    // received scroll messages are ignored
                }else if (actionTypeKey.equals("send_exam")) {
                    // Quiz messages pass only their data payload as text, together with the
                    // message type, so one callback serves all five quiz kinds.
                    parseQuizDataAction(getActionData(jsonMsg), actionTypeKey);
                }else if (actionTypeKey.equals("answer_exam")) {
                    parseQuizDataAction(getActionData(jsonMsg), actionTypeKey);
                }else if (actionTypeKey.equals("report_exam")) {
                    parseQuizDataAction(getActionData(jsonMsg), actionTypeKey);
                }else if(actionTypeKey.equals("complete_exam")){
                    parseQuizDataAction(getActionData(jsonMsg), actionTypeKey);
                }else if(actionTypeKey.equals("require_exam_result")){
                    parseQuizDataAction(getActionData(jsonMsg), actionTypeKey);
                }else if(actionTypeKey.equals("send_mute")){
                    MessageData bd =MessageData.jsonToObject(jsonMsg);
                    // The inner data object is converted back to JSON and passed on, both to the
                    // data source queue and to the callback.
                    parseMuteDataAction(bd.getData().toJson());
                }else if (actionTypeKey.equals("send_conf_image_url_confirm")) {
                    ConfImageConfirmData bd =  ConfImageConfirmData.jsonToObject(jsonMsg);
                    recvConfImageConfirm(bd);
                }else if (actionTypeKey.equals("send_conf_image_url_stu")) {
                    ImageStuData bd =  ImageStuData.jsonToObject(jsonMsg);
                    recvConfImageStu(bd,sendAccount);
                }else if (actionTypeKey.equals("send_assistant_visible")) {
                    recvAssistantVisible(jsonMsg);
                }else if (actionTypeKey.equals("send_microphone_status")) {
                    recvMicroPhoneStatus(jsonMsg);
                }else if (actionTypeKey.equals("request_mic")) {
                    // The data payload and the sender account are passed separately.
                    // recvRequestMic looks up the participant from the account.
                    recvRequestMic(getActionData(jsonMsg),sendAccount);
                }else if (actionTypeKey.equals("request_mic_result")) {
                    recvRequestMicResult(sendAccount,jsonMsg);
                }else if (actionTypeKey.equals("close_user_mic")) {
                    recvCloseUserMic(sendAccount,jsonMsg);
                }
            }
            catch (Exception e)
            {
                System.out.print(e);
                printLog(e.toString());
            }

            // Returning false from a Handler.Callback lets the Handler's own handleMessage run as
            // well.
            return false;
        }
    });

    /**
     * With bReserved false the action is a new arrival and is cached. Replays pass true so the
     * cache does not grow. onActionStart is always sent before the points so the receiver can set
     * up brush and width first.
     */
    public static void parseAction(DoodleActionData adaBd, boolean bReserved) throws Exception {
        if(!bReserved){
        DoodleCacheUtil.addAction(adaBd);}
        DoodleActionData.Data data = adaBd.getData();
        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback != null) {
            callback.onActionStart(data.getActionType(), data.getPageId(), data.getWidth(), data.getType());
        }
        List<Point> positions = data.getPointsArr();
        int count = positions.size();

        for (int i = 0; i < count; ++i) {
            Point dp = positions.get(i);

            float x = dp.x;
            float y = dp.y;

            // Scales normalised points back to this device's canvas. For example, -0.25 on a
            // 1080-pixel width gives (−0.25 + 0.5) × 1080 = 270, so strokes keep their relative
            // position across different screen sizes.
            x = (float) (x + 0.5) * sCanvasWidth;
            y = (float) (y + 0.5) * sCanvasHeight;
            printLog("sCanvasWidth:" + sCanvasWidth + " sCanvasHeight:" + sCanvasHeight);

            // Only the final point is flagged, so the receiver knows when the stroke ends. A
            // stroke with no points produces only onActionStart.
            boolean lastv = i == count - 1;
            if (callback != null) {
                callback.onActionPoint(i, x, y, lastv, false);
            }
        }
    }

    private static void parseCleanAction(DoodleCleanData dcBd) throws Exception {
        DoodleCleanData.Data dcData = dcBd.getData();
        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback != null) {
            callback.onPageClean(dcData.getPageIdKey());
        }
    }

    private static void parseSelectAction(DoodleSelectData dsBd) {
        // Clears the shared isconfigchange flag on every inbound page select, before the callback
        // runs.
        AppConstants.isconfigchange =false;
        DoodleSelectData.Data dsData = dsBd.getData();
        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback != null) {
            callback.onPageSelect(dsData.getPageIdKey());
        }
    }

    private static void recvLessonState(CoursestateData csBd) {
        CoursestateData.Data csData = csBd.getData();
        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback != null) {
            callback.onLessonState(csData.getStateKey());
        }
    }

    private static void recvLessonStateAndUseruri(CoursestateAndUriData csuBd, String account) {
        CoursestateAndUriData.Data csuData = csuBd.getData();
        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback != null) {
            callback.onLessonStateAndUri(csuData.toJson(), account);
        }
    }

    private static void parseScrollDataAction(String scrollRate) throws JSONException {
        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback != null) {
            callback.onScroll(scrollRate);
        }
    }

    private static void parseQuizDataAction(String json,String msgType)throws JSONException{
        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback!= null) {
            callback.onQuizMessage(json,msgType);
        }
    }

    /**
     * The lesson state is both broadcast and applied locally through onLessonState, so the sender
     * sees the change without an echo.
     */
    public static void sendMtcConfLessonState(String stateKey) {
        CoursestateData csBd = new CoursestateData();
        csBd.getData().setStateKey(stateKey);
        SignalingController.messageChannelSend(csBd.toJson());
        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback != null) {
            callback.onLessonState(stateKey);
        }
    }

    /**
     * Unlike sendMtcConfLessonState, this one only broadcasts. It carries this user's id from
     * StringUtils.getUidRoleAgoraUId in the image-uri field, and the receiver gets it back as the
     * account together with the data JSON.
     */
    public static void sendMtcConfLessonStateAndUri(String stateKey) {
        CoursestateAndUriData csuBd = new CoursestateAndUriData();
        CoursestateAndUriData.Data csuData = csuBd.getData();
        csuData.setStateKey(stateKey);
        csuData.setImageUriKey(StringUtils.getUidRoleAgoraUId());
        SignalingController.messageChannelSend(csuBd.toJson());
    }
    /**
     * Scroll is serialised with Gson over a generic AgoraMessage and applied locally through
     * onScroll. Inbound scroll messages are not forwarded by the handler.
     */
    public static void sendScrollMessage(String scrollRate) {
        DebugUtils.d("hxd","scrollrate:"+scrollRate);
        AgoraMessage amBd = new AgoraMessage();
        amBd.setActionTypeKey("data_name_scroll");
        amBd.setData(scrollRate);
        SignalingController.messageChannelSend(new Gson().toJson(amBd));

        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback != null) {
            callback.onScroll(scrollRate);
        }
    }

    /**
     * The data argument must be a JSONObject, otherwise the cast throws ClassCastException. The
     * method returns false, without sending, only when serialisation yields an empty string.
     */
    public static boolean sendQuizMessage(String msgType, Object data, String from) {
        AgoraQuizMessage aqmBd = new AgoraQuizMessage();
        aqmBd.setActionTypeKey(msgType);
        aqmBd.setData((JSONObject)data);
        String rec = aqmBd.toJson();
        if(TextUtils.isEmpty(rec)){
            return false;
        }
        // Only report_exam payloads are compressed with ChatMuteManager.compressString before
        // sending.
        if("report_exam".equals(msgType)){
            rec = ChatMuteManager.compressString(rec);
        }
        SignalingController.messageChannelSend(rec);
        DebugUtils.d("czq", "sendQuizMessage msgType = "+msgType+" ,data = "+rec);
        return true;
    }

    /**
     * Compression is the caller's choice here. The method returns true whatever the send did.
     */
    public static boolean sendMuteMessage(MessageData msgData, boolean iscompress)
    {
        String rec = msgData.toJson();
        if(iscompress)
        {
            rec = ChatMuteManager.compressString(rec);
        }
        SignalingController.messageChannelSend(rec);
        return true;
    }

    /**
     * Goes to one user as an instant message rather than the shared channel. The result is that of
     * SignalingController.messageInstantSend.
     */
    public static boolean sendRequestMic(String recvUid,int status) {
        RequestMicData requestMicData= new RequestMicData();
        requestMicData.getData().setStatus(status);
        String send = requestMicData.toJson();
        return SignalingController.messageInstantSend(recvUid, 0, send);
    }

    /**
     * Resolves the requester from the sender account, not from the payload, and skips the message
     * when no uid can be derived. The status in the payload is passed on as the change code.
     */
    public static void recvRequestMic(String dataJson,String account){
        ConfCallbacks.ParticipantListener callback = getRaiseHandCallback();
        if (callback != null &&mDataSource!=null) {
            String requestUid = StringUtils.getUidFromAccount(account);
            if(!TextUtils.isEmpty(requestUid)) {
                ParticipantModel p=mDataSource.getParticipant(requestUid);
                RequestMicData requestMicData = new RequestMicData();
                // Parses the payload with the data object's own fromJson and puts the result back
                // into the wrapper before the status is read.
                requestMicData.setData(requestMicData.getData().fromJson(dataJson));
                callback.onParticipantChanged(requestMicData.getData().getStatus(),p);
            }
        }
    }

    /**
     * Sent to the whole channel, with the target user id carried inside the payload as useruri.
     */
    public static boolean sendRequestMicResult(String recvUid,int result) {
        RequestMicResultData data= new RequestMicResultData();
        RequestMicResultData.Data requestMicResultData=data.getData();
        requestMicResultData.setResult(result);
        requestMicResultData.setUseruri(recvUid);
        String send = data.toJson();
        return SignalingController.messageChannelSend(send);
    }

    /**
     * The affected user comes from useruri in the payload, not from the sender, and change code 3
     * is always reported for that participant.
     */
    private static void recvRequestMicResult(String account,String msgJson){
        ConfCallbacks.ParticipantListener callback = getRaiseHandCallback();
        if (callback != null&&mDataSource!=null) {
            RequestMicResultData data = RequestMicResultData.jsonToObject(msgJson);
            String uid=StringUtils.getUidFromAccount(data.getData().getUseruri());
            callback.onParticipantChanged(3,mDataSource.getParticipant(uid));
        }
    }

    public static boolean sendCloseUserMic() {
        CloseUserMicData requestMicData= new CloseUserMicData();
        return SignalingController.messageChannelSend(requestMicData.toJson());
    }

    /**
     * Reports change code 2 with no participant. The sender and the payload are not examined.
     */
    private static void recvCloseUserMic(String account,String msgJson){
        ConfCallbacks.ParticipantListener callback = getRaiseHandCallback();
        if (callback != null&&mDataSource!=null) {
            callback.onParticipantChanged(2,null);
        }
    }

    /**
     * Nothing happens when the bitmap is null. Otherwise a mutable ARGB_8888 copy is cached under
     * courseId_pageId, for example "c12_3" for course c12 and page 3, so later changes to the
     * caller's bitmap do not alter the cached copy.
     */
    public static void saveBitmapFile(Bitmap bitmap,int nPageId,String filePath,String courseId){
        if (issavecompelete) {
            long start = System.currentTimeMillis();
            if (bitmap != null) {
                Bitmap bm = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                ImageUtil.setImageCache(courseId + "_" + String.valueOf(nPageId), bm);
            }
        }
    }

    /**
     * The local callback is given the native uri while the channel gets the network uri. A select
     * entry is then recorded so a replay switches to that page.
     */
    public static void sendConfImage(String imageName,String nativeUri,String netUri,int pageid){
        ReplayCallbacks.ResultCallback callback =getCallback();
        if (callback != null) {
            callback.onConfImage(imageName,nativeUri,pageid);
        }
        ImageData imageBd = new ImageData();
        ImageData.Data imageData =imageBd.getData();
        imageData.setPageIdKey(pageid);
        imageData.setImageNameKey(imageName);
        imageData.setImageUriKey(netUri);
        SignalingController.messageChannelSend(imageBd.toJson());

        DoodleSelectData bd =new DoodleSelectData("data_name_select");
        bd.getData().setPageIdKey(pageid);
        writeDoodleSelectPageCommand(bd);
    }

    private static void recvConfImage(ImageData imageBd){
        ImageData.Data imageData =imageBd.getData();
        String imageName =imageData.getImageNameKey();
        String imageUri =imageData.getImageUriKey();
        int pageId =imageData.getPageIdKey();
        ReplayCallbacks.ResultCallback callback =getCallback();

        if (callback != null) {
            callback.onConfImage(imageName,imageUri,pageId);
        }
    }

    /**
     * Carries only a name and a uri. The receiver attaches the sender account in recvConfImageStu.
     */
    public static void sendConfImageStu(String imageName,String netUri){
        ImageStuData imageBd = new ImageStuData();
        ImageStuData.Data imageData =imageBd.getData();
        imageData.setImageNameKey(imageName);
        imageData.setImageUriKey(netUri);
        SignalingController.messageChannelSend(imageBd.toJson());
    }

    private static void recvConfImageStu(ImageStuData imageBd,String sendAccount){
        ImageStuData.Data imageData =imageBd.getData();
        String imageName =imageData.getImageNameKey();
        String imageUri =imageData.getImageUriKey();
        ReplayCallbacks.ResultCallback callback =getCallback();

        if (callback != null) {
            callback.onConfImageStu(imageName,imageUri,sendAccount);
        }
    }

    /**
     * The confirmation always goes to the channel. A select entry is recorded only when result
     * equals "9".
     */
    public static void sendConfImageConfirm(String result,String imageUri,int pageid,String sendAccount){
        ConfImageConfirmData imageCfmBd = new ConfImageConfirmData();
        ConfImageConfirmData.Data imageCfmData =imageCfmBd.getData();
        imageCfmData.setResult(result);
        imageCfmData.setImageUriKey(imageUri);
        imageCfmData.setPageIdKey(pageid);
        imageCfmData.setAccount(sendAccount);
        SignalingController.messageChannelSend(imageCfmBd.toJson());

        if("9".equals(result)) {
            DoodleSelectData bd = new DoodleSelectData("data_name_select");
            bd.getData().setPageIdKey(pageid);
            writeDoodleSelectPageCommand(bd);
        }
    }

    /**
     * Any receiver shows the image when the result is "9", using the fixed name "file". Only the
     * user whose id matches the account field also gets onConfImageConfirm. A null result or
     * account throws, and the handler catches it.
     */
    private static void recvConfImageConfirm(ConfImageConfirmData imageCfmBd){
        ConfImageConfirmData.Data imageCfmData =imageCfmBd.getData();
        String imageUri =imageCfmData.getImageUriKey();
        int pageId =imageCfmData.getPageIdKey();
        String account =imageCfmData.getAccount();
        ReplayCallbacks.ResultCallback callback =getCallback();
        if (callback != null) {
            if(imageCfmData.getResult().equals("9")) {
                callback.onConfImage("file", imageUri, pageId);
            }
            if(account.equals(StringUtils.getUidRoleAgoraUId())) {
                callback.onConfImageConfirm(imageCfmData);
            }
        }
        DebugUtils.printLogI("liutong",imageCfmData.getResult());
    }

    /**
     * Flattens the map into "page,uri" pairs with each key offset by step. For example,
     * {0:"a.png",1:"b.png"} with step 5 builds ",5,a.png,6,b.png", and the first comma is then
     * removed. Pair order follows the map's own iteration order.
     */
    public static void sendConfImagesAndPage(Map<Integer, String> uris,int step,int startPageId,String userUri){
        String imageUri ="";
        for(int i : uris.keySet()){
            imageUri = imageUri +","+String.valueOf(i+step)+","+uris.get(i);
        }
        imageUri = imageUri.replaceFirst(",","");

        ImagesAndPageidData imageBd = new ImagesAndPageidData();
        ImagesAndPageidData.Data imageData =imageBd.getData();
        imageData.setPageIdKey(startPageId);
        imageData.setImageUriKey(imageUri);
        imageData.setUserUriKey(userUri);
        SignalingController.messageChannelSend(imageBd.toJson());
    }

    /**
     * Rebuilds the map by reading alternate tokens as page id and uri, so a uri that contains a
     * comma shifts every following pair. When parsing fails partway, the pairs read so far are
     * still delivered.
     */
    private static void recvConfImagesAndPage(ImagesAndPageidData imageBd){
        ImagesAndPageidData.Data imageData =imageBd.getData();
        ReplayCallbacks.ResultCallback callback =getCallback();
        if (callback != null) {
            String imageUri =imageData.getImageUriKey();
            Map<Integer, String> uris = new HashMap<Integer, String>();
            try{
                String[] idUriPairs = imageUri.split(",");
                for(int i =0; i<idUriPairs.length;i=i+2){
                    uris.put(Integer.valueOf(idUriPairs[i]),idUriPairs[i+1]);
                }
            }catch(Exception e){
                DebugUtils.printLogI("hxd","recvConfImagesAndPage:"+e.toString());
            }
            callback.onConfImagesAndPage(uris,imageData.getPageIdKey(),imageData.getUserUriKey());
        }
    }

    public static void clearDoodle(Map<Integer, String> backgrounds){
    }

    public static void updateBackgroundImages(Map<Integer, String> images) {
        setBackgroundImages(images);
    }

    /**
     * Drops the singleton, the result callback and the backgrounds, and destroys the action cache.
     * raiseHandCallback, the canvas size and mDataSource stay as they were. init must run again
     * before messages can be delivered.
     */
    public static void destoryDoodleDelegate(){
        agoraDoodleDelegate=null;
        sCallback=null;
        mBackgrounds=null;
        DoodleCacheUtil.onDestroy();
    }

    public static void setThirdPartDataSource(ConferenceFacade conferenceFacade){
        mDataSource=conferenceFacade;
    }

    private static void printLog(String log){
        DebugUtils.d("[Agora]",log);
    }

    /**
     * Puts the mute JSON on the data source's queue under the "mute_msg" tag before notifying the
     * callback, so it is queued even when no callback is registered.
     */
    private static void parseMuteDataAction(String json) throws JSONException{
        mDataSource.enqueueMessage(json, false, "mute_msg");
        ReplayCallbacks.ResultCallback callback = getCallback();
        if (callback!= null) {
            callback.onMuteMessage(json);
        }
    }

    /**
     * Broadcasts status and model together. Receivers pass both to onAssistantVisible.
     */
    public static boolean sendAssistantVisible(int status,int model) {
        AssisantVisibleData avData= new AssisantVisibleData();
        AssisantVisibleData.Data visibleData = avData.getData();
        visibleData.setStatus(status);
        visibleData.setModel(model);
        String send = avData.toJson();
        return SignalingController.messageChannelSend(send);
    }

    private static void recvAssistantVisible(String msgJson){
        AssisantVisibleData baseData = AssisantVisibleData.jsonToObject(msgJson);
        AssisantVisibleData.Data data = baseData.getData();
        ReplayCallbacks.ResultCallback callback =getCallback();
        if (callback == null) {
            return ;
        }
        callback.onAssistantVisible(data.getStatus(),data.getModel());
    }

    /**
     * Broadcasts this user's microphone status together with a role type. The return value is that
     * of SignalingController.messageChannelSend.
     */
    public static boolean sendMicroPhoneStatus(int status,int roleType) {
        MicStateData msData= new MicStateData();
        MicStateData.Data micStateData = msData.getData();
        micStateData.setStatus(status);
        micStateData.setRoleType(roleType);
        String send = msData.toJson();
        return SignalingController.messageChannelSend(send);
    }

    /**
     * The message is parsed before the callback check, so a malformed payload throws to the
     * handler even when no listener is registered.
     */
    private static void recvMicroPhoneStatus(String msgJson){
        MicStateData bd = MicStateData.jsonToObject(msgJson);
        MicStateData.Data data =bd.getData();
        ReplayCallbacks.ResultCallback callback =getCallback();
        if (callback == null) {
            return ;
        }
        callback.onMicroPhoneStatus(data.getStatus(),data.getRoleType());
    }
}
