package com.ralvenex.messagingview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvenex.messagingviewlib.R;

/**
 * Presents a visual status icon for a bitmask of problems.
 */
public class ProblemStatusView extends FrameLayout {

    /**
     * The displayed icon representing the highest priority problem.
     */
    private ImageView mIconImageView;

    /**
     * Bitmask containing all problems.
     */
    private int mProblemType = 0;

    // ------------------------- Constructors -------------------------
    //
    /**
     * {@inheritDoc}
     */
    public ProblemStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * {@inheritDoc}
     */
    public ProblemStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initializes this view.
     */
    void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated into this view itself, so the icon lookup below must come after
        // it.
        inflater.inflate(R.layout.view_connectivity_status, this);

        mIconImageView = (ImageView) findViewById(R.id.iconImageView);

        // Applying the initial mask of 0 starts the view with the icon hidden.
        setProblemType(mProblemType);
    }

    /**
     * Sets the problem bitmask and updates the icon.
     */
    public void setProblemType(final int problemType) {
        mProblemType = problemType;
        setIconFromProblemType(mProblemType);
    }

    public int getProblemType() {
        return mProblemType;

    }

    /**
     * Sets the appropriate background for the icon in the view.
     * <p>
     * Any bit in 0xdf shows the red icon; otherwise bit 0x20 shows the yellow icon;
     * without problems the icon is hidden.
     * </p>
     * @param problemType the bitmask containing the problems which need to be addressed.
     */
    private void setIconFromProblemType(final int problemType) {
        // 0xdf is every low-byte bit except 0x20, so red wins even when 0x20 is also set. Bits
        // above 0xff show no icon.
        if ((problemType & 0xdf) != 0) {
            mIconImageView.setVisibility(VISIBLE);
            mIconImageView.setBackgroundResource(R.drawable.system_red_small);
        } else if ((problemType & 0x20) != 0) {
            mIconImageView.setVisibility(VISIBLE);
            mIconImageView.setBackgroundResource(R.drawable.userfeedback_yellow_small);
        } else {
            mIconImageView.setVisibility(GONE);
        }
    }
}
