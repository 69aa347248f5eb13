/*
 * Holds process-wide download options in one lazily created instance. Other classes read it:
 * DownloadThread asks it for the auto-retry flag when building a fetcher, and asks isReady before
 * deciding whether to resume or wait for the network. Every field starts at its Java default (0,
 * false or null) until a setter runs, since the constructor assigns nothing.
 */
package com.zaltatro.download;

final class DownloadSettings {

	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static DownloadSettings instance;
	/** 每个下载工作线程下载的内容长度 **/
	private int bufferSize;
	/** 同时运行的线程数量 **/
	private int threadCount;
	/** 是否允许移动网络下载 **/
	private boolean allowMobile;
	/** 出错自动重试 **/
	private boolean autoRetry;
	/** 是否可以中断(断点续转) **/
	private boolean resumable;
	private NetworkType networkType;
	/** 重试延迟(毫秒) **/
	private long delayMillis;
	/** 最多重试次数 **/
	private int maxRetries;
	/** 下载配置信息 **/
	private DownloadConfig config;

	private DownloadSettings() {

	}

	/**
	 * The method is synchronized, so two threads calling it first at the same moment still get a
	 * single instance.
	 */
	public synchronized static DownloadSettings getInstance() {
		if (instance == null) instance = new DownloadSettings();
		return instance;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public boolean isAllowMobile() {
		return allowMobile;
	}

	public void setAllowMobile(boolean allowMobile) {
		this.allowMobile = allowMobile;
	}

	public boolean isResumable() {
		return resumable;
	}

	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	public NetworkType getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	public boolean isAutoRetry() {
		return autoRetry;
	}

	public void setAutoRetry(boolean autoRetry) {
		this.autoRetry = autoRetry;
	}

	public void setDelayMillis(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	public long getDelayMillis() {
		return delayMillis;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public boolean isReady() {
		// With no config set, this reports ready. Otherwise it defers to config.isEnabled(), which
		// DefaultDownloadConfig always answers true.
		return config != null ? config.isEnabled() : true;
	}

	public void setConfig(DownloadConfig config) {
		this.config = config;
	}
}
