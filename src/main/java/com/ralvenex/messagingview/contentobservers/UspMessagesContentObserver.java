/*
 * Watches the UspMessages content URI and its descendants, and routes each change to a shared set
 * of UspMessageContentChangeHandler instances. onChange asks the ContentResolver for the MIME type
 * of the changed URI. A single-item type yields one id parsed from the last path segment, a
 * multi-item type yields ids from repeated _id query parameters, and a directory type triggers a
 * general update. register must be called before changes arrive and unregister stops them, while
 * handlers can be added to or removed from the set at any time.
 */
package com.ralvenex.messagingview.contentobservers;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.ralvenex.application.Trace;
import com.ralvenex.unite.library.mm.contentprovider.UspMessageContract;

import java.util.List;
import java.util.Set;

public class UspMessagesContentObserver extends ContentObserver {
    private final ContentResolver mContentResolver;
    private final Set<UspMessageContentChangeHandler> mUspContentChangeHandlers;

    /**
     * Returned for a malformed single id; a change carrying it is dropped, so -1 is never
     * delivered as an id.
     */
    private static final long ID_PARSING_ERROR = -1;

    public UspMessagesContentObserver(Handler handler, ContentResolver contentResolver, Set<UspMessageContentChangeHandler> uspContentChangeHandlers) {
        super(handler);
        mContentResolver = contentResolver;
        mUspContentChangeHandlers = uspContentChangeHandlers;
    }

    public void register() {
        // Passing true also reports changes to URIs below CONTENT_URI, such as a single message's
        // URI.
        mContentResolver.registerContentObserver(UspMessageContract.UspMessages.CONTENT_URI, true, this);
    }

    public void unregister() {
        mContentResolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (mUspContentChangeHandlers.isEmpty()) {
            return;
        }

        // Types matching none of the three branches, including null, are ignored.
        String mime = mContentResolver.getType(uri);
        if ("vnd.android.cursor.item/vnd.com.ascom.unite.UspMessage".equals(mime)) {
            long messageId = getSingleLongIdFromUri(uri);
            if (ID_PARSING_ERROR == messageId) {
                return;
            }
            for (UspMessageContentChangeHandler handler : mUspContentChangeHandlers) {
                handler.handleSingleMessageChanged(messageId);
            }
        } else if ("vnd.android.cursor.items/vnd.com.ascom.unite.UspMessage".equals(mime)) {
            long[] messageIds = getMultipleLongIdsFromUri(uri);
            for (UspMessageContentChangeHandler handler : mUspContentChangeHandlers) {
                handler.handleMultipleMessagesChanged(messageIds);
            }
        } else if ("vnd.android.cursor.dir/vnd.com.ascom.unite.UspMessage".equals(mime)) {
            for (UspMessageContentChangeHandler handler : mUspContentChangeHandlers) {
                handler.handleGeneralDatabaseUpdate();
            }
        }
    }

    public void registerContentChangeHandler(UspMessageContentChangeHandler handler) {
        mUspContentChangeHandlers.add(handler);
    }

    public void unregisterContentChangeHandler(UspMessageContentChangeHandler handler) {
        mUspContentChangeHandlers.remove(handler);
    }

    long getSingleLongIdFromUri(Uri uri) {
        String id = uri.getLastPathSegment();
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            Trace.exception(e, "Received an UspPaging with malformed id=%s", id);
            return ID_PARSING_ERROR;
        }
    }

    long[] getMultipleLongIdsFromUri(Uri uri) {
        List<String> idStrings = uri.getQueryParameters("_id");
        // Example: ?_id=4&_id=x&_id=9 gives [4, 0, 9]; a malformed entry is logged and left at 0
        // rather than removed, so array positions match the parameters.
        long[] ids = new long[idStrings.size()];
        String currentId;
        for (int i = 0; i < ids.length; i++) {
            currentId = idStrings.get(i);
            try {
                ids[i] = Long.parseLong(currentId);
            } catch (NumberFormatException e) {
                Trace.exception(e, "Received an UspPaging with malformed id=%s", currentId);
            }
        }
        return ids;
    }
}
