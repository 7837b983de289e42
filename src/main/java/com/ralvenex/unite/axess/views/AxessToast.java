package com.ralvenex.unite.axess.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvenex.unite.axess.R;

/**
 * Axess toast class
 */
public final class AxessToast {

    private AxessToast() {
        // prevent instances of this class
    }

    /**
     * Creates text toast with given message and duration.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        // The inflated layout must contain a TextView with id text, or the cast and setText below
        // fail. It is inflated without a parent because the toast owns the view.
        View toastView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_axess_toast, null);

        TextView textView = (TextView) toastView.findViewById(R.id.text);
        textView.setText(text);

        toast.setView(toastView);
        toast.setDuration(duration);

        return toast;
    }

    /**
     * Creates text toast with given message and duration.
     */
    public static Toast makeText(Context context, int resId, int duration) throws Resources.NotFoundException {
        // The text is read as a CharSequence, so any styling in the resource is kept. An unknown
        // id throws Resources.NotFoundException.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
