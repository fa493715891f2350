/*
 * Swaps two views with a card-flip effect: the shown view turns edge-on about its vertical axis,
 * then the hidden one turns in from the opposite edge. Each half lasts 500 ms, accelerating out
 * and decelerating in, so a full flip takes about one second.
 */
package mobi.melviria.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class FlipperHelper {
	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();

	public void flipit(View first, View second) {
		final View visibleView;
		final View invisibleView;
		// The first view counts as hidden only when GONE; INVISIBLE still counts as shown, so
		// callers should hide views with GONE for the direction to be chosen correctly.
		if (first.getVisibility() == View.GONE) {
			visibleView = second;
			invisibleView = first;
		} else {
			visibleView = first;
			invisibleView = second;
		}

		final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visibleView, "rotationY", 0f, 90f);
		visToInvis.setDuration(500);
		visToInvis.setInterpolator(accelerator);
		final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisibleView, "rotationY", -90f, 0f);
		invisToVis.setDuration(500);
		invisToVis.setInterpolator(decelerator);
		// The second half starts only after the first ends, so the two views never rotate at once.
		// The outgoing view is set GONE at 90 degrees, where it is edge-on and the switch is not
		// seen.
		visToInvis.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				visibleView.setVisibility(View.GONE);
				invisToVis.start();
				invisibleView.setVisibility(View.VISIBLE);
			}
		});
		visToInvis.start();
	}

}
