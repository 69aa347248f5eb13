/*
 * Static client-side gateway to DownloadService. bind starts the service and binds to it, and the
 * binder handed to the connection callback becomes the shared IDownloadService that every other
 * call uses. Until that callback arrives, or after unbind or a disconnect, download and
 * isDownloading return false, getProgress returns 0 and cancel does nothing. One connection is
 * held at a time.
 */
package com.zaltatro.talking.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.download.TaskListener;

public class DownloadHelper {
    private static IDownloadService service;
    private static ServiceConnectionImpl connection = null;

    public static boolean bind(Context context) {
        boolean ret = true;
        // Already connected, so nothing is redone and true is returned.
        if(null != service) {
            return ret;
        }

        Intent intent = new Intent(context, DownloadService.class);
        // bindService below passes flags 0, which does not create the service, so this
        // startService call is what brings it up.
        context.startService(intent);

        // A bind still waiting for its callback is released before the new one.
        unbind(context);
        connection = new ServiceConnectionImpl();
        intent = new Intent();
        intent.setClass(context, DownloadService.class);
        // The result only says whether the bind request was accepted. service stays null until
        // onServiceConnected runs later, so calls made right after bind still see an unbound
        // helper.
        ret = context.bindService(intent, connection, 0);

        return ret;
    }

    public static void unbind(Context context) {
        service = null;
        if (connection != null) {
            try {
                // Any exception here is dropped so that connection is still reset to null.
                context.unbindService(connection);
            } catch(Exception e){}
            connection = null;
        }
    }

    private static boolean isBound() {
        return service != null;
    }

    public static boolean download(String url, String filePath, TaskListener listener) {
        return isBound() ? service.download(url, filePath, listener) : false;
    }

    public static void cancel(String url) {
        if(isBound()) {
            service.cancel(url);
        }
    }

    public static boolean isDownloading(String url) {
        return isBound() ? service.isDownloading(url) : false;
    }

    public static int getProgress(String url) {
        return isBound() ? service.getProgress(url) : 0;
    }

    private static class ServiceConnectionImpl implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works because DownloadService.onBind returns its own DownloadBinder, which
            // implements IDownloadService.
            service = (IDownloadService) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

    }
}
