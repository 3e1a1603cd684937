/*
 * Builds and shows at once a dialog with the given code as text and, when an image can be made,
 * its QR code. The caller only constructs it, and a tap on the root or outside the dialog closes
 * it.
 */
package com.evderen.huimei.logistics.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.utils.QCEncodeUtil;

/**
 * Shows a code in large text with its QR image. It shows itself when made; a tap anywhere closes it.
 */
public class ShowCodeDialog extends Dialog {

    public ShowCodeDialog(Context context, String code) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_code);
        setCanceledOnTouchOutside(true);

        TextView codeView = (TextView) findViewById(R.id.show_code_text);
        ImageView qrView = (ImageView) findViewById(R.id.show_code_qr);
        codeView.setText(code);

        // 220 dp in pixels, so a density of 2.0 gives 440; the same value is used for the QR width
        // and height.
        int width = (int) (220 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = QCEncodeUtil.createQRCode(code, width, width, null);
        // With no bitmap the image view is removed, so the text stands alone.
        if (bitmap != null) {
            qrView.setImageBitmap(bitmap);
            qrView.setVisibility(View.VISIBLE);
        } else {
            qrView.setVisibility(View.GONE);
        }

        findViewById(R.id.show_code_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        show();
    }
}
