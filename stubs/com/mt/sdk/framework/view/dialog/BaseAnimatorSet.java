/* Stand-in for the maker's framework (outside code): a view animation built from animators. */
package com.mt.sdk.framework.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * Subclasses list the animators to play together on a view.
 */
public abstract class BaseAnimatorSet {
    protected long duration = 500;
    private AnimatorSet animatorSet;

    protected abstract Animator[] createAnimators(View view);

    public BaseAnimatorSet duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Resets the view's transform, then plays the animators on it; a running one is cancelled.
     */
    public void start(View view) {
        cancel();
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(createAnimators(view));
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }
}
