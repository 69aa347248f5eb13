package com.zaltatro.talking.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service base with no binding: onBind returns null, so clients cannot bind to it.
 */
public class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
