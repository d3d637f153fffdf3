/*
 * Relays login-session events from ReplayManager to one registered UI listener through two static
 * relay objects: modelListener takes the model callbacks and hands them to sessionListener, which
 * passes them to uiListener as onLoginSucceeded, onLoginFailed, onLoggedOut, onKickedOut and
 * onEvent. All state is static, so the whole process shares a single UI listener. setUiListener is
 * the call that registers modelListener with ReplayManager, so it has to run before login for any
 * event to arrive. clearListeners and destroyLogin detach both ends. The other static methods hand
 * straight through to ReplayManager.
 */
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
        public void onLoginSucceeded() {
            if (sessionListener != null) {
                sessionListener.showLoginSucceeded();
            }
        }

        @Override
        public void onLoginFailed() {
            if (sessionListener != null) {
                sessionListener.showLoginFailed();
            }
        }

        @Override
        public void onLoggedOut() {
            if (sessionListener != null) {
                sessionListener.showLoggedOut();
            }
        }

        @Override
        public void onKickedOut() {
            if (sessionListener != null) {
                sessionListener.showKickedOut();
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
        public void showLoginSucceeded() {
            UserAttrBean bean=new UserAttrBean();
            // The name falls back to getName only when the nickname is null. An empty nickname is
            // still used as the name.
            bean.name= UserInfoHelper.getUserInfo().getNickname()==null?UserInfoHelper.getUserInfo().getName():UserInfoHelper.getUserInfo().getNickname();
            bean.headImg=UserInfoHelper.getUserInfo().getHeadImg();
            bean.schoolCode=UserInfoHelper.getUserInfo().getSchoolCode();
            bean.level=UserInfoHelper.getUserInfo().getLevel();
            // The user attributes are stored as JSON under the "userInfo" key before
            // uiListener.onLoginSucceeded runs.
            SignalingController.setAttr("userInfo",new Gson().toJson(bean));
            if (uiListener != null) {
                uiListener.onLoginSucceeded();
            }
        }

        @Override
        public void showLoginFailed() {
            if (uiListener != null) {
                uiListener.onLoginFailed();
            }
        }

        @Override
        public void showLoggedOut() {
            if (uiListener != null) {
                uiListener.onLoggedOut();
            }
        }

        @Override
        public void showKickedOut() {
            if (uiListener != null) {
                uiListener.onKickedOut();
            }
        }

        @Override
        public void onStatusChanged(String path, String payload) {
            if (uiListener != null) {
                uiListener.onEvent(path, payload);
            }
        }
    };
    /**
     * Private so the class is used only through its static members.
     */
    private SessionFacade() {

    }

    /**
     * 设置UI回调监听
     */
    public static void setUiListener(CallContract.CallPresenter listener) {
        //注册Model层回调事件
        ReplayManager.setLoginCallback(modelListener);
        // ReplayManager is given modelListener before this assignment. An event delivered between
        // the two steps still finds the previous uiListener, or null, and is dropped at the
        // relay's null check.
        uiListener = listener;
    }

    /**
     * 移除事件监听
     */
    public static void clearListeners() {
        // Unlike destroyLogin, this only detaches the callbacks and leaves the login itself to
        // ReplayManager.
        ReplayManager.setLoginCallback(null);
        uiListener = null;
    }

    /**
     * Delegates to ReplayManager; this class adds no login handling of its own.
     */
    public static boolean login(String courseId,Context context) {
      return ReplayManager.login(courseId,context);
    }

    /**
     * @return 是否发出了登出（未在线时为 false）
     */
    public static boolean logout() {
        return ReplayManager.logout();
    }

    /**
     * Both state queries read ReplayManager directly, so they answer even when no listener is set.
     */
    public static boolean isLogined() {
        return ReplayManager.isLogined();
    }

    public static boolean isLoginIdle() {
        return ReplayManager.isLoginIdle();
    }

    /**
     * 重置
     */
    public static void destroyLogin() {
        // destroyLogin() detaches the model callback; a later setUiListener call registers it
        // again.
        uiListener = null;
        ReplayManager.setLoginCallback(null);
        // The model callback and uiListener are removed before this runs, so no UI listener is
        // registered while ReplayManager tears the login down.
        ReplayManager.destroyLogin();
    }

    /**
     * logoutAgora and releaseLogin below are plain hand-offs that do not touch either listener
     * field.
     */
    public static void logoutAgora() {
        ReplayManager.logoutAgora();
    }

    public static void releaseLogin() {
        ReplayManager.releaseLogin();
    }
}
