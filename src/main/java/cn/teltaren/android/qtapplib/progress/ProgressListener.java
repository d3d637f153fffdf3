package cn.teltaren.android.qtapplib.progress;

/**
 * Told when the classroom's coursewares have loaded, or could not be loaded.
 */
public interface ProgressListener {
    void onCoursewaresLoaded();

    void onCoursewaresFailed();
}
