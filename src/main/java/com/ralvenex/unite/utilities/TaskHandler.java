package com.ralvenex.unite.utilities;

import android.content.Context;

/**
 * A handler also receives onDone callbacks. isApplicable selects a handler by id before setup and
 * post are called.
 */
public interface TaskHandler extends Task.ITaskListener {

    /**
     * Will be called by task handling component to mark this task handler as
     * applicable for a given task.
     *
     * @return True if this handler accept given task. False if not.
     */
    public boolean isApplicable(int id);

    /**
     * Clear everything what is in the waiting list.
     */
    public void clear();

    /**
     * Setup this task handler with a task and callback.
     *
     * @param context  A non-null context.
     * @param listener A non-null callback.
     */
    public void setup(Context context, Task.ITaskListener listener, int token);

    /**
     * Post this task to the service which can consume this in a common way.
     *
     * @see Task
     */
    public void post();
}
