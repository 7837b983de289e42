package com.ralvenex.unite.axess.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * This helper assists the manipulation of sourced views to better adhere to its design and usability.
 */
public final class ViewAnimationHelper {
	
	private static final int DEFAULT_ANIMATION_DURATION = 300;
	
	/**
	 * Used to make a View gradually appear intended for a smooth animation. 
	 * @param aViewToFadeIn The View which to fade in.
	 */
	public static void showWithAnimation(final View aViewToFadeIn) {
		
		if (aViewToFadeIn == null) {
			return;
		}
		
		// Returns to its laid-out position at full opacity over 300 ms; VISIBLE is set only when
		// the animation ends.
		ViewPropertyAnimator viewPropertyAnimator = aViewToFadeIn.animate().translationY(0).alpha(1).setDuration(DEFAULT_ANIMATION_DURATION);
		// setListener replaces any listener left on this view's animator by an earlier show or
		// hide call.
		viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				aViewToFadeIn.setVisibility(View.VISIBLE);
			}
			
		});
	}
	
	/**
	 * Used to make a View gradually disappear intended for a smooth animation. 
	 * @param aViewToFadeOut The View which to fade out.
	 */
	public static void hideWithAnimation(final View aViewToFadeOut) {
		
		if (aViewToFadeOut == null) {
			return;
		}
		
		// Slides down by its own height while fading out; GONE is applied at the end, so the
		// layout space is freed only then.
		ViewPropertyAnimator viewPropertyAnimator = aViewToFadeOut.animate().translationY(aViewToFadeOut.getHeight()).alpha(0.0f).setDuration(DEFAULT_ANIMATION_DURATION);
		viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				
				aViewToFadeOut.setVisibility(View.GONE);
			}
			
		});
	}
	
	private ViewAnimationHelper() { }

}
