/*
 * Loads one paging by unique id on its own background thread and hands the result, or null when
 * none is found, to a callback on the main thread. loadPaging queues a message for the worker
 * handler, the query runs there, and the result is posted to the main-thread handler. destroy sets
 * a flag checked by the posted runnables, drops pending messages on both handlers and quits the
 * worker looper. The worker thread ends only when destroy is called.
 */
package com.ralvenex.messagingview.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.UspPagingsLoader;
import com.ralvenex.unite.library.mm.query.QueryOnePaging;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

public class AsyncOnePagingLoader implements Handler.Callback {

    private static final String TAG = "AsyncOnePagingLoader";

    private Handler mWorkerHandler;
    private Handler mUiHandler;
    private final UspPagingsLoader mLoader;
    private final LoadFinishCallback mCallback;
    /**
     * Checked by the posted runnables on the main thread, so no callback runs once destroy has
     * been called.
     */
    private boolean mDestroyed;

    private static final int LOAD_PAGING = 1;

    public AsyncOnePagingLoader(UspPagingsLoader pagingsLoader, LoadFinishCallback callback) {

        mLoader = pagingsLoader;
        mCallback = callback;

        HandlerThread handlerThread = new HandlerThread("AsyncOnePagingLoader");
        handlerThread.start();

        mWorkerHandler = new Handler(handlerThread.getLooper(), this);
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    public void loadPaging(long uniquePagingId) {
        // The id is boxed into Message.obj here and unboxed again in onHandleMessage.
        Message message = Message.obtain(mWorkerHandler, LOAD_PAGING, uniquePagingId);
        mWorkerHandler.sendMessage(message);
    }

    public void destroy() {
        mDestroyed = true;
        mUiHandler.removeCallbacksAndMessages(null);
        mWorkerHandler.removeCallbacksAndMessages(null);
        // Quitting the looper ends the worker thread; messages sent afterwards are not handled.
        mWorkerHandler.getLooper().quit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean processed = false;
        try {
            processed = onHandleMessage(msg);
        } catch (Exception e) {
            Trace.exception(e, "%s: Uncaught exception in handler", TAG);
        }
        return processed;
    }

    private boolean onHandleMessage(Message message) {
        if (message == null) {
            return true;
        }
        Trace.verbose("%s: Handle message: %d", TAG, message.what);
        final boolean processed;

        switch (message.what) {
            case LOAD_PAGING:
                final long uniquePagingId = (long)message.obj;
                final UspPaging paging = loadPagingImpl(uniquePagingId);
                // processed is true only if the result was queued on the main looper.
                processed = mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) {
                            return;
                        }
                        mCallback.onPagingLoaded(paging, uniquePagingId);
                    }
                });
                break;
            default:
                processed = false;
        }
        return processed;
    }


    protected UspPaging loadPagingImpl(long uniquePagingId) {
        // Returns the first paging found; an empty result gives null, which is still passed to the
        // callback.
        QueryOnePaging queryOnePaging = new QueryOnePaging(uniquePagingId, 0L);
        List<UspPaging> pagings = mLoader.loadPagings(queryOnePaging);
        if (pagings.size() > 0) {
            return pagings.get(0);
        }
        return null;
    }

    public interface LoadFinishCallback {
        void onPagingLoaded(UspPaging paging, long uniquePagingId);
    }
}
