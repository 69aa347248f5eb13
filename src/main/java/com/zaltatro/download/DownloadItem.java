/*
 * Plain holder of one download's fields, shared by the controller, its worker and the stored
 * record. TaskController.init fills it from its constructor arguments and any stored record.
 * DownloadWorker updates size, haveRead and state as it runs, and RetryPolicy.update writes the
 * whole item back. The two size fields are volatile, so changes made on the worker thread are seen
 * by threads that read them.
 */
package com.zaltatro.download;

/**
 * One download and its stored record (see DownloadDao). haveRead is the downloaded size: the bytes
 * on disk from the file's start. The key is the URL.
 */
public class DownloadItem {

	/**
	 * Row id, taken from RetryPolicy.insert or from the stored record found by
	 * TaskController.init. It stays 0 when neither runs.
	 */
	private long id;
	/** 任务唯一索引 **/
	private String key;
	private String url;
	private String name;
	/** 保存的完整路径 **/
	private String filePath;
	private String fileName;
	/** 文件总大小, 未知时为0 **/
	private volatile long fileSize;
	/** 已下载大小 **/
	private volatile long haveRead;
	private String mimeType;
	/** 3 下载中, 4 停止, 5 完成 **/
	private int state;
	private int classId;
	private int priority;
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	private String ext5;
	/**
	 * One tracker per item, kept across workers. DownloadWorker.run calls its start before every
	 * transfer, which resets its counts.
	 */
	private final ProgressTracker progressTracker = new ProgressTracker();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * A value of 0 or less means unknown. DownloadWorker fills it from the response's size or, at
	 * the end, from haveRead.
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * When resuming, DownloadWorker.run trusts this only up to the file's real length on disk.
	 */
	public long getHaveRead() {
		return haveRead;
	}

	public void setHaveRead(long haveRead) {
		this.haveRead = haveRead;
	}

	public void addDownloadedSize(long size) {
		haveRead += size;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getExt5() {
		return ext5;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	ProgressTracker getProgressTracker() {
		return progressTracker;
	}
}
