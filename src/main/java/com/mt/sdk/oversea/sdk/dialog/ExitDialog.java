/*
 * Shows a confirmation dialog with an exit button and a continue button; back presses and outside
 * touches cannot cancel it. It is built through the BaseDialog builder chain with bounce-in and
 * zoom-out animations. onCreateView inflates the layout and finds both buttons. setUiBeforeShow
 * then wires them so each click reports to the ExitListener, if there is one, and then dismisses
 * the dialog.
 */
package com.mt.sdk.oversea.sdk.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.mt.sdk.framework.common.ResUtil;
import com.mt.sdk.framework.view.dialog.BaseDialog;
import com.mt.sdk.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.mt.sdk.framework.view.dialog.ZoomExit.ZoomOutExit;

public class ExitDialog extends BaseDialog<ExitDialog> {

    // views
    private Button exitButton;
    private Button continueButton;

    // data
    private ExitListener listener;

    /**
     * Private, so instances are created only through showDialog.
     */
    private ExitDialog(Activity context, ExitListener listener) {
        super(context, false);
        this.listener = listener;
    }

    /**
     * The caller keeps no reference to the dialog, and cancelling is turned off, so only one of
     * the two buttons can close it.
     */
    public static void showDialog(Activity context, ExitListener listener) {
        new ExitDialog(context, listener).showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(
                ResUtil.getLayoutID("tn_ov_exit_dialog", mContext), null);
        exitButton = view.findViewById(ResUtil.getID("tn_exit_btn", mContext));
        continueButton = view.findViewById(ResUtil.getID("tn_continue_btn", mContext));
        return view;
    }

    /**
     * Uses the buttons assigned in onCreateView, so that method must have run before this one.
     */
    @Override
    public void setUiBeforeShow() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the click then only dismisses the dialog.
                if (listener != null) {
                    listener.onContinue();
                }
                dismiss();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExit();
                }
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * One callback for each button; the callback runs before the dialog dismisses.
     */
    public interface ExitListener {
        void onExit();
        void onContinue();
    }
}
