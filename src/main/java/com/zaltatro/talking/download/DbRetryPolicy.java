/*
 * Stores download records for the download library through the DownloadDao singleton. Updates
 * match rows on the item's URL and count as done when at least one row changed, and queries pass
 * the selection through with no ordering.
 */
package com.zaltatro.talking.download;

import com.zaltatro.download.DefaultRetryPolicy;
import com.zaltatro.download.DownloadItem;
import com.zaltatro.talking.db.DownloadDao;

import java.util.List;

public class DbRetryPolicy extends DefaultRetryPolicy {

    @Override
    public long insert(DownloadItem item) {
        return DownloadDao.getInstance().insert(item);
    }

    @Override
    public boolean update(DownloadItem item) {
        return DownloadDao.getInstance().updateByKey(item, item.getUrl()) > 0;
    }

    @Override
    public List query(String selection, String[] selectionArgs) {
        return DownloadDao.getInstance().queryDownloads(selection, selectionArgs, null);
    }
}
