/*
 * Loads two native libraries when the class is loaded. On creation it stores the application
 * context and thread statically, prepares storage, binds DownloadHelper and initialises
 * DeviceOrientation. On the first launch recorded in AppPreferences it clears that flag and calls
 * AppUtils.createShortcut for EntryActivity. showToast posts text to a MainHandler, which reads
 * the stored context.
 */
package com.zaltatro.talking.app;

import android.content.Context;
import android.os.Handler;

import com.device.orientation.sdk.DeviceOrientation;
import com.zaltatro.talking.EntryActivity;
import com.zaltatro.talking.download.DownloadHelper;
import com.zaltatro.talking.prefs.AppPreferences;
import com.zaltatro.talking.util.AppUtils;
import com.zaltatro.talking.util.StorageInitializer;

public class TalkingApplication extends GlobalApplication {
    static {
        System.loadLibrary("soundtouch");
        System.loadLibrary("soundstretch");
    }
    static Context context;
    private static Thread mainThread;
    /**
     * Created by the static initializer with no Looper argument, so it uses the Looper of the
     * thread that loads this class.
     */
    private static Handler handler=new MainHandler();
    private boolean firstLaunch=true;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mainThread = Thread.currentThread();
        StorageInitializer.ensureStorageDirs();
        DownloadHelper.bind(context);
        DeviceOrientation.getInstance().init(this);
        firstLaunch=AppPreferences.getPrefs().isNewInstall();
        if (firstLaunch){
            // The flag is cleared before the shortcut call, so the shortcut is requested only on
            // the launch that found it set.
            AppPreferences.getPrefs().setNewInstall(false);
            AppUtils.createShortcut(this,
                    EntryActivity.class.getName());
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * MainHandler reads the context set in onCreate, so a toast handled before onCreate has no
     * context.
     */
    public static void showToast(String text){
        handler.sendMessage(handler.obtainMessage(MainHandler.TOAST_SHOW, text));
    }

}
