/*
 * Views are found in onCreateView and used in setUiBeforeShow, so the first must run before the
 * second. An update tap disables the button and starts a plain thread for download, which streams
 * the URL into a file and then posts back to the main looper. On success that shows the size,
 * starts the install and dismisses without calling the listener; on any IOException it deletes the
 * file, re-enables the button, shows a failure text and calls onFail.
 */
package com.mt.sdk.oversea.sdk.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mt.sdk.framework.common.ResUtil;
import com.mt.sdk.framework.view.dialog.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Update prompt. Update downloads the apk at target on a background thread into the app's files
 * directory (shared through the FileProvider), shows its size, installs it and dismisses. Cancel
 * is hidden for a forced update.
 */
public class UpdateDialog extends BaseDialog<UpdateDialog> {

    // views
    private TextView messageView;
    private TextView sizeView;
    private Button updateButton;
    private Button cancelButton;

    // data
    private final boolean forcibly;
    private final String current;
    /**
     * Both the download URL and, through UpdateUtils.getFileName, the source of the saved file's
     * name.
     */
    private final String target;
    private final UpdateListener listener;
    /**
     * Bound to the main looper so the download thread can hand UI work back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpdateDialog(Context context, boolean forcibly, String current, String target, UpdateListener listener) {
        super(context, false);
        this.forcibly = forcibly;
        this.current = current;
        this.target = target;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(
                ResUtil.getLayoutID("tn_ova_update_dialog", mContext), null);
        messageView = view.findViewById(ResUtil.getID("tn_ova_update_msg_tv", mContext));
        sizeView = view.findViewById(ResUtil.getID("tn_ova_update_size_tv", mContext));
        updateButton = view.findViewById(ResUtil.getID("tn_ova_update_btn", mContext));
        cancelButton = view.findViewById(ResUtil.getID("tn_ova_update_cancel_btn", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        setCanceledOnTouchOutside(false);
        // Back key and outside taps do nothing, so with forcibly set and cancel hidden the dialog
        // stays until the install step dismisses it.
        setCancelable(false);

        messageView.setText(mContext.getString(ResUtil.getStringID("tn_ova_update_message", mContext), current));
        // A forced update offers no way out of the dialog.
        cancelButton.setVisibility(forcibly ? View.GONE : View.VISIBLE);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the thread starts so a second tap cannot begin a parallel
                // download into the same file; it is enabled again only on failure.
                updateButton.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download();
                    }
                }).start();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    /**
     * Runs off the main thread; the result is handed back to the main thread.
     */
    private void download() {
        final File apk = new File(mContext.getFilesDir(), UpdateUtils.getFileName(target));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            try {
                // Any status but 200, such as 404, becomes an IOException and takes the failure
                // path.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("download failed, http code " + connection.getResponseCode() + ".");
                }
                // FileOutputStream truncates an existing file of the same name, so an earlier
                // download is overwritten; both streams close before disconnect runs.
                try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                }
            } finally {
                connection.disconnect();
            }
            // Reached only when the whole body was written, so apk.length() is the downloaded
            // size.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sizeView.setText(mContext.getString(ResUtil.getStringID("tn_ova_update_size", mContext),
                            UpdateUtils.formatSize(apk.length())));
                    UpdateUtils.installApk(mContext, apk);
                    dismiss();
                }
            });
        } catch (final IOException e) {
            // Removes a partial or empty file so it is not left in the files directory; the result
            // of delete is ignored.
            apk.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateButton.setEnabled(true);
                    // The int overload of setText, which shows the string resource with this id.
                    sizeView.setText(ResUtil.getStringID("tn_ova_update_fail", mContext));
                    if (listener != null) {
                        // getMessage may be null for some IOExceptions, so onFail can receive
                        // null.
                        listener.onFail(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Success has no callback here; after a successful download the dialog just installs and
     * dismisses.
     */
    public interface UpdateListener {
        /**
         * The user closed the dialog without updating.
         */
        void onCancel();

        /**
         * The download failed; message says why.
         */
        void onFail(String message);
    }
}
