/*
 * Holds one image option as a set of fields that are each unset, set, or cleared (caption "" or a
 * dimension of -1), plus a clear-all flag that overrides them all. Setters check ranges and throw
 * UniteFormatException, while the has/get accessors hide the cleared markers by returning null, 0
 * or a default. updateFrom merges another instance into this one and applies only the fields that
 * instance has set or cleared. writeToParcel writes a bitmask of present fields and then their
 * values in a fixed order. The Parcel constructor reads them back in that same order through the
 * same setters, so the two must change together.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The UspImOptionImage class represents the IM option image in the intermediate
 * representation of the USP.
 *
 * Each field is either unset, set to a value or (where supported) marked as cleared.
 * At the point of update it is decided how each field is applied to the target.
 *
 * The clear all control is held as a separate state which, when set, replaces
 * all other data on update.
 */
public class UspImOptionImage implements ParcelHelper.ExtendedParcelable {

    /*
     * Non-Parcel Constants
     */
    /** Align - alignment constants
     */
    public static final class Align {
        /**
         * NOT_SET is 0, the default of an int field, so a new object has no alignment.
         * setAlignment accepts the range MIN_VALUE..MAX_VALUE (1..3) on both axes.
         */
        public static final int NOT_SET = 0;
        static final int MIN_VALUE = 1;
        public static final int DEFAULT_HORIZONTAL = 1;
        public static final int DEFAULT_VERTICAL = 1;

        /**
         * Both axes share the numbers 1..3. CENTER is 1 on either axis and equals both defaults,
         * while 2 means LEFT or TOP and 3 means RIGHT or BOTTOM, depending on the axis.
         */
        public static final int LEFT = 2;
        public static final int RIGHT = 3;
        public static final int CENTER = 1;
        public static final int TOP = 2;
        public static final int BOTTOM = 3;

        static final int MAX_VALUE = 3;
    }
    /** UspImOptionImage - caption length limit
     */
    static final int MAX_CAPTION_LENGTH = 255;

    /** UrlParameterFormat - URL parameter format constants
     */
    public static final class UrlParameterFormat {
        /**
         * NOT_SET matches a new field, and the five-argument setFileUrl accepts any value from
         * NOT_SET to MAX_VALUE, so 0..255 is allowed.
         */
        public static final int NOT_SET = 0;
        public static final int IMAGE_SERVER = 1;

        static final int MIN_VALUE = IMAGE_SERVER;
        static final int MAX_VALUE = 255;
    }
    /** Integer value used to mark width/height as cleared
     */
    static final int WIDTH_CLEAR = -1;
    /**
     * -1 lies outside the settable range 1..65535 and below zero, so the "> 0" tests in the
     * has/get methods treat a cleared dimension as absent. isXCleared and writeToParcel can still
     * tell cleared (-1) from unset (0).
     */
    static final int HEIGHT_CLEAR = -1;

    /*
     * Parcel Constants
     */
    /** Parcel bits used to flag the optional content
     */
    private static final int PARCEL_OPTIONAL_CLEAR_ALL_BIT = (1 << 0);
    /**
     * Each bit in the leading parcel int says whether a field's value follows, and setting and
     * clearing the same field use separate bits. The preload flag travels only as its bit, with no
     * value written after it.
     */
    private static final int PARCEL_OPTIONAL_CAPTION_BIT = (1 << 1);
    private static final int PARCEL_OPTIONAL_CLEAR_CAPTION_BIT = (1 << 2);
    private static final int PARCEL_OPTIONAL_FILE_URL_BIT = (1 << 3);
    private static final int PARCEL_OPTIONAL_URL_PRELOAD_BIT = (1 << 4);
    private static final int PARCEL_OPTIONAL_IGNORE_ASPECT_RATIO_BIT = (1 << 5);
    private static final int PARCEL_OPTIONAL_MIN_WIDTH_BIT = (1 << 6);
    private static final int PARCEL_OPTIONAL_CLEAR_MIN_WIDTH_BIT = (1 << 7);
    private static final int PARCEL_OPTIONAL_MAX_WIDTH_BIT = (1 << 8);
    private static final int PARCEL_OPTIONAL_CLEAR_MAX_WIDTH_BIT = (1 << 9);
    private static final int PARCEL_OPTIONAL_MIN_HEIGHT_BIT = (1 << 10);
    private static final int PARCEL_OPTIONAL_CLEAR_MIN_HEIGHT_BIT = (1 << 11);
    private static final int PARCEL_OPTIONAL_MAX_HEIGHT_BIT = (1 << 12);
    private static final int PARCEL_OPTIONAL_CLEAR_MAX_HEIGHT_BIT = (1 << 13);
    private static final int PARCEL_OPTIONAL_ALIGNMENT_BIT = (1 << 14);

    /*
     * Model Constants
     */
    /** Model - value limits applied to fields within the object
     */
    private static final int WIDTH_MIN_VALUE = 1;
    /**
     * The setters enforce these limits, which keeps the markers 0 (unset) and -1 (cleared) out of
     * the range of real values.
     */
    private static final int WIDTH_MAX_VALUE = 65535;
    private static final int HEIGHT_MIN_VALUE = 1;
    private static final int HEIGHT_MAX_VALUE = 65535;
    /**
     * The URL parameter version must be 0..255 and the cache time 0..65535, and both are checked
     * in the five-argument setFileUrl.
     */
    private static final int URL_PARAMETER_VERSION_MAX_VALUE = 255;
    private static final int URL_CACHE_TIME_MAX_VALUE = 65535;

    /*
     * Model Members
     */
    /** Model - entire object cleared
     */
    private boolean mIsCleared;
    /** Model - image caption and externally referenced file
     */
    private String mCaption;
    /**
     * A null mFileUrl means no file. The four mUrl fields that follow belong to it and are
     * replaced together, both in setFileUrl and in updateFrom.
     */
    private URL mFileUrl;
    private int mUrlParameterFormat; // optional
    private int mUrlParameterVersion; // optional
    private int mUrlCacheTime; // optional
    private boolean mUrlPreLoad; // optional
    /** Model - size/alignment management
     */
    private boolean mIgnoreAspectRatio; // optional
    /**
     * Each dimension field is 0 when unset, -1 (WIDTH_CLEAR/HEIGHT_CLEAR) when cleared, and
     * 1..65535 when set.
     */
    private int mMinWidth; // optional
    private int mMaxWidth; // optional
    private int mMinHeight; // optional
    private int mMaxHeight; // optional
    /**
     * 0 means the axis is unset, and the getters then return the default value in its place.
     */
    private int mHorizontalAlignment; // optional
    private int mVerticalAlignment; // optional

    /**
     * Constructor
     */
    public UspImOptionImage() {
    }

    /**
     * caption - caption
     * hasCaption()
     * getCaption() - String
     * setCaption
     * clearCaption()
     * isCaptionCleared() - boolean
     */
    public boolean hasCaption() {
        // The caption has three states: null means unset, "" means cleared, and a non-empty string
        // means set. Only the last counts here.
        return null != mCaption && !mCaption.isEmpty();
    }
    public String getCaption() {
        // Returns null both when the caption is unset and when it is cleared, so callers use
        // isCaptionCleared to tell the two apart.
        return (null != mCaption && !mCaption.isEmpty()) ? mCaption : null;
    }
    public void setCaption(String caption)
            throws UniteFormatException {
        // Null is accepted and resets the caption to unset. An empty string is rejected so that ""
        // stays reserved as the cleared marker, and a caption of 256 characters throws, leaving
        // mCaption unchanged.
        if (null != caption && (caption.isEmpty() || caption.length() > MAX_CAPTION_LENGTH)) {
            throw new UniteFormatException("Invalid caption %s", caption);
        }
        mCaption = caption;
    }
    public void clearCaption() {
        // updateFrom copies this "" because it is non-null, so a clear spreads to the target.
        // writeToParcel sends it as the clear-caption bit with no string after it.
        mCaption = "";
    }
    public boolean isCaptionCleared() {
        return null != mCaption && mCaption.isEmpty();
    }

    /**
     * fileUrl - file URL
     * hasFileUrl()
     * getFileUrl() - URL
     * setFileUrl
     */
    public boolean hasFileUrl() {
        return null != mFileUrl;
    }
    public URL getFileUrl() {
        return mFileUrl;
    }
    public void setFileUrl(String fileUrl)
            throws UniteFormatException {
        // Null is rejected rather than meaning unset; only clearAll sets the URL back to null.
        if (null == fileUrl) {
            throw new UniteFormatException("Option image File URL required");
        }
        try {
            // java.net.URL throws MalformedURLException for a string with no known protocol. The
            // assignment never happens in that case, so the earlier URL and its parameters stay as
            // they were.
            mFileUrl = new URL(fileUrl);

            // A new URL resets its companion parameters, so values from an earlier URL never carry
            // over to it.
            mUrlParameterFormat = UrlParameterFormat.NOT_SET;
            mUrlParameterVersion = 0;
            mUrlCacheTime = 0;
            mUrlPreLoad = false;
        } catch (MalformedURLException e) {
            throw new UniteFormatException("Invalid option image File URL: %s", fileUrl);
        }
    }
    public void setFileUrl(String fileUrl, int urlParameterFormat, int urlParameterVersion, int urlCacheTime, boolean urlPreLoad)
            throws UniteFormatException {
        // The base setter installs the URL and resets the parameters, then each parameter is
        // checked and stored in turn. If a later check throws, the URL and any parameters stored
        // before it remain in place.
        setFileUrl(fileUrl);
        if (urlParameterFormat < UrlParameterFormat.NOT_SET || urlParameterFormat > UrlParameterFormat.MAX_VALUE) {
            throw new UniteFormatException("Invalid URL parameter format: %d", urlParameterFormat);
        }
        mUrlParameterFormat = urlParameterFormat;
        if (urlParameterVersion < 0 || urlParameterVersion > URL_PARAMETER_VERSION_MAX_VALUE) {
            throw new UniteFormatException("Invalid URL parameter version: %d", urlParameterVersion);
        }
        mUrlParameterVersion = urlParameterVersion;
        if (urlCacheTime < 0 || urlCacheTime > URL_CACHE_TIME_MAX_VALUE) {
            throw new UniteFormatException("Invalid URL cache time: %d", urlCacheTime);
        }
        mUrlCacheTime = urlCacheTime;
        // Preload has no range to check, and in the parcel it appears only as a flag bit.
        mUrlPreLoad = urlPreLoad;
    }
    public boolean hasUrlParameterFormat() {
        // True for a stored format of 1..255; 0 is NOT_SET.
        return UrlParameterFormat.NOT_SET != mUrlParameterFormat;
    }
    public int getUrlParameterFormat() {
        return mUrlParameterFormat;
    }
    public int getUrlParameterVersion() {
        return mUrlParameterVersion;
    }
    public boolean hasUrlCacheTime() {
        // A cache time of 0 counts as none.
        return mUrlCacheTime > 0;
    }
    public int getUrlCacheTime() {
        return (mUrlCacheTime > 0) ? mUrlCacheTime : 0;
    }
    public boolean isUrlPreloadRequired() {
        return mUrlPreLoad;
    }

    /**
     * ignoreAspectRatio - ignore aspect ratio in all cases
     * isIgnoreAspectRatioAllowed
     * setIgnoreAspectRatio
     * hasAspectRatio
     * getAspectRatio
     */
    public boolean isIgnoreAspectRatioAllowed() {
        // Once true, this flag stays true: updateFrom copies only a true value, and clearAll does
        // not touch it.
        return mIgnoreAspectRatio;
    }
    public void setIgnoreAspectRatio() {
        mIgnoreAspectRatio = true;
    }
    public boolean hasAspectRatio() {
        // Both members of a pair must be positive, so an unset (0) or cleared (-1) dimension
        // breaks the pair. The min pair is checked first and wins in getAspectRatio.
        return (mMinWidth > 0 && mMinHeight > 0) ||
                mMaxWidth > 0 && mMaxHeight > 0;
    }
    public double getAspectRatio() {
        if (mMinWidth > 0 && mMinHeight > 0) {
            // For min 200x100 this gives 2.0. The cast to double avoids integer division, which
            // would give 1 for 300/200 instead of 1.5.
            return (mMinWidth / (double) mMinHeight);
        } else if (mMaxWidth > 0 && mMaxHeight > 0) {
            return (mMaxWidth / (double) mMaxHeight);
        }
        // 0.0 means no ratio is available, matching hasAspectRatio returning false.
        return 0.0;
    }

    /**
     * minWidth - min width
     * hasMinWidth()
     * getMinWidth - int
     * setMinWidth
     * clearMinWidth()
     * isMinWidthCleared - boolean
     */
    public boolean hasMinWidth() {
        // False both for unset (0) and for cleared (-1).
        return mMinWidth > 0;
    }
    public int getMinWidth() {
        return (mMinWidth > 0) ? mMinWidth : 0;
    }
    public void setMinWidth(int minWidth)
            throws UniteFormatException {
        // The range check keeps 0 and -1 free to serve as markers.
        if (minWidth < WIDTH_MIN_VALUE || minWidth > WIDTH_MAX_VALUE) {
            throw new UniteFormatException("Invalid min width: %d", minWidth);
        }
        mMinWidth = minWidth;
    }
    public void clearMinWidth() {
        // -1 means cleared, as opposed to unset 0. updateFrom copies -1 because it is nonzero, so
        // a clear spreads to the target.
        mMinWidth = WIDTH_CLEAR;
    }
    public boolean isMinWidthCleared() {
        return (WIDTH_CLEAR == mMinWidth);
    }
    /**
     * maxWidth - max width
     * hasMaxWidth()
     * getMaxWidth - int
     * setMaxWidth
     * clearMaxWidth()
     * isMaxWidthCleared - boolean
     */
    public boolean hasMaxWidth() {
        return mMaxWidth > 0;
    }
    public int getMaxWidth() {
        // Like min width, this returns 0 whether the value is unset or cleared.
        return (mMaxWidth > 0) ? mMaxWidth : 0;
    }
    public void setMaxWidth(int maxWidth)
            throws UniteFormatException {
        if (maxWidth < WIDTH_MIN_VALUE || maxWidth > WIDTH_MAX_VALUE) {
            throw new UniteFormatException("Invalid max width: %d", maxWidth);
        }
        mMaxWidth = maxWidth;
    }
    public void clearMaxWidth() {
        mMaxWidth = WIDTH_CLEAR;
    }
    public boolean isMaxWidthCleared() {
        return (WIDTH_CLEAR == mMaxWidth);
    }
    /**
     * minHeight - min height
     * hasMinHeight()
     * getMinHeight - int
     * setMinHeight
     * clearMinHeight()
     * isMinHeightCleared - boolean
     */
    public boolean hasMinHeight() {
        return mMinHeight > 0;
    }
    public int getMinHeight() {
        // Like the widths, this returns 0 whether the value is unset or cleared.
        return (mMinHeight > 0) ? mMinHeight : 0;
    }
    public void setMinHeight(int minHeight)
            throws UniteFormatException {
        if (minHeight < HEIGHT_MIN_VALUE || minHeight > HEIGHT_MAX_VALUE) {
            throw new UniteFormatException("Invalid min height: %d", minHeight);
        }
        mMinHeight = minHeight;
    }
    public void clearMinHeight() {
        mMinHeight = HEIGHT_CLEAR;
    }
    public boolean isMinHeightCleared() {
        return (HEIGHT_CLEAR == mMinHeight);
    }
    /**
     * maxHeight - max height
     * hasMaxHeight()
     * getMaxHeight - int
     * setMaxHeight
     * clearMaxHeight()
     * isMaxHeightCleared - boolean
     */
    public boolean hasMaxHeight() {
        return mMaxHeight > 0;
    }
    public int getMaxHeight() {
        return (mMaxHeight > 0) ? mMaxHeight : 0;
    }
    public void setMaxHeight(int maxHeight)
            throws UniteFormatException {
        if (maxHeight < HEIGHT_MIN_VALUE || maxHeight > HEIGHT_MAX_VALUE) {
            throw new UniteFormatException("Invalid max height: %d", maxHeight);
        }
        mMaxHeight = maxHeight;
    }
    public void clearMaxHeight() {
        mMaxHeight = HEIGHT_CLEAR;
    }
    public boolean isMaxHeightCleared() {
        return (HEIGHT_CLEAR == mMaxHeight);
    }
    /**
     * align - align of image
     * hasHorizontalAlignment()
     * getHorizontalAlignment() - int
     * hasVerticalAlignment()
     * getVerticalAlignment() - int
     * setAlignment
     */
    public boolean hasHorizontalAlignment() {
        return Align.NOT_SET != mHorizontalAlignment;
    }
    public int getHorizontalAlignment() {
        // An unset axis reads as 1 (CENTER), so this getter never returns NOT_SET. Use
        // hasHorizontalAlignment to tell the default from an explicit value.
        return (Align.NOT_SET != mHorizontalAlignment) ? mHorizontalAlignment : Align.DEFAULT_HORIZONTAL;
    }
    public boolean hasVerticalAlignment() {
        return Align.NOT_SET != mVerticalAlignment;
    }
    public int getVerticalAlignment() {
        return (Align.NOT_SET != mVerticalAlignment) ? mVerticalAlignment : Align.DEFAULT_VERTICAL;
    }
    public void setAlignment(int horizontalAlignment, int verticalAlignment)
            throws UniteFormatException {
        // The horizontal value is stored before the vertical one is checked. For example,
        // setAlignment(2, 4) stores 2 and then throws, so the horizontal value is kept.
        if (horizontalAlignment < Align.MIN_VALUE || horizontalAlignment > Align.MAX_VALUE) {
            throw new UniteFormatException("Invalid horizontal alignment: %d", horizontalAlignment);
        }
        mHorizontalAlignment = horizontalAlignment;
        if (verticalAlignment < Align.MIN_VALUE || verticalAlignment > Align.MAX_VALUE) {
            throw new UniteFormatException("Invalid vertical alignment: %d", verticalAlignment);
        }
        mVerticalAlignment = verticalAlignment;
    }

    /**
     * updateFrom - update this instance from another one;
     *              the other object can be a clear all update
     * @param updateObj - object to update from
     * @return - false if there was nothing to update from
     */
    boolean updateFrom(UspImOptionImage updateObj) {
        // Returns false only when there is no update; every other path returns true.
        if (null == updateObj) {
            return false;
        }
        // This object's own fields are replaced by their cleared markers and its own mIsCleared is
        // set. It therefore also acts as a clear-all when it is later parceled or used as an
        // update.
        if (updateObj.mIsCleared) {
            // clear all - clear from within our space
            clearAll();
            // return now to not use any other data
            return true;
        }

        // The URL and its parameters move as one group. Whenever the update carries a URL, its
        // parameters replace ours, even if they are NOT_SET or 0.
        if (null != updateObj.mFileUrl) {
            mFileUrl = updateObj.mFileUrl;
            mUrlParameterFormat = updateObj.mUrlParameterFormat;
            mUrlParameterVersion = updateObj.mUrlParameterVersion;
            mUrlCacheTime = updateObj.mUrlCacheTime;
            mUrlPreLoad = updateObj.mUrlPreLoad;
        }

        // The non-null test covers both a new caption and the "" cleared marker.
        if (null != updateObj.mCaption) {
            mCaption = updateObj.mCaption;
        }

        if (updateObj.mIgnoreAspectRatio) {
            mIgnoreAspectRatio = true;
        }
        // Nonzero covers set values and the -1 cleared marker, so a clear in the update clears
        // here as well. A 0 in the update leaves our value alone.
        if (0 != updateObj.mMinWidth) {
            mMinWidth = updateObj.mMinWidth;
        }
        if (0 != updateObj.mMaxWidth) {
            mMaxWidth = updateObj.mMaxWidth;
        }
        if (0 != updateObj.mMinHeight) {
            mMinHeight = updateObj.mMinHeight;
        }
        if (0 != updateObj.mMaxHeight) {
            mMaxHeight = updateObj.mMaxHeight;
        }
        // Each axis is copied on its own, and 0 means the update leaves that axis unchanged.
        if (0 != updateObj.mHorizontalAlignment) {
            mHorizontalAlignment = updateObj.mHorizontalAlignment;
        }
        if (0 != updateObj.mVerticalAlignment) {
            mVerticalAlignment = updateObj.mVerticalAlignment;
        }

        return true;
    }

    /**
     * clearAll - clear everything associated with the object
     */
    public void clearAll() {
        // updateFrom and writeToParcel read this flag as a clear-all of the whole object.
        mIsCleared = true;

        // The caption becomes "" rather than null, so hasCaption returns false and
        // isCaptionCleared returns true.
        mCaption = "";

        mFileUrl = null;
        mUrlParameterFormat = 0;
        mUrlParameterVersion = 0;
        mUrlCacheTime = 0;
        mUrlPreLoad = false;

        mMinWidth = WIDTH_CLEAR;
        mMaxWidth = WIDTH_CLEAR;
        mMinHeight = HEIGHT_CLEAR;
        mMaxHeight = HEIGHT_CLEAR;
        // Alignment has no cleared marker, so it goes back to NOT_SET.
        mHorizontalAlignment = Align.NOT_SET;
        mVerticalAlignment = Align.NOT_SET;
    }

    /**
     * isCleared - entire object to be considered cleared
     * @return - entire object to be considered cleared
     */
    boolean isCleared() {
        return mIsCleared;
    }


    /*
     * Parcel constructor and methods
     */
    /**
     * constructor - builds from a parcel
     * @param in - parcel
     * @param parcelHelper - helper
     * @throws UniteFormatException - parcel content failed validation
     */
    protected UspImOptionImage(Parcel in, ParcelHelper parcelHelper) throws UniteFormatException {
        // start and end bracket the read. The finally block runs endReadParcel even when a setter
        // throws a validation error.
        parcelHelper.startReadParcel(in);
        try {
            // The bitmask comes first, because the reader needs it before it can know which values
            // follow.
            int optional = in.readInt();
            if (0 != (optional & PARCEL_OPTIONAL_CLEAR_ALL_BIT)) {
                // Only the flag is restored here. The cleared markers left by clearAll come in
                // through their own clear bits below, because writeToParcel turns each marker into
                // a bit.
                mIsCleared = true;
            }

            if (0 != (optional & PARCEL_OPTIONAL_CAPTION_BIT)) {
                // Going through setCaption applies the length rules again. An invalid caption
                // throws, and CREATOR then returns null.
                setCaption(in.readString());
            }
            if (0 != (optional & PARCEL_OPTIONAL_CLEAR_CAPTION_BIT)) {
                clearCaption();
            }

            if (0 != (optional & PARCEL_OPTIONAL_FILE_URL_BIT)) {
                // Java evaluates arguments from left to right, so the reads happen in the order
                // they were written: URL string, format, version, cache time. Preload comes from
                // its bit.
                setFileUrl(in.readString(), in.readInt(), in.readInt(), in.readInt(), 0 != (optional & PARCEL_OPTIONAL_URL_PRELOAD_BIT));
            }

            if (0 != (optional & PARCEL_OPTIONAL_IGNORE_ASPECT_RATIO_BIT)) {
                mIgnoreAspectRatio = true;
            }
            if (0 != (optional & PARCEL_OPTIONAL_MIN_WIDTH_BIT)) {
                // Dimension values are read in the order min width, max width, min height, max
                // height, each only when its bit is set.
                setMinWidth(in.readInt());
            }
            if (0 != (optional & PARCEL_OPTIONAL_CLEAR_MIN_WIDTH_BIT)) {
                clearMinWidth();
            }
            if (0 != (optional & PARCEL_OPTIONAL_MAX_WIDTH_BIT)) {
                setMaxWidth(in.readInt());
            }
            if (0 != (optional & PARCEL_OPTIONAL_CLEAR_MAX_WIDTH_BIT)) {
                clearMaxWidth();
            }
            if (0 != (optional & PARCEL_OPTIONAL_MIN_HEIGHT_BIT)) {
                setMinHeight(in.readInt());
            }
            if (0 != (optional & PARCEL_OPTIONAL_CLEAR_MIN_HEIGHT_BIT)) {
                clearMinHeight();
            }
            if (0 != (optional & PARCEL_OPTIONAL_MAX_HEIGHT_BIT)) {
                setMaxHeight(in.readInt());
            }
            if (0 != (optional & PARCEL_OPTIONAL_CLEAR_MAX_HEIGHT_BIT)) {
                clearMaxHeight();
            }
            if (0 != (optional & PARCEL_OPTIONAL_ALIGNMENT_BIT)) {
                // Both axes are read together and pass through setAlignment, so each must be 1..3
                // or construction throws.
                setAlignment(in.readInt(), in.readInt());
            }
        } finally {
            parcelHelper.endReadParcel(in);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Uses a new ParcelHelper for the start and end calls around the write.
        writeToParcel(out, flags, new ParcelHelper());
    }
    @Override
    public void writeToParcel(Parcel out, int flags, ParcelHelper parcelHelper) {
        parcelHelper.startWriteParcel(out);

        // The whole mask is built before any value is written, because the reader needs it first.
        int optional = 0;
        if (mIsCleared) {
            optional |= PARCEL_OPTIONAL_CLEAR_ALL_BIT;
        }

        if (hasCaption()) {
            optional |= PARCEL_OPTIONAL_CAPTION_BIT;
        }
        if (isCaptionCleared()) {
            optional |= PARCEL_OPTIONAL_CLEAR_CAPTION_BIT;
        }

        if (null != mFileUrl) {
            optional |= PARCEL_OPTIONAL_FILE_URL_BIT;
        }
        // This bit has no value after it, and the reader looks at it only when the file URL bit is
        // also set.
        if (mUrlPreLoad) {
            optional |= PARCEL_OPTIONAL_URL_PRELOAD_BIT;
        }

        if (mIgnoreAspectRatio) {
            optional |= PARCEL_OPTIONAL_IGNORE_ASPECT_RATIO_BIT;
        }
        if (mMinWidth > 0) {
            optional |= PARCEL_OPTIONAL_MIN_WIDTH_BIT;
        }
        if (WIDTH_CLEAR == mMinWidth) {
            optional |= PARCEL_OPTIONAL_CLEAR_MIN_WIDTH_BIT;
        }
        if (mMaxWidth > 0) {
            optional |= PARCEL_OPTIONAL_MAX_WIDTH_BIT;
        }
        if (WIDTH_CLEAR == mMaxWidth) {
            optional |= PARCEL_OPTIONAL_CLEAR_MAX_WIDTH_BIT;
        }
        if (mMinHeight > 0) {
            optional |= PARCEL_OPTIONAL_MIN_HEIGHT_BIT;
        }
        if (HEIGHT_CLEAR == mMinHeight) {
            optional |= PARCEL_OPTIONAL_CLEAR_MIN_HEIGHT_BIT;
        }
        if (mMaxHeight > 0) {
            optional |= PARCEL_OPTIONAL_MAX_HEIGHT_BIT;
        }
        if (HEIGHT_CLEAR == mMaxHeight) {
            optional |= PARCEL_OPTIONAL_CLEAR_MAX_HEIGHT_BIT;
        }

        // One bit covers both axes, and both values are written whenever either axis is set.
        if (hasHorizontalAlignment() || hasVerticalAlignment()) {
            optional |= PARCEL_OPTIONAL_ALIGNMENT_BIT;
        }

        out.writeInt(optional);

        // Values go in the same order the constructor reads them: caption, URL group, min width,
        // max width, min height, max height, alignment.
        if (hasCaption()) {
            out.writeString(mCaption);
        }
        if (null != mFileUrl) {
            // toExternalForm gives a string that the URL constructor in setFileUrl parses back on
            // read.
            out.writeString(mFileUrl.toExternalForm());
            out.writeInt(mUrlParameterFormat);
            out.writeInt(mUrlParameterVersion);
            out.writeInt(mUrlCacheTime);
        }

        if (mMinWidth > 0) {
            out.writeInt(mMinWidth);
        }
        if (mMaxWidth > 0) {
            out.writeInt(mMaxWidth);
        }
        if (mMinHeight > 0) {
            out.writeInt(mMinHeight);
        }
        if (mMaxHeight > 0) {
            out.writeInt(mMaxHeight);
        }
        if (hasHorizontalAlignment() || hasVerticalAlignment()) {
            out.writeInt(mHorizontalAlignment);
            out.writeInt(mVerticalAlignment);
        }

        parcelHelper.endWriteParcel(out);
    }

    /**
     * Android looks up this static CREATOR to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator<UspImOptionImage> CREATOR = new Parcelable.Creator<UspImOptionImage>() {
        @Override
        public UspImOptionImage createFromParcel(Parcel in) {
            UspImOptionImage answer = null;
            try {
                 // A validation failure yields null instead of an exception, so callers of
                 // createFromParcel must handle a null result.
                 answer = new UspImOptionImage(in, new ParcelHelper());
            } catch (UniteFormatException e) {
                // ignore - image option will be null
            }
            return answer;
        }

        @Override
        public UspImOptionImage[] newArray(int size) {
            // Returns an array whose entries are all null, to be filled by the caller.
            return new UspImOptionImage[size];
        }
    };
}
