package cn.teltaren.android.qtapplib.ui.base;

import java.util.List;

/**
 * A screen that owns network calls: calls are registered while they run and cancelled together
 * when the screen goes away.
 */
public interface BaseContextInterface {
    void addCall(Object call);

    void removeCall(Object call);

    void cancelCallList();

    List<Object> getCallList();
}
