/*
 * Shows one image option of a UspIm inside a horizontal scroll view, with an optional caption, a
 * loading indicator, an error message and the option controls row. setUspImOption stores the
 * option, styles the caption, starts an asynchronous download through the IImageDownloader and
 * fills the controls. The downloader calls back with a bitmap or an error, and both results are
 * posted to the main thread. Once the image view reports it is ready, the scroll position is
 * aligned and the spinner hidden. In preview any tap opens the full-screen activity via
 * ACTION_SHOW_IMAGE; outside preview only the exit icon collapses the view.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.DownloadImageUrlCreator;
import com.ralvenex.messagingview.interfaces.IImageDownloader;
import com.ralvenex.messagingview.interfaces.ImageDownloadDependencyProvider;
import com.ralvenex.messagingview.interfaces.OnImageReadyListener;
import com.ralvenex.messagingview.interfaces.OnOptionListener;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImOptionImage;

import java.net.URL;

/**
 * Displays an image. Will show a caption as well.
 * Scrolls horizontally, if image is wider than screen
 */
public class AlertImageView extends RelativeLayout implements View.OnClickListener,
        AlertImageControlsView.OnControlsPressedListener, OnImageReadyListener,
        IImageDownloader.ISuccessListener, IImageDownloader.IErrorListener {
    public static final String ACTION_SHOW_IMAGE = "com.ralvenex.medicview.action.ACTION_SHOW_IMAGE";
    public static final String EXTRA_USP_IM_OPTION = "com.ralvenex.medicview.extra_usp_im_option";
    public static final String EXTRA_USP_IM = "com.ralvenex.medicview.extra_usp_im";
    /**
     * Default cache time for a downloaded image when the option gives none: 2 × 60 × 60 × 1000 =
     * 7,200,000 ms.
     */
    private static final long IMAGE_CACHE_DURATION_MS = 2 * 60 * 60 * 1000; // 2 hours
    private static final long MILLISECONDS_IN_SECOND = 1000;
    private final int CAPTION_TEXT_SIZE = 14;
    private final float CAPTION_PADDING = 16.0f;
    private AlertImageControlsView mViewControls;
    private ShowImageView mViewImage;
    private UspImOption mUspImOption;
    private UspIm mUspIm;
    private TextView mViewCaption;
    private FrameLayout mViewCaptionLayout;
    private HorizontalScrollView mHorizontalScrollView;
    private ImageView mExitImageView;
    private OnCollapseListener mOnCollapseListener;
    private boolean mIsInPreview;
    private LinearLayout mErrorContainer;
    private TextView mErrorText;
    private IImageDownloader mImageDownloader;
    private ProgressBar progressIndication;
    private MutableLiveData<Boolean> imageDownloaded;

    @Override
    public void onImageDownloadError(String err) {
        // displayErrorText posts its work to the main looper, so this callback may arrive on any
        // thread.
        displayErrorText(err);
    }

    @Override
    public void onImageDownloadSuccess(Bitmap bitmap) {
        // May run off the main thread; the UI work is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> displayImage(bitmap));
        // postValue may be called from a background thread; the flag is posted right away,
        // possibly before the posted displayImage has run.
        if (imageDownloaded != null) {
            imageDownloaded.postValue(true);
        }
    }

    /**
     * Displays the specified error text instead of the image
     */
    protected void displayErrorText(String err) {
        // UI required
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            mErrorText.setText(err);
            mViewImage.setVisibility(GONE);
            mErrorContainer.setVisibility(VISIBLE);
            progressIndication.setVisibility(GONE);
        });
    }

    /**
     * Displays the specified bitmap on the image view
     * @param bitmap the bitmap to show
     */
    protected void displayImage(Bitmap bitmap) {
        // Touches views, so it must run on the main thread; onImageDownloadSuccess posts it there.
        mViewImage.clearGraphics();
        mViewImage.addGraphics(bitmap, 0, 0);
        mErrorContainer.setVisibility(GONE);
        mViewImage.setVisibility(VISIBLE);
    }

    public static final class ContentTypes {
        public static final String WEB = "web";
        public static final String TEXT = "text";
        public static final String AUDIO = "audio";
        public static final String IMAGE = "image";
        public static final String VIDEO = "video";
        public static final String APPLICATION = "application";
    }

    public interface OnCollapseListener {
        void onCollapse();
    }

    /**
     * This constructor does not inflate the layout, so the child view fields stay null and the
     * methods that use them need one of the other constructors.
     */
    public AlertImageView(Context context) {
        super(context);
    }

    public AlertImageView(Context context, ImageDownloadDependencyProvider imageDownloadDependencyProvider) {
        super(context);
        inflateFromLayout();
        mImageDownloader = imageDownloadDependencyProvider.getImageDownloader();
    }

    public AlertImageView(Context context, ImageDownloadDependencyProvider imageDownloadDependencyProvider,
                          MutableLiveData<Boolean> imageDownloaded) {
        super(context);
        inflateFromLayout();
        mImageDownloader = imageDownloadDependencyProvider.getImageDownloader();
        this.imageDownloaded = imageDownloaded;
    }

    public void setUspImOption(UspImOption uspImOption, UspIm uspIm) {

        // Nothing is stored on invalid input, so onResume with no earlier valid option also
        // returns here.
        if (uspImOption == null || uspIm == null || !uspImOption.hasImage()) {
            return; // early out
        }
        mUspImOption = uspImOption;
        mUspIm = uspIm;
        // The spinner stays visible until onImageReady or displayErrorText hides it.
        progressIndication.setVisibility(View.VISIBLE);

        // Caption
        UspImOptionImage image = mUspImOption.getImage();
        if (image.hasCaption()) {
            mViewCaption.setText(image.getCaption());
            Trace.verbose("Caption set to %s", image.getCaption());
            // The large caption styling applies only outside preview, so setPreviewStatus should
            // be called first; in preview the caption keeps the height setPreviewStatus chose.
            if (!mIsInPreview) {
                mViewCaptionLayout.getLayoutParams().height = (int) getContext().getResources().getDimension(R.dimen.image_caption_height_large);
                mViewCaptionLayout.setBackgroundColor(getContext().getResources().getColor(R.color.text_black));
                mViewCaption.setTextColor(getContext().getResources().getColor(R.color.text_white));
                mViewCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, CAPTION_TEXT_SIZE);
                mViewCaption.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        CAPTION_PADDING, getResources().getDisplayMetrics()), 0, 0);
            }
        }
        else {
            mViewCaptionLayout.setVisibility(GONE);
        }

        int maxWidth = image.getMaxWidth();
        int maxHeight = image.getMaxHeight();
        int minWidth = image.getMinWidth();
        int minHeight = image.getMinHeight();
        Trace.verbose("Image dimensions: %d,%d,%d,%d", minWidth, minHeight, maxWidth, maxHeight);

        // check for file url
        URL url = image.getFileUrl();
        if (url != null) {
            Trace.verbose("File URL -> %s", url.toString());
        }

        String fullUrl = new DownloadImageUrlCreator(getContext(), image).generateDownloadUrl();
        long cacheDuration = IMAGE_CACHE_DURATION_MS;
        // The option's cache time is in seconds, e.g. 30 becomes 30,000 ms; without one the
        // two-hour default applies.
        if (image.hasUrlCacheTime()) {
            // multiply by 1000 to convert to milliseconds
            cacheDuration = image.getUrlCacheTime() * MILLISECONDS_IN_SECOND;
        }
        // This view is both the success and the error listener, so the result comes back through
        // onImageDownloadSuccess or onImageDownloadError.
        mImageDownloader.downloadImage(fullUrl, cacheDuration, this, this,getContext());

        // setupButtons reads the controls' preview flag here, so setPreviewStatus must come before
        // this call for the right slot limit.
        mViewControls.setUspImOption(mUspIm);
    }

    public void setPreviewStatus(boolean isInPreview) {
        mIsInPreview = isInPreview;
        // The exit icon shows only in full screen and the expand icon only in preview.
        mExitImageView.setVisibility(mIsInPreview ? GONE : VISIBLE);
        View expandImageView = findViewById(R.id.expand_icon);
        expandImageView.setVisibility(mIsInPreview ? VISIBLE : GONE);
        mExitImageView.requestLayout();

        // Passing the preview state on before setUspImOption lets setupButtons pick the preview
        // limit of three slots.
        mViewControls.setPreviewStatus(isInPreview);
        mViewControls.setVisibility(mIsInPreview ? VISIBLE : GONE);

        if (mIsInPreview) {
            mViewCaptionLayout.getLayoutParams().height = (int) getContext().getResources().getDimension(R.dimen.image_caption_height_small);
        }
        else {
            mViewCaptionLayout.getLayoutParams().height = (int) getContext().getResources().getDimension(R.dimen.image_caption_height_large);
        }
    }

    @Override
    public void onClick(View v) {
        if (!mIsInPreview) {
            // Outside preview, taps on the image or on this view itself do nothing; only the exit
            // icon collapses.
            if (mOnCollapseListener != null && v.equals(mExitImageView)) {
                mOnCollapseListener.onCollapse();
            }
        }
        else {
            // In preview every click source registered in inflateFromLayout opens full screen, the
            // exit icon included.
            onExpand();
        }
    }

    private void inflateFromLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Registers this view as its own click handler, so taps on the background also reach
        // onClick.
        super.setOnClickListener(this);
        final View root = inflater.inflate(R.layout.view_alert_image, this);
        mViewImage = root.findViewById(R.id.view_alert_image_image);
        mViewImage.setOnClickListener(this);
        // The image view calls onImageReady through this registration, which triggers the
        // horizontal alignment.
        mViewImage.setOnImageReadyListener(this);
        mViewCaption = root.findViewById(R.id.view_alert_image_caption);
        mViewCaptionLayout = root.findViewById(R.id.view_alert_image_caption_layout);
        mHorizontalScrollView = root.findViewById(R.id.horizontal_scroll_view);
        mErrorContainer = root.findViewById(R.id.error_container);
        mErrorText = root.findViewById(R.id.error_text);
        mExitImageView = root.findViewById(R.id.exit);
        mExitImageView.setOnClickListener(this);
        progressIndication = root.findViewById(R.id.progress_indicator);
        mViewControls = root.findViewById(R.id.view_alert_image_controls);
        mViewControls.setOnControlsPressedListener(this);
    }

    public void setOnCollapseListener(OnCollapseListener listener) {
        mOnCollapseListener = listener;
    }

    public void setOnOptionListener(OnOptionListener listener) {
        mViewControls.setOnOptionListener(listener);
    }

    @Override
    public void onExpand() {
        Trace.verbose("onExpand");
        // The intent carries only an action, so the target activity is resolved by intent filter;
        // the stored option and message travel as extras.
        Intent intent = new Intent(ACTION_SHOW_IMAGE);
        intent.putExtra(EXTRA_USP_IM_OPTION, mUspImOption);
        intent.putExtra(EXTRA_USP_IM, mUspIm);
        getContext().startActivity(intent);
    }

    /**
     * Will perform horizontal align
     */
    void handleHorizontalAlign() {
        int resX = 0;
        if (mHorizontalScrollView == null) {
            return;
        }

        if (mUspImOption != null && mUspImOption.hasImage()) {
            int align = mUspImOption.getImage().getHorizontalAlignment();
            int size = mViewImage.getWidth();
            // 2 scrolls to the start, 3 to the end, anything else centers the image
            switch (align) {
                case 2: resX = 0; break;
                case 3: resX = size; break;
                // For example, an image 1200 wide in a view 400 wide scrolls to 1200 / 2 - 400 / 2
                // = 400, which centres it; alignment 3 scrolls to the full width, which the scroll
                // view clamps to its maximum.
                default: resX = size / 2 - getWidth() / 2; break;
            }
            mHorizontalScrollView.scrollTo(resX, 0);
        }
    }

    /**
     * Attempts to reload previous image on resume
     */
    public void onResume() {
        // Re-runs the whole setup with the stored values, so the image download starts again and
        // setupButtons runs again.
        setUspImOption(mUspImOption, mUspIm);
    }

    @Override
    public void onImageReady() {
        Trace.verbose("onImageReady");
        // Alignment waits for this callback because it uses the image view's current width.
        handleHorizontalAlign();
        progressIndication.setVisibility(View.GONE);
    }
}
