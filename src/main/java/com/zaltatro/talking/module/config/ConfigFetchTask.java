/*
 * Runnable that performs one config request on a background thread, sending the app identifiers as
 * parameters and handing the raw response to ConfigUpdater's parser.
 */
package com.zaltatro.talking.module.config;

import com.zaltatro.talking.http.HttpClientHelper;

import java.util.Hashtable;

class ConfigFetchTask implements Runnable {

		ConfigFetchTask(ConfigUpdater owner, int appId, int pid, int version, int channel, int configVersion) {
			this.owner = owner;
			this.appId = appId;
			this.pid = pid;
			this.version = version;
			this.channel = channel;
			this.configVersion = configVersion;
		}

		@Override
		public void run() {
			// The static flag keeps startUpdate from launching a second fetch; finally clears it
			// even when the request throws.
			owner.fetching = true;
			try {
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("appid", appId);
				params.put("pid", pid);
				params.put("version", version);
				params.put("channel", channel);
				params.put("configversion", configVersion);
				ConfigUpdater.ConfigRequest request = owner.new ConfigRequest();
				ConfigUpdater.ConfigResponseHandler callback = owner.new ConfigResponseHandler();
				request.setParams(params);
				HttpClientHelper httpClient = HttpClientHelper.newInstance();
				httpClient.execute(request, callback);
				// parseConfig reads the bytes that onData stored, so it must follow execute; any
				// exception here is swallowed.
				callback.parseConfig();
			} catch (Exception e) {
			} finally {
				owner.fetching = false;
			}
		}

		final ConfigUpdater owner;
		private final int appId;
		private final int pid;
		private final int version;
		private final int channel;
		private final int configVersion;
}
