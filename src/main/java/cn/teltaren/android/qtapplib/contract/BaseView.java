package cn.teltaren.android.qtapplib.contract;

/**
 * The view side of a contract, started and stopped with its screen.
 */
public interface BaseView {

    void start();

    void stop();
}
