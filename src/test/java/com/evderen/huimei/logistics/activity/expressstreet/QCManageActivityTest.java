/*
 * Opens the QR code screen from the user page, decodes the shown bitmap with ZXing and checks that
 * the code holds the user page link for this account's belong_id. It then tries to save the image
 * to the gallery twice. The first time the camera folder is missing, so saving must fail and
 * nothing is inserted into MediaStore. The second time the folder exists, so the file is written
 * and an image insert is recorded.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.user.MineActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.io.File;

public class QCManageActivityTest extends AppTestBase {

    @Test
    public void showsTheQrCodeOfTheUsersPageAndSavesItToTheGallery() throws Exception {
        login("13800000001", "123456");
        Activity mine = launch(MineActivity.class);
        click(mine, R.id.myQCManage);
        Activity qc = next(mine);

        // The image view's drawable bitmap is turned into an ARGB pixel array, because that is the
        // form RGBLuminanceSource needs for decoding.
        Bitmap code = ((BitmapDrawable) ((ImageView) qc.findViewById(R.id.qc_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("https://app.example/mobile/express/index.html?belong_id=2001", read);

        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File saved = new File(camera, "我的易递通二维码.png");
        // The file is deleted before its folder because File.delete removes only an empty
        // directory, and clearing leftovers means the later length check proves a new write.
        saved.delete();
        camera.delete(); // without the camera folder the file can't be written
        clickText(qc, "保存到相册");
        assertEquals("保存失败", toast());
        // When the write fails, no row is inserted into the content resolver.
        assertTrue(shadowOf(qc.getContentResolver()).getInsertStatements().isEmpty());

        camera.mkdirs(); // there on a phone
        clickText(qc, "保存到相册");
        assertEquals("已保存到相册", toast());
        assertTrue(saved.length() > 0);
        // A successful save records its insert under the external images content URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(qc.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
