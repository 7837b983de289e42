package com.ralvenex.unite.axess.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvenex.unite.utilities.MyLog;

/**
 * This custom view contains a set of horizontally ordered ImageViews where the image is split equally
 * along the horizontal axis. This allows bitmaps wider than the maximum texture size to be drawn.
 */
public class CompoundImageView extends LinearLayout {

    // Max width of a single image part; wider bitmaps are split
    private static final int MAX_TEXTURE_SIZE = 2048;

    private static final String LOG_TAG = "CompoundImageView";

    public CompoundImageView(Context context) {
        super(context);
    }

    public CompoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds bitmaps to view.
     * The bitmap may be of any size - larger than MAX_TEXTURE_SIZE will be split into several ImageViews.
     *
     * @param bitmap Bitmap to add.
     */
    public void addBitmap(Bitmap bitmap) {

        MyLog.v(LOG_TAG, "addBitmap()");

        if (bitmap == null) {
            return;
        }

        addImageViewRecursive(bitmap);
    }

    /**
     * Halves the bitmap until every part is at most MAX_TEXTURE_SIZE wide, then adds the parts
     * left to right. Example: a bitmap 5000 wide splits into 2500 and 2500, then into four parts
     * of 1250.
     */
    void addImageViewRecursive(Bitmap bitmap) {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (MAX_TEXTURE_SIZE < bitmapWidth) {

            MyLog.i(LOG_TAG, "Splitting bitmap with dimensions " + bitmapHeight + " x " + bitmapWidth);

            int bitmapHalfedWidth = bitmapWidth / 2;

            addImageViewRecursive(Bitmap.createBitmap(bitmap, 0, 0, bitmapHalfedWidth, bitmapHeight));
            // The right part takes the remainder, so an odd width loses no column. For example,
            // 4097 splits into 2048 and 2049, and the 2049 part is split again.
            addImageViewRecursive(Bitmap.createBitmap(bitmap, bitmapHalfedWidth, 0, bitmapWidth - bitmapHalfedWidth,
                    bitmapHeight));
        } else {

            MyLog.i(LOG_TAG, "Adding bitmap with dimensions " + bitmapHeight + " x " + bitmapWidth);

            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(bitmap);
            // FIT_XY stretches each part to the row height without keeping its aspect ratio, so
            // the parts stay aligned edge to edge.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));

            this.addView(imageView);
        }
    }

    /**
     * Removes all bitmaps from view.
     */
    public void clearBitmaps() {
        this.removeAllViews();
    }
}
