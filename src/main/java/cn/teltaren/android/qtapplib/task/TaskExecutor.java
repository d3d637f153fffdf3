/*
 * Base for task runners, holding the callback and context that subclasses use when execute
 * dispatches a task type with its untyped variable arguments.
 */
package cn.teltaren.android.qtapplib.task;

import android.content.Context;

public abstract class TaskExecutor {

    protected TaskCallback callback;
    protected Context context;

    public TaskExecutor(TaskCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public abstract void execute(int taskType, Object... params);

}
