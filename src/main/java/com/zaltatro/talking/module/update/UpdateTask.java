/*
 * Runs an update check meant for a background thread. run creates a handler on the main looper and
 * then starts the checker. The checker's callback fills url and content and posts message 0 or 1.
 * The handler then shows a confirm dialog with the notes, or a toast saying the app is already
 * current. UpdateCallback and UpdateDialogListener share the package-visible fields.
 */
package com.zaltatro.talking.module.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zaltatro.talking.R;
import com.zaltatro.talking.module.download.DownloadNotifier;
import com.zaltatro.talking.popup.ConfirmDialog;

public class UpdateTask implements Runnable {
	Context context;

	Handler handler;

	String url;
	String content;	
	private DownloadNotifier notifier;

	public UpdateTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Must be created before startCheck, because UpdateCallback sends its result through this
		// handler.
		handler = new UpdateHandler(context.getMainLooper());
		notifier = new DownloadNotifier();
		startCheck();
	}

	private void startCheck() {
		UpdateChecker checker = new UpdateChecker();
		checker.setListener(new UpdateCallback(this));
		checker.checkUpdate(context);
	}

	class UpdateHandler extends Handler {

		final UpdateTask task = UpdateTask.this;

		public UpdateHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The cast means the task has to be built with an Activity context, as
				// PreferencesActivity does.
				ConfirmDialog dialog = new ConfirmDialog((Activity) context,
						context.getString(R.string.find_update), task.content);
				dialog.setCallback(new UpdateDialogListener(this));
				break;
			case 1:
				Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}
	}

}
