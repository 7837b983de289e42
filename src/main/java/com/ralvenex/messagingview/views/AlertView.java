/*
 * Renders one paging message, either a plain UspPaging or one of its IM, confirmation or
 * call-setup subtypes, as an alert card inside a FrameLayout. The subclass supplies the layout
 * through inflateView, which the constructor calls before any view lookup. The subclass also
 * supplies the root background for each priority. Each setData call fills the shared parts (texts,
 * progress and error bars, colour bar, priority, category icon), then passes the message by its
 * runtime type to one setup method that toggles the type-specific controls, then sets the status
 * label and the background. The bound message is kept in mUspPaging, which the click handlers and
 * setConfirmationStatusAndTimeStamp read back.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.ralvenex.messagingview.interfaces.AlertViewInteractionListener;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspIndication;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public abstract class AlertView extends FrameLayout implements View.OnClickListener {

    /**
     * setData picks the body line limit: 3 rows when there is a body but no subject, 2 rows in
     * every other case.
     */
    static final int MAX_NUM_OF_ROWS_IN_BODY_WITH_SUBJECT = 2;
    static final int MAX_NUM_OF_ROWS_IN_BODY_WITHOUT_SUBJECT = 3;
    /**
     * Runs inside the superclass constructor before any findViewById call, so it must add a layout
     * containing the ids looked up below; subclass instance fields are not yet assigned when it
     * runs.
     */
    protected abstract void inflateView();
    /**
     * Gets the message's raw priority value at the end of every setData call, and the returned
     * drawable replaces the root background each time.
     */
    protected abstract int getRootBackgroundResId(int uspPagingPriority);

    /**
     * Key into the default shared preferences; when it is true, setData shows the body with its
     * patient placeholder left unfilled.
     */
    public static final String KEY_IS_ZENVOVO_LOCKSCREEN_ON = "zenvovo_lock_screen_on";

    /**
     * Target of both the priority elevation and the per-priority background, and also of the
     * setElevation override below.
     */
    private final View mRootLayout;
    private final ConstraintLayout mContainer;
    private final TextView mSubjectTextView;
    private final GradientTextView mBodyTextView;
    private final TextView mTimeStampTextView;
    private final View mColorBarView;
    /**
     * Shared label: confirmation types write their confirmation status here, and the state switch
     * in setData writes accepted, redirected or completed labels.
     */
    private final TextView mAcceptRejectStatusTextView;
    private final Button mReadButton;
    /**
     * Null in layouts without an error bar; every use of it checks for null first.
     */
    private final LinearLayout mErrorLinearLayout;

    private final ImView mImView;
    private final ConfirmationView mConfirmationView;
    private final CallSetupView mCallSetupView;

    private final ImageView mImageIndicationImageView;
    private final ImageView mCategoryImageView;
    private final ImageView mPriorityImageView;
    /**
     * Null in layouts without a progress bar, in which case setData skips all progress and error
     * handling.
     */
    private final FrameLayout mProgressBarFrameLayout;
    private final ImageView mProgressIndicationImageView;

    private final AlertViewInteractionListener mInteractionListener;
    
    /**
     * Null until the first setData call with a non-null message; the click handlers and
     * getUspPaging may see null before that.
     */
    private UspPaging mUspPaging;

    /**
     * Elevation from the inflated layout, kept so that setData can restore it before priority 1
     * raises it.
     */
    private final float mDefaultRootElevation;

    protected ConfirmationView getConfirmationView() {
        return mConfirmationView;
    }

    protected ImView getImView() {
        return mImView;
    }

    protected Button getReadButton() {
        return mReadButton;
    }

    protected CallSetupView getCallSetupView() {
        return mCallSetupView;
    }

    protected TextView getTimeStampTextView() {
        return mTimeStampTextView;
    }

    protected AlertViewInteractionListener getInteractionListener() {
        return mInteractionListener;
    }

    /**
     * Reports a click on the whole card, reading the message through getUspPaging at click time so
     * that it follows later setData calls.
     */
    public class AlertViewListener implements OnClickListener {

        private final AlertViewInteractionListener mAlertViewInteractionListener;

        public AlertViewListener(AlertViewInteractionListener listener) {
            mAlertViewInteractionListener = listener;
        }

        @Override
        public void onClick(View view) {
            mAlertViewInteractionListener.onAlertViewClicked(getUspPaging());
        }
    }

    /**
     * Inflates through the subclass, then resolves every child by id; an id absent from the
     * inflated layout leaves its field null.
     */
    public AlertView(Context context, AlertViewInteractionListener interactionListener) {
        super(context);

        inflateView();

        mRootLayout = findViewById(R.id.rootLayout);
        // Read right after inflation, before any setData call can change the elevation.
        mDefaultRootElevation = mRootLayout.getElevation();

        mContainer = findViewById(R.id.subject_body_container);
        mSubjectTextView = findViewById(R.id.alert_subject);
        mBodyTextView = findViewById(R.id.alert_body);
        mTimeStampTextView = findViewById(R.id.time_stamp);
        mColorBarView = findViewById(R.id.color_bar);
        mAcceptRejectStatusTextView = findViewById(R.id.status);
        mReadButton = findViewById(R.id.read_button);
        mErrorLinearLayout = findViewById(R.id.error_container);

        mImView = findViewById(R.id.im_view);
        mConfirmationView = findViewById(R.id.confirmation_view);
        mCallSetupView = findViewById(R.id.callsetup_view);

        mImageIndicationImageView = findViewById(R.id.image_indication);
        mCategoryImageView = findViewById(R.id.category);
        mPriorityImageView = findViewById(R.id.priority);
        mProgressBarFrameLayout = findViewById(R.id.progress_bar_container);
        mProgressIndicationImageView = findViewById(R.id.progress_indicator);

        mInteractionListener = interactionListener;

        // the error container and its confirm button are not present in every layout
        Button confirmButton = findViewById(R.id.confirm_button);
        // The confirm button only hides the error bar; a later setData call for a message still in
        // request state 2 shows it again.
        if (confirmButton != null && mErrorLinearLayout != null) {
            confirmButton.setOnClickListener(v -> mErrorLinearLayout.setVisibility(View.GONE));
        }
    }

    public UspPaging getUspPaging() {
        return mUspPaging;
    }

    /**
     * Binds a message and resets all per-message UI. A null message is ignored and the old content
     * stays. isOngoingCall is only used by the call-setup processed check.
     */
    public void setData(final UspPaging uspPaging, String timeStampString, boolean isOngoingCall) {
        if (uspPaging == null) {
            return;
        }

        final StringBuilder sb = new StringBuilder();
        // Gives a content description such as "id=7, timestamp=1000", built from the message's
        // unique id and time stamp.
        sb.append("id=").append(uspPaging.getUniqueId()).append(", timestamp=").append(uspPaging.getTimeStamp());
        setContentDescription(sb);

        // Stored before the type setup methods and the status section, which read mUspPaging
        // rather than the parameter.
        mUspPaging = uspPaging;

        // set subject and body texts, filling in the patient data if there is any, and the time stamp
        if (uspPaging.hasPatientData()) {
            // The subject always drops the placeholder, so "Bed {PatientData}" becomes "Bed ".
            String subject = uspPaging.getSubject().replace("{PatientData}", "");
            mSubjectTextView.setText(subject);

            // With the Zenvovo lock screen on, the body is shown without the patient data filled in.
            String bodyText;
            // The preference defaults to false, so the patient data is filled in unless the key is
            // set to true.
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(KEY_IS_ZENVOVO_LOCKSCREEN_ON, false)) {
                bodyText = uspPaging.getBody();
            } else {
                bodyText = uspPaging.getBody().replace("{PatientData}", uspPaging.getPatientData());
            }
            mBodyTextView.setText(MessagingUtils.convertAndLimitNewLines(bodyText));
        } else {
            mSubjectTextView.setText(uspPaging.getSubject());
            mBodyTextView.setText(MessagingUtils.convertAndLimitNewLines(uspPaging.getBody()));
        }
        mTimeStampTextView.setText(timeStampString);

        // this hides the possible error bar (the UI element which states uspPaging is not delivered)
        if (mErrorLinearLayout != null) {
            // Reset on every bind so that an error bar from earlier content does not persist;
            // request state 2 below can show it again.
            mErrorLinearLayout.setVisibility(View.GONE);
        }

        if (mProgressBarFrameLayout != null) {
            // progress indication
            if (uspPaging.getRequestState() == 1) {
                mProgressBarFrameLayout.setVisibility(View.VISIBLE);
                // The indicator's background must be an AnimationDrawable for this cast to
                // succeed; a null background just skips the start.
                AnimationDrawable progressBarAnimation = (AnimationDrawable) mProgressIndicationImageView.getBackground();
                if (progressBarAnimation != null) {
                    progressBarAnimation.start();
                }
            } else if (uspPaging.getRequestState() == 2) {
                if (mErrorLinearLayout != null) {
                    // show a UI element stating uspPaging is not delivered (if available in the current subclass)
                    mErrorLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    // hide progress bar if no error bar is available
                    mProgressBarFrameLayout.setVisibility(View.GONE);
                }
            } else {
                mProgressBarFrameLayout.setVisibility(View.GONE);
            }
        }

        // A missing subject uses INVISIBLE, so it keeps its space, while a missing body uses GONE
        // and collapses.
        mSubjectTextView.setVisibility(mUspPaging.hasSubject() ? View.VISIBLE : View.INVISIBLE);
        mBodyTextView.setVisibility(mUspPaging.hasBody() ? View.VISIBLE : View.GONE);

        if (!mUspPaging.hasSubject() && mUspPaging.hasBody()) {
            mBodyTextView.setMaxLines(MAX_NUM_OF_ROWS_IN_BODY_WITHOUT_SUBJECT);
        } else {
            mBodyTextView.setMaxLines(MAX_NUM_OF_ROWS_IN_BODY_WITH_SUBJECT);
        }

        // image indicator
        mImageIndicationImageView.setVisibility(View.GONE);

        mContainer.setVisibility(View.VISIBLE);

        // edge color bar, shown only when the indication has a colour
        if (uspPaging.hasIndication()) {
            UspIndication indication = uspPaging.getIndication();
            if (indication != null && indication.hasColour()) {
                mColorBarView.setVisibility(View.VISIBLE);

                int colour = indication.getColour();
                // The value looked up in the map is used as a colour int for the fill or the
                // filter, not as a drawable to load.
                int indicationResource = UiUtils.INDICATION_TO_RESOURCE_ID_MAP.get(colour);

                // Colour 13 swaps in a dedicated drawable and sets its GradientDrawable fill
                // directly. Any other colour tints the existing background with SRC_ATOP, which
                // keeps the shape's alpha and replaces its colour. A null background leaves the
                // bar untinted.
                if (colour == 13) {
                    mColorBarView.setBackgroundResource(R.drawable.alert_colorbar_white);
                    GradientDrawable gradientDrawable = (GradientDrawable) mColorBarView.getBackground();
                    gradientDrawable.setColor(indicationResource);
                } else if (mColorBarView.getBackground() != null) {
                    mColorBarView.getBackground().setColorFilter(indicationResource, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                mColorBarView.setVisibility(View.GONE);
            }
        } else {
            mColorBarView.setVisibility(View.GONE);
        }

        // priority icon
        mRootLayout.setElevation(mDefaultRootElevation);
        if (uspPaging.hasPriority()) {
            int priority = uspPaging.getPriority();
            // Priority 1 gives the high icon plus elevation 8; 2 to 4 give high; 5 to 7 give
            // medium; 8 and 9 give low. Any other value, and a message with no priority, gives
            // low. For example, priority 6 falls into the 4 < p <= 7 branch and gets the medium
            // icon.
            if (priority == 1) {
                mPriorityImageView.setBackgroundResource(R.drawable.ic_prio_high);
                mRootLayout.setElevation(8f);
            } else if (1 < priority && priority <= 4) {
                mPriorityImageView.setBackgroundResource(R.drawable.ic_prio_high);
            } else if (4 < priority && priority <= 7) {
                mPriorityImageView.setBackgroundResource(R.drawable.ic_prio_medium);
            } else if (7 < priority && priority <= 9) {
                mPriorityImageView.setBackgroundResource(R.drawable.ic_prio_low);
            } else {
                mPriorityImageView.setBackgroundResource(R.drawable.ic_prio_low);
            }
        } else {
            mPriorityImageView.setBackgroundResource(R.drawable.ic_prio_low);
        }

        // category icon, made visible only for a non-zero icon reference
        int iconRef;
        // An explicit icon reference wins; otherwise the category comes from the message tag.
        if (uspPaging.hasIconRef()) {
            iconRef = uspPaging.getIconRef();
        } else {
            iconRef = uspPaging.getCategoryFromTag();
        }
        mCategoryImageView.setImageResource(UiUtils.getLargeResourceForCategory(iconRef));
        // This line only ever makes the icon visible; for iconRef 0 the resource is still set, but
        // the visibility stays as it was.
        if (iconRef != 0) {
            mCategoryImageView.setVisibility(View.VISIBLE);
        }

        // handle data for specific types
        if (uspPaging instanceof UspIm) {
            setupUspImType((UspIm) uspPaging);
        } else if (uspPaging instanceof UspConfirmation) {
            setupUspConfirmationType((UspConfirmation) uspPaging, timeStampString);
        } else if (uspPaging instanceof UspCallSetup) {
            setupUspCallSetupType((UspCallSetup) uspPaging, isOngoingCall);
        } else {
            setupUspPagingType(uspPaging);
        }

        // status text: for an unacked confirmation show the confirmation status, otherwise show the state
        if (-1 == mUspPaging.getState()) {
            if (mUspPaging instanceof UspConfirmation) {
                String statusString = UiUtils.getConfirmationStatusString((UspConfirmation) mUspPaging, getResources());
                mAcceptRejectStatusTextView.setText(statusString);
                mAcceptRejectStatusTextView.setTextColor(getResources().getColor(R.color.alert_item_timestamp, null));
                mAcceptRejectStatusTextView.setAllCaps(false);
                mAcceptRejectStatusTextView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.status_top_padding), 0, 0);
            }
        } else {
            switch (mUspPaging.getState()) {
                case 1:
                    mAcceptRejectStatusTextView.setText(getResources().getString(R.string.confirmation_accepted));
                    mAcceptRejectStatusTextView.setBackgroundResource(R.drawable.status_green_background);
                    mAcceptRejectStatusTextView.setTextColor(getResources().getColor(R.color.standard_button_text, null));
                    break;
                case 2:
                    // State reason 1 gives "accepted by other"; any other reason gives
                    // "redirected".
                    if (1 == mUspPaging.getStateReason()) {
                        mAcceptRejectStatusTextView.setText(getResources().getString(R.string.accepted_by_other));
                    } else {
                        mAcceptRejectStatusTextView.setText(getResources().getString(R.string.redirected));
                    }
                    mAcceptRejectStatusTextView.setBackgroundResource(R.drawable.status_grey_background);
                    mAcceptRejectStatusTextView.setTextColor(getResources().getColor(com.ralvenex.uniteoneappexperiencelibrary.R.color.blackTransparent99, null));
                    break;
                case 3:
                    mAcceptRejectStatusTextView.setText(getResources().getString(R.string.completed));
                    mAcceptRejectStatusTextView.setBackgroundResource(R.drawable.status_grey_background);
                    mAcceptRejectStatusTextView.setTextColor(getResources().getColor(com.ralvenex.uniteoneappexperiencelibrary.R.color.blackTransparent99, null));
                    break;
            }
            // Any state other than 0 makes the label visible, overriding the INVISIBLE set by the
            // type setup methods.
            if (0 != mUspPaging.getState())
                mAcceptRejectStatusTextView.setVisibility(View.VISIBLE);
        }

        // Done last, using the raw priority even when hasPriority is false.
        mRootLayout.setBackgroundResource(getRootBackgroundResId(mUspPaging.getPriority()));
    }

    /**
     * Hides only the four type-specific controls; the status label, error bar and progress bar
     * keep their state.
     */
    public void hideControls() {
        mImView.setVisibility(View.GONE);
        mReadButton.setVisibility(View.GONE);
        mConfirmationView.setVisibility(View.GONE);
        mCallSetupView.setVisibility(View.GONE);
    }

    /**
     * If the confirmation is unprocessed, the confirmation view is shown and wired to the
     * listener, and the label is hidden when the state is -1. If it is processed, the view is
     * hidden and the label shows the confirmation status string.
     */
    protected void setupUspConfirmationType(UspConfirmation uspPaging, String timeStamp) {
        mImView.setVisibility(View.GONE);
        mReadButton.setVisibility(View.GONE);
        mConfirmationView.setVisibility(View.VISIBLE);
        mCallSetupView.setVisibility(View.GONE);

        if (!MessagingUtils.isUspConfirmationProcessed(uspPaging)) {
            if (-1 == uspPaging.getState()) {
                mAcceptRejectStatusTextView.setVisibility(View.INVISIBLE);
            }
            mConfirmationView.setVisibility(View.VISIBLE);
            mConfirmationView.setOnConfirmationListener(mInteractionListener);
        } else {
            mConfirmationView.setVisibility(View.GONE);
            mAcceptRejectStatusTextView.setVisibility(View.VISIBLE);
            mAcceptRejectStatusTextView.setText(UiUtils.getConfirmationStatusString(uspPaging, getResources()));
            // Takes effect because setData assigned mUspPaging before dispatching here, so the
            // instanceof check inside passes.
            setConfirmationStatusAndTimeStamp(timeStamp);
        }
    }

    protected void setupUspImType(UspIm uspPaging) {
        mCallSetupView.setVisibility(View.GONE);
        mConfirmationView.setVisibility(View.GONE);
        mAcceptRejectStatusTextView.setVisibility(View.INVISIBLE);
        mImView.setVisibility(View.VISIBLE);
        {
            // the read button is only needed when there are no selectable options and the message is unread
            final boolean isAnySelectableImOptionAvailable = (uspPaging.hasOptions() && !MessagingUtils.areAllOptionsInCurrentLayerInvisible(uspPaging)) || uspPaging.isRead();
            // For example, an unread message whose options in the current layer are all invisible
            // shows the read button; a message that is read, or that has a visible option, hides
            // it.
            mReadButton.setVisibility(isAnySelectableImOptionAvailable ? View.GONE : View.VISIBLE);
        }

        mImageIndicationImageView.setVisibility(UiUtils.hasImageAttachment(uspPaging) ? View.VISIBLE : View.GONE);
        // Overrides the VISIBLE set at the top, so a processed IM ends with its IM view hidden.
        mImView.setVisibility(!MessagingUtils.isUspImProcessed(uspPaging) ? View.VISIBLE : View.GONE);
    }

    protected void setupUspCallSetupType(UspCallSetup uspPaging, boolean isOngoingCall) {
        mConfirmationView.setVisibility(View.GONE);
        mImView.setVisibility(View.GONE);
        mAcceptRejectStatusTextView.setVisibility(View.INVISIBLE);
        mReadButton.setVisibility(View.GONE);
        mCallSetupView.setVisibility(View.VISIBLE);
        mCallSetupView.setOnCallSetupButtonClickListener(mInteractionListener);

        // Replaces the body and subject that setData filled earlier; the subject is forced visible
        // even when the message has no subject.
        mBodyTextView.setText(uspPaging.getDisplayText());
        if (uspPaging.hasDisplayText()) {
            mBodyTextView.setVisibility(View.VISIBLE);
        } else {
            mBodyTextView.setVisibility(View.GONE);
        }
        mSubjectTextView.setVisibility(View.VISIBLE);

        // mic mode 0 is shown as a push-to-talk invite
        if (uspPaging.getMicMode() == 0) {
            mCategoryImageView.setImageResource(R.drawable.ic_alerts_ptt);
            mSubjectTextView.setText(R.string.push_to_talk_invite);
        } else {
            mCategoryImageView.setImageResource(R.drawable.phone_big_dark);
            mSubjectTextView.setText(R.string.call_invite);
        }

        // Checked after the view was made visible above, so a processed call setup ends with the
        // call-setup view hidden.
        if (MessagingUtils.isUspCallSetupProcessed(uspPaging, isOngoingCall)) {
            mCallSetupView.setVisibility(View.GONE);
        }
    }

    protected void setupUspPagingType(UspPaging uspPaging) {
        mImView.setVisibility(View.GONE);
        mConfirmationView.setVisibility(View.GONE);
        mAcceptRejectStatusTextView.setVisibility(View.INVISIBLE);
        mCallSetupView.setVisibility(View.GONE);
        // Plain paging shows the read button only until the message is processed.
        mReadButton.setVisibility(MessagingUtils.isUspPagingProcessed(uspPaging) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Requests mark-as-read for the bound message, which is null if setData has not yet bound
        // one.
        mInteractionListener.onMarkPagingAsRead(mUspPaging);
    }

    public void setConfirmationStatusAndTimeStamp(final String timeStamp) {
        // Has no effect unless the bound message is a confirmation.
        if (mUspPaging != null && mUspPaging instanceof UspConfirmation) {
            mTimeStampTextView.setText(timeStamp);
        }
    }

    @Override
    public void setElevation(float elevation) {
        // Sends elevation to the root layout instead of this frame, so outside callers and setData
        // act on the same view; the next setData call restores the default elevation.
        ViewCompat.setElevation(mRootLayout, elevation);
    }
}
