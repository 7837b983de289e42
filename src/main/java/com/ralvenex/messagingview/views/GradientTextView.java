package com.ralvenex.messagingview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This is an extension of {@link android.widget.TextView} that display an alpha-gradient when the current text is actually longer
 * than the visible space.
 *
 */
public class GradientTextView extends TextView {

    private static final int NOT_SET = -1;

    private int mCurrentHeight = NOT_SET;
    private int mCurrentLineCount = NOT_SET;
    private int mCurrentMaxLine = NOT_SET;
    private Shader mShader;

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // if the maximum number of line has changed, the number of line or the height of the TextView has changed, recompute shader. Otherwise, use existing shader
        if (mCurrentHeight != getHeight() || mCurrentLineCount != getLineCount() || mCurrentMaxLine != getMaxLines()) {
            mCurrentLineCount = getLineCount();
            mCurrentMaxLine = getMaxLines();
            mCurrentHeight = getHeight();
            if (mCurrentLineCount > mCurrentMaxLine) {
                // With height 120 and 3 max lines, lineHeight is 40, so the gradient spans y 80 to
                // 120 and fades only the last visible line.
                int lineHeight = mCurrentHeight / mCurrentMaxLine;
                int shaderHeight = mCurrentHeight - lineHeight;
                int color = getCurrentTextColor();
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                // The text color's own alpha is dropped: the gradient runs from fully opaque to
                // fully transparent.
                mShader = new LinearGradient(0, shaderHeight, 0, mCurrentHeight, Color.argb(255, red, green, blue), Color.argb(0, red, green, blue),
                        Shader.TileMode.CLAMP);
            } else {
                mShader = null;
            }
            // A null shader restores plain text color drawing.
            getPaint().setShader(mShader);
        }

        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        //Reset the number of lines, because if the string is changed, you can have the same number of lines in UI, but with a different text.
        mCurrentLineCount = NOT_SET;
        super.setText(text, type);
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Forces the shader to be recomputed on the next draw.
        mCurrentMaxLine = NOT_SET;
        super.setMaxLines(maxlines);
    }
}
