/*
 * Shows one paging conversation with a single counterpart and lets the user choose or type a
 * destination, write a message, send it, and act on single messages or call the counterpart.
 * onCreateView reads the arguments, builds the views and starts a loader; ConversationLoader reads
 * the counterpart's pagings from the message content provider, and onLoadFinished fills the list,
 * reports unread pagings to the host and scrolls to the end. A content observer, registered in
 * onResume and removed in onPause, tells the loader when the provider changes. Sending, deleting,
 * forwarding and resending go to listeners taken from the host Context in onAttach, and unsent
 * text is kept in shared preferences keyed by destination number. Menu dialogs report the chosen
 * button id back to onDialogButtonClick.
 */
package com.ralvenex.messagingview.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ralvenex.application.Trace;
import com.ralvenex.messagemgr.MessageMgrDeliveryStatus;
import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.adapters.ConversationListViewAdapter;
import com.ralvenex.messagingview.interfaces.IActiveContactSearchInitializer;
import com.ralvenex.messagingview.interfaces.IMenuDialogViewer;
import com.ralvenex.messagingview.interfaces.OnConversationActionListener;
import com.ralvenex.messagingview.interfaces.OnConversationItemClickListener;
import com.ralvenex.messagingview.interfaces.OnMarkPagingsAsReadListener;
import com.ralvenex.messagingview.interfaces.OnScrollDownListener;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingview.views.InterceptRelativeLayout;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract;
import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.library.mm.query.QueryAllConversationsWith;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.uniteidentityprovider.ContentProviderHelper;
import com.ralvenex.uniteidentityprovider.Utils;
import com.ralvenex.uniteidentityprovider.models.CallSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback, click, editor-action, dialog, focus and scroll-down listener,
 * so all of these callbacks reach the methods below.
 */
public class ConversationFragment extends MedicViewFragment implements LoaderManager.LoaderCallbacks<List<UspPaging>>,
        View.OnClickListener, TextView.OnEditorActionListener, DialogConfig.OnDialogListener, View.OnFocusChangeListener,
        OnScrollDownListener {

    public static final String TAG_CONVERSATION_FRAGMENT = ConversationFragment.class.getName();

    private static final String LOG_TAG = ConversationFragment.class.getName();

    /**
     * Name of the shared-preferences file for drafts; each key is a destination number and each
     * value is the unsent text for it.
     */
    public static final String PREF_NAME_CONVERSATION_DRAFT = "conversation_draft";

    private static final String KEY_BUNDLE_ACTIVE_CONTACT_SEARCH_INIT = "key_bundle_active_contact_search_init";
    private static final String KEY_BUNDLE_COUNTERPART = "key_bundle_counterpart";
    private static final String KEY_BUNDLE_ABLE_TO_CALL = "key_bundle_able_to_call";
    /**
     * Holds a draft passed to newInstance; onCreateView removes it once it has been shown, so a
     * recreated view does not show it again.
     */
    private static final String KEY_BUNDLE_DRAFT_MESSAGE = "key_bundle_draft_message";
    private static final String PAGING_BODY_CLIP_DESC = "Paging body text";

    /**
     * Current conversation partner. An empty phone number means a new conversation with no
     * destination yet; sendMessage and updateCounterpart replace it, and the loader is created
     * from its number.
     */
    private Counterpart mCounterpart;

    private TextView mTitleTextView;
    private TextView mNameAndPhoneTypeTextView;
    private ImageView mCloseButton;
    private EditText mComposeEditText;
    private ImageView mSendButton;
    private ImageView mContactsButton;
    private View mToContainer;
    private ImageView mPhoneImageView;
    private View mTopView;
    private IActiveContactSearchInitializer mActiveContactSearchInitializer;
    private ConversationListViewAdapter mConversationListViewAdapter;

    /**
     * Supplies contact suggestions to the To field; its cursor is released when the adapter is
     * replaced and in onDestroy.
     */
    private SimpleCursorAdapter mSimpleCursorAdapter;

    /**
     * Set by addPaging once a message has gone out; after that, updateVisibility and
     * updateTitleTextViews switch the header to the conversation look and title the view with the
     * To field's text.
     */
    private boolean mMessageSent;

    private ListView mConversationListView;

    private AutoCompleteTextView mToEditText;

    private ImageView mClearSearchImageView;
    // Loader id
    private static final int LOADER_ID = 0;
    /**
     * Used to trigger a reload when the message content provider changes.
     */
    private ContentObserver mContentObserver;
    private boolean mIsAbleToCall;

    /**
     * The content observer delivers its change callbacks through this handler, and onDestroy
     * removes anything still pending on it.
     */
    private final Handler mHandler = new Handler();

    /**
     * The three listeners below come from the host Context in onAttach and are set back to null in
     * onDetach.
     */
    private OnConversationActionListener mOnConversationActionListener;

    private OnConversationItemClickListener mOnConversationItemClickListener;

    private OnMarkPagingsAsReadListener mOnMarkPagingsAsReadListener;

    // Request code is an unique identifier for an intent
    private static final int REQUEST_CODE_PICK_CONTACT = 0;

    /**
     * Action of the phonebook pick intent sent by the contacts button; the chosen number comes
     * back in the extra below.
     */
    public static final String INTENT_ACTION_CENTRAL_PHONEBOOK = "com.ralvenex.phonebook.action.PICK_PHONE";

    public static final String INTENT_EXTRA_NAME_PHONE = "com.ralvenex.phonebook.PhoneNumber";

    /**
     * While this is non-empty, each onResume puts it in quotes into the compose field; a
     * successful send clears it so it is not inserted again.
     */
    private String mForwardMessageText;

    /**
     * The list adapter calls this for a message item; it opens the per-message menu for that
     * paging.
     */
    private final IMenuDialogViewer mItemMenuDialogViewer = (paging) -> handleShowItemMenuDialog(paging);

    /**
     * Ignores its paging argument, because the call menu acts on the counterpart; handlePhoneClick
     * passes null.
     */
    private final IMenuDialogViewer mItemMenuCallOptionDialogViewer = (paging) -> handleShowCallOptionsDialog();

    /**
     * The paging the open per-message menu acts on. Only handleShowItemMenuDialog sets it, and
     * only the erase, copy, forward and resend buttons read it.
     */
    private UspPaging mUspPagingForDialog;

    /**
     * Builds the fragment with calling allowed and adds the message to its arguments as a draft,
     * which onCreateView then places into the compose field.
     */
    public static ConversationFragment newInstance(Counterpart counterpart, IActiveContactSearchInitializer activeContactSearchInitializer, String message) {
        ConversationFragment conversationFragment = newInstance(counterpart, activeContactSearchInitializer, true);
        if (conversationFragment.getArguments() != null) {
            conversationFragment.getArguments().putString(KEY_BUNDLE_DRAFT_MESSAGE, message);
        }
        return conversationFragment;
    }

    /**
     * A null counterpart is replaced by an empty one, so the fragment opens in new-conversation
     * mode and never needs a null check on mCounterpart.
     */
    public static ConversationFragment newInstance(Counterpart counterpart, IActiveContactSearchInitializer activeContactSearchInitializer, boolean isAbleToCall) {
        ConversationFragment conversationFragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_BUNDLE_ACTIVE_CONTACT_SEARCH_INIT, activeContactSearchInitializer);
        args.putBoolean(KEY_BUNDLE_ABLE_TO_CALL, isAbleToCall);
        if (counterpart == null) {
            Trace.warning("%s: newInstance - counterpart is null. Will be replaced with empty one.", LOG_TAG);
            counterpart = new Counterpart();
        }
        args.putParcelable(KEY_BUNDLE_COUNTERPART, counterpart);
        conversationFragment.setArguments(args);
        return conversationFragment;
    }

    /**
     * Same as the boolean overload with calling allowed.
     */
    public static ConversationFragment newInstance(Counterpart counterpart, IActiveContactSearchInitializer activeContactSearchInitializer) {
        return newInstance(counterpart, activeContactSearchInitializer, true);
    }

    public ConversationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_conversation, container, false);

        // The arguments must be read before updateTitleTextViews, which reads mCounterpart.
        if (getArguments() != null) {
            mCounterpart = getArguments().getParcelable(KEY_BUNDLE_COUNTERPART);
            mActiveContactSearchInitializer = getArguments().getParcelable(KEY_BUNDLE_ACTIVE_CONTACT_SEARCH_INIT);
            mIsAbleToCall = getArguments().getBoolean(KEY_BUNDLE_ABLE_TO_CALL);
        }

        mTitleTextView = rootView.findViewById(R.id.titleTextView);
        mNameAndPhoneTypeTextView = rootView.findViewById(R.id.nameAndPhoneTypeTextView);

        updateTitleTextViews();

        mCloseButton = rootView.findViewById(R.id.closeImageView);
        mSendButton = rootView.findViewById(R.id.sendImageButton);
        mContactsButton = rootView.findViewById(R.id.contactsListImageButton);
        mComposeEditText = rootView.findViewById(R.id.composeEditText);

        // A draft from the arguments takes priority over a stored one. It is shown, and the stored
        // draft for the counterpart is deleted, so handleResumeConversation later finds nothing to
        // overwrite it with.
        final String message = getArguments().getString(KEY_BUNDLE_DRAFT_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            mComposeEditText.setText(message);
            clearDraft();
            getArguments().remove(KEY_BUNDLE_DRAFT_MESSAGE);
        }

        mConversationListView = rootView.findViewById(R.id.conversationListView);

        // Create the ConversationListViewAdapter and use it on the ListView
        mConversationListViewAdapter = new ConversationListViewAdapter(getActivity(),
                R.layout.view_conversation_list_view_item_new, mOnConversationItemClickListener, mItemMenuDialogViewer);
        mToContainer = rootView.findViewById(R.id.toContainer);
        mPhoneImageView = rootView.findViewById(R.id.phoneImageView);
        // The call icon stays hidden when calling is off; the later code that shows it checks the
        // same flag.
        if (!mIsAbleToCall) {
            mPhoneImageView.setVisibility(View.GONE);
        }
        mConversationListView.setAdapter(mConversationListViewAdapter);

        mTopView = rootView.findViewById(R.id.topView);
        mToEditText = rootView.findViewById(R.id.toEditText);

        /*** start SimpleCursorAdapter definition ***/
        setupToEditTextView();

        // The clear icon starts hidden; the To field's watcher shows it while the field has text.
        mClearSearchImageView = rootView.findViewById(R.id.clearSearchImageView);
        mClearSearchImageView.setOnClickListener(this);
        mClearSearchImageView.setVisibility(View.GONE);

        setClickListeners();
        setEditTextListeners();

        // Start the loader
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);

        // Sets the send icon's state when the view is created; after that, the text watchers keep
        // it up to date.
        if (TextUtils.isEmpty(mToEditText.getText()) ||
                (TextUtils.isEmpty(mToEditText.getText()))) {
            mSendButton.setImageResource(R.drawable.send_conv_disabled);
        } else {
            mSendButton.setImageResource(R.drawable.send_message_btn_states);
        }

        //Register Scroll Listener
        InterceptRelativeLayout interceptLayout = rootView.findViewById(R.id.interceptContainer);
        // The layout may not contain the intercepting container, in which case scroll-down hiding
        // of the keyboard is not wired.
        if (interceptLayout != null) {
            interceptLayout.setOnScrollDownListener(this);
        }

        return rootView;
    }

    /**
     * Public entry for hosts; it asks the loader to reload rather than changing the list directly.
     */
    public void reloadData() {
        refreshConversationList();
    }

    /**
     * The send icon looks enabled only when both the compose field and the To field have text. For
     * example, typing a message while To is empty leaves it disabled, and filling To afterwards
     * enables it.
     */
    private void setEditTextListeners() {
        /*** start TextWatchers definitions ***/
        mComposeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if ((editable.length() > 0) &&
                        (!TextUtils.isEmpty(mToEditText.getText()))) {
                    mSendButton.setImageResource(R.drawable.send_message_btn_states);
                } else {
                    mSendButton.setImageResource(R.drawable.send_conv_disabled);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        mComposeEditText.setOnEditorActionListener(this);

        mToEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the To field always disables the send icon. Adding text to it enables
                // the icon only when a message is already typed.
                if (editable.length() > 0) {
                    mClearSearchImageView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mComposeEditText.getText())) {
                        mSendButton.setImageResource(R.drawable.send_message_btn_states);
                    }

                } else {
                    mClearSearchImageView.setVisibility(View.GONE);
                    mSendButton.setImageResource(R.drawable.send_conv_disabled);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
    }

    /**
     * Only the IME Done action sends. The action counts as handled only when the send went ahead,
     * so on a failed send the keyboard's default handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;

        // Send the message
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            handled = handleSendButtonClicked();
        }
        return handled;
    }

    /**
     * Sends through sendMessage and, on success, clears the forward text, the compose field and
     * the stored draft; on failure the typed text is left in place.
     */
    boolean handleSendButtonClicked() {
        String msg = mComposeEditText.getText().toString();
        // Every run of non-alphanumeric characters is removed from a typed number before sending,
        // e.g. "+46 (31) 555-12" becomes "463155512"; the current counterpart's own number is sent
        // as stored. The value is written back so the title, which reads this field once a message
        // has been sent, shows the same number that was used.
        String destination = mToEditText.getText().toString();
        if (!destination.equals(mCounterpart.getPhoneNumber())) {
            destination = destination.replaceAll("[^a-zA-Z0-9]+", "");
        }
        mToEditText.setText(destination);
        // Nothing is cleared when sendMessage refuses, so the user can correct the text and try
        // again.
        if (!sendMessage(destination, msg)) {
            return false;
        }
        // Its important to empty the message forwarding field.
        // If not, forwarding will occur every time we resume.
        setForwardMessageText("");

        // Close the keyboard and empty test before returning
        clearEditTextAndHideKeyboard();
        // Runs after sendMessage may have replaced mCounterpart, so the draft removed is the one
        // stored under the number that was just used.
        clearDraft();
        return true;
    }

    /**
     * Hides the keyboard before the host closes the conversation; without a listener the button
     * does nothing.
     */
    void handleCloseButtonClicked() {
        if (mOnConversationActionListener != null) {
            UiUtils.hideKeyboard(mComposeEditText);
            mOnConversationActionListener.onCloseButtonClick();
        }
    }

    /**
     * Both the phone icon and the title open the call-options menu.
     */
    private void setClickListeners() {
        mSendButton.setOnClickListener(v -> handleSendButtonClicked());
        mCloseButton.setOnClickListener(v -> handleCloseButtonClicked());

        mContactsButton.setOnClickListener((v) -> {
            // The picked number comes back through onActivityResult under
            // REQUEST_CODE_PICK_CONTACT.
            final Intent intent = new Intent(INTENT_ACTION_CENTRAL_PHONEBOOK);
            startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
        });
        mPhoneImageView.setOnClickListener(__ -> handlePhoneClick());
        mTitleTextView.setOnClickListener(__ -> handlePhoneClick());
    }

    private void clearEditTextAndHideKeyboard() {
        mComposeEditText.setText("");
        mComposeEditText.setCursorVisible(false);

        UiUtils.hideKeyboard(mComposeEditText);
    }

    /**
     * Checks, in this order, for a host listener, a message and a destination, returning false if
     * any is missing. A destination other than the current number becomes the new counterpart. For
     * example, with an empty counterpart and "463155512" typed, mCounterpart becomes
     * Counterpart("463155512") and the loader restarts so the list shows that conversation.
     */
    private boolean sendMessage(String destination, String msg) {
        if (mOnConversationActionListener == null) {
            Trace.error("%s: Failed to send message, mOnConversationActionListener is null.", LOG_TAG);
            return false;
        }
        // Doesn't send blank messages or empty destinations
        if (TextUtils.isEmpty(msg) || (TextUtils.isEmpty(destination))) {
            Trace.warning("%s: Message or destination is empty, not sending.", LOG_TAG);
            return false;
        }

        if (!destination.equals(mCounterpart.getPhoneNumber())) {
            mCounterpart = new Counterpart(destination);
            Trace.verbose("%s: Starting conversation with new counterpart=%s, re-creating loader.", LOG_TAG, mCounterpart);
            // Need to recreate Loader since we have changed destination
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }

        // The host receives the counterpart's number, which after the replacement above equals the
        // destination.
        mOnConversationActionListener.onSendMessage(mCounterpart.getPhoneNumber(), msg);
        return true;
    }

    /**
     * Only listeners not yet set are taken from the Context. If the host lacks any of the three
     * interfaces, a fatal trace is logged and that listener stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Trace.verbose("%s: onAttach()", LOG_TAG);

        if (mOnConversationActionListener == null &&
                context instanceof OnConversationActionListener) {
            mOnConversationActionListener = (OnConversationActionListener) context;
        }
        if (mOnConversationItemClickListener == null &&
                context instanceof OnConversationItemClickListener) {
            mOnConversationItemClickListener = (OnConversationItemClickListener) context;
        }
        if (mOnMarkPagingsAsReadListener == null &&
                context instanceof OnMarkPagingsAsReadListener) {
            mOnMarkPagingsAsReadListener = (OnMarkPagingsAsReadListener) context;
        }
        if (mOnConversationActionListener == null ||
                mOnConversationItemClickListener == null ||
                mOnMarkPagingsAsReadListener == null) {
            Trace.fatal("%s must implement OnConversationActionListener, OnConversationItemClickListener and OnMarkPagingsAsReadListener",
                    LOG_TAG, context.toString());
        }
    }

    /**
     * After detach, host callbacks are null, so the null-checked handlers below become no-ops.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Trace.verbose("%s: onDetach()", LOG_TAG);
        mOnConversationActionListener = null;
        mOnConversationItemClickListener = null;
        mOnMarkPagingsAsReadListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    /**
     * The observer is unregistered and set to null so onResume can register a fresh one. The draft
     * is saved, and the focus listeners are removed so focus changes while paused do not open the
     * keyboard; openKeyboardIfNeed adds them again.
     */
    @Override
    public void onPause() {
        super.onPause();

        Trace.verbose("%s: onPause()", LOG_TAG);

        // Unregister the content observer
        if (mContentObserver != null) {
            if (getActivity() != null) {
                getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
            }
            mContentObserver = null;
        }

        if (mComposeEditText.hasFocus()) {
            UiUtils.hideKeyboard(mComposeEditText);
        }
        if (mToEditText.hasFocus()) {
            UiUtils.hideKeyboard(mToEditText);
        }

        attemptToSaveDraft();

        mComposeEditText.setOnFocusChangeListener(null);
        mToEditText.setOnFocusChangeListener(null);
    }

    /**
     * With no counterpart number there is nothing to call, so the menu is not shown.
     */
    void handlePhoneClick() {
        if (TextUtils.isEmpty(mCounterpart.getPhoneNumber())) {
            Trace.warning("%s: Call could not be done. No counterpart set.", LOG_TAG);
            return;
        }
        mItemMenuCallOptionDialogViewer.showDialog(null);
    }

    /**
     * Chooses how to place the call. With no settings, the DEFAULT type, or any unlisted type, it
     * uses the plain tel call intent. AVAYA and CUSTOM use the configured URI, but only when some
     * app can handle it.
     */
    private void handleCallCounterpart() {
        final CallSettings settings = ContentProviderHelper.getCallSettings(getContext());
        if (settings == null) {
            defaultCallIntent();
        } else {
            if (settings.getCallApi() == CallSettings.CallApiType.DEFAULT) {
                defaultCallIntent();
            } else if (settings.getCallApi() == CallSettings.CallApiType.AVAYA || settings.getCallApi() == CallSettings.CallApiType.CUSTOM) {
                // The placeholder is replaced with the number. For example, "x:[%callno%]" with
                // "463155512" becomes "x:463155512"; a missing URI becomes empty and then falls
                // back to the tel call.
                String uri = settings.getCallUri() != null ? settings.getCallUri() : "";
                uri = uri.replace("[%callno%]", mCounterpart.getPhoneNumber());
                if (Utils.isUriHandled(getContext(), uri)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                } else {
                    defaultCallIntent();
                }
            } else {
                defaultCallIntent();
            }
        }
    }

    /**
     * ACTION_CALL dials directly with a tel URI built from the counterpart's number, rather than
     * opening the dialer.
     */
    private void defaultCallIntent() {
        startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                mCounterpart.getPhoneNumber(), null)));
    }

    /**
     * Opens the platform insert-or-edit contact screen with the counterpart's number filled in.
     */
    private void handleAddCounterpartToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mCounterpart.getPhoneNumber());
        startActivity(intent);
    }

    /**
     * Only the phone extra is used; putting it in the To field fires that field's watcher, which
     * updates the clear and send icons.
     */
    private void getContactInfoFromUri(Intent intent) {
        // Show address in text field
        mToEditText.setText(intent.getStringExtra(INTENT_EXTRA_NAME_PHONE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode = request id that has been set in startActivityforResult.
        // resultCode = the resultcode returned from child activity.
        // data = an intent that contains the result.

        if (null != data) {
            // Any returned intent with data is used, whatever resultCode says.
            switch (requestCode) {
                case REQUEST_CODE_PICK_CONTACT:
                    getContactInfoFromUri(data);
                    // Focus moves to the compose field so the user can type the message next.
                    mComposeEditText.requestFocus();
                    break;
            }
        }
    }

    /**
     * The To row is shown only when the list has items. Once a message has been sent, it is hidden
     * again and the header switches to the conversation look.
     */
    private void updateVisibility() {
        int count = mConversationListView.getAdapter().getCount();
        mToContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        // update the fragment
        if (mMessageSent) {
            updateTitleTextViews();

            if (mIsAbleToCall) {
                mPhoneImageView.setVisibility(View.VISIBLE);
            }

            mToContainer.setVisibility(View.GONE);
            mTopView.setBackgroundResource(R.color.app_bar_background);
            mCloseButton.setImageResource(R.drawable.close_btn_states);
        }
    }

    /**
     * Tells an existing loader its content changed. A started loader reloads right away; a stopped
     * one remembers the change, and onStartLoading then reloads.
     */
    private void refreshConversationList() {
        Trace.verbose("%s: refreshConversationList()", LOG_TAG);

        Loader loader = LoaderManager.getInstance(this).getLoader(LOADER_ID);
        if (loader != null) {
            loader.onContentChanged();
        }
    }

    /**
     * Drops pending observer callbacks and closes the suggestion cursor before the fragment goes
     * away.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mSimpleCursorAdapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        Trace.verbose("%s: onResume()", LOG_TAG);

        // Setup the contentObserver
        mContentObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                Trace.verbose("%s: Content provider -> onChange.", LOG_TAG);
                refreshConversationList();
            }
        };

        // Reloads once on resume, because changes made while paused were not observed.
        refreshConversationList();

        // To get a notification when something changes to the contentProvider
        // register a contentResolver and specify a URI and a contentObserver
        // Register a contentObserver for DB changes
        if (getActivity() != null) {
            // notifyForDescendants is true, so a change to any URI under the messages URI triggers
            // a reload.
            getActivity().getContentResolver().registerContentObserver(UspMessageContract.UspMessages.CONTENT_URI, true, mContentObserver);
        }

        // An empty number selects the new-conversation layout; otherwise the existing conversation
        // is shown along with its stored draft.
        if (mCounterpart.getPhoneNumber().isEmpty()) {
            handleNewConversation();
        } else {
            handleResumeConversation();
        }

        // Put the items from the forwarded message into the composeEditText
        if (!TextUtils.isEmpty(mForwardMessageText)) {
            // Runs after the draft is restored, so forwarded text replaces any restored draft in
            // the compose field.
            mComposeEditText.setText('\"' + mForwardMessageText + '\"');
        }
        openKeyboardIfNeed();
    }

    /**
     * Shows the To row and the edit-style top bar, and hides the call icon because there is no
     * number to call yet.
     */
    void handleNewConversation() {
        mToContainer.setVisibility(View.VISIBLE);
        mTopView.setBackgroundResource(R.drawable.topbar_conversationview_edit);

        updateTitleTextViews();
        mPhoneImageView.setVisibility(View.GONE);
    }

    /**
     * Fills the To field with the counterpart's number, which keeps handleSendButtonClicked from
     * stripping characters out of it, and restores any draft stored under that number.
     */
    void handleResumeConversation() {
        mToContainer.setVisibility(View.GONE);
        mToEditText.setText(mCounterpart.getPhoneNumber());

        updateTitleTextViews();
        mTopView.setBackgroundResource(R.color.app_bar_background);
        mCloseButton.setImageResource(R.drawable.close_btn_states);

        String draft = getDraftForCounterpart(mCounterpart.getPhoneNumber());
        if (draft != null) {
            mComposeEditText.setText(draft);
        }

        if (mIsAbleToCall) {
            mPhoneImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When docked, the keyboard is not opened. Otherwise focus goes to the To field for a new
     * conversation or to the compose field for an existing one.
     */
    private void openKeyboardIfNeed() {
        if (isDocked()) {
            return;
        }

        if (mCounterpart.getPhoneNumber().isEmpty()) {
            // Clearing focus first and adding the listener before requestFocus makes onFocusChange
            // fire with true, which shows the keyboard.
            mToEditText.clearFocus();
            mToEditText.setOnFocusChangeListener(this);
            mToEditText.requestFocus();
        } else {
            mComposeEditText.clearFocus();
            mComposeEditText.setOnFocusChangeListener(this);
            mComposeEditText.requestFocus();
        }
    }

    /**
     * The handlers below act on the paging chosen in the item menu and do nothing if it or the
     * listener is missing.
     */
    void handleEraseConversationItem(UspPaging paging) {
        if (mOnConversationItemClickListener != null && paging != null) {
            mOnConversationItemClickListener.onDeleteMessage(paging);
        }
    }

    /**
     * Copies the paging body to the system clipboard as plain text under a fixed label.
     */
    void handleCopyConversationItemText(UspPaging paging) {
        if (paging != null && getActivity() != null) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(PAGING_BODY_CLIP_DESC, paging.getBody());
            clipboard.setPrimaryClip(clip);
        }
    }

    void handleForwardAsConversationMessage(UspPaging paging) {
        if (mOnConversationItemClickListener != null && paging != null) {
            mOnConversationItemClickListener.onForwardMessageBodyAsConversationMessage(paging);
        }
    }

    /**
     * The failed paging is deleted first and then resent, so the list does not show both.
     */
    void handleResend(UspPaging paging) {
        if (mOnConversationItemClickListener != null && paging != null) {
            mOnConversationItemClickListener.onDeleteMessage(paging);
            mOnConversationItemClickListener.onResend(paging);
        }
    }

    /**
     * Adds a just-sent paging to the list at once, without waiting for a provider reload, and
     * switches the header into conversation mode through mMessageSent.
     */
    public void addPaging(UspPaging paging) {
        if (paging == null) {
            return;
        }
        mConversationListViewAdapter.add(paging);
        mConversationListViewAdapter.notifyDataSetChanged();
        mMessageSent = true;
        updateVisibility();
        if (mOnConversationActionListener != null) {
            mOnConversationActionListener.onConversationState(paging);
        }
    }

    /**
     * Swaps in counterpart details such as a resolved name and refreshes the title. The loader is
     * not restarted, so this is for the same number.
     */
    public void updateCounterpart(Counterpart counterpart) {
        if (counterpart == null) {
            return;
        }

        Trace.verbose("%s: Name of conversation partner is updated to %s", LOG_TAG, counterpart.getName());

        mCounterpart = counterpart;
        updateTitleTextViews();
    }

    /**
     * Posting waits until the list has handled the data change before jumping to the last item.
     */
    private void scrollToBottom() {
        // Scroll the list to its last item
        mConversationListView.post(() -> mConversationListView.setSelection(mConversationListViewAdapter.getCount() - 1));
    }

    /**
     * The loader keeps the number it was created with, which is why sendMessage restarts it when
     * the destination changes.
     */
    @Override
    public Loader<List<UspPaging>> onCreateLoader(int id, Bundle args) {
        Trace.verbose("%s: ConversationsFragment: onCreateLoader(): creating ConversationLoader with counterpart=%s.", LOG_TAG, mCounterpart);
        return new ConversationLoader(getActivity(), mCounterpart.getPhoneNumber());
    }

    @Override
    public void onLoadFinished(Loader<List<UspPaging>> loader, List<UspPaging> conversation) {
        Trace.verbose("%s: ConversationsFragment: onLoadFinished()", LOG_TAG);
        if (conversation == null) {
            return;
        }

        Trace.verbose("%s: Loaded %d pagings of conversation with counterpart %s.",
                LOG_TAG, conversation.size(), mCounterpart);

        mConversationListViewAdapter.setConversation(conversation);

        // Handle marking unread messages as read
        List<UspPaging> unreadPagings = new ArrayList<>();
        for (UspPaging paging : conversation) {
            if (!paging.isRead()) {
                unreadPagings.add(paging);
            }
        }

        Trace.verbose("%s: Marking %d unread pagings as read.", LOG_TAG, unreadPagings.size());

        if (unreadPagings.size() > 0) {
            mOnMarkPagingsAsReadListener.onMarkPagingsAsRead(unreadPagings);
        }

        scrollToBottom();
    }

    @Override
    public void onLoaderReset(Loader<List<UspPaging>> loader) {
        Trace.verbose("%s: ConversationsFragment: onLoaderReset()", LOG_TAG);
    }

    /**
     * Loads a counterpart's pagings off the main thread and keeps the last delivered list, so a
     * restart can show it at once.
     */
    public static class ConversationLoader extends AsyncTaskLoader<List<UspPaging>> {
        private final String mCounterpart;
        private List<UspPaging> mPagings; // List of Pagings

        /**
         * Constructor.
         *
         * @param context
         */
        public ConversationLoader(Context context, String destination) {
            super(context);
            mCounterpart = destination;
        }

        /**
         * Load data from ContentProvider in the background thread
         *
         * @return List of UspPagings
         */
        @Override
        public List<UspPaging> loadInBackground() {
            Trace.verbose("%s: loadInBackground()", LOG_TAG);
            List<UspPaging> pagingsList = new ArrayList<>();
            // A new conversation has no number, so no query is made and an empty list is
            // delivered.
            if (TextUtils.isEmpty(mCounterpart)) {
                Trace.verbose("%s: Counterpart is empty, doing nothing.", LOG_TAG);
                return pagingsList;
            }

            Cursor cursor = null;
            try {
                UspPagingAccessor accessor = new UspPagingAccessor(getContext().getContentResolver());
                cursor = accessor.read(new QueryAllConversationsWith(mCounterpart));

                if (null != cursor) {
                    Trace.verbose("%s: Loaded %d conversations with counterpart %s.",
                            LOG_TAG, cursor.getCount(), mCounterpart);

                    // Walking from the last row back to the first reverses the cursor's order;
                    // rows A, B, C become the list C, B, A.
                    if (cursor.moveToLast()) {
                        do {
                            pagingsList.add(accessor.createFromCursor(cursor));
                        } while (cursor.moveToPrevious());
                    }
                }
            } catch (MessageAccessException e) {
                // On a query failure the list built so far is returned instead of null, so
                // onLoadFinished still runs.
                Trace.exception(e, "%s: Failed to Query all conversations with counterpart %s.", LOG_TAG, mCounterpart);
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return pagingsList;
        }

        /**
         * Called when there is new data to deliver to the client. The superclass will deliver it to the
         * registered listener (i.e. the LoaderManager), which will forward the results to the client
         * through a call to onLoadFinished. You can override this method: To add a little extra work
         * before delivering the results of a load, and then call through to the super class to deliver
         * the results.
         */
        @Override
        public void deliverResult(List<UspPaging> uspPagingsList) {
            Trace.verbose("%s: deliverResult()", LOG_TAG);
            // A result is cached and delivered only while the loader is started; a result that
            // arrives after stop is dropped.
            if (isStarted()) {
                mPagings = uspPagingsList;
                Trace.verbose("%s: Delivering result normally", LOG_TAG);
                super.deliverResult(uspPagingsList);
            } else {
                Trace.verbose("%s: Received result in stopped loader, discarding.", LOG_TAG);
            }
        }

        /* Runs in the UI thread */

        /**
         * Subclasses must implement this to take care of loading their data, as per
         * AsyncTaskLoader.startLoading(). This is not called by clients directly, but as a result of a
         * call to startLoading(). This will always be called from the process's main thread.
         */
        @Override
        protected void onStartLoading() {
            // A cached list is delivered at once. A new load starts when content changed while
            // stopped or nothing is cached yet; for example, a flag set by refreshConversationList
            // during pause causes a reload here after the cached list is shown.
            Trace.verbose("%s: onStartLoading()", LOG_TAG);

            if (mPagings != null) {
                Trace.verbose("%s: We have a result already, delivering it immediately.", LOG_TAG);
                deliverResult(mPagings);
            }

            if (takeContentChanged() || mPagings == null) {
                Trace.verbose("%s: Starting new load.", LOG_TAG);
                forceLoad();
            }
        }

        /**
         * Subclasses must implement this to take care of stopping their loader, as per
         * AsyncTaskLoader.stopLoading(). This is not called by clients directly, but as a result of a
         * call to stopLoading(). This will always be called from the process's main thread.
         */
        @Override
        protected void onStopLoading() {
            // Cancels any load in progress, so a stopped loader does no more background work.
            Trace.verbose("%s: onStopLoading()", LOG_TAG);
            cancelLoad();
        }

        @Override
        protected void onReset() {
            Trace.verbose("%s: onReset()", LOG_TAG);
            mPagings = null;
        }
    }

    /**
     * Getter for getDraftMessage method
     *
     * @return returns the compose edit text's message
     */
    public String getDraftMessage() {
        // Returns an empty string when called before the view exists.
        if (mComposeEditText != null) {
            return mComposeEditText.getText().toString();
        } else {
            // geDraftMessage was called when mComposeEditText is
            // not initiated
            return "";
        }
    }

    public void setForwardMessageText(String message) {
        mForwardMessageText = message;
    }

    /**
     * Returns an empty string when no counterpart is set.
     */
    public String getCounterpartNumber() {
        if (mCounterpart == null) {
            return "";
        }

        return mCounterpart.getPhoneNumber();
    }

    /**
     * Builds the To field's suggestion adapter. The three views are filled from the initializer's
     * columns in order, and the initializer also supplies the conversion column, binder, filter
     * query and string converter.
     */
    void setupToEditTextView() {
        if (mToEditText == null) {
            return;
        }

        String[] columns = mActiveContactSearchInitializer.getFrom();
        int[] to = {R.id.searchHitPhoneDisplayName, R.id.searchHitPhoneNumber, R.id.searchHitPhoneType};

        // Close the suggestion cursor of an adapter from a previous view before replacing it
        if (mSimpleCursorAdapter != null) {
            mSimpleCursorAdapter.changeCursor(null);
        }
        // create simple cursor adapter
        mSimpleCursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_search_hit, null, columns, to, 0);
        // Set the column used for converting a row to a string
        mSimpleCursorAdapter.setStringConversionColumn(mActiveContactSearchInitializer.getStringConversionColumn());
        // Set the ViewBinder to use for bind values.
        mSimpleCursorAdapter.setViewBinder(mActiveContactSearchInitializer.getViewBinder(this));
        // Set the FilterQueryProvider, see dynamic queries
        mSimpleCursorAdapter.setFilterQueryProvider(mActiveContactSearchInitializer.getFilterQueryProvider(this));
        // Set the CursorToStringConverter to use for extracting a String from a Cursor.
        mSimpleCursorAdapter.setCursorToStringConverter(mActiveContactSearchInitializer.getCursorToStringConverter());
        // set the adapter to give suggestions
        mToEditText.setAdapter(mSimpleCursorAdapter);
    }

    /**
     * Registered only on the clear icon, so a click empties the To field.
     */
    @Override
    public void onClick(View v) {
        if (mToEditText != null) {
            mToEditText.setText("");
        }
    }

    /**
     * Registered only by openKeyboardIfNeed; gaining focus opens the soft keyboard.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            UiUtils.showKeyboard(view.getContext());
        }

    }

    /**
     * With no name, the title shows the number: the To text after a send, the counterpart number
     * before one. With a name and one phone number, only the name is shown; with more numbers, the
     * name plus that number's phone type.
     */
    void updateTitleTextViews() {
        final String counterpartName = mCounterpart.getName();

        if (TextUtils.isEmpty(counterpartName)) {
            // If the counterpart name is empty, fallback to the title
            // TextView and just set the counterpart.
            if (mTitleTextView != null && mNameAndPhoneTypeTextView != null) {
                mTitleTextView.setVisibility(View.VISIBLE);
                mNameAndPhoneTypeTextView.setVisibility(View.GONE);

                if (mMessageSent) {
                    mTitleTextView.setText(mToEditText.getText().toString());
                } else {
                    mTitleTextView.setText(mCounterpart.getPhoneNumber());
                }
                return;
            }
        }

        if (mCounterpart.getNbrPhoneNumbers() == 1) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mNameAndPhoneTypeTextView.setVisibility(View.GONE);
            mTitleTextView.setText(counterpartName);
        } else {
            mTitleTextView.setVisibility(View.VISIBLE);
            mNameAndPhoneTypeTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(counterpartName);
            mNameAndPhoneTypeTextView.setText(mCounterpart.getPhoneType());
        }
    }

    /**
     * registerReceiver with a null receiver only returns the last sticky dock intent. No intent
     * means not docked, and any state other than UNDOCKED counts as docked, including the -1 used
     * when the extra is missing.
     */
    private boolean isDocked() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
        Intent intent = null;
        if (getActivity() != null) {
            intent = getActivity().registerReceiver(null, filter);
        }

        if (intent == null) {
            return false;
        }
        int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
        return dockState != Intent.EXTRA_DOCK_STATE_UNDOCKED;
    }

    @Override
    public void onDialogButtonClick(int whichButton) {
        // The ids match the buttons built in handleShowItemMenuDialog (2, 3, 4, 6) and
        // handleShowCallOptionsDialog (7, 8); other ids are ignored.
        switch (whichButton) {
            case 2:
                this.handleEraseConversationItem(mUspPagingForDialog);
                break;
            case 3:
                this.handleCopyConversationItemText(mUspPagingForDialog);
                break;
            case 6:
                this.handleForwardAsConversationMessage(mUspPagingForDialog);
                break;
            case 4:
                this.handleResend(mUspPagingForDialog);
                break;
            case 7:
                this.handleCallCounterpart();
                break;
            case 8:
                this.handleAddCounterpartToContacts();
                break;
        }
    }

    /**
     * Saves the compose text under the draft destination. If the compose field is empty, nothing
     * is written and any older draft stays stored.
     */
    private void attemptToSaveDraft() {
        String destination = getDraftDestination();
        if (destination == null || TextUtils.isEmpty(mComposeEditText.getText()) || getActivity() == null) {
            return;
        }

        SharedPreferences pref = getActivity().getSharedPreferences(PREF_NAME_CONVERSATION_DRAFT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(destination, mComposeEditText.getText().toString());
        editor.apply();
    }

    /**
     * Uses the counterpart's number and falls back to the To text only when that number is null.
     */
    private String getDraftDestination() {
        String destination = mCounterpart.getPhoneNumber();
        if (destination == null && !TextUtils.isEmpty(mToEditText.getText())) {
            destination = mToEditText.getText().toString();
        }
        return destination;
    }

    /**
     * Removes the stored draft for the draft destination; without an activity it does nothing.
     */
    private void clearDraft() {
        String destination = getDraftDestination();
        if (destination == null) {
            return;
        }

        if (getActivity() != null) {
            SharedPreferences pref = getActivity().getSharedPreferences(PREF_NAME_CONVERSATION_DRAFT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(destination);
            editor.apply();
        }
    }

    /**
     * Returns null for an empty number or a missing activity, so the caller leaves the compose
     * field as it is.
     */
    private String getDraftForCounterpart(String counterpart) {
        if (TextUtils.isEmpty(counterpart)) {
            return null;
        }

        if (getActivity() != null) {
            SharedPreferences pref = getActivity().getSharedPreferences(PREF_NAME_CONVERSATION_DRAFT, Context.MODE_PRIVATE);
            return pref.getString(counterpart, null);
        }
        return null;
    }

    //Implement down scroll listener
    @Override
    public void onScrollDown() {
        // Scrolling down hides the keyboard from whichever field has focus, checking the compose
        // field first.
        if (mComposeEditText.hasFocus()) {
            UiUtils.hideKeyboard(mComposeEditText);
        } else if (mToEditText.hasFocus()) {
            UiUtils.hideKeyboard(mToEditText);
        }
    }
    
    /**
     * Remembers the paging for onDialogButtonClick. Erase, copy and forward are always offered;
     * resend is offered only for an outgoing paging whose delivery failed.
     */
    void handleShowItemMenuDialog(UspPaging paging) {
        mUspPagingForDialog = paging;
        List<DialogConfig.ListButton> dialogButtons = new ArrayList<>();
        dialogButtons.add(new DialogConfig.ListButton(2));
        dialogButtons.add(new DialogConfig.ListButton(3));
        if (paging.isOutgoing() && MessageMgrDeliveryStatus.isFailed(paging.getDeliveryStatus())) {
            dialogButtons.add(new DialogConfig.ListButton(4));
        }

        dialogButtons.add(new DialogConfig.ListButton(6));

        MenuDialog dialogFragment = MenuDialog.newInstance(new DialogConfig(dialogButtons, this));
        if (getActivity() != null) {
            dialogFragment.show(getActivity().getSupportFragmentManager(), "com.ralvenex.messagingview.fragments.MenuDialog");
        }
    }

    /**
     * The call entry's label is a resource string formatted with the counterpart's number. The
     * add-to-contacts entry is offered only when the counterpart has no name.
     */
    void handleShowCallOptionsDialog() {
        List<DialogConfig.ListButton> dialogButtons = new ArrayList<>();
        String callCounterparNumber = String.format(getResources().getString(R.string.menu_call_counterpart), mCounterpart.getPhoneNumber());
        dialogButtons.add(new DialogConfig.ListButton(7, callCounterparNumber, -1));

        if (TextUtils.isEmpty(mCounterpart.getName())) {
            dialogButtons.add(new DialogConfig.ListButton(8, getResources().getString(R.string.menu_add_contact), -1));
        }

        MenuDialog dialogFragment = MenuDialog.newInstance(new DialogConfig(dialogButtons, this));
        if (getActivity() != null) {
            dialogFragment.show(getActivity().getSupportFragmentManager(), "com.ralvenex.messagingview.fragments.MenuDialog");
        }
    }

}
