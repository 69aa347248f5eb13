/*
 * Builds each app file and directory path as a constant under the external storage root, computed
 * once when the class loads, and reports whether that storage is mounted and how many megabytes
 * are free on it.
 */
package com.zaltatro.talking.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 统一管理所有文件路径
 */
public class StoragePaths {

    public static final String externalDir = Environment.getExternalStorageDirectory().toString();
    public static final String appDir = externalDir + "/Android/data/com.zaltatro.talking/files";
    /**
     * 动画压缩包解压到目录
     */
    public static final String animationsDir = appDir + "/animations/";
    /**
     * 动画压缩包解压缓存临时目录，解压成功后删除此目录
     */
    public static final String unzipDir = appDir + "/.unzip";
    /**
     * 更新下载目录
     */
    public static final String downloadDir = appDir + "/.download";
    /**
     * 动画压缩包文件路径
     */
    public static final String talkingZipFile = appDir + "/talking.zip";
    /**
     * 日志目录
     */
    public static final String logDir = appDir + "/.log";
    /**
     * 日志文件路径
     */
    public static final String logFilePath = logDir + "/log.txt";
    /**
     * 软件更新apk下载到本地的路径
     */
    public static final String talkingApkFile = appDir + "/talking.apk";


    public static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * 存储空间是否足够
     *
     * @param needMbSpace 需要的存储空间大小(M为单位)
     */
    public static boolean hasEnoughSpace(int needMbSpace) {
        // When StatFs fails, space is assumed to be enough and true is returned.
        try {
            return getAvailableSpaceMb() >= needMbSpace;
        } catch (Exception e) {
        }
        return true;
    }
    /**
     * 获取可用存储空间
     *
     * @return 存储空间大小(M为单位)
     */
    public static long getAvailableSpaceMb() {
        StatFs sf = new StatFs(externalDir);
        // The long cast comes before the multiply so large volumes do not overflow int; for
        // example 4096-byte blocks times 262144 free blocks is 1073741824 bytes, or 1024 MB after
        // integer division.
        return ((long) sf.getBlockSize()) * sf.getAvailableBlocks()/(1024l * 1024l);
    }

}
