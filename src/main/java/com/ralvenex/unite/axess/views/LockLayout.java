/*
 * Covering overlay that swallows touches meant for the views below it and shows a padlock that the
 * user drags to unlock. Pressing the padlock records its start position. Each move centres it
 * under the finger, measures the distance from the start, and swaps between the locked and
 * unlocked images. Releasing snaps it back and replays the scale-in animation. The listener is
 * told to unlock when the release happens past the unlock distance, or at once when a move passes
 * the larger on-move distance.
 */
package com.ralvenex.unite.axess.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unite.utilities.MyLog;

import java.lang.ref.WeakReference;

public class LockLayout extends RelativeLayout implements View.OnTouchListener {

    /**
     * Callback run once the padlock has been dragged far enough to unlock.
     */
    public static interface OnUnlockListener {

        public void onUnlock();
    }

    private static final String TAG = "LockLayout";

    private static final float COVERING_LAYOUT_ALPHA = 0.7f;
    private static final float PIVOT_X = 0.5f;
    private static final float PIVOT_Y = 0.5f;
    private static final float SCALING_FACTOR_TO_DP = 0.5f;

    /**
     * Fixed id that remove() looks up; the constructor gives the layout itself this id.
     */
    private static final int LAYOUT_ID = 15323;

    private static final int PADLOCK_WIDTH = 80; // dp
    private static final int PADLOCK_HEIGHT = 80; // dp
    private static final int PADLOCK_MARGIN_BOTTOM = 150; // dp
    private static final int PADLOCK_APPEAR_ANIMATION_DURATION = 1000; // ms.

    private static final int UNLOCK_DISTANCE = 120; // dp
    private static final int UNLOCK_ON_MOVE_DISTANCE = 200; // dp

    private ImageView mPadlock;
    private float mOriginalX;
    private float mOriginalY;
    /**
     * Distance in pixels between the padlock's start position and its latest dragged position. It
     * is kept from the last move so that the release can compare it.
     */
    private double mDistance;

    private ScaleAnimation mPadlockAnimation;
    /**
     * Held weakly so this layout does not keep the listener alive; the notification is skipped
     * once the listener has been collected.
     */
    private WeakReference<OnUnlockListener> mOnUnlockListenerRef;

    public LockLayout(Context context, OnUnlockListener onUnlockListener) {
        super(context);

        mOnUnlockListenerRef = new WeakReference<OnUnlockListener>(onUnlockListener);

        // init
        setBackgroundColor(getResources().getColor(R.color.background_color));
        setAlpha(COVERING_LAYOUT_ALPHA);

        setId(LAYOUT_ID);

        // consume touches for lower views
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mPadlock = new ImageView(context);
        mPadlock.setImageDrawable(getResources().getDrawable(com.ralvenex.unite.axess.R.drawable.lock_locked));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                dpToPixels(PADLOCK_WIDTH), dpToPixels(PADLOCK_HEIGHT));

        params.addRule(ALIGN_PARENT_BOTTOM, this.getId());
        params.addRule(CENTER_HORIZONTAL, this.getId());
        params.bottomMargin = dpToPixels(PADLOCK_MARGIN_BOTTOM);

        mPadlock.setVisibility(View.VISIBLE);
        mPadlock.setOnTouchListener(this);
        // The tag records whether the unlocked image is showing, so moving back inside the unlock
        // distance swaps the image only when needed.
        mPadlock.setTag(Boolean.valueOf(false));
        addView(mPadlock, params);

        mPadlockAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF,
                PIVOT_X, ScaleAnimation.RELATIVE_TO_SELF, PIVOT_Y);
        mPadlockAnimation.setDuration(PADLOCK_APPEAR_ANIMATION_DURATION);
        mPadlockAnimation.setInterpolator(new OvershootInterpolator()); // + go a little over nominal size and go back

        mPadlock.startAnimation(mPadlockAnimation);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, 80 dp gives 160.5,
     * which becomes 160.
     */
    private int dpToPixels(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + SCALING_FACTOR_TO_DP);
    }

    public void remove() {

        // findViewById also checks this view's own id, so this finds the layout itself and removes
        // it from its parent; nothing happens if it has no parent.
        View currentLockLayout = findViewById(LAYOUT_ID);

        if (currentLockLayout != null) {
            ViewManager manager = (ViewManager) currentLockLayout.getParent();

            if (manager != null) {
                manager.removeView(currentLockLayout);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        MyLog.v(TAG, "Padlock#onTouch");

        // Touch coordinates are relative to the padlock, so adding its position gives the finger
        // position in this layout's coordinates.
        float xPosition = view.getX() + event.getX();
        float yPosition = view.getY() + event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                mOriginalX = mPadlock.getX();
                mOriginalY = mPadlock.getY();

                break;
            case MotionEvent.ACTION_UP:

                // return to original position
                view.setX(mOriginalX);
                view.setY(mOriginalY);
                view.startAnimation(mPadlockAnimation);

                if (mDistance > dpToPixels(UNLOCK_DISTANCE)) {
                    notifyOnUnlockListener();
                }

                break;
            case MotionEvent.ACTION_MOVE:

                MyLog.v(TAG, "Padlock#onTouch ACTION_MOVE");

                float newX = xPosition - mPadlock.getWidth() / 2;
                float newY = yPosition - mPadlock.getHeight() / 2;

                view.setX(newX);
                view.setY(newY);

                // This is the straight-line distance between top-left corners. For example, a move
                // of 90 px right and 120 px down gives sqrt(8100 + 14400) = 150 px.
                mDistance = calculateCoveredDistance(newX, newY);

                // The thresholds are converted to pixels on each check. At density 1.0, a distance
                // of 150 px passes the 120 px unlock distance but not the 200 px on-move distance.
                if (mDistance > dpToPixels(UNLOCK_DISTANCE)) {

                    mPadlock.setImageDrawable(getResources().getDrawable(
                            com.ralvenex.unite.axess.R.drawable.lock_unlocked));
                    mPadlock.setTag(Boolean.valueOf(true));

                    if (mDistance > dpToPixels(UNLOCK_ON_MOVE_DISTANCE)) {
                        notifyOnUnlockListener();
                    }

                } else if ((((Boolean) mPadlock.getTag()).booleanValue())) {

                    // replace padlock drawable if necessary
                    mPadlock.setTag(Boolean.valueOf(false));
                    mPadlock.setImageDrawable(getResources().getDrawable(
                            com.ralvenex.unite.axess.R.drawable.lock_locked));
                }

                MyLog.v(TAG, "Distance covered: " + mDistance);

                break;
        }
        invalidate();

        // Returning true keeps the padlock receiving the rest of the gesture.
        return true;
    }

    private double calculateCoveredDistance(float newX, float newY) {
        return Math.sqrt(Math.pow(mOriginalX - newX, 2) + Math.pow(mOriginalY - newY, 2));
    }

    private void notifyOnUnlockListener() {

        OnUnlockListener onUnlockListener = mOnUnlockListenerRef.get();

        if (onUnlockListener != null) {
            onUnlockListener.onUnlock();
        }
    }
}
