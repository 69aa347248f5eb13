/*
 * Download settings handed to each TaskController. Thread count, timeout, resumability, mobile use
 * and concurrency are fixed values, while the other answers are read from the device's network on
 * every call. getNetworkType maps NetworkUtils' type string to NetworkType, and getChunkSize picks
 * the smaller chunk when that type is 2G. Auto-retry and the enabled state also come from
 * NetworkUtils, using the application context.
 */
package com.zaltatro.talking.download;

import com.zaltatro.download.DefaultDownloadConfig;
import com.zaltatro.download.NetworkType;
import com.zaltatro.talking.app.TalkingApplication;
import com.zaltatro.talking.util.NetworkUtils;

public class NetworkConfig extends DefaultDownloadConfig {
    // 最大线程数
    private  final int threadCount = 2;
    // 分块大小
    private  final int chunk = 32 * 1024;
    // 慢网络分块大小
    private  final int slowNetworkChunk = 8 * 1024;
    // 超时
    private final long timeoutMillis = 1000L;
    // 支持断点续传
    private final boolean resumable = true;
    private final boolean mobileAllowed = false;
    // 并行下载个数
    private final int concurrency = 2;
    private DownloadTask task;

    public NetworkConfig(DownloadTask task) {
        this.task = task;
    }

    @Override
    public NetworkType getNetworkType() {
        String type = NetworkUtils.getNetworkType(TalkingApplication.getContext());

        // Matching is exact and case-sensitive. Any other string, or null, gives UNKNOWN.
        if("wifi".equals(type)) {
            return NetworkType.WIFI;
        }
        else if("3G".equals(type)) {
            return NetworkType.G3;
        }
        else if("2G".equals(type)) {
            return NetworkType.G2;
        }
        else if("4G".equals(type)) {
            return NetworkType.G4;
        }

        return NetworkType.UNKNOWN;
    }

    @Override
    public int getChunkSize() {
        // 8192 bytes on 2G and 32768 otherwise, including UNKNOWN. Because the network is queried
        // on every call, the size changes when the connection does.
        return isSlowNetwork() ? slowNetworkChunk : chunk;
    }

    @Override
    public int getThreadCount() {
        return threadCount;
    }

    @Override
    public boolean isAutoRetry() {
        // Auto-retry is on only while NetworkUtils reports cmwap.
        return NetworkUtils.isCmwap(TalkingApplication.getContext());
    }

    @Override
    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    @Override
    public boolean isResumable() {
        return resumable;
    }

    @Override
    public boolean isMobileAllowed() {
        return mobileAllowed;
    }

    @Override
    public int getConcurrency() {
        return concurrency;
    }

    @Override
    public boolean isEnabled() {
        return NetworkUtils.isNetworkAvailable(TalkingApplication.getContext());
    }

    private boolean isSlowNetwork() {
        return getNetworkType() == NetworkType.G2;
    }
}
