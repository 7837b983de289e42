package com.ralvenex.messagingview.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingviewlib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ImViewConfiguration {

    /** Index of the last button, which is used as Options button.*/
    public static final int MAX_OPTIONS_PER_LAYER = 3;
    /** Weight of all buttons on View.*/
    public static final float BUTTONS_SUMMARY_WEIGHT = 1f;

    // Minimum weight of one button.
    public static final float BUTTON_MINIMUM_WEIGHT = 0.16f;
    // Constants used for calculation the buttons width(weight).
    private static final float ONE_BUTTON_WEIGHT = 1f;
    /**
     * Four buttons split as three overflow-width buttons plus the Options button: 3 × 0.29 + 0.13
     * = 1.0. Three buttons give 3 × 0.33 = 0.99.
     */
    private static final float TWO_BUTTONS_WEIGHT = 0.5f;
    private static final float THREE_BUTTONS_WEIGHT = 0.33f;
    private static final float OVERFLOW_BUTTONS_WEIGHT = 0.29f;
    private static final float OPTION_BUTTON_WEIGHT = 0.13f;

    private static final int ONE_BUTTON = 1;
    private static final int TWO_BUTTONS = 2;
    private static final int THREE_BUTTONS = 3;

    // Roughly width of strings in two characters.
    private static final int NR_OF_CHARS_ALLOCATED_FOR_ICON = 2;

    private static final int MARSHMALLOW = 23;
    private static final int NOUGAT = 24;

    /**List of supported Functional key names */
    public static final List<String> SUPPORTED_FUNC_KEY_IDS = Arrays.asList("A", "B", "C");

    /** Specifies the tag name to set for the "Overflow" button.*/
    public static final String VIEW_TAG_OVERFLOW = "_tag_overflow";

    /** Text for the overflow button*/
    public static final int OVERFLOW_ELLIPSIS_TEXT_ID = R.string.vertical_ellipsis;

    /** Text for the more button*/
    public static final int OVERFLOW_MORE_TEXT_ID = R.string.button_more;

    /** Text for the options button*/
    public static final int OVERFLOW_OPTIONS_TEXT_ID = R.string.button_options;

    /**
     This private constructor prevents instances of this class from being created.
     */
    private ImViewConfiguration() {
    }

    /**
     Stores the <code>ImOptionStateButton</code>'s text, id and visibility.
     */
    static class ButtonConfig {
        // Id of button of view which configures.
        private final int mId;
        /**
         * Text and visibility are mutable because calculateWeight clears and restores the
         * ellipsis, and the Options switch replaces both.
         */
        private String mText;
        private int mVisibility;
        private final int mAckType;
        // Weight of button at view according number of buttons
        private float mWeight;
        // Padding for horizontal calculation.
        private int mPaddingLeft;
        private int mPaddingRight;

        ButtonConfig(final int id, final String text, final int visibility, final int ackType) {
            mId = id;
            mText = text;
            mVisibility = visibility;
            mAckType = ackType;
            // Weight starts at 0, and paddings default to 0 until calculatePaddings sets them.
            mWeight = 0;
        }

        int getId() {
            return mId;
        }

        void setWeight(final float weight) {
            mWeight = weight;
        }

        float getWeight() {
            return mWeight;
        }

        void setText(final String text) {
            mText = text;
        }

        String getText() {
            return mText;
        }

        void setVisibility(final int vis) {
            mVisibility = vis;
        }

        int getVisibility() {
            return mVisibility;
        }

        void setPaddingLeft(final int paddingLeft) {
            mPaddingLeft = paddingLeft;
        }

        int getPaddingLeft() {
            return mPaddingLeft;
        }

        void setPaddingRight(final int paddingRight) {
            mPaddingRight = paddingRight;
        }

        int getPaddingRight() {
            return mPaddingRight;
        }
    }

    /**
     * Sorts ascending by text length, so text must be non-null. Collections.sort is stable, so
     * equal lengths keep their order.
     */
    public static class ButtonTextLengthComparator implements Comparator<ButtonConfig> {
        @Override
        public int compare(final ButtonConfig firstConfig, final ButtonConfig secondConfig) {
            return Integer.compare(firstConfig.getText().length(), secondConfig.getText().length());
        }
    }

    /**
     * A null text on a non-overflow model hides the button. An overflow button keeps the ellipsis
     * or an empty text but shows the "more" string in place of any other text. With null text it
     * stays visible and keeps its previous text.
     */
    private static void initImOptionStateButton(ImOptionStateButton button, ImViewButtonModel model,
                final View.OnClickListener clickListener, String text, Resources resources) {
        boolean isOverflow = model.isOverflow();
        if (text == null && !isOverflow) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            final String ellipsis = resources.getString(OVERFLOW_ELLIPSIS_TEXT_ID);
            if (text != null) {
                String buttonText = text;
                if (isOverflow && !TextUtils.isEmpty(text) && !text.equals(ellipsis)) {
                    buttonText = resources.getString(OVERFLOW_MORE_TEXT_ID);
                }
                button.setText(buttonText);
            }
            // Overflow buttons are tagged with VIEW_TAG_OVERFLOW, which ImView.onClick compares by
            // reference; other buttons carry their text.
            button.setTag(isOverflow ? VIEW_TAG_OVERFLOW : text);
            button.setUspImOption(model.getUspImOption());
            button.setOnClickListener(clickListener);
        }
    }

    private static void initImOptionStateButton(ImOptionStateButton button, ImViewButtonModel model,
                                                final View.OnClickListener clickListener, Resources resources) {
        // This overload dereferences the option, so models in slots 0 to 2 must carry one even
        // when they are overflow buttons.
        initImOptionStateButton(button, model, clickListener, model.getUspImOption().getText(), resources);
    }

    private static void hideButtons(LinearLayout rootView) {
        // Every child is hidden, so the holder is expected to contain only the four buttons.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            rootView.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Initializes the buttons of the view with the given Options.
     * Each entry in the array will result in the associated option being set up to the associated button.
     *
     * IMPORTANT: Buttons states in xml file starts from A-index:0 to D-index:3 and index of button for
     * configure should be the same.
     * @param context         Specifies context to get resources.
     * @param rootView        Specifies the holder of the buttons.
     * @param map             Specifies the models of the buttons by button index.
     * @param onClickListener Specifies the listener attached to the buttons.
     */
    public static void configure(Context context, LinearLayout rootView, SparseArray<ImViewButtonModel> map,
                                 final View.OnClickListener onClickListener) {
        // Hiding first clears buttons shown by a previous call whose slot now has no model.
        hideButtons(rootView);
        if (map.size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);

        Resources resources = context.getResources();
        // Keys 0 to 3 inclusive. The child index equals the key, so the layout must list buttons A
        // to D in that order.
        for (int key = 0; key <= ImViewConfiguration.MAX_OPTIONS_PER_LAYER; key++) {
            ImViewButtonModel model = map.get(key);
            if (model != null) {
                ImOptionStateButton button = (ImOptionStateButton) rootView.getChildAt(key);
                if (ImViewConfiguration.MAX_OPTIONS_PER_LAYER == key) {
                    // Slot 3 always gets the ellipsis text, regardless of its option.
                    initImOptionStateButton(button, model, onClickListener, resources.getString(ImViewConfiguration.OVERFLOW_ELLIPSIS_TEXT_ID), resources);
                } else {
                    initImOptionStateButton(button, model, onClickListener, resources);
                }
            }
        }

        // Configure buttons width and padding.
        List<ImViewConfiguration.ButtonConfig> configs = getButtonConfigs(rootView);
        ImOptionStateButton optionsButton = (ImOptionStateButton) rootView.getChildAt(ImViewConfiguration.MAX_OPTIONS_PER_LAYER);
        final int optionsButtonId = optionsButton.getId();
        // Configs were read back from the views, hidden ones included. This call sorts them by
        // text length and changes visibility and text only in the list; the views themselves are
        // changed below.
        boolean hasToShowOptionButton = ImViewConfiguration.calculateWeightAndCheckIfOptionsButton(context, configs, optionsButtonId);
        if (hasToShowOptionButton) {
            // The Options button is the only one shown; setText takes the string resource id
            // directly.
            hideButtons(rootView);
            optionsButton.setVisibility(View.VISIBLE);
            optionsButton.setText(ImViewConfiguration.OVERFLOW_OPTIONS_TEXT_ID);
            optionsButton.setShowAllOptions(true);
            optionsButton.setOnClickListener(onClickListener);
        } else {
            // Reset so a button reused from an earlier configure does not keep the show-all flag.
            optionsButton.setShowAllOptions(false);
        }
        // Configure buttons width and input padding.
        for (ImViewConfiguration.ButtonConfig config : configs) {
            Button button = (Button) rootView.findViewById(config.getId());
            // The layout keeps the weights calculateWeight computed, which the fit check used.
            final float fittedWeight = config.getWeight();
            // These fixed weights are stored on the config only. map.size() counts
            // every entry, including keys outside 0 to 3. With four entries, A, B and C get 0.29
            // and Options 0.13, or Options gets 1 when it stands alone.
            if (map.size() == ONE_BUTTON) {
                config.setWeight(ONE_BUTTON_WEIGHT);
            } else if (map.size() == TWO_BUTTONS) {
                config.setWeight(TWO_BUTTONS_WEIGHT);
            } else if (map.size() == 3) {
                config.setWeight(THREE_BUTTONS_WEIGHT);
            } else {
                if (config.getId() == optionsButtonId) {
                    config.setWeight(hasToShowOptionButton ? ONE_BUTTON_WEIGHT : OPTION_BUTTON_WEIGHT);
                } else {
                    config.setWeight(OVERFLOW_BUTTONS_WEIGHT);
                }
            }

            // A width of 0 with a weight lets the LinearLayout share the row by weight alone; GONE
            // buttons take no space.
            button.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            fittedWeight));
        }
    }

    /**
     * Creates list of the {@link ButtonConfig} objects initialized by
     * {@link ImOptionStateButton} objects.
     *
     * @param rootView  Specifies the holder of the buttons which have to initialize
     *                  Button config objects.
     * @return List of the ButtonConfig objects.
     * */
    private static List<ImViewConfiguration.ButtonConfig> getButtonConfigs(LinearLayout rootView) {
        final List<ImViewConfiguration.ButtonConfig> result = new ArrayList<>();
        for (int i = 0; i < rootView.getChildCount(); i++) {
            // Every child is cast, so the holder must contain only ImOptionStateButton views.
            ImOptionStateButton button = (ImOptionStateButton) rootView.getChildAt(i);
            // A config is created for every child button, visible or not.
            final ImViewConfiguration.ButtonConfig config = button.getUspImOption() != null ?
                    new ImViewConfiguration.ButtonConfig(
                            button.getId(),
                            button.getText().toString(),
                            button.getVisibility(),
                            button.getUspImOption().getAcknowledgeType()) :
                    new ImViewConfiguration.ButtonConfig(
                            button.getId(),
                            button.getText().toString(),
                            button.getVisibility(),
                            0);
            result.add(config);
        }
        return result;
    }


    /**
     * Calculates the weights and paddings of the buttons and checks whether only the Options
     * button has to be shown because the texts do not fit.
     *
     * @param context         Specifies context to get resources.
     * @param configs         Specifies list of config of the buttons.
     * @param optionsButtonId Specifies the id of the Options button.
     * @return True if the Options button has to be shown, false otherwise.
     */
    public static boolean calculateWeightAndCheckIfOptionsButton(
            Context context,
            final List<ImViewConfiguration.ButtonConfig> configs,
            final int optionsButtonId) {
        final Resources res = context.getResources();
        // Weights come first because the fit check measures each text against weight × total
        // width.
        calculateWeight(context, configs, optionsButtonId);
        int totalWidth = calculateButtonsTotalWidth(context, configs);
        boolean isNeededOptionsBtn = isNeededToShowOptionsButton(context, configs, totalWidth);
        // If any text does not fit, only the Options button stays, with the Options text. Its
        // weight and the divider count are then recomputed, giving weight 1 and no dividers.
        if (isNeededOptionsBtn) {
            // Only the Options button remains visible.
            for (ImViewConfiguration.ButtonConfig config : configs) {
                if (config.getId() == optionsButtonId) {
                    config.setVisibility(View.VISIBLE);
                    config.setText(res.getString(OVERFLOW_OPTIONS_TEXT_ID));
                } else {
                    config.setVisibility(View.GONE);
                }
            }
            calculateWeight(context, configs, optionsButtonId);
            totalWidth = calculateButtonsTotalWidth(context, configs);
        }
        // Paddings use the width that matches the final set of visible buttons.
        calculatePaddings(context, configs, totalWidth, optionsButtonId);
        return isNeededOptionsBtn;
    }

    static void calculateWeight(
            Context context,
            final List<ImViewConfiguration.ButtonConfig> configs,
            final int optionsButtonId) {

        final String ellipsis = context.getResources().getString(ImViewConfiguration.OVERFLOW_ELLIPSIS_TEXT_ID);

        ImViewConfiguration.ButtonConfig optionsButtonConfig = null;
        for (ImViewConfiguration.ButtonConfig config : configs) { // Remove options button text.
            // The ellipsis Options button is blanked so it gets the minimum weight and adds
            // nothing to the text total. Its text is restored at the end.
            if (config.getVisibility() == View.VISIBLE && ellipsis.equals(config.getText()) && config.getId() == optionsButtonId) {
                optionsButtonConfig = config;
                config.setText("");
                break;
            }
        }

        // Sorting ascending lets short texts reach the minimum first, so weight they take beyond
        // their share comes out of the longer texts that follow. This reorders the caller's list.
        Collections.sort(configs, new ImViewConfiguration.ButtonTextLengthComparator());
        int summaryLength = 0;
        for (ImViewConfiguration.ButtonConfig config : configs) {
            // Each button should have minimal 16% width and set the weight according to the
            // text length.
            config.setWeight(0);
            // Every weight is reset to 0, and hidden buttons keep it.
            if (config.getVisibility() == View.VISIBLE) {
                summaryLength += config.getText().length();
                if (config.mAckType != 0) {
                    // Two characters stand in for the ack icon. The two spaces added below keep
                    // each text's length in step with this total.
                    summaryLength += NR_OF_CHARS_ALLOCATED_FOR_ICON;
                }
            }
        }

        float remainedWeight = BUTTONS_SUMMARY_WEIGHT;
        for (ImViewConfiguration.ButtonConfig config : configs) {
            if (config.getVisibility() == View.VISIBLE) {
                String buttonText = config.getText();
                if (config.mAckType != 0) {
                    buttonText += "  ";
                }
                float weight;
                if (TextUtils.isEmpty(buttonText)) {
                    weight = BUTTON_MINIMUM_WEIGHT;
                } else {
                    // Each button takes its share of what remains. Example: "No" and "Yes" with
                    // ack icons and "Later" without give a total of 4 + 5 + 5 = 14. "No  " gets
                    // 4/14 = 0.286, leaving 0.714 over 10 characters; "Yes  " gets 5/10 × 0.714 =
                    // 0.357, and "Later" the remaining 0.357.
                    weight = (float) buttonText.length() / summaryLength * remainedWeight;
                    if (weight < ImViewConfiguration.BUTTON_MINIMUM_WEIGHT) {
                        weight = ImViewConfiguration.BUTTON_MINIMUM_WEIGHT;
                    }
                }
                config.setWeight(weight);
                remainedWeight -= weight;
                // summaryLength shrinks by the same length used for the share, so the last
                // non-empty visible text gets all the weight that remains.
                summaryLength -= buttonText.length();
            }
        }
        if (optionsButtonConfig != null) {
            optionsButtonConfig.setText(ellipsis);
        }
    }

    /**
     *  Method checks if text of the buttons is able to fit the calculated width of the button.
     *
     * @param context       Specifies context to get resources.
     * @param configs       Specifies list of config of the buttons.
     * @param totalWidth    Total available width for all buttons.
     * @return              True if need to show the Options button else otherwise.
     */
    public static boolean isNeededToShowOptionsButton(Context context, final List<ImViewConfiguration.ButtonConfig> configs,
                                                      final int totalWidth) {
        final Resources res = context.getResources();
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(res.getDimensionPixelSize(R.dimen.myco_button_text_size));
        int padding = res.getDimensionPixelSize(R.dimen.paging_button_padding) * 2;
        boolean isNeededOptionsBtn = false;

        for (ImViewConfiguration.ButtonConfig config : configs) {
            // A button needs its measured text plus padding on both sides. For example, a 280 px
            // text with 2 × 12 px padding needs 304 px, more than the 290 px that weight 0.29
            // gives out of 1000 px.
            if (config.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(config.getText())
                    && Math.round(paint.measureText(config.getText())) + padding > Math.round(config.getWeight() * totalWidth)) {
                isNeededOptionsBtn = true;
                break;
            }
        }
        return isNeededOptionsBtn;
    }

    /**
     * Method calculates the total width for all {@link Button} on the View.
     *
     * @param context         Specifies context to get resources.
     * @param buttonConfigs   Specifies config of the buttons.
     * @return   Width for all {@link Button} on the View in pixels.
     */
    public static int calculateButtonsTotalWidth(Context context, final List<ImViewConfiguration.ButtonConfig> buttonConfigs) {
        final Resources resources = context.getResources();
        // Starts from the screen width and removes the margins of the bar and of the buttons.
        int width = UiUtils.getScreenWidth(context);
        width -= 2 * resources.getDimensionPixelSize(R.dimen.notification_button_bar_margin);
        width -= 2 * resources.getDimensionPixelSize(R.dimen.paging_button_side_margin);
        width -= resources.getDimensionPixelSize(R.dimen.notification_side_padding)
                - 2 * resources.getDimensionPixelSize(R.dimen.paging_button_side_margin);

        return excludeDividersFromButtonsTotalWidth(context, width, buttonConfigs);
    }

    /**
     * Method excludes width of dividers between buttons from summary buttons width.
     *
     * @param context Specifies context to get resources.
     * @param width   Total available width for all buttons.
     * @param configs Specifies list of config of the buttons.
     * @return Total available width for all buttons without dividers.
     */
    public static int excludeDividersFromButtonsTotalWidth(Context context, int width, final List<ImViewConfiguration.ButtonConfig> configs) {
        Resources resources = context.getResources();
        int dividerWidth = resources.getDimensionPixelSize(R.dimen.button_divider_width);

        int nrButtons = 0;
        for (ImViewConfiguration.ButtonConfig config : configs) {
            if (config.getVisibility() == View.VISIBLE) {
                nrButtons++;
            }
        }

        // Dividers sit only between visible buttons; for example, four buttons with 2 px dividers
        // lose 6 px.
        return width - dividerWidth * (nrButtons - 1);
    }

    /**
     * Method calculates paddings for each button.
     *
     * @param context   Specifies context to get resources.
     * @param configs   Specifies config of the buttons.
     * @param totalWidth    Total available width for all buttons.
     * @param optionsButtonId Specifies the id of the Options button.
     */
    public static void calculatePaddings(Context context, final List<ImViewConfiguration.ButtonConfig> configs, final int totalWidth,
                                         final int optionsButtonId) {
        final Resources res = context.getResources();
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(res.getDimensionPixelSize(R.dimen.myco_button_text_size));
        int padding = res.getDimensionPixelSize(R.dimen.paging_button_padding) * 2;
        int width = 0;
        for (ImViewConfiguration.ButtonConfig config : configs) {
            if (config.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(config.getText())) {
                int stringWidth = Math.round(paint.measureText(config.getText()));
                int buttonWidth = Math.round(config.getWeight() * totalWidth);
                // When the text fits, all slack goes into padding, with the odd pixel on the
                // right: 31 px left over gives 15 left and 16 right. Otherwise the standard
                // padding is used on both sides.
                if (stringWidth + padding <= buttonWidth) {
                    int diff = buttonWidth - stringWidth;
                    config.setPaddingLeft(diff / 2);
                    config.setPaddingRight(diff - config.getPaddingLeft());
                } else {
                    config.setPaddingLeft(res.getDimensionPixelSize(R.dimen.paging_button_padding));
                    config.setPaddingRight(res.getDimensionPixelSize(R.dimen.paging_button_padding));
                }
                // For a text that fits, this adds exactly the button width.
                width += stringWidth + config.getPaddingLeft() + config.getPaddingRight();
            }
        }

        // Pixel of difference between paddings summary width and total width add to nearest
        // button's right padding.
        final String ellipsis = res.getString(ImViewConfiguration.OVERFLOW_ELLIPSIS_TEXT_ID);

        // Once a visible button other than the ellipsis Options button is found, the whole gap
        // between totalWidth and the summed widths goes to the right padding of the first visible
        // config in sorted order. The outer loop then stops.
        for (ImViewConfiguration.ButtonConfig config : configs) {
            if (config.getVisibility() == View.VISIBLE && !(ellipsis.equals(config.getText()) && config.getId() == optionsButtonId)) {
                if (totalWidth != width) {
                    int diff = totalWidth - width;
                    for (ImViewConfiguration.ButtonConfig buttonConfig : configs) {
                        if (buttonConfig.getVisibility() == View.VISIBLE) {
                            buttonConfig.setPaddingRight(buttonConfig.getPaddingRight() + diff);
                            Trace.verbose("ImRemoteViewConfigurator: paddings correction = " + diff);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
}
