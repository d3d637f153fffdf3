package cn.teltaren.android.qtapplib.presenter;

import android.content.Context;

import cn.teltaren.android.qtapplib.agora.controller.SignalingController;
import cn.teltaren.android.qtapplib.bean.TeachingData.UserAttrBean;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;

import com.google.gson.Gson;

/**
 * 互动课堂Facade类
 */
public class SessionFacade {

    /**
     * UI 事件回调监听
     */
    private static CallContract.CallPresenter uiListener;

    /**
     * Model层事件回调
     */
    private static ConfCallbacks.ConfStateListener modelListener = new ConfCallbacks.ConfStateListener() {
        // Each model state is passed on through sessionListener; the null check guards that field.
        @Override
        public void onStateStart() {
            if (sessionListener != null) {
                sessionListener.onConnect();
            }
        }

        @Override
        public void onStatePause() {
            if (sessionListener != null) {
                sessionListener.onHangUp();
            }
        }

        @Override
        public void onStateResume() {
            if (sessionListener != null) {
                sessionListener.onMute();
            }
        }

        @Override
        public void onStateEnd() {
            if (sessionListener != null) {
                sessionListener.onSpeaker();
            }
        }

        @Override
        public void onStateChanged(String path, String payload) {
            if (sessionListener != null) {
                sessionListener.onStatusChanged(path, payload);
            }
        }
    };

    /**
     * View视图交互监听
     */
    private static CallContract.CallView sessionListener = new CallContract.CallView() {
        @Override
        public void onConnect() {
            UserAttrBean bean=new UserAttrBean();
            // The nickname is used whenever it is non-null, even if empty; the plain name is used
            // only when the nickname is null.
            bean.name= UserInfoHelper.getUserInfo().getNickname()==null?UserInfoHelper.getUserInfo().getName():UserInfoHelper.getUserInfo().getNickname();
            bean.headImg=UserInfoHelper.getUserInfo().getHeadImg();
            bean.schoolCode=UserInfoHelper.getUserInfo().getSchoolCode();
            bean.level=UserInfoHelper.getUserInfo().getLevel();
            // The user attributes are stored as JSON under the "userInfo" key before
            // uiListener.onJoin runs.
            SignalingController.setAttr("userInfo",new Gson().toJson(bean));
            if (uiListener != null) {
                uiListener.onJoin();
            }
        }

        @Override
        public void onHangUp() {
            if (uiListener != null) {
                uiListener.onLeave();
            }
        }

        @Override
        public void onMute() {
            if (uiListener != null) {
                uiListener.onRejoin();
            }
        }

        @Override
        public void onSpeaker() {
            if (uiListener != null) {
                uiListener.onCallError();
            }
        }

        @Override
        public void onStatusChanged(String path, String payload) {
            if (uiListener != null) {
                uiListener.onEvent(path, payload);
            }
        }
    };
    private SessionFacade() {

    }

    /**
     * 设置UI回调监听
     */
    public static void setUiListener(CallContract.CallPresenter listener) {
        //注册Model层回调事件
        ReplayManager.setLoginCallback(modelListener);
        // The same static modelListener is registered on every call. A null listener keeps model
        // events flowing, but the UI forwards drop them.
        uiListener = listener;
    }

    /**
     * 移除事件监听
     */
    public static void clearListeners() {
        ReplayManager.setLoginCallback(null);
        uiListener = null;
    }

    /**
     * Delegates to ReplayManager; this class adds no token handling.
     */
    public static boolean verifyToken(String token,Context context) {
      return ReplayManager.login(token,context);
    }

    /**
     * @return 是否准备好了
     */
    public static boolean isReady() {
        return ReplayManager.logout();
    }

    public static boolean isConnected() {
        return ReplayManager.isLogined();
    }

    public static boolean isActive() {
        return ReplayManager.isLoginIdle();
    }

    /**
     * 重置
     */
    public static void reset() {
        // reset() detaches the model callback; a later setUiListener call registers it again.
        uiListener = null;
        ReplayManager.setLoginCallback(null);
        ReplayManager.destroyLogin();
    }

    public static void startService() {
        ReplayManager.logoutAgora();
    }

    public static void stopService() {
        ReplayManager.releaseLogin();
    }
}
