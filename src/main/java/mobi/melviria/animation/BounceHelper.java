/*
 * Starts an endlessly repeating horizontal slide, using the platform bounce interpolator, on a
 * view inside its parent.
 */
package mobi.melviria.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

public class BounceHelper {
	public static void play(final View target, View parent) {
		// Travel distance is the parent's width minus its paddings and the target's width. For
		// example, parent 500, paddings 20 and 20 and target 100 give 360 px, so a view starting
		// at the left padding slides to the right padding edge. Widths must be read after layout,
		// because zero widths give a zero or negative distance.
		Animation animation = new TranslateAnimation(0, parent.getWidth() - target.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), 0, 0);
		animation.setDuration(3000);
		animation.setStartOffset(300);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(AnimationUtils.loadInterpolator(target.getContext(), android.R.anim.bounce_interpolator));
		target.startAnimation(animation);
	}

}
