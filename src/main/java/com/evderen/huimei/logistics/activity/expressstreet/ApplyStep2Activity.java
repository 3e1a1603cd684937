/*
 * Second step of an application flow: it takes address, name and phone from the launching intent
 * and carries them on to step 3. A long press on the image asks for confirmation, and on OK a
 * bundled drawable is written to the device gallery. The "next" action chains two server calls on
 * the phone number: UserRequest.isSubscribe, then UserRequest.isIdcardCheck only if the first
 * succeeds, then ApplyStep3Activity for result 17. When step 3 returns RESULT_OK, this activity
 * also returns RESULT_OK and finishes, so the completion passes back to whoever opened it.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.widget.SPConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ApplyStep2Activity extends BaseActivity implements View.OnClickListener,SPConfirmDialog.ConfirmDialogListener {
    private String address;
    private String name;//姓名
    private String phone;
    private ImageView gzh_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_step2);

        // These extras are not used here except to be forwarded unchanged to step 3; an absent
        // extra arrives as null.
        address=getIntent().getStringExtra("address");
        name=getIntent().getStringExtra("name");
        phone=getIntent().getStringExtra("phone");

        initView();
        initEvent();
    }

    private void initView() {
        gzh_iv=(ImageView)findViewById(R.id.gzh_iv);
    }

    private void initEvent() {
        //点击没生效，长按生效，保存图片到相册
        gzh_iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Request code 22 is how clickOk recognises this dialog's confirmation; returning
                // true consumes the long press.
                showConfirmDialog("确定保存到相册?","保存图片",ApplyStep2Activity.this,22);

                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void clickOk(int request_code) {
        // Only code 22 leads to a save; confirmations with any other code do nothing here.
        if(request_code==22){
            Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.drawable.apply_icon_gzh);// 得到bitmap
            // The name is fixed, so each save targets the same "yiditong0001.png" path and a later
            // save overwrites the earlier file.
            String filename="yiditong0001";//文件名
            saveBmp2Gallery(bmp,filename);
        }
    }

    public void onNext(View view) {
        isSubscribe();
    }


    /**
     * 是否关注公众号
     */
    private void isSubscribe(){
        showLoadingSmallToast();
        // The loading indicator stays up across both requests and is hidden only on a failure or
        // after the second check succeeds.
        UserRequest.isSubscribe(phone, new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object obj) {
                isIdcardCheck();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String err, int code) {
                hideLoadingSmallToast();
                showToast(err);
            }
        });
    }

    /**
     * 是否通过身份证校验
     */
    private void isIdcardCheck(){
        UserRequest.isIdcardCheck(phone, new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object obj) {
                hideLoadingSmallToast();
                Intent intent=new Intent(ApplyStep2Activity.this,ApplyStep3Activity.class);
                intent.putExtra("address",address);
                intent.putExtra("name",name);
                intent.putExtra("phone",phone);
                // 17 is the request code that onActivityResult matches.
                startActivityForResult(intent, 17);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String err, int code) {
                hideLoadingSmallToast();
                showToast(err);
            }
        });
    }

    private void saveBmp2Gallery(Bitmap bmp,String sendFileName) {
        // The target directory is external storage root + DCIM/Camera/. It is not created here, so
        // if it is missing the stream constructor throws and the catch shows "保存失败".
        final String BMP_SAVE_PATH = (Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator);
        String fileName=sendFileName+".png";//图片名字
        FileOutputStream fos=null;
        File file = null;
        String filename=null;
        try {
            file = new File(BMP_SAVE_PATH,  fileName);

            filename=file.toString();
            fos = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.getStackTrace();
            showToast("保存失败");
            // The finally block still runs on this return, so an opened stream is closed, and the
            // gallery insert and scan below are skipped.
            return;
        }finally{
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 其次把文件插入到系统图库
        MediaStore.Images.Media.insertImage(getContentResolver(), bmp, filename, null);
        // 最后通知图库更新
        Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast points at the file just written, so it can be indexed; insertImage
        // above separately stores the bitmap through the content resolver.
        intent2.setData(Uri.fromFile(file));
        sendBroadcast(intent2);
        showToast("已保存到相册");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful step 3 ends this step; a cancel leaves the user here to retry.
        if (requestCode == 17&&resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
}
