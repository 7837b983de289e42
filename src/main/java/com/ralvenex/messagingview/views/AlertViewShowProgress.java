/*
 * Runs a one-shot timeout for a pending request. startTimer posts a runnable on a Handler and
 * reports timerStarted. If cancelTimer does not remove it first, the runnable reports
 * timerExpired, clears the active flag and shows a "request not sent" dialog. The Handler uses the
 * Looper of the constructing thread, so construction must happen on a thread that has one.
 */
package com.ralvenex.messagingview.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralvenex.messagingviewlib.R;

public class AlertViewShowProgress {

    /**
     * Both values are in milliseconds despite the names: 15000 and 25000.
     */
    private static final int TIMER_SECONDS = 15 * 1000;
    private static final int TIMER_SECONDS_IF_DECT_IS_AVAILABLE = 25 * 1000;
    private Handler mHandler;
    private Runnable mTimer;
    private TimerStates mTimerStates;
    private Context mContext;
    private Boolean mHasTimerStarted;

    public AlertViewShowProgress(Context context, TimerStates timerStates) {
        mContext = context;
        mTimerStates = timerStates;
        mHandler = new Handler();
        mHasTimerStarted = false;
        createTimerRunnable();
    }

    private void createTimerRunnable() {
        mTimer = new Runnable() {
            @Override
            public void run() {
                mTimerStates.timerExpired();
                mHasTimerStarted = false;
                showDialog();
            }
        };
    }

    private void showDialog() {
        if (mContext != null) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_dialog);
            Button dialogButton = (Button) dialog.findViewById(R.id.confirm_button);
            final TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText(mContext.getString(R.string.request_not_sent));
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The context must be an Activity for this cast; the dialog is skipped when that
            // activity is finishing.
            if (!((Activity) mContext).isFinishing()) {
                dialog.show();
            }
        }
    }

    public Boolean isTimerActive() {
        return mHasTimerStarted;
    }

    /**
     * Starts the timer; a longer timeout is used when DECT is available.
     *
     * @param isDectAvailable whether DECT is available
     */
    public void startTimer(final boolean isDectAvailable) {
        // Each call posts another runnable without removing earlier ones, while cancelTimer
        // removes every pending instance at once.
        if (isDectAvailable) {
            mHandler.postDelayed(mTimer, TIMER_SECONDS_IF_DECT_IS_AVAILABLE);
        } else {
            mHandler.postDelayed(mTimer, TIMER_SECONDS);
        }

        mTimerStates.timerStarted();
        mHasTimerStarted = true;
    }

    public void cancelTimer() {
        mHandler.removeCallbacks(mTimer);
        mHasTimerStarted = false;
    }

    public interface TimerStates {
        void timerStarted();

        void timerExpired();
    }
}
