/*
 * Holds a Gson-mapped message made of a content header, a call-setup header and a list of options,
 * each read from a long or a one-letter JSON key. The updateFrom overloads copy values from
 * incoming IM, confirmation, paging and call-setup objects onto headers that must already exist.
 * For an IM, content fields are overwritten, then each incoming option is matched by id through
 * getOptionById and given a fresh header, and stored options with no match are dropped.
 */
package com.ralvenex.unite.am.models.unite;

import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImOptionCall;
import com.ralvenex.unitecommon.elements.usp.UspIndication;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AxessUsp {
    /**
     * Log tag for the MyLog calls in updateFrom. Being static, Gson neither reads nor writes it.
     */
    private static final String TAG = AxessUsp.class.getSimpleName();
    /**
     * Gson accepts either "Content" or "C" when reading, but always writes "Content".
     */
    @SerializedName(value = "Content", alternate = "C")
    @Expose
    private AxessUspHeader mUspHeader;

    @SerializedName(value = "CallSetupContent", alternate = "S")
    @Expose
    private AxessUspCallSetupHeader mUspCallSetupHeader;

    /**
     * Stays null when the JSON has neither "Options" nor "O", which getOptionById and updateFrom
     * both check for.
     */
    @SerializedName(value = "Options", alternate = "O")
    @Expose
    private List<AxessUspOption> mOptions = null;

    public AxessUspHeader getUspHeader() {
        return mUspHeader;
    }

    public void setUspHeader(AxessUspHeader mUspHeader) {
        this.mUspHeader = mUspHeader;
    }

    public List<AxessUspOption> getOptions() {
        return mOptions;
    }

    public AxessUspCallSetupHeader getCallSetupUspHeader() {
        return mUspCallSetupHeader;
    }

    public void setOptions(List<AxessUspOption> mOptions) {
        this.mOptions = mOptions;
    }

    /**
     * Scans the list in order and returns the first option whose header id equals id. It returns
     * null for a null or empty list, or when no option has a header with that id. With duplicate
     * ids the earlier option wins.
     */
    public AxessUspOption getOptionById(int id){
        if(mOptions == null || mOptions.isEmpty()){
            return null;
        }
        for(AxessUspOption option : mOptions){
            AxessOptionHeader header = option.getOptionHeader();
            if(header != null && header.getOptionId() == id){
                return option;
            }
        }
        return null;
    }

    /**
     * Copies a received IM onto this object in place. A null im is logged and ignored, but
     * mUspHeader must already be set because it is used without a check.
     */
    public void updateFrom(UspIm im) {
        MyLog.d(TAG, "Updating fields from " + im);

        if (im == null) {
            MyLog.e(TAG, "Null value passed! AxessUsp was not updated!");
            return;
        }

        AxessUspHeader uspHeader = getUspHeader();

        /* Here we update everything we know. If some text is undesired, it needs to be cleared! */
        uspHeader.setPatientData(im.getPatientData());
        uspHeader.setBody(im.getBody());
        uspHeader.setSubject(im.getSubject());
        uspHeader.setPagingPriority(im.getPriority());
        uspHeader.setTtl(im.getTimeToLive());
        uspHeader.setTag(im.getTag());
        uspHeader.setIsClosed(im.isClosed());
        uspHeader.setIconRef(im.getIconRef());

        // Indication fields are written only when the IM carries one, so an earlier break-through
        // flag, URI list and repetition settings survive an IM without an indication.
        UspIndication indication = im.getIndication();
        if (indication != null) {
            uspHeader.setBreakThrough(indication.isBreakThrough());

            // Builds a new list that replaces the old URIs outright, wrapping each indication
            // string in an AxessUspUri in the same order.
            List<AxessUspUri> uris = new ArrayList<>();
            for (String uri : indication.getIndicationUris()) {
                AxessUspUri axessUspUri = new AxessUspUri();
                axessUspUri.setUri(uri);
                uris.add(axessUspUri);
            }
            uspHeader.setUris(uris);
            uspHeader.setIndicationCode(indication.getCode());
            uspHeader.setNrOfRepetitions(indication.getNumberOfRepetitions());
            uspHeader.setRepetitionTime(indication.getIntervalTime());
        }

        uspHeader.setAllowRemoteDelete(im.isRemoteDeleteAllowed());
        uspHeader.setActiveDisplayLayer(im.getDisplayLayer());
        uspHeader.setReminderAttention(im.getReminderAttentionSeconds());
        uspHeader.setReminderSession(im.getReminderSessionMinutes());
        uspHeader.setModalDisplayMode(im.getModalDisplayMode());

        // Options are merged only when both sides have a list. If this object has no options, the
        // incoming ones are ignored and mOptions stays null.
        Iterable<UspImOption> imOptions = im.getOptionIterable();
        /* Here we want to update options, too */
        if(imOptions != null && getOptions() != null){
            /* We have some options to update */
            List<AxessUspOption> updatedOptions = new ArrayList<>();
            for(UspImOption imOption : imOptions){
                // Lookup runs against the list as it was before this loop, because setOptions is
                // called only after the loop ends.
                AxessUspOption option = getOptionById(imOption.getOptionId());
                if(option != null && option.getOptionHeader() != null) {

                    //This object replaces the one we got originally.
                    AxessOptionHeader newOptionHeader = new AxessOptionHeader();

                    //Here we actually update the content.
                    AxessOptionHeader oldOptionHeader = option.getOptionHeader();
                    // The new header takes list order, display layer, text, function key, enabled
                    // and marked from the IM. Connect digits, option id and URI content type are
                    // carried over from the old header.
                    newOptionHeader.setListOrder(imOption.getListOrder());
                    newOptionHeader.setDisplaylayer(imOption.getDisplayLayer());
                    newOptionHeader.setText(imOption.getText());
                    newOptionHeader.setFuncKeyId(imOption.getFuncKeyId());
                    newOptionHeader.setEnabled(imOption.isEnabled());
                    newOptionHeader.setMarked(imOption.isMarked());
                    newOptionHeader.setCallConnDigitsToUse(oldOptionHeader.getCallConnDigitsToUse());
                    newOptionHeader.setOptionId(oldOptionHeader.getOptionId());
                    newOptionHeader.setUriContentType(oldOptionHeader.getUriContentType());
                    // An embed value of 0 is not copied, leaving whatever a new AxessOptionHeader
                    // starts with.
                    if(oldOptionHeader.getEmbedInOption() != 0) {
                        /* If option had some based embedding, we want to store it, too! */
                        newOptionHeader.setEmbedInOption(oldOptionHeader.getEmbedInOption());
                    }
                    option.setOptionHeader(newOptionHeader);

                    // Only matched options are collected, in the IM's order. For example, stored
                    // ids 1, 2, 3 and incoming ids 3, 5, 2 give a new list of 3 then 2, dropping 1
                    // and skipping 5.
                    updatedOptions.add(option);

                    // Selection content is edited in place on the kept option, and only when both
                    // the wrapper and its content exist.
                    AxessOnSelection onSelection = option.getOnSelection();
                    if(onSelection != null) {
                        AxessOnSelectionContent onSelectionContent = onSelection.getOnSelectionContent();
                        if(onSelectionContent != null) {
                            onSelectionContent.setDataResp(imOption.getDataResponse());
                            onSelectionContent.setPromptText(imOption.getPromptText());
                            onSelectionContent.setNewTtl(imOption.getNewTimeToLive());
                            onSelectionContent.setNewPrio(imOption.getNewPriority());
                            onSelectionContent.setShowDispLayer(imOption.getShowDisplayLayer());
                            onSelectionContent.setCloseSession(imOption.isCloseSession());
                            onSelectionContent.setEraseSession(imOption.isEraseSession());
                            // The erase option and the response address below are written only
                            // when the IM has them; otherwise earlier values stay.
                            if(imOption.hasEraseOptionId()){
                                onSelectionContent.setEraseOption(imOption.getEraseOptionId());
                            }

                            UniteAddress specRespAddr = imOption.getSpecificResponseAddress();
                            if(specRespAddr != null) {
                                onSelectionContent.setSpecDataRespAddr(specRespAddr.toString());
                            }

                            UspImOptionCall callData = imOption.getCallOptions();
                            if(callData != null){
                                onSelectionContent.setCallConnDigitsDigitsMode(callData.getConnectType());
                                onSelectionContent.setCallConnDigits(callData.getConnectDigits());
                                onSelectionContent.setCallDisconnRespData(callData.getOnDisconnectResponseData());
                                onSelectionContent.setCallConnDigitsMicMode(callData.getMicMode());
                            }
                        }
                    }

                }
            }
            setOptions(updatedOptions);
        }
    }

    /**
     * The cast picks the paging overload instead of recursing here, so TTL and priority are
     * refreshed before the confirmed status is stored.
     */
    public void updateFrom(UspConfirmation confirmation) {
        AxessUspHeader uspHeader = getUspHeader();

        updateFrom((UspPaging) confirmation);

        uspHeader.setHandledStatus(confirmation.getConfirmedStatus());
    }

    /**
     * Overwrites only TTL and priority on the content header.
     */
    public void updateFrom(UspPaging uspPaging) {
        AxessUspHeader uspHeader = getUspHeader();
        uspHeader.setTtl(uspPaging.getTimeToLive());
        uspHeader.setPagingPriority(uspPaging.getPriority());
    }

    /**
     * Writes to the call-setup header rather than the content header, and that header must already
     * exist.
     */
    public void updateFrom(UspCallSetup uspCallSetup) {
        AxessUspCallSetupHeader uspHeader = getCallSetupUspHeader();
        uspHeader.setTtl(uspCallSetup.getTimeToLive());
        uspHeader.setPagingPriority(uspCallSetup.getPriority());
        uspHeader.setHandledStatus(uspCallSetup.getHandledStatus());
    }
}
