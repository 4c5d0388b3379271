/*
 * Records a video with the record button working as a toggle. start opens the camera and records
 * into a new .mp4, and the next tap (or reaching the duration limit) calls stop. stop finishes the
 * file, grabs its first frame into a .jpg next to it, and returns RESULT_OK with both paths.
 * release frees the recorder and camera after a failure, after stop and on pause. Pausing
 * mid-recording therefore drops the recording without setting a result.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceView;
import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.SDCardUtil;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.views.MyButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a short video with the back camera into the message folder, with a .jpg preview of its
 * first frame beside it. The result holds the video's path, the preview's path and the key the
 * message is sent with (the preview's file name).
 */
public class TakeVideoActivity extends BaseActivity {
    /**
     * In milliseconds, as setMaxDuration expects, so 10 seconds.
     */
    private static final int MAX_DURATION = 10000;
    private SurfaceView surfaceView;
    private MyButton record;
    private Camera camera;
    private MediaRecorder recorder;
    private File videoFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_video);
        surfaceView = (SurfaceView) findViewById(R.id.take_video_surface);
        record = (MyButton) findViewById(R.id.take_video_record);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // recorder is non-null only while recording, because release nulls it.
                if (recorder == null) {
                    start();
                } else {
                    stop();
                }
            }
        });
    }

    private void start() {
        videoFile = new File(SDCardUtil.createDirs(Constants.MESSAGE_SAVE_DIR), SDCardUtil.getFileName() + ".mp4");
        try {
            camera = Camera.open();
            // The camera must be unlocked before MediaRecorder can take it over.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: sources before the output format, encoders and size
            // after it, and the output file and preview before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(640, 480);
            recorder.setMaxDuration(MAX_DURATION);
            // Recording stops by itself at the longest duration.
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stop();
                    }
                }
            });
            recorder.setOutputFile(videoFile.getPath());
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            record.setText(R.string.stop_record);
        } catch (IOException | RuntimeException e) {
            ToastUtil.show(R.string.no_camera_permission);
            release();
        }
    }

    private void stop() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was recorded.
        }
        // The recorder and camera are freed before the file is read back.
        release();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(videoFile.getPath());
            // Time 0 microseconds, the first frame.
            frame = retriever.getFrameAtTime(0);
            retriever.release();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // The preview gets the video's path with .mp4 swapped for .jpg.
        File image = new File(videoFile.getPath().replace(".mp4", ".jpg"));
        // Without a first frame (frame null) there is no preview, and nothing to send.
        try {
            FileOutputStream out = new FileOutputStream(image);
            // JPEG at quality 80. A null frame throws here and is handled below.
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException | RuntimeException e) {
            ToastUtil.show(R.string.record_failed);
            // Finishing without setResult leaves RESULT_CANCELED.
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra(Constants.TAKE_VIDEO_PATH, videoFile.getPath());
        data.putExtra(Constants.TAKE_VIDEO_IMAGE, image.getPath());
        // The key is the .jpg's file name, whose .mp4 twin sits in the same folder, as
        // PrivateLetterAdapter.send expects.
        data.putExtra(Constants.TAKE_VIDEO_KEY, image.getName());
        setResult(RESULT_OK, data);
        finish();
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera whenever the screen leaves the foreground, even mid-recording.
        release();
    }
}
