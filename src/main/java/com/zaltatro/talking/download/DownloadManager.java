/*
 * Runs downloads keyed by URL, each on its own DownloadThread, and tracks the live ones in
 * taskMap, whose entries are all that isDownloading and getProgress look at. enqueue builds a
 * TaskController with the database retry policy and a NetworkConfig, claims the URL in the map,
 * wraps the caller's listener in a DownloadTaskListener and starts the thread. That listener
 * removes the entry when the task ends or fails, while cancel and cancelAll remove and cancel
 * controllers themselves. Both collections are locked on their own instances, and ClearTask
 * reaches them directly.
 */
package com.zaltatro.talking.download;

import com.zaltatro.download.DownloadItem;
import com.zaltatro.download.DownloadLog;
import com.zaltatro.download.TaskController;
import com.zaltatro.download.TaskListener;
import com.zaltatro.talking.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadManager {

    HashMap taskMap = new HashMap();
    Queue pendingQueue = new LinkedList();
    /**
     * One retry policy instance is shared by every controller this manager creates.
     */
    private DbRetryPolicy dao = new DbRetryPolicy();

    public DownloadManager() {
        // Sends the download library's logging to the app logger. Each new manager sets it again.
        DownloadLog.setLogger(Logger.getInstance());
    }

    public boolean download(String url, String savePath, TaskListener listener) {
        DownloadTask task = new DownloadTask();
        task.setUrl(url);
        task.setPriority(0);
        task.setName(url);
        task.setSavePath(savePath);
        // The file name is the text after the last '/', so "/sdcard/a/b.mp3" gives "b.mp3". With
        // no slash, lastIndexOf is -1 and the whole path is used.
        task.setFileName(savePath.substring(savePath.lastIndexOf("/") + 1));

        return enqueue(task, listener);
    }

    /**
     * Returns true, and the download runs on its own thread; false, starting nothing, while the
     * URL is still downloading.
     */
    public boolean enqueue(DownloadTask task, TaskListener listener) {
        // The controller is built and initialised before the duplicate check, so a rejected call
        // still runs init.
        TaskController controller = createTask(task);
        String key = task.getUrl();
        synchronized (taskMap) {
            // The check and the put share one lock, so two callers with the same URL cannot both
            // start a thread.
            if (taskMap.containsKey(key)) {
                return false;
            }
            taskMap.put(key, controller);
        }

        DownloadTaskListener taskListener = new DownloadTaskListener(this);
        if (null != listener) {
            taskListener.setCallback(listener);
        }
        // The listener is attached before the thread starts, so the first event already goes
        // through it.
        controller.setListener(taskListener);

        startTask(controller, task, taskListener);
        return true;
    }

    /**
     * Called by DownloadTaskListener when a task ends or fails. It removes the entry without
     * cancelling anything.
     */
    void removeTask(String url) {
        synchronized (taskMap) {
            taskMap.remove(url);
        }
    }

    public void cancel(String url) {
        synchronized (taskMap) {
            // Removal and cancel happen under the map lock. An unknown URL is ignored.
            TaskController controller = (TaskController) taskMap.remove(url);
            if(null != controller) {
                controller.cancel();
            }
        }
    }

    public boolean isDownloading(String url) {
        synchronized (taskMap) {
            return taskMap.containsKey(url);
        }
    }

    public void startTask(TaskController ctx, DownloadTask task, TaskListener listener) {
        final DownloadThread thread = new DownloadThread(ctx, task, listener);
        thread.start();
    }

    public int getProgress(String url) {
        synchronized (taskMap) {
            if (taskMap.containsKey(url)) {
                int progress = 0;

                TaskController controller = (TaskController) taskMap.get(url);
                DownloadItem downloadItem = controller.getItem();
                long completedBytes = downloadItem.getHaveRead();
                long totalBytes = downloadItem.getFileSize();
                if (totalBytes > 0L) {
                    // Float division, then truncation. For example, 1500 of 4000 bytes gives 37.5,
                    // cast to 37, then clamped to 0..100. A size of 0 or below reports 0.
                    progress = (int) ((float) completedBytes / totalBytes * 100f);
                    if (progress < 0) {
                        progress = 0;
                    }
                    if (progress > 100) {
                        progress = 100;
                    }
                }

                return progress;
            }
            else {
                return 0;
            }
        }
    }

    public void cancelAll() {
        // Returns before any controller is cancelled. isDownloading can still report true until
        // ClearTask has run.
        Thread thread = new Thread(new ClearTask(this));
        thread.start();
    }

    private TaskController createTask(DownloadTask downloadTask) {
        int priority = downloadTask.getPriority();
        String url = downloadTask.getUrl();
        String name = downloadTask.getName();
        String path = downloadTask.getSavePath();
        String fileName = downloadTask.getFileName();
        long fileSize = downloadTask.getFileSize();
        HashMap headers = downloadTask.getHeaders();
        TaskController controller = new TaskController(name, path, fileName, fileSize, url);
        controller.setRetryPolicy(dao);
        // NetworkConfig reads the network state each time it is asked, so chunk size and retry
        // follow the connection at that moment.
        controller.setConfig(new NetworkConfig(downloadTask));
        controller.init();
        // Priority is copied onto the item only after init has created it.
        controller.getItem().setPriority(priority);
        return controller;
    }
}
