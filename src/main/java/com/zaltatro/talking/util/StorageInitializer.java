/*
 * Creates the app, log and animations directories on external storage when it is mounted, skipping
 * any that FeatureChecker reports as existing.
 */
package com.zaltatro.talking.util;

/**
 * 创建存储目录
 */
public class StorageInitializer {

    public static void ensureStorageDirs() {
        if (!StoragePaths.isStorageMounted()) {
            return;
        }
        ensureDir(StoragePaths.appDir);
        ensureDir(StoragePaths.logDir);
        ensureDir(StoragePaths.animationsDir);
    }

    private static void ensureDir(String path) {
        if (!FeatureChecker.exists(path)) {
            FeatureChecker.create(path, 0);
        }
    }
}
