/*
 * Carries a secret as a char array across Binder parcels, and each instance read from a parcel
 * registers itself with the SecureStringsManager singleton. Once that manager wipes it,
 * toInsecureString returns that many NUL characters, and writing it to a parcel sends them too.
 */
package com.zenvovo.imda.sdk.utils.secure;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A secret received from the MDA service. Its characters are wiped when
 * {@link SecureStringsManager#freeUpSecureStrings()} runs.
 */
public final class SecureString implements Parcelable {

    private final char[] mChars;

    private SecureString(final Parcel in) {
        mChars = in.createCharArray();
        // Instances are only made here, from a parcel, so registering in the constructor lets the
        // manager reach every received secret.
        SecureStringsManager.getInstance().add(this);
    }

    public String toInsecureString() {
        // Each call builds a separate String, which a later wipe of mChars does not reach.
        return new String(mChars);
    }

    void wipe() {
        Arrays.fill(mChars, '\0');
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeCharArray(mChars);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SecureString> CREATOR = new Creator<SecureString>() {
        @Override
        public SecureString createFromParcel(final Parcel in) {
            return new SecureString(in);
        }

        @Override
        public SecureString[] newArray(final int size) {
            return new SecureString[size];
        }
    };
}
