/*
 * Checks the share flow through the stubbed share panel. WXEntryActivity must be exported and must
 * finish at once when opened with a callback intent. ShareListener, named in the intent's callback
 * extra, must turn each share result into exactly one toast. The ShareAllGird used here calls the
 * listener directly when the platform extra is set and otherwise shows its dialog; initSDK must
 * run first, or every share is reported as an error.
 */
package com.zaltatro.talking.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.onekeyshare.ShareAllGird;

import com.zaltatro.talking.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareListenerTest {

	@Test
	public void wechatCallbackIsTakenAndFinishes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent callback = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 2);
		// Only an exported activity can receive this callback from another app.
		assertTrue(app.getPackageManager().getActivityInfo(callback.getComponent(), 0).exported);
		assertTrue(Host.launch(callback).isFinishing());
	}

	/** Each result shows one toast with the platform's Chinese name; other names show as given. */
	@Test
	public void resultsToastOnceWithThePlatformsName() {
		Application app = RuntimeEnvironment.getApplication();
		AbstractWeibo.initSDK(app);
		// QZone is not in the panel's platform list, so its share reports an error, and the toast
		// shows the name as given.
		String[][] cases = { { "Wechat", "微信分享成功！" }, { "WechatMoments", "朋友圈分享成功！" },
				{ "SinaWeibo", "新浪微博分享成功！" }, { "TencentWeibo", "腾讯微博分享成功！" },
				{ "QZone", "QZone分享失败！" } };
		for (int i = 0; i < cases.length; i++) {
			share(app, cases[i][0]);
			// The count grows by exactly one per share, which proves that each result shows a
			// single toast.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(cases[i][1], ShadowToast.getTextOfLatestToast());
		}
		// Without a platform extra the panel dialog opens, and its negative button leads to
		// onCancel.
		share(app, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the work posted by the click run before the toasts are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cases.length + 1, ShadowToast.shownToastCount());
		assertEquals("取消分享！", ShadowToast.getTextOfLatestToast());
	}

	private static void share(Application app, String platform) {
		Intent intent = new Intent().putExtra("callback", ShareListener.class.getName());
		if (platform != null) {
			intent.putExtra("platform", platform);
		}
		new ShareAllGird(app).show(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
