/*
 * Extends a paging message with update rules, reminder timers, a display layer, a modal display
 * mode, an option list and a closed flag. Int fields use sentinels: 0 means not set and -1 cleared
 * for reminders, while modal mode uses -1 for not set and -2 for cleared because 0 is a valid
 * value. In parcel form, an int bitmask follows the superclass data, then one int per set value
 * and the option list. Clear and boolean bits carry no value. updateFrom merges an ONLY_EXISTING
 * update into this message, folding options together by option id.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UspIm extends UspPaging {

    public final static class Update {
        public static final int NOT_SET = 0;
        public static final int REPLACE_EXISTING = 1;
        public static final int DEFAULT = REPLACE_EXISTING;
        public static final int ONLY_IF_NO_EXIST = 2;
        public static final int ONLY_EXISTING = 3;

        static final int MIN_VALUE = 1;
        static final int MAX_VALUE = 3;
    }

    /**
     * Valid reminder values are 1 to 255. NOT_SET (0) and CLEAR (-1) stay outside that range, so
     * they cannot collide with real values.
     */
    private final static class Reminder {
        static final int ATTENTION_MIN_VALUE = 1;
        static final int ATTENTION_MAX_VALUE = 0xff;
        static final int SESSION_MIN_VALUE = 1;
        static final int SESSION_MAX_VALUE = 0xff;

        static final int NOT_SET = 0;
        static final int CLEAR = -1;
    }

    /**
     * RESET (0) is a real value in the valid range 0 to 0xffff, which is why "not set" and
     * "cleared" use negative numbers.
     */
    final static class ModalMode {
        static final int NOT_SET = -1;
        static final int RESET = 0;
        static final int MIN_VALUE = RESET;
        static final int MAX_VALUE = 0xffff;
        static final int CLEAR = -2;
    }

    /**
     * The RESP_ON_UPDATE_FAIL and IS_CLOSED bits are the boolean itself, and the three CLEAR bits
     * mark a cleared field; none of these five is followed by a value.
     */
    private static final int PARCEL_OPTIONAL_UPDATE_BIT = 0x1;
    private static final int PARCEL_OPTIONAL_RESP_ON_UPDATE_FAIL_BIT = 0x2;
    private static final int PARCEL_OPTIONAL_REMINDER_ATTENTION_BIT = 0x4;
    private static final int PARCEL_OPTIONAL_CLEAR_ATTENTION_BIT = 0x8;
    private static final int PARCEL_OPTIONAL_REMINDER_SESSION_BIT = 0x10;
    private static final int PARCEL_OPTIONAL_CLEAR_SESSION_BIT = 0x20;
    private static final int PARCEL_OPTIONAL_CURRENT_DISPLAY_LAYER_BIT = 0x40;
    private static final int PARCEL_OPTIONAL_MODAL_DISPLAY_MODE_BIT = 0x80;
    private static final int PARCEL_OPTIONAL_CLEAR_MODAL_DISPLAY_MODE_BIT = 0x100;
    private static final int PARCEL_OPTIONAL_OPTION_LIST_BIT = 0x200;
    private static final int PARCEL_OPTIONAL_IS_CLOSED_BIT = 0x400;

    public static final String MESSAGE_CLASS_NAME = "paging+Im";
    public static final Parcelable.Creator<UspIm> USP_CREATOR = new Parcelable.Creator<UspIm>() {
        public UspIm createFromParcel(Parcel in) {
            UspIm msg = null;
            try {
                msg = new UspIm(in, new ParcelHelper());
            }
            catch(UniteFormatException e) {
                // ignore
            }
            return msg;
        }
        public UspIm[] newArray(int size) {
            return new UspIm[size];
        }
    };
    public static final Parcelable.Creator<UspIm> CREATOR = (Parcelable.Creator<UspIm>) UspMessage.CREATOR;

    private int mUpdateType;
    private boolean mSendResponseOnUpdateFail;
    private int mReminderAttentionSeconds;
    private int mReminderSessionMinutes;
    private int mCurrentDisplayLayer;
    /**
     * Starts at NOT_SET rather than 0, because 0 would read as a set RESET mode.
     */
    private int mModalDisplayMode = ModalMode.NOT_SET;
    private List<UspImOption> mOptionList;
    private boolean mIsClosed;

    public UspIm() {
    }

    /**
     * Reads values in the order update type, attention, session, display layer, modal mode,
     * options, matching the writer. The update type is validated directly instead of through
     * setUpdateType so that the response flag comes from its own bit and is not re-derived.
     */
    protected UspIm(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
        super(in, parcelHelper);

        parcelHelper.startReadParcel(in);
        try {
            int optionalFlags = in.readInt();

            if ((optionalFlags & PARCEL_OPTIONAL_UPDATE_BIT) != 0) {
                mUpdateType = in.readInt();
                validateUpdateType(mUpdateType);
            }
            mSendResponseOnUpdateFail = (optionalFlags & PARCEL_OPTIONAL_RESP_ON_UPDATE_FAIL_BIT) != 0;

            if ((optionalFlags & PARCEL_OPTIONAL_REMINDER_ATTENTION_BIT) != 0) {
                setReminderAttention(in.readInt());
            }
            // Applied after any set value, so if both bits were present the cleared state would
            // win; the writer never sets both.
            if ((optionalFlags & PARCEL_OPTIONAL_CLEAR_ATTENTION_BIT) != 0) {
                clearReminderAttention();
            }

            if ((optionalFlags & PARCEL_OPTIONAL_REMINDER_SESSION_BIT) != 0) {
                setReminderSession(in.readInt());
            }
            if ((optionalFlags & PARCEL_OPTIONAL_CLEAR_SESSION_BIT) != 0) {
                clearReminderSession();
            }

            if ((optionalFlags & PARCEL_OPTIONAL_CURRENT_DISPLAY_LAYER_BIT) != 0) {
                setDisplayLayer(in.readInt());
            }

            if ((optionalFlags & PARCEL_OPTIONAL_MODAL_DISPLAY_MODE_BIT) != 0) {
                setModalDisplayMode(in.readInt());
            }
            if ((optionalFlags & PARCEL_OPTIONAL_CLEAR_MODAL_DISPLAY_MODE_BIT) != 0) {
                clearModalDisplayMode();
            }

            if ((optionalFlags & PARCEL_OPTIONAL_OPTION_LIST_BIT) != 0) {
                mOptionList = in.createTypedArrayList(UspImOption.CREATOR);
            }

            mIsClosed = (optionalFlags & PARCEL_OPTIONAL_IS_CLOSED_BIT) != 0;
        }
        finally {
            parcelHelper.endReadParcel(in);
        }
    }

    private static void validateUpdateType(int updateType) throws UniteFormatException {
        if ((updateType < Update.MIN_VALUE) || (updateType > Update.MAX_VALUE))
            throw new UniteFormatException("Invalid update type %d", updateType);
    }

    @Override
    public String getMessageClassName() {
        return MESSAGE_CLASS_NAME;
    }

    public boolean isUpdate() {
        return (mUpdateType != Update.NOT_SET);
    }

    public int getUpdateType() {
        return mUpdateType;
    }

    public void setUpdateType(int updateType) throws UniteFormatException {
        validateUpdateType(updateType);
        mUpdateType = updateType;
        // Turns response-on-fail on only for ONLY_EXISTING, e.g. REPLACE_EXISTING (1) leaves it
        // false; setUpdateExistingNoResponse gives ONLY_EXISTING without it.
        mSendResponseOnUpdateFail = (Update.ONLY_EXISTING == mUpdateType);
    }

    public void setUpdateExistingNoResponse() {
        mUpdateType = Update.ONLY_EXISTING;
        mSendResponseOnUpdateFail = false;
    }

    public boolean sendResponseOnUpdateExistingFail() {
        return mSendResponseOnUpdateFail;
    }

    /**
     * Applies only an ONLY_EXISTING update with the same USP id and returns false otherwise with
     * nothing changed. Reminders and modal mode are copied whenever the source has them set or
     * cleared, so a cleared source clears this one. Update type and display layer are not merged.
     */
    public boolean updateFrom(UspIm sourceUpdate) {
        if ((sourceUpdate == null) || (Update.ONLY_EXISTING != sourceUpdate.mUpdateType))
            return false;

        if (getUspId() != sourceUpdate.getUspId())
            return false;

        super.updateFrom(sourceUpdate);

        if (sourceUpdate.mReminderAttentionSeconds != Reminder.NOT_SET) {
            mReminderAttentionSeconds = sourceUpdate.mReminderAttentionSeconds;
        }
        if (sourceUpdate.mReminderSessionMinutes != Reminder.NOT_SET) {
            mReminderSessionMinutes = sourceUpdate.mReminderSessionMinutes;
        }

        if (ModalMode.NOT_SET != sourceUpdate.mModalDisplayMode) {
            mModalDisplayMode = sourceUpdate.mModalDisplayMode;
        }

        // Any source list, even an empty one, reopens this message; a still-closed message
        // otherwise takes its closed state from isRead().
        if (sourceUpdate.mOptionList != null) {
            updateOptionListFrom(sourceUpdate.mOptionList);
            mIsClosed = false;
        }
        if (mIsClosed) {
            mIsClosed = isRead();
        }

        return true;
    }

    /**
     * Merges by option id. With no list here, a copy of the source is taken. Otherwise options
     * lacking an id are dropped first. Each source option with an id updates the first existing
     * option with that id, and an empty source option, or an empty merge result, removes it.
     * Unmatched non-empty options are appended. For example, existing [1, 2] merged with source [2
     * empty, 3 "x"] gives [1, 3].
     */
    private void updateOptionListFrom(List<UspImOption> sourceOptions) {
        if ((sourceOptions == null) || (sourceOptions.isEmpty()))
            return;

        if (mOptionList == null) {
            mOptionList = new ArrayList<UspImOption>(sourceOptions);
            return;
        }

        { for (Iterator<UspImOption> it = mOptionList.iterator(); it.hasNext(); ) {
            UspImOption option = it.next();
            if (!option.hasOptionId()) {
                it.remove();
            }
        }}

        for (UspImOption sourceOption : sourceOptions) {
            boolean optionUpdated = false;

            // The break below ends this loop after one pass, so it acts as an if on the source
            // having an id.
            while (!optionUpdated && sourceOption.hasOptionId()) {
                int optionId = sourceOption.getOptionId();

                for (Iterator<UspImOption> it = mOptionList.iterator(); it.hasNext(); ) {
                    UspImOption existingOption = it.next();
                    if (optionId == existingOption.getOptionId()) {
                        if (sourceOption.isEmpty()) {
                            it.remove();
                        }
                        else {
                            existingOption.updateFrom(sourceOption);
                            if (existingOption.isEmpty()) {
                                it.remove();
                            }
                        }
                        optionUpdated = true;
                        break;
                    }
                }

                break;
            }

            if ((!optionUpdated) && (!sourceOption.isEmpty())) {
                // Adds the source option object itself, so it is then shared with the source
                // message.
                mOptionList.add(sourceOption);
            }
        }
    }

    public boolean hasReminderAttention() {
        // Both NOT_SET and CLEAR fail this test, and the getter reports 0 for both; use
        // isReminderAttentionCleared to tell them apart.
        return (mReminderAttentionSeconds > 0);
    }

    public int getReminderAttentionSeconds() {
        return (mReminderAttentionSeconds <= 0) ? 0 : mReminderAttentionSeconds;
    }

    public void setReminderAttention(int attentionSeconds) throws UniteFormatException {
        if ((attentionSeconds < Reminder.ATTENTION_MIN_VALUE) || (attentionSeconds > Reminder.ATTENTION_MAX_VALUE))
            throw new UniteFormatException("Invalid reminder attention %d", attentionSeconds);
        mReminderAttentionSeconds = attentionSeconds;
    }

    public void clearReminderAttention() {
        mReminderAttentionSeconds = Reminder.CLEAR;
    }

    public boolean isReminderAttentionCleared() {
        return (Reminder.CLEAR == mReminderAttentionSeconds);
    }

    public boolean hasReminderSession() {
        return (mReminderSessionMinutes > 0);
    }

    public int getReminderSessionMinutes() {
        return (mReminderSessionMinutes <= 0) ? 0 : mReminderSessionMinutes;
    }

    public void setReminderSession(int sessionMinutes) throws UniteFormatException {
        if ((sessionMinutes < Reminder.SESSION_MIN_VALUE) || (sessionMinutes > Reminder.SESSION_MAX_VALUE))
            throw new UniteFormatException("Invalid reminder session %d", sessionMinutes);

        mReminderSessionMinutes = sessionMinutes;
    }

    public void clearReminderSession() {
        mReminderSessionMinutes = Reminder.CLEAR;
    }

    public boolean isReminderSessionCleared() {
        return (Reminder.CLEAR == mReminderSessionMinutes);
    }

    public boolean hasModalDisplayMode() {
        // RESET (0) counts as set. The getter also returns 0 when the mode is unset or cleared, so
        // only this method distinguishes RESET.
        return (mModalDisplayMode >= ModalMode.MIN_VALUE);
    }

    public int getModalDisplayMode() {
        return (mModalDisplayMode < ModalMode.MIN_VALUE) ? 0 : mModalDisplayMode;
    }

    public void setModalDisplayMode(int modalDisplayMode) throws UniteFormatException {
        if ((modalDisplayMode < ModalMode.MIN_VALUE) || (modalDisplayMode > ModalMode.MAX_VALUE))
            throw new UniteFormatException("Invalid modal display mode: %d", modalDisplayMode);
        mModalDisplayMode = modalDisplayMode;
    }

    public void clearModalDisplayMode() {
        mModalDisplayMode = ModalMode.CLEAR;
    }

    public boolean isModalDisplayModeCleared() {
        return (ModalMode.CLEAR == mModalDisplayMode);
    }

    public boolean hasDisplayLayer() {
        return (mCurrentDisplayLayer > 0);
    }

    public int getDisplayLayer() {
        // An unset layer reads as 1.
        return (mCurrentDisplayLayer <= 0) ? 1 : mCurrentDisplayLayer;
    }

    public void setDisplayLayer(int level) {
        // Negative levels are ignored without error. A level of 0 returns the field to "unset", so
        // it is not written to the parcel.
        if (level < 0) return;
        mCurrentDisplayLayer = level;
    }

    public boolean hasOptions() {
        // An empty list counts as no options, so the writer omits it and the reader restores null.
        return (mOptionList != null) && !mOptionList.isEmpty();
    }

    public int getNumberOfOptions() {
        return (mOptionList == null) ? 0 : mOptionList.size();
    }

    /**
     * Returns the stored list, or null when no options were ever added.
     */
    public Iterable<UspImOption> getOptionIterable() {
        return mOptionList;
    }

    public void addOption(UspImOption option) {
        if (option == null) return;
        if (mOptionList == null) {
            mOptionList = new ArrayList<UspImOption>();
        }
        mOptionList.add(option);
    }

    /**
     * Leaves an empty, non-null list and reopens the message.
     */
    public void clearAllOptions() {
        if (mOptionList == null) {
            mOptionList = new ArrayList<UspImOption>();
        }
        else {
            mOptionList.clear();
        }
        mIsClosed = false;
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    public void setIsClosed(boolean closed) {
        mIsClosed = closed;
    }

    @Override
    public void resetState() {
        super.resetState();
        // Only a layer that was explicitly set goes back to 1; an unset layer stays unset.
        if (hasDisplayLayer()) {
            mCurrentDisplayLayer = 1;
        }
        setIsClosed(false);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper) {
        super.writeToParcel(dest, flags, parcelHelper);

        parcelHelper.startWriteParcel(dest);

        // For example, ONLY_EXISTING (3) with response on, attention cleared and modal mode 0
        // gives 0x1 | 0x2 | 0x8 | 0x80 = 0x8B, followed by the ints 3 and 0.
        int optionalFlags = 0;

        if (Update.NOT_SET != mUpdateType) {
            optionalFlags |= PARCEL_OPTIONAL_UPDATE_BIT;
        }
        if (mSendResponseOnUpdateFail) {
            optionalFlags |= PARCEL_OPTIONAL_RESP_ON_UPDATE_FAIL_BIT;
        }

        // A positive value sets the value bit and writes the number. CLEAR sets only its bit, and
        // NOT_SET writes nothing.
        if (mReminderAttentionSeconds > Reminder.NOT_SET) {
            optionalFlags |= PARCEL_OPTIONAL_REMINDER_ATTENTION_BIT;
        }
        else if (Reminder.CLEAR == mReminderAttentionSeconds) {
            optionalFlags |= PARCEL_OPTIONAL_CLEAR_ATTENTION_BIT;
        }

        if (mReminderSessionMinutes > Reminder.NOT_SET) {
            optionalFlags |= PARCEL_OPTIONAL_REMINDER_SESSION_BIT;
        }
        else if (Reminder.CLEAR == mReminderSessionMinutes) {
            optionalFlags |= PARCEL_OPTIONAL_CLEAR_SESSION_BIT;
        }

        if (mCurrentDisplayLayer > 0) {
            optionalFlags |= PARCEL_OPTIONAL_CURRENT_DISPLAY_LAYER_BIT;
        }

        if (mModalDisplayMode >= ModalMode.MIN_VALUE) {
            optionalFlags |= PARCEL_OPTIONAL_MODAL_DISPLAY_MODE_BIT;
        }
        else if (ModalMode.CLEAR == mModalDisplayMode) {
            optionalFlags |= PARCEL_OPTIONAL_CLEAR_MODAL_DISPLAY_MODE_BIT;
        }

        if (hasOptions()) {
            optionalFlags |= PARCEL_OPTIONAL_OPTION_LIST_BIT;
        }

        if (mIsClosed) {
            optionalFlags |= PARCEL_OPTIONAL_IS_CLOSED_BIT;
        }
        dest.writeInt(optionalFlags);

        if (Update.NOT_SET != mUpdateType) {
            dest.writeInt(mUpdateType);
        }

        if (mReminderAttentionSeconds > Reminder.NOT_SET) {
            dest.writeInt(mReminderAttentionSeconds);
        }

        if (mReminderSessionMinutes > Reminder.NOT_SET) {
            dest.writeInt(mReminderSessionMinutes);
        }

        if (mCurrentDisplayLayer > 0) {
            dest.writeInt(mCurrentDisplayLayer);
        }

        if (mModalDisplayMode >= ModalMode.MIN_VALUE) {
            dest.writeInt(mModalDisplayMode);
        }

        if (hasOptions()) {
            dest.writeTypedList(mOptionList);
        }

        parcelHelper.endWriteParcel(dest);
    }
}
