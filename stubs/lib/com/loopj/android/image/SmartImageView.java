// Stands in for com.loopj.android.image.SmartImageView (android-smart-image-view, not served): an
// ImageView that loads its picture from a URL, here through Glide, and shows the fallback drawable
// when the picture can't be had.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class SmartImageView extends ImageView {
    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, Integer fallbackResource) {
        RequestBuilder<Drawable> request = Glide.with(this).load(url);
        if (fallbackResource != null) {
            request = request.error(fallbackResource.intValue());
        }
        request.into(this);
    }
}
