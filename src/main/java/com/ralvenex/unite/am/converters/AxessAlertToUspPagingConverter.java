/*
 * Turns an array of Axess alerts into a list of USP paging messages, one per alert, in array
 * order. The caller hands over the alerts with set() and then calls build(). build() picks a
 * message subclass from the class string in each alert's header and runs that subclass's loader
 * (IM, confirmation or call setup). It then runs loadPagingFromJson, which fills the shared fields
 * from the USP header, the USD original sender and the Axess header, in that order. Almost every
 * setter can throw UniteFormatException, and each one sits in its own try, so a rejected value
 * leaves only that field unset. allocateRefId draws on a static counter shared by every instance
 * and every thread.
 */
package com.ralvenex.unite.am.converters;

import android.net.Uri;
import android.text.TextUtils;

import com.ralvenex.unite.am.models.unite.AxessAlert;
import com.ralvenex.unite.am.models.unite.AxessHeader;
import com.ralvenex.unite.am.models.unite.AxessOnSelection;
import com.ralvenex.unite.am.models.unite.AxessOnSelectionContent;
import com.ralvenex.unite.am.models.unite.AxessOnSelectionImage;
import com.ralvenex.unite.am.models.unite.AxessOptionHeader;
import com.ralvenex.unite.am.models.unite.AxessUsd;
import com.ralvenex.unite.am.models.unite.AxessUsdAddress;
import com.ralvenex.unite.am.models.unite.AxessUsp;
import com.ralvenex.unite.am.models.unite.AxessUspCallSetupHeader;
import com.ralvenex.unite.am.models.unite.AxessUspHeader;
import com.ralvenex.unite.am.models.unite.AxessUspOption;
import com.ralvenex.unite.am.models.unite.AxessUspUri;
import com.ralvenex.unite.library.mm.contentprovider.Conversation;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usd.UsdRequestAddress;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Converts Axess alerts to USP paging messages.
 */
public class AxessAlertToUspPagingConverter {

    /**
     * Log tag passed to MyLog for the messages written by this converter.
     */
    private final static String TAG = "AxessAlertToUspPagingConverter";

    /**
     * Prefix passed unchanged to the IM option call settings setConnectDigitsToUse and
     * setConnectDigits; it is fixed once the converter is constructed.
     */
    private final String mExternalPrefix;

    // USP answer options:
    static final String ACK = "Ack";
    /**
     * Compared case-insensitively with an option header's ack type: ACK maps to 1, NAK to 2, and
     * any other or missing value to 0.
     */
    static final String NAK = "Nak";

    // Update types in IM:
    static final String UPDATE_VALUE_REPLACE_EXISTING = "ReplaceExisting";
    /**
     * Compared case-insensitively with the USP header's update parameter in loadImFromJson,
     * mapping to update types 1, 2 and 3 in the order declared here; an unmatched string maps to
     * 0.
     */
    static final String UPDATE_VALUE_ONLY_IF_NO_EXIST = "OnlyIfNoExist";
    static final String UPDATE_VALUE_ONLY_EXISTING = "OnlyExisting";

    /**
     * Only the external prefix is fixed here; the alerts to convert come later through set().
     */
    public AxessAlertToUspPagingConverter(String externalPrefix) {
        mExternalPrefix = externalPrefix;
    }

    /**
     * Alerts consumed by build(); while it is null, build() returns an empty list. The array is
     * kept by reference, so changes the caller makes before build() are seen.
     */
    private AxessAlert mArray[];

    /**
     * Set array.
     */
    public AxessAlertToUspPagingConverter set(AxessAlert array[]) {
        // Returns this so a caller can chain set(alerts).build().
        mArray = array;
        return this;
    }

    /**
     * Hex text of one random int, chosen once when the class loads and put in front of every
     * reference id, so ids from separate runs are unlikely to match even though the sequence
     * restarts.
     */
    private static final String sRefIdRandomPart = Integer.toHexString(new Random().nextInt());
    /**
     * Shared by all instances and read or written only while holding sSyncronization; it is
     * incremented before use, so the first id allocated ends in 1.
     */
    private static int sRefIdSequence;
    private static final Object sSyncronization = new Object();

    /**
     * Allocate new reference id
     */
    public static String allocateRefId() {
        // The increment and the read happen together under the lock, so two threads never receive
        // the same sequence number; formatting happens after the lock is released.
        int seq = 0;
        synchronized (sSyncronization) {
            sRefIdSequence++;
            seq = sRefIdSequence;
        }

        // Joins the random part and the decimal sequence with no separator; for example, random
        // part "3f9a01" and sequence 12 give "3f9a0112". Locale.US keeps the digits ASCII whatever
        // the device locale.
        String refId = String.format(Locale.US, "%s%d",
                sRefIdRandomPart, seq);
        MyLog.v(TAG, "Allocated new reference id " //$NON-NLS-1$
                + refId);
        return refId;
    }

    /**
     * Builds a list of USP paging messages
     */
    public List<UspPaging> build() {

        MyLog.v(TAG, "build()"); //$NON-NLS-1$
        // One message is added per alert in mArray, so the result has the same length and order as
        // the array.
        List<UspPaging> uspPagingList = new ArrayList<>();
        if (mArray != null) {
            for (AxessAlert adapter : mArray) {
                // The header's USP class string decides below which UspPaging subclass is created
                // for this alert.
                String cls = adapter.getHeader().getUniteUspClass();

                AxessUsd usd = adapter.getUsd();

                // The USD part is optional; when it is absent, the address handling below is
                // skipped and the alert still converts.
                if (usd != null) {
                    allocateRefId();

                    List<AxessUsdAddress> destinations = usd.getDestinations();

                    if (destinations != null && !destinations.isEmpty()) {
                        // Only the first destination is read; any others in the list are ignored.
                        AxessUsdAddress usdDestination = destinations.get(0);

                        // If the destination address fails UniteAddress.parse, the
                        // UniteFormatException is printed only when MyLog is enabled, and
                        // conversion of this alert carries on.
                        try {
                            UsdRequestAddress usdAddress = new UsdRequestAddress(
                                    UniteAddress.parse(usdDestination.getAddress()));
                            // The call id and the user name are copied only when they are
                            // non-empty, so a blank value never replaces whatever the parsed
                            // address already holds.
                            if (!TextUtils.isEmpty(usdDestination.getCallId())) {
                                usdAddress.setCallId(usdDestination.getCallId());
                            }
                            if (!TextUtils.isEmpty(usdDestination.getUser())) {
                                usdAddress.setUserName(usdDestination.getUser());
                            }
                        } catch (UniteFormatException e) {
                            if (MyLog.isEnabled()) {
                                e.printStackTrace();
                            }
                        }
                    }

                    AxessUsdAddress axessOriginalSender = usd.getOriginalSender();

                    // Parses the original sender the same way as the destination, with the same
                    // failure handling. The counterpart shown on the message comes later, from
                    // loadPagingUsdFromJson.
                    if (axessOriginalSender != null) {
                        try {
                            UsdRequestAddress usdRequestAddress =
                                    new UsdRequestAddress(UniteAddress.parse(axessOriginalSender.getAddress()));
                            if (!TextUtils.isEmpty(axessOriginalSender.getCallId())) {
                                usdRequestAddress.setCallId(axessOriginalSender.getCallId());
                            }
                            if (!TextUtils.isEmpty(axessOriginalSender.getUser())) {
                                usdRequestAddress.setUserName(axessOriginalSender.getUser());
                            }
                        } catch (UniteFormatException e) {
                            if (MyLog.isEnabled()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                UspPaging uspPagingMessage = null;
                // Only class strings longer than the six characters of "paging" reach the subclass
                // checks; "paging" itself falls through to a plain UspPaging. "callSetup" has nine
                // characters, so it passes this check. The checks use startsWith, so trailing text
                // after a known prefix still matches.
                if (cls.length() > "paging".length()) {
                    if (cls.startsWith("paging+Im")) {
                        // The type-specific loader runs first, then loadPagingFromJson.
                        // loadPagingUspFromJson chooses the USP header by the message's class
                        // name, so the subclass instance must exist before the shared fields load.
                        uspPagingMessage = new UspIm();
                        loadImFromJson((UspIm) uspPagingMessage, adapter);
                        loadPagingFromJson(uspPagingMessage, adapter);
                    } else if (cls.startsWith("paging+Conversation")) {
                        // it is not supported.
                        uspPagingMessage = new Conversation();
                    } else if (cls.startsWith("paging+Confirmation")) {
                        // The confirmation fields load first, then the shared paging fields, in
                        // the same order as the IM branch.
                        uspPagingMessage = new UspConfirmation();
                        loadConfirmationFromJson((UspConfirmation) uspPagingMessage, adapter);
                        loadPagingFromJson(uspPagingMessage, adapter);
                    } else if (cls.startsWith("callSetup")) {
                        // The call-setup fields come from the call-setup header;
                        // loadPagingFromJson then also reads that header, because the message's
                        // class name is "callSetup".
                        uspPagingMessage = new UspCallSetup();
                        loadCallSetupFromJson((UspCallSetup) uspPagingMessage, adapter);
                        loadPagingFromJson(uspPagingMessage, adapter);
                    }
                }

                // Covers "paging", class strings whose prefix matches no branch above, and any
                // branch that left the message null: each becomes a base UspPaging with only the
                // shared fields.
                if (uspPagingMessage == null) {
                    uspPagingMessage = new UspPaging();
                    loadPagingFromJson(uspPagingMessage, adapter);
                }

                uspPagingList.add(uspPagingMessage);
            }
        }
        return uspPagingList;
    }

    /**
     * Copies the call-setup header fields onto the message. It reads adapter.getUsp() without a
     * check, so alerts routed here are expected to carry a USP part. If the call-setup header is
     * missing, nothing is set.
     */
    private void loadCallSetupFromJson(UspCallSetup callSetup, AxessAlert adapter) {
        AxessUsp axessUsp = adapter.getUsp();
        AxessUspCallSetupHeader jsonCallSetupHeader = axessUsp.getCallSetupUspHeader();
        if (jsonCallSetupHeader == null) {
            return;
        }

        //callResponseReq
        callSetup.setCallResponseRequested(jsonCallSetupHeader.isCallResponseReq());

        // Set digits to dial
        String digitsToDial = jsonCallSetupHeader.getDigitsToDial();
        // The prefix is passed together with the digits and may be null. The pair is set only when
        // the digits themselves are present.
        String digitsToDialPrefix = jsonCallSetupHeader.getDigitsToDialPrefix();

        // Each call-setup field has its own try, so a rejected value is logged as a warning, with
        // the method name as tag, and the remaining fields still load.
        if (digitsToDial != null) {
            try {
                callSetup.setDigitsToDial(digitsToDialPrefix, digitsToDial);
            } catch (UniteFormatException e) {
                MyLog.w("loadCallSetupFromJson", " Exception:" + e.getMessage());
            }
        }

        // Set display text
        String displayText = jsonCallSetupHeader.getDisplayText();

        if (displayText != null) {
            try {
                callSetup.setDisplayText(displayText);
            } catch (UniteFormatException e) {
                MyLog.w("loadCallSetupFromJson", " Exception:" + e.getMessage());
            }
        }

        // Set answer mode
        Integer callConnModeInt = jsonCallSetupHeader.getAnswerMode();
        // Every mode is a boxed Integer: null means the JSON had no value, and the setter is
        // skipped, so UspCallSetup keeps its own default for that field.
        if (callConnModeInt != null) {
            try {
                callSetup.setAnswerMode(callConnModeInt);
            } catch (UniteFormatException e) {
                MyLog.w("loadCallSetupFromJson", " Exception:" + e.getMessage());
            }
        }

        // Set disconnect mode
        Integer callDisconnectModeInt = jsonCallSetupHeader.getDisconnectMode();

        if (callDisconnectModeInt != null) {
            try {
                callSetup.setDisconnectMode(callDisconnectModeInt);
            } catch (UniteFormatException e) {
                MyLog.w("loadCallSetupFromJson", " Exception:" + e.getMessage());
            }
        }

        // Set speaker mode
        Integer callSpeakerModeInt = jsonCallSetupHeader.getSpeakerMode();

        if (callSpeakerModeInt != null) {
            try {
                callSetup.setSpeakerMode(callSpeakerModeInt);
            } catch (UniteFormatException e) {
                MyLog.w("loadCallSetupFromJson", " Exception:" + e.getMessage());
            }
        }

        // Set mic mode
        Integer callMicModeInt = jsonCallSetupHeader.getMicMode();

        if (callMicModeInt != null) {
            try {
                callSetup.setMicMode(callMicModeInt);
            } catch (UniteFormatException e) {
                MyLog.w("loadCallSetupFromJson", " Exception:" + e.getMessage());
            }
        }

        // Set priority
        Integer callPriorityInt = jsonCallSetupHeader.getPriority();

        if (callPriorityInt != null) {
            try {
                callSetup.setPriority(callPriorityInt);
            } catch (UniteFormatException e) {
                MyLog.w("loadCallSetupFromJson", " Exception:" + e.getMessage());
            }
        }

    }

    /**
     * Copies IM-specific USP header fields and the answer options. Because of the early return, a
     * missing USP header also means no options are loaded, even if the USP part contains some.
     */
    private void loadImFromJson(UspIm im, AxessAlert adapter) {
        AxessUsp axessUsp = adapter.getUsp();
        AxessUspHeader axessUspHeader = axessUsp.getUspHeader();

        if (axessUspHeader == null) {
            return;
        }

        // close:
        im.setIsClosed(axessUspHeader.isClosed());

        // active display layer
        Integer activeDisplayLayer = axessUspHeader.getActiveDisplayLayer();
        if (activeDisplayLayer != null) {
            // A negative layer such as -1 is ignored and the IM keeps its default; 0 and above are
            // applied.
            if (activeDisplayLayer >= 0) {
                im.setDisplayLayer(activeDisplayLayer);
            }
        }

        // reminderAttention
        Integer reminderAttention = axessUspHeader.getReminderAttention();
        // Reminder and modal settings are applied when present; values the setter rejects are
        // dropped without logging.
        if (reminderAttention != null) {
            try {
                im.setReminderAttention(reminderAttention);
            } catch (UniteFormatException e) {
                // ignore
            }
        }

        // reminderSession
        Integer reminderSession = axessUspHeader.getReminderSession();
        if (reminderSession != null) {
            try {
                im.setReminderSession(reminderSession);
            } catch (UniteFormatException e) {
                // ignore
            }
        }

        // modalDisplayMode
        Integer modalDisplayMode = axessUspHeader.getModalDisplayMode();
        if (modalDisplayMode != null) {
            try {
                im.setModalDisplayMode(modalDisplayMode);
            } catch (UniteFormatException e) {
                // ignore
            }
        }

        // UpdateType
        String updateType = axessUspHeader.getUpdateParameter();
        // Maps the update parameter case-insensitively; for example, "onlyifnoexist" sets 2, and
        // an unknown string such as "Merge" sets 0. A null parameter leaves the update type unset.
        if (updateType != null) {
            try {
                if (updateType.equalsIgnoreCase(UPDATE_VALUE_REPLACE_EXISTING)) {
                    im.setUpdateType(1);
                } else if (updateType.equalsIgnoreCase(UPDATE_VALUE_ONLY_IF_NO_EXIST)) {
                    im.setUpdateType(2);
                } else if (updateType.equalsIgnoreCase(UPDATE_VALUE_ONLY_EXISTING)) {
                    im.setUpdateType(3);
                } else {
                    im.setUpdateType(0);
                }
            } catch (UniteFormatException e) {
                MyLog.v(TAG, "Unable to set Im update type.");
            }
        }

        // Options:
        List<AxessUspOption> options = adapter.getUsp().getOptions();

        // Options are loaded only when the list is non-empty, and they are added in list order.
        if (options != null && !options.isEmpty()) {
            loadImOptions(im, options);
        }
    }

    /**
     * For each option, builds a fresh UspImOption, loads its header and then its on-selection
     * part, and appends it to the IM, so option order follows the JSON list.
     */
    private void loadImOptions(UspIm im, List<AxessUspOption> options) {
        for (AxessUspOption option : options) {
            UspImOption uspImOption = new UspImOption();
            loadImOptionHeaderFromJson(uspImOption, option.getOptionHeader());
            loadImOptionOnSelectionFromJson(uspImOption, option.getOnSelection());
            im.addOption(uspImOption);
        }
    }

    /**
     * Copies the option header onto the option. If either argument is null it returns at once,
     * leaving the option with its defaults.
     */
    private void loadImOptionHeaderFromJson(UspImOption imOption, AxessOptionHeader optionHeader) {
        if (imOption == null) {
            return;
        }

        if (optionHeader == null) {
            return;
        }

        Integer listOrder = optionHeader.getListOrder();
        Integer optionId = optionHeader.getOptionId();
        Integer displayLayer = optionHeader.getDisplaylayer();
        String text = optionHeader.getText();
        String funcKeyId = optionHeader.getFuncKeyId();
        Boolean enabled = optionHeader.getEnabled();
        Boolean marked = optionHeader.getMarked();
        String contentType = optionHeader.getUriContentType();
        Integer embedInOption = optionHeader.getEmbedInOption();
        String callConnDigitsToUse = optionHeader.getCallConnDigitsToUse();
        String ackType = optionHeader.getAckType();

        if (listOrder != null) {
            try {
                imOption.setListOrder(listOrder);
            } catch (UniteFormatException e) {
                // ignore
            }
        }
        if (optionId != null) {
            try {
                imOption.setOptionId(optionId);
            } catch (UniteFormatException e) {
                // ignore
            }
        }
        if (displayLayer != null) {
            try {
                imOption.setDisplayLayer(displayLayer);
            } catch (UniteFormatException e) {
                // ignore
            }
        }
        // Text and the function key id are passed even when null; the setter decides whether to
        // accept them, and a rejection is ignored.
        try {
            imOption.setText(text);
        } catch (UniteFormatException e) {
            // ignore
        }
        // Every option that has a header gets an acknowledge type. A missing or unrecognised ack
        // type is written as 0, not left unset. A failure here prints its stack trace, unlike the
        // silent catches around it.
        try {
            // 0 = No Action, 1 = ACk, 2 = Nak
            if (ackType != null) {
                if (ACK.equalsIgnoreCase(ackType)) {
                    imOption.setAcknowledgeType(1);
                } else if (NAK.equalsIgnoreCase(ackType)) {
                    imOption.setAcknowledgeType(2);
                } else {
                    imOption.setAcknowledgeType(0);
                }
            } else {
                imOption.setAcknowledgeType(0);
            }
        } catch (UniteFormatException e) {
            e.printStackTrace();
        }

        try {
            imOption.setFuncKeyId(funcKeyId);
        } catch (UniteFormatException e) {
            // ignore
        }
        if (embedInOption != null) {
            try {
                imOption.setEmbedInOption(embedInOption);
            } catch (UniteFormatException e) {
                // ignore
            }
        }
        // Call-connect digits are applied only when present and are combined with the converter's
        // external prefix.
        if (callConnDigitsToUse != null) {
            try {
                imOption
                        .createCallOptions()
                        .setConnectDigitsToUse(mExternalPrefix, callConnDigitsToUse);
            } catch (UniteFormatException e) {
                // ignore
            }
        }

        // 1 = on, 2 = off
        if (enabled != null) {
            // The JSON flag is three-state: true sets 1, false sets 2, and null calls
            // clearEnabled, so a missing value actively clears the setting rather than leaving it
            // alone. marked below follows the same rule.
            try {
                if (enabled) {
                    imOption.setEnabled(1);
                } else {
                    imOption.setEnabled(2);
                }
            } catch (UniteFormatException e) {
                // ignore
            }
        } else {
            imOption.clearEnabled();
        }

        // 1 = on, 2 = off
        if (marked != null) {
            try {
                if (marked) {
                    imOption.setMarked(1);
                } else {
                    imOption.setMarked(2);
                }
            } catch (UniteFormatException e) {
                // ignore
            }
        } else {
            imOption.clearMarked();
        }

        // The content type is set only when present; a rejected value is ignored.
        if (contentType != null) {
            try {
                imOption.setContentType(contentType);
            } catch (UniteFormatException e) {
                // ignore
            }
        }
    }

    /**
     * Loads the selection content and then the selection image. Each loader returns early when its
     * part is null, so an option can have either, both or neither.
     */
    private void loadImOptionOnSelectionFromJson(
            UspImOption imOption, AxessOnSelection onSelection) {
        if (imOption == null) {
            return;
        }

        if (onSelection == null) {
            return;
        }

        loadImOptionOnSelectionContentFromJson(
                imOption, onSelection.getOnSelectionContent());

        loadImOptionOnSelectionImageFromJson(
                imOption, onSelection.getOnSelectionImage());
    }

    private void loadImOptionOnSelectionContentFromJson(
            UspImOption imOption, AxessOnSelectionContent onSelectionContent) {

        if (imOption == null) {
            return;
        }

        if (onSelectionContent == null) {
            return;
        }

        // Reads every field up front. Some getters return primitives (int or boolean), so those
        // values are always passed on, while the boxed ones may be null.
        String dataResp = onSelectionContent.getDataResp();
        String promptText = onSelectionContent.getPromptText();
        Integer newTtl = onSelectionContent.getNewTtl();
        Integer newPrio = onSelectionContent.getNewPrio();
        Integer showDispLayer = onSelectionContent.getShowDispLayer();
        Boolean closeSession = onSelectionContent.getCloseSession();
        Boolean eraseSession = onSelectionContent.getEraseSession();
        Integer eraseOption = onSelectionContent.getEraseOption();
        String specDataRespAddr = onSelectionContent.getSpecDataRespAddr();
        Boolean callConnDigitsReq = onSelectionContent.getCallConnDigitsReq();
        int callConnDigitsDigitsMode = onSelectionContent.getCallConnDigitsDigitsMode();
        boolean callDisconnect = onSelectionContent.getCallDisconnect();
        String callDisconnRespData = onSelectionContent.getCallDisconnRespData();
        String callConnDigitsMicMode = onSelectionContent.getCallConnDigitsMicMode();
        String uri = onSelectionContent.getUri();
        String dispText = onSelectionContent.getDispText();

        try {
            // The data response is passed even when null; any rejection is ignored.
            imOption.setDataResponse(dataResp);
        } catch (UniteFormatException e) {
            // ignore
        }

        // The prompt mode and prompt text are set together in one call.
        int promptForUserInputMode = onSelectionContent.getPromptTextMode();

        try {
            imOption.setPromptForUserInput(promptForUserInputMode, promptText);
        } catch (UniteFormatException e1) {
            // ignore
        }

        // NullPointerException is caught as well as UniteFormatException, so a null TTL, priority
        // or display layer that the setter cannot take leaves the field unset instead of aborting
        // the option.
        try {
            imOption.setNewTimeToLive(newTtl);
        } catch (NullPointerException e) {

        } catch (UniteFormatException e) {
            // ignore
        }

        try {
            imOption.setNewPriority(newPrio);
        } catch (NullPointerException e) {
        } catch (UniteFormatException e) {
            // ignore
        }

        try {
            imOption.setShowDisplayLayer(showDispLayer);
        } catch (NullPointerException e) {
        } catch (UniteFormatException e) {
            // ignore
        }

        try {
            imOption.setDispText(dispText);
        } catch (UniteFormatException e) {
            // ignore
        }

        // Only an explicit true sets the flag; false and null leave the session unchanged. The
        // same holds for eraseSession.
        if (closeSession != null && closeSession) {
            imOption.setCloseSession();
        }

        if (eraseSession != null && eraseSession) {
            imOption.setEraseSession();
        }

        // A null eraseOption leaves both erase settings untouched; a value either setter rejects
        // is swallowed.
        if (eraseOption != null) {
            try {
                // 0 erases this option, any other value erases the option with that id
                if (eraseOption == 0) {
                    imOption.setEraseOption();
                } else {
                    imOption.setEraseOptionId(eraseOption);
                }
            } catch (UniteFormatException e) {
                // ignore
            }
        }

        // The specific response address is parsed only when non-empty; an address that fails
        // UniteAddress.parse is dropped without logging.
        if (!TextUtils.isEmpty(specDataRespAddr)) {
            try {
                UniteAddress address = UniteAddress.parse(specDataRespAddr);
                imOption.setSpecificResponseAddress(address);
            } catch (UniteFormatException e) {
                // ignore
            }
        }

        // Only an explicit true requests connect digits; false and null add nothing.
        try {
            if (callConnDigitsReq != null) {
                if (callConnDigitsReq) {
                    imOption.createCallOptions().setConnectDigitsRequest();
                }
            }
        } catch (UniteFormatException e) {
        }

        // Connect digits are set on every option with selection content, using the primitive
        // digits mode, the external prefix and digits that may be null; the setter decides what to
        // keep.
        String callConnDigitsDigits = onSelectionContent.getCallConnDigits();
        try {
            imOption
                    .createCallOptions()
                    .setConnectDigits(callConnDigitsDigitsMode, mExternalPrefix, callConnDigitsDigits);
        } catch (UniteFormatException e) {
            // ignore
        }

        // Set disconnect request
        imOption.createCallOptions().setDisconnect(callDisconnect);

        // Disconnect response data and mic mode are passed even when null; a rejection is logged
        // as a warning and the remaining fields still load.
        try {
            imOption.createCallOptions().setOnDisconnectResponseData(callDisconnRespData);
        } catch (UniteFormatException e) {
            MyLog.w(TAG, e.getMessage());
            // ignore
        }

        // Mic mode
        try {
            imOption.createCallOptions().setMicMode(callConnDigitsMicMode);
        } catch (UniteFormatException e) {
            MyLog.w(TAG, e.getMessage());
            // ignore
        }

        // Android Uri.parse turns the string into a Uri; a null or empty string is skipped. The
        // UniteFormatException caught here comes from setUri.
        if (!TextUtils.isEmpty(uri)) {
            Uri parsedUri = null;
            try {
                parsedUri = Uri.parse(uri);
                imOption.setUri(parsedUri);

            } catch (UniteFormatException e) {
                MyLog.w(TAG, e.getMessage());
            }
        }
    }

    /**
     * Copies the on-selection image settings. createImage() is called for each setting, and each
     * setting is applied independently. It returns early when either argument is null.
     */
    private void loadImOptionOnSelectionImageFromJson(
            UspImOption imOption, AxessOnSelectionImage onSelectionImage) {
        if (imOption == null) {
            return;
        }

        if (onSelectionImage == null) {
            return;
        }

        String caption = onSelectionImage.getCaption();
        try {
            imOption.createImage().setCaption(caption);
        } catch (UniteFormatException e) {
            // ignore
        }
        String url = onSelectionImage.getUrl();
        int paramFormat = onSelectionImage.getParamFormat();
        int paramVersion = onSelectionImage.getParamVersion();
        int cacheTime = onSelectionImage.getCacheTime();
        boolean usePreload = onSelectionImage.getPreLoad();

        // The URL is set together with its format, version, cache time and preload flag in one
        // call. If it is rejected, a warning is logged and the other image settings are still
        // tried.
        try {
            imOption.createImage().setFileUrl(
                    url, paramFormat, paramVersion, cacheTime, usePreload);
        } catch (UniteFormatException e) {
            MyLog.w(TAG, "Unable to set image for option");
        }

        Boolean ignoreAspectRatio = onSelectionImage.getIgnoreAspectRatio();

        // Only an explicit true sets ignore-aspect-ratio; false and null leave the image's
        // default.
        if (ignoreAspectRatio != null) {
            if (ignoreAspectRatio) {
                imOption.createImage().setIgnoreAspectRatio();
            }
        }

        // The size limits are primitive ints, so each one is always passed. Values the setter
        // rejects are ignored one by one, so one bad dimension does not block the others.
        int width = onSelectionImage.getMinimumWidth();
        try {
            imOption.createImage().setMinWidth(width);
        } catch (NullPointerException e) {
        } catch (UniteFormatException e) {
            // ignore
        }

        int maxwidth = onSelectionImage.getMaximumWidth();
        try {
            imOption.createImage().setMaxWidth(maxwidth);
        } catch (NullPointerException e) {
        } catch (UniteFormatException e) {
            // ignore
        }

        int minheight = onSelectionImage.getMinimumHeight();
        try {
            imOption.createImage().setMinHeight(minheight);
        } catch (NullPointerException e) {
        } catch (UniteFormatException e) {
            // ignore
        }

        int maxheight = onSelectionImage.getMaximumHeight();
        try {
            imOption.createImage().setMaxHeight(maxheight);
        } catch (NullPointerException e) {
        } catch (UniteFormatException e) {
            // ignore
        }

        int valign = onSelectionImage.getValign();
        int halign = onSelectionImage.getHalign();
        // The arguments go in as horizontal then vertical, the reverse of the order they are read
        // just above.
        try {
            imOption.createImage().setAlignment(halign, valign);
        } catch (UniteFormatException e) {
            // ignore
        }
    }

    /**
     * Adds a reject option when the USP header has any non-null reject option, whatever its value.
     */
    private void loadConfirmationFromJson(UspConfirmation confirmation, AxessAlert adapter) {
        AxessUsp usp = adapter.getUsp();

        if (usp != null) {
            AxessUspHeader axessUspHeader = usp.getUspHeader();

            if (axessUspHeader != null) {
                if (axessUspHeader.getRejectOption() != null) {
                    confirmation.addRejectOption();
                }
            }
        }

        // confirmed status:
        AxessUspHeader header = usp != null ? usp.getUspHeader() : null;
        if (header != null) {
            // Handled status 1, 2 or 3 is copied as the confirmed status; for example, 4, 0 or
            // null leaves the confirmed status unset.
            Integer jsonStatus = adapter.getUsp().getUspHeader().getHandledStatus();

            if (jsonStatus != null) {
                switch (jsonStatus) {
                    case 1:
                        try {
                            confirmation.setConfirmedStatus(1);
                        } catch (UniteFormatException e) {
                            //ignore
                        }
                        break;
                    case 2:
                        try {
                            confirmation.setConfirmedStatus(2);
                        } catch (UniteFormatException e) {
                            //ignore
                        }
                        break;
                    case 3:
                        try {
                            confirmation.setConfirmedStatus(3);
                        } catch (UniteFormatException e) {
                            //ignore
                        }
                        break;
                    default:
                }
            }
        }

        // The confirmed time always comes from the Axess header's response time, even when the
        // alert has no USP part.
        confirmation.setConfirmedTime(adapter.getHeader().getResponseTime());
    }

    /**
     * Fills the fields every message type shares, in a fixed order: USP header values first, then
     * the USD original sender, then the Axess header. The subclass loaders call it after their own
     * fields are set.
     */
    private void loadPagingFromJson(UspPaging pagingMessage, AxessAlert adapter) {
        AxessHeader header = adapter.getHeader();
        AxessUsd usd = adapter.getUsd();
        loadPagingUspFromJson(pagingMessage, adapter.getUsp());
        loadPagingUsdFromJson(pagingMessage, usd);
        loadPagingHeaderFromJson(pagingMessage, header);
    }

    /**
     * Copies id, read flag, received time and last-modified hash from the Axess header. A
     * delivered alert gets delivery status 200; an undelivered one leaves the status unchanged.
     */
    private void loadPagingHeaderFromJson(UspPaging pagingMessage, AxessHeader header) {
        if (pagingMessage != null) {
            if (header != null) {
                pagingMessage.setAxessId(header.getMessageId());
                pagingMessage.setIsRead(header.isRead());
                pagingMessage.setTimeStamp(header.getReceivedTime());
                pagingMessage.setModificationHash(header.getLastModified());

                if (header.isDelivered()) {
                    pagingMessage.setDeliveryStatus(200);
                }
            }
        }
    }

    /**
     * USD address in Unite_Paging/OriginalSender.
     */
    private void loadPagingUsdFromJson(UspPaging pagingMessage, AxessUsd usd) {
        // The counterpart prefers the call id but is set only when the user is non-empty. For
        // example, user "ward3" with an empty call id gives "ward3", while an empty user with call
        // id "42" sets no counterpart. Any original sender marks the message incoming.
        if (pagingMessage != null) {
            if (usd != null) {
                AxessUsdAddress axessOriginalSender = usd.getOriginalSender();

                if (axessOriginalSender != null) {
                    if (!TextUtils.isEmpty(axessOriginalSender.getUser())) {
                        if (!TextUtils.isEmpty(axessOriginalSender.getCallId())) {
                            pagingMessage.setCounterpart(axessOriginalSender.getCallId());
                        } else {
                            pagingMessage.setCounterpart(axessOriginalSender.getUser());
                        }
                    }

                    pagingMessage.setIsOutgoing(false);
                }
            }
        }
    }

    private void loadPagingUspFromJson(UspPaging uspMessage, AxessUsp usp) {
        if (uspMessage != null) {
            if (usp != null) {
                AxessUspHeader uspHeader;

                // Call-setup messages read the call-setup header and all others the regular
                // header. The assignment compiles only because AxessUspCallSetupHeader is a
                // subtype of AxessUspHeader.
                if ("callSetup".equals(uspMessage.getMessageClassName())) {
                    uspHeader = usp.getCallSetupUspHeader();
                } else {
                    uspHeader = usp.getUspHeader();
                }

                loadPagingUspHeaderFromJson(uspMessage, uspHeader);
            }
        }
    }

    // USP header is filled up from Unite_USP
    // Usp_header:
    //1. State, StateReason
    //2. USP_Id
    //3. Patient_Data (with prefix)
    //4. Body
    //5. Subject
    //6. PagingPriority
    //7. TTL
    //8. Tag (with prefix)
    //9. IconRef
    //10. IndicationCode
    //11.List of Uris

    private void loadPagingUspHeaderFromJson(UspPaging uspMessage, AxessUspHeader header) {
        if (uspMessage != null) {

            if (header != null) {
                // uspId, iconRef, indication colour and intensity are primitives that are always
                // present; the boxed fields are null when absent and are skipped below.
                int uspId = header.getUspId();
                String patientData = header.getPatientData();
                String body = header.getBody();
                String subject = header.getSubject();
                Integer pagingPriority = header.getPagingPriority();
                Integer ttl = header.getTtl();
                String tag = header.getTag();
                int iconRef = header.getIconRef();
                Boolean breakThrough = header.getBreakThrough();
                Integer IndicationCode = header.getIndicationCode();
                List<AxessUspUri> uris = header.getUris();
                int indColor = header.getIndicationColour();
                int indIntensity = header.getIndicationIntensity();
                Integer nrOfRepetitions = header.getNrOfRepetitions();
                Integer repetitionTime = header.getRepetitionTime();
                Boolean allowRemoteDelete = header.getAllowRemoteDelete();
                Integer handledStatus = header.getHandledStatus();

                // State, state reason and USP id are copied without checks or catch blocks.
                uspMessage.setState(header.getState());
                uspMessage.setStateReason(header.getStateReason());

                uspMessage.setUspId(uspId);
                // Patient data, body and subject are passed even when null; a value the setter
                // rejects is dropped silently, field by field.
                try {
                    uspMessage.setPatientData(patientData);
                } catch (UniteFormatException e) {
                }
                try {
                    uspMessage.setBody(body);
                } catch (UniteFormatException e) {
                }
                try {
                    uspMessage.setSubject(subject);
                } catch (UniteFormatException e) {
                }

                if (pagingPriority != null) {
                    try {
                        uspMessage.setPriority(pagingPriority);
                    } catch (UniteFormatException e) {
                    }
                }
                if (ttl != null) {
                    try {
                        uspMessage.setTimeToLive(ttl);
                    } catch (UniteFormatException e) {
                    }
                }
                if (tag != null) {
                    try {
                        uspMessage.setTag(tag);
                    } catch (UniteFormatException e) {
                    }
                }

                // A negative icon reference is treated as absent; 0 and above are applied.
                if (iconRef >= 0) {
                    uspMessage.setIconRef(iconRef);
                }

                if (IndicationCode != null) {
                    try {
                        uspMessage.createIndication().setCode(IndicationCode);
                    } catch (UniteFormatException e) {
                    }
                }

                // Collects the URI strings in list order and sets them on the indication in one
                // call.
                if (uris != null && !uris.isEmpty()) {
                    List<String> uriList = new ArrayList<>();
                    for (AxessUspUri uri : uris) {
                        uriList.add(uri.getUri());
                    }
                    uspMessage.createIndication().setIndicationUris(uriList);
                }

                // Zero counts as unset for intensity and colour; for example, colour 0 makes no
                // call, while colour 3 is passed to setColour.
                if (indIntensity != 0) {
                    try {
                        uspMessage.createIndication().setIntensity(indIntensity);
                    } catch (UniteFormatException e) {
                    }
                }

                if (indColor != 0) {
                    try {
                        uspMessage.createIndication().setColour(indColor);
                    } catch (UniteFormatException e) {
                    }
                }

                // Repetition is set only when both values are present, with the time first and the
                // count second.
                if (nrOfRepetitions != null && repetitionTime != null) {
                    try {
                        uspMessage.createIndication().setRepetition(repetitionTime, nrOfRepetitions);
                    } catch (UniteFormatException e) {
                    }
                }

                if (breakThrough != null) {
                    uspMessage.createIndication().setBreakThrough(breakThrough);
                }

                if (allowRemoteDelete != null) {
                    uspMessage.setAllowRemoteDelete(allowRemoteDelete);
                }

                // A missing handled status is written as 0, so every message whose USP header is
                // present ends up with a handled status.
                if (handledStatus != null) {
                    uspMessage.setHandledStatus(handledStatus);
                } else {
                    uspMessage.setHandledStatus(0);
                }
            }
        }
    }
}
