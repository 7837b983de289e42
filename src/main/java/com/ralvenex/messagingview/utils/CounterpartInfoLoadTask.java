package com.ralvenex.messagingview.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.interfaces.IDisplayNameUpdater;
import com.ralvenex.messagingview.interfaces.OnCounterpartInfoLoadListener;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

/**
 * Loads counterparts and update display names for all items in the page lists.
 * Loading is executed in the background with AsyncTask. The counterpart info is loaded
 * via an {@link IDisplayNameUpdater} object. Using AsyncTask allows to stop further
 * processing by cancelling the task.
 *
 */
public class CounterpartInfoLoadTask extends AsyncTask<String, Counterpart, Void> {
    /**
     * doInBackground runs on a worker thread; the progress, cancel and completion callbacks run on
     * the main thread.
     */
    private final Context mContext;
    private final IDisplayNameUpdater mDisplayNameUpdater;
    private final OnCounterpartInfoLoadListener mOnCounterpartInfoLoadListener;

    public CounterpartInfoLoadTask(
            Context context, IDisplayNameUpdater displayNameUpdater,
            OnCounterpartInfoLoadListener onCounterpartInfoLoadListener) {
        mContext = context;
        mDisplayNameUpdater = displayNameUpdater;
        mOnCounterpartInfoLoadListener = onCounterpartInfoLoadListener;
    }

    @Override
    protected Void doInBackground(String... params) {
        for (String counterpartString : params) {
            // Cancellation is checked only between lookups, so a lookup already running finishes
            // first. Once cancelled, AsyncTask no longer delivers progress.
            if (isCancelled()) {
                return null;
            }
            Counterpart counterpart = mDisplayNameUpdater.getDisplayedNameForPaging(mContext, counterpartString);
            // Null results are skipped, so the listener may receive fewer counterparts than
            // strings given, in input order.
            if (counterpart != null) {
                publishProgress(counterpart);
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Counterpart... values) {
        if (mOnCounterpartInfoLoadListener != null) {
            // there is one item in array
            mOnCounterpartInfoLoadListener.onCounterpartLoaded(values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        if (mOnCounterpartInfoLoadListener != null) {
            mOnCounterpartInfoLoadListener.onCounterpartInfoLoadCancelled();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mOnCounterpartInfoLoadListener != null) {
            mOnCounterpartInfoLoadListener.onCounterpartInfoLoadCompleted();
        }
    }

    /**
     * Creates new CounterpartInfoLoadTask and start execution.
     *
     * @param context                    is used for loading data.
     * @param displayNameUpdater         object performing actual data fetching and processing.
     * @param onCounterpartInfoLoadListener object listening for the fetching results.
     * @param counterpartStrings         fetching data for strings.
     */
    public static CounterpartInfoLoadTask createAndExecute(
            Context context, IDisplayNameUpdater displayNameUpdater,
            OnCounterpartInfoLoadListener onCounterpartInfoLoadListener,
            String... counterpartStrings) {
        CounterpartInfoLoadTask task = new CounterpartInfoLoadTask(context, displayNameUpdater, onCounterpartInfoLoadListener);
        // execute must be called on the main thread, and a task instance can be executed only
        // once.
        task.execute(counterpartStrings);
        return task;
    }

    /**
     * Creates new CounterpartInfoLoadTask and start execution.
     * all the counterparts strings would be fetched from the paging
     *
     * @param context                    is used for loading data.
     * @param displayNameUpdater         object performing actual data fetching and processing.
     * @param onCounterpartInfoLoadListener object listening for the fetching results.
     * @param pagings                    paging lists whose counterparts will be fetched
     */
    public static CounterpartInfoLoadTask createAndExecute(
            Context context, IDisplayNameUpdater displayNameUpdater,
            OnCounterpartInfoLoadListener onCounterpartInfoLoadListener,
            List<UspPaging> pagings) {

        CounterpartInfoLoadTask task = new CounterpartInfoLoadTask(context, displayNameUpdater, onCounterpartInfoLoadListener);

        // Collect counterparts from the pagings.
        final int pagingsSize = pagings.size();
        // An empty list still runs the task, which completes at once and reports Completed. Null
        // counterparts from pagings are passed on to the updater.
        String[] counterpartStrings = new String[pagingsSize];
        for (int i = 0; i < pagingsSize; ++i) {
            counterpartStrings[i] = pagings.get(i).getCounterpart();
        }
        task.execute(counterpartStrings);
        return task;
    }
}
