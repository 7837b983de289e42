package com.ralvenex.messagingview.views;

import android.content.Context;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenex.messagemgr.MessageMgrDeliveryStatus;
import com.ralvenex.messagingview.interfaces.OnConversationItemClickListener;
import com.ralvenex.messagingview.utils.SystemUtils;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * ConversationItemView is used to show a message sent by this device or received
 * as a message inserted from a remote device
 */
public class ConversationItemView extends RelativeLayout {
	// data
	private TextView mTextView;

	// layouts
	private View mRootLayout;
	private LinearLayout mStatusLayout;
	private LinearLayout mContainerLayout;

	// statusGroup
	private TextView mSendingTextView;
	private TextView mTimestampTextView;
	private TextView mStatusTextView;

	public ConversationItemView(Context context) {
		super(context);

		/* inflate the view */
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated into this view; every lookup below depends on this layout.
		mRootLayout = layoutInflater.inflate(
				R.layout.view_conversation_list_view_item_new, this);

		/* find the appropriate views */
		mSendingTextView = (TextView) mRootLayout
				.findViewById(R.id.sendingTextView);
		mTextView = (TextView) mRootLayout
				.findViewById(R.id.conversationTextView);
		mTimestampTextView = (TextView) mRootLayout
				.findViewById(R.id.timestampTextView);
		mStatusTextView = (TextView) mRootLayout
				.findViewById(R.id.statusTextView);
		mContainerLayout = (LinearLayout) mRootLayout
				.findViewById(R.id.containerLayout);
		mStatusLayout = (LinearLayout) mRootLayout.findViewById(R.id.statusLayout);
	}

	/**
	 * Binds body, links, timestamp and status. Links are added with the type mask first and the
	 * short-number pattern second. The mask call clears existing URL spans, so reversing the order
	 * would drop the short-number links. The content description is "usp_id_" plus the unique id,
	 * e.g. "usp_id_42".
	 */
	public void setData(final UspPaging uspPaging,
			final OnConversationItemClickListener onConversationItemClickListener,
			String createdAt, boolean isSending) {
		// text
		mTextView.setText(uspPaging.getBody());

        //see if mailto: is supported on this device
        int linkAttrs = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS;
        // Email links are added only when some app can handle a mailto intent. All other link
        // types are always added.
        if (!SystemUtils.isIntentSupported(getContext(), SystemUtils.MAIL_TO_INTENT)) {
            //if not supported, exclude linkification of EMAIL
            linkAttrs = linkAttrs & (~Linkify.EMAIL_ADDRESSES);
        }

        //set linkification parameters
        Linkify.addLinks(mTextView, linkAttrs);
        //use specific pattern to recognize short numbers
        Linkify.addLinks(mTextView, SystemUtils.SHORT_NUMBER_PATTERN, "tel:");

		// timestamp
		mTimestampTextView.setText(createdAt);
		
		// Set content description
		setContentDescription(new String("usp_id_" + uspPaging.getUniqueId()));

        // status
        setStatus(uspPaging, isSending);
	}

    /**
     * Calculates and sets direction (incoming/outgoing) for message.
     */
    private void setDirection(UspPaging uspPaging) {
        // direction
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Outgoing messages use the right bubble aligned to the end; incoming messages use the
        // left bubble aligned to the start.
        if (uspPaging.isOutgoing()) {
            mContainerLayout
                    .setBackgroundResource(R.drawable.chatbubble_right);
            layoutParams.gravity = Gravity.END;
            setGravity(Gravity.END);
        } else {
            layoutParams.gravity = Gravity.START;
            mContainerLayout.setBackgroundResource(R.drawable.chatbubble_left);
            setGravity(Gravity.START);
        }
        // One LayoutParams object is shared by all of these views.
        mSendingTextView.setLayoutParams(layoutParams);
        mTextView.setLayoutParams(layoutParams);
        mStatusTextView.setLayoutParams(layoutParams);
        mTimestampTextView.setLayoutParams(layoutParams);
        
        LinearLayout.LayoutParams statusLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        statusLayoutParams.gravity = layoutParams.gravity;
        if (uspPaging.isOutgoing()) {
        	//add padding to see error buttons separate from the bubble
        	statusLayoutParams.leftMargin = (int)getResources().getDimension(R.dimen.conversation_error_icon_margin);
        }

        mStatusLayout.setLayoutParams(statusLayoutParams);
        mRootLayout.requestLayout();
    }

    /**
     * Calculates and sets status (delivered / failed) for message,
     * displays "sending" label if the functionality is enabled and message is not
     * complete or failed.
     */
    public void setStatus(UspPaging uspPaging, boolean isSendingLabelEnabled) {
        // Direction is set first, and it tracks the same outgoing flag that the status logic below
        // uses.
        setDirection(uspPaging);

        // incoming messages are always treated as delivered
        if (!uspPaging.isOutgoing()) {
        	// This changes the passed message: an incoming message becomes 200, so the switch
        	// below marks it delivered.
        	uspPaging.setDeliveryStatus(200);
        }

        //show status label for outgoing messages if sending label is enabled
        boolean shouldShowSending = (uspPaging.isOutgoing() &&
                        isSendingLabelEnabled);

        //continue and override settings in case of complete or failed
        switch (uspPaging.getDeliveryStatus()) {
            // 0 and 100 show the sending label instead of the timestamp and always hide the status
            // line. Any status not listed leaves label and timestamp visibility as they were.
            case 0:
            case 100:
                mSendingTextView.setVisibility(VISIBLE);
                mTimestampTextView.setVisibility(GONE);
                //always hide status while waiting or sending
                shouldShowSending = false;
                break;
            // 200 shows the timestamp in gray and the delivered status.
            case 200:
                mSendingTextView.setVisibility(GONE);
                mTimestampTextView.setVisibility(VISIBLE);
                mTimestampTextView.setTextColor(getResources().getColor(R.color.text_gray));
                // Set delivered
                mStatusTextView
                        .setText(getResources().getString(R.string.conv_status_delivered));
                mStatusTextView
                        .setTextColor(getResources().getColor(R.color.conv_positive));
                mStatusTextView.setCompoundDrawables(null, null, null, null);
                break;
        }
        //show failed status
        if (MessageMgrDeliveryStatus.isFailed(uspPaging.getDeliveryStatus())) {
            // Checked after the switch, so a failed status overrides it. Failure always shows the
            // status line, whatever the sending label setting.
            mSendingTextView.setVisibility(GONE);
            mTimestampTextView.setVisibility(VISIBLE);
            mTimestampTextView.setTextColor(getResources().getColor(R.color.conv_negative));

            // Set FAILED
            mStatusTextView.setText(getResources().getString(R.string.conv_status_failed));
            mStatusTextView
                    .setTextColor(getResources().getColor(R.color.conv_negative));
            mStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_mark, 0, 0, 0);
            shouldShowSending = true;
        }

        // The status line shows for outgoing messages with the label enabled, except at 0 or 100,
        // and for any failed status.
        mStatusTextView.setVisibility(shouldShowSending ? VISIBLE : GONE);
    }
}
