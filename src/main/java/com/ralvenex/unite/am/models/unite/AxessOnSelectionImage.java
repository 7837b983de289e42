/*
 * Describes an image tied to a selection: inline data or a URL, a caption, cache and preload
 * hints, alignment, size bounds and format parameters, all read from JSON by Gson. The alignment
 * getters turn the stored strings into Align codes. The two static helpers turn the size bounds
 * into pixels. getImageDimension asks getAspectRatio for a width-to-height ratio. It sizes the
 * image to a quarter of the screen's longer side, grows it to the minimum bounds, and then shrinks
 * it to the maximum bounds, in that order.
 */
package com.ralvenex.unite.am.models.unite;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessOnSelectionImage {

    /**
     * Primitive fields default to 0 or false when their key is missing. The sizing helpers treat a
     * zero width or height as a bound that was not given.
     */
    @Expose
    @SerializedName(value="CacheTime", alternate = "C")
    private int mCacheTime;

    @Expose
    @SerializedName(value="Caption", alternate = "A")
    private String mCaption;

    @Expose
    @SerializedName(value="Data", alternate = "E")
    private String mData;

    @Expose
    @SerializedName(value="IgnoreAspectRatio", alternate = "F")
    private boolean mIgnoreAspectRatio;

    @Expose
    @SerializedName(value="Valign", alternate = "L")
    private String mValign;

    @Expose
    @SerializedName(value="Halign", alternate = "K")
    private String mHalign;

    @Expose
    @SerializedName(value="MaximumHeight", alternate = "J")
    private int mMaximumHeight;

    @Expose
    @SerializedName(value="MaximumWidth", alternate = "H")
    private int mMaximumWidth;

    @Expose
    @SerializedName(value="MinimumHeight", alternate = "I")
    private int mMinimumHeight;

    @Expose
    @SerializedName(value="MinimumWidth", alternate = "G")
    private int mMinimumWidth;

    @Expose
    @SerializedName(value="PreLoad", alternate = "D")
    private boolean mPreLoad;

    @Expose
    @SerializedName(value="Url", alternate = "B")
    private String mUrl;

    @Expose
    @SerializedName(value="ParamFormat", alternate = "O")
    private int mParamFormat;
    @Expose
    @SerializedName(value="ParamVersion", alternate = "N")
    private int mParamVersion;

    @Expose
    @SerializedName(value="ContentType", alternate = "M")
    private String mContentType;

    public int getCacheTime() {
        return mCacheTime;
    }

    public void setCacheTime(int aCacheTime) {
        mCacheTime = aCacheTime;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String aCaption) {
        mCaption = aCaption;
    }

    public String getData() {
        return mData;
    }

    public void setData(String aData) {
        mData = aData;
    }

    public boolean getIgnoreAspectRatio() {
        return mIgnoreAspectRatio;
    }

    public void setIgnoreAspectRatio(boolean aIgnoreAspectRatio) {
        mIgnoreAspectRatio = aIgnoreAspectRatio;
    }

    public int getValign() {
        return alignToInt(mValign);
    }

    public void setValign(String aValign) {
        mValign = aValign;
    }

    public int getHalign() {
        return alignToInt(mHalign);
    }

    public void setHalign(String aHalign) {
        mHalign = aHalign;
    }

    public int getMaximumHeight() {
        return mMaximumHeight;
    }

    public void setMaximumHeight(int aMaximumHeight) {
        mMaximumHeight = aMaximumHeight;
    }

    public int getMaximumWidth() {
        return mMaximumWidth;
    }

    public void setMaximumWidth(int aMaximumWidth) {
        mMaximumWidth = aMaximumWidth;
    }

    public int getMinimumHeight() {
        return mMinimumHeight;
    }

    public void setMinimumHeight(int aMinimumHeight) {
        mMinimumHeight = aMinimumHeight;
    }

    public int getMinimumWidth() {
        return mMinimumWidth;
    }

    public void setMinimumWidth(int aMinimumWidth) {
        mMinimumWidth = aMinimumWidth;
    }

    public boolean getPreLoad() {
        return mPreLoad;
    }

    public void setPreLoad(boolean aPreLoad) {
        mPreLoad = aPreLoad;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String aUrl) {
        mUrl = aUrl;
    }

    public int getParamFormat() {
        return mParamFormat;
    }

    public void setParamFormat(int aParamFormat) {
        mParamFormat = aParamFormat;
    }

    public int getParamVersion() {
        return mParamVersion;
    }

    public void setParamVersion(int aParamVersion) {
        mParamVersion = aParamVersion;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String aContentType) {
        mContentType = aContentType;
    }

    /*
    * Maps an alignment string to its Align value
    */
    private int alignToInt(String aAlign){
        // Matching is case-sensitive, unlike the prompt and digits modes. "left" and "top" both
        // give START (2), "right" and "bottom" give END (3), and "center" gives CENTER (1). Null
        // or any other string, "Center" included, gives NOT_SET (0).
        int result = Align.NOT_SET;
        if (Align.CENTER_STRING.equals(aAlign)){
            result = Align.CENTER;
        }
        else if (Align.LEFT_STRING.equals(aAlign) || Align.TOP_STRING.equals(aAlign)){
            result = Align.START;
        }
        else if (Align.RIGHT_STRING.equals(aAlign) || Align.BOTTOM_STRING.equals(aAlign)){
            result = Align.END;
        }
        return result;
    }

    /**
     * Alignment codes shared by both axes. TOP and BOTTOM are aliases of START and END, so one
     * value serves vertical and horizontal alignment alike. Both defaults are CENTER.
     */
    public interface Align{
        String CENTER_STRING = "center";
        String LEFT_STRING = "left";
        String RIGHT_STRING = "right";
        String TOP_STRING = "top";
        String BOTTOM_STRING = "bottom";

        int NOT_SET = 0;
        int CENTER = 1;
        int START = 2;
        int TOP = START;
        int END = 3;
        int BOTTOM = END;

        int MIN_VALUE = CENTER;
        int MAX_VALUE = END;

        int DEFAULT_VERTICAL = CENTER;
        int DEFAULT_HORIZONTAL = CENTER;
    }
    /**
     * Scale factor of the screen width / height used to fit the image on the screen
     */
    private static final float SCALE_FACTOR = 0.25f;

    /**
     * Get the aspect ratio by the image dimensions
     * @return Aspect ratio or null if can't be determined
     */
    public static Float getAspectRatio(AxessOnSelectionImage aAxessOnSelectionImage){
        int mininumWidth = aAxessOnSelectionImage.getMinimumWidth();
        int maximumWidth = aAxessOnSelectionImage.getMaximumWidth();
        int minimumHeight = aAxessOnSelectionImage.getMinimumHeight();
        int maximumHeight = aAxessOnSelectionImage.getMaximumHeight();

        Float rv = null;
        // Uses the minimum pair when both values are nonzero, and the maximum pair otherwise.
        // Minimum 200x100 gives 2.0. If no pair has two nonzero values, the result is null, which
        // also keeps a zero height from ever being the divisor.
        if(mininumWidth != 0 && minimumHeight != 0){
            rv = (float)mininumWidth / (float)minimumHeight;
        }else if(maximumWidth != 0 && maximumHeight != 0){
            rv = (float)maximumWidth / (float)maximumHeight;
        }

        return rv;
    }

    /**
     * Get the final image dimension calculated from the image dimension specified on the screen's dimensions
     * @param context Application context
     * @return Recalculated image dimension (the destination height is in .Y and the width is in .X)
     */
    public static Point getImageDimension(Context context, AxessOnSelectionImage aAxessOnSelectionImage){
        Point rv = new Point();

        int mininumWidth = aAxessOnSelectionImage.getMinimumWidth();
        int maximumWidth = aAxessOnSelectionImage.getMaximumWidth();
        int minimumHeight = aAxessOnSelectionImage.getMinimumHeight();
        int maximumHeight = aAxessOnSelectionImage.getMaximumHeight();

        //get the screen dimension
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Reads the full size of the default display in pixels. The orientation test below relies
        // on this size.
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        int displayWidth = screenSize.x;
        int displayHeight = screenSize.y;

        //get the aspect ratio
        Float aspectRatio = AxessOnSelectionImage.getAspectRatio(aAxessOnSelectionImage);
        if(aspectRatio == null){
            //data not available for whatever reason
            aspectRatio = 1.0f; //fit it on the screen
        }

        // Sizes from the longer side. On a 1080x1920 screen with ratio 2.0, height becomes
        // (int)(1920 * 0.25) = 480 and width 960. Without a ratio the image comes out square.
        if(displayHeight > displayWidth){
            //probably portrait orientation, size the image from the screen height
            rv.y = (int)((float)displayHeight * SCALE_FACTOR);
            rv.x = (int)((float)rv.y * aspectRatio);
        }else{
            //probably landscape orientation, size the image from the screen width
            rv.x = (int)((float)displayWidth * SCALE_FACTOR);
            // In landscape the width is fixed first, and the height comes from dividing by the
            // ratio. On 1920x1080 with ratio 2.0 this gives 480 by 240.
            rv.y = (int)((float)rv.x / aspectRatio);
        }

        //make the image at least minimumWidth x minimumHeight
        if(mininumWidth != 0 && minimumHeight != 0){
            // The larger ratio decides the growth, so both minimum sides are met while the shape
            // is kept. Growing 960x480 to minimum 1200x600 gives ratios of 1.25 on both sides,
            // which yields 1200x600. An image already large enough is left as it is.
            float scaleWidth = (float)mininumWidth / (float)rv.x;
            float scaleHeight = (float)minimumHeight / (float)rv.y;
            if(scaleWidth > 1f || scaleHeight > 1f){
                float scale;
                if(scaleWidth > scaleHeight){
                    //bigger scale
                    scale = scaleWidth;
                }else{
                    scale = scaleHeight;
                }

                rv.x = (int)(rv.x * scale);
                rv.y = (int)(rv.y * scale);
            }
        }

        //make the image not bigger than maximumWidth x maximumHeight
        if(maximumWidth != 0 && maximumHeight != 0){
            // Shrinks by the inverse of the larger overflow ratio, so both sides fit inside the
            // maximum. 960x480 against maximum 480x240 overflows by 2.0, which gives 480x240.
            // Because this runs last, the maximum wins when it conflicts with the minimum.
            float scaleWidth = (float)rv.x / (float)maximumWidth;
            float scaleHeight = (float)rv.y / (float)maximumHeight;
            if(scaleWidth > 1f || scaleHeight > 1f){
                float scale;
                if(scaleWidth > scaleHeight){
                    //bigger scale
                    scale = 1f / scaleWidth;
                }else{
                    scale = 1f / scaleHeight;
                }

                rv.x = (int)(rv.x * scale);
                rv.y = (int)(rv.y * scale);
            }
        }

        // The int casts truncate at each step, so the sides can come out a pixel short of an exact
        // scaled value.
        return rv;
    }
}
