/*
 * Builds a download URL for an image option, with the image sized to the device.
 * calculateImageDimensions starts from a quarter of the longer screen side and applies the
 * option's aspect ratio. It then scales up to meet the density-scaled minimums, scales down to fit
 * the density-scaled maximums, and shrinks the result to stay under the GL texture size read once
 * in the static block. generateDownloadUrl stores the result and, only for parameter format 1,
 * appends size query parameters to the file URL.
 */
package com.ralvenex.messagingview;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES10;
import android.view.Display;
import android.view.WindowManager;

import com.ralvenex.application.Trace;
import com.ralvenex.unitecommon.elements.usp.UspImOptionImage;

public class DownloadImageUrlCreator {

    /**
     * These limits are read once, when the class is first initialised, and are shared by every
     * instance.
     */
    private static final int MAX_DEVICE_WIDTH;
    private static final int MAX_DEVICE_HEIGHT;
    private static final int DEFAULT_MAX_DEVICE_WIDTH = 4096;
    private static final int DEFAULT_MAX_DEVICE_HEIGHT = 4096;

    private int mHeight;
    private int mWidth;
    private int mClippingHeight;
    private int mClippingWidth;
    private int mClippingX;
    private int mClippingY;
    // Share of the screen size used for the image
    public static final float SCALEDOWN_FACTOR = 0.25F;
    private Context mContext;
    private UspImOptionImage mUspImOptionImage;

    // Reference density used to convert the image sizes to device pixels
    private static final float DPI_REFERENCE =116;


    static {
        // Pre-filled so the defaults remain if the query writes nothing. GL_MAX_TEXTURE_SIZE
        // returns a single value in values[0], which limits both the width and the height.
        int[] values = new int[2];
        values[0] = DEFAULT_MAX_DEVICE_WIDTH;
        values[1] = DEFAULT_MAX_DEVICE_HEIGHT;

        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, values, 0);
        Trace.verbose("Maximum allowed image width: %d; height: %d", values[0], values[1]);
        MAX_DEVICE_WIDTH = values[0];
        MAX_DEVICE_HEIGHT = values[0];
    }

    public DownloadImageUrlCreator(Context context, UspImOptionImage clippingImageOption) {
        this.mContext = context;
        this.mUspImOptionImage =  clippingImageOption;
    }

    /**
     * Calculate the image dimensions in physical pixels.
     *
     * @return The newly created dimensions
     */
    private Point calculateImageDimensions() {
        Trace.verbose("getImageDimension");

        float sizeReductionFactor;

        int minImageWidth;
        int maxImageWidth;
        int minImageHeight;
        int maxImageHeight;


        // Each bound is scaled by densityDpi / 116. For example, a minimum width of 58 on a 232
        // dpi screen becomes 116 device pixels, and a maximum of 0 stays 0.
        minImageWidth = (int)(((float)mUspImOptionImage.getMinWidth()) *
                ((float) mContext.getResources().getDisplayMetrics().densityDpi/DPI_REFERENCE));
        maxImageWidth = (int)(((float)mUspImOptionImage.getMaxWidth()) *
                ((float) mContext.getResources().getDisplayMetrics().densityDpi/DPI_REFERENCE));
        minImageHeight = (int)(((float)mUspImOptionImage.getMinHeight()) *
                ((float) mContext.getResources().getDisplayMetrics().densityDpi/DPI_REFERENCE));
        maxImageHeight = (int)(((float)mUspImOptionImage.getMaxHeight()) *
                ((float) mContext.getResources().getDisplayMetrics().densityDpi/DPI_REFERENCE));

        // Get the screen size
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        Trace.verbose("Screen size: ScreenWidth: " + screenWidth + " screenHeight: " + screenHeight);
        Point dimension;
        Point correctedDimension;

        // image aspect ratio
        float ratio = getAspectRatio(mUspImOptionImage);
        dimension = new Point();
        correctedDimension = new Point();
        // calculate the dimension from the larger screen side
        if (screenHeight > screenWidth) {
            correctedDimension.y = dimension.y = (int) (screenHeight * SCALEDOWN_FACTOR);
            correctedDimension.x = dimension.x = (int) (dimension.y * ratio);
        } else {
            correctedDimension.y = dimension.y = (int) (screenWidth * SCALEDOWN_FACTOR);
            correctedDimension.x = dimension.x = (int) (dimension.y * ratio);
        }

        Trace.verbose("Scaledown: Width: " + correctedDimension.x + " Height: " + correctedDimension.y);

        //compare with min width,height
        float widthCorrection = minImageWidth / (float) dimension.x;
        float heightCorrection = minImageHeight / (float) dimension.y;
        float correctionScale = 1.0f;

        if (widthCorrection > correctionScale || heightCorrection > correctionScale) {
            // min correction scale is always a scale up
            if (widthCorrection > heightCorrection) {
                correctionScale = widthCorrection ;
            } else {
                correctionScale = heightCorrection;
            }
            Trace.verbose("min correctionScale: " + correctionScale);
            scalePoint(dimension, correctionScale);
        }

        Trace.verbose("correction Width: " + dimension.x + " Height: " + dimension.y);

        // correction width is the result of the correction calculations with min-max
        // compare this with also max
        if (maxImageWidth != 0 && maxImageHeight != 0) {
            float correctedWidthCorrection = dimension.x / (float) maxImageWidth;
            float correctedHeightCorrection = dimension.y / (float) maxImageHeight;
            correctionScale = 1.0f;
            if (correctedWidthCorrection > correctionScale || correctedHeightCorrection > correctionScale) {
                correctionScale = 1.0f;
                if (correctedWidthCorrection > correctedHeightCorrection) {
                    correctionScale = correctionScale / correctedWidthCorrection;
                } else {
                    correctionScale = correctionScale / correctedHeightCorrection;
                }
                Trace.verbose("max correctionScale: " + correctionScale);
                scalePoint(dimension, correctionScale);
            }
        }

        Trace.verbose("correction Width: " + dimension.x + " Height: " + dimension.y);

        // The >= check also scales a side that sits exactly at the limit. The longer side is
        // brought to the limit, e.g. 8192x4096 with a 4096 limit scales by 0.5 to 4096x2048. When
        // both sides are equal, the height branch is used.
        if (dimension.x >= MAX_DEVICE_WIDTH || dimension.y >= MAX_DEVICE_HEIGHT) {
            float scale;

            if (dimension.x > dimension.y) {
                scale = MAX_DEVICE_WIDTH / (float) dimension.x;
            } else {
                scale = MAX_DEVICE_HEIGHT / (float) dimension.y;
            }
            scalePoint(dimension, scale);
        }

        Trace.verbose("Device correction Width: " + dimension.x + " Height: " + dimension.y);
        return dimension;
    }

    private static void scalePoint(Point point, float scaleFactor) {
        // The casts truncate toward zero, so each scaling can lose up to one pixel per side.
        point.x = (int) (point.x * scaleFactor);

        point.y = (int) (point.y * scaleFactor);
    }

    private static float getAspectRatio(UspImOptionImage clippingImageOption) {
        // The ratio is width divided by height. It stays 1 when no explicit ratio is given and
        // neither the minimum pair nor the maximum pair is fully non-zero. When both pairs are
        // set, the minimum pair wins.
        float aspectratio = 1;

        if (clippingImageOption.hasAspectRatio()) {
            aspectratio = (float) clippingImageOption.getAspectRatio();
        } else {
            int minImageWidth = clippingImageOption.getMinWidth();
            int maxImageWidth = clippingImageOption.getMaxWidth();
            int minImageHeight = clippingImageOption.getMinHeight();
            int maxImageHeight = clippingImageOption.getMaxHeight();

            if (minImageWidth != 0 && minImageHeight != 0) {
                aspectratio = ((float)minImageWidth) / minImageHeight;
            } else if (maxImageWidth != 0 && maxImageHeight != 0){
                aspectratio = ((float)maxImageWidth)/maxImageHeight;
            }
        }
        Trace.verbose("getAspectRatio = %.2f", aspectratio);
        return aspectratio;
    }

    /**
     * Generate the URL for downloading the image using parameters which correspond to the device
     * configuration
     *
     * @return String representing the URL
     */
    public String generateDownloadUrl() {
        // Without an image option there is nothing to size, so null is returned before any
        // dimensions are calculated.
        if (mUspImOptionImage == null) {
            return null;
        }

        Point dimension = calculateImageDimensions();
        // The dimensions are stored in fields before the URL is built, so the parameters reflect
        // this call's screen and option.
        mWidth = dimension.x;
        mHeight = dimension.y;
        Trace.verbose("generateDownloadUrl");

        // A missing file URL gives an empty path rather than null.
        String filePath = mUspImOptionImage.getFileUrl() == null ? "" :
                mUspImOptionImage.getFileUrl().toString();
        if (mUspImOptionImage.hasUrlParameterFormat() &&
                mUspImOptionImage.getUrlParameterFormat() == 1) {

            StringBuilder sb = new StringBuilder(filePath);
            sb.append("?");

            if (mWidth > 0) {
                sb.append("w=").append(mWidth);
            }

            if (mHeight > 0) {
                sb.append("&h=").append(mHeight);
            }

            // Each size and clipping parameter is appended only when it is positive. The clipping
            // fields start at 0, so their parameters appear only if set.
            if (mClippingWidth > 0) {
                sb.append("&cw=").append(mClippingWidth);
            }

            if (mClippingHeight > 0) {
                sb.append("&ch=").append(mClippingHeight);
            }

            if (mClippingX > 0) {
                sb.append("&cx=").append(mClippingX);
            }

            if (mClippingY > 0) {
                sb.append("&cy=").append(mClippingY);
            }
            // These fixed trailing parameters are always added in format 1.
            sb.append("&au=1&d=8&f=\"gif\"");

            filePath = sb.toString();
        }
        Trace.verbose("The generated url: %s", filePath);
        return filePath;
    }
}
