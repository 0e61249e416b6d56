package com.mt.sdk.oversea.sdk.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
 * Update prompt that cannot be cancelled by back or an outside tap. Update downloads the apk at
 * target on a background thread into the app's files directory (shared through the FileProvider
 * "tn_update" path), then installs it and dismisses. Cancel is hidden for a forced update.
 */
public class UpdateDialog extends BaseDialog<UpdateDialog> {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final String DEFAULT_FILE_NAME = "tn_update.apk";

    // views
    private TextView messageView;
    private TextView sizeView;
    private Button updateButton;
    private Button cancelButton;

    // data
    private final boolean forcibly;
    private final String current;
    private final String target;
    private UpdateListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean downloading = false;
    private volatile boolean cancelled = false;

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
        setCancelable(false);

        messageView.setText(mContext.getString(ResUtil.getStringID("tn_ova_update_message", mContext),
                current == null ? "" : current));
        sizeView.setText("");
        // A forced update offers no way out of the dialog.
        cancelButton.setVisibility(forcibly ? View.GONE : View.VISIBLE);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a running download; its thread then drops the partial file.
                cancelled = true;
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    private void startDownload() {
        if (downloading) {
            return;
        }
        downloading = true;
        cancelled = false;
        updateButton.setEnabled(false);
        final Context appContext = mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(appContext);
            }
        }, "tn-update-download").start();
    }

    /**
     * Runs off the main thread; every view change and callback is posted back to the main thread.
     */
    private void download(Context appContext) {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        File file = null;
        try {
            if (TextUtils.isEmpty(target)) {
                throw new IOException("update url is empty.");
            }
            String fileName = UpdateUtils.getFileName(target);
            file = new File(appContext.getFilesDir(), TextUtils.isEmpty(fileName) ? DEFAULT_FILE_NAME : fileName);

            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed, http code " + code + ".");
            }
            final long total = connection.getContentLength();
            if (total > 0) {
                postSize(total);
            }

            input = connection.getInputStream();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            long lastShown = 0;
            int read;
            while ((read = input.read(buffer)) != -1) {
                if (cancelled) {
                    break;
                }
                output.write(buffer, 0, read);
                done += read;
                // The progress text is refreshed about every 256KB.
                if (total > 0 && done - lastShown >= 256 * 1024) {
                    lastShown = done;
                    postProgress(done, total);
                }
            }
            output.flush();
            output.close();
            output = null;

            if (cancelled) {
                file.delete();
                return;
            }
            final File apk = file;
            final long size = done;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloading = false;
                    sizeView.setText(mContext.getString(ResUtil.getStringID("tn_ova_update_size", mContext),
                            UpdateUtils.formatSize(size)));
                    UpdateUtils.installApk(mContext, apk);
                    dismiss();
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            if (!cancelled) {
                postFailure(TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
            }
        } finally {
            closeQuietly(input);
            closeQuietly(output);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void postSize(final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sizeView.setText(mContext.getString(ResUtil.getStringID("tn_ova_update_size", mContext),
                        UpdateUtils.formatSize(total)));
            }
        });
    }

    private void postProgress(final long done, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                sizeView.setText(mContext.getString(ResUtil.getStringID("tn_ova_update_progress", mContext),
                        UpdateUtils.formatSize(done), UpdateUtils.formatSize(total)));
            }
        });
    }

    /**
     * The dialog stays open after a failure so the user can try again (or cancel, unless forced).
     */
    private void postFailure(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloading = false;
                updateButton.setEnabled(true);
                sizeView.setText(mContext.getString(ResUtil.getStringID("tn_ova_update_fail", mContext)));
                if (listener != null) {
                    listener.onFail(message);
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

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
