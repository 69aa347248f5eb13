/*
 * App-side thread wrapping one TaskController. Its run blocks in start until the download
 * finishes, fails or stops, with retries included.
 */
package com.zaltatro.talking.download;

import com.zaltatro.download.TaskController;
import com.zaltatro.download.TaskListener;

/**
 * Runs one download on its own thread and ends when the download does. The listener is already on
 * the controller (DownloadManager.enqueue sets it).
 */
public class DownloadThread extends Thread {
    private final TaskController controller;

    public DownloadThread(TaskController controller, DownloadTask task, TaskListener listener) {
        super("download " + task.getName());
        this.controller = controller;
    }

    @Override
    public void run() {
        // This returns early if the thread is interrupted while waiting.
        controller.start();
    }
}
