/*
 * Shows adapter-supplied OverlayItem views as a stack in which the last child is the top item and
 * lower items are drawn slightly smaller. Children are rebuilt in onLayout only when the data
 * changed, and they are then repositioned on every layout pass. Touch input runs down, move, then
 * up. A move locks a swipe axis and stores mOffset, and positionItems shifts the top child by that
 * amount. On release the gesture becomes a click, a remove animation that ends in onSwipe, or a
 * snap back. Three ValueAnimators request a layout on every frame. startAddAnimation and
 * startRemoveAnimation read sizes cached by getCurrentHeightPx, so that method must have run
 * first; onLayout runs it after a rebuild when a listener is set.
 */
package com.ralvenex.messagingview.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.OnNotificationActionListener;
import com.ralvenex.messagingview.overlay.OverlayItem;

/**
 * The NotificationBarAdapterView represents a notification bar containing
 * multiple views in a stacked layout. The adapter is used to populate its children.
 * The top item can be swiped away or clicked. A listener will be notified. If the item
 * is swiped away the listener is notified only after the swipe animation has finished.
 */
public class NotificationBarAdapterView extends AdapterView<Adapter> {

    private static final String LOG_TAG = "NotificationBarAdapterView";
    // Constants
    private static final int MAX_CLICK_DURATION_MS = 500;
    /**
     * Vertical step in px between stacked children; getCurrentHeightPx also adds it once per extra
     * child.
     */
    private static final int ITEM_Y_OFFSET_PX = 10;
    /**
     * Raw-pixel threshold: a release closer than this on both axes can count as a click, and a
     * release farther than this (upward or sideways) can count as a swipe.
     */
    private static final int MIN_DRAG_DISTANCE = 15;
    /**
     * Shrink per stack level below the top, e.g. with 3 items the bottom one is drawn at 1 - 2 *
     * 0.05 = 0.9.
     */
    private static final float SCALE_DOWN_FACTOR = 0.05F;
    private static final int ANIMATION_DURATION_MS = 400;
    /**
     * A swipe must last strictly between MIN_SWIPE_DURATION and MAX_SWIPE_DURATION ms; anything
     * slower or faster snaps back instead.
     */
    private static final int MIN_SWIPE_DURATION = 100;
    private static final int MAX_SWIPE_DURATION = 1000;
    // UI specific attributes
    private Adapter mAdapter;
    private DataSetObserver mDataSetObserver;
    /**
     * Written only by getCurrentHeightPx; the add animation and a vertical remove use it as the
     * distance to travel.
     */
    private int mTotalHeight;
    private int mTotalWidth;

    // Touch Property Fields
    /**
     * The x position when an action down on the notification bar occurred.
     */
    private int mDownPosX = 0;
    /**
     * The y position when an action down on the notification bar occurred.
     */
    private int mDownPosY = 0;
    /**
     * The start time of an action down on the notification bar.
     */
    private long mDownStartTime = 0;
    /**
     * View-local touch start, used by processActionMove; mDownPosX/mDownPosY hold raw screen
     * coordinates, used by processActionUp.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    /**
     * Distance the top item should be moved
     */
    private int mOffset = 0;
    /**
     * Holds a SwipeDirection constant and is reset at ACTION_DOWN and when the remove or abort
     * animation ends, so positionItems keeps applying the animated value on the same axis until
     * then.
     */
    private int mSwipeDirection = 0;

    /**
     * Each animator produces int pixel offsets for the top child; positionItems reads the current
     * value of whichever one is running.
     */
    private ValueAnimator mAddAnim;
    private ValueAnimator mRemoveAnim;
    private ValueAnimator mAbortAnim;

    /**
     * May be null; each call site checks it before notifying about a click, a finished swipe or a
     * new height.
     */
    private OnNotificationActionListener mOnNotificationActionListener;

    /**
     * Starts true so that the first layout with an adapter builds the children;
     * notifyDataSetChanged sets it again.
     */
    private boolean mRedrawLayout = true;

    public NotificationBarAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The 0..0 range is replaced through setIntValues just before every start.
        mAddAnim = ValueAnimator.ofInt(0, 0);
        mAddAnim.setDuration(ANIMATION_DURATION_MS);
        mAddAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onAnimationUpdated(animation);
            }
        });

        mRemoveAnim = ValueAnimator.ofInt(0, 0);
        mRemoveAnim.setDuration(ANIMATION_DURATION_MS);
        mRemoveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onAnimationUpdated(animation);
            }
        });
        // Only the end callback is used; a cancel leaves mSwipeDirection and the listener
        // untouched.
        mRemoveAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onRemoveAnimationEnded();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        mAbortAnim = ValueAnimator.ofInt(0, 0);
        mAbortAnim.setDuration(ANIMATION_DURATION_MS);
        mAbortAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onAnimationUpdated(animation);
            }
        });
        mAbortAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAbortAnimationEnded();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Sets the listener notified about clicks, swipes and height updates.
     *
     * @param listener the listener to notify
     */
    public void setOnNotificationActionListener(OnNotificationActionListener listener) {
        mOnNotificationActionListener = listener;
    }

    /**
     * Each frame requests a layout, so onLayout calls positionItems, which reads the new animated
     * value.
     */
    void onAnimationUpdated(ValueAnimator animation) {
        requestLayout();
    }

    /**
     * The listener hears of the swipe only after the item has moved off screen; clearing the
     * direction stops positionItems from shifting the top child afterwards.
     */
    void onRemoveAnimationEnded() {
        if (mOnNotificationActionListener != null) {
            mOnNotificationActionListener.onSwipe();
        }
        mSwipeDirection = SwipeDirection.NOT_DEFINED;
    }

    void onAbortAnimationEnded() {
        mSwipeDirection = SwipeDirection.NOT_DEFINED;
    }

    //
    // ------------------------- DATA MANAGEMENT -------------------------
    //

    /**
     * Gets notified when the data set changed.
     */
    private void notifyDataSetChanged() {
        // With no adapter only a layout is requested, and onLayout then returns early.
        if (mAdapter != null) {
            mRedrawLayout = true;
        }
        requestLayout();
    }

    /**
     * Sets the adapter providing the children.
     *
     * @param adapter The adapter used to fill the notification bar.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches from the old adapter so that its changes no longer trigger a rebuild here.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;

        if (mAdapter == null) {
            return;
        }

        // One observer is created and reused for every later adapter.
        if (mDataSetObserver == null) {
            mDataSetObserver = new NotificationDataSetObserver();
        }

        mAdapter.registerDataSetObserver(mDataSetObserver);
        // This does not set mRedrawLayout, so the children are rebuilt only if the flag is still
        // set or the new adapter reports a change.
        requestLayout();
    }

    /**
     * Gets the currently used Adapter or NULL if no adapter has been set yet.
     *
     * @return The used adapter, or null if no adapter was set yet.
     */
    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * This operation is not supported!
     */
    @Override
    public View getSelectedView() {
        // not supported
        return null;
    }

    /**
     * This operation is not supported!
     */
    @Override
    public void setSelection(int position) {
        // not supported
        Trace.error("%s: Operation 'setSelection' is not supported", LOG_TAG);
    }

    //
    // ------------------------- MEASUREMENT -------------------------
    //

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mAdapter == null) {
            return;
        }

        // Rebuilds from scratch: all children are removed and each adapter view is fetched with a
        // null convertView. Views that are not OverlayItem are skipped, so a child's index can
        // differ from the adapter position stored in its tag.
        if (mRedrawLayout) {
            mRedrawLayout = false;
            removeAllViewsInLayout();

            final int count = mAdapter.getCount();
            for (int index = 0; index < count; index++) {
                final View child = mAdapter.getView(index, null, this);
                if (child instanceof OverlayItem) {
                    child.setTag(index);
                    addAndMeasureChild(child);
                } else {
                    Trace.error("%s: Can't add non-overlay view to notification bar.", LOG_TAG);
                }
            }

            // After a rebuild the listener gets the new stack height; this call also caches
            // mTotalHeight and mTotalWidth for the animations.
            if (mOnNotificationActionListener != null) {
                mOnNotificationActionListener.onViewHeightUpdate(getCurrentHeightPx());
            }
        }

        // Runs on every pass, including every animation frame, not only after a rebuild.
        positionItems();

        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (mAdapter == null) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // Base scale is 1 - (count - 1 - position) * 0.05, using the adapter count and the tag
        // position, e.g. count 3 gives 0.9, 0.95 and 1.0.
        final int count = mAdapter.getCount();

        // Relies on the Integer tag set in onLayout.
        final int position = (Integer) child.getTag();
        final int x = child.getLeft();
        final int y = child.getTop();
        final int childWidth = child.getWidth();
        final int childHeight = child.getHeight();
        final int halfWidth = childWidth / 2;
        final int halfHeight = childHeight / 2;
        // Items below the top one are drawn smaller the deeper they lie in the stack
        float scaleFactor = 1.0F - (((count - 1 - position) * SCALE_DOWN_FACTOR));

        // For lower items, fraction f becomes 0.05 * f - 0.05, so subtracting it adds 0.05 * (1 -
        // f). At rest f is 1 and nothing changes. During an add f goes 0 to 1, so each item starts
        // one level larger and shrinks into place. During a remove f runs 1 to 0, growing each
        // item toward the next level up; e.g. position 1 of 3 halfway through a remove is 0.95 +
        // 0.025 = 0.975.
        if (position != count - 1) {
            float fraction = 0.0F;

            if (mAddAnim.isRunning()) {
                fraction = mAddAnim.getAnimatedFraction();
            } else if (mRemoveAnim.isRunning()) {
                fraction = mRemoveAnim.getAnimatedFraction();
                fraction = 1.0F - fraction;
            } else if (mAbortAnim.isRunning()) {
                fraction = 1.0F;
            } else {
                fraction = 1.0F;
            }

            fraction = (SCALE_DOWN_FACTOR * fraction) - SCALE_DOWN_FACTOR;
            scaleFactor -= fraction;
        }

        canvas.save();

        // Scaling about the child's centre keeps it centred on its slot while it shrinks.
        canvas.scale(scaleFactor, scaleFactor, x + halfWidth, y + halfHeight);

        super.drawChild(canvas, child, drawingTime);

        canvas.restore();

        return false;
    }

    private void addAndMeasureChild(final View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, -1, params, true);

        // The width spec is the view width with EXACTLY mode; the height spec 0 is UNSPECIFIED
        // mode, so the child chooses its own height.
        child.measure(getWidth() | MeasureSpec.EXACTLY, 0);
    }

    /**
     * Children are stacked from top 0, each 10 px lower than the previous one, and centred
     * horizontally. Only the last child is shifted, by mOffset plus the running animator's value,
     * along the swipe axis, or down from above while the add animation runs.
     */
    private void positionItems() {
        // If more than one animator were running, the add animator's value would win, then remove,
        // then abort.
        int af = 0;
        final int childCount = getChildCount();

        if (mAddAnim.isRunning()) {
            af = (Integer) mAddAnim.getAnimatedValue();
        } else if (mRemoveAnim.isRunning()) {
            af = (Integer) mRemoveAnim.getAnimatedValue();
        } else if (mAbortAnim.isRunning()) {
            af = (Integer) mAbortAnim.getAnimatedValue();
        }

        int top = 0;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            int left = (getWidth() - childWidth) / 2;

            int right = left + childWidth;
            int bottom = top + childHeight;

            // Check if we are handling the last child
            if (i == childCount - 1) {
                // The add animation forces a vertical shift whatever the direction, e.g. with
                // mTotalHeight 120 and three children the top child starts at 20 - 120 = -100 and
                // slides down to 20.
                if (SwipeDirection.VERTICAL == mSwipeDirection || mAddAnim.isRunning()) {
                    top += mOffset + af;
                    bottom += mOffset + af;
                } else if (SwipeDirection.HORIZONTAL == mSwipeDirection) {
                    left += mOffset + af;
                    right += mOffset + af;
                }
            }

            child.layout(left, top, right, bottom);
            // The shift for the last child changes only its own top, because the loop ends right
            // after it.
            top += ITEM_Y_OFFSET_PX;
        }
    }

    //
    // ------------------------ TOUCH INPUT HANDLING ------------------------
    //

    /**
     * Decides which swipe direction is considered.
     */
    private static final class SwipeDirection {
        static final int NOT_DEFINED = 0;
        static final int VERTICAL = 1;
        static final int HORIZONTAL = 2;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // While the stack is empty or any animation runs, events are not consumed, so the gesture
        // does not reach the move and up handlers here.
        if (getChildCount() == 0 || mRemoveAnim.isRunning() || mAddAnim.isRunning() || mAbortAnim.isRunning()) {
            return false;
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            processActionDown(ev);
            break;
        case MotionEvent.ACTION_UP:
            processActionUp(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            processActionMove(ev);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Stores both local and raw start points and clears any leftover drag; setPressed drives the
     * pressed state until release.
     */
    private void processActionDown(final MotionEvent ev) {
        mTouchStartY = (int) ev.getY();
        mTouchStartX = (int) ev.getX();
        mOffset = 0;
        mSwipeDirection = SwipeDirection.NOT_DEFINED;

        mDownPosX = (int) ev.getRawX();
        mDownPosY = (int) ev.getRawY();
        mDownStartTime = System.currentTimeMillis();

        setPressed(true);
    }

    private void processActionMove(final MotionEvent ev) {
        int x = (int) ev.getX() - mTouchStartX;
        int y = (int) ev.getY() - mTouchStartY;
        // The first move picks the axis: horizontal if |x| > |y|, otherwise vertical only when
        // dragging upward. A downward drag stays undefined and moves nothing. E.g. x = -5 and y =
        // -12 locks vertical with mOffset -12.
        switch (mSwipeDirection) {
        case SwipeDirection.NOT_DEFINED:
            if (Math.abs(x) > Math.abs(y)) {
                mSwipeDirection = SwipeDirection.HORIZONTAL;
                mOffset = x;
            } else {
                if (y < 0) {
                    mSwipeDirection = SwipeDirection.VERTICAL;
                    mOffset = y;
                }
            }
            break;
        case SwipeDirection.HORIZONTAL:
            mOffset = x;
            // Returning exactly to the start column unlocks the axis, so the next move can choose
            // again.
            if (mOffset == 0) {
                mSwipeDirection = SwipeDirection.NOT_DEFINED;
            }
            break;
        case SwipeDirection.VERTICAL:
            mOffset = y;
            // A vertical drag is clamped at 0 so the item cannot be pulled below its resting
            // place; reaching 0 unlocks the axis.
            if (mOffset > 0) {
                mOffset = 0;
            }
            if (mOffset == 0) {
                mSwipeDirection = SwipeDirection.NOT_DEFINED;
            }
            break;
        default:
            break;
        }

        requestLayout();
    }

    private void processActionUp(final MotionEvent ev) {
        if (getChildCount() == 0) {
            return;
        }

        // Raw deltas from ACTION_DOWN are used, e.g. a drag 80 px left in 300 ms locked
        // horizontally becomes a swipe, while the same drag in 1200 ms snaps back through the
        // abort animation.
        int upPosX = (int) (ev.getRawX() - mDownPosX);
        int upPosY = (int) (ev.getRawY() - mDownPosY);
        long upTime = System.currentTimeMillis() - mDownStartTime;

        // The checks run in order: click, then swipe in the direction the drag locked, otherwise
        // snap back. Both animations read mOffset before it is cleared below.
        if (hasClicked(upPosX, upPosY, upTime)) {
            if (mOnNotificationActionListener != null) {
                OverlayItem selectedItem = getTopOverlayItem();
                if (selectedItem != null) {
                    mOnNotificationActionListener.onClick(selectedItem);
                }
            }
        } else if (mSwipeDirection != SwipeDirection.NOT_DEFINED && hasSwipedUp(upPosX, upPosY, upTime)) {
            startRemoveAnimation();
        } else {
            if (mOffset != 0) {
                startAbortDragAnimation();
            }
        }

        // Clearing the offset is safe once an animation has started from it, because positionItems
        // then applies the animated value alone and the item stays where the finger left it.
        mOffset = 0;
        setPressed(false);
        requestLayout();
    }

    private boolean hasClicked(final int x, final int y, final long time) {
        return ((time < MAX_CLICK_DURATION_MS) && (Math.abs(x) < MIN_DRAG_DISTANCE) && (Math.abs(y) < MIN_DRAG_DISTANCE));
    }

    private boolean hasSwipedUp(final int x, final int y, final long time) {
        // True when the finger ended more than 15 px above its start or more than 15 px to either
        // side.
        boolean notHorizontalSwipe = (y < -MIN_DRAG_DISTANCE) || (Math.abs(x) > MIN_DRAG_DISTANCE);
        return ((time > MIN_SWIPE_DURATION) && (time < MAX_SWIPE_DURATION) && notHorizontalSwipe);
    }

    /**
     * Remeasures every child at the exact view width with unspecified height and adds 10 px per
     * extra child to the tallest, e.g. three children with tallest 80 give 100. With no children
     * it returns 0 and leaves the cached sizes unchanged.
     */
    public int getCurrentHeightPx() {
        final int count = getChildCount();
        if (count <= 0) {
            return 0;
        }

        final int width = getWidth();
        int height = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.EXACTLY | width, MeasureSpec.UNSPECIFIED);
            int h = child.getMeasuredHeight();
            if (h > height) {
                height = h;
            }
        }

        mTotalHeight = (height + ((count - 1) * ITEM_Y_OFFSET_PX));
        mTotalWidth = width;

        return mTotalHeight;
    }

    public void startAddAnimation() {
        // This runs from -mTotalHeight to 0, using the height from the last getCurrentHeightPx
        // call. positionItems applies it vertically to the top item.
        int n = (-mTotalHeight);
        mAddAnim.setIntValues(n, 0);
        mAddAnim.start();
    }

    private void startAbortDragAnimation() {
        // Eases the top child from its released offset back to 0 along the locked axis; the end
        // callback then clears the direction.
        mAbortAnim.setIntValues(mOffset, 0);
        mAbortAnim.start();
    }

    public void startRemoveAnimation() {
        // Vertical removes slide off the top by the cached height. Horizontal removes slide off by
        // the cached width, toward the left when the offset is 0 or negative and toward the right
        // otherwise. processActionUp calls this only once an axis is locked.
        if (mSwipeDirection == SwipeDirection.VERTICAL) {
            mRemoveAnim.setIntValues(mOffset, (-mTotalHeight));
        } else if (mSwipeDirection == SwipeDirection.HORIZONTAL) {
            mRemoveAnim.setIntValues(mOffset, mOffset <= 0 ? (-mTotalWidth) : mTotalWidth);
        }

        mRemoveAnim.start();
    }

    /**
     * @return the topmost overlay item. If none is visible <code>null</code> is returned.
     */
    private OverlayItem getTopOverlayItem() {
        // The last child is laid out and drawn last, so it is the top item the user sees and
        // touches.
        int childCount = getChildCount();
        if (childCount == 0) {
            return null;
        }
        int lastChildIndex = childCount - 1;

        View child = getChildAt(lastChildIndex);

        if (child instanceof OverlayItem) {
            return (OverlayItem) child;
        }
        Trace.error("%s: Notification bar containing non-overlay view. Can't be casted. Returning null instead.",
                LOG_TAG);
        return null;
    }

    /**
     * Forwards only onChanged; onInvalidated keeps the default behaviour.
     */
    private final class NotificationDataSetObserver extends DataSetObserver {
        /**
         * Called when the adapter's data set has changed.
         */
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    }
}
