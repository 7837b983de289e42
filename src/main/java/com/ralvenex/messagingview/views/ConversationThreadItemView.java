/*
 * Renders one conversation row of a chat list: setData fills the body, counterpart name, date, a
 * failure mark and the unread badge from a UspPaging, then moves the row into or out of edit mode,
 * where a fading checkbox appears at the left. Row clicks go through onClick, which in edit mode
 * toggles the checkbox so that selection reaches the listeners only through onCheckedChanged, and
 * outside edit mode reports an item click. The unread count and the edit-mode flag are kept
 * between calls, so setUnreadCount must come before setData for the badge to show the new count.
 */
package com.ralvenex.messagingview.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenex.messagemgr.MessageMgrDeliveryStatus;
import com.ralvenex.messagingview.interfaces.OnChatListItemListener;
import com.ralvenex.messagingview.interfaces.OnSelectedListener;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public class ConversationThreadItemView extends FrameLayout implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Raw pixel offsets, not scaled by density: in edit mode the row content shifts 50 px right
     * and the checkbox 10 px, and normal mode returns both to 0.
     */
    private static final int EDIT_MODE_CHECKBOX_X_OFFSET_PX = 10;
    private static final int EDIT_MODE_X_OFFSET_PX = 50;
    private static final int NORMAL_MODE_X_OFFSET_PX = 0;

    private View mRootLayout;
    private RelativeLayout mContainerLayout;
    private TextView mConversationTextTextView;
    private TextView mConversationNameTextView;
    private TextView mConversationDateTextView;
    private TextView mNbrUnreadTextView;
    private CheckBox mCheckBox;
    /**
     * The mode the view was last put into; setInEditMode compares against it to choose between
     * animating and snapping, and setCheckboxVisible reads it when an animation ends.
     */
    private boolean mInEditMode = false;
    private int mUnreadCount;
    private UspPaging mPaging;
    private OnSelectedListener<UspPaging> mOnCheckboxListener = null;
    private OnChatListItemListener mOnChatListItemListener;

    public ConversationThreadItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootLayout = layoutInflater.inflate(R.layout.view_contact_list_item, this);
        mRootLayout.setBackgroundResource(R.drawable.chat_list_item);
        mContainerLayout = (RelativeLayout) mRootLayout.findViewById(R.id.containerLayout);
        mConversationTextTextView = (TextView) mRootLayout.findViewById(R.id.conversationTextTextView);
        mConversationNameTextView = (TextView) mRootLayout.findViewById(R.id.conversationNameTextView);
        mConversationDateTextView = (TextView) mRootLayout.findViewById(R.id.conversationDateTextView);
        mNbrUnreadTextView = (TextView) mRootLayout.findViewById(R.id.badgeTextView);
        mCheckBox = (CheckBox) mRootLayout.findViewById(R.id.checkBox);

        // initial state must be "not visible"
        mCheckBox.setAlpha(0f);
        mCheckBox.setVisibility(View.GONE);
        mContainerLayout.setTranslationX(0f);
        // No click or check listener is attached until setData, so the row ignores input before it
        // is bound.
        mContainerLayout.setOnClickListener(null);
        mCheckBox.setOnCheckedChangeListener(null);
    }

    /**
     * Unlike the one-argument constructor, this one neither inflates the layout nor binds the
     * child views, so every field holding a child view stays null.
     */
    public ConversationThreadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setName(String name) {
        mConversationNameTextView.setText(name);
        mConversationNameTextView.requestLayout();

    }

    /**
     * Only stores the value; the badge is refreshed by updateUnreadCount during the next setData
     * call.
     */
    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    public void setData(UspPaging chatData, boolean inEditMode,
                        boolean isChecked, String messageDate) {
        mPaging = chatData;
        mConversationTextTextView.setText(chatData.getBody());
        mConversationNameTextView.setText(chatData.getCounterpart());
        mConversationDateTextView.setText(messageDate);
        // A failed delivery puts the error mark left of the message text; any other status clears
        // the compound drawables, so a reused row does not keep a mark from earlier data.
        if (MessageMgrDeliveryStatus.isFailed(chatData.getDeliveryStatus())) {
            mConversationTextTextView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.error_mark, 0, 0, 0);
        } else {
            mConversationTextTextView.setCompoundDrawables(null, null, null,
                    null);
        }
        // The listener is detached before setChecked so restoring the stored check state does not
        // report a selection change, and it is reattached only in edit mode.
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setChecked(isChecked);
        if (inEditMode) {
            // avoid listener to call until now
            mCheckBox.setOnCheckedChangeListener(this);
        }
        mContainerLayout.setOnClickListener(this);
        updateUnreadCount();
        // Runs after the check state is restored, so a row already in edit mode snaps to its
        // shifted position showing that state.
        setInEditMode(inEditMode);
        invalidate();
    }

    /**
     * A count of 0 or less hides the badge; a count of 5 shows it with the text "5".
     */
    private void updateUnreadCount() {
        if (mNbrUnreadTextView == null) {
            return;
        }
        if (mUnreadCount <= 0) {
            mNbrUnreadTextView.setVisibility(View.GONE);
        } else {
            mNbrUnreadTextView.setVisibility(View.VISIBLE);
            mNbrUnreadTextView.setText(Integer.toString(mUnreadCount));
        }
    }

    /**
     * Animates only when the mode changes; a row that stays in edit mode is snapped to the edit
     * positions at once, and one that stays in normal mode is left as it is.
     */
    public void setInEditMode(boolean inEditMode) {
        if (mInEditMode != inEditMode) {
            mContainerLayout.animate().translationX(
                    inEditMode ? EDIT_MODE_X_OFFSET_PX : NORMAL_MODE_X_OFFSET_PX);
            mCheckBox.animate().translationX(
                    inEditMode ? EDIT_MODE_CHECKBOX_X_OFFSET_PX : NORMAL_MODE_X_OFFSET_PX)
                    .alpha(inEditMode ? 1.0f : 0.0f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            setCheckboxVisible(true);
                        }

                        // mInEditMode already holds the target mode when the animation ends, so
                        // this keeps the checkbox when entering edit mode and removes it only
                        // after leaving.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Remove checkbox to restore click area of chat list items
                            setCheckboxVisible(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            //Nothing to do
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            //Nothing to do
                        }
                    });
        } else if (inEditMode) {
            mContainerLayout.setX(EDIT_MODE_X_OFFSET_PX);
            mCheckBox.setX(EDIT_MODE_CHECKBOX_X_OFFSET_PX);
            mCheckBox.setAlpha(1.0f);
            mCheckBox.setVisibility(View.VISIBLE);
        }
        // Set right after the animations start, before either can end, so the end callback sees
        // the new mode.
        mInEditMode = inEditMode;
    }

    /**
     * The checkbox becomes GONE only when hiding is requested outside edit mode; in every other
     * case it is made visible.
     */
    void setCheckboxVisible(boolean visible) {
        if (visible || mInEditMode) {
            mCheckBox.setVisibility(View.VISIBLE);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }
    }

    public UspPaging getPaging() {
        return mPaging;
    }

    public void setEditCheckboxListener(OnSelectedListener<UspPaging> listener) {
        mOnCheckboxListener = listener;
    }

    public void setChatListItemListener(OnChatListItemListener listener) {
        mOnChatListItemListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The selection listener gets the bound UspPaging with its new state, while the item
        // listener is only told that the checkbox changed.
        if (mOnCheckboxListener != null) {
            mOnCheckboxListener.onSelected(mPaging, isChecked);
        }
        if (mOnChatListItemListener != null) {
            mOnChatListItemListener.onEditCheckboxClick();
        }
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Attached only to the container layout; in edit mode the toggle reaches onCheckedChanged
        // when setData attached the checkbox listener.
        if (mInEditMode) {
            // Simulate a click on checkbox, so there is no need to handle new state in this class
            mCheckBox.toggle();
        } else if (mOnChatListItemListener != null) {
            mOnChatListItemListener.onItemClick(this);
        }
    }
}
