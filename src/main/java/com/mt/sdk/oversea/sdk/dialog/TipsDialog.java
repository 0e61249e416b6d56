/*
 * Shows a one-button message dialog that back presses and outside touches cannot cancel, holding
 * either plain or styled text. Each of the three static show methods picks a private constructor,
 * which fills either text or message and leaves the other null. onCreateView finds the button and
 * the message view. setUiBeforeShow then sets the message and wires the button to call the
 * optional listener and dismiss. A non-empty text wins over message.
 */
package com.mt.sdk.oversea.sdk.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mt.sdk.framework.common.ResUtil;
import com.mt.sdk.framework.view.dialog.BaseDialog;
import com.mt.sdk.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.mt.sdk.framework.view.dialog.ZoomExit.ZoomOutExit;

public class TipsDialog extends BaseDialog<TipsDialog> {

    private Button confirmButton;
    private TextView messageView;

    /**
     * May be null; the button then only dismisses the dialog.
     */
    private ConfirmListener listener;
    private String text;
    private SpannableStringBuilder message;

    /**
     * Fills only text; message stays null.
     */
    private TipsDialog(Activity context, String msg, ConfirmListener listener) {
        super(context, false);
        this.listener = listener;
        this.text = msg;
    }

    /**
     * Fills only message; text stays null, so setUiBeforeShow shows the styled text.
     */
    private TipsDialog(Activity context, SpannableStringBuilder msg, ConfirmListener listener) {
        super(context, false);
        this.listener = listener;
        this.message = msg;
    }

    public static void showMessage(Activity context, String msg, ConfirmListener listener) {
        new TipsDialog(context, msg, listener).showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * Same as showMessage without a listener, so confirming only closes the dialog.
     */
    public static void showText(Activity context, String text) {
        new TipsDialog(context, text, null).showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    public static void showSpannable(Activity context, SpannableStringBuilder spb, ConfirmListener listener) {
        new TipsDialog(context, spb, listener).showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(
                ResUtil.getLayoutID("tn_ov_tips_dialog", mContext), null);
        confirmButton = view.findViewById(ResUtil.getID("tn_ova_confirm_btn", mContext));
        messageView = view.findViewById(ResUtil.getID("tn_ova_tips_tv", mContext));
        return view;
    }

    /**
     * Depends on onCreateView having assigned confirmButton and messageView first.
     */
    @Override
    public void setUiBeforeShow() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        // The choice depends only on whether text is empty. A null or empty string passed to
        // showMessage or showText falls through to message, which is null for that constructor, so
        // the view is given null.
        if (TextUtils.isEmpty(text))
            messageView.setText(message);
        else
            messageView.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Called when the single button is pressed, before the dialog dismisses.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
