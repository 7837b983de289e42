/*
 * Shows one option row of an instant message as inflated text, with an accept icon before it for
 * acknowledge type 1 or a reject icon for type 2; any other type shows no icon.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvenex.messagingviewlib.R;

public class ImOptionListItemView extends FrameLayout {
    private TextView mTextView;

    public ImOptionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When inflated from XML the row starts with empty text and type 0, so it has no icon.
        init("", 0);
    }

    public ImOptionListItemView(Context context, String text, int acknowledgeType) {
        super(context);
        init(text, acknowledgeType);
    }

    private void init(String text, int acknowledgeType) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_im_option_list_view_item, this);

        mTextView = (TextView) findViewById(R.id.text_view);
        if (acknowledgeType == 1) {
            mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_accept_iso, 0, 0, 0);
        } else if (acknowledgeType == 2) {
            mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_reject_iso, 0, 0, 0);
        }
        mTextView.setText(text);
    }

    /**
     * Does nothing while mTextView is null.
     */
    public void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }
}
