package com.ralvenex.messagingview.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenex.messagingview.interfaces.OnTopPrioBarClickListener;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspIndication;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Top bar that shows one paging's text, indication colour, category icon and unread count. A click
 * forwards that paging to the registered listener.
 */
public class TopPrioBarView extends FrameLayout implements View.OnClickListener {
    private TextView mText;
    private View mColorBarView;
	private TextView mCountTextView;
    private ImageView mCategoryImageView;

	private int mNbrUnreadAlerts;
	private String mOverrideText;
    private OnTopPrioBarClickListener mOnActiveNotificationListener;

    private UspPaging mUspPaging;

    // 0 = subject or body, 1 = body only, 2 = subject and body
    private int mAlertFormatting = 0;

    @SuppressWarnings("unused")
    public TopPrioBarView(Context context) {
        super(context);
        init();
    }

    public TopPrioBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("unused")
    public TopPrioBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_top_bar, this);
        mText = findViewById(R.id.text_view);
		mColorBarView = findViewById(R.id.color_bar);
		mCountTextView = findViewById(R.id.count_text_view);
        mCategoryImageView = findViewById(R.id.category);
        this.setOnClickListener(this);
    }

    public void setOnActiveNotificationListener(OnTopPrioBarClickListener listener) { mOnActiveNotificationListener = listener; }

	public void show(UspPaging paging, int nbrUnreadAlerts) {
        mUspPaging = paging;
		mNbrUnreadAlerts = nbrUnreadAlerts;
		// Override text takes precedence over any paging. The paging is still stored, so
		// setOverrideText(null) redraws it.
		if (mOverrideText != null) {
			mColorBarView.setVisibility(GONE);
			mText.setText(mOverrideText);
			mCountTextView.setVisibility(View.GONE);
            mCategoryImageView.setVisibility(View.GONE);
		}
		else {
            if (paging == null) {
				mColorBarView.setVisibility(GONE);
                mText.setText(getResources().getString(R.string.top_bar_empty));
                mCountTextView.setVisibility(View.GONE);
                mCategoryImageView.setVisibility(View.GONE);
            } else {
                // For a call setup without display text, the previous text stays in mText.
                setAlertText(paging);

                if(paging.hasIndication()) {
                    UspIndication mUspIndication = paging.getIndication();
                    // Show color bar
                    if (mUspIndication != null && mUspIndication.hasColour()) {
                        mColorBarView.setVisibility(View.VISIBLE);
                        mColorBarView.setBackgroundColor(UiUtils.INDICATION_TO_RESOURCE_ID_MAP.get(mUspIndication.getColour()));
                    } else
                        mColorBarView.setVisibility(View.GONE);
                } else
                    mColorBarView.setVisibility(View.GONE);

                mCategoryImageView.setVisibility(View.VISIBLE);
                int messageCategoryResourceId = R.drawable.alert_icon_small_bright;

                if (paging.hasTag()) {
                    int categoryTag = paging.getCategoryFromTag();
                    // A category of 0 keeps the default alert icon.
                    if (categoryTag != 0)
                        messageCategoryResourceId = UiUtils.getSmallResourceForCategory(categoryTag);
                }

                String messageClassName = paging.getMessageClassName();
                // A "callSetup" message is cast to UspCallSetup. Mic mode 0 selects the
                // walkie-talkie icon and any other mode the phone icon, replacing the category
                // icon.
                if ("callSetup".equals(messageClassName)) {
                    UspCallSetup callSetup = (UspCallSetup) paging;
                    if (callSetup.getMicMode() == 0)
                        messageCategoryResourceId = R.drawable.walkietalkie_icon_small_bright;
                    else
                        messageCategoryResourceId = R.drawable.phone_icon_small_bright;
                }

                mCategoryImageView.setImageResource(messageCategoryResourceId);

                // Show/hide the number of unread alerts
                if (nbrUnreadAlerts >= 1) {
                    mCountTextView.setVisibility(View.VISIBLE);
                    mCountTextView.setText(Integer.toString(nbrUnreadAlerts));
                } else
                    mCountTextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The stored paging is forwarded as is and may be null.
		if (mOnActiveNotificationListener != null)
            mOnActiveNotificationListener.onClick(mUspPaging);
	}
	
	private void setAlertText(UspPaging paging) {
        if (paging == null)
            return;

        if (paging instanceof UspCallSetup) {
            UspCallSetup uspCallSetup = (UspCallSetup) paging;
            if (uspCallSetup.hasDisplayText())
                mText.setText(uspCallSetup.getDisplayText());
        } else {
            switch (mAlertFormatting) {
                // Body only
                case 1: {
                    if (paging.hasBody())
                        mText.setText(paging.getBody());
                    else
                        mText.setText("");
                    break;
                }
                // Subject and body
                case 2: {
                    StringBuilder sb = new StringBuilder();

                    if (paging.hasSubject())
                        sb.append(paging.getSubject());

                    if (paging.hasBody()) {
                        if (paging.hasSubject())
                            sb.append(" - ");

                        sb.append(paging.getBody());
                    }

                    mText.setText(sb);
                    break;
                }

                // Use the subject line if there is one, or use the body as a fallback
                default: {
                    if (paging.hasSubject())
                        mText.setText(paging.getSubject());
                    else if(paging.hasBody())
                        mText.setText(paging.getBody());
                    else
                        mText.setText("");
                }
            }
        }
    }

    /**
     * Only the text is refreshed. With no paging stored, setAlertText returns early and the text
     * is left unchanged.
     */
    public void setAlertFormatting(int format) {
        mAlertFormatting = format;

        setAlertText(mUspPaging);
    }

    /**
     * Redraws right away with the stored paging and unread count; null removes the override.
     */
    public void setOverrideText(String text) {
		mOverrideText = text;
		show(mUspPaging, mNbrUnreadAlerts);
    }

	@Override
	protected Parcelable onSaveInstanceState() {
		// Only the unread count and the override text are saved. The paging is not, so after a
		// restore it stays null until show is called again, and nothing is redrawn here.
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, mNbrUnreadAlerts, mOverrideText);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from onSaveInstanceState below.
		SavedState mySavedState = (SavedState) state;
		super.onRestoreInstanceState(mySavedState.getSuperState());
		mNbrUnreadAlerts = mySavedState.getNbrUnreadAlerts();
		mOverrideText = mySavedState.getOverrideText();
	}

	private static class SavedState extends BaseSavedState {
		private final int mNbrUnreadAlerts;
		private final String mOverrideText;

		SavedState(Parcelable superState, int nbrUnreadAlerts, String overrideText) {
			super(superState);
			mNbrUnreadAlerts = nbrUnreadAlerts;
			mOverrideText = overrideText;
		}

		private SavedState(Parcel in) {
			super(in);
			// The read order must match the write order in writeToParcel.
			mNbrUnreadAlerts = in.readInt();
			mOverrideText = in.readString();
		}

		int getNbrUnreadAlerts() {
			return mNbrUnreadAlerts;
		}

		String getOverrideText() {
			return mOverrideText;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(mNbrUnreadAlerts);
			out.writeString(mOverrideText);
		}

		public static final Parcelable.Creator<SavedState> CREATOR =
				new Parcelable.Creator<SavedState>() {
					public SavedState createFromParcel(Parcel in) {
						return new SavedState(in);
					}

					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
			};
	}
}
