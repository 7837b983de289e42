/*
 * Shows a bottom-sheet list of a message's options for the user to pick from, and reports the pick
 * through OnOptionListener. newInstance packs the message, the option that raised the sheet and
 * two show-all flags into arguments. onCreateView reads them and loads into the adapter either the
 * embedded options alone or a filtered, sorted list of the options on the message's current
 * display layer. Tapping a row dismisses the sheet and forwards that row's option; the cancel
 * handler only dismisses.
 */
package com.ralvenex.messagingview.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.adapters.ImOptionListAdapter;
import com.ralvenex.messagingview.interfaces.OnOptionListener;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingview.views.ImViewConfiguration;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OptionSelectDialogFragment extends MedicViewDialogFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    public static final String TAG_ALERT_OPTION_SELECT_DIALOG = "com.ralvenex.messagingview.fragments.AlertOptionSelectDialog";

    private static final String KEY_BUNDLE_USPIM = "key_bundle_uspim";
    private static final String KEY_BUNDLE_USPIMOPTION = "key_bundle_uspimoption";
    private static final String KEY_BUNDLE_SHOW_ALL_OPTIONS = "key_bundle_show_all_options";
    private static final String KEY_BUNDLE_SHOW_ALL_EMBEDDED_OPTIONS = "key_bundle_show_all_embedded_options";

    /**
     * Created only when the message has options; handleItemClick reads the tapped row's option
     * from it.
     */
    private ImOptionListAdapter mImOptionListAdapter;

    /**
     * Read from the arguments in onCreateView and passed back with every selection.
     */
    private UspIm mUspIm;

    private OnOptionListener mOnOptionListener;

    public OptionSelectDialogFragment() {
        // Required empty public constructor
    }

    /**
     * @param uspIm Usp of the alert
     * @param option Option previously selected to rise this dialog
     * @param showAllOptions whether all options of the current display layer are shown
     * @deprecated use {@link #newInstance(UspIm, UspImOption, boolean, boolean) to show all options}
     */
    @Deprecated
    public static OptionSelectDialogFragment newInstance(final @NonNull UspIm uspIm, final @NonNull UspImOption option,
                                                         final boolean showAllOptions) {
        // Keeps the older signature working by never showing the embedded options on their own.
        return newInstance(uspIm, option, showAllOptions, false);
    }

    public static OptionSelectDialogFragment newInstance(final @NonNull UspIm uspIm, final @NonNull UspImOption option,
                                                         final boolean showAllOptions, final boolean showAllEmbeddedOptions) {
        OptionSelectDialogFragment optionSelectDialogFragment = new OptionSelectDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_BUNDLE_USPIM, uspIm);
        args.putParcelable(KEY_BUNDLE_USPIMOPTION, option);
        args.putBoolean(KEY_BUNDLE_SHOW_ALL_OPTIONS, showAllOptions);
        args.putBoolean(KEY_BUNDLE_SHOW_ALL_EMBEDDED_OPTIONS, showAllEmbeddedOptions);
        optionSelectDialogFragment.setArguments(args);

        return optionSelectDialogFragment;
    }

    public void setOnOptionListener(OnOptionListener listener) {
        this.mOnOptionListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_option_select_dialog, container, false);

        UspImOption mUspImOption = null;
        if (getArguments() != null) {
            mUspIm = getArguments().getParcelable(KEY_BUNDLE_USPIM);
            mUspImOption = getArguments().getParcelable(KEY_BUNDLE_USPIMOPTION);
        }

        // A missing flag reads as false, which selects the filtered view.
        final boolean showAllOptions = getArguments().getBoolean(KEY_BUNDLE_SHOW_ALL_OPTIONS);
        final boolean showAllEmbeddedOptions = getArguments().getBoolean(KEY_BUNDLE_SHOW_ALL_EMBEDDED_OPTIONS);

        // Nothing is listed when the message is missing or has no options, and rows then have no
        // click handler.
        if (mUspIm != null && mUspIm.hasOptions()) {
            ListView listView = v.findViewById(R.id.option_list_view);
            mImOptionListAdapter = new ImOptionListAdapter(getActivity(), 0);
            listView.setAdapter(mImOptionListAdapter);
            listView.setOnScrollListener(this);

            ArrayList<UspImOption> embededOptions = new ArrayList<>();

            MessagingUtils.extractEmbeddedOptionsTo(embededOptions, mUspIm);

            // When embedded options exist and the caller asked for them, they replace the normal
            // list without filtering or sorting.
            if (embededOptions.size() > 0 && showAllEmbeddedOptions) {
                mImOptionListAdapter.setOptions(embededOptions);
            } else {
                /* Function key of the selected option, if it is a supported one; used below to
                 * filter the options list.
                 */
                String actualFuncKeyId = null;
                if (mUspImOption != null && mUspImOption.hasFuncKeyId()) {
                    actualFuncKeyId = mUspImOption.getFuncKeyId();
                    // An unsupported function key counts as none, so the selected option then
                    // behaves like a plain option during filtering.
                    if (!ImViewConfiguration.SUPPORTED_FUNC_KEY_IDS.contains(actualFuncKeyId)) {
                        actualFuncKeyId = null;
                    }
                }

                final int actualDisplayLayer = mUspIm.getDisplayLayer();
                // Holds each distinct supported function key seen on the current layer, and its
                // size decides how many plain options are dropped below.
                Set<String> funcKeySet = new HashSet<>();
                ArrayList<UspImOption> optionList = new ArrayList<>();

                //Filter options for the current display layer
                for (UspImOption option : mUspIm.getOptionIterable()) {
                    if (option.getDisplayLayer() == actualDisplayLayer) {
                        //Skip options with neither text nor function key
                        if (!TextUtils.isEmpty(option.getText()) || !TextUtils.isEmpty(option.getFuncKeyId())) {

                            String funcKeyId = option.getFuncKeyId();
                            // Unsupported keys are set to null here, so in the equality test below
                            // they match a null actualFuncKeyId.
                            if (ImViewConfiguration.SUPPORTED_FUNC_KEY_IDS.contains(funcKeyId)) {
                                funcKeySet.add(funcKeyId);
                            } else {
                                funcKeyId = null;
                            }

                            //Unless all options are shown, keep only those with the selected option's function key
                            if (showAllOptions || TextUtils.equals(funcKeyId, actualFuncKeyId)) {
                                // Example: with showAllOptions false and a selected option whose
                                // key is supported, only options with that same key remain. With
                                // no supported selected key, only options without a supported key
                                // remain, because TextUtils.equals treats two nulls as equal.
                                optionList.add(option);
                            }
                        }
                    }
                }
                // The drop step below removes options from the front, so which plain options it
                // removes depends on this ordering.
                Collections.sort(optionList, new UiUtils.UspImOptionListOrderComparator());

                if (actualFuncKeyId == null && !showAllOptions) {
                    // Drop the leading non-func key options, so that together with the func keys three options are skipped.
                    int numNonFuncKeyOptions = 3 - funcKeySet.size();
                    Iterator<UspImOption> optionIterator = optionList.iterator();

                    while (numNonFuncKeyOptions > 0 && optionIterator.hasNext()) {
                        UspImOption option = optionIterator.next();

                        // This tests the raw function key, so an option kept with an unsupported
                        // key is neither removed nor counted.
                        if (option.getFuncKeyId() == null) {
                            // The selected option is matched by unique id, not by object identity.
                            if (mUspImOption != null && option.getUniqueId() == mUspImOption.getUniqueId()) {
                                // The selected option is among the skipped ones, so show only
                                // the chosen option.
                                optionList.clear();
                                optionList.add(mUspImOption);
                                break;
                            }

                            // Removing through the iterator keeps the loop valid while the list
                            // shrinks.
                            optionIterator.remove();
                            --numNonFuncKeyOptions;
                        }
                    }
                }

                //If there is the embedded list, Filter them off.
                if (embededOptions.size() > 0 && !showAllOptions) {

                    Iterator<UspImOption> it = embededOptions.iterator();
                    while (it.hasNext())  {
                        final UspImOption opt = it.next();
                        // Embedded options that carry a function key stay in the main list; only
                        // the plain embedded ones are stripped from it.
                        if (opt.hasFuncKeyId()) {
                            it.remove();
                        }
                    }

                    if (embededOptions.size() > 0) {
                        // removeAll matches entries through UspImOption.equals.
                        optionList.removeAll(embededOptions);
                    }
                }
                mImOptionListAdapter.setOptions(optionList);
            }

            //setting item click listener
            listView.setOnItemClickListener((adapterView, view, i, l) -> handleItemClick(i));
        }

        return v;
    }

    /**
     * The row's option is read from the adapter before dismissing. The listener then gets it with
     * both flags false, and without a listener the tap only dismisses the sheet.
     */
    void handleItemClick(int option) {
        UspImOption selectedOption = mImOptionListAdapter.getItem(option);
        dismiss();
        if (mOnOptionListener != null) {
            mOnOptionListener.onImOptionSelected(mUspIm, selectedOption, false, false);
        }
    }

    @Override
    public void onClick(View view) {
        // Dismisses without calling the listener.
        Trace.verbose("Clicked on cancel button.");
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the listener on destroy releases the host reference, so no selection reaches it
        // afterwards.
        mOnOptionListener = null;
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // Nothing to do
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Nothing to do
    }
}
