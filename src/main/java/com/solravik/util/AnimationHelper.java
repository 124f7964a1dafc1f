/*
 * Starts view animations with a chosen or default interpolator, duration and start delay. Entering
 * animations make the view VISIBLE before starting. Exiting ones leave visibility alone and set
 * the view GONE through HideOnEndListener when the animation ends. Each public method builds one
 * Animation and passes it to a private helper that calls applyInterpolator before startAnimation.
 * These are instance methods, though every field is a constant or static.
 */
package com.solravik.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper { 

	/**
	 * Codes 0 to 7 match the cases of applyInterpolator in order; case 8 also gives an overshoot.
	 */
	public static int linearInterpolator = 0;
	public static int accelerateInterpolator = 1;
	public static int decelerateInterpolator = 2;
	public static int accelerateDecelerateInterpolator = 3;
	public static int bounceInterpolator = 4;
	public static int overshootInterpolator = 5;
	public static int anticipateInterpolator = 6;
	public static int anticipateOvershootInterpolator = 7;
	/**
	 * Static and not final, so assigning it changes fadeIn, fadeOut, slideInFromBottom,
	 * slideOutToBottom and scaleIn for every instance; it starts as 2, decelerate.
	 */
	public static int defaultInterpolator = decelerateInterpolator;

	public final int ENTER_TYPE = 1;
	public final int EXIT_TYPE = 2;

	private void animateWithType(View v, int animType, Animation a, long duration, long delay) {
		// set an interpolator based on params
		applyInterpolator(a, animType, duration, delay);
		// Set VISIBLE first so a view that was GONE or INVISIBLE can be seen while it animates in.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(a);
	}

	private void animateWithDefault(View v, Animation a, long duration, long delay) {
		applyInterpolator(a, defaultInterpolator, duration, delay);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(a);
	}

	/**
	 * A code outside 0 to 8 skips the switch and keeps the animation's existing interpolator;
	 * duration and delay, both in milliseconds, are still set.
	 */
	private void applyInterpolator(Animation a, int animType, long duration, long delay) {
		// set an interpolator based on params
		switch (animType) {
			case 0:
				BaseInterpolator interpolator = new LinearInterpolator();
				a.setInterpolator(interpolator);
				break;
			case 1:
				interpolator = new AccelerateInterpolator();
				a.setInterpolator(interpolator);
				break;
			case 2:
				interpolator = new DecelerateInterpolator();
				a.setInterpolator(interpolator);
				break;
			case 3:
				interpolator = new AccelerateDecelerateInterpolator();
				a.setInterpolator(interpolator);
				break;
			case 4:
				interpolator = new BounceInterpolator();
				a.setInterpolator(interpolator);
				break;
			case 5:
				interpolator = new OvershootInterpolator();
				a.setInterpolator(interpolator);
				break;
			case 6:
				interpolator = new AnticipateInterpolator();
				a.setInterpolator(interpolator);
				break;
			case 7:
				interpolator = new AnticipateOvershootInterpolator();
				a.setInterpolator(interpolator);
				break;
			case 8:
				interpolator = new OvershootInterpolator();
				a.setInterpolator(interpolator);
				break;
		}
		a.setDuration(duration);
		// Delays the start after startAnimation: a delay of 100 with a duration of 300 finishes
		// about 400 ms after the call.
		a.setStartOffset(delay);
	}

	/**
	 * Leaves visibility untouched before starting, so an exit on a hidden view plays unseen and
	 * still ends GONE.
	 */
	private void animateWithHide(final View v, int animType, Animation a, long duration, long delay) {
		applyInterpolator(a, animType, duration, delay);
		a.setAnimationListener(new HideOnEndListener(v));
		v.startAnimation(a);
	}

	private void animateWithDefaultHide(final View v, Animation a, long duration, long delay) {
		applyInterpolator(a, defaultInterpolator, duration, delay);
		a.setAnimationListener(new HideOnEndListener(v));
		v.startAnimation(a);
	}

	public void slideInFromTop(View v, int interpolator, long duration, long delay) {
		// Y moves from -1 to 0 of the view's own height, so it enters from one full height above
		// its laid-out position.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animateWithType(v, interpolator, a, duration, delay);
	}

	public void fadeIn(View v, long duration, long delay) {
		// Uses defaultInterpolator; only slideInFromTop and slideOutToTop take an interpolator
		// code.
		Animation a = new AlphaAnimation(0.0f, 1.0f);
		animateWithDefault(v, a, duration, delay);
	}

	public void slideOutToTop(View v, int interpolator, long duration, long delay) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		animateWithHide(v, interpolator, a, duration, delay);
	}

	public void fadeOut(View v, long duration, long delay) {
		Animation a = new AlphaAnimation(1.0f, 0.0f);
		animateWithDefaultHide(v, a, duration, delay);
	}

	public void slideInFromBottom(View v, long duration, long delay) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animateWithDefault(v, a, duration, delay);
	}

	public void slideOutToBottom(View v, long duration, long delay) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animateWithDefaultHide(v, a, duration, delay);
	}

	public void scaleIn(View v, long duration, long delay) {
		// Both axes grow from 0 to 1 around the view's centre, with pivots at 0.5 of its own size.
		Animation a = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
		0.5f);
		animateWithDefault(v, a, duration, delay);
	}

	/**
	 * Sets its view GONE once the animation ends; start and repeat need no action.
	 */
	private class HideOnEndListener implements Animation.AnimationListener {

		private View view;

		public HideOnEndListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			view.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// unused
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// unused
		}
	}
}
