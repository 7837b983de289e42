package com.ralvenex.unite.axess.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralvenex.unite.utilities.MyLog;

/**
 * This helper makes it possible to modify the design of the app, providing methods to alter and dress the views and their source.
 */
public final class UiHelper {
	
	/**
	 * Threshold in dp, converted to pixels for the current density: at density 2.0 it is 400 px.
	 */
	private static final int KEBOARD_HEIGTH = 200;
	
	private static final String VERSION_PREFIX = "v ";

	private static final String TAG = UiHelper.class.getSimpleName();
	
	/**
	 * Set the app version name as the text of a label.
	 * @param context Operative context.
	 * @param appVersionTv The TextView label to present the name in.
	 */
	public static void initAppVersionView(Context context, TextView appVersionTv) {
		
		MyLog.v(TAG, "initAppVersionView()");
		
		if (context == null || appVersionTv == null) {
			return;
		}
		
		final String packageName = context.getPackageName();
		// When the package name is null the view is left unchanged.
		if (packageName != null) {
			String versionName = null;
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				MyLog.e(TAG, "Unable to set packageInfo!", e);
			}
			
			if (versionName != null) {
				appVersionTv.setText(VERSION_PREFIX + versionName);
				appVersionTv.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the label's space in the layout, so surrounding views do not
				// shift.
				appVersionTv.setVisibility(View.INVISIBLE);
			}	
		}	
	}
	
	/**
	 * Hide the onscreen keyboard.
	 * @param context Operative context.
	 * @param views Views from where the keyboard needs to be hidden.
	 */
	public static void hideSoftKeyboard(Context context, View... views) {
		if (context == null || views == null) {
			return;
		}
		
		for (View view : views) {
			if (view != null) {
				// A view not attached to a window has no token, and closeKeyboard skips it.
				IBinder windowToken = view.getWindowToken();
				closeKeyboard(context, windowToken);	
			}
		}
	}
	
	private static void closeKeyboard(Context context, IBinder windowToken) {
		if (windowToken != null) {
			
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(windowToken, 0);
		}   
	}

	/**
	 * Hide a specific View when the onscreen keyboard appears.
	 * @param aRoot The root containing the bottom View. 
	 * @param aFooter The View to hide.
	 * @param aContext Operative context.
	 */
	public static void hideFooterOnKeyboardEvent(final View aRoot, final View aFooter, final Context aContext) {
		
	    final float DEFAULT_KEYBOARD_HEIGHT_DP = KEBOARD_HEIGTH;
	    
		ViewTreeObserver.OnGlobalLayoutListener aLayoutListerner = new ViewTreeObserver.OnGlobalLayoutListener() {
			    
			    @Override
			    public void onGlobalLayout() {
			        int screenHeight = aRoot.getRootView().getHeight();
			        // The gap between the whole window and the root is taken as the keyboard
			        // height; a gap above 200 dp hides the footer.
			        int heightDifference = screenHeight - aRoot.getHeight();
			        if (heightDifference > getDisplayMetricsPX(aContext, DEFAULT_KEYBOARD_HEIGHT_DP)) {
			        	aFooter.setVisibility(View.GONE);
			        } else {
			            aFooter.setVisibility(View.VISIBLE);
			        }
			    }
			};
			
			// The listener runs on every layout pass; each call adds another one and none is
			// removed here.
			aRoot.getViewTreeObserver().addOnGlobalLayoutListener(aLayoutListerner);
	}
	
    /**
     * Converts dp to px using the display density.
     */
    private static float getDisplayMetricsPX(Context aContext, float aDimenDP) {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aDimenDP, aContext.getResources().getDisplayMetrics()));
    }

	private UiHelper() { }

}
