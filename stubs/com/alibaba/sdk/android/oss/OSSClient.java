/*
 * Stand-in for Aliyun's OSSClient: objects live in <oss.root>/<bucket>/<key> on this machine,
 * where the system property oss.root names the folder (default: the temp dir's "oss"). The
 * endpoint is ignored.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class OSSClient implements OSS {

    private static final File ROOT = new File(System.getProperty("oss.root",
            new File(System.getProperty("java.io.tmpdir"), "oss").getPath()));

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
    }

    private static File objectFile(String bucket, String key) {
        return new File(new File(ROOT, bucket), key);
    }

    @Override
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        File source = new File(request.getUploadFilePath());
        File target = objectFile(request.getBucketName(), request.getObjectKey());
        target.getParentFile().mkdirs();
        long total = source.length();
        long sent = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sent += len;
                if (request.getProgressCallback() != null) {
                    request.getProgressCallback().onProgress(request, sent, total);
                }
            }
        } catch (IOException e) {
            throw new ClientException(e);
        }
        if (total == 0 && request.getProgressCallback() != null) {
            request.getProgressCallback().onProgress(request, 0, 0);
        }
        // The status is fixed at 200 and no ETag is set, unlike the SDK's result.
        return new PutObjectResult(HttpURLConnection.HTTP_OK);
    }

    @Override
    public void asyncGetObject(final GetObjectRequest request,
                               final OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        // Each call starts its own thread and returns nothing, whereas the SDK returns an
        // OSSAsyncTask.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new FileInputStream(objectFile(request.getBucketName(), request.getObjectKey()));
                    callback.onSuccess(request, new GetObjectResult(in));
                } catch (FileNotFoundException e) {
                    // Any file that can't be opened becomes NoSuchKey, without the HTTP status
                    // that the SDK's exception carries.
                    callback.onFailure(request, null, new ServiceException("NoSuchKey", e.getMessage()));
                }
            }
        }).start();
    }
}
