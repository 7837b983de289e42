/*
 * Inflates a chat navigation button layout into this frame and drives its badge text view from one
 * integer, which can hide the badge, show an undelivered-message sign or show the count itself.
 * The background can also be switched between two drawable state lists.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralvenex.messagingviewlib.R;

/**
 * Chat navigation button showing a badge when there are unread
 * or undelivered messages
 */
public class ChatNavigationView extends FrameLayout {

    /**
     * Sentinel passed instead of a count to mean undelivered messages, not a number of
     * conversations.
     */
    public static final int UNDELIVERED_MESSAGE_IDENTIFIER = -1;
    private TextView mBadgeTextView;

    public ChatNavigationView(Context context) {
        super(context);

        init();
    }

    public ChatNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ChatNavigationView(Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_chat_navigation_button, this);

        // The badge lookup must follow inflation, because setNumberOfUnreadConversations uses this
        // field without a null check.
        mBadgeTextView = (TextView) findViewById(R.id.badgeTextView);
    }

    public void setNumberOfUnreadConversations(int numberOfUnreadConversations) {
        // Zero and every value below the sentinel hide the badge, so -5 hides it, while -1 and any
        // positive count show it.
        if (numberOfUnreadConversations == 0 || numberOfUnreadConversations < UNDELIVERED_MESSAGE_IDENTIFIER) {
        	mBadgeTextView.setVisibility(View.GONE);
        	return;
        }
        
        mBadgeTextView.setVisibility(View.VISIBLE);

        boolean isErrorBadge = numberOfUnreadConversations == UNDELIVERED_MESSAGE_IDENTIFIER;
        
        // For -1 the undelivered sign string is shown; for a count such as 3 the text is "3".
        String badgeText = isErrorBadge ? getResources().getString(R.string.undelivered_message_sign) : Integer.toString(numberOfUnreadConversations);
        mBadgeTextView.setText(badgeText);
    }
    
    public void setUseGenericIcon(boolean useGenericIcon) {
    	if (useGenericIcon) {
    		setBackgroundResource(R.drawable.generic_collaboration_btn_states);
    	} else {
    		setBackgroundResource(R.drawable.chat_btn_states);
    	}
    }
}
