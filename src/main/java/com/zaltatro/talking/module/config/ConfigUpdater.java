/*
 * Refreshes server configuration: startUpdate spawns a ConfigFetchTask that GETs the config URL,
 * and ConfigResponseHandler walks the XML reply, storing the config version, upgrade URL and image
 * package URL. When the image package stamp changes, it requests package info on the same thread.
 * ConfigDownloadListener then uses the hash to decide whether to mark the package for update and
 * notify the UpdateListener.
 */
package com.zaltatro.talking.module.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.talking.app.TalkingApplication;
import com.zaltatro.talking.http.BaseRequest;
import com.zaltatro.talking.http.ResponseCallback;
import com.zaltatro.talking.module.download.PackageUrlFetcher;
import com.zaltatro.talking.prefs.AppPreferences;
import com.zaltatro.talking.prefs.ServerConfig;
import com.zaltatro.talking.util.AppUtils;
import com.zaltatro.talking.util.Logger;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigUpdater {
	
	private PackageUrlFetcher.FetchCallback fetchCallback = new ConfigDownloadListener(this);
	/**
	 * Static and shared by all instances; set while a ConfigFetchTask runs.
	 */
	static boolean fetching;
	UpdateListener listener;

	public void startUpdate(Context context, int appId, int pid, int version, int channel, int configVersion) {
		// 如果是第一次启动应用，略过
		if(AppPreferences.getPrefs().isFirstUpdate()) {
			AppPreferences.getPrefs().setFirstUpdate(false);
		} else if(!fetching) {
			new Thread(new ConfigFetchTask(this, appId, pid, version, channel, configVersion)).start();
		}
	}
	
	private void requestPackageUrl() {
		PackageUrlFetcher packageUrlFetcher = new PackageUrlFetcher();
		packageUrlFetcher.setCallback(fetchCallback);
		// Runs synchronously on the caller's thread, here the ConfigFetchTask thread, and uses the
		// application context because no Context is passed in.
		int[] screenSize = AppUtils.getScreenSize(TalkingApplication.getContext());
		int appId = AppUtils.getAppId(TalkingApplication.getContext());
		int pid = AppUtils.getPid(TalkingApplication.getContext());
		int version = AppUtils.getVersionCode(TalkingApplication.getContext());
		int channel = AppUtils.getChannel(TalkingApplication.getContext());
		// 部分机型使用固定的屏幕尺寸
		if (Build.MODEL.equalsIgnoreCase("M9")) {
			screenSize[0] = 320;
			screenSize[1] = 480;
		} else if (Build.MODEL.equalsIgnoreCase("M040")) {
			screenSize[0] = 540;
			screenSize[1] = 960;
		}
		packageUrlFetcher.fetch(appId, pid, version, channel, screenSize[0], screenSize[1]);
	}

	/**
	 * GET request with no body to the stored config URL; its parameters come from setParams.
	 */
	class ConfigRequest extends BaseRequest {

		@Override
		public HttpEntity getBody() {
			return null;
		}

		@Override
		public String getUrl() {
			return ServerConfig.getPrefs().getConfigUrl();
		}

		@Override
		public String getMethod() {
			return "GET";
		}
	}

	class ConfigResponseHandler implements ResponseCallback {

		private byte[] responseBytes;

		/**
		 * Parses only if onData received a body; any parse or number error is swallowed, keeping
		 * whatever was stored before it.
		 */
		public void parseConfig() {
			if (responseBytes != null) {
				ServerConfig config = ServerConfig.getPrefs();
				try {
					XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = parserFactory.newPullParser();
					parser.setInput(new ByteArrayInputStream(responseBytes), "UTF-8");
					int eventType = parser.getEventType();
					String text = null;
					String name = null;

					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();
							break;
						case XmlPullParser.END_TAG:
							name = null;
							break;
						case XmlPullParser.TEXT:
							// name holds the tag whose text is being read and is reset at each end
							// tag, so text between elements is ignored.
							if (!TextUtils.isEmpty(name)) {
								text = parser.getText();
								if ("status".equalsIgnoreCase(name)) {
									// Tags are handled in document order, so values placed before
									// a non-1 status are already stored when this returns.
									if (!"1".equalsIgnoreCase(text)) {
										// 请求不成功，直接返回
										return;
									}
								} else if ("configversion".equalsIgnoreCase(name)) {
									config.putInt("config_ver", Integer.parseInt(text));
								} else if ("imgpackage_stamp".equalsIgnoreCase(name)) {
									updateImgPackageStamp(Long.parseLong(text));
								} else if ("api_upgrade".equalsIgnoreCase(name)) {
									config.putString("upgrade_url", text);
								}  else if ("api_imgpackage".equalsIgnoreCase(name)) {
									config.putString("img_package_url", text);
								}
							}
							break;
						}
						eventType = parser.next();
					}
					Logger.log("Config", "update config successful");
				} catch (Exception e) {
				}
			}
		}

		private void updateImgPackageStamp(long newStamp) {
			// Only a changed stamp triggers a package info request; an equal stamp leaves
			// everything as it is.
			if(newStamp != ServerConfig.getPrefs().getImgPackageStamp()) {
				ServerConfig.getPrefs().setImgPackageStamp(newStamp);
				requestPackageUrl();
			}
		}

		@Override
		public void onData(byte[] data) {
			this.responseBytes = data;
		}

		@Override
		public void onResult(Object param) {

		}
		
	}
	
	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	public static interface UpdateListener {
		
		public void onConfigUpdated();
		
	}

}
