package cn.teltaren.android.qtapplib.model.callback;

import cn.teltaren.android.qtapplib.bean.TeachingData.ConfImageConfirmData;

import java.util.Map;

/**
 * Groups the replay callback interfaces; the class itself holds no state.
 */
public class ReplayCallbacks {

    /**
     * onStatusChanged and onMessageReceived are each declared twice with different parameter
     * types, so an implementation must override every form.
     */
    public interface ConfEventCallback {
        void onReady();
        void onMessageReceived(String courseId, String reportId, int tag);
        void onPairReceived(String uri, String message);
        void onSizeChanged(int width, int height);
        void onPairChanged(String message, String contentType);
        void onFileChanged(String name);
        void onStatusChanged(int state);
        void onStatusChanged(String status);
        void onSetState(int state);
        void onPointUpdated(int index, float x, float y, boolean isStart, boolean isEnd);
        void onStyleChanged(int color, int thickness, float alpha, int penState);
        void onImageConfirmed(ConfImageConfirmData.Data list);
        void onNotice(String lessonId, String message, int tag);
        void onNoticeId(String courseId);
        void onRangeChanged(int from, int to);
        void onMessageReceived(String message, String contentType, String version);
        void onMapReceived(Map<Integer, String> messages, int page, String uri);
    }

    public interface StateCallback {
        void onStateChanged(int status);
        void onStart();
        void onStatusChanged(String status, String message);
    }

    /**
     * Registered through ReplayManager.setResultCallback, which hands it to the conference facade;
     * the doodle delegate calls it for each doodle, page, lesson and image message it receives.
     */
    public interface ResultCallback {
        void onPageClean(int pageId);
        void onAssistantVisible(int status, int model);
        void onLessonState(String stateKey);
        void onBackgroundImage(String imageName, String imageUri, int pageId);
        void onActionStart(int actionType, int pageId, float width, int type);
        void onConfImagesAndPage(Map<Integer, String> uris, int pageId, String userUri);
        void onMicroPhoneStatus(int status, int roleType);
        void onLessonStateAndUri(String json, String account);
        void onScroll(String scrollRate);
        void onConfImageConfirm(ConfImageConfirmData.Data data);
        void onConfImageStu(String imageName, String imageUri, String sendAccount);
        void onQuizMessage(String json, String msgType);
        void onConfImage(String imageName, String imageUri, int pageId);
        void onPageSelect(int pageId);
        void onStart();
        void onMuteMessage(String json);
        void onActionPoint(int index, float x, float y, boolean isLast, boolean isHistory);
    }
}
