/*
 * Extracts a zip archive into a directory entry by entry, reporting start, progress, error, cancel
 * and success through an optional UnzipListener. Progress measures how much of the compressed
 * archive file has been read, not bytes written. The cancelled flag, set through setCancelled, is
 * checked before each entry and between buffer reads, so extraction stops at the next check. Each
 * entry's path is resolved canonically and rejected if it falls outside the target directory.
 */
package com.zaltatro.talking.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    /**
     * 解压进度监听接口
     */
    public interface UnzipListener {

        /**
         * 开始解压
         */
        void onStart();

        /**
         * 更新解压进度
         *
         * @param progress 解压进度 0-100
         */
        void onProgress(int progress);

        /**
         * 解压出错
         */
        void onError(Exception e);

        /**
         * 解压成功
         */
        void onSuccess();

        /**
         * 解压被取消
         */
        void onCancel();
    }

    private boolean cancelled = false;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * 解压zip文件到指定目录
     *
     * @param zipFile  zip文件路径
     * @param dirPath  解压目录
     * @param listener 解压进度回调
     * @return 解压是否成功
     */
    public boolean unzip(String zipFile, String dirPath, UnzipListener listener) {
        if (listener != null) {
            listener.onStart();
        }

        // The trailing separator lets entry names be joined by plain string concatenation below.
        if (!dirPath.endsWith("/")) {
            dirPath = dirPath + "/";
        }

        FileInputStream is = null;
        ZipInputStream zis = null;
        OutputStream os = null;
        BufferedOutputStream bos = null;
        try {
            File d = new File(dirPath);
            // A plain file occupying the target path is removed so the directory can be created
            // there.
            if (d.exists() && !d.isDirectory()) {
                d.delete();
            }
            if (!d.exists()) {
                d.mkdirs();
            }

            is = new FileInputStream(zipFile);
            BufferedInputStream bis = new BufferedInputStream(is);
            zis = new ZipInputStream(bis);
            int unzipTotal = 0;
            int unzipCurrent = 0;
            int prePercent = -1;
            try {
                // For a freshly opened local file, available() reports the bytes readable without
                // blocking, normally the archive's length, and this serves as the progress
                // denominator.
                unzipTotal = is.available();
                Logger.log("111", "unzipTotal=" + unzipTotal);
            } catch (IOException e) {
                if (listener != null) {
                    listener.onError(e);
                }
                return false;
            }

            byte[] buf = new byte[32 * 1024];
            while (true) {
                ZipEntry entry = zis.getNextEntry();
                // A cancel during the last entry still ends in onCancel below.
                if (entry == null && !cancelled) {
                    break;
                }
                if (cancelled) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    return false;
                }

                String fileName = entry.getName();
                if (entry.isDirectory()) {
                    fileName = dirPath + fileName;
                    File dirfile = resolveInside(d, new File(fileName));
                    if (dirfile.exists() && dirfile.isDirectory()) {
                        continue;
                    }
                    if (dirfile.exists() && dirfile.isFile()) {
                        dirfile.delete();
                    }
                    dirfile.mkdirs();
                    continue;
                }

                fileName = dirPath + fileName;
                File unzipFile = resolveInside(d, new File(fileName));
                if (!unzipFile.getParentFile().exists()) {
                    unzipFile.getParentFile().mkdirs();
                }
                if (!unzipFile.exists()) {
                    unzipFile.createNewFile();
                }

                os = new FileOutputStream(unzipFile, false);
                bos = new BufferedOutputStream(os);

                int numread;
                while (!cancelled) {
                    numread = zis.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    // The zip file's bytes read so far, so the percent stays within the total.
                    unzipCurrent = (int) is.getChannel().position();
                    // Example: 500000 bytes read of a 2000000-byte archive gives 25; onProgress
                    // fires only when this whole percent differs from the last one sent.
                    int percent = (int) ((float) unzipCurrent / unzipTotal * 100);
                    if (prePercent != percent && listener != null) {
                        listener.onProgress(percent);
                        prePercent = percent;
                    }
                    bos.write(buf, 0, numread);
                }
                // Each entry's output is flushed and closed before the next entry is read; a
                // cancel mid-entry leaves the partly written file in place, and the outer loop
                // then reports onCancel.
                bos.flush();
                bos.close();
            }
        } catch (Exception e1) {
            if (listener != null) {
                listener.onError(e1);
            }
            return false;
        } finally {
            // finally runs on every exit, including the error and cancel returns, so
            // onProgress(100) is also sent after onError or onCancel.
            if (listener != null) {
                listener.onProgress(100);
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }

            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }

        if (listener != null) {
            listener.onSuccess();
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check;
     * a target equal to the base, or starting with the base plus a separator, passes, while
     * "/data/files2" against base "/data/files" is rejected because the separator is required. A
     * rejected entry throws IOException, which unzip reports through onError.
     */
    private static File resolveInside(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath)
                && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + target.getPath());
        }
        return target;
    }
}
