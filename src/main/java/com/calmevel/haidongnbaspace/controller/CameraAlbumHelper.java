/*
 * Gets an image from the camera or the gallery and then hands it to a system crop activity that
 * writes a square JPEG. Everything goes through two fixed files in the photo cache, one for the
 * camera capture and one for the crop output. getCameraAlbumImage clears both files and their
 * Fresco cache entries. It then opens either the chooser dialog or one source directly. Results
 * come back to the host activity under the three request codes; from there it calls startCrop and
 * later reads getCropTempUri or getTempFile.
 */
package com.calmevel.haidongnbaspace.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.utils.ImageUtil;
import com.calmevel.haidongnbaspace.utils.SDCardUtil;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;
import java.io.IOException;

/**
 * 调用相机、相册
 */


public class CameraAlbumHelper implements DialogPhotoSelect.SelectPhotoListener {

    /**
     * Request codes passed to startActivityForResult, so the host can tell the camera, gallery and
     * crop results apart.
     */
    public static final int CAMERA_PICK_WITH_DATA = 0x1011;
    public static final int PHOTO_PICKED_WITH_DATA = 0x1012;
    public static final int PHOTO_CUT_DATA = 0x1013;

    private static final String SUFFIX = ".jpg";
    private static final String TEMP_PHOTO_FILE = "tempimg";
    private static final String TEMP_CROP_FILE = "temp";

    private FragmentActivity activity;
    /**
     * Edge length in pixels of the square crop output. It starts at 300 and is replaced only by a
     * positive wh.
     */
    private int pickedWh = 300;

    public CameraAlbumHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The temp file names are reused on every pick. Evicting their URIs stops Fresco from showing
     * the previous image at the same path.
     */
    public void clearCache() {
        File cropFile = new File(SDCardUtil.getPhotoCache(), TEMP_CROP_FILE + SUFFIX);
        SDCardUtil.deleteFile(cropFile);

        File tempFile = new File(SDCardUtil.getPhotoCache(), TEMP_PHOTO_FILE + SUFFIX);
        SDCardUtil.deleteFile(tempFile);

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        if (SDCardUtil.getUri(activity, cropFile) != null) {
            imagePipeline.evictFromCache(SDCardUtil.getUri(activity, cropFile));
        }
        if (SDCardUtil.getUri(activity, tempFile) != null) {
            imagePipeline.evictFromCache(SDCardUtil.getUri(activity, tempFile));
        }
    }

    // 获取图片  query : action_take_photo(拍照) or action_pick_photo (相册)
    public void getCameraAlbumImage(int wh, String query) {
        // 先清空缓存
        clearCache();
        // A wh of 0 or less keeps the last value. For example, a call with 640 followed by a call
        // with 0 still crops to 640.
        if (wh > 0)
            pickedWh = wh;
        // A null query shows the chooser dialog, unless the activity is finishing. A query string
        // matching neither action only clears the cache.
        if (query == null) {
            if (!activity.isFinishing()) {
                DialogPhotoSelect dialogPhotoSelect = new DialogPhotoSelect(activity, this);
                dialogPhotoSelect.show();
            }
        } else if (query.equals("action_pick_photo")) {
            readPhotoGraph();
        } else if (query.equals("action_take_photo")) {
            readCameraPic();
        }
    }

    /**
     * Opens and at once releases the camera only as an access probe; no camera or an exception
     * shows the toast and stops.
     */
    private void readCameraPic() {
        try {
            Camera mCamera = Camera.open();
            if (mCamera != null) {
                mCamera.release();
            } else {
                ToastUtil.show(R.string.no_camera_permission);
                return;
            }
        } catch (Exception e) {
            ToastUtil.show(R.string.no_camera_permission);
            return;
        }
        // This runs only after the camera probe succeeded; a missing SD card still blocks the
        // capture.
        if (SDCardUtil.SDCardExists())
            doTakePhoto();
        else
            ToastUtil.show(R.string.dialog_upload_img_sd_empty);
    }

    private void readPhotoGraph() {
        if (SDCardUtil.SDCardExists())
            doPickPhotoFromGallery();
        else
            ToastUtil.show(R.string.dialog_upload_img_sd_empty);
    }

    private void doTakePhoto() {
        try {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = TEMP_PHOTO_FILE + SUFFIX;

            File tempFile = new File(SDCardUtil.getPhotoCache(), fileName);
            // The old capture is deleted and an empty file is created in its place. If
            // createNewFile returns false, no camera is started and no message is shown.
            tempFile.delete();

            if (tempFile.createNewFile()) {
                // EXTRA_OUTPUT makes the camera write the full-size image to this URI, and
                // startCrop later reads it from there.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, SDCardUtil.getUri(activity, tempFile));
                activity.startActivityForResult(captureIntent, CAMERA_PICK_WITH_DATA);
            }
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(R.string.dialog_upload_img_photograph_error);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void doPickPhotoFromGallery() {
        try {
            // The chosen image comes back as a content URI in the result intent's data.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(pickIntent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(R.string.dialog_upload_img_album_error);
        }
    }

    /**
     * bFromCap true crops the camera file; false turns the gallery URI into a path and back into a
     * URI. If setting the source fails, the toast shows and no crop starts.
     */
    public void startCrop(Intent data, boolean bFromCap) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        try {
            if (bFromCap) {
                File tempFile = new File(SDCardUtil.getPhotoCache(), TEMP_PHOTO_FILE + SUFFIX);
                intent.setDataAndType(SDCardUtil.getUri(activity, tempFile), "image/*");
            } else {
                Uri uri = data.getData();
                if (uri != null) {
                    // The gallery content URI is turned into a file path and then into a URI from
                    // SDCardUtil, so both sources reach the crop app in the same form.
                    File file = new File(ImageUtil.getImageAbsolutePath(uri));
                    intent.setDataAndType(SDCardUtil.getUri(activity, file), "image/*");
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	ToastUtil.show(R.string.dialog_upload_img_album_error);
        	return;
        }
        // An aspect of 1:1 with both outputs set to pickedWh gives a square crop. return-data
        // false means the result is written to EXTRA_OUTPUT and not returned in the intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", pickedWh);
        intent.putExtra("outputY", pickedWh);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, newCropTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出图片格式

        // Wrapping the intent in a chooser lets the user pick which installed app does the crop.
        activity.startActivityForResult(Intent.createChooser(intent, "裁剪"), PHOTO_CUT_DATA);
    }

    /**
     * Recreates an empty crop output file on each crop. Without an SD card it returns null. If
     * createNewFile throws, the toast shows but the URI is still returned.
     */
    private Uri newCropTempUri() {
        Uri resultUri = null;
        if (SDCardUtil.SDCardExists()) {
            File f = new File(SDCardUtil.getPhotoCache(), TEMP_CROP_FILE + SUFFIX);
            if (f.exists() && f.isFile()) {
                f.delete();
            }
            try {
                f.createNewFile();
            } catch (IOException e) {
                ToastUtil.show(R.string.dialog_upload_img_sd_empty);
            }
            resultUri = SDCardUtil.getUri(activity, f);
        }
        return resultUri;
    }

    /**
     * Returns the camera capture only if it exists as a regular file and an SD card is present;
     * otherwise it returns null.
     */
    public File getTempFile() {
        if (SDCardUtil.SDCardExists()) {
            File tempFile = new File(SDCardUtil.getPhotoCache(), TEMP_PHOTO_FILE + SUFFIX);
            if (tempFile.exists() && tempFile.isFile()) {
                return tempFile;
            }
        }
        return null;
    }

    /**
     * Builds the crop output URI without checking that the file exists or was written.
     */
    public Uri getCropTempUri() {
        Uri resultUri = null;
        if (SDCardUtil.SDCardExists()) {
            File file = new File(SDCardUtil.getPhotoCache(), TEMP_CROP_FILE + SUFFIX);
            resultUri = SDCardUtil.getUri(activity, file);
        }
        return resultUri;
    }

    /**
     * The dialog choices lead to the same checks as the action_take_photo and action_pick_photo
     * queries.
     */
    @Override
    public void cameraSelectListener() {
        // 调用照相机
        readCameraPic();
    }

    @Override
    public void albumSelectListener() {
        // 调用相册
        readPhotoGraph();
    }
}
