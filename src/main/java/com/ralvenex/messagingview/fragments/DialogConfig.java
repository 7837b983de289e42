/*
 * Describes the entries of a list dialog and routes a click on an entry to an OnDialogListener.
 * Each ListButton has a numeric id, an optional title and an icon resource. Without a title, its
 * text is looked up in the dialog_item_menu_entry_names string array at the id's position.
 * clickHandle passes the clicked index to the listener and logs any IndexOutOfBoundsException the
 * listener throws.
 */
package com.ralvenex.messagingview.fragments;

import android.content.Context;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingviewlib.R;

import java.util.List;

public class DialogConfig {
    private final List<ListButton> mListButtons;
    private final OnDialogListener mOnDialogListener;

    public static class ListButton {
        public static final class Id {
            /**
             * Ids double as positions in the string array read by getTitle, so their order must
             * match that array.
             */
            static final int DELETE_ALERT = 0;
            static final int DELETE_ALL_ALERTS = 1;
            static final int DELETE_CONVERSATION = 2;
            static final int COPY_TEXT_FROM_CONVERSATION = 3;
            static final int RESEND_CONVERSATION = 4;
            static final int FORWARD_AS_CONVERSATION = 5;
            static final int FORWARD = 6;
            static final int CALL_COUNTERPART = 7;
            static final int ADD_CONTACT = 8;
            static final int SHARE = 9;
        }

        private final String mTitle;
        private final int mId;
        private final int iconResource;

        public ListButton(int id) {
            // With only an id, the icon resource becomes -1 and the title comes from the string
            // array.
            this(id, null, -1);
        }
        public ListButton(int id,  int icon){
            this(id, null, icon);
        }

        public ListButton(int id, String title, int icon) {
            mId = id;
            mTitle = title;
            iconResource = icon;
        }

        public int getId() {
            return mId;
        }

        public String getTitle(Context context) {
            if (mTitle != null) {
                return mTitle;
            } else {
                // Example: a ListButton with id 3 and no title returns element 3 of the array.
                return context.getResources().getStringArray(R.array.dialog_item_menu_entry_names)[mId];
            }
        }

        public int getIconResource() {
            return iconResource;
        }
    }

    public List<ListButton> getButtons() {
        return mListButtons;
    }

    public DialogConfig(List<ListButton> buttons, OnDialogListener onDialogListener) {
        mListButtons = buttons;
        mOnDialogListener = onDialogListener;
    }

    public void clickHandle(int index) {
        // A null listener makes clicks do nothing.
        if (mOnDialogListener != null) {
            try {
                mOnDialogListener.onDialogButtonClick(index);
            } catch (IndexOutOfBoundsException e) {
                Trace.exception(e);
            }
        }
    }

    public interface OnDialogListener {
        void onDialogButtonClick(int id);
    }
}
