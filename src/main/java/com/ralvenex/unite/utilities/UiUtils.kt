package com.ralvenex.unite.utilities

import android.content.Context
import android.util.TypedValue

object UiUtils {

    /**
     * Converts dp value to corresponding value in pixels.
     * @param aContext Application context.
     * @param aDp DP value.
     * @return Returns corresponding px value.
     */
    @JvmStatic
    fun getPxFromDp(aContext: Context, aDp: Int): Int {
        // toInt() truncates: 3 dp at density 1.5 gives 4.5, returned as 4 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aDp.toFloat(),
            aContext.resources.displayMetrics).toInt()
    }
}
