/*
 * Routes the app start: LaunchChecker decides whether the splash can be skipped, MainActivity or
 * SplashActivity is started, and this activity finishes so Back never returns to it.
 */
package com.zaltatro.talking;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.talking.common.BaseActivity;
import com.zaltatro.talking.module.launch.LaunchChecker;

public class EntryActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LaunchChecker checker = new LaunchChecker(EntryActivity.this);
		Intent intent = null;
		if (checker.canSkipSplash()) {
			intent = new Intent(getApplicationContext(), MainActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), SplashActivity.class);

		}
		startActivity(intent);
		finish();
	}

}
