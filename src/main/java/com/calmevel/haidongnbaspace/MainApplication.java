/*
 * Sets up the app's shared services once, when the process starts, and keeps the values other
 * screens read later. onCreate first stores this instance in a static field. It then starts Fresco
 * with downsampling, LeanCloud (AVOSCloud) with crash statistics and debug logging, and the WeChat
 * and Weibo settings. Last it starts Bugly crash reporting. The app IDs and keys come from this
 * package's manifest meta-data, and the WeChat and Weibo values stay in instance fields behind
 * getters. getProcessName reads the kernel's process name so that crash uploading can depend on
 * which process is running.
 */
package com.calmevel.haidongnbaspace;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MainApplication extends Application {

	/**
	 * Set in onCreate, so getApp returns null if called before the Application has been created.
	 */
	private static volatile MainApplication mApp = null;

	public static MainApplication getApp() {
		return mApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		ImagePipelineConfig config = ImagePipelineConfig
				.newBuilder(getApplicationContext())
				.setDownsampleEnabled(true).build();
		Fresco.initialize(mApp, config);

		// If the package lookup below throws, these keep their initial values and
		// AVOSCloud.initialize is still called with them.
		String appId = "";
		String appKey = "";
		try {
			appId = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData
					.getString("leancloud_app_id");
			appKey = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData
					.getString("leancloud_app_key");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		AVOSCloud.initialize(this, appId, appKey);
		// 启用崩溃错误统计
		AVAnalytics.enableCrashReport(this.getApplicationContext(), true);
		AVOSCloud.setDebugLogEnabled(true);


		// 配置微信
		try {
			String wechatAppId = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData
					.getString("wechat_app_id");
			api = WXAPIFactory.createWXAPI(this, wechatAppId, false);
			WBAppid = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData
					.getString("weibo_app_id");
			WBUrl = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData
					.getString("weibo_redirect_url");
			WBScope = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData
					.getString("weibo_scope");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		// 获取当前包名
		Context context = getApplicationContext();
		String packageName = context.getPackageName();
		// 获取当前进程名
		String processName = getProcessName(android.os.Process.myPid());
		// 设置是否为上报进程
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		// Uploading is on when the process name equals the package name, or when the name could
		// not be read (null); any other process name turns it off.
		strategy.setUploadProcess(processName == null || processName.equals(packageName));
		// 初始化Bugly
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
	}

	private IWXAPI api;
	private String WBAppid,WBScope,WBUrl;

	public IWXAPI getWxApi(){
		return api;
	}

	public String getWBAppid() {
		return WBAppid;
	}

	public String getWBUrl() {
		return WBUrl;
	}

	public String getWBScope() {
		return WBScope;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	/**
	 * Reads the first line of /proc/<pid>/cmdline. Any Throwable is printed and gives null, and
	 * the finally block closes the reader either way.
	 */
	private static String getProcessName(int pid) {
		BufferedReader reader = null;
		try {
			reader= new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = reader.readLine();
			// trim also strips the NUL bytes that separate cmdline arguments, because it removes
			// every character at or below U+0020.
			if (!StringUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return null;
	}
}
