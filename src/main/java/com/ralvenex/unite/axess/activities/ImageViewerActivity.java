/*
 * Shows one image message full-screen in an AlertImageView built from the UspIm and UspImOption
 * passed as extras by createStartIntent. When the message is unread, the overlay service is bound
 * just to mark it read and is then unbound straight away. Collapsing the image finishes the
 * activity, an overflow request opens an OptionSelectDialogFragment for the same message, and
 * choosing an option that has a URI runs it through MessagingUtils.
 */
package com.ralvenex.unite.axess.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.fragments.OptionSelectDialogFragment;
import com.ralvenex.messagingview.interfaces.IImageDownloader;
import com.ralvenex.messagingview.interfaces.ImageDownloadDependencyProvider;
import com.ralvenex.messagingview.interfaces.OnOptionListener;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingview.views.AlertImageView;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.unite.axess.activities.base.SingleInstanceActivity;
import com.ralvenex.unite.axess.utilities.ActivityLockscreenRunner;
import com.ralvenex.unite.axess.views.utils.AxessImageDownloader;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

/**
 * Activity which starts `Image Viewer` Dialog.
 */
public class ImageViewerActivity extends SingleInstanceActivity implements AlertImageView.OnCollapseListener,
        OnOptionListener, ImageDownloadDependencyProvider {
    /**
     * Fragment tag used to find and remove an earlier option dialog before a new one is shown.
     */
    public static final String ALERT_OPTION_SELECT_DIALOG = "alert_option_select_dialog";
    private AlertImageView mAlertImageView;
    private UspIm mUspIm;
    private UspImOption mUspImOption;

    public static void start(Context context, UspIm uspIm, UspImOption uspImOption) {
        context.startActivity(createStartIntent(context, uspIm, uspImOption));
    }

    public static Intent createStartIntent(Context context, UspIm uspIm, UspImOption uspImOption) {
        Intent intent = new Intent();
        intent.setClass(context, ImageViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These extra keys must match the ones read in onCreate.
        intent.putExtra("com.ralvenex.medicview.extra_usp_im", uspIm);
        intent.putExtra("com.ralvenex.medicview.extra_usp_im_option", uspImOption);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (finishOnNullCredentials()) {
            return;
        }

        setContentView(R.layout.activity_imageviewer);

        // start app also if locksreen exists
        new ActivityLockscreenRunner(this).runConditonally();

        // Without extras both fields stay null, so initViews sets no option and no service is
        // bound.
        if (getIntent().getExtras() != null) {
            mUspImOption = getIntent().getParcelableExtra("com.ralvenex.medicview.extra_usp_im_option");
            mUspIm = getIntent().getParcelableExtra("com.ralvenex.medicview.extra_usp_im");
        }
        initViews();

        // an unread message is marked as read once the service is connected
        if (mUspIm != null && !mUspIm.isRead()) {
            // Binding is skipped for read messages, so onMedicOverlayServiceConnected only runs
            // when there is an unread mUspIm to mark.
            bindMedicOverlayService();
        }
    }

    @Override
    protected void onMedicOverlayServiceConnected(MedicOverlayService medicOverlayService) {
        // set image read
        medicOverlayService.getDecoratedMessageMgr().markMessageAsRead(mUspIm.getUniqueId());

        // The binding served only this one call, so it is released at once.
        unbindMedicOverlayService();
    }

    @Override
    public void onCollapse() {
        Trace.verbose("ImageViewerActivity:onCollapse");
        finish();
    }

    private void initViews() {
        Trace.verbose("ImageViewerActivity : initViews..");
        LinearLayout imageHolderView = (LinearLayout) findViewById(R.id.activity_imageviewer_holder);

        // The activity is passed as the downloader provider, so images load through
        // getImageDownloader.
        mAlertImageView = new AlertImageView(this, this);
        mAlertImageView.setOnCollapseListener(this);
        mAlertImageView.setPreviewStatus(false);
        imageHolderView.addView(mAlertImageView);

        // The option is applied only when present; mUspIm may still be null here.
        if (mUspImOption != null) {
            mAlertImageView.setUspImOption(mUspImOption, mUspIm);
        }
        mAlertImageView.setOnOptionListener(this);
    }

    /**
     * Static function to start the ImageViewer Activity...
     */
    public static void startActivity(Context context) {
        // Uses an implicit action with no extras, unlike createStartIntent.
        Intent intent = new Intent("com.ralvenex.medicview.action.ACTION_SHOW_IMAGE");
        context.startActivity(intent);
    }

    /**
     * Show Fragment to display Option Select dialog.
     */
    public void showOptionSelectDialogFragment(UspIm uspIm, UspImOption uspImOption) {

        FragmentTransaction fragment = getSupportFragmentManager().beginTransaction();

        // Sometimes the Fragment is already present, which may lead to incorrect state.
        // Remove any such pending instance of the Fragment
        Fragment ongoingDialogFragment = getSupportFragmentManager().findFragmentByTag(ALERT_OPTION_SELECT_DIALOG);
        // Removing the old dialog in the same transaction leaves only one instance under the tag.
        if (ongoingDialogFragment != null) {
            fragment.remove(ongoingDialogFragment);
        }

        // Add the transaction to the back stack if it already has entries
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The transaction joins the back stack only when it already has entries.
            fragment.addToBackStack(null);
        }

        // Add an instance of the option select fragment to display the custom Alert dialog...
        OptionSelectDialogFragment optionSelectDialogFragment = OptionSelectDialogFragment.newInstance(uspIm,
                uspImOption, false, true);
        optionSelectDialogFragment.setOnOptionListener(this);
        optionSelectDialogFragment.show(fragment, ALERT_OPTION_SELECT_DIALOG);
    }

    @Override
    public void onPromptResponse(UspIm uspIm, UspImOption option, String response) {
    }

    @Override
    public void onImOptionSelected(UspIm uspIm, UspImOption uspImOption,
                                   boolean isImage,
                                   boolean isOverFlow) {
        // Options without a URI are ignored; isImage and isOverFlow are not used.
        if (uspImOption.hasUri()) {
            MessagingUtils.executeURIOption(uspImOption.getUri(), this);
        }
    }

    @Override
    public void onOverflow(UspIm uspIm, UspImOption uspImOption) {
        Trace.verbose("ImageViewerActivity: onOverflow");
        // The dialog is built from the activity's stored message and option, not from this
        // callback's arguments.
        showOptionSelectDialogFragment(mUspIm, mUspImOption);
    }

    @Override
    public IImageDownloader getImageDownloader() {
        // A new downloader is returned on each call.
        return new AxessImageDownloader();
    }

}
