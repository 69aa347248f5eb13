/*
 * Sends a GET with the app id, pid, version code and channel, with retries turned off. The
 * response handler stores the body from onData, parseResponse fills an UpdateInfo from that JSON,
 * and the info goes to the listener. On an empty body, a status of 0 or bad JSON, the info is
 * passed on with a null version. UpdateCallback reads that as up to date. If execute throws,
 * checkUpdate returns and the listener is never called.
 */
package com.zaltatro.talking.module.update;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.talking.http.BaseRequest;
import com.zaltatro.talking.http.HttpClientHelper;
import com.zaltatro.talking.http.ResponseCallback;
import com.zaltatro.talking.prefs.ServerConfig;
import com.zaltatro.talking.util.AppUtils;
import com.zaltatro.talking.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

	private UpdateListener listener;

	public void checkUpdate(Context ctx) {
		// Hashtable rejects null values, so each AppUtils getter below has to return a non-null
		// value or put throws.
		Hashtable params = new Hashtable(3);

		params.put("appid", AppUtils.getAppId(ctx));
		params.put("pid", AppUtils.getPid(ctx));
		params.put("version", AppUtils.getVersionCode(ctx));
		params.put("channel", AppUtils.getChannel(ctx));
		
		BaseRequest request = new UpdateRequest(params);
		UpdateInfo info = new UpdateInfo();

		ResponseCallback handler = new UpdateResponseHandler();

		// The parse below reads the body kept by onData, so it depends on execute having delivered
		// the data before it returns.
		try {
			HttpClientHelper helper = HttpClientHelper.newInstance();
			helper.setRetryEnabled(false);
			helper.execute(request, handler);
		} catch (Exception e) {
			return;
		}
		// parse the received body into info
		handler.onResult(info);
		// With no listener set, the parsed info is dropped.
		if (listener != null) {
			listener.onResult(info);
		}
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	private class UpdateResponseHandler implements ResponseCallback {
		/**
		 * Written by onData and read by parseResponse; it stays null if no data arrives.
		 */
		private String body;

		@Override
		public void onResult(Object response) {
			parseResponse((UpdateInfo) response);
		}

		public void parseResponse(UpdateInfo info) {
			// An empty or missing body leaves every field of info null.
			if (info == null || TextUtils.isEmpty(body)) {
				return;
			}
			try {
				JSONObject json = new JSONObject(body);
				int status = json.getInt("status");
				// Status 0 is an error reply: the error text is only logged and info is left
				// empty.
				if (status == 0) {

					try {
						String error = json.getString("error");
						// Encodes the text with the platform charset and decodes it again as UTF-8
						// before logging.
						Logger.log("xhc", new String(error.getBytes(), "utf-8"));
					} catch (Exception e1) {

						e1.printStackTrace();
					}
				} else {
					// All four fields are read before any setter runs, so a missing field throws
					// JSONException and leaves info untouched.
					int version = json.getInt("version");
					String content = json.getString("content");
					String url = json.getString("url");
					// Any nonzero is_force value means forced.
					boolean force = json.getInt("is_force") != 0;

					info.setContent(content);
					info.setUrl(url);
					info.setVersion(String.valueOf(version));
					info.setForced(force);

				}

			} catch (JSONException e) {

			}
		}

		@Override
		public void onData(byte[] data) {
			try {
				// The body is decoded as UTF-8.
				body = new String(data, "utf-8");
				Logger.log("xhc", body);
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}
	}

	public interface UpdateListener {
		void onResult(UpdateInfo info);
	}

	/**
	 * Plain holder for one reply; the version is kept as a string and converted back to an int by
	 * UpdateCallback.
	 */
	public class UpdateInfo {

		private String version;
		private boolean forced;
		private String content;
		private String url;

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public boolean isForced() {
			return forced;
		}

		public void setForced(boolean forced) {
			this.forced = forced;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}

	private class UpdateRequest extends BaseRequest {

		public UpdateRequest(Hashtable params) {
			super.setParams(params);
		}

		@Override
		public String getMethod() {
			return "GET";
		}

		@Override
		public String getUrl() {
			// The endpoint comes from the server config rather than being fixed here.
			return ServerConfig.getPrefs().getUpgradeUrl();
		}

		@Override
		public HttpEntity getBody() {

			return null;
		}

		// builds "/key=value&key=value..." from the request params
		@Override
		public String getQueryString() {
			if (params == null || params.size() < 0) {
				return "";
			}

			StringBuilder sb = new StringBuilder();

			sb.append("/");
			Set<String> keys = (Set<String>) params.keySet();

			// Hashtable keys come out in hash order, so the order of the parameters in the string
			// is not fixed.
			for (String key : keys) {
				sb.append(key).append("=").append(params.get(key)).append("&");
			}
			// Drops the trailing '&', so {appid=5, pid=3} gives "/appid=5&pid=3" or
			// "/pid=3&appid=5".
			sb.deleteCharAt(sb.length() - 1);

			return sb.toString();
		}

	}

}
