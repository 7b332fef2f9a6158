/*
 * Lets the user pick a square from a photo file, saves it as a JPEG, and returns both paths and a
 * price to the caller. onCreate decodes the file at reduced size into CropImageView. The done
 * button runs crop, which saves the crop and then either finishes at once or, when needUpload is
 * set, uploads both files on a worker thread and finishes only after success. Upload callbacks hop
 * back to the UI thread before touching the progress dialog, broadcasting or finishing. On failure
 * the activity stays open and the crop file is kept, so the user can press done again.
 */
package com.mimelor.lolly.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.user.cropview.CropImageView;
import com.mimelor.lolly.user.service.UploadPhotoService;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪照片：in localOriginPath, needUpload, needSetFee, isMass; out (333) localOriginPath,
 * localCropPath, price. With needUpload both files are uploaded first and action_upload_success
 * is broadcast with the server urls.
 */
public class CropPhotoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CropPhotoActivity.class.getSimpleName();
    /**
     * Longest side the photo is decoded at.
     */
    private static final int MAX_SIDE = 2048;

    private CropImageView civCrop;
    private EditText etPrice;
    private String localOriginPath;
    private boolean needUpload;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photo);
        localOriginPath = getIntent().getStringExtra("localOriginPath");
        // Upload is the default when the caller passes no flag. needSetFee likewise defaults to
        // showing the price field.
        needUpload = getIntent().getBooleanExtra("needUpload", true);
        civCrop = (CropImageView) findViewById(R.id.civ_crop);
        etPrice = (EditText) findViewById(R.id.et_crop_price);
        etPrice.setVisibility(getIntent().getBooleanExtra("needSetFee", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_crop_cancel).setOnClickListener(this);
        findViewById(R.id.tv_crop_done).setOnClickListener(this);
        civCrop.setBitmap(decode(localOriginPath));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_crop_cancel:
                finish();
                break;
            case R.id.tv_crop_done:
                crop();
                break;
        }
    }

    private void crop() {
        final String localCropPath = save(civCrop.getCroppedBitmap());
        if (localCropPath == null) {
            ToastUtils.toast(R.string.text_save_fail);
            return;
        }
        String priceText = etPrice.getText().toString().trim();
        // The price counts only when the field is shown and not blank. For example, " 30 " trims
        // to 30, while a hidden field gives 0 whatever it holds.
        final int price = TextUtils.isEmpty(priceText) || etPrice.getVisibility() != View.VISIBLE ? 0 : Integer.parseInt(priceText);
        if (!needUpload) {
            finishWithResult(localCropPath, price);
            return;
        }
        showProgress(true);
        // uploadPhoto blocks on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callbacks post their work with runOnUiThread because dismissing the
                // progress, broadcasting and finishing belong on the UI thread.
                new UploadPhotoService(null).uploadPhoto(localOriginPath, localCropPath, new UploadPhotoService.CallBack() {
                    @Override
                    public void onSuccess(final String originUrl, final String cropUrl) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                Intent intent = new Intent("action_upload_success");
                                // setPackage limits the broadcast to receivers in this app.
                                intent.setPackage(getPackageName());
                                intent.putExtra("localCropPath", localCropPath);
                                intent.putExtra("serverOriginUrl", originUrl);
                                intent.putExtra("serverCropUrl", cropUrl);
                                intent.putExtra("price", price);
                                sendBroadcast(intent);
                                // The broadcast goes out before finishing, so listeners get the
                                // server urls together with the same local crop path and price
                                // that the result carries.
                                finishWithResult(localCropPath, price);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                ToastUtils.toast(R.string.crop_upload_failed);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void finishWithResult(String localCropPath, int price) {
        // localOriginPath comes from the field set in onCreate, so the result echoes the input
        // path back to the caller.
        Intent data = new Intent();
        data.putExtra("localOriginPath", localOriginPath);
        data.putExtra("localCropPath", localCropPath);
        data.putExtra("price", price);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Decodes the file sampled down by powers of two until its longest side fits MAX_SIDE.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only reads the image size into outWidth and outHeight, without
        // allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: for a 4000x3000 photo, 4000/1 is over 2048, then 4000/2 = 2000 fits, so sample
        // is 2 and about 2000x1500 is decoded. Unreadable bounds (-1) end the loop at 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the crop as a JPEG beside the taken photos; null when there is nothing to write or
     * writing fails.
     */
    private String save(Bitmap crop) {
        if (crop == null) {
            return null;
        }
        File folder = new File(getExternalCacheDir(), "photo");
        // The mkdirs result is not checked. If the folder cannot be made, opening the stream
        // throws and the method returns null.
        folder.mkdirs();
        // The millisecond timestamp keeps the names of successive crops apart.
        File file = new File(folder, "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. Try-with-resources closes the stream on both success and
            // failure.
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e(TAG, "---save crop---error:" + e);
            return null;
        }
    }
}
