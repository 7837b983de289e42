/*
 * Provides a reusable action bar with a caption, a text left button and an image right button, and
 * forwards button clicks to a single IActionBarListener. The views are bound in onCreateView, so
 * the setters that touch them must only be called after the view exists. setNoServicesView is the
 * one that first checks isAdded.
 */
package com.ralvenex.unite.axess.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.fragments.bases.IActionBarListener;

public class ActionBarFragment extends Fragment implements View.OnClickListener {
    private TextView mViewCaption;
    private Button mViewButtonLeft;
    private ImageButton mViewButtonRight;
    private IActionBarListener mActionBarListener;

    public static ActionBarFragment newInstance() {
        ActionBarFragment myFragment = new ActionBarFragment();

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_action_bar, container, false);

        // obtain references to the UI components
        mViewCaption = layout.findViewById(R.id.fragment_action_bar_caption);
        mViewButtonLeft = layout.findViewById(R.id.fragment_action_bar_button_left);
        mViewButtonRight = layout.findViewById(R.id.fragment_action_bar_button_right);

        mViewButtonLeft.setOnClickListener(this);
        mViewButtonRight.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View view) {
        // An identity comparison picks which button fired; clicks are dropped while no listener is
        // set.
        if (mViewButtonLeft == view) {
            if (mActionBarListener != null) {
                mActionBarListener.onActionBarLeftButtonPressed(this);
            }
        } else if (mViewButtonRight == view) {
            if (mActionBarListener != null) {
                mActionBarListener.onActionBarRightButtonPressed(this);
            }
        }
    }

    // Private set left button drawable resource
    private void setLeftButtonDrawableResource(int buttonDrawableResource) {
        mViewButtonLeft.setBackgroundResource((buttonDrawableResource));
    }

    // Public set left button drawable visibility
    public void setLeftButtonDrawableVisibility(int buttonVisibility) {
        if (buttonVisibility == View.INVISIBLE ||
            buttonVisibility == View.VISIBLE ||
            buttonVisibility == View.GONE) {
            mViewButtonLeft.setVisibility(buttonVisibility);
        }
    }

    // Public set right button drawable resource
    public void setRightButtonDrawableResource(int buttonDrawableResource) {
        mViewButtonRight.setBackgroundResource((buttonDrawableResource));
    }

    // Public set both button drawable resources
    public void setButtonDrawableResources(int leftButtonDrawableResource,
                                           int rightButtonDrawableResource) {
        // The left background is applied before the right; both replace the current button
        // backgrounds.
        setLeftButtonDrawableResource(leftButtonDrawableResource);
        setRightButtonDrawableResource(rightButtonDrawableResource);
    }

    public void setActionBarListener(IActionBarListener actionBarListener) {
        // A null listener is ignored, so once set the listener can be replaced but not cleared.
        if (actionBarListener != null) {
            mActionBarListener = actionBarListener;
        }
    }

    public void setCaption(String caption) {
        // A null caption keeps the current text, while an empty string clears it.
        if (caption != null) {
            mViewCaption.setText(caption);
        }
    }

    public void setNoServicesView(boolean state) {
        // Does nothing until the fragment is added; true shows the left button, and false makes it
        // INVISIBLE so it keeps its space in the layout.
        if (isAdded()) {
            if (state) {
                mViewButtonLeft.setVisibility(View.VISIBLE);
            } else {
                mViewButtonLeft.setVisibility(View.INVISIBLE);
            }
        }
    }
}
