/*
 * Plays a message's video, fetching it from OSS into the local message directory, or playing it
 * straight from that directory when it is already there. onCreate derives the video key from the
 * attachment's image key and calls getMediaFromOss. A finished download is posted as a
 * VideoLoadEvent, whose subscription (registered in onCreate, removed in onDestroy) calls
 * showVideo. isInsideDir is checked before any file is read or written, and showVideo sizes the
 * player from the attachment's metadata.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.network.koalahttp.ExecuteHelper;
import com.calmevel.haidongnbaspace.network.response.STSResponse;
import com.calmevel.haidongnbaspace.network.response.model.Attachment;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.DisplayMetricsTools;
import com.calmevel.haidongnbaspace.utils.STSRequestUtils;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrivateLetterVideoActivity extends BaseActivity {
    private Attachment attachment;
    private VideoView mVideoView;
    private ProgressBar progressBar;
    private File videoFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is registered before the download starts, so a download that finishes
        // quickly is still received.
        EventBus.getDefault().register(videoLoadEventSubscription);
        setContentView(R.layout.activity_pl_video);
        attachment = (Attachment) getIntent().getSerializableExtra("intent_video_attachment");
        // Every ".jpg" in the key becomes ".mp4"; for example, "a/clip.jpg" gives "a/clip.mp4".
        final String videoKey = attachment.key.replace(".jpg", ".mp4");
        progressBar = (ProgressBar) findViewById(R.id.progress);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        getMediaFromOss(videoKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(videoLoadEventSubscription);
    }

    /**
     * Plays whatever file path a VideoLoadEvent carries.
     */
    Subscription<VideoLoadEvent> videoLoadEventSubscription = new Subscription<VideoLoadEvent>() {
        @Override
        public void handleMessage(VideoLoadEvent event) {
            showVideo(event.path);
        }
    };

    private void showVideo(String path) {
        progressBar.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setMediaController(new MediaController(this));
        Uri uri = Uri.parse("file://" + path);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        int width = DisplayMetricsTools.getWidthPixels();
        // Keeps the video's aspect ratio at full screen width; multiplying before the integer
        // division keeps precision. Example: a screen width of 1080 with metadata 1280x720 gives
        // 1080 * 720 / 1280 = 607.
        int height = width *
                Integer.valueOf(attachment.metadata.height)
                / Integer.valueOf(attachment.metadata.width);
        lp.height = height;
        lp.width = width;
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    private void getMediaFromOss(final String key) {
        File dir = new File(Constants.MESSAGE_SAVE_DIR);
        // The key may contain subdirectories, so the file can end up below dir, not directly in
        // it.
        videoFile = new File(dir, key);
        // Keys whose canonical path leaves dir, such as "../x.mp4", are logged and dropped before
        // any file access.
        if (!isInsideDir(dir, videoFile)) {
            Log.e("VideoKey", "Invalid video key: " + key);
            return;
        }
        // An existing file is played directly, with no credentials or network needed.
        if (videoFile.exists()) {
            showVideo(videoFile.getPath());
        } else {
            // Missing or expired credentials are fetched first; the download goes on in the answer.
            final STSResponse response = STSRequestUtils.validOss(new Runnable() {
                @Override
                public void run() {
                    getMediaFromOss(key);
                }
            });
            // A null answer stops this call; the Runnable passed above calls this method again
            // later.
            if (response == null) {
                return;
            }
            final OSSClient ossClient = STSRequestUtils.initClient(response);
            ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
                @Override
                public void run() {
                    // The object path is the bucket's directory name, a separator, and the key.
                    GetObjectRequest get = new GetObjectRequest(response.oss_bucket_name, response.oss_dir_name + File.separator + key);
                    ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                        @Override
                        public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                            try {
                                File dir = new File(Constants.MESSAGE_SAVE_DIR);
                                if (!dir.exists()) {
                                    // mkdirs also creates any missing parent directories.
                                    dir.mkdirs();
                                }
                                InputStream inputStream = result.getObjectContent();
                                OutputStream os;
                                byte[] bs = new byte[1024];
                                videoFile = new File(dir, key);
                                // videoFile is rebuilt here from the key, so the same containment
                                // check runs before writing.
                                if (!isInsideDir(dir, videoFile)) {
                                    inputStream.close();
                                    return;
                                }
                                os = new FileOutputStream(videoFile);
                                int len;
                                while ((len = inputStream.read(bs)) != -1) {
                                    os.write(bs, 0, len);
                                }

                                os.close();
                                inputStream.close();
                                Log.d("download Success", videoFile.getPath());
                                // The path goes out over the bus, and the subscription plays it.
                                EventBus.getDefault().post(new VideoLoadEvent(videoFile.getPath()));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A part-written file would be taken for a finished download.
                                videoFile.delete();
                            }
                        }

                        @Override
                        public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // 请求异常
                            if (clientExcepion != null) {
                                // 本地异常如网络异常等
                                clientExcepion.printStackTrace();
                            }
                            if (serviceException != null) {
                                // 服务异常
                                Log.e("ErrorCode", serviceException.getErrorCode());
                                Log.e("RequestId", serviceException.getRequestId());
                                Log.e("HostId", serviceException.getHostId());
                                Log.e("RawMessage", serviceException.getRawMessage());
                                Log.e("ReRequest", "ReRequest STS Client");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The added trailing separator
     * keeps a sibling such as "/data/msgs2/x" from matching the base "/data/msgs". Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
