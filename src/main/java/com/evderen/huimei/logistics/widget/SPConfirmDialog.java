/*
 * Builder collects texts, an optional content view and two DialogInterface listeners. create()
 * inflates the dialog layout, shows or hides each part from what was set, and returns a new dialog
 * on each call. Click handlers read the builder's listener fields when clicked, not when the
 * dialog is created, and call the listener before dismissing.
 */
package com.evderen.huimei.logistics.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;

/**
 * Confirm dialog: an optional title, a message (or a custom content view) and up to two buttons.
 * A button whose text is null is not shown. A button calls its listener with (dialog, which) and
 * then closes the dialog.
 */
public class SPConfirmDialog extends Dialog {

    public SPConfirmDialog(Context context) {
        super(context);
    }

    public interface ConfirmDialogListener {
        void clickOk(int actionType);
    }

    public interface ConfirmDialogCloseListener {
        void clickClose(int actionType);
    }

    /**
     * Every setter returns this for chaining; nothing is checked until create, and unset fields
     * stay null.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public SPConfirmDialog create() {
            final SPConfirmDialog dialog = new SPConfirmDialog(context);
            // Must run before the setContentView at the end of create, or the platform throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With a null root, the layout_width and layout_height on the layout's root element
            // are not applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);

            TextView titleView = (TextView) layout.findViewById(R.id.confirm_title);
            // TextUtils.isEmpty hides the title for null and empty text alike, while the buttons
            // below are hidden only for null.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }

            TextView messageView = (TextView) layout.findViewById(R.id.confirm_message);
            FrameLayout contentLayout = (FrameLayout) layout.findViewById(R.id.confirm_content);
            if (contentView != null) {
                // Custom content replaces the message.
                messageView.setVisibility(View.GONE);
                // A view that has a parent cannot be added again, so it is detached first. Calling
                // create twice therefore moves the view into the newer dialog and leaves the older
                // dialog's frame empty.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                // Clears anything the layout file already put in the confirm_content frame.
                contentLayout.removeAllViews();
                contentLayout.addView(contentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(message)) {
                    messageView.setVisibility(View.GONE);
                } else {
                    messageView.setText(message);
                    messageView.setVisibility(View.VISIBLE);
                }
            }

            Button positiveButton = (Button) layout.findViewById(R.id.confirm_positive);
            if (positiveButtonText == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveButtonText);
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // positiveButtonClickListener is read from the builder at click time, so a
                        // later setPositiveButton on the same builder changes what an
                        // already-created dialog calls, though not its text.
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        // Dismiss runs after the listener, so the listener sees the dialog still
                        // showing, and an exception thrown by the listener leaves the dialog open.
                        dialog.dismiss();
                    }
                });
            }

            Button negativeButton = (Button) layout.findViewById(R.id.confirm_negative);
            if (negativeButtonText == null) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeButtonText);
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            // Same order as the positive button: the listener is called first with
                            // BUTTON_NEGATIVE, then the dialog is dismissed.
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }

            View buttonBar = layout.findViewById(R.id.confirm_buttons);
            // Checks the texts, not visibility, so the bar hides only when neither button was
            // given text.
            if (positiveButtonText == null && negativeButtonText == null) {
                buttonBar.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
