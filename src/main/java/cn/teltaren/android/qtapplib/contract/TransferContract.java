/*
 * Declares a view told when a transfer finishes, and a listener that gets start and state changes
 * plus failure, pause and progress reports with id, total size, transferred size and progress
 * rate.
 */
package cn.teltaren.android.qtapplib.contract;

public class TransferContract {

    public interface TransferView {

        void onFinish();
    }

    public interface TransferListener {

        void onStart();

        void onFailed(int id,long filesize, long transFilesize, int progress_rate);

        void onStateChanged(int state);

        void onPaused(int id,long filesize, long transFilesize, int progress_rate);

        void onProgress(int id,long filesize, long transFilesize, int progress_rate);
    }

}
