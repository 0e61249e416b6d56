/* Stand-in for the maker's framework (outside code): zoom exit animations. */
package com.mt.sdk.framework.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public final class ZoomExit {
    private ZoomExit() {
    }

    /**
     * Shrinks the view while fading it out.
     */
    public static class ZoomOutExit extends BaseAnimatorSet {
        public ZoomOutExit() {
            duration = 300;
        }

        @Override
        protected Animator[] createAnimators(View view) {
            return new Animator[] {
                    ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.25f),
                    ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.25f),
                    ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
            };
        }
    }
}
