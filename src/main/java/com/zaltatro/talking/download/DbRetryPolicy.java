package com.zaltatro.talking.download;

import com.zaltatro.download.DefaultRetryPolicy;
import com.zaltatro.download.DownloadItem;

import java.util.List;

/**
 * Each hook passes its arguments to the DownloadDao singleton and returns that result.
 */
public class DbRetryPolicy extends DefaultRetryPolicy {

    @Override
    public long getRetryDelay(DownloadItem item) {
        // The delay returned is the id produced by insert2.
        long id = com.zaltatro.talking.db.DownloadDao.getInstance().insert2(item);
        return id;
    }

    @Override
    public boolean shouldRetry(DownloadItem item) {
        long count = com.zaltatro.talking.db.DownloadDao.getInstance().updateByKey(item, item.getUrl());
        // True when the update by URL touched at least one row.
        return count > 0;
    }

    @Override
    public List resolveHosts(String hostname, String[] hosts) {
        List items = com.zaltatro.talking.db.DownloadDao.getInstance().queryDownloads(hostname, hosts, null);
        return items;
    }
}
