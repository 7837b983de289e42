/*
 * Spinning progress image that fades in and out. Every show and hide call goes through
 * setProgressVisibility, which starts or cancels an endless rotation and fades alpha toward fully
 * shown or fully hidden. A shared state from 0 to 1 tracks how visible the view is and is updated
 * by a value animator. Because of this, a fade interrupted midway continues from where it stopped,
 * with a proportionally shorter duration. The constructors set the image, build the rotation
 * animator and then hide at once, so the view starts invisible with no spin.
 */
package com.ralvenex.unite.axess.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.utilities.AnimationHelper;
import com.ralvenex.unite.utilities.MyLog;

public class ProgressIndicatorView extends ImageView {

    private static final String LOG_TAG = "ProgressIndicatorView";

    private static final float ANIMATE_TO = 360.0f;
    private static final float ANIMATE_FROM = 0.0f;

    private static final long DEFAULT_VISIBILITY_ANIMATION_DURATION = 500; // ms

    /**
     * Time a full fade from hidden to shown, or back, takes; partial fades use a share of it.
     */
    private long mVisibilityDuration = DEFAULT_VISIBILITY_ANIMATION_DURATION;
    /**
     * Set by showDelayed and hideDelayed (show and hide pass 0), and still in force for later
     * showNow and hideNow calls.
     */
    private long mVisibilityDelay = 0; // ms

    private static final long DEFAULT_ANIMATION_DURATION = 500; // ms

    /**
     * Visibility fraction, 0 for hidden and 1 for shown, written by the value animator on each
     * frame.
     */
    private float mProgressAnimationState = 0;

    private Animator mProgressRotationAnimator;
    private ObjectAnimator mProgressAnimator;
    private ValueAnimator mProgressValueAnimator;

    public ProgressIndicatorView(Context context, int color) {
        super(context);
        initateDefaults();
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initateDefaults();
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initateDefaults();
    }

    private void setProgressVisibility(int visibility) {

        MyLog.v(LOG_TAG, "setNoAlertsVisibility()");

        // rotation
        if (visibility == View.VISIBLE) {
            if (!mProgressRotationAnimator.isStarted()) {
                mProgressRotationAnimator.start();
            }
        } else {
            if (mProgressRotationAnimator.isStarted()) {
                mProgressRotationAnimator.cancel();
            }
        }

        // visibility
        float toState;

        if (visibility == View.VISIBLE) {
            toState = 1;
        } else {
            toState = 0;
        }

        // Duration is the remaining distance between the current state and toState
        // multiplied by mVisibilityDuration.
        int duration;
        // For example, with 500 ms and a state of 0.4, showing takes (1 - 0.4) * 500 = 300 ms and
        // hiding takes 0.4 * 500 = 200 ms.
        if (visibility == View.VISIBLE) {
            duration = (int) ((1 - mProgressAnimationState) * mVisibilityDuration);
        } else {
            duration = (int) (mProgressAnimationState * mVisibilityDuration);
        }

        // The earlier state and alpha animators are cancelled so an older fade cannot keep writing
        // state or alpha against the new one.
        if (mProgressValueAnimator != null) {
            mProgressValueAnimator.cancel();
        }

        mProgressValueAnimator = ObjectAnimator.ofFloat(mProgressAnimationState, toState, toState);
        mProgressValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgressAnimationState = ((Float) animation.getAnimatedValue());
            }
        });

        // animation duration depends on visibility animation duration
        mProgressValueAnimator.setDuration(duration);
        mProgressValueAnimator.start();

        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }

        int secondVisibility;

        // Once fully faded out, the view becomes INVISIBLE, which keeps its layout space.
        if (toState == 0) {
            secondVisibility = View.INVISIBLE;
        } else {
            secondVisibility = View.VISIBLE;
        }

        // Animates alpha from the current state to toState, then applies secondVisibility
        mProgressAnimator = AnimationHelper.animateAlpha(this, mProgressAnimationState, toState, 0, 0, secondVisibility,
                duration, (int) mVisibilityDelay);
    }

    /**
     * Order matters here: setProgressVisibility uses the rotation animator, so the animator must
     * be built before hideNow runs.
     */
    private void initateDefaults() {

        MyLog.v(LOG_TAG, "initiate()");

        initateGraphics();
        setRotationDuration(DEFAULT_ANIMATION_DURATION);
        hideNow();
    }

    private void initateGraphics() {

        MyLog.v(LOG_TAG, "initateGraphics()");

        this.setImageResource(R.drawable.progress_indicator);
    }

    private ObjectAnimator initiateRotationAnimation(View view, long duration) {

        MyLog.v(LOG_TAG, "initiateRotationAnimation()");

        // A linear interpolator with restart repeat gives a constant-speed spin with no slowdown
        // at each turn.
        ObjectAnimator rotationObjectAnimator = ObjectAnimator.ofFloat(view, "rotation", ANIMATE_FROM, ANIMATE_TO);

        rotationObjectAnimator.setDuration(duration);
        rotationObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationObjectAnimator.setInterpolator(new LinearInterpolator());

        return rotationObjectAnimator;
    }

    public void show() {

        MyLog.v(LOG_TAG, "show()");

        showDelayed(0);
    }

    public void showNow() {

        MyLog.v(LOG_TAG, "showNow()");

        // Setting the state to 1 first makes the computed fade duration 0, so the view appears
        // with no fade time; hideNow does the same with 0.
        mProgressAnimationState = 1;
        setProgressVisibility(View.VISIBLE);
    }

    public void showDelayed(long delay) {

        MyLog.v(LOG_TAG, "showDelayed()");

        mVisibilityDelay = delay;
        setProgressVisibility(View.VISIBLE);
    }

    public void hide() {

        MyLog.v(LOG_TAG, "hide()");

        hideDelayed(0);
    }

    public void hideNow() {

        MyLog.v(LOG_TAG, "hideNow()");

        mProgressAnimationState = 0;
        setProgressVisibility(View.INVISIBLE);
    }

    public void hideDelayed(long delay) {

        MyLog.v(LOG_TAG, "hideDelayed()");

        mVisibilityDelay = delay;
        setProgressVisibility(View.INVISIBLE);
    }

    /**
     * Sets rotation duration
     * 
     * @param duration Duration for one rotation in ms.
     */
    public void setRotationDuration(long duration) {

        MyLog.v(LOG_TAG, "setRotationDuration()");

        // Builds a new animator. A running spin carries on with it; otherwise the next show starts it.
        boolean wasStarted = mProgressRotationAnimator != null && mProgressRotationAnimator.isStarted();
        if (wasStarted) {
            mProgressRotationAnimator.cancel();
        }
        mProgressRotationAnimator = initiateRotationAnimation(this, duration);
        if (wasStarted) {
            mProgressRotationAnimator.start();
        }
    }

    /**
     * Sets visibility animation duration.
     * 
     * @param duration Duration for visibility animation (in ms).
     */
    public void setVisibilityDuration(long duration) {
        MyLog.v(LOG_TAG, "setVisibilityDuration()");
        // This only affects fades started afterwards.
        mVisibilityDuration = duration;
    }

}
