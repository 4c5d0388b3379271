package com.calmevel.haidongnbaspace.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.calmevel.haidongnbaspace.MainApplication;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * JPEG bytes of at most maxKb kilobytes where the quality allows; null for a null bitmap.
     */
    public static byte[] compressImage(Bitmap bitmap, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * The file behind a file:// uri, a uri of this app's FileProvider (its "external" root) or a
     * media store uri; empty when the uri names no file, so callers can still build a File.
     */
    public static String getImageAbsolutePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (MainApplication.getApp().getPackageName().equals(uri.getAuthority())) {
            return Environment.getExternalStorageDirectory() + uri.getPath().substring("/external".length());
        }
        Cursor cursor = MainApplication.getApp().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path == null ? "" : path;
    }

    /**
     * Decodes the file scaled down by a power of two to about w×h; null if it does not decode.
     */
    public static Bitmap loadBitmap(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
