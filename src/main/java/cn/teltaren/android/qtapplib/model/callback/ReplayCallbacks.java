package cn.teltaren.android.qtapplib.model.callback;

import cn.teltaren.android.qtapplib.bean.TeachingData.ConfImageConfirmData;

import java.util.Map;

/**
 * Groups the replay callback interfaces; the class itself holds no state.
 */
public class ReplayCallbacks {

    /**
     * Registered through ReplayManager.setResultCallback, which hands it to the conference facade.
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
        void onPointUpdated(int x, float y, float isTouched, boolean isMoved, boolean isNone);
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
     * Also overloads onMessageReceived and onStatusChanged: the two onStatusChanged forms differ
     * in arity, the two onMessageReceived forms only in the third parameter's type.
     */
    public interface ResultCallback {
        void onStateChanged(int progress);
        void onSizeChanged(int total, int current);
        void onNotice(String status);
        void onMessageReceived(String action, String from, int uidFrom);
        void onStyleChanged(int type, int operation, float width, int color);
        void onMapReceived(Map<Integer, String> status, int progress, String uid);
        void onRangeChanged(int total, int current);
        void onPairReceived(String request, String response);
        void onFileChanged(String exists);
        void onImageConfirmed(ConfImageConfirmData.Data list);
        void onMessageReceived(String lessonId, String reportId, String message);
        void onStatusChanged(String exists, String message);
        void onStatusChanged(String fileName, String root, int width);
        void onRemoved(int position);
        void onStart();
        void onError(String position);
        void onPointUpdated(int action, float x, float y, boolean isEraser, boolean isClearAll);
    }
}
