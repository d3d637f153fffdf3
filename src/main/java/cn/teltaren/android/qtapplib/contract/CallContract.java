/*
 * Pairs a call screen's view, which shows status text and login outcomes, with a presenter that
 * receives raw events with string parameters and login, logout and kick-out notices.
 */
package cn.teltaren.android.qtapplib.contract;

public class CallContract {

    public interface CallView {

        void onStatusChanged(String status, String topHint);

        void showLoginFailed();

        void showLoginSucceeded();

        void showLoggedOut();

        void showKickedOut();
    }

    public interface CallPresenter {

        void onEvent(String event, String params);

        void onKickedOut();

        void onLoginFailed();

        void onLoggedOut();

        void onLoginSucceeded();
    }

}
