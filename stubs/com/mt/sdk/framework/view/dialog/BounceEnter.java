/* Stand-in for the maker's framework (outside code): bounce-in enter animations. */
package com.mt.sdk.framework.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public final class BounceEnter {
    private BounceEnter() {
    }

    /**
     * Slides the view up from below the screen, overshoots a little and settles, fading in.
     */
    public static class BounceBottomEnter extends BaseAnimatorSet {
        public BounceBottomEnter() {
            duration = 700;
        }

        @Override
        protected Animator[] createAnimators(View view) {
            float density = view.getResources().getDisplayMetrics().density;
            float from = view.getResources().getDisplayMetrics().heightPixels;
            return new Animator[] {
                    ObjectAnimator.ofFloat(view, "translationY", from, -30 * density, 10 * density, 0),
                    ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 1f, 1f),
            };
        }
    }
}
