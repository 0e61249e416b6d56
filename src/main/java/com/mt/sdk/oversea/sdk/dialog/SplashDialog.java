/*
 * Shows a full-screen splash that cannot be cancelled, with an asset image that matches the
 * current orientation as its background, and reports when it is dismissed. onCreate sets an empty
 * LinearLayout as the content and hooks up the dismiss listener. onAttachedToWindow then loads the
 * portrait or landscape picture into that layout, so it relies on splashView already existing.
 * Nothing in this class dismisses the dialog, so the caller has to close it.
 */
package com.mt.sdk.oversea.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mt.sdk.framework.common.TUitls;

public class SplashDialog extends Dialog {

    // views
    private LinearLayout splashView;

    // data
    private Context context;
    private DismissListener listener;

    public interface DismissListener {
        void onDismissed();
    }

    public SplashDialog(Context context, DismissListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a translucent, title-less, full-screen theme to the dialog's context before the
        // content view is set.
        getContext().setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // 自定义界面
        splashView = new LinearLayout(context);
        splashView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Every dismissal, whatever triggers it, notifies the DismissListener if one was given.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        setContentView(splashView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Bitmap bitmap;
        // Holds the orientation constant, not a rotation angle. Only portrait is checked, so any
        // other value, including undefined or square, gets the landscape image.
        int rotation = context.getResources().getConfiguration().orientation;
        if (rotation == Configuration.ORIENTATION_PORTRAIT) {
            bitmap = TUitls.getImageFromAssetsFile(context, "mt/mt_splash_port.png");
        } else {
            bitmap = TUitls.getImageFromAssetsFile(context, "mt/mt_splash_land.png");
        }
        // The image is reloaded from assets every time the dialog is attached to a window.
        splashView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }
}
