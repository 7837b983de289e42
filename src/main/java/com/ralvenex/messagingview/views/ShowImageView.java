/*
 * Draws a set of bitmaps, each placed at its own coordinates, as one composite image scaled so
 * that the height of their bounding box fills the view's height. addGraphics wraps each bitmap
 * with its position in a TableImageObject, appends it to a TableImage and requests a layout.
 * onMeasure derives the bounding box, the matching width and the scale factor, and onDraw scales
 * and shifts the canvas so that the box's top-left corner lands at the view origin. clearGraphics
 * recycles every bitmap and empties the set, and the listener is told whenever the view's size
 * changes.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.OnImageReadyListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows a set of bitmaps, each at its own position, scaled to the
 * height of this view.
 */

public class ShowImageView extends View {

    public final static float SCALEFACTOR_MIN = 0.1f;
    public final static float SCALEFACTOR_MAX = 5.0f;
    public final static float SCALEFACTOR_DEFAULT = 1.0f;

    private final boolean mSettingShowLayout = false;

    private Paint mPaint;
    /**
     * Set only in onMeasure and used by onDraw, so drawing uses the scale from the last measure
     * pass.
     */
    private float mScaleFactor;
    private TableImage mTableImage;
    private OnImageReadyListener mOnImageReadyListener;

    public ShowImageView(Context context) {
        super(context);
        initView(context);
    }

    public ShowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnImageReadyListener(OnImageReadyListener onImageReadyListener) {
        mOnImageReadyListener = onImageReadyListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the spec sizes are read; the spec modes are ignored.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width = mTableImage.getWidth();
        int height = mTableImage.getHeight();

        int optWidth;

        // E.g. a bounding box of 200 x 50 with a desired height of 100 gives a width of 400 and,
        // below, a scale of 2.0.
        if (width == 0 || height == 0) {
            // if widthwise and heightwise bitmap measurement is 0 then take given desired width
            optWidth = desiredWidth;
        } else {
            // take the height and calculate the matching width
            optWidth = desiredHeight * mTableImage.getWidth() / mTableImage.getHeight();
        }

        if (height > 0) {
            mScaleFactor = (float) desiredHeight / mTableImage.getHeight();
        } else {
            mScaleFactor = 1.0f;
        }

        // With no bitmaps the view takes no space at all.
        if (mTableImage.size() != 0) {
            setMeasuredDimension(optWidth, desiredHeight);
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The translate comes after the scale, so it shifts in bitmap units, e.g. a box starting
        // at (30, 10) is moved so that this point draws at the origin.
        canvas.scale(mScaleFactor, mScaleFactor);
        canvas.translate(-mTableImage.getLeft(), -mTableImage.getTop());
        mTableImage.draw(canvas);
        canvas.restore();

    }

    /**
     * Initializes this view.
     */
    private void initView(Context context) {
        mPaint = new Paint();
        mTableImage = new TableImage();
    }

    /**
     * A null bitmap is logged and ignored, so the stored objects always hold a bitmap when added.
     */
    public void addGraphics(Bitmap bitmap, int left, int top) {

        if (bitmap == null) {
            Trace.verbose("addGraphics: Given bitmap is null!");
            return;
        }

        TableImageObject tableImageObject = new TableImageObject(bitmap, left, top);
        mTableImage.add(tableImageObject);

        // relayout the View
        requestLayout();
    }

    /**
     * The bitmaps are recycled before the list is emptied, so callers must not reuse bitmaps they
     * passed in. Only a redraw is requested, so the measured size stays as it is until a later
     * layout pass.
     */
    public void clearGraphics() {
        mTableImage.recycle();
        mTableImage.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Fires on every size change, including the first layout, so the listener learns when the
        // scaled image has a size.
        if (mOnImageReadyListener != null) {
            mOnImageReadyListener.onImageReady();
        }
    }

    /**
     * Holds one bitmap with its offset; width and height are read from the bitmap once, at
     * construction.
     */
    class TableImageObject {

        private final Paint mPaint;
        private int mWidth;
        private int mHeight;
        private int mLeft;
        private int mTop;
        private Bitmap mBitmap;

        public TableImageObject(Bitmap bitmap, int left, int top) {
            mBitmap = bitmap;
            if (bitmap != null) {
                mWidth = bitmap.getWidth();
                mHeight = bitmap.getHeight();
                mLeft = left;
                mTop = top;
            }

            mPaint = new Paint();
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getLeft() {
            return mLeft;
        }

        public int getTop() {
            return mTop;
        }

        /**
         * After this the bitmap reference is null, so draw must not run; clearGraphics empties the
         * list straight after recycling.
         */
        public void recycle() {
            mBitmap.recycle();
            mBitmap = null;
        }

        public void draw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, mLeft, mTop, mPaint);
        }
    };

    /**
     * Computes the bounding box of all objects on every call by scanning the list; an empty list
     * gives 0 for every edge.
     */
    class TableImage {

        private final List<TableImageObject> mTableImageObjects;

        public TableImage() {
            mTableImageObjects = new ArrayList<TableImageObject>();
        }

        public void add(TableImageObject obj) {
            mTableImageObjects.add(obj);
        }

        public void clear() {
            mTableImageObjects.clear();
        }

        public int size() {
            return mTableImageObjects.size();
        }

        public int getLeft() {

            // The first object seeds the minimum, so that coordinates are not compared with the
            // initial 0, e.g. lefts 40 and 25 give 25, not 0.
            int left = 0;
            int index = 0;

            Iterator<TableImageObject> it = mTableImageObjects.iterator();

            while (it.hasNext()) {
                TableImageObject tableImageObject = it.next();
                if (index == 0) {
                    left = tableImageObject.getLeft();
                } else {
                    int curTabLeft = tableImageObject.getLeft();
                    if (curTabLeft < left) {
                        left = curTabLeft;
                    }
                }
                index++;
            }

            return left;
        }

        public int getRight() {

            int right = 0;
            int index = 0;

            Iterator<TableImageObject> it = mTableImageObjects.iterator();

            while (it.hasNext()) {
                TableImageObject tableImageObject = it.next();
                if (index == 0) {
                    right = tableImageObject.getLeft() + tableImageObject.getWidth();
                } else {
                    int curTabRight = tableImageObject.getLeft() + tableImageObject.getWidth();
                    if (right < curTabRight) {
                        right = curTabRight;
                    }
                }
                index++;
            }

            return right;
        }

        public int getTop() {

            int top = 0;
            int index = 0;

            Iterator<TableImageObject> it = mTableImageObjects.iterator();

            while (it.hasNext()) {
                TableImageObject tableImageObject = it.next();
                if (index == 0) {
                    top = tableImageObject.getTop();
                } else {
                    int curTabTop = tableImageObject.getTop();
                    if (curTabTop < top) {
                        top = curTabTop;
                    }
                }
                index++;
            }

            return top;
        }

        public int getBottom() {

            int bottom = 0;
            int index = 0;

            Iterator<TableImageObject> it = mTableImageObjects.iterator();

            while (it.hasNext()) {
                TableImageObject tableImageObject = it.next();
                if (index == 0) {
                    bottom = tableImageObject.getTop() + tableImageObject.getHeight();
                } else {
                    int curTabTopeight = tableImageObject.getTop() + tableImageObject.getHeight();
                    if (curTabTopeight > bottom) {
                        bottom = curTabTopeight;
                    }
                }
                index++;
            }

            return bottom;
        }

        /**
         * E.g. one bitmap at top 10 with height 50 and another at top 30 with height 40 give
         * bottom 70, top 10 and height 60.
         */
        public int getHeight() {
            return getBottom() - getTop();
        }

        public int getWidth() {
            return getRight() - getLeft();
        }

        public void recycle() {
            Iterator<TableImageObject> it = mTableImageObjects.iterator();

            while (it.hasNext()) {
                TableImageObject tableImageObject = it.next();
                tableImageObject.recycle();
            }

        }

        /**
         * Draws in insertion order, so later bitmaps cover earlier ones where they overlap.
         */
        public void draw(Canvas canvas) {

            Iterator<TableImageObject> it = mTableImageObjects.iterator();

            while (it.hasNext()) {
                TableImageObject tableImageObject = it.next();
                tableImageObject.draw(canvas);
            }
        }
    }
}
