/*
 * Profile header that inflates its own layout, holding a picture and a welcome line, and fills
 * them from a credentials object. Every constructor inflates, so the child fields are set before
 * setCredentials can run.
 */
package com.ralvenex.unite.axess.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.MyLog;
import com.loopj.android.image.SmartImageView;

public class ProfileView extends RelativeLayout {

    private SmartImageView mProfileView;
    private TextView mWelcomeTextView;

    private static final String TAG = "ProfileView";

    public ProfileView(Context context) {
        super(context);
        inflateFromLayout();
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateFromLayout();
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateFromLayout();
    }

    private void inflateFromLayout() {

        MyLog.v(TAG, "inflateFromLayout");

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as the root attaches the inflated children directly to it.
        final View view = inflater.inflate(R.layout.view_profile, this);

        mProfileView = (SmartImageView) view.findViewById(R.id.login_user_profile);
        mWelcomeTextView = (TextView) view.findViewById(R.id.fragment_splash_welcome_text);
    }

    /**
     * Sets credentials for profile view
     * 
     * @param credentials
     */
    public void setCredentials(final Credentials credentials) {

        // Null credentials leave the current picture and text unchanged.
        if (credentials == null) {
            MyLog.e(TAG, "setCredentials: Null credentials passed!");
            return;
        }

        // With no picture, whatever image is already shown stays. Otherwise the URL is loaded,
        // with default_profile passed as the fallback image.
        if (credentials.getPicture() != null) {
            mProfileView.setImageUrl(credentials.getPicture(), R.drawable.default_profile);
        }

        // The text is the welcome message, a space, then the display name; a null display name is
        // appended as the text "null".
        StringBuilder welcomeText = new StringBuilder();
        welcomeText.append(getResources().getString(R.string.splash_welcome_message)).append(" ")
                .append(credentials.getDisplayName());

        mWelcomeTextView.setText(welcomeText.toString());
    }
}
