/*
 * Feeds option rows to a list and labels each with its text or, when that is null, its function
 * key id. setOptions replaces the whole list. getView builds a new row only when no view is given
 * or the given one carries a different acknowledge type in its tag.
 */
package com.ralvenex.messagingview.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvenex.messagingview.views.ImOptionListItemView;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

import java.util.List;

public class ImOptionListAdapter extends ArrayAdapter<UspImOption> {

    public ImOptionListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public View getView(int position, View view, ViewGroup parent) {
        UspImOption uspImOption = getItem(position);

        String text = uspImOption.getText();

        if (text == null) {
            text = uspImOption.getFuncKeyId();
        }

        // The acknowledge type is only applied when a row is created, so a row is only reused for
        // an option with the same type.
        Integer acknowledgeType = uspImOption.getAcknowledgeType();
        // The tag holds the Integer type set below; equals compares values, so two equal boxed
        // types still match.
        if (view == null || !acknowledgeType.equals(view.getTag())) {
            view = new ImOptionListItemView(getContext(), text, acknowledgeType);
            view.setTag(acknowledgeType);
        } else {
            ((ImOptionListItemView) view).setText(text);
        }

        return view;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * A null list leaves the adapter empty.
     */
    public void setOptions(List<UspImOption> list) {
        clear();
        if (list != null) {
            addAll(list);
        }
    }
}
