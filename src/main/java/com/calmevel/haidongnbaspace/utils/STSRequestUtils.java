package com.calmevel.haidongnbaspace.utils;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.STSRequest;
import com.calmevel.haidongnbaspace.network.response.STSResponse;

public class STSRequestUtils {

    /**
     * Fetches temporary OSS credentials and stores them only when respCode is 0, so a failure
     * leaves any earlier STSResponse in place. then, if not null, runs once they are stored.
     */
    public static void requestOss(final Runnable then){

        STSRequest request = new STSRequest();
        request.addParams("reason", "message");
        new RequestLogic.Builder<STSResponse>()
                .setTaskId("aliyun_sts_token")
                .setRequest(request)
                .setListener(
                        new KoalaTaskListener<STSResponse>() {
                            @Override
                            protected void onResponse(STSResponse result) {
                                if (result.respCode == 0) {
                                    PreferencesStore.getInstance().saveSTSResponse(result);
                                    if (then != null) {
                                        then.run();
                                    }
                                }
                            }
                        }).build().execute();
    }

    /**
     * The stored credentials if they have not expired; else null, and then runs once new ones
     * are stored.
     */
    public static STSResponse validOss(Runnable then) {
        STSResponse sts = PreferencesStore.getInstance().getSTSResponse();
        if (sts == null || StringUtils.isExpired(sts.expiration)) {
            requestOss(then);
            return null;
        }
        return sts;
    }

    public static OSSClient initClient(STSResponse ossResponse) {
        String endPoint = "https://oss-" + ossResponse.oss_area + ".aliyuncs.com";
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossResponse.access_key_id, ossResponse.access_key_secret, ossResponse.security_token);
        return new OSSClient(MainApplication.getApp(), endPoint, credentialProvider);
    }

}
