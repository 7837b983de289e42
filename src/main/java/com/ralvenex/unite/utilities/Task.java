package com.ralvenex.unite.utilities;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all workable tasks.<br> A task is a work unit with associated
 * data and will be executed one time (as a thread) to do its job.<br> A task
 * must be private to the component which possesse this task. No interface
 * (except for callback purposes) for external.<br> Tasks can internal used with
 * a task handler (for persistence reasons).
 */
public abstract class Task implements Runnable {
    /**
     * Positive codes are final results and negative codes are in-progress states; STATUS_OK reuses
     * the HTTP 200 value.
     */
    public static final int STATUS_ABORTED = 601;
    public static final int STATUS_RUNNING = -1;
    public static final int STATUS_OK = 200; // http ok
    public static final int STATUS_WAITING = -2;

    private final List<TaskHolder> mCallbackList = new ArrayList<TaskHolder>();
    private Context mContext;
    private int mRetryCount = 0;
    private int mStatus = STATUS_WAITING;
    private long mExecutionTime; // in ms
    private final String mLogTag;

    /**
     * Constructor.
     *
     * @param context  A non-null context.
     * @param name     A non-null name for this task.
     * @param callback A non-null callback.
     */
    public Task(Context context, String name, ITaskListener callback, int token) {
        super();
        // Only context and callback are checked; the name is stored as given and becomes both the
        // log tag and the worker thread's name.
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Argument(s) may not be null!");
        }
        mContext = context;
        mLogTag = name;
        registerCallback(callback, token);
    }

    /**
     * Abort this task.<br> Aborting a task is final, it can not teased!<br>
     * After abort, the caller (task provider) must stop its task management for
     * this task.
     */
    public void abort() {
        MyLog.d(mLogTag, "abort()");
        // Callbacks are dropped before the status changes, so a later callback() from a running
        // subclass notifies nobody. After abort, getContext() returns null and subclasses must
        // cope with that.
        synchronized (mCallbackList) {
            mCallbackList.clear();
        }
        synchronized (this) {
            mContext = null;
        }
        setStatus(STATUS_ABORTED);
    }

    /**
     * @return The current status of this task.
     */
    public int getStatus() {
        MyLog.v(mLogTag, mStatus + " getStatus()");
        synchronized (this) {
            return mStatus;
        }
    }

    public void setStatus(int status) {
        MyLog.v(mLogTag, "setStatus(" + status + ")");
        synchronized (this) {
            mStatus = status;
        }
    }

    /*
     * Start measure time.
     */
    protected void startTimer() {
        // Until stopTimer runs, mExecutionTime holds the start timestamp, not a duration.
        mExecutionTime = System.currentTimeMillis();
    }

    /*
     * Stop measure time.
     */
    protected void stopTimer() {
        // Turns the start timestamp into elapsed time, e.g. start 10000 and now 10250 gives 250
        // ms. Call it once per startTimer.
        mExecutionTime = System.currentTimeMillis() - mExecutionTime;
        MyLog.v(mLogTag, "Task done in " + mExecutionTime + " ms");
    }

    /*
     * Get needed time of execution.
     *
     * @return Execution time in milliseconds.
     */
    public long getExecutionTime() {
        return mExecutionTime;
    }

    /**
     * @return The current retry counter value of this task.
     */
    public int getRetryCount() {
        MyLog.v(mLogTag, mRetryCount + " incRetryCount()");
        synchronized (this) {
            return mRetryCount;
        }
    }

    /**
     * Increments this tasks retry counter.
     */
    public void incRetryCount() {
        MyLog.v(mLogTag, "incRetryCount()");
        synchronized (this) {
            ++mRetryCount;
        }
    }

    protected void setRetryCount(int count) {
        mRetryCount = count;
    }

    /**
     * @return The task's name.
     */
    public String getName() {
        MyLog.v(mLogTag, "getName()");
        return mLogTag;
    }

    /**
     * Adds a callback.
     *
     * @param callback The listener the callbacks dispatched to.
     * @param token    An token value returned to the listener.
     */
    public void registerCallback(ITaskListener callback, int token) {
        // Holders compare equal by listener identity only, so registering the same listener again
        // replaces its token and moves it to the end of the notification order.
        synchronized (mCallbackList) {
            final TaskHolder holder = new TaskHolder(callback, token);
            mCallbackList.remove(holder); // remove existing entry with
            // the same listener
            mCallbackList.add(holder);
        }
    }

    /*
     * To remove all entries with same callback no matter what token.
     *
     * @param callback The listener to unregister.
     */
    public void unregisterCallback(ITaskListener callback) {
        synchronized (mCallbackList) {
            // The token is ignored by equals, so any value works here; register keeps at most one
            // entry per listener.
            final TaskHolder holder = new TaskHolder(callback, 0);
            mCallbackList.remove(holder);
        }
    }

    /*
     * Notifies all still referenced listeners and drops the collected ones.
     */
    protected void callback() {
        MyLog.v(mLogTag, "callback()");
        // Collected listeners are removed after the loop, because removing during the for-each
        // would throw ConcurrentModificationException. onDone runs while the list lock is held, so
        // a listener must not register or unregister from inside onDone.
        final List<TaskHolder> unreferencedListeners = new ArrayList<TaskHolder>();
        synchronized (mCallbackList) {
            for (final TaskHolder holder : mCallbackList) {
                final ITaskListener listener = holder.getListener();
                if (listener != null) {
                    listener.onDone(this, holder.getToken());
                } else {
                    unreferencedListeners.add(holder);
                }
            }
            for (final TaskHolder holder : unreferencedListeners) {
                mCallbackList.remove(holder);
            }
        }
    }

    /**
     * To get all registered callbacks.
     *
     * @return A list of all registered callbacks.
     */
    protected List<TaskHolder> getCallbackList() {
        // This is the live list, not a copy; callers must synchronize on it as the methods above
        // do.
        return mCallbackList;
    }

    /**
     * @return The context for this task.
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * @return The tasks log tag
     */
    public String getLogTag() {
        return mLogTag;
    }

    /**
     * Implement this method!<br> This method will be executed only one time
     * during the tasks lifetime!<br> First initialize all things we need, then
     * work (extend this code), callback, then clean up necessary things, i.e.
     * close cursors ...<br>
     *
     * @see com.ralvenex.unite.utilities.TaskHandler
     */
    @Override
    public void run() {
        MyLog.v(mLogTag, "run()");
        // Subclasses call this first. Only a WAITING task becomes RUNNING, so an aborted task
        // keeps STATUS_ABORTED.
        Thread.currentThread().setName(mLogTag);
        if (Task.STATUS_WAITING == getStatus()) {
            setStatus(STATUS_RUNNING);
        }
    }

    /**
     * Generic listener for an completely executed task.<br> If your task is not
     * compatible with a task handler and not guaranteed to be executed in order
     * to your application status do:<br> 1.) get a list of all components they
     * are implement this interface so they receive a callback.<br> 2.) setup a
     * flag as a field in your component, which indicates that no suspend() was
     * called so far. Increment this field before starting a task and decrement
     * it if a callback was received. If the value is 0 so standby can be
     * applied.
     *
     * @see com.ralvenex.unite.utilities.Task
     * @see com.ralvenex.unite.utilities.TaskHandler
     */
    public interface ITaskListener {

        public void onDone(final Task task, final int token);
    }

    /**
     * Holder for callback entries. A reference of a callback object to handle
     * token is a weak reference to be able to remove entries from this list as
     * soon as the GC removed the listener object.
     */
    public class TaskHolder {
        /**
         * Held weakly so a registered callback does not keep its listener alive.
         */
        private WeakReference<ITaskListener> mListener;
        private int mToken;

        public TaskHolder(ITaskListener listener, int token) {
            setListener(listener);
            setToken(token);
        }

        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof TaskHolder)) {
                return false;
            }

            // Two holders whose listeners were both collected compare equal, since both return
            // null.
            return ((TaskHolder) obj).getListener() == getListener();
        }

        public int hashCode() {
            final ITaskListener listener = getListener();
            // The hash changes to 0 once the listener is collected, so holders are kept in a list
            // rather than used as hash keys.
            if (listener != null) {
                return listener.hashCode();
            } else {
                return 0;
            }
        }

        public int getToken() {
            return mToken;
        }

        public void setToken(int token) {
            mToken = token;
        }

        private ITaskListener getListener() {
            return mListener.get();
        }

        private void setListener(ITaskListener listener) {
            this.mListener = new WeakReference<ITaskListener>(listener);
        }
    }
}
