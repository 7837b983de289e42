/*
 * Builds a row of option buttons under an alert image from the options embedded in a UspIm, and
 * forwards taps to an OnOptionListener. setPreviewStatus should be called before setUspImOption,
 * because setupButtons reads mIsInPreview to choose the preview or full-screen slot limit and
 * icons. When the options reach that limit, the last slot becomes an overflow button tagged
 * OVERFLOW. onClick uses that tag to tell an overflow tap from a regular option tap. Taps are
 * forwarded only while both an OnControlsPressedListener and an OnOptionListener are set.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.OnOptionListener;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbox of graphical options displayed on
 * the bottom of an alert image
 */
public class AlertImageControlsView extends RelativeLayout implements View.OnClickListener {
    /**
     * Maximum number of slots in the row, counting the overflow button, for preview and
     * full-screen mode.
     */
    private static final int OPTION_OVERFLOW_LIMIT_PREVIEW = 3;
    private static final int OPTION_OVERFLOW_LIMIT_FULLSCREEN = 4;
    public static final String OVERFLOW = "overflow";
    /**
     * Layout weight given to the overflow button, out of a total row weight of 1.
     */
    private static final float OVERFLOW_BUTTON_PERCENTAGE = 0.1f;
    private LinearLayout mToolsContainer;
    private UspIm mUspIm;
    private boolean mIsInPreview;
    private OnControlsPressedListener mListener;
    private OnOptionListener mOnOptionListener;

    public interface OnControlsPressedListener {
        void onExpand();
    }

    public void setOnOptionListener(OnOptionListener listener) {
        mOnOptionListener = listener;
    }

    public void setPreviewStatus(boolean isInPreview) {
        Trace.verbose("AlertImageControl : setPreviewStatus: %b", isInPreview);
        mIsInPreview = isInPreview;
    }

    public AlertImageControlsView(Context context) {
        super(context);
        inflateFromLayout();
    }

    public AlertImageControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateFromLayout();
    }

    public AlertImageControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateFromLayout();
    }

    @Override
    public void onClick(View v) {

        ImageTextButtonView button = (ImageTextButtonView) v;
        if (button == null) {
            return;
        }

        // The controls listener is only checked here, not called; while it is unset, no tap
        // reaches mOnOptionListener.
        if (mListener != null) {
            // Overflow buttons carry the OVERFLOW tag, while regular buttons are tagged with their
            // content type by createButton.
            if (OVERFLOW.equals(v.getTag())) {
                if (mOnOptionListener != null) {
                    mOnOptionListener.onOverflow(mUspIm, button.getUspOption());
                }
            }
            else {
                if (mOnOptionListener != null) {
                    mOnOptionListener.onImOptionSelected(mUspIm, button.getUspOption(), false, false);
                }
            }
        }
    }

    private void inflateFromLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_alert_image_controls, this);
        mToolsContainer = findViewById(R.id.tools_container);
    }

    public void setOnControlsPressedListener(OnControlsPressedListener listener) {
        mListener = listener;
    }

    public void setUspImOption(UspIm uspIm) {
        mUspIm = uspIm;
        setupButtons();
    }

    void setupButtons() {
        List<UspImOption> list = new ArrayList<>();
        MessagingUtils.extractEmbeddedOptionsTo(list, mUspIm);

        // On an empty list the view is hidden and the method carries on; the loop below then adds
        // nothing.
        if (list.isEmpty()) {
            setVisibility(View.GONE);
        }

        float buttonWeight;
        int embeddedOptionLimit = OPTION_OVERFLOW_LIMIT_FULLSCREEN;
        if (mIsInPreview) {
            embeddedOptionLimit = OPTION_OVERFLOW_LIMIT_PREVIEW;
        }

        int height = (int) getResources().getDimension(R.dimen.image_toolbar_height);

        float overflowPercentage = 0;
        // Reaching the limit reserves overflow weight even with exactly that many options, e.g. 4
        // options in full screen give 0.1 to overflow and (1 - 0.1) / 4 = 0.225 to each regular
        // button, while 3 options give 0.25 each and no overflow.
        if (list.size() >= embeddedOptionLimit) {
            overflowPercentage = OVERFLOW_BUTTON_PERCENTAGE;
        }

        if (list.size() > 0) {
            buttonWeight = (1f - overflowPercentage) / embeddedOptionLimit;
        }
        else {
            buttonWeight = 1;
        }

        int i = 0;
        for (UspImOption option : list) {
            // Only limit minus one regular buttons fit; the next option is replaced by the
            // overflow button and the loop stops. With limit 4 and 5 options, options 1 to 3 get
            // buttons, the fourth slot is overflow, and option 5 gets no button.
            if (i < embeddedOptionLimit - 1) {
                View button = createButton(option, height, buttonWeight, mIsInPreview, option.getText());
                mToolsContainer.addView(button, mToolsContainer.getChildCount());
                i++;
            }
            else {
                View overflowButton = createOverflowButton(height, overflowPercentage, mIsInPreview);
                mToolsContainer.addView(overflowButton, mToolsContainer.getChildCount());
                break;
            }
        }
        requestLayout();
    }

    ImageTextButtonView createButton(UspImOption option, int height, float buttonWeight, boolean isInPreview, String text) {
        // A null option keeps the empty tag, which getResourceFromContentType sends through its
        // default branch to the web icon.
        String taggedText = "";
        if (option != null) {
            taggedText = option.getContentType();
        }

        ImageTextButtonView toolImageView = new ImageTextButtonView(getContext(), option);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, height, buttonWeight);
        toolImageView.setText(text);
        // The icon follows the field mIsInPreview, while the button's own preview state follows
        // the isInPreview argument.
        toolImageView.setImage(getResourceFromContentType(taggedText, mIsInPreview));
        toolImageView.setLayoutParams(lparams);
        toolImageView.setTag(taggedText);
        toolImageView.setPreviewStatus(isInPreview);
        toolImageView.setOnClickListener(this);

        return toolImageView;
    }


    ImageTextButtonView createOverflowButton(int height, float buttonWeight, boolean isInPreview) {
        // A new default UspImOption backs this button, and it is what onOverflow receives as the
        // tapped option.
        UspImOption overflowOption = new UspImOption();
        ImageTextButtonView overflowToolImageView = new ImageTextButtonView(getContext(), overflowOption);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, height, buttonWeight);
        overflowToolImageView.setText("");
        overflowToolImageView.setTag(OVERFLOW);
        overflowToolImageView.setImage(isInPreview ? R.drawable.embedded_overflow_item_states : R.drawable.embedded_overflow_fullscreen_states);
        overflowToolImageView.setLayoutParams(lparams);
        overflowToolImageView.setPreviewStatus(isInPreview);
        overflowToolImageView.setOnClickListener(this);

        return overflowToolImageView;
    }

    /**
     * Maps a content type to an icon for preview or full screen: null, audio, image and video get
     * the play icon, application gets its own, text returns 0 rather than a drawable id, and web
     * or any unknown type gets the web icon.
     */
    int getResourceFromContentType(String contentType, boolean isInPreview) {
        if (contentType == null) {
            return isInPreview ? R.drawable.embedded_play_item_states : R.drawable.embedded_play_fullscreen_states;
        }
        switch (contentType) {
            case AlertImageView.ContentTypes.APPLICATION:
                return isInPreview ? R.drawable.embedded_application_item_states : R.drawable.embedded_application_fullscreen_states;
            case AlertImageView.ContentTypes.AUDIO:
            case AlertImageView.ContentTypes.IMAGE:
            case AlertImageView.ContentTypes.VIDEO:
                return isInPreview ? R.drawable.embedded_play_item_states : R.drawable.embedded_play_fullscreen_states;
            case AlertImageView.ContentTypes.WEB:
                return isInPreview ? R.drawable.embedded_web_item_states : R.drawable.embedded_web_fullscreen_states;
            case AlertImageView.ContentTypes.TEXT:
                return 0;
            default:
                return isInPreview ? R.drawable.embedded_web_item_states : R.drawable.embedded_web_fullscreen_states;
        }
    }
}
