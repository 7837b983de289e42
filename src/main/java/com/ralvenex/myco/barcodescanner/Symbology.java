package com.ralvenex.myco.barcodescanner;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@code Symbology} enum contains a list of supported symbologies.
 * 'Forward compatibility' is achieved by using the {@link #UNKNOWN}
 * value if a code is returned that is not known to the caller of this API.
 *
 */
public enum Symbology implements Parcelable
{
    // The value of unknown is a number outside range 0-39
    /** Unknown symbology. **/
    UNKNOWN             (63,    "Unknown"),

    /** Universal Product Code, type A. **/
    UPC_A               (0,     "UPC-A"),

    /** Universal Product Code, type E. **/
    UPC_E               (1,     "UPC-E"),

    /** Universal Product Code, type E, 1 supplemental. **/
    UPC_E1              (2,     "UPC-E1"),

    /** European Article Number, type 8 (JAN-8). **/
    EAN_8               (3,     "EAN-8/JAN-8"),

    /** European Article Number, type 13 (JAN-13). **/
    EAN_13              (4,     "EAN-13/JAN-13"),

    /** European Article Number Bookland. **/
    BOOKLAND_EAN        (5,     "Bookland EAN"),

    /** European Article Number ISSN. **/
    ISSN_EAN            (6,     "ISSN EAN"),

    /** Code 39. **/
    CODE_39             (7,     "Code 39"),

    /** Code 128. **/
    CODE_128            (8,     "Code 128"),

    /** GS1-128 (EAN-128). **/
    GS1_128             (9,     "GS1-128 (EAN-128)"),

    /** ISBT 128. **/
    ISBT_128            (10,    "ISBT 128"),

    /** Code 93. **/
    CODE_93             (11,    "Code 93"),

    /** Code 11. **/
    CODE_11             (12,    "Code 11"),

    /** Interleaved 2 of 5. **/
    INTERLEAVED_2_OF_5  (13,    "Interleaved 2 of 5"),

    /** Discrete 2 of 5. **/
    DISCRETE_2_OF_5     (14,    "Discrete 2 of 5"),

    /** Codabar. **/
    CODABAR             (15,    "Codabar (NW-7)"),

    /** Modified Plessey code (MSI). **/
    MSI                 (16,    "MSI"),

    /** Chinese 2 of 5. **/
    CHINESE_2_OF_5      (17,    "Chinese 2 of 5"),

    /** Korean 3 of 5. **/
    KOREAN_3_OF_5       (18,    "Korean 3 of 5"),

    /** Matrix 2 of 5. **/
    MATRIX_2_OF_5       (19,    "Matrix 2 of 5"),

    /** Reduced Space RSS-14. **/
    GS1_DATABAR_14      (20,    "GS1 DataBar-14"),

    /** Reduced Space RSS Limited. **/
    GS1_DATABAR_LIMITED (21,    "GS1 DataBar Limited"),

    /** Reduced Space RSS Expanded. **/
    GS1_DATABAR_EXPANDED(22,    "GS1 DataBar Expanded"),

    /** USPS Postnet. **/
    US_POSTNET          (23,    "US Postnet"),

    /** USPS Planet. **/
    US_PLANET           (24,    "US Planet"),

    /** UK Postal. **/
    UK_POSTAL           (25,    "UK Postal"),

    /** Japanese Postal. **/
    JAPAN_POSTAL        (26,    "Japan Postal"),

    /** Australian Post. **/
    AUSTRALIA_POST      (27,    "Australia Post"),

    /** Netherlands KIX Code. **/
    NETHERLANDS_KIX_CODE(28,    "Netherlands KIX Code"),

    /** USPS 4CB/One Code/Intelligent Mail. **/
    USPS_4CB            (29,    "USPS 4CB/One Code"),

    /** UPU FICS Postal. **/
    UPU_FICS_POSTAL     (30,    "UPU FICS Postal"),

    /** Composite TLC-39. **/
    COMPOSITE_TLC_39    (31,    "Composite TLC-39"),

    /** PDF417 and MacroPDF417. **/
    PDF417              (32,    "PDF417"),

    /** MicroPDF417. **/
    MICROPDF417         (33,    "MicroPDF417"),

    /** Data Matrix. **/
    DATA_MATRIX         (34,    "Data Matrix"),

    /** US Maxicode. **/
    MAXICODE            (35,    "Maxicode"),

    /** QR Code. **/
    QRCODE              (36,    "QR Code"),

    /** Micro QR Code. **/
    MICROQR             (37,    "MicroQR"),

    /** Aztec. **/
    AZTEC               (38,    "Aztec"),

    /** Han Xin Code. **/
    HAN_XIN             (39,    "Han Xin");

    /**
     * Bit position in the long mask built by encode(), which must be unique and in the range 0 to
     * 63. It is also the value written to a parcel, so this bit, not the ordinal, defines the wire
     * format.
     */
    private final int mBit;
    private final String mName;

    Symbology(int bit, String name)
    {
        mBit = bit;
        mName = name;
    }

    /**
     * Returns a string representation of this symbology.
     *
     * @return The string representation of this {@link Symbology}.
     */
    @Override
    public String toString()
    {
        return mName;
    }

    // Implementation note:
    // Symbologies are in internal storing and communication represented as a bitmask.
    // Decoding the bitmask creates a new list that is returned to the caller.

    private static final Map<Integer, Symbology> BY_BIT = new HashMap<>();

    static {
        // Filled here because an enum constructor may not use non-constant static fields, and this
        // block runs after all constants exist. If two constants shared a bit, the later one would
        // win.
        for (Symbology s : values()) {
            BY_BIT.put(s.mBit, s);
        }
    }

    /**
     * [UPC_A, CODE_128] sets bits 0 and 8, giving 0x101 = 257. An empty list gives 0.
     */
    static long encode(List<Symbology> symbologies)
    {
        long bitMask = 0;

        for (Symbology s : symbologies) {
            // The long literal is required, because an int shift would wrap for bits 32 and above.
            bitMask |= (0x1L << s.mBit);
        }

        return bitMask;
    }

    static List<Symbology> decode(long bitMask)
    {
        final List<Symbology> symbologies = new ArrayList<>();

        // Only bits up to the highest set bit are checked, which for 257 means bits 0 to 8. A mask
        // of 0 skips the loop and returns an empty list. With bit 63 set, highestOneBit() is
        // negative, so the unsigned shift below is what lets the loop reach 0.
        long maxBitValue = Long.highestOneBit(bitMask);
        for (int bit = 0; maxBitValue != 0; ++bit) {
            final boolean bitIsSet = (bitMask & (1L << bit)) != 0;
            if (bitIsSet) {
                // Unknown if a new symbology is detected (positions 0-39 are currently in use)
                final Symbology symbology = BY_BIT.getOrDefault(bit, UNKNOWN);
                // Each unrecognised set bit adds its own UNKNOWN entry, so the list may contain
                // UNKNOWN more than once.
                symbologies.add(symbology);
            }

            // Stop once every bit up to the highest set bit has been checked
            maxBitValue >>>= 1;
        }

        return symbologies;
    }

    /* Parcelable */
    public static final Creator<Symbology> CREATOR = new Creator<Symbology>()
    {
        @Override
        public Symbology[] newArray(int size)
        {
            return new Symbology[size];
        }

        @Override
        public Symbology createFromParcel(final Parcel source)
        {
            final int encodedBit = source.readInt();
            // A bit with no matching constant reads back as UNKNOWN instead of failing.
            return BY_BIT.getOrDefault(encodedBit, UNKNOWN);
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags)
    {
        dest.writeInt(mBit);
    }
}
