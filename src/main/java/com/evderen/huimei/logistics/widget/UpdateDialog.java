/*
 * Builder for the update prompt: its setters record the version data, the mandatory flag and the
 * two button listeners. create() inflates the layout, fills in the title and notes, hides 取消 and
 * blocks closing when the update is mandatory, then wires both buttons. Listeners may be set
 * before or after create(), and the ones set later are applied to the buttons of the newest
 * dialog.
 */
package com.evderen.huimei.logistics.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.model.SPAppData;

/**
 * New-version dialog with 取消 and 下载. A mandatory update hides 取消 and cannot be cancelled.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private SPAppData appData;
        private boolean mustUpdate;
        private View.OnClickListener cancelOnClickListener;
        private View.OnClickListener downloadOnClickListener;
        // the dialog made by create(); listeners set afterwards go straight to its buttons
        private UpdateDialog dialog;
        private Button cancelButton;
        private Button downloadButton;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only the version and content of this data are shown; null leaves the plain title and
         * empty notes.
         */
        public Builder setMessage(SPAppData appData) {
            this.appData = appData;
            return this;
        }

        public Builder isNeedUpdate(boolean mustUpdate) {
            this.mustUpdate = mustUpdate;
            return this;
        }

        /**
         * Before create() the listener is only stored; after it, the live button is rewired at
         * once.
         */
        public Builder setCancelOnClickListener(View.OnClickListener listener) {
            this.cancelOnClickListener = listener;
            if (cancelButton != null) {
                applyListener(cancelButton, cancelOnClickListener);
            }
            return this;
        }

        public Builder setDownloadOnClickListener(View.OnClickListener listener) {
            this.downloadOnClickListener = listener;
            if (downloadButton != null) {
                applyListener(downloadButton, downloadOnClickListener);
            }
            return this;
        }

        /**
         * Each call makes a new dialog and replaces the stored buttons, so later listener setters
         * reach only this newest one.
         */
        public UpdateDialog create() {
            dialog = new UpdateDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);

            TextView titleView = (TextView) layout.findViewById(R.id.update_title);
            TextView contentView = (TextView) layout.findViewById(R.id.update_content);
            String version = appData == null ? null : appData.getVersion();
            // Without a version the title is just 发现新版本; otherwise the version follows it after a
            // space.
            titleView.setText(version == null ? "发现新版本" : "发现新版本 " + version);
            String content = appData == null ? null : appData.getContent();
            contentView.setText(content == null ? "" : content);

            cancelButton = (Button) layout.findViewById(R.id.update_cancel);
            downloadButton = (Button) layout.findViewById(R.id.update_download);
            if (mustUpdate) {
                cancelButton.setVisibility(View.GONE);
                // A mandatory update leaves 下载 as the only way out, because back presses and
                // outside taps no longer close the dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                dialog.setCancelable(true);
            }
            applyListener(cancelButton, cancelOnClickListener);
            applyListener(downloadButton, downloadOnClickListener);

            dialog.setContentView(layout);
            return dialog;
        }

        /** A button runs its listener, or closes the dialog when none is set. */
        private void applyListener(View button, final View.OnClickListener listener) {
            // The dialog is captured at wiring time, so the default dismiss acts on the dialog
            // that was current then.
            final UpdateDialog target = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener that is set replaces the close-on-click, so it must dismiss the
                    // dialog itself if the dialog should close.
                    if (listener != null) {
                        listener.onClick(v);
                    } else {
                        target.dismiss();
                    }
                }
            });
        }
    }
}
