/*
 * Shows the bind chooser with Facebook, Twitter and Google rows and a close button, passing row
 * clicks to the BindController it was built with. Each platform click sets BindController.bindType
 * and then calls the matching bind method. Dismissing the dialog drops the controller reference,
 * so later clicks do nothing.
 */
package com.mt.sdk.oversea.sdk.account.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mt.sdk.framework.common.ResUtil;
import com.mt.sdk.framework.view.dialog.BaseDialog;

public class BindDialog extends BaseDialog<BindDialog> implements View.OnClickListener {
    private LinearLayout facebookLayout;
    private LinearLayout twitterLayout;
    private LinearLayout googleLayout;

    private RelativeLayout closeLayout;

    private BindController listener;

    public BindDialog(Activity context, BindController listener) {
        super(context, false);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // The layout and each view id are looked up by resource name through ResUtil at runtime.
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID("tn_ova_bind_dialog", mContext), null);
        facebookLayout = view.findViewById(ResUtil.getID("tn_ova_fb_ll", mContext));
        twitterLayout = view.findViewById(ResUtil.getID("tn_ova_twitter_ll", mContext));
        googleLayout = view.findViewById(ResUtil.getID("tn_ova_google_ll", mContext));
        closeLayout = view.findViewById(ResUtil.getID("tn_ova_close_rl", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Touching outside does not close the dialog, but the back key cancels it, and the cancel
        // listener does nothing more.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        facebookLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        googleLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The Twitter row has this listener but matches no branch, so tapping it does nothing.
        if (view.getId() == facebookLayout.getId()) {
            if (listener != null) {
                // bindType is set here because bindFacebook and bindGoogle do not set it
                // themselves, and showError needs it for the right tip.
                BindController.bindType = BindController.BIND_FACEBOOK;
                listener.bindFacebook();
            }
        } else if (view.getId() == googleLayout.getId()) {
            if (listener != null) {
                BindController.bindType = BindController.BIND_GOOGLE;
                listener.bindGoogle();
            }
        } else if (view.getId() == closeLayout.getId()) {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the listener makes the null checks in onClick skip any click after dismissal
        // and releases the controller.
        listener = null;
    }
}
