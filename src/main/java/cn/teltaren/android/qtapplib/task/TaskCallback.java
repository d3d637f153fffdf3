/*
 * Receives a task's result or error, each tagged with the task type that started it.
 */
package cn.teltaren.android.qtapplib.task;

/**
 * 任务回调
 */
public interface TaskCallback {

    void onResult(Object response, int taskType);

    void onTaskError(String errorCode, String errorMsg, int taskType);

}
