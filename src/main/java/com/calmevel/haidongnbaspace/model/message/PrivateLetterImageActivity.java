/*
 * Shows one image file full screen, scaled once to fit the display and then zoomable through
 * PhotoView. The path comes from the intent. A tap on the picture goes back, and the save button
 * copies the same file into the save directory and asks the media scanner to index the copy.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.utils.DisplayMetricsTools;
import com.calmevel.haidongnbaspace.utils.SDCardUtil;
import com.calmevel.haidongnbaspace.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PrivateLetterImageActivity extends BaseActivity {

    public static final String TRANSIT_PIC = "picture";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_letter_image);
        final String path = getIntent().getStringExtra("intent_img_path");
        ImageView img = (ImageView) findViewById(R.id.iv_pl_image);
        // The transition name lets a shared-element transition target this view.
        ViewCompat.setTransitionName(img, TRANSIT_PIC);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        float widthScale;
        float heightScale;
        widthScale = (float) DisplayMetricsTools.getWidthPixels() / bitmap.getWidth();
        heightScale = (float) DisplayMetricsTools.getHeightPixels() / bitmap.getHeight();
        // The smaller ratio makes both sides fit on screen. Example: a 2160x1920 bitmap on a
        // 1080x1920 screen gives ratios of 0.5 and 1.0, so 0.5 is used and the result is 1080x960.
        // A bitmap smaller than the screen gets a ratio above 1 and is enlarged.
        float originalScale = Math.min(widthScale, heightScale);
        matrix.setScale(originalScale, originalScale);
        // The final false turns off filtering for the scaled copy.
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
        img.setImageBitmap(dstbmp);
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(img);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A tap anywhere on the picture acts like the back key.
                PrivateLetterImageActivity.this.onBackPressed();
            }
        });
        ImageView save_img = (ImageView) findViewById(R.id.save_img);
        save_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveImage(path);
                    }
                }
        );
    }

    /**
     * Copies the file byte for byte in 1 KB chunks into the save directory. The random UUID name
     * never overwrites an earlier copy. Any exception is printed and told to the user.
     */
    private void saveImage(String path) {
        try {
            File file = new File(path);

            FileInputStream in = new FileInputStream(file);
            byte[] bs = new byte[1024];
            File dir = SDCardUtil.getSaveImageDir();
            if (!dir.exists()) {
                // mkdir creates only the last directory level.
                dir.mkdir();
            }

            File newfile = new File(dir, UUID.randomUUID() + ".jpg");
            FileOutputStream fos = new FileOutputStream(newfile);

            int len;
            // read returns -1 at end of file; writing only len bytes keeps the last, shorter chunk
            // free of stale bytes from the previous read.
            while ((len = in.read(bs)) != -1) {
                fos.write(bs, 0, len);
            }
            fos.flush();
            fos.close();
            in.close();
            // The broadcast tells the media scanner about the copy so that gallery apps can list
            // it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(SDCardUtil.getUri(this, newfile));
            ToastUtil.show(String.format(getString(R.string.save_img), SDCardUtil.getSaveImageDir()));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(R.string.error_internal);
        }
    }
}
