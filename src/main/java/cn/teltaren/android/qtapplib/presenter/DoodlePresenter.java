/*
 * Connects a ReplayManager's whiteboard traffic with a DoodleView in both directions. Incoming
 * events, registered through bindListener in the constructor, are forwarded to an optional
 * ConfEventCallback. Brush and point events are also replayed onto the view, using the static tool
 * state in DoodleConfig and the peer fields of an OlineBean. Local touches go the other way:
 * onTouchDown opens an action and sends its header and first point, onTouchMove adds points, and
 * onTouchUp, through finishDrawing, sends the action. The bean's action_mode links these calls:
 * down sets it to 1, and finishDrawing and onTouchStart set it to 0.
 */
package cn.teltaren.android.qtapplib.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import cn.teltaren.android.qtapplib.agora.utils.DoodleCacheUtil;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.TeachingData.ConfImageConfirmData;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.CircleShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.LineShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.PencilArrowShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.RectShape;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;

import java.util.Map;

/**
 * presenter 层 桥接DoodleModel 和 Doodle View
 */

public class DoodlePresenter implements View.OnTouchListener, ReplayCallbacks.ResultCallback {
    private final DoodleView doodleView;
    /**
     * Shared mutable stroke state. Remote replay uses the peer previous point and the start and
     * end corner fields. Local touches use the start point, the previous point and action_mode, so
     * the two paths keep separate points.
     */
    private OlineBean onlineBean;
    /**
     * Optional receiver of every incoming event. After destroy sets it to null, brush and point
     * events still update doodleView, but nothing is forwarded.
     */
    private ReplayCallbacks.ConfEventCallback doodleModel;
    /**
     * Target of all outgoing calls and the source of incoming events.
     */
    private final ReplayManager confModel;
    private static final String TAG = "DoodleDelegatePresenter";

    private Context context;
    /**
     * Only resetView uses it, passing it to the manager together with the page.
     */
    private View rootView;

    public DoodlePresenter(ReplayManager trackModel, DoodleView doodleView, OlineBean onlineBean, ReplayCallbacks.ConfEventCallback trackCallback, View rootView) {
        this.doodleView = doodleView;
        this.onlineBean = onlineBean;
        doodleModel = trackCallback;
        confModel = trackModel;
        this.rootView = rootView;
        // Registering last means the manager is given this callback only after all fields are set.
        bindListener();
    }

    /**
     * The callback is forwarded first, then the brush is stored in static DoodleConfig.
     * onActionPoint reads currentTool, so a brush message has to arrive before the positions
     * it applies to.
     */
    @Override
    public void onActionStart(int actionType, int pageId, float brushSize, int brushType) {
        if (doodleModel != null)
            doodleModel.onActionStart(actionType, pageId, brushSize, brushType);

        // These statics are global, so the most recent brush received decides how the following
        // points are drawn.
        DoodleConfig.strokeWidth = brushSize;
        DoodleConfig.currentTool = brushType;
        logDebug("getActionAtrr() brushWidth: " + brushSize + " receiveFlags: " + brushType);
        // Bits are tested in a fixed order and only the first match applies. The eraser bit 2 wins
        // over every colour bit, followed by 64, 256, 128 and 1024. For example, brushType 66
        // (bits 2 and 64) selects the eraser. A type with none of these bits leaves the colour as
        // it was.
        if (2 == (DoodleConfig.currentTool & 2)) {
            //橡皮擦
            doodleView.setEraseMode(true, false);
            doodleView.setColor(-65536);
        } else if (64 == (DoodleConfig.currentTool & 64)) {
            //画笔-黑色
            doodleView.setColor(-16777216);
        } else if (256 == (DoodleConfig.currentTool & 256)) {
            //画笔-红色
            doodleView.setColor(-65536);
        } else if (128 == (DoodleConfig.currentTool & 128)) {
            //画笔-蓝色
            doodleView.setColor(-16776961);
        } else if (1024 == (DoodleConfig.currentTool & 1024)) {
            //画笔-绿色
            doodleView.setColor(-16711936);
        }

    }

    /**
     * Replays a remote stroke. Index 0 begins a new shape, isLast triggers a redraw, and the tool
     * is taken from the last brush received.
     */
    @Override
    public void onActionPoint(int index, float x, float y, boolean isLast, boolean isHistory) {
        if (doodleModel != null)
            doodleModel.onActionPoint(index, x, y, isLast, isHistory);

        logDebug("getActionPosition() intval: " + index + " x: " + x + " y: " + y
                + " isLast: " + isLast + " isHistory: " + isHistory);

        // Tool bits are checked in this order: pen or eraser (4, 2), line (8), arrow (512),
        // rectangle (16), circle (32). A value with several tool bits uses only the first. With
        // none of them, the point is forwarded but not drawn.
        if (4 == (DoodleConfig.currentTool & 4) ||
                2 == (DoodleConfig.currentTool & 2)) {
            //画笔和橡皮擦
            if (doodleView.getPath() != null) {
                // Reached only when the view has a path; otherwise the point is dropped and the
                // stored previous point stays unchanged. Index 0 restarts the path at this point,
                // discarding the earlier stroke.
                if (0 == index) {
                    // Only the pen clears the draw-tool flag; the eraser leaves it as set by
                    // setEraseMode.
                    if (0 == (DoodleConfig.currentTool & 2)) {
                        doodleView.setDrawTool(false);
                    }
                    doodleView.getPath().reset();
                    doodleView.getPath().moveTo(x, y);
                } else {
                    // Smoothing: the curve bends toward the previous point and ends at the
                    // midpoint between it and the new point. With previous (10,20) and new
                    // (30,40), this is quadTo(10,20, 20,30), so the drawn line trails the latest
                    // point by half a segment.
                    doodleView.getPath().quadTo(onlineBean.getPeerPreX(), onlineBean.getPeerPreY(),
                            (onlineBean.getPeerPreX() + x) / 2, (onlineBean.getPeerPreY() + y) / 2);
                }

                // Only the final point clears read-only. Intermediate points just extend the path.
                if (isLast) {
                    doodleView.setReadOnly(false);
                }

                // Stored after drawing because the next point uses this one as its control point.
                onlineBean.setPeerPreX(x);
                onlineBean.setPeerPreY(y);
            }
        } else if (8 == (DoodleConfig.currentTool & 8)) {
            //直线
            doodleView.setEraseMode(false, false);
            // Shape tools turn eraser mode off and clear the draw-tool flag on every point, not
            // only the first, so an earlier eraser brush does not carry into the shape.
            doodleView.setDrawTool(false);
            if (doodleView.getPath() != null) {
                // For line, arrow, rectangle and circle, index 0 records the start corner. Each
                // isLast point moves the end corner, so the shape follows the latest point.
                if (0 == index) {
                    doodleView.setDrawTool(false);
                    doodleView.getPath().reset();
                    onlineBean.setSx(x);
                    onlineBean.setSy(y);
                }

                if (isLast) {
                    onlineBean.setEndx(x);
                    onlineBean.setEndy(y);

                    // The end corner is stored even when the shape object is not a LineShape, but
                    // in that case nothing is moved.
                    if (doodleView.getPathBS() instanceof LineShape) {
                        ((LineShape) doodleView.getPathBS()).setStart(onlineBean.getSx(), onlineBean.getSy());
                        ((LineShape) doodleView.getPathBS()).setEnd(onlineBean.getEndx(), onlineBean.getEndy());
                    }

                    doodleView.setReadOnly(false);
                }
            }

        } else if (512 == (DoodleConfig.currentTool & 512)) {
            //箭头
            doodleView.setEraseMode(false, false);
            doodleView.setDrawTool(false);
            if (doodleView.getPath() != null) {
                if (0 == index) {
                    doodleView.setDrawTool(false);
                    doodleView.getPath().reset();
                    onlineBean.setSx(x);
                    onlineBean.setSy(y);
                }

                if (isLast) {
                    onlineBean.setEndx(x);
                    onlineBean.setEndy(y);

                    // Corners are truncated to int before drawing; for example, 12.7 becomes 12.
                    if (doodleView.getPathBS() instanceof PencilArrowShape) {
                        ((PencilArrowShape) doodleView.getPathBS()).drawArrow((int) onlineBean.getSx(),
                                (int) onlineBean.getSy(), (int) onlineBean.getEndx(), (int) onlineBean.getEndy());
                    }

                    doodleView.setReadOnly(false);

                }
            }
        } else if (16 == (DoodleConfig.currentTool & 16)) {
            //矩形
            doodleView.setEraseMode(false, false);
            doodleView.setDrawTool(false);
            if (doodleView.getPath() != null) {
                if (0 == index) {
                    doodleView.setDrawTool(false);
                    // For rectangle and circle, an index-0 point with isHistory set keeps the existing path
                    // instead of resetting it.
                    if (!isHistory) {
                        doodleView.getPath().reset();
                    }
                    onlineBean.setSx(x);
                    onlineBean.setSy(y);
                }

                if (isLast) {
                    onlineBean.setEndx(x);
                    onlineBean.setEndy(y);

                    // Bounds are the start and end corners as received, with the same int
                    // truncation as the arrow.
                    if (doodleView.getPathBS() instanceof RectShape) {
                        ((RectShape) doodleView.getPathBS()).setBounds((int) onlineBean.getSx(),
                                (int) onlineBean.getSy(), (int) onlineBean.getEndx(),
                                (int) onlineBean.getEndy());
                    }

                    doodleView.setReadOnly(false);
                }
            }
        } else if (32 == (DoodleConfig.currentTool & 32)) {
            //圆
            doodleView.setEraseMode(false, false);
            doodleView.setDrawTool(false);
            if (doodleView.getPath() != null) {
                if (0 == index) {
                    doodleView.setDrawTool(false);
                    if (!isHistory) {
                        doodleView.getPath().reset();
                    }
                    onlineBean.setSx(x);
                    onlineBean.setSy(y);
                }

                if (isLast) {
                    onlineBean.setEndx(x);
                    onlineBean.setEndy(y);

                    // The circle gets the same corner-to-corner bounds as the rectangle.
                    if (doodleView.getPathBS() instanceof CircleShape) {
                        int square = (int) (Math.sqrt((onlineBean.getSx() - onlineBean.getEndx()) * (onlineBean.getSx() - onlineBean.getEndx()) +
                                (onlineBean.getSy() - onlineBean.getEndy()) * (onlineBean.getSy() - onlineBean.getEndy())));

                        ((CircleShape) doodleView.getPathBS()).setBounds((int) onlineBean.getSx(), (int) onlineBean.getSy(),
                                (int) onlineBean.getEndx(), (int) onlineBean.getEndy());
                    }

                    doodleView.setReadOnly(false);
                }
            }
        }
    }

    @Override
    public void onPageClean(int pageId) {
        // The page's cached actions are cleared first, even when no callback is attached.
        DoodleCacheUtil.cleanActions(pageId);
        if (doodleModel != null)
            doodleModel.onPageClean(pageId);
    }

    @Override
    public void onPageSelect(int pageId) {
        if (doodleModel != null)
            doodleModel.onPageSelect(pageId);
    }

    @Override
    public void onConfImage(String imageName, String imageUri, int pageId) {
        if (doodleModel != null)
            doodleModel.onConfImage(imageName, imageUri, pageId);
    }

    @Override
    public void onStart() {
        // The start event reaches the callback under the name onReady.
        if (doodleModel != null)
            doodleModel.onReady();
    }

    @Override
    public void onLessonState(String stateKey) {
        if (doodleModel != null)
            doodleModel.onLessonState(stateKey);
    }

    @Override
    public void onLessonStateAndUri(String json, String account) {
        // Forwarded as onPairReceived, with the JSON and the account unchanged.
        if (doodleModel != null)
            doodleModel.onPairReceived(json, account);
    }

    @Override
    public void onBackgroundImage(String imageName, String imageUri, int pageId) {
        if (doodleModel != null)
            doodleModel.onBackgroundImage(imageName, imageUri, pageId);
    }

    @Override
    public void onConfImageStu(String imageName, String imageUri, String sendAccount) {
        if (doodleModel != null)
            doodleModel.onConfImageStu(imageName, imageUri, sendAccount);
    }

    @Override
    public void onConfImageConfirm(ConfImageConfirmData.Data data) {
        if (doodleModel != null)
            doodleModel.onImageConfirmed(data);
    }

    @Override
    public void onConfImagesAndPage(Map<Integer, String> uris, int pageId, String userUri) {
        if (doodleModel != null)
            doodleModel.onConfImagesAndPage(uris, pageId, userUri);
    }

    @Override
    public void onScroll(String scrollRate) {
        if (doodleModel != null)
            doodleModel.onScroll(scrollRate);
    }

    @Override
    public void onQuizMessage(String json, String msgType) {
        if (doodleModel != null)
            doodleModel.onQuizMessage(json, msgType);
    }

    @Override
    public void onMuteMessage(String json) {
        if (doodleModel != null)
            doodleModel.onMuteMessage(json);
    }

    @Override
    public void onAssistantVisible(int status, int model) {
        if (doodleModel != null)
            doodleModel.onAssistantVisible(status, model);
    }

    @Override
    public void onMicroPhoneStatus(int status, int roleType) {
        if (doodleModel != null)
            doodleModel.onMicroPhoneStatus(status, roleType);
    }

    /**
     * The constructor calls this method. Calling it again passes this same instance to
     * setResultCallback once more.
     */
    public void bindListener() {
        confModel.setResultCallback(this);
    }

    /**
     * This and the sender methods below pass their arguments to the manager unchanged. The order
     * between them, as the touch handlers show, is up to the caller.
     */
    public void createDoodleAction() {
        confModel.createDoodleAction();
    }

    public void setActionAttributes(int actionType, int page, int pageId, float width, int brushType) {
        confModel.setActionAttributes(actionType, page, pageId, width, brushType);
    }

    public void finishDoodleAction() {
        confModel.finishDoodleAction();
    }

    public void addActionPoint(float x, float y) {
        confModel.addActionPoint(x, y);
    }

    public void sendConfImage(String imageName, String nativeUri, String netUri, int pageId) {
        confModel.sendConfImage(imageName, nativeUri, netUri, pageId);
    }

    public void sendStudentImage(String imageName, String netUri) {
        confModel.sendStudentImage(imageName, netUri);
    }

    public void sendImageConfirm(String result, String imageUri, int pageId, String sendAccount) {
        confModel.sendImageConfirm(result, imageUri, pageId, sendAccount);
    }

    public void sendLessonState(String stateKey) {
        confModel.sendLessonState(stateKey);
    }

    public void sendLessonStateAndUri(String stateKey) {
        confModel.sendLessonStateAndUri(stateKey);
    }

    /**
     * Static, so it works without a presenter instance and delegates to the static
     * ReplayManager.sendQuizMessage.
     */
    public static boolean sendQuizMessage(String msgType, Object data, String from) {
        return ReplayManager.sendQuizMessage(msgType, data, from);
    }

    public boolean sendAssistantVisible(int status, int model) {
        return confModel.sendAssistantVisible(status, model);
    }

    public boolean sendMicroPhoneStatus(int status, int roleType) {
        return confModel.sendMicroPhoneStatus(status, roleType);
    }

    public void sendImagesAndPage(Map<Integer, String> uris, int step, int startPageId, String userUri) {
        confModel.sendImagesAndPage(uris, step, startPageId, userUri);
    }

    public void selectDoodlePage(int pageId, boolean isNeedCheckSelect) {
        confModel.selectDoodlePage(pageId, isNeedCheckSelect);
    }

    public void getActionByParseSession(int pageId, boolean reserved) {
        confModel.getActionByParseSession(pageId, reserved);
    }

    public void startRecordDoodleVideo(String filePath) {
        confModel.startRecordDoodleVideo(filePath);
    }

    public String stopRecordDoodleVideo(int pageId) {
        return confModel.stopRecordDoodleVideo(pageId);
    }

    public void saveBitmapFile(Bitmap bitmap, int pageId, String filePath, String courseId) {
        confModel.saveBitmapFile(bitmap, pageId, filePath, courseId);
    }

    public void updateBackgroundImages(Map<Integer, String> images) {
        confModel.updateBackgroundImages(images);
    }

    public void setBackgroundImages(Map<Integer, String> images) {
        confModel.setBackgroundImages(images);
    }

    public void resetView(int currentPage) {
        // The stored rootView is supplied along with the page.
        confModel.resetView(rootView, currentPage);
    }

    public void clearDoodle(Map<Integer, String> backgrounds) {
        confModel.clearDoodle(backgrounds);
    }

    public void addImageToSession(String imageName, String imageUri, int pageId) {
        confModel.addImageToSession(imageName, imageUri, pageId);
    }

    public void sendDoodleAction() {
        confModel.sendDoodleAction();
    }

    public boolean getImageByParseSession(int pageId) {
        return confModel.getImageByParseSession(pageId);
    }

    public boolean isDoodleEnable() {
        return confModel.isDoodleEnable();
    }

    public void setDoodleEnable(boolean enable) {
        confModel.setDoodleEnable(enable);
    }

    /**
     * Resets local stroke state to mode 0 with the previous point at (0,0), then calls finishDoodleAction.
     */
    public void onTouchStart(MotionEvent event) {
        // Unlike onActionPoint, this dereferences getPath without a null check, so the view must
        // already have a path.
        doodleView.getPath().reset();
        onlineBean.setAction_mode(0);
        onlineBean.setPreX(0);
        onlineBean.setPreY(0);
        // finishDoodleAction runs only after the local stroke state has been reset.
        finishDoodleAction();

    }

    /**
     * The colour comes from localBrushType using the same bit priority as onActionStart: black,
     * red, blue, then green.
     */
    public void onTouchDown(MotionEvent event, int elapsedTime) {
        if (64 == (DoodleConfig.localBrushType & 64)) {
            //画笔-黑色
            doodleView.setColor(-16777216);
        } else if (256 == (DoodleConfig.localBrushType & 256)) {
            //画笔-红色
            doodleView.setColor(-65536);
        } else if (128 == (DoodleConfig.localBrushType & 128)) {
            //画笔-蓝色
            doodleView.setColor(-16776961);
        } else if (1024 == (DoodleConfig.localBrushType & 1024)) {
            //画笔-绿色
            doodleView.setColor(-16711936);
        }

        // The draw-tool flag is set before the event is handed to the view.
        doodleView.setDrawTool(true);
        doodleView.dispatchTouch(event);
        onlineBean.setAction_mode(1);
        onlineBean.setStartX(event.getX());
        // The stored start y is shifted by the view's vertical offset; with a raw y of 500 and an
        // offset of 100, the start is 400. Every sent point uses the same shift.
        onlineBean.setStartY(event.getY() - doodleView.getOffsetY());
        // The local previous point begins at the start point.
        onlineBean.setPreX(onlineBean.getStartX());
        onlineBean.setPreY(onlineBean.getStartY());

        //发送轨迹消息相关数据
        if (onlineBean.isCanSendDoodleData()) {
            // Messages go out in this order: createDoodleAction, the action header (tool 1 with WIDTH_SMALL_FLOAT
            // when bit 2 is set, otherwise tool 0 with penWidth), then the first point. The
            // current page is passed as both page arguments.
            createDoodleAction();

            if (2 == (DoodleConfig.localBrushType & 2)) {
                setActionAttributes(1, onlineBean.getCurPage(), onlineBean.getCurPage(), DoodleConfig.WIDTH_SMALL_FLOAT, DoodleConfig.localBrushType);
            } else {
                setActionAttributes(0, onlineBean.getCurPage(), onlineBean.getCurPage(), DoodleConfig.penWidth, DoodleConfig.localBrushType);
            }
            addActionPoint(onlineBean.getStartX(), onlineBean.getStartY());
        }
    }

    public void onTouchMove(MotionEvent event, int elapsedTime) {
        float deltaX;
        float deltaY;
        float x = event.getX();
        float y = event.getY();

        // Distances are measured from the stroke start, not from the previous point. Once the
        // finger is outside the 1-pixel box around the start, every move is used however small,
        // and moves back inside it are skipped. For example, start (100,400), offset 100 and event
        // (101.5,500) give deltaX 1.5 and deltaY 0, so the point is used.
        deltaX = Math.abs(x - onlineBean.getStartX());
        deltaY = Math.abs(y - doodleView.getOffsetY() - onlineBean.getStartY());
        boolean moved = deltaX > 1.0f || deltaY > 1.0f;

        // Only mode 1 draws; in mode 0, moves are ignored.
        if (onlineBean.getAction_mode() == 1 && moved) {
            doodleView.dispatchTouch(event);
            //发送轨迹消息相关数据
            if (onlineBean.isCanSendDoodleData()) {
                // Sent points carry the offset-adjusted y, matching the start point sent on touch
                // down.
                addActionPoint(x, y - doodleView.getOffsetY());
            }

            onlineBean.setPreX(x);
            onlineBean.setPreY(y - doodleView.getOffsetY());
        } else if (onlineBean.getAction_mode() == 2) {
            // Mode 2 draws and sends nothing; it only records the raw event y, without the offset,
            // as the latest drag position.
            float dy = y - onlineBean.getDragY();
            onlineBean.setDragY(y);
        }

    }

    public void onTouchUp(MotionEvent event, int elapsedTime) {
        // The up event is always passed to the view, even for a tap.
        doodleView.dispatchTouch(event);
        float deltaX;
        float deltaY;
        float x = event.getX();
        float y = event.getY();
        deltaX = Math.abs(x - onlineBean.getStartX());
        deltaY = Math.abs(y - doodleView.getOffsetY() - onlineBean.getStartY());
        boolean moved = deltaX > 1.0f || deltaY > 1.0f;

        // A touch that never left the 1-pixel box around its start keeps action_mode at 1 and
        // sends nothing here.
        if (onlineBean.getAction_mode() == 1 && moved) {
            finishDrawing();
        }
    }

    public void setCanvasSize(int width, int height) {
        confModel.setCanvasSize(width, height);
    }

    public void finishDrawing() {
        // The mode check, together with the reset to 0 below, makes repeated calls send at most
        // once per stroke.
        if (onlineBean.getAction_mode() == 1) {
            // getPath is dereferenced without a null check here as well.
            doodleView.getPath().reset();
            //发送轨迹消息相关数据
            if (onlineBean.isCanSendDoodleData()) {
                sendDoodleAction();
            }
            onlineBean.setAction_mode(0);
            onlineBean.setPreX(0);
            onlineBean.setPreY(0);
        }
    }

    /**
     * Role 1 maps to DEFAULT_COLOR and role 4 to DEFAULT_COLOR_ALT. Any other role, or no user
     * info, leaves localBrushType unchanged.
     */
    public static void refreshRole() {
        if (UserInfoHelper.getUserInfo() != null) {
            if (UserInfoHelper.getUserInfo().getRole() == 1) {
                DoodleConfig.localBrushType = DoodleConfig.DEFAULT_COLOR;
            } else if (UserInfoHelper.getUserInfo().getRole() == 4) {
                DoodleConfig.localBrushType = DoodleConfig.DEFAULT_COLOR_ALT;
            }
        }
    }

    public void destroy() {
        // destroyDoodle goes to the manager first. The callback is dropped afterwards, so
        // forwarding stops from then on.
        confModel.destroyDoodle();
        doodleModel = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false tells Android the event was not consumed, so this listener never handles
        // touches itself.
        return false;
    }

    /**
     * Requires user info to be non-null. Role 2 passes false to setDoodleEnable; every other role passes
     * true.
     */
    public void updateMode() {
        if (UserInfoHelper.getUserInfo().getRole() != 2) {
            setDoodleEnable(true);
        } else {
            setDoodleEnable(false);
        }

    }

    private void logDebug(String message) {
        // All debug output of this class goes under the TAG constant.
        DebugUtils.d(TAG, message);
    }
}
