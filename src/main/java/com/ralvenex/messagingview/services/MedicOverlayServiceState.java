/*
 * A mutable holder for four pieces of overlay service state, so they can be read and replaced
 * together. The copy constructor and applyFrom copy all four fields at once. The UspPaging
 * reference is shared, not deep-copied, so changing that object shows through every copy.
 */
package com.ralvenex.messagingview.services;

import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Holds the state of the overlay service, kept together so it can be read in sync.
 * The elements are: UspPaging, Counterpart, MedicViewState and whether the MedicViewDialog is
 * visible or not.
 */
public class MedicOverlayServiceState {
    private int mMedicViewState;
    /** Can be null*/
    private UspPaging mUspPaging;
    /** Can be null*/
    private String mCounterpart;
    /** True if the MedicViewDialog is visible*/
    private boolean mIsMedicViewDialogVisible;

    /**
     * The other fields keep Java defaults: null paging and counterpart, and a dialog that is not
     * visible.
     */
    public MedicOverlayServiceState() {
        mMedicViewState = 0;
    }

    public MedicOverlayServiceState(int medicViewState) {
        this(medicViewState, null, null, false);
    }

    public MedicOverlayServiceState(int medicViewState, UspPaging paging, String counterpart) {
        this(medicViewState, paging, counterpart, false);
    }

    public MedicOverlayServiceState(int medicViewState, UspPaging paging, String counterpart,
            boolean dialogVisibility) {
        mMedicViewState = medicViewState;
        mUspPaging = paging;
        mCounterpart = counterpart;
        mIsMedicViewDialogVisible = dialogVisibility;
    }

    /**
     * The source must be non-null; this gives a snapshot that later setters on the source do not
     * change.
     */
    public MedicOverlayServiceState(MedicOverlayServiceState state) {
        this(state.getMedicViewState(), state.getUspPaging(), state.getCounterpart(), state.isMedicViewDialogVisible());
    }

    public int getMedicViewState() {
        return mMedicViewState;
    }

    public void setMedicViewState(int medicViewState) {
        mMedicViewState = medicViewState;
    }

    public UspPaging getUspPaging() {
        return mUspPaging;
    }

    public void setUspPaging(UspPaging uspPaging) {
        mUspPaging = uspPaging;
    }

    public String getCounterpart() {
        return mCounterpart;
    }

    public void setCounterpart(String counterpart) {
        mCounterpart = counterpart;
    }

    public boolean isMedicViewDialogVisible() {
        return mIsMedicViewDialogVisible;
    }

    public void setMedicViewDialogVisible(boolean medicViewDialogVisible) {
        mIsMedicViewDialogVisible = medicViewDialogVisible;
    }

    /**
     * All four fields are overwritten, nulls included. The argument must be non-null.
     */
    public void applyFrom(MedicOverlayServiceState newState) {
        mMedicViewState = newState.getMedicViewState();
        mUspPaging = newState.getUspPaging();
        mCounterpart = newState.getCounterpart();
        mIsMedicViewDialogVisible = newState.isMedicViewDialogVisible();
    }
}
