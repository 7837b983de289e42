/*
 * Button tied to a UspImOption that, for acknowledge type 1 or 2, draws its own accept or reject
 * icon beside centred text instead of the default button drawing. The showAllOptions flag is only
 * stored and returned here for callers.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

public class ImOptionStateButton extends Button {
    private UspImOption mUspImOption;
    private boolean mShowAllOptions;

    public ImOptionStateButton(Context context) {
        super(context);
    }

    public ImOptionStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImOptionStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUspImOption(UspImOption uspImOption) {
        mUspImOption = uspImOption;
    }

    public UspImOption getUspImOption() {
        return mUspImOption;
    }

    public void setShowAllOptions(boolean showAllOptions) {
        this.mShowAllOptions = showAllOptions;
    }

    public boolean getShowAllOptions() {
        return this.mShowAllOptions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no option or any other acknowledge type, the default Button drawing runs; a
        // recognised type draws the icon and text itself and returns without calling super.onDraw.
        if (mUspImOption != null) {
            Bitmap bmp = null;
            // acknowledge type 1 is accept, 2 is reject
            switch (mUspImOption.getAcknowledgeType()) {
                case 1:
                    // The bitmap is rendered again from the vector resource on every draw.
                    bmp = getBitmapFromVector(getContext(), R.drawable.ic_accept_iso);
                    break;
                case 2:
                    bmp = getBitmapFromVector(getContext(), R.drawable.ic_reject_iso);
                    break;
            }

            if (bmp != null) {
                // Example: width 200, text 80 px wide, compound padding 8, icon 24 px wide:
                // distance 40 and padding 4, so the icon is drawn at x 100-40-24+4 = 40 and the
                // text at x 60+12+4 = 76.
                float distance = getPaint().measureText(getText().toString()) / 2;
                int padding = getCompoundDrawablePadding() / 2;
                int bmpWidth = bmp.getWidth();
                int bmpHeightHalf = bmp.getHeight() / 2;
                float widthHalf = getWidth() / 2;
                float heightHalf = getHeight() / 2;
                canvas.drawBitmap(bmp, (widthHalf - distance) - bmpWidth + padding, (heightHalf - bmpHeightHalf), null);

                Paint.FontMetrics metrics = getPaint().getFontMetrics();
                float height = metrics.descent - metrics.ascent;
                float start = (widthHalf - distance);
                float bitmapHalf = (float) (bmpWidth / 2);

                // Half the view height plus a quarter of the font height is used as the baseline,
                // placing the text roughly in the vertical middle.
                canvas.drawText(getText().toString(), start + bitmapHalf + padding, heightHalf + (height / 4), getPaint());
                return;
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Renders a drawable into a square ARGB_8888 bitmap whose side is the larger intrinsic
     * dimension; the drawable keeps its own size at the top-left, so a 24x16 icon gives a 24x24
     * bitmap with its bottom 8 rows transparent.
     */
    public static Bitmap getBitmapFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        int vdW = vectorDrawable.getIntrinsicWidth();
        int vdH = vectorDrawable.getIntrinsicHeight();

        Bitmap bitmap;

        if (vdW >= vdH) {
            bitmap = Bitmap.createBitmap(vdW, vdW, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(vdH, vdH, Bitmap.Config.ARGB_8888);
        }

        Canvas myCanvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        vectorDrawable.draw(myCanvas);

        return bitmap;
    }

}
