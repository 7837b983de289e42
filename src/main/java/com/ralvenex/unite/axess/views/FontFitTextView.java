/*
 * Squeezes this TextView's text horizontally so that a line wider than the view fits its width.
 * The text width is measured whenever the text changes, and the view width is recorded whenever
 * the size changes. Either event recomputes the horizontal text scale from the two stored widths,
 * so the result is the same whichever event arrives first.
 */
package com.ralvenex.unite.axess.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvenex.unite.utilities.MyLog;

public class FontFitTextView extends TextView {

    private static final String LOG_TAG = "FontFitTextView";

    private static final float SCALE_FACTOR = 0.96f;

    /**
     * Zero means the view's width is not known yet, which blocks any scaling.
     */
    private float mWidth = 0;
    private float mTextWidth;

    public FontFitTextView(Context context) {
        super(context);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The text is only ever shrunk, and only when both widths are known and the text is wider. For
     * example, 250 px text in a 200 px view gives 200 / 250 * 0.96 = 0.768.
     */
    private void updateTextSize() {

        MyLog.v(LOG_TAG, "updateTextSize()");

        // NOTE: text width is zero if view is not initiated
        if (mTextWidth > 0 && mTextWidth > mWidth && mWidth != 0) {

            // SCALE_FACTOR is used as failover factor in case some letters are cropped
            setTextScaleX(mWidth / mTextWidth * SCALE_FACTOR);
        }
    }

    private float getTextWidth(String text) {

        MyLog.v(LOG_TAG, "getTextWidth()");

        // NOTE: onTextChanged is called before onSizeChanged so we must use other method for text width calculation
        Rect bound = new Rect();

        TextPaint textPaint = this.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bound);

        return bound.width();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        String newText = text.toString();

        if (newText != null) {
            // The scale is reset first so the paint measures the new text at its natural width,
            // not squeezed by an earlier scale.
            setTextScaleX(1f);
            mTextWidth = getTextWidth(newText);
            updateTextSize();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        MyLog.v(LOG_TAG, "onSizeChanged() width: " + w);

        float newWidth = w;

        // Changes to the height alone do not affect the fit, so they are ignored.
        if (mWidth != newWidth) {
            mWidth = newWidth;
            updateTextSize();
        }
    }
}
