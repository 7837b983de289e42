package com.ralvenex.messagingview.views;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 This class provides the sets of routines needed to overflow behavior and manage the
 state of the A, B, C and Options buttons and is specific
 for Ims displayed as a "RemoteView".
*/
public final class ImRemoteViewConfigurator {

    /**
     * Id to be used in the Pending Intent creation for the "Options" RemoteView button.
     */
    private static final String OPTIONS_OVERFLOW_ID_ELEMENT = "_options_overflow";

    /**
     Specifies the four buttons the IM RemoteView will display.
     */
    private static final int[] BUTTON_VIEW_IDS = {
            R.id.im_button_a,
            R.id.im_button_b,
            R.id.im_button_c,
            R.id.im_button_d
    };

    /**
     This private constructor prevents instances of this class from being created.
     */
    private ImRemoteViewConfigurator() {
    }

    /**
     Initializes the four buttons on the specified {@link RemoteViews} parameter <code>views</code> with the
     given Options in the array contained by the parameter <code>buttonsConfig</code>.

     Each non-null entry in the <code>buttonsConfig</code> array will result is its associated option
     being created in the associated button.

     @param views
     Specifies the holder of the RemoteView.
     @param uspIm
     Specifies the Im whose layout is being configured.
     @param buttonsConfig
     Specifies the Options to be assigned to the buttons.
     The entry number is used to determine the button number and the value will contain the
     associated {@link ImViewButtonModel}.
     @param pendingIntentFactory
     Specifies the pending intent factory to be used to create the pending intent for the response handler.
     @param paginPendingIntentFactory
     Specifies the pending intent factory passed on to {@link PagingRemoteViewConfigurator} when there
     are no buttons to configure.
     @param context
     Specifies the context used for calculating the button weights.
     */
    public static void configure(final RemoteViews views, final UspIm uspIm, final SparseArray<ImViewButtonModel> buttonsConfig,
                                 final ImPendingIntentFactory pendingIntentFactory,
                                 final PagingRemoteViewConfigurator.PagingPendingIntentFactory paginPendingIntentFactory,
                                 final Context context) {
        // With no button models the IM button row is hidden and the paging controls are configured
        // on the same RemoteViews instead; nothing else in this method runs.
        if (buttonsConfig.size() == 0) {
            hideButtons(views);
            views.setViewVisibility(R.id.view_im_holder, View.GONE);

            PagingRemoteViewConfigurator.configure(views, uspIm, paginPendingIntentFactory);
            return;
        }

        // The loop below reads BUTTON_VIEW_IDS[0] to [3], so at least four ids are required; with
        // fewer, the method logs and returns before touching the buttons.
        if (3 >= BUTTON_VIEW_IDS.length) {
            Trace.warning("ImRemoteViewConfigurator.configure() failed."
                    + "Values of the constants have been changed incorrectly.");
            return;
        }

        Resources resources = context.getResources();
        final String ellipsis = resources.getString(ImViewConfiguration.OVERFLOW_ELLIPSIS_TEXT_ID);
        final String moreStr = resources.getString(ImViewConfiguration.OVERFLOW_MORE_TEXT_ID);

        // Hide all buttons on the IM view
        hideButtons(views);

        // Show the holder of the IM buttons
        views.setViewVisibility(R.id.view_im_holder, View.VISIBLE);

        // Iterate through each button
        List<ImViewConfiguration.ButtonConfig> buttonConfigs = new ArrayList<>();

        // Slots 0 to 3 map to buttons A to D. SparseArray.get returns null for a missing key,
        // which marks the slot unused. Keys above 3 are never read.
        for (int i = 0; i <= 3; i++) {
            ImViewButtonModel buttonModel = buttonsConfig.get(i);

            if (null == buttonModel) {
                // Store a hidden config for the unused button
                buttonConfigs.add(
                        new ImViewConfiguration.ButtonConfig(
                                BUTTON_VIEW_IDS[i], "", View.GONE, 0));
            } else {
                // Initialize the UI settings of the configured button
                final String buttonText;
                // Slot 3 always shows the ellipsis, whatever its model holds.
                if (3 == i) {
                    buttonText = ellipsis;
                } else {
                    // A non-overflow model in slots 0 to 2 must carry an option, since its text is
                    // read from it.
                    buttonText = getButtonText(buttonModel, moreStr);
                }

                // Visible and empty buttons both append a config, so buttonConfigs gets an entry
                // for every slot that has a model, and the width check sees them all.
                initRemoteViewButton(uspIm, views, buttonModel, BUTTON_VIEW_IDS[i],
                        pendingIntentFactory, buttonText, buttonConfigs);
            }
        }

        // Configure buttons width and padding.
        final int optionsButtonId = BUTTON_VIEW_IDS[3];
        // When any text does not fit its computed width, every button is replaced by a single
        // Options button. RemoteViews apply their actions in order, so the VISIBLE set below
        // overrides the GONE from hideButtons.
        if (ImViewConfiguration.calculateWeightAndCheckIfOptionsButton(context, buttonConfigs, optionsButtonId)) {
            hideButtons(views);

            // No option, with overflow and show-all set. The postfix is the IM id plus the marker;
            // id 42 gives "42__options_overflow" because the marker itself starts with an
            // underscore.
            views.setOnClickPendingIntent(
                    optionsButtonId,
                    pendingIntentFactory.createPendingIntentFromImOption(
                            uspIm,
                            null,
                            true,
                            true,
                            String.format(Locale.getDefault(), "%d_%s", uspIm.getUniqueId(), OPTIONS_OVERFLOW_ID_ELEMENT)));
            views.setViewVisibility(optionsButtonId, View.VISIBLE);
            views.setTextViewText(optionsButtonId, resources.getString(ImViewConfiguration.OVERFLOW_OPTIONS_TEXT_ID));
        }
    }

    /**
     Converts density independent pixels to device specific pixels.

     @param dp
     Specifies density independent pixels.
     @param context
     Specifies context to convert value.
     @return device specific pixels.
     */
    public static int dpToPx(final float dp, Context context) {
        // applyDimension returns a float and the cast truncates. For example, 3 dp at density 1.5
        // is 4.5 and becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     Hides all the buttons on the view so that the default layout can be modified.
     By default, all the fields are visible so we need to hide all buttons first before
     we can start processing.

     @param views
     Specifies the RemoteView in question.
     */
    private static void hideButtons(final RemoteViews views) {
        for (int viewId: BUTTON_VIEW_IDS) {
            views.setViewVisibility(viewId, View.GONE);
        }
    }

    /**
     Sets up a button on the RemoteViews for the specified {@link ImViewButtonModel} parameter <code>buttonModel</code>.
     The button is hidden if the specified parameter <code>buttonText</code> is <code>null</code> and the
     button is not an overflow button.

     @param uspIm
     Specifies the IM that is being processed.
     @param views
     Specifies the RemoteView holder.
     @param buttonModel
     Specifies the model of the button on the View.
     @param viewId
     Specifies the id of the view which is to be set up.
     @param pendingIntentFactory
     Specifies the pending intent factory to be used to create the pending intent for the response handler.
     @param buttonText
     Specifies the text of the button.
     @param result
     Specifies the list of initialized configs.
     */
    private static void initRemoteViewButton(final UspIm uspIm, final RemoteViews views, final ImViewButtonModel buttonModel,
                                             final int viewId, final ImPendingIntentFactory pendingIntentFactory,
                                             final String buttonText, List<ImViewConfiguration.ButtonConfig> result) {
        UspImOption imOption = buttonModel.getUspImOption();
        boolean isOverflow = buttonModel.isOverflow();

        // Hide this button if it is an empty button
        if (buttonText == null && !isOverflow) {
            // An empty button is still recorded, with empty text and the option's ack type, so it
            // keeps its place in the config list. Being GONE, it gets no weight.
            views.setViewVisibility(viewId, View.GONE);
            final ImViewConfiguration.ButtonConfig config = buttonModel == null || buttonModel.getUspImOption() == null ?
                    new ImViewConfiguration.ButtonConfig(viewId, "", View.GONE, 0) :
                    new ImViewConfiguration.ButtonConfig(
                            viewId, "", View.GONE, buttonModel.getUspImOption().getAcknowledgeType());
            result.add(config);
            return;
        }

        // Made visible explicitly because configure hid every button before this call.
        views.setViewVisibility(viewId, View.VISIBLE);
        views.setTextViewText(viewId, buttonText);

        // The postfix ends with the option's unique id, or with the overflow marker when the model
        // has no option. For example, IM 42 with option 17 gives "42_17".
        String optionId = imOption == null ? OPTIONS_OVERFLOW_ID_ELEMENT : Long.toString(imOption.getUniqueId());

        views.setOnClickPendingIntent(
                viewId,
                pendingIntentFactory.createPendingIntentFromImOption(
                        uspIm,
                        imOption,
                        isOverflow,
                        false,
                        String.format(Locale.getDefault(), "%d_%s", uspIm.getUniqueId(), optionId)));

        // Add text and ACK type to save config info.
        final ImViewConfiguration.ButtonConfig config;
        // Without an option the ack type is 0 and the button's compound drawable is left as it is.
        if (buttonModel == null || buttonModel.getUspImOption() == null) {
            config = new ImViewConfiguration.ButtonConfig(viewId, buttonText, View.VISIBLE, 0);
        } else {
            int buttonAckType = buttonModel.getUspImOption().getAcknowledgeType();
            // A non-zero ack type also makes calculateWeight reserve two extra characters for the
            // icon.
            config = new ImViewConfiguration.ButtonConfig(viewId, buttonText, View.VISIBLE, buttonAckType);

            // Set drawable for buttons: 1 is accept, 2 is reject.
            if (buttonAckType == 1) {
                // Ack type 1 puts the accept icon on the left and 2 the reject icon. Any other
                // value clears the drawable, so an icon set by an earlier configure does not
                // remain.
                views.setTextViewCompoundDrawables(viewId, R.drawable.ic_accept_iso_notification, 0, 0, 0);
            } else if (buttonAckType == 2) {
                views.setTextViewCompoundDrawables(viewId, R.drawable.ic_reject_iso_notification, 0, 0, 0);
            } else {
                views.setTextViewCompoundDrawables(viewId, 0, 0, 0, 0);
            }
        }
        result.add(config);
    }

    /**
     Returns the text to be used in the button, based on the specified {@link ImViewButtonModel}.

     @param buttonModel
     Specifies the button model of the button in question.
     @param moreStr
     Specifies the text used for overflow buttons.
     @return the text to be used by the button, based on the specified <code>buttonModel</code>.
     */
    private static String getButtonText(final ImViewButtonModel buttonModel, final String moreStr) {
        // Overflow models show the "more" text and never read their option, which may be null. A
        // null option text makes initRemoteViewButton hide the button.
        return buttonModel.isOverflow() ? moreStr : buttonModel.getUspImOption().getText();
    }

    /**
     Defines the interface needed to create {@link PendingIntent}s
     This interface is used to create dependencies with what is pointed to by the Intents so that different
     applications can create different Intents and keep this class as generic as possible.
     */
    public interface ImPendingIntentFactory {
        /**
         RequestCode to be passed to the PendingIntent that is generated
         */
        int DEFAULT_REQUEST_CODE = 0;

        /**
         Creates a {@link PendingIntent} based on the specified parameters.
         @param uspIm
         Specifies the IM whose Response we are going to pass on.
         @param imOption
         Specifies the IM Option associated to the Pending Intent that is generated.
         @param isOverflow
         Set to <code>TRUE</code> if the pending intent being created is associated to an IM that is
         a subset of the list of {@link UspImOption}s associated to the given <code>uspIm</code>; <code>FALSE</code>
         otherwise.
         @param showAllOptions
         Set to <code>TRUE</code> if the pending intent is created for the "Options" button.
         @param tagPostfix
         Specifies postfix string for the tag of the PendingIntent that is generated.
         */
        PendingIntent createPendingIntentFromImOption(UspIm uspIm, UspImOption imOption, boolean isOverflow,
                                                      boolean showAllOptions, String tagPostfix);
    }
}
