/*
 * Adds a yFraction property that expresses the vertical translation as a fraction of the view's
 * own height. The setter keeps the requested fraction and, if the view has no height yet,
 * registers a one-shot pre-draw listener that reapplies it once the height is known.
 */
package com.ralvenex.unite.axess.fragments.bases;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout {

    /**
     * Last requested fraction, read again by the pre-draw listener.
     */
    private float mYFraction;
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener = null;

    public SlidingRelativeLayout(Context context) {
        super(context);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public float getYFraction() {
        if(getHeight() == 0) {
            // Returning 0 before layout avoids dividing by a zero height.
            return 0;
        }
        else {
            // A height of 400 with translationY 200 gives 0.5.
            return getTranslationY() / getHeight();
        }
    }

    public void setYFraction(float fraction) {
        mYFraction = fraction;
        if(getHeight() == 0) {
            // Not laid out yet; apply the fraction right before the first draw
            if (mPreDrawListener == null) {
                // Only one listener is added; later calls before layout just overwrite mYFraction,
                // so the newest fraction wins.
                mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
                        setYFraction(mYFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
            }
        }
        else {
            // A fraction of -1 on a 300 px high view moves it up 300 px, fully out of its own
            // bounds.
            setTranslationY(getHeight() * mYFraction);
        }
    }


}
