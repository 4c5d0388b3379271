/*
 * Downloads and decodes the image on the shared background executor, then hands the result back to
 * the UI thread. That thread either shows an error toast and closes the screen, or sets the bitmap
 * and attaches PhotoViewAttacher. The ImageView and the URL are read once in onCreate and captured
 * by both tasks.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.network.koalahttp.ExecuteHelper;
import com.calmevel.haidongnbaspace.network.koalahttp.OkHttpUtils;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.Logger;
import com.calmevel.haidongnbaspace.utils.ToastUtil;

import okhttp3.Request;
import okhttp3.ResponseBody;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A topic image full screen, downloaded from Constants.INTENT_IMG_PATH, with pinch zoom; a tap
 * closes it.
 */
public class TopicLoadImageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_load_image);
        final ImageView img = (ImageView) findViewById(R.id.iv_topic_image);
        final String url = getIntent().getStringExtra(Constants.INTENT_IMG_PATH);
        // Network I/O has to stay off the main thread, so the download runs in this task and only
        // the finished bitmap crosses back.
        ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A failed call or a null or malformed URL throws into the catch below, which
                    // leaves bitmap null.
                    ResponseBody body = OkHttpUtils.getInstance().getClient().newCall(new Request.Builder().url(url).build()).execute().body();
                    // decodeStream returns null when the bytes are not an image, which ends in the
                    // same error path as a failed download.
                    bitmap = BitmapFactory.decodeStream(body.byteStream());
                    body.close();
                } catch (Exception e) {
                    Logger.i("load_image", e.toString());
                }
                // Copied into a final local so the UI-thread runnable can capture it.
                final Bitmap result = bitmap;
                // Views may only be touched on the UI thread, so both outcomes are handled here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            ToastUtil.show(R.string.error_internal);
                            finish();
                            return;
                        }
                        img.setImageBitmap(result);
                        // The attacher is created only after the bitmap is set. Its tap listener
                        // is the only way this screen finishes itself after a successful load.
                        new PhotoViewAttacher(img).setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                            @Override
                            public void onViewTap(View view, float x, float y) {
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }
}
