/*
 * Holds plain transfer figures: bytes done, total bytes, block count, and a last-update time. Each
 * has a setter; there are no checks that keep the values consistent with one another.
 */
package com.zaltatro.download;

class TransferStats {
	/** 最后更新时间 **/
	private long lastUpdate;
	/** 已下载大小 **/
	private long bytesDone;
	/** 需要下载的总大小 **/
	private long bytesTotal;
	/** 下载块数量 **/
	private int blockCount;

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public long getBytesDone() {
		return bytesDone;
	}

	public void setBytesDone(long bytesDone) {
		this.bytesDone = bytesDone;
	}

	public long getBytesTotal() {
		return bytesTotal;
	}

	public void setBytesTotal(long bytesTotal) {
		this.bytesTotal = bytesTotal;
	}

	public int getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
	}
}
