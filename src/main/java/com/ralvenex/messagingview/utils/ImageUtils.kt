/*
 * Produces a tinted copy of a drawable resource. The drawable is rasterized, copied into a mutable
 * ARGB_8888 bitmap and drawn onto itself through an SRC_IN filter, which colors each visible pixel
 * and keeps its alpha. It returns null when the drawable cannot be loaded.
 */
package com.ralvenex.messagingview.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap

object ImageUtils {

    @JvmStatic
    fun changeBitmapColor(context: Context, resourceId: Int, color: Int): Bitmap? {
        // Ids of zero or below return null before any resource lookup.
        if (resourceId <= 0) {
            return null
        }
        var bitmap = AppCompatResources.getDrawable(context, resourceId)?.toBitmap()
        var mutableBitmap: Bitmap? = null

        bitmap?.let {
            mutableBitmap = it.copy(Bitmap.Config.ARGB_8888, true)

            val paint = Paint()
            val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            paint.colorFilter = filter
            val canvas = Canvas(mutableBitmap!!) // bitmap is immutable right now so make it mutable
            // With SRC_IN, transparent pixels stay transparent and only visible pixels take the
            // new color.
            canvas.drawBitmap(mutableBitmap!!, 0f, 0f, paint)

        }
        return mutableBitmap
    }
}
