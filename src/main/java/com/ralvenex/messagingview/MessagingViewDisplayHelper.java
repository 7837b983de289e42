package com.ralvenex.messagingview;

import android.app.PendingIntent;

import androidx.annotation.Nullable;

import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * Helper interface to display a usp element.
 */
public interface MessagingViewDisplayHelper {

    /**
     * Open the application with a usp paging message.
     * @param pagingMessage {@link UspPaging} The usp element that will be displayed.
     * @param isInStagingArea {@link boolean} Whether or not the message is in the staging area.
     */
    void openAlert(final UspPaging pagingMessage, boolean isInStagingArea);

    /**
     * Open the application with a specific conversation.
     * @param phone {@link String} The phonenumber that will be displayed.
     */
    void openConversation(final String phone);


    /**
     * Creates a pending intent for opening an image.
     * @param uspIm {@link UspIm} The message the image belongs to.
     * @param uspImOption  {@link UspImOption} The image option.
     * @return {@link PendingIntent} The pending intent that opens the image.
     */
    @Nullable
    PendingIntent createOpenImagePendingIntent(UspIm uspIm, UspImOption uspImOption);
}
