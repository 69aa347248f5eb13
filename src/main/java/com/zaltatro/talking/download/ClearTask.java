/*
 * Empties a DownloadManager's pending queue, then cancels every controller held in its task map
 * and clears the map. DownloadManager.cancelAll runs it on a new thread, so the caller never waits
 * on either lock.
 */
package com.zaltatro.talking.download;

import com.zaltatro.download.TaskController;

import java.util.Iterator;
import java.util.Set;

class ClearTask implements Runnable {
    final DownloadManager manager;
    ClearTask(DownloadManager manager) {
        this.manager = manager;
    }
    @Override
    public void run() {
        // The queue lock is released before the map lock is taken, so this task never holds both
        // at once.
        synchronized (manager.pendingQueue) {
            manager.pendingQueue.clear();
        }
        synchronized (manager.taskMap) {
            if (manager.taskMap != null) {
                // An exception from any cancel ends the loop before the clear and is caught and
                // dropped.
                try {
                    Set<String> keys = manager.taskMap.keySet();
                    Iterator<String> ite = keys.iterator();
                    while (ite.hasNext()) {
                        String key = ite.next();
                        TaskController controller = (TaskController) manager.taskMap.get(key);
                        controller.cancel();
                    }
                    manager.taskMap.clear();
                } catch (Exception e) {
                }
            }
        }
    }
}
