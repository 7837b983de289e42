/*
 * Shows a search bar with an EditText and a clear button, and reports the typed text to one
 * listener that callers set. The constructor inflates the layout into this view, wires the clear
 * button and installs the text and editor-action listeners. Every text change reaches the
 * listener, including the clears done by toggle and by the clear button. The keyboard search
 * action reports only non-empty text. toggle and hide change mIsOnScreen together with the
 * visibility, so isOnScreen reflects whichever of them ran last.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.OnActiveSearchButtonClickListener;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingviewlib.R;

/**
 * The Active search view, usually hidden. When toggled on it shows an EditText
 * together with a clear button that is visible while the text is not empty.
 */
public class ActiveSearchView extends FrameLayout implements View.OnClickListener {
    /**
     * The active search view root
     */
    private View mRootView;

    /**
     * Our EditText
     */
    private EditText mEditText;

    /**
     * Our clear image view
     */
    private ImageView mClearImageView;

    /**
     * Our active search settable listener
     */
    private OnActiveSearchButtonClickListener mOnActiveSearchButtonClickListener;

    /**
     * Whether this view is currently toggled to be on screen
     */
    private boolean mIsOnScreen;


    /**
     * Default field constructor
     *
     * @param context The application context
     * @param attrs   The attributes
     */
    public ActiveSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout and returns this view itself, so
        // later visibility changes on mRootView show or hide the whole search view.
        mRootView = inflater.inflate(R.layout.view_active_search, this);

        mEditText = mRootView.findViewById(R.id.activeSearchEditText);
        mClearImageView = mRootView.findViewById(R.id.clearImageView);
        mClearImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClearButtonPress();
            }
        });
        setEditTextListeners();
    }

    /**
     * Handle clear button press
     */
    void handleClearButtonPress() {
        Trace.verbose("handleClearButtonPress");
        // Clearing the text goes through the TextWatcher, which hides this button and reports an
        // empty string to the listener.
        mEditText.setText("");
    }

    /**
     * Toggle this view on or off
     */
    public void toggle() {
        mIsOnScreen = !mIsOnScreen;
        // The text is cleared in both directions, before the visibility changes, so the listener
        // receives an empty query each time the view is toggled.
        mEditText.setText("");
        if (mIsOnScreen) {
            mRootView.setVisibility(VISIBLE);
            UiUtils.showKeyboard(mEditText.getContext());
        } else {
            UiUtils.hideKeyboard(mEditText);
            mRootView.setVisibility(GONE);
        }
    }

    /**
     * Forces the off state without clearing the text, so unlike toggle it does not notify the
     * listener; a later toggle then turns the view back on.
     */
    public void hide() {
        mIsOnScreen = false;
        mRootView.setVisibility(GONE);
        UiUtils.hideKeyboard(mEditText);
    }

    /**
     * Returns whether this view is currently on screen
     */
    public boolean isOnScreen() {
        return mIsOnScreen;
    }

    /**
     * Sets our EditText listeners
     */
    private void setEditTextListeners() {

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while there is text, e.g. typing "a" shows it and
                // deleting that character hides it again.
                if (editable.length() > 0) {
                    mClearImageView.setVisibility(VISIBLE);
                }
                else {
                    mClearImageView.setVisibility(GONE);
                }
                // Reports the query on every edit, so the listener sees each intermediate string
                // as the user types.
                if (mOnActiveSearchButtonClickListener != null) {
                    mOnActiveSearchButtonClickListener.onClick(mEditText.getText().toString());
                }
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch(actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String userText = mEditText.getText().toString();
                        // An empty search only closes the keyboard; returning false leaves the
                        // action unhandled, so the editor may apply its default behaviour.
                        if (userText.length() == 0) {
                            UiUtils.hideKeyboard(mEditText);
                            return false;
                        }
                        // The action counts as handled whenever the text is non-empty, but the
                        // keyboard is hidden only when a listener received the query.
                        if (mOnActiveSearchButtonClickListener != null) {
                            mOnActiveSearchButtonClickListener.onClick(userText);
                            UiUtils.hideKeyboard(mEditText);
                        }
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Sets our search listener
     * @param listener  The incoming listener
     */
    public void setActiveSearchButtonClickListener(OnActiveSearchButtonClickListener listener) {
        mOnActiveSearchButtonClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Passes the same current text as the editor search action, but without the empty-text
        // check or keyboard handling.
        Trace.verbose("clicked search button");
        if (mOnActiveSearchButtonClickListener != null) {
            mOnActiveSearchButtonClickListener.onClick(mEditText.getText().toString());
        }
    }
}
