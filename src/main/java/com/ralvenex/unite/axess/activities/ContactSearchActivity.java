/*
 * Lets the user search for other users and open a conversation with one. A submitted query has one
 * trailing asterisk stripped and is sent to UserManagementWorker as a search request, while a
 * progress indicator shows. The worker's response broadcast reaches the inner receiver, which
 * hides the progress and, if results were reported, restarts the cursor loader. The loader queries
 * the users content provider with the current search text, and onLoadFinished hands the cursor to
 * UsersAdapter and updates the no-results label. Tapping a row opens ConversationActivity for that
 * user's call id and closes this screen.
 */
package com.ralvenex.unite.axess.activities;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.adapters.UsersAdapter;
import com.ralvenex.unite.axess.utilities.ActivityLockscreenRunner;
import com.ralvenex.unite.axess.views.ProgressIndicatorView;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.um.contentprovider.User;
import com.ralvenex.unite.um.contentprovider.UserContract;
import com.ralvenex.unite.um.query.QueryNamedUser;
import com.ralvenex.unite.utilities.MyLog;

/**
 * The {@link ContactSearchActivity} is used for searching for users to start
 * a conversation.
 */
public class ContactSearchActivity extends ListActivity implements
		View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener {

		private static final String TAG = ContactSearchActivity.class.getName();

	/**
	 * The receiver passes this token to handleUserSearchCompleted, and it is the only caller, so
	 * the token check there passes for every broadcast.
	 */
	private static final int TOKEN_SEARCH = 1000;
	
	private static final int DEFAULT_INDEX = 0;
	private static final int DEFAULT_TEXT_LENGTH = 42;
	/**
	 * Each search request asks for a batch of 100 starting at index 0.
	 */
	private static final int DEFAULT_BATCH_COUNT = 100;
	

    private TextView mNoResultsTitle;
    private ImageButton mCloseButton;
    private ProgressIndicatorView mProgressView;
    private SearchView mSearchView;
    private UsersAdapter mUsersAdapter;
	private UserSearchBroadcastReceiver mUserSearchBroadcastReceiver;

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_search_activity);
		mCloseButton = (ImageButton) findViewById(R.id.close_button);
        mNoResultsTitle = (TextView) findViewById(R.id.fragment_userdirectory_noresults_title);
		mProgressView = (ProgressIndicatorView) findViewById(R.id.fragment_userdirectory_progress);
		mSearchView = (SearchView) findViewById(R.id.fragment_userdirectory_searchview);

		mCloseButton.setOnClickListener(this);
		mSearchView.setOnClickListener(this);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnQueryTextFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(final View view, final boolean hasFocus) {
						MyLog.v(TAG, "onFocusChange");
						if (hasFocus) {
                            // show the keyboard after a user touched the searchfield
                            UiUtils.showKeyboard(ContactSearchActivity.this);
						}
					}
				});
		mUsersAdapter = new UsersAdapter(this);
		setListAdapter(mUsersAdapter);
		getListView().setFastScrollEnabled(true);
		getListView().setOnItemClickListener(this);
		mNoResultsTitle.setVisibility(View.INVISIBLE);
		mSearchView.requestFocus();
		mProgressView.hideNow();

		// The receiver stays registered until onDestroy, so a reply that arrives while the
		// activity is paused still hides the progress and restarts the loader.
		mUserSearchBroadcastReceiver = new UserSearchBroadcastReceiver();
		final IntentFilter intentFilter = new IntentFilter(UserManagementWorker.INTENT_ACTION_SEARCH_RESP);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// This flag registers the receiver as not exported, so broadcasts from other apps are
			// not delivered to it; it holds from API 33. Before it, the app's own signature
			// permission keeps other senders out.
			registerReceiver(
					mUserSearchBroadcastReceiver, 
					intentFilter, 
					Context.RECEIVER_NOT_EXPORTED
			);
		} else {
			registerReceiver(mUserSearchBroadcastReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

        // The search field is empty at this point, so the first onLoadFinished clears the adapter,
        // and later results come through restartLoader with the same id.
        getLoaderManager().initLoader(CURSOR_LOADER_ID, null, this);
        new ActivityLockscreenRunner(this).runConditonally();
    }

    @Override
    public void onPause() {
        UiUtils.hideKeyboard(mSearchView);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving it out would keep the receiver
        // registered after the activity is gone.
        unregisterReceiver(mUserSearchBroadcastReceiver);
        super.onDestroy();
    }

	@Override
	public void onClick(final View view) {
		if (view == mCloseButton) {
			finish();
		} else if (view == mSearchView) {
			// Tapping the search view reruns the submit path with the current text, the same as
			// pressing search.
			onQueryTextSubmit(mSearchView.getQuery().toString());
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> adapter,
			final View view, final int position, final long id) {
		// The tapped row's item is cast to User, and its call id identifies the conversation
		// counterpart.
		final User user = (User) mUsersAdapter.getItem(position);
		ConversationActivity.start(
                this,
                new Counterpart(user.getCallId()),
                null
        );
		finish();
	}

    @Override
    public boolean onQueryTextChange(final String newText) {
        MyLog.v(TAG, "onQueryTextChange() " + newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        MyLog.v(TAG, "onQueryTextSubmit() " + query);
		// Old results are dropped before the new request, so the list stays empty until the reply
		// triggers a reload; an empty query leaves the list cleared.
		mUsersAdapter.setCursor(null);

		if (!TextUtils.isEmpty(query)) {
			// For example, "mei*" is sent to the worker as "mei".
			MyLog.i(TAG, "Querying User Manager for " + convertToRegexpQuery(query));
			UserManagementWorker.requestSearchUsers(this, convertToRegexpQuery(query), DEFAULT_BATCH_COUNT, DEFAULT_INDEX);
			mProgressView.show();
			UiUtils.hideKeyboard(mSearchView);
		} else {
			MyLog.w(TAG, "Tried to submit empty field");
		}
        return false;
    }

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		MyLog.v(TAG, "onCreateLoader()");
		// Both arguments take the search view's text as typed, read each time the loader is
		// created or restarted.
		final QueryNamedUser query = new QueryNamedUser(
				mSearchView.getQuery().toString(),
				mSearchView.getQuery().toString()
		);

		final CursorLoader cursorLoader = new CursorLoader(
				this,
				UserContract.Users.CONTENT_URI,
				query.getProjection(),
				query.getSelection(),
				query.getSelectionArgs(),
				query.getSortOrder()
		);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		MyLog.v(TAG, "onLoadFinished()");
		final String searchQuery = convertToRegexpQuery(mSearchView.getQuery().toString());
		// This uses the stripped text, so a query of just "*" counts as empty and clears the list.
		if (!TextUtils.isEmpty(searchQuery)) {
			MyLog.v(TAG, "Setting the adapter cursor for query " + searchQuery);
			mUsersAdapter.setCursor(data);
		} else {
			MyLog.v(TAG, "Clearing the adapter cursor");
			mUsersAdapter.setCursor(null);
		}
		updateResultView();
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		MyLog.v(TAG, "onLoaderReset()");
	}
	
	/**
	 * @param query  Query String
	 * @return Checks if a * is at the end. If so, remove it.
	 */
	private String convertToRegexpQuery(final String query) {
		// Only one trailing asterisk is removed: "a**" becomes "a*", "*" becomes "", and "" stays
		// "".
		if (query.endsWith("*")) {
			return query.substring(0, query.length() - 1);
		} else {
			return query;
		}
	}

	private void handleUserSearchCompleted(final int token,
			boolean hasAddressBookResults) {
		MyLog.v(TAG, "onSearchStatus(" + token + ", " + hasAddressBookResults + ");");
		mProgressView.hide();
		// A reply without results only hides the progress; the list stays as the submit cleared
		// it, and the no-results label is not updated here.
		if (!hasAddressBookResults) {
			return;
		}
		if (TOKEN_SEARCH == token) {
			MyLog.i(TAG, "User Manager returned with search result");
			// Restarting replaces the previous loader, so onCreateLoader runs again and picks up
			// the current search text.
			getLoaderManager().restartLoader(CURSOR_LOADER_ID, null, this);
		}
	}

	private void updateResultView() {
		MyLog.v(TAG, "updateResultView()");
		mProgressView.hide();
		String searchQuery = convertToRegexpQuery(mSearchView.getQuery().toString());
		// The label shows only when the list is empty after a nonempty search; an empty field
		// hides it.
		if (mUsersAdapter.getCount() == 0) {
			if (TextUtils.isEmpty(searchQuery)) {
				mNoResultsTitle.setVisibility(View.INVISIBLE);
			} else {
				mNoResultsTitle.setVisibility(View.VISIBLE);
			}
		} else {
			mNoResultsTitle.setVisibility(View.INVISIBLE);
		}
	}

	private final class UserSearchBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// A missing extra reads as false and is handled as a reply with no results.
			handleUserSearchCompleted(TOKEN_SEARCH, intent.getBooleanExtra(UserManagementWorker.SEARCH_EXTRA_HAS_RESULTS, false));
		}
	}

	/**
	 * initLoader and restartLoader both use this id, so a restart replaces the loader created in
	 * onCreate.
	 */
	private static final int CURSOR_LOADER_ID = 10230394;
}
