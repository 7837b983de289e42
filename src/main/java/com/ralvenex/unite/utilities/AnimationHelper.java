package com.ralvenex.unite.utilities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * A set of useful animation workflows. Feel free to add more workflows.
 * We try to always introduce view and make them visible using animation,
 * we will keep them visible.
 * Do no make them gone in other place. Preferably do that from here.
 */
public final class AnimationHelper {
    /**
     * A constant to be multiplied to the view width. 10% excess is being assumed to be the
     * maximum margin for the view, so that a margin around it is not visible while the
     * translation is being performed.
     *
     * You can increase this to a bigger value for more margins around the view.
     */
    private static final float WIDTH_CORRECTION = 1.1f;
    /**
     * Pivot fraction for the centre of the view's own width or height.
     */
    private static final float HALFWAY = 0.5f;

    private static final String LOG_TAG = AnimationHelper.class.getSimpleName();

    private AnimationHelper() {}

    /**
     * @param aView The view to be made disappear
     * @param aDurationInMs The desired duration in miliseconds
     * @param aStartDelayInMs
     */
    public static void hideFadeOut(
            View aView,
            int aDurationInMs,
            int aStartDelayInMs)
            {
        // The view stays visible while it fades and only becomes INVISIBLE at the end, so it keeps
        // its place in the layout.
        animateAlpha(aView,
                1.0f, 0.0f,
                View.VISIBLE, View.VISIBLE, View.INVISIBLE,
                aDurationInMs,
                aStartDelayInMs);
          }

    /**
     * Util for animating a view from starting alpha to ending alpha in a certain duration given the duration
     * and given an offset
     *
     * @param aView The view to be faded out
     * @param aStartingAlpha
     * @param aTargetAlpha
     * @param aInitialVisibility To be set before starting, during
     * @param aStartVisibility To be set when animation starts
     * @param aEndVisibility To be set when animation ends
     * @param aDurationInMs The desired duration of the animation in miliseconds
     * @param aStartDelayInMs The delay of the animation in miliseconds
     * @return The animator object itself, maybe it can help to deregister later on?
     *
     */
    public static ObjectAnimator animateAlpha(
            View aView,
            float aStartingAlpha,
            float aTargetAlpha,
            int aInitialVisibility, int aStartVisibility, int aEndVisibility,
            int aDurationInMs, int aStartDelayInMs)
    {
        return animateAlphaObject(
                aView,
                aStartingAlpha,
                aTargetAlpha,
                aInitialVisibility, aStartVisibility, aEndVisibility,
                aDurationInMs, aStartDelayInMs);
    }

    /**
     * Visibility is applied at three points: the initial value at once, the start value when the
     * animation starts, and the end value when it ends. This lets a view be set up during the
     * start delay and then shown or hidden.
     */
    private static ObjectAnimator animateAlphaObject(
            final View aView,
            final float aStartAlpha,
            final float aEndAlpha,
            int aInitialVisibility,
            final int aStartVisibility,
            final int aEndVisibility,
            int aDurationInMs,
            int aStartDelayInMs)
    {

        // Applied at once, before any start delay has passed.
        aView.setVisibility(aInitialVisibility);
        ObjectAnimator lObjectAnimator = ObjectAnimator.ofFloat(
                aView,
                "alpha",
                aStartAlpha, aEndAlpha
                );
        lObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                aView.setVisibility(aStartVisibility);
                // Alpha is forced to the start value so the first frame does not flash the view's
                // previous alpha.
                aView.setAlpha(aStartAlpha);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                aView.setVisibility(aEndVisibility);
                aView.setAlpha(aEndAlpha);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel leaves the same final state as a normal end, so the view never stays
                // half-faded.
                aView.setVisibility(aEndVisibility);
                aView.setAlpha(aEndAlpha);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        lObjectAnimator.setStartDelay(aStartDelayInMs);
        lObjectAnimator.setDuration(aDurationInMs);
        lObjectAnimator.start();

        return lObjectAnimator;
    }

    /**
     * @param aView The view to be made appear
     * @param aDuration The desired duration in miliseconds
     */
    public static void showFadeIn(final View aView, int aDuration, int aStartDelayInMs)
    {
        // lets first make it invisible
        aView.setVisibility(View.INVISIBLE);
        // The view is INVISIBLE during the start delay; visibility switches only when the
        // animation starts.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                aView,
                "alpha",
                0.0f, 1.0f
                );
        alphaAnimator.setDuration(aDuration);
        alphaAnimator.setStartDelay(aStartDelayInMs);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha goes to 0 before the view is made visible, so no frame shows it at full
                // opacity.
                aView.setAlpha(0);
                aView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.start();
    }

    /**
     * Animates a scaling of a given view.
     * @param aView View to be animated.
     * @param aFromX Starting X scale.
     * @param aToX Ending X scale.
     * @param aPivotX X pivot.
     * @param aFromY Starting Y scale.
     * @param aToY Ending Y scale.
     * @param aPivotY Y pivot.
     * @param aDurationInMs Desired duration of animation in milliseconds.
     */
    public static void animateScale(
            View aView,
            float aFromX, float aToX, float aPivotX,
            float aFromY, float aToY, float aPivotY,
            int aDurationInMs)
    {
        // Pivots are fractions of the view's own size: 0.5 and 0.5 scale around its centre.
        final ScaleAnimation animation = new ScaleAnimation(
                aFromX, aToX,
                aFromY, aToY,
                Animation.RELATIVE_TO_SELF, aPivotX,
                Animation.RELATIVE_TO_SELF, aPivotY
                );
        animation.setDuration(aDurationInMs);
        // With fill-before, the first frame is applied before the animation starts running, so the
        // view does not show its unscaled size first.
        animation.setFillBefore(true);
        aView.setAnimation(animation);
        animation.start();
    }

    /**
     * @param aView The view to be translated
     * @param aFromX
     * @param aToX
     * @param aFromY
     * @param aToY
     * @param aDurationInMs
     * @param aStartoffsetInMs
     *
     */
    public static void animateTranslation(
            View aView,
            float aFromX,
            float aToX,
            float aFromY,
            float aToY,
            int aDurationInMs,
            int aStartoffsetInMs)
    {
        // Values are fractions of the parent's size, not pixels. For example, aFromX -1 and aToX 0
        // slide in one parent-width from the left.
        TranslateAnimation lTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, aFromX, Animation.RELATIVE_TO_PARENT, aToX,                   // from left to right. (0= left)
                Animation.RELATIVE_TO_PARENT, aFromY, Animation.RELATIVE_TO_PARENT, aToY);                   // from bottom to top (0=top)

        lTranslateAnimation.setDuration(aDurationInMs);
        lTranslateAnimation.setStartOffset(aStartoffsetInMs);
        // The from-position is applied before the start offset, so the view does not appear at its
        // final spot during the delay.
        lTranslateAnimation.setFillBefore(true);
        aView.setAnimation(lTranslateAnimation);
        lTranslateAnimation.start();
    }

    public static void translateInFromLeft(Context aContext, final View aView, int aDurationInMs, int aStartoffsetInMs) {
        MyLog.v(LOG_TAG, "translateInFromLeft()");

        // Screen width in pixels; the view starts this far, plus the correction margin, to the
        // left of its resting place.
        WindowManager lWindowManager = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
        Display lDisplay = lWindowManager.getDefaultDisplay();
        Point lPoint = new Point();
        lDisplay.getSize(lPoint);
        int width = lPoint.x;

        // The view is hidden until the animation starts, so it is not seen at its resting place
        // during the delay.
        aView.setVisibility(View.INVISIBLE);
        ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(
                aView,
                "translationX",
                (-1 * width * WIDTH_CORRECTION), 0f
                );
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setDuration(aDurationInMs);
        translateAnimation.setStartDelay(aStartoffsetInMs);
        translateAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                aView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                aView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                aView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        translateAnimation.start();
    }

    /**
     * Moves the {@code View} from one position to another position on the Y-axis.
     * The actual {@code View} position is shifted by a number of heights. A minus value means
     * moving upward.
     *
     * @param aView             The {@code View} which will be animated.
     * @param aMovePartFrom     The position movement begins. A fraction of the {@code View} height
     *                          is used.                The value must not be outside [0 ... 1].
     * @param aMovePartTo       The position when movement stops. A fraction of the {@code View}
     *                          height is used.
     *                          Can have positive and negative values. Outside values are allowed.
     * @param aFinalVisibility  The {@code View.visibility} after the animation ends.
     * @param aDurationInMs     The duration in milliseconds of the animation sequence.
     * @param aStartoffsetInMs  The time in milliseconds from the earliest point of the animation to
     *                          the
     *                          {@code View} starts to move.
     *
     * @return  An {@code ObjectAnimator} containing the animation for the {@code View}.
     */
    public static ObjectAnimator translateHeightDiff(final View aView,
                                                     final float aMovePartFrom,
                                                     final float aMovePartTo,
                                                     final int aFinalVisibility,
                                                     final long aDurationInMs,
                                                     final int aStartoffsetInMs) {

        MyLog.v(LOG_TAG, "translateHeightDiff()");

        // Height is 0 until the view has been laid out, and then the view does not move. With a
        // height of 200 px, fractions 0 to -1 move it from 0 to -200 px, which is upward.
        int lHeight = aView.getHeight();

        // Made visible before the animation is built, so it is shown for the whole start delay.
        aView.setVisibility(View.VISIBLE);

        ObjectAnimator lTranslateAnimation = ObjectAnimator.ofFloat(
                aView,
                "translationY",
                aMovePartFrom * lHeight, aMovePartTo * lHeight
        );

        lTranslateAnimation.setInterpolator(new AccelerateInterpolator());
        lTranslateAnimation.setDuration(aDurationInMs);
        lTranslateAnimation.setStartDelay(aStartoffsetInMs);
        lTranslateAnimation.start();
        lTranslateAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                aView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final visibility is applied on both end and cancel, so an interrupted move
                // still leaves the requested state.
                aView.setVisibility(aFinalVisibility);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                aView.setVisibility(aFinalVisibility);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return lTranslateAnimation;
    }

    // New animations conforming to new material style.

    public static Animation getShowFragmentAnimation(final long aDurationInMs,
                                                     final Animation.AnimationListener aAnimationListener) {
        // This supposes relative looking of the fragment.
        // To make fragment to come from beneath, vertical parameters are set as below.
        final Animation showFragment = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        // Y moves from one own-height below to the resting place; the decelerate interpolator
        // slows it on arrival.
        showFragment.setDuration(aDurationInMs);
        showFragment.setInterpolator(new DecelerateInterpolator());
        showFragment.setAnimationListener(aAnimationListener);

        return showFragment;
    }

    public static Animation getHideFragmentAnimation(final long aDurationInMs,
                                                     final Animation.AnimationListener aAnimationListener) {
        // This supposes relative looking of the fragment.
        // To make fragment go beneath bottom, vertical parameters are set as below.
        final Animation hideFragment = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        hideFragment.setDuration(aDurationInMs);
        // Accelerates downward from the resting place to one own-height below, the reverse of the
        // show animation.
        hideFragment.setInterpolator(new AccelerateInterpolator());
        hideFragment.setAnimationListener(aAnimationListener);

        return hideFragment;
    }

    public static AnimationSet getShowFragmentCenteredAnimation(final long aDurationInMs,
                                                                final Animation.AnimationListener aAnimationListener) {
        // Scales from nothing to full size around the view's centre.
        final Animation enlargeAnimation = new ScaleAnimation(
                0f, 1f,
                0f, 1f,
                Animation.RELATIVE_TO_SELF, HALFWAY,
                Animation.RELATIVE_TO_SELF, HALFWAY);

        enlargeAnimation.setDuration(aDurationInMs);
        enlargeAnimation.setInterpolator(new AccelerateInterpolator());
        // The listener sits only on the scale part; both parts share a duration, so its callbacks
        // mark the whole set.
        enlargeAnimation.setAnimationListener(aAnimationListener);

        final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(aDurationInMs);
        fadeIn.setInterpolator(new AccelerateInterpolator());

        // With false, each child keeps its own interpolator instead of one shared by the set.
        final AnimationSet expandAndShow = new AnimationSet(false);
        expandAndShow.addAnimation(enlargeAnimation);
        expandAndShow.addAnimation(fadeIn);

        return expandAndShow;
    }

    public static AnimationSet getHideFragmentCenteredAnimation(final long aDurationInMs,
                                                                final Animation.AnimationListener aAnimationListener) {
        final Animation shrinkAnimation = new ScaleAnimation(
                1f, 0f,
                1f, 0f,
                Animation.RELATIVE_TO_SELF, HALFWAY,
                Animation.RELATIVE_TO_SELF, HALFWAY);

        shrinkAnimation.setDuration(aDurationInMs);
        shrinkAnimation.setInterpolator(new AccelerateInterpolator());
        shrinkAnimation.setAnimationListener(aAnimationListener);

        final AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(aDurationInMs);
        fadeOut.setInterpolator(new AccelerateInterpolator());

        // With false, the children keep their own interpolators; the listener is on the shrink
        // part only.
        final AnimationSet hideAndContract = new AnimationSet(false);
        hideAndContract.addAnimation(shrinkAnimation);
        hideAndContract.addAnimation(fadeOut);

        return hideAndContract;
    }
}
