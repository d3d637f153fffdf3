/*
 * Declares a listener notified when some work starts and when it finishes.
 */
package cn.teltaren.android.qtapplib.callback;

public interface ProgressListener {
    public void onStart();
    public void onFinish();
}
