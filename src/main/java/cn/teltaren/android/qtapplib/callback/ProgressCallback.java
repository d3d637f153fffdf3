/*
 * Declares a single callback that receives an integer progress value.
 */
package cn.teltaren.android.qtapplib.callback;

public interface ProgressCallback {
    public void onProgress(int progress);
}
