/*
 * Groups three listener interfaces that carry conference, doodle and replay events as plain method
 * calls; the outer class holds no state and only serves as a namespace for its nested types.
 * ResultCallback and ConfEventCallback share 14 of their 17 method names with matching parameter
 * types, so an event received on one can be relayed to the other call for call. StateCallback
 * reports status separately from these content events.
 */
package cn.teltaren.android.qtapplib.model.callback;

import cn.teltaren.android.qtapplib.bean.TeachingData.ConfImageConfirmData;

import java.util.Map;

public class ReplayCallbacks {

    /**
     * DoodlePresenter forwards each ResultCallback event here: onStart arrives as onReady,
     * onLessonStateAndUri as onPairReceived and onConfImageConfirm as onImageConfirmed; the
     * others keep their ResultCallback names.
     */
    public interface ConfEventCallback {
        void onReady();
        void onConfImage(String imageName, String imageUri, int pageId);
        void onPairReceived(String stateJson, String account);
        void onAssistantVisible(int status, int model);
        void onQuizMessage(String json, String msgType);
        void onScroll(String scrollRate);
        void onPageClean(int pageId);
        void onLessonState(String stateKey);
        void onPageSelect(int pageId);
        /**
         * The two flags arrive as separate booleans on every point, so a receiver can tell each
         * point's state without tracking earlier calls.
         */
        void onActionPoint(int index, float x, float y, boolean isLast, boolean isHistory);
        /**
         * Parameters line up positionally with ResultCallback.onActionStart, whose width and type
         * arrive here as brushSize and brushType.
         */
        void onActionStart(int actionType, int pageId, float brushSize, int brushType);
        void onImageConfirmed(ConfImageConfirmData.Data data);
        void onBackgroundImage(String imageName, String imageUri, int pageId);
        void onMuteMessage(String json);
        void onMicroPhoneStatus(int status, int roleType);
        void onConfImageStu(String imageName, String imageUri, String sendAccount);
        void onConfImagesAndPage(Map<Integer, String> uris, int pageId, String userUri);
    }

    /**
     * Status comes in two shapes: an int code through onStateChanged and a string plus message
     * through onStatusChanged; nothing here fixes which values they take.
     */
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
