package com.ralvenex.messagemgr;

import android.content.Intent;
import android.text.TextUtils;

import com.ralvenex.application.Trace;
import com.ralvenex.phonecallmgr.PhoneCallMgrResolver;

/**
 * Encapsulate configuration parameters of MessageMgr.
 * Read the description of configuration parameters for a description.
 */
public final class MessageMgrConfiguration {

    /**
     * Defaults to true, so the message store resets a paging's status on insert unless a caller
     * turns this off.
     */
    private boolean mIsPagingResetOnInsertNeeded = true;
    private boolean mIsDebugBuild = false;
    private String mCallAction = Intent.ACTION_CALL;
    private boolean mSupportLegacyDialPauseCharacters = false;
    /**
     * Defaults to false. Discarding also needs an OfflineStateReader; without one,
     * getOfflineStateReader logs an error and reports online.
     */
    private boolean mShallDiscardMessagesWhenOffline;
    private OfflineStateReader mOfflineStateReader;
    /**
     * Starts as a no-op stub. setPagingsChangesLister accepts null, though, so a caller can
     * replace the stub with null.
     */
    private IPagingsChangesListener mPagingsChangesListener = new PagingsChangesListenerStub();

    private PhoneCallMgrResolver mPhoneCallMgrResolver;
    private ComponentResolver mUniteServiceResolver;

    private PersistentStatistics mPersistentStatistics;

    // Package scope getters.

    boolean isPagingResetOnInsertNeeded() { return mIsPagingResetOnInsertNeeded; }
    boolean isDebugBuild() { return mIsDebugBuild; }
    String getCallAction() { return mCallAction; }
    boolean shallMessagesBeDiscardedWhenOffline() { return mShallDiscardMessagesWhenOffline; }
    /**
     * Never returns null. Without a configured reader, each call builds a new reader that always
     * reports online, so discarding while offline never happens.
     */
    OfflineStateReader getOfflineStateReader() {

        if (mOfflineStateReader != null) {
            return mOfflineStateReader;
        }
        // Logged only when discarding is enabled, because only then does the missing reader change
        // behaviour.
        if (mShallDiscardMessagesWhenOffline) {
            Trace.error("MessageMgr is configured to discard messages when offline," +
                    "but no interface to read offline state has been set.");
        }
        return new OfflineStateReader() {
            @Override
            public boolean isDeviceOffline() {
                return false;
            }
        };

    }

    /**
     * Get the resolver with information on the UniteService.
     * @return the resolver if set else null.
     */
    public ComponentResolver getUniteServiceResolver() {
        return mUniteServiceResolver;
    }

    public PhoneCallMgrResolver getPhoneCallMgrResolver() {
        return mPhoneCallMgrResolver;
    }

    public boolean supportLegacyDialPauseCharacters() {
        return mSupportLegacyDialPauseCharacters;
    }
    public IPagingsChangesListener getPagingsChangesListener() {
        return mPagingsChangesListener;
    }

    /**
     * Falls back to the shared DefaultPersistentStatistics instance when none is set. Passing null
     * to the setter brings back this fallback.
     */
    public PersistentStatistics getPersistentStatistics() {
        if (mPersistentStatistics != null) {
            return mPersistentStatistics;
        }
        return DefaultPersistentStatistics.getInstance();
    }

    /**
     * [Initial configuration] Sets the behavior of message store to reset paging receipt / delivery status
     * if a new paging is received with receipt counter > 1 and the used paging tag.
     * Best to set this flag accordingly as early as possible.
     * @param isPagingResetOnInsertNeeded Whether the reset is needed.
     */
    public MessageMgrConfiguration setPagingResetOnInsertNeeded(boolean isPagingResetOnInsertNeeded) {
        mIsPagingResetOnInsertNeeded = isPagingResetOnInsertNeeded;
        return this;
    }

    /**
     * [Initial configuration] Set the intent action used to place a call.
     * An empty or null action is ignored.
     * @param callAction The call action.
     */
    public MessageMgrConfiguration setCallAction(String callAction) {
        // TextUtils.isEmpty is true for both null and "". Either one keeps the previous action,
        // which is Intent.ACTION_CALL by default. The log says "Null" even for an empty string.
        if (TextUtils.isEmpty(callAction)) {
            Trace.error("Null call action passed");
            return this;
        }
        mCallAction = callAction;
        return this;
    }

    /**
     * [Initial configuration] Set whether the app is a debug build.
     * Best to set this flag accordingly as early as possible.
     * @param isDebugBuild Whether the software is a debug build.
     */
    public MessageMgrConfiguration setDebugBuild(boolean isDebugBuild) {
        mIsDebugBuild = isDebugBuild;
        return this;
    }

    /**
     * [Initial configuration] Set whether messages are discarded if the device is offline.
     * The implementation to check this needs to be provided as well.
     * @param shallMessagesBeDiscardedWhenOffline Value to store.
     * @return builder object.
     */
    public MessageMgrConfiguration setMessagesToBeDiscardedWhenOffline(boolean shallMessagesBeDiscardedWhenOffline) {
        mShallDiscardMessagesWhenOffline = shallMessagesBeDiscardedWhenOffline;
        return this;
    }

    /**
     * Set the reader for the offline state.
     * @param offlineStateReader Reader to set.
     * @return Builder
     */
    public MessageMgrConfiguration setOfflineStateReader(OfflineStateReader offlineStateReader) {

        // A null reader is rejected and the previous one kept, so a reader cannot be cleared once
        // set.
        if (offlineStateReader == null) {
            Trace.error("Can't set offline state reader to null.");
            return this;
        }
        mOfflineStateReader = offlineStateReader;
        return this;
    }

    /**
     * [Initial configuration] unite service component resolver.
     * @param resolver The resolver if available else null.
     * @return builder object.
     */
    public MessageMgrConfiguration setUniteServiceResolver(ComponentResolver resolver) {
        // Null is accepted, and getUniteServiceResolver then returns null.
        mUniteServiceResolver = resolver;
        return this;
    }

    /**
     * [Initial configuration] PhoneCallMgr configuration.
     * @param resolver The configuration.
     * @return builder object.
     */
    public MessageMgrConfiguration setPhoneCallMgrResolver(PhoneCallMgrResolver resolver) {
        mPhoneCallMgrResolver = resolver;
        return this;
    }

    /**
     * [Initial configuration] Whether dialing supports legacy dial pause characters.
     * @param supportLegacyDialPauseCharacters True for support
     * @return builder object.
     */
    public MessageMgrConfiguration setSupportLegacyDialPauseCharacters(boolean supportLegacyDialPauseCharacters) {
        mSupportLegacyDialPauseCharacters = supportLegacyDialPauseCharacters;
        return this;
    }

    /**
     * [Initial configuration] when you want in run time to update UI with info regarding pagings
     * @param pagingsChangesListener The ui delegate
     * @return builder object
     */
    public MessageMgrConfiguration setPagingsChangesLister(IPagingsChangesListener pagingsChangesListener) {
        // Accepts null, which replaces the no-op default.
        mPagingsChangesListener = pagingsChangesListener;
        return this;
    }

    /**
     * [Initial configuration] define own statistics events to persist
     * @param persistentStatistics the statistics handler
     * @return builder object
     */
    public MessageMgrConfiguration setPersistentStatistics(PersistentStatistics persistentStatistics) {
        mPersistentStatistics = persistentStatistics;
        return this;
    }

}
