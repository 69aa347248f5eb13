/*
 * Posts a status bar notification with a custom layout showing an icon, a title, a percentage and
 * a progress bar, and can remove it again. Every call uses notification id 0, so each showProgress
 * replaces the previous one and cancel removes it.
 */
package com.zaltatro.talking.module.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zaltatro.talking.R;
import com.zaltatro.talking.SplashActivity;

public class DownloadNotifier {
	
	
	public void showProgress(Context context, int icon, String title, int progress) {  
		
		// Kept in a field because cancel needs it; cancel does nothing until showProgress has run
		// once.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 

	    long when = System.currentTimeMillis();
	    Notification notification = new Notification(icon, "", when);
	    
		notification.flags = Notification.FLAG_NO_CLEAR;
	    
	    notification.flags = Notification.FLAG_ONGOING_EVENT;

	    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification);
	    
	    contentView.setImageViewResource(R.id.download_notification_icon, icon);
	    
	    contentView.setTextViewText(R.id.download_notification_title, title);  
	    contentView.setTextViewText(R.id.download_notification_progress, progress+"%");  
	    // The bar's maximum is 100, so progress is expected as a percentage: 45 shows as 45% with
	    // the bar just under half full.
	    contentView.setProgressBar(R.id.download_notification_progressbar, 100, progress, false);  
	    
	    
	    notification.contentView = contentView;  

	    Intent intent = new Intent();
	    intent.setClass(context, SplashActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
	    // Tapping the notification opens SplashActivity.
	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);  
	    notification.contentIntent = pendingIntent;
	    
	    notificationManager.notify(0, notification); 
	}
	
	public void cancel() {
		if (notificationManager != null) {  
            notificationManager.cancel(0);  
        } 
	}
	
	private NotificationManager notificationManager;
	
}
