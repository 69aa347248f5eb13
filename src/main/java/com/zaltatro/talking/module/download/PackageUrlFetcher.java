/*
 * Fetches the animation package's URL, size and hash. fetch sends a GET with app and screen
 * parameters to the stored image package URL, and PackageInfoParser reads the JSON reply into a
 * PackageInfo. The result, or an error string, then goes to the FetchCallback. Everything runs
 * synchronously on the calling thread, and setCallback must be called before fetch because
 * callback is used without a null check.
 */
package com.zaltatro.talking.module.download;

import android.text.TextUtils;

import com.zaltatro.talking.http.BaseRequest;
import com.zaltatro.talking.http.HttpClientHelper;
import com.zaltatro.talking.http.ResponseCallback;
import com.zaltatro.talking.prefs.ServerConfig;
import com.zaltatro.talking.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class PackageUrlFetcher {

	private FetchCallback callback;

	public void fetch(int appId, int pid, int version, int channel, int width, int height) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("appid", appId);
		params.put("pid", pid);
		params.put("version", version);
		params.put("channel", channel);
		params.put("w", width);
		params.put("h", height);
		PackageInfo info = new PackageInfo();
		BaseRequest request = new PackageInfoRequest();
		request.setParams(params);
		ResponseCallback responseParser = new PackageInfoParser();
		HttpClientHelper httpClient = HttpClientHelper.newInstance();
		try {
			httpClient.execute(request, responseParser);
			// onResult is used to pass in the PackageInfo to fill, relying on onData having stored
			// the body during execute.
			responseParser.onResult(info);
		} catch (Exception e) {
			Logger.log("获取图片包地址网络出错");
			info.setError(e.toString());
		}

		// An empty URL means failure; the error is null when the reply body was empty.
		if(TextUtils.isEmpty(info.getUrl())) {
			callback.onError(info.getError());
		} else {
			if(Logger.isDebug()) {
				info.setUrl("http://192.168.0.51/files/animations.zip");
			}
			// The hash is stored only after the callback returns, so the callback can still
			// compare against the previous one.
			callback.onPackageInfo(info);
			ServerConfig.getPrefs().setImgPackageHash(info.getHash());
		}
	}
	
	public static interface FetchCallback {
		
		void onPackageInfo(PackageInfo info);
		
		void onError(String error);
		
	}

	private class PackageInfoRequest extends BaseRequest {
		@Override
		public HttpEntity getBody() {
			return null;
		}

		@Override
		public String getUrl() {
			return ServerConfig.getPrefs().getImgPackageUrl();
		}

		@Override
		public String getMethod() {
			return "GET";
		}
	}

	private class PackageInfoParser implements ResponseCallback {
		
		private String body;

		@Override
		public void onData(byte[] data) {
			// An empty or missing body leaves body null, and parse then leaves info untouched.
			if (data != null && data.length > 0) {
				try {
					body = new String(data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
		}

		@Override
		public void onResult(Object result) {
			parse((PackageInfo) result);
		}

		public void parse(PackageInfo info) {
			if(info != null && !TextUtils.isEmpty(body)) {
				JSONObject asJson;
				try {
					asJson = new JSONObject(body);
					// Only status 1 counts as success. A missing url, filesize or hash key throws
					// into the catch below, so a url set just before is reset to null.
					if ("1".equalsIgnoreCase(asJson.getString("status"))) {
						info.setUrl(asJson.getString("url"));
						info.setFileSize(asJson.getInt("filesize"));
						info.setHash(asJson.getString("hash"));
					} else {
						info.setError(asJson.getString("error"));
					}
				} catch (Exception e) {
					// A malformed answer is no package info.
					info.setUrl(null);
					info.setError(e.toString());
				}
			}
		}
		
	}
	
	/**
	 * Mutable result holder: url and error stay null and fileSize stays 0 until the parser or
	 * fetch sets them.
	 */
	public class PackageInfo {
		
		String url;
		String error;
		int fileSize;
		String hash;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public int getFileSize() {
			return fileSize;
		}

		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}

		public String getHash() {
			return hash;
		}

		public void setHash(String hash) {
			this.hash = hash;
		}
		
	}

	public void setCallback(FetchCallback callback) {
		this.callback = callback;
	}

}
