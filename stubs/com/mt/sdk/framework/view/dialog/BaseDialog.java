/* Stand-in for the maker's framework (outside code): base of the SDK's custom-view dialogs. */
package com.mt.sdk.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A title-less dialog whose content comes from onCreateView; setUiBeforeShow runs right after the
 * content is set. The show animation plays when the dialog starts. dismiss() closes at once.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected Context mContext;
    /** Popup-style dialogs sit at the bottom of the screen; others are centred. */
    protected boolean mIsPopupStyle;

    private View contentView;
    private BaseAnimatorSet showAnim;
    private BaseAnimatorSet dismissAnim;

    public BaseDialog(Context context, boolean isPopupStyle) {
        super(context);
        this.mContext = context;
        this.mIsPopupStyle = isPopupStyle;
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = onCreateView();
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(mIsPopupStyle ? Gravity.BOTTOM : Gravity.CENTER);
        }
        setUiBeforeShow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (showAnim != null && contentView != null) {
            showAnim.start(contentView);
        }
    }

    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet showAnim) {
        this.showAnim = showAnim;
        return (T) this;
    }

    /**
     * Kept for the dialog's exit; dismiss() itself does not wait for it.
     */
    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        this.dismissAnim = dismissAnim;
        return (T) this;
    }

    /**
     * Dims (or stops dimming) the screen behind the dialog.
     */
    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean enabled) {
        Window window = getWindow();
        if (window != null) {
            if (enabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        return (T) this;
    }

    /**
     * Closes at once (isShowing() is false on return); a running show animation is stopped.
     */
    @Override
    public void dismiss() {
        if (showAnim != null) {
            showAnim.cancel();
        }
        if (dismissAnim != null) {
            dismissAnim.cancel();
        }
        super.dismiss();
    }
}
