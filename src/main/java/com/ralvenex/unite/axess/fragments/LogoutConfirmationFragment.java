/*
 * A small confirmation dialog whose title and body are string resource ids passed in through
 * arguments by newDialog. A positive tap dismisses the dialog and asks UserManagementWorker to log
 * out; a negative tap only dismisses it. The ids are read in onCreate and the views are bound in
 * onCreateView. The text is applied in onActivityCreated, so the code depends on that callback
 * order.
 */
package com.ralvenex.unite.axess.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.um.UserManagementWorker;
import com.ralvenex.unite.utilities.MyLog;

public class LogoutConfirmationFragment extends DialogFragment implements View.OnClickListener {
    public static final String LOGOUT_CONFIRMATION_DIALOG = "LogoutConfirmationDialog";
    public static final int TOKEN_LOGOUT_CONFIRMATION = 1;

    private static final String TAG = LogoutConfirmationFragment.class.getSimpleName();
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";

    private TextView mViewCaption;
    private TextView mViewBody;
    private Button mViewPositive;
    private Button mViewNegative;
    private View mView;

    private int mToken;
    private int mResTitle;
    private int mResBody;

    /**
     * title and body must be string resource ids, because they are later passed to
     * TextView.setText; the token is stored with them.
     */
    public static LogoutConfirmationFragment newDialog(int token, int title, int body) {
        LogoutConfirmationFragment dialog = new LogoutConfirmationFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_TOKEN, token);
        args.putInt(KEY_TITLE, title);
        args.putInt(KEY_BODY, body);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.v(TAG, "onCreate");

        Bundle args = getArguments();
        // Expects the arguments that newDialog sets; a fragment created any other way has none.
        // The defaults apply only when a key is missing: token 0 and the standard logout title and
        // body.
        mToken = args.getInt(KEY_TOKEN, 0);
        mResTitle = args.getInt(KEY_TITLE, R.string.services_logout);
        mResBody = args.getInt(KEY_BODY, R.string.services_logout_confirmation_body);

        setHasOptionsMenu(false);
        // The dialog can be dismissed with back or an outside tap, and in that case no logout is
        // requested.
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyLog.v(TAG, "onSaveInstanceState()");
        // The same three values go into the saved state. onCreate reads them back from the
        // arguments, which the framework keeps across recreation.
        outState.putInt(KEY_TOKEN, mToken);
        outState.putInt(KEY_TITLE, mResTitle);
        outState.putInt(KEY_BODY, mResBody);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.v(TAG, "onCreateView");

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        mView = layoutInflater.inflate(R.layout.fragment_logout_confirmation, container);
        mViewCaption = (TextView) mView.findViewById(R.id.fragment_logoutconfirmation_caption);
        mViewBody = (TextView) mView.findViewById(R.id.fragment_logoutconfirmation_body);
        mViewPositive = (Button) mView.findViewById(R.id.fragment_logoutconfirmation_positive);
        mViewNegative = (Button) mView.findViewById(R.id.fragment_logoutconfirmation_negative);

        mViewPositive.setOnClickListener(this);
        mViewNegative.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyLog.v(TAG, "onActivityCreated");
        // The text is set here and not in onCreate, because the TextViews exist only once
        // onCreateView has run.
        mViewCaption.setText(mResTitle);
        mViewBody.setText(mResBody);
    }

    @Override
    public void onClick(View v) {
        MyLog.v(TAG, "onClick");
        // Dismisses for either button first; only the positive button then triggers the logout
        // request.
        dismiss();
        if (v == mViewPositive) {
            UserManagementWorker.requestLogout(getActivity());
        }
    }
}
