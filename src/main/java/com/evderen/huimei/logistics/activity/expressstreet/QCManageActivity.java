/*
 * Shows a QR code for the logged-in user and lets the user save it to the photo gallery. initView
 * builds the code from a fixed web address plus the user's belong_id, sized to nearly the screen
 * width, and keeps the bitmap in a field. onSave passes that same bitmap to saveBmp2Gallery. If no
 * user is logged in, the activity finishes before any view or bitmap is set up.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.utils.QCEncodeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class QCManageActivity extends BaseActivity {

    private ImageView qc_iv;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qc_manage);
        initView();
    }

    private void initView() {
        SPUser loginUser = MyApplication.getInstance().getLoginUser();
        // Without a login user there is no belong_id to encode, so the activity shows a "log in
        // again" toast and finishes; qc_iv and bitmap are left null.
        if (loginUser == null) {
            showToast("登录超时，请重新登录！");
            finish();
            return;
        }
        qc_iv = (ImageView) findViewById(R.id.qc_iv);

        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        // The square side is the screen width minus 25dp in pixels. On a 1080px-wide screen at
        // density 3, 25dp is 75px, so the code is 1005x1005.
        int twoCodeW = widthPixels - UIUtil.dip2px(this, 25);
        int belong_id = loginUser.getBelong_id();
        String url = "https://app.example/mobile/express/index.html?belong_id=" + belong_id;
        // The bitmap is stored in a field so that onSave writes exactly the image shown on screen.
        bitmap = QCEncodeUtil.createQRCode(url, twoCodeW, twoCodeW, null);
        qc_iv.setImageBitmap(bitmap);
    }

    public void onSave(View view) {
        // The name is fixed, so every save writes to the same path and replaces the PNG from an
        // earlier save.
        saveBmp2Gallery(bitmap, "我的易递通二维码");
    }


    /**
     * Writes the bitmap as a PNG under DCIM/Camera, then also inserts it through MediaStore and
     * broadcasts a media scan so gallery apps list it. If the file cannot be written, it says so and
     * stops there.
     */
    private void saveBmp2Gallery(Bitmap bmp, String picName) {
        String fileName = null;
        // The Camera directory is not created here. If it is absent, the FileOutputStream
        // constructor throws and the catch below reports failure.
        String bmpUrl = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File file = null;
        FileOutputStream fos = null;
        try {

            file = new File(bmpUrl, picName + ".png");
            fileName = file.toString();
            fos = new FileOutputStream(fileName);
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.getStackTrace();
            showToast("保存失败");
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reaching this point means the try completed, so file is non-null. The full path in
        // fileName becomes the title of the MediaStore copy.
        MediaStore.Images.Media.insertImage(this.getContentResolver(), bmp, fileName, null);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        this.sendBroadcast(intent);
        showToast("已保存到相册");
    }


}
