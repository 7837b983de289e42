/*
 * Builds the button layout for an instant message's option bar: getFromUspIm keeps the options of
 * the message's display layer that are not embedded and have text or a function key, sorts them
 * with the UI order comparator and groups them by function key. Each supported key has its own
 * group, options with other non-null keys go under "_unsupported" and options with a null key
 * under "_other". mapButtonToOptions then gives each supported key with options one button in
 * configuration order, fills gaps and spare indices below 3 from "_other", and puts a "more"
 * button at index 3 when options remain.
 */
package com.ralvenex.messagingview.views;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helper map class for mapping instant messages options to buttons view indexes.
 *
 */
public final class ImOptionsToButtonIndexMapper {
    /**
     * Group keys for options outside the supported function keys; they must differ from every
     * supported key id, or those options would be mixed into a supported group.
     */
    private static final String MAP_KEY_OTHER = "_other";
    private static final String MAP_KEY_UNSUPPORTED_FUNC_KEYS = "_unsupported";

    private ImOptionsToButtonIndexMapper() {
    }

    /**
     * Maps layer's visible options on the button views.
     *
     * @param usImOption the instant message containing layer options
     * @return the map of view index/button view mapping
     */
    public static SparseArray<ImViewButtonModel> getFromUspIm(UspIm usImOption) {
        ArrayList<UspImOption> currentLayerOptionsList = getCurrentLayerOptionsList(usImOption, usImOption.getDisplayLayer());

        Collections.sort(currentLayerOptionsList, new UiUtils.UspImOptionListOrderComparator());
        Map<String, List<UspImOption>> optionsByFuncKeys = mapOptionToFuncKeys(currentLayerOptionsList);
        return mapButtonToOptions(optionsByFuncKeys);
    }

    /**
     * Options are appended in list order, so each group keeps the sorted order.
     */
    private static Map<String, List<UspImOption>> mapOptionToFuncKeys(ArrayList<UspImOption> oArrayList) {
        HashMap<String, List<UspImOption>> oMap = new HashMap<>();
        for (UspImOption iterator : oArrayList) {
            String funcKeyId = iterator.getFuncKeyId();
            if (!ImViewConfiguration.SUPPORTED_FUNC_KEY_IDS.contains(funcKeyId)) {
                // A null key outside the supported set sends the option to the shared "_other"
                // group; any other unsupported key sends it to "_unsupported".
                if (funcKeyId != null) {
                    funcKeyId = MAP_KEY_UNSUPPORTED_FUNC_KEYS;
                } else {
                    try {
                        iterator.setFuncKeyId(null);
                    } catch (UniteFormatException e) {
                        Trace.exception(e);
                    }
                    funcKeyId = MAP_KEY_OTHER;
                }
            }

            List<UspImOption> oOptList = oMap.get(funcKeyId);
            if (oOptList == null) {
                oOptList = new ArrayList<>();
                oMap.put(funcKeyId, oOptList);
            }
            oOptList.add(iterator);
        }

        return oMap;
    }

    /**
     * Embedded options are gathered first so they can be dropped by equality; options with neither
     * text nor a function key are skipped, and a null option iterable gives an empty list.
     */
    private static ArrayList<UspImOption> getCurrentLayerOptionsList(UspIm usMessageInstant, int iLayer) {
        ArrayList<UspImOption> oEmbeddedOptionsList = new ArrayList<>();
        MessagingUtils.extractEmbeddedOptionsTo(oEmbeddedOptionsList, usMessageInstant);

        ArrayList<UspImOption> oOptionsList = new ArrayList<>();

        Iterable<UspImOption> oOptionsIterable = usMessageInstant.getOptionIterable();

        if (oOptionsIterable == null) {
            return oOptionsList;
        }

        for (UspImOption uspImOption : oOptionsIterable) {
            if (uspImOption.getDisplayLayer() != iLayer) {
                continue;
            }

            if (TextUtils.isEmpty(uspImOption.getText()) && TextUtils.isEmpty(uspImOption.getFuncKeyId())) {
                continue;
            }

            if (!oEmbeddedOptionsList.contains(uspImOption)) {
                oOptionsList.add(uspImOption);
            }
        }

        return oOptionsList;
    }

    private static SparseArray<ImViewButtonModel> mapButtonToOptions(Map<String, List<UspImOption>> oUspImOptionMap) {
        SparseArray<ImViewButtonModel> oButtonsMap = new SparseArray<>();

        int buttonId = 0;
        // Button indices follow the order of SUPPORTED_FUNC_KEY_IDS; a supported key with no
        // options borrows the first "_other" option, and a key with nothing to fill it gets no
        // index.
        for (String entry : ImViewConfiguration.SUPPORTED_FUNC_KEY_IDS) {
            List<UspImOption> oOptionsList;
            boolean fromOther = false;

            oOptionsList = oUspImOptionMap.get(entry);
            if (oOptionsList == null || oOptionsList.size() == 0) {

                oOptionsList = oUspImOptionMap.get(MAP_KEY_OTHER);
                if (oOptionsList == null || oOptionsList.size() == 0) {
                    continue;
                }
                fromOther = true;
            }

            // showAllOptions is true only for a supported key holding more than one option; a
            // borrowed option never shows all.
            boolean showAllOptions = !fromOther && oOptionsList.size() > 1;

            UspImOption uspImOption = oOptionsList.get(0);
            oButtonsMap.append(buttonId++,
                    new ImViewButtonModel(showAllOptions, uspImOption));
            // The borrowed option is removed from "_other" so it is not placed again below or
            // counted for the more button.
            if (fromOther) {
                oOptionsList.remove(uspImOption);
            }
        }

        // Example: supported keys A and B with groups A=[a1,a2] and _other=[o1,o2,o3]: A gives
        // index 0 (a1, show all), B borrows o1 at index 1, o2 fills index 2, and o3 is left over,
        // so index 3 becomes the more button.
        List<UspImOption> oOptionsList = oUspImOptionMap.get(MAP_KEY_OTHER);
        if (oOptionsList != null && oOptionsList.size() != 0) {
            Iterator<UspImOption> iterator = oOptionsList.iterator();
            // index 3 is reserved for the "more" button
            while (iterator.hasNext() && buttonId < 3) {
                UspImOption uspImOption = iterator.next();
                oButtonsMap.append(buttonId, new ImViewButtonModel(false, uspImOption));
                iterator.remove();
                buttonId++;
            }
        }

        // Leftover "_other" options plus all unsupported options decide whether index 3 gets the
        // more button, built with showAllOptions set and a null option.
        int iSize = oOptionsList == null ? 0 : oOptionsList.size();
        oOptionsList = oUspImOptionMap.get(MAP_KEY_UNSUPPORTED_FUNC_KEYS);
        if (oOptionsList != null) {
            iSize += oOptionsList.size();
        }
        if (iSize > 0) {
            oButtonsMap.append(3, new ImViewButtonModel(true, null));
        }
        return oButtonsMap;
    }
}
