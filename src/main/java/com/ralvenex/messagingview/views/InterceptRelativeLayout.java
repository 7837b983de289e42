/*
 * A RelativeLayout that reports the first vertical movement of each touch gesture to an optional
 * listener, whether the touch lands on a child or on the layout itself. onInterceptTouchEvent and
 * onTouchEvent both reset the start point on ACTION_DOWN and pass moves to handleMotionEvent, and
 * all three share mInitialY and mScrollDetected. Interception itself is left to the superclass, so
 * children still get their touches.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.ralvenex.messagingview.interfaces.OnScrollDownListener;

public class InterceptRelativeLayout extends RelativeLayout
{
    /**
     * Pixels the finger must move, up or down, before a scroll counts. From y=100, a move to 103
     * gives 3 and does not fire, while 104 does.
     */
    private static final int SCROLL_THRESHOLD_PX = 3;

    private OnScrollDownListener mOnScrollDownListener;
    private float mInitialY;
    private boolean mScrollDetected;

    public InterceptRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnScrollDownListener(OnScrollDownListener onScrollDownListener)
    {
        mOnScrollDownListener = onScrollDownListener;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            mInitialY = event.getY();
            mScrollDetected = false;
            handleMotionEvent(event);
            break;
        case MotionEvent.ACTION_MOVE:
            handleMotionEvent(event);
            break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            mInitialY = event.getY();
            mScrollDetected = false;
            // Returning true on down keeps the rest of the gesture's move events coming to this
            // view.
            return true;
        case MotionEvent.ACTION_MOVE:
            handleMotionEvent(event);
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    /**
     * Fires at most once per gesture, because the flag stays set until the next ACTION_DOWN clears
     * it.
     */
    void handleMotionEvent(MotionEvent event)
    {
        if ((mScrollDetected == false) && (Math.abs(event.getY()-mInitialY) > SCROLL_THRESHOLD_PX))
        {
            if (mOnScrollDownListener != null)
            {
                mOnScrollDownListener.onScrollDown();
            }
            mScrollDetected = true;
        }
    }
}
