/*
 * Manages the app's folders under the external storage root, along with file helpers built on
 * them. Each named getter builds a path of the form external root / package name / subfolder
 * through createDir, creating the folder on demand and returning null if it cannot be made. The
 * other methods delete file trees, copy and compress images, make unique file names, build the
 * storage URL for an uploaded image, locate font files and turn files into Uris other apps can
 * open.
 */
package com.calmevel.haidongnbaspace.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.network.response.STSResponse;
import com.calmevel.haidongnbaspace.network.response.model.MetaData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class SDCardUtil {

    /**
     * Deletes depth first because File.delete fails on a non-empty directory. The result covers
     * only the top entry, so a child that cannot be removed shows up as false for its parent. A
     * null or missing file returns false.
     */
    public static boolean deleteFile(File file) {
        boolean deleted = false;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                deleted = file.delete();
            } else {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteFile(child);
                    }
                }
                deleted = file.delete();
            }
        }
        return deleted;
    }

    /**
     * An existing path is returned even if it is a plain file, since only exists() is checked;
     * null means mkdirs failed.
     */
    private static File createDir(String dir) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + dir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                file = null;
            }
        }
        return file;
    }

    /**
     * Same as createDir, except that it takes a full path rather than one relative to external
     * storage.
     */
    public static File createDirs(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                file = null;
            }
        }
        return file;
    }

    public static File getCache() {
        return createDir(MainApplication.getApp().getPackageName() + File.separator + "Cache");
    }

    public static File getFontsDir() {
        return createDir(MainApplication.getApp().getPackageName() + File.separator + "Fonts");
    }

    public static File getSaveImageDir() {
        return createDir(MainApplication.getApp().getPackageName() + File.separator + "Images");
    }

    public static File getSaveMessagesDir() {
        return createDir(MainApplication.getApp().getPackageName() + File.separator + "Messages");
    }

    public static File getLibDir() {
        return createDir(MainApplication.getApp().getPackageName() + File.separator + "Libs");
    }

    public static File getPhotoCache() {
        return createDir(MainApplication.getApp().getPackageName() + File.separator + "Cache" + File.separator + "Photo");
    }

    public static File getWebCache() {
        return createDir(MainApplication.getApp().getPackageName() + File.separator + "Cache" + File.separator + "Web");
    }

    /**
     * True only in the MEDIA_MOUNTED state; a read-only mount reports false.
     */
    public static boolean SDCardExists() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getUploadTopicImageCache() {
        return createDir(MainApplication.getApp().getPackageName() + File.separator + "Cache" + File.separator + "TopicImage");
    }

    /**
     * Loads source within w×h, compresses it through ImageUtil with maxImageSize, and writes the
     * bytes to destination. The recorded width and height are those of the loaded bitmap. Returns
     * null if source is missing or any step throws. Returns a MetaData with no size set when decoding
     * yields no bitmap.
     */
    public static MetaData copyImageFile(File source, File destination, int w, int h, int maxImageSize) {
        try {
            if (source.exists()) {
                Bitmap bitmap = ImageUtil.loadBitmap(source.getAbsolutePath(), w, h);
                MetaData media = new MetaData();
                if (bitmap != null) {
                    media.width = String.valueOf(bitmap.getWidth());
                    media.height = String.valueOf(bitmap.getHeight());
                    byte[] bytes = ImageUtil.compressImage(bitmap, maxImageSize);
                    // The stream is opened only after compression returns, so a throwing compress
                    // never creates the destination file.
                    FileOutputStream fs = new FileOutputStream(destination);
                    fs.write(bytes);
                    fs.flush();
                    fs.close();
                    // Recycled only after the bytes are written, because compression reads from
                    // the bitmap.
                    bitmap.recycle();
                }
                return media;
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the user id, the elapsed time since boot and a random UUID together, so two calls in
     * the same instant still differ through the UUID. With no stored user, the id of the empty
     * SessionResponse from getUserInfo is used.
     */
    public static String getFileName() {
        return SecurityMD5.ToMD5(PreferencesStore.getInstance().getUserInfo().id
                + String.valueOf(SystemClock.elapsedRealtime())
                + UUID.randomUUID().toString());
    }

    /**
     * Only the last name segment of path is kept, so for /a/b/x.jpg the URL ends with the images
     * folder under oss_dir_name followed by x.jpg; the bucket and region come from the STS
     * response.
     */
    public static String buildUploadImageUrl(STSResponse sts, String path) {
        File file = new File(path);
        return new StringBuilder()
                .append("http://")
                .append(sts.oss_bucket_name).append(".oss-")
                .append(sts.oss_area).append(".aliyuncs.com")
                .append(File.separator)
                .append(sts.oss_dir_name).append("/images/")
                .append(file.getName()).toString();
    }

    /**
     * getNormal and getBold point at fixed file names inside the ttf subfolder of the Fonts
     * directory; they only build paths and never check that the files exist.
     */
    public static String getNormal() {
        return SDCardUtil.getFontsDir() + File.separator + Constants.FOLDER_TRUE_TYPE_FONTS + File.separator + "HYQiH18030F50.ttf";
    }

    public static String getBold() {
        return SDCardUtil.getFontsDir() + File.separator + Constants.FOLDER_TRUE_TYPE_FONTS + File.separator + "HYQiH18030F65.ttf";
    }

    /**
     * Same pattern, with a caller-chosen subfolder and file name.
     */
    public static String getFont(String folder, String name) {
        return SDCardUtil.getFontsDir() + File.separator + folder + File.separator + name;
    }

    /**
     * Above API level M, a content Uri from FileProvider is used, because file Uris shared with
     * other apps are rejected from Android N on. Any exception, such as a file outside the
     * provider's configured paths, returns null.
     */
    public static Uri getUri(Context activity, File file) {
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(activity, "com.calmevel.haidongnbaspace", file);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {

        }
        return uri;
    }

}
