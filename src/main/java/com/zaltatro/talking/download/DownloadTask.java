/*
 * Holds one download's URL, save path, file name, priority, name, size and headers, which
 * DownloadManager copies into a TaskController. Two tasks are equal when their URLs match ignoring
 * case, while the hash is the priority alone.
 */
package com.zaltatro.talking.download;

import java.util.HashMap;

public class DownloadTask {
    // 下载地址
    private String url;
    // 保存路径
    private String savePath;
    // 保存文件名称
    private String fileName;
    private int priority = 0;
    /**
     * 任务名称
     */
    private String name;
    /**
     * 大小
     */
    private long fileSize;
    /**
     * 头信息
     */
    private HashMap headers = new HashMap();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public HashMap getHeaders() {
        return headers;
    }

    @Override
    public int hashCode() {
        // 0 for every task built by DownloadManager.download, since that method sets priority 0.
        return priority;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if(obj instanceof DownloadTask) {
            DownloadTask task = (DownloadTask)obj;
            String urlx = task.getUrl();
            // A task whose URL is null equals nothing. If this task's own URL is null,
            // equalsIgnoreCase(null) returns false.
            if(null != urlx) {
                ret = urlx.equalsIgnoreCase(url);
            }
        } else {
            // Any other type, including null, falls to Object.equals, which is false here since
            // obj cannot be this.
            ret = super.equals(obj);
        }

        return ret;
    }
}
