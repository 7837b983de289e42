package com.ralvenex.messagingview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.OnOptionListener;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

/**
 This class provides the sets of routines needed to manage the A, B, C and Options buttons.
 It is a FrameLayout whose content is inflated from the XML.
 */
public class ImView extends FrameLayout implements View.OnClickListener {

    /** IM subject for which the view is configured */
    private UspIm mUspIm = null;
    /** Instance of the object which will resolve the actions attached to the view.
     This should be set to the proper instance from within an Activity */
    private OnOptionListener mOnOptionListener = null;
    /**
     * Listener attached to every configured button. It is set by the public configureButtons
     * overloads before the package-private one reads it.
     */
    private View.OnClickListener mOnClickListener;
    private LinearLayout mRootView;

    /**Constructor*/
    public ImView(Context context) {
        super(context);
        init();
    }

    /**Constructor*/
    public ImView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**Constructor*/
    public ImView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** Method performs layout setup */
    void init() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout to it. The layout must contain
        // view_im_holder as a LinearLayout, or the cast fails.
        View v = inflater.inflate(R.layout.view_im, this);
        mRootView = (LinearLayout) v.findViewById(R.id.view_im_holder);
    }

    /**
     * Initializes the buttons of the view with the given Options.
     * Each entry in the array will result in the associated option being created in the
     * associated button.
     *
     * @param im           Specifies the {@link UspIm} whose layout is being configured
     * @param buttonConfigs Specifies the Options to be assigned to the buttons.
     *                     The entry number is used to determine the button number.
     */
    void configureButtons(UspIm im, SparseArray<ImViewButtonModel> buttonConfigs) {
        // Stored so onClick can report which IM the clicked option belongs to.
        mUspIm = im;
        // Uses whichever listener the last public overload stored; it is null if neither has run.
        ImViewConfiguration.configure(getContext(), getRootView(), buttonConfigs, mOnClickListener);
    }

    /**
     * Initializes the buttons of the view with the given Options.
     * Each entry in the array will result in the associated option being created in the
     * associated button with this view attached as click listener. The actions of the
     * clicks are resolved by the supplied OnOptionListener.
     *
     * @param im Specifies the {@link UspIm} whose layout is being configured.
     * @param buttonConfigs Specifies the Options to be assigned to the buttons.
     *                     The entry number is used to determine the button number.
     * @param optionListener    Implementation of the interface that will deal with the actions associated to
     *                     the buttons.
     */
    public void configureButtons(UspIm im, SparseArray<ImViewButtonModel> buttonConfigs,
                                 OnOptionListener optionListener) {
        // This view becomes the click listener, so clicks pass through onClick to optionListener.
        mOnClickListener = this;
        mOnOptionListener = optionListener;
        configureButtons(im, buttonConfigs);
    }

    /**
     * Initializes the buttons of the view with the given Options.
     * Each entry in the array will result in the associated option being created in the
     * associated button and {@link OnClickListener} listener being attached to the created button.
     *
     * @param im Specifies the {@link UspIm} whose layout is being configured.
     * @param buttonConfigs  Config data for A..D buttons. ImViewButtonModel For Options item should be at index 3.
     * @param onClickListener   Implementation of the interface that will deal with the actions associated to
     *                     the buttons.
     */
    public void configureButtons(UspIm im, SparseArray<ImViewButtonModel> buttonConfigs, final OnClickListener onClickListener) {
        // A custom listener bypasses onClick, so mOnOptionListener is not called for these
        // buttons.
        mOnClickListener = onClickListener;
        configureButtons(im, buttonConfigs);
    }


    /**
     * Provides access to the root LinearLayout of the view for e.g. mostly for registering a custom listener
     *
     * @return      {@link LinearLayout} object which is the root layout of this view.
     */
    @Override
    public LinearLayout getRootView() {
        // This overrides View.getRootView, so callers get the button holder rather than the top of
        // the view hierarchy.
        return mRootView;
    }


    /**
     * Only ImOptionStateButton carries an option; any other view yields null.
     */
    private UspImOption getOptionForView(View optionView) {
        return (optionView instanceof ImOptionStateButton) ? ((ImOptionStateButton)optionView).getUspImOption() : null;

    }

    private static boolean isShowAllOptionView(View optionView) {
        return (optionView instanceof ImOptionStateButton) ? ((ImOptionStateButton)optionView).getShowAllOptions() : false;
    }

    /**
     In order to get posted on action from the options buttons, method should be called after
     the Activity implementing listener is created.
     */
    public void setOnOptionListener(OnOptionListener listener) {
        mOnOptionListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnOptionListener != null )
        {
            // The overflow check compares references. It holds because initImOptionStateButton
            // tags overflow buttons with this same constant, while other buttons carry their text
            // as tag.
            mOnOptionListener.onImOptionSelected(
                    mUspIm,
                    getOptionForView(v),
                    ImViewConfiguration.VIEW_TAG_OVERFLOW == v.getTag(),
                    isShowAllOptionView(v));
        } else  {
            Trace.warning("ImView:onClick mOnOptionListener is null");
        }
    }

}
