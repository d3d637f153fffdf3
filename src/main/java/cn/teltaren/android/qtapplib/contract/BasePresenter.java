package cn.teltaren.android.qtapplib.contract;

/**
 * The presenter side of a contract; it is handed the view it drives.
 */
public interface BasePresenter<T> {

    void setView(T view);
}
