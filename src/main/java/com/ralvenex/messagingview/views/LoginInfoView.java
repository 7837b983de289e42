/*
 * A RelativeLayout login prompt made of a message, a button, an image and a hidden animated
 * progress indicator. Each constructor creates a default login state and then calls init, which
 * inflates the layout, finds the child views and registers this view as the button's click
 * listener. setLoginType switches the texts and image between the set-up-number prompt (type 1)
 * and the login prompt (any other type), and both hide the progress indicator. A button press
 * hands the login state to the listener if one is set. Nothing in the class replaces that state
 * after construction.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenex.messagingview.interfaces.OnLoginInfoListener;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.service.UniteLoginState;

public class LoginInfoView extends RelativeLayout implements View.OnClickListener
{
    private TextView mLoginText;
    private Button mLoginButton;
    private ImageView mImageView;
    private ImageView mProgressIndicationImageView;
    private OnLoginInfoListener mOnLoginListener;
    /**
     * Passed to the listener on every button click.
     */
    private UniteLoginState mUniteLoginState;

    public LoginInfoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mUniteLoginState = UniteLoginState.createDefaultLoginState();
        init(context);
    }

    public LoginInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mUniteLoginState = UniteLoginState.createDefaultLoginState();
        init(context);
    }
    
    public LoginInfoView(Context context)
    {
        super(context);
        mUniteLoginState = UniteLoginState.createDefaultLoginState();
        init(context);
    }
    
    public void setLoginType(int loginType)
    {
        // Only 1 selects the number set-up prompt; 0 and every other value show the plain login
        // prompt.
        if (1 == loginType)
        {
            showSetupNumber();
        }
        else
        {
            showLoginInfo();
        }
    }

    private void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View loginInfoView = inflater.inflate( R.layout.fragment_login_info, this );
        mLoginText = (TextView) loginInfoView.findViewById(R.id.loginInfo);
        mLoginButton = (Button) loginInfoView.findViewById(R.id.button_login);
        mLoginButton.setOnClickListener(this);
        
        mImageView = (ImageView) loginInfoView.findViewById(R.id.imageView);
        mProgressIndicationImageView = (ImageView) loginInfoView.findViewById(R.id.progress_indicator);
        // Hidden from the start, and both show methods keep it hidden.
        mProgressIndicationImageView.setVisibility(GONE);
        
        // A background of any other drawable type would throw ClassCastException here. A null
        // background just skips starting the animation, which otherwise runs while the indicator
        // is hidden.
        AnimationDrawable animationDrawable = 
                (AnimationDrawable) mProgressIndicationImageView.getBackground();
        if (null != animationDrawable)
        {
            animationDrawable.start();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks made before a listener is set are dropped.
        if (mOnLoginListener != null)
        {
           mOnLoginListener.onLoginButtonPressed(mUniteLoginState);
        }
    }
    
    public void setOnLoginInfoListener(OnLoginInfoListener loginInfoListener)
    {
        mOnLoginListener = loginInfoListener;
    }

    public void setLoginButtonEnabled(boolean enabled)
    {
        // Returns quietly if the button was not found in the inflated layout.
        if (mLoginButton == null)
        {
            return;
        }
        mLoginButton.setEnabled(enabled);
    }
    
    /**
     * Uses the generic login strings and image. It differs from showSetupNumber only in which
     * strings and image are set.
     */
    private void showLoginInfo()
    {
        mLoginButton.setVisibility(VISIBLE);
        mLoginText.setText(getResources().getString(R.string.login_info));
        mLoginButton.setText(getResources().getString(R.string.login_button));
        
        mProgressIndicationImageView.setVisibility(GONE);
        
        mImageView.setBackgroundResource(R.drawable.alerting_myco);
        mImageView.setVisibility(VISIBLE);
    }
    
    /**
     * Same steps as showLoginInfo, with the no-messaging-number text, the set-up button label and
     * the question image.
     */
    private void showSetupNumber()
    {
        mLoginButton.setVisibility(VISIBLE);
        
        mLoginText.setText(getResources().getString(R.string.login_info_no_messaging_number));
        mLoginButton.setText(getResources().getString(R.string.login_button_setup_number));

        mProgressIndicationImageView.setVisibility(GONE);
        
        mImageView.setBackgroundResource(R.drawable.question_myco);
        mImageView.setVisibility(VISIBLE);
    }
}
