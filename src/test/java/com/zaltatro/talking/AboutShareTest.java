/*
 * Robolectric tests of the main screen's info and share buttons, driven by real clicks. Info opens
 * the about screen, and playback stops and restarts around it. Share opens a chooser dialog,
 * reports the chosen service by toast and log, and ignores a repeat click within a second. Closing
 * the screen also closes the dialog, stops the share library and kills the process.
 */
package com.zaltatro.talking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;

import com.zaltatro.talking.player.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AboutShareTest {

	/** The main screen over the unpacked picture package, started as Host.launch does, kept for its lifecycle. */
	private static ActivityController<MainActivity> main() {
		Host.installPackage();
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
	}

	private static Playlist playing(MainActivity main) {
		// Reads the player's private renderer and its currentItem by reflection. Null means
		// nothing is playing.
		Object renderer = ReflectionHelpers.getField(main.sceneAdapter.getPlayer(), "renderer");
		return ReflectionHelpers.getField(renderer, "currentItem");
	}

	@Test
	public void infoOpensAboutFullScreenAndCloseRestartsPlayback() throws Exception {
		ActivityController<MainActivity> controller = main();
		MainActivity main = controller.get();
		main.findViewById(R.id.info_btn).performClick();
		// Peeking keeps the intent for launching and for receiveResult. The get below consumes it
		// and checks for request code 0.
		Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(0, shadowOf(main).getNextStartedActivityForResult().requestCode);
		controller.pause().stop();
		// Stopping the main screen clears what is playing.
		assertNull(playing(main));

		Activity about = Host.launch(request);
		assertTrue(about instanceof AboutActivity);
		WindowManager.LayoutParams lp = about.getWindow().getAttributes();
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
		WebView page = (WebView) about.findViewById(R.id.about);
		assertEquals("file:///android_asset/info/about-zh-rCN.html", shadowOf(page).getLastLoadedUrl());
		// Opening the asset proves the loaded page exists, since open throws when it does not.
		about.getAssets().open("info/about-zh-rCN.html").close();
		assertEquals(Color.TRANSPARENT, shadowOf(page).getBackgroundColor());
		// The page is transparent over a parent that has its own background.
		assertNotNull(((ViewGroup) page.getParent()).getBackground());

		about.findViewById(R.id.closebutton).performClick();
		assertTrue(about.isFinishing());
		// Robolectric does not pass results between activities, so the test delivers the cancel
		// result itself.
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		controller.restart().resume();
		// After the restart, playback resumes with the item named budong.
		assertEquals("budong", playing(main).getName());
	}

	@Test
	public void shareShowsPanelReportsChoiceAndClosesWithTheScreen() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> controller = main();
		MainActivity main = controller.get();
		main.findViewById(R.id.share_btn).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(panel.isShowing());
		assertEquals("分享", shadowOf(panel).getTitle());
		assertEquals(app.getString(R.string.share_content), ((TextView) shadowOf(panel).getView()).getText());
		assertArrayEquals(new String[] { "Wechat", "WechatMoments", "SinaWeibo", "TencentWeibo" },
				shadowOf(panel).getItems());
		assertEquals("取消", panel.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Picks the first item, Wechat.
		shadowOf(panel).clickOnItem(0);
		// Runs the callbacks the choice posted to the main thread, which close the dialog and show
		// the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(panel.isShowing());
		assertEquals("微信分享成功！", ShadowToast.getTextOfLatestToast());
		// The share parameters logged under tag xhc carry the share text and the site address.
		String res = ShadowLog.getLogsForTag("xhc").get(0).msg;
		assertTrue(res, res.contains("text=" + app.getString(R.string.share_content))
				&& res.contains("siteUrl=http://talkingdog.example"));

		Host.run(1000); // the app's one-second guard runs on the wall clock
		main.findViewById(R.id.share_btn).performClick();
		main.findViewById(R.id.share_btn).performClick();
		// Of the two quick clicks, only the first opens a panel. Together with the earlier panel,
		// that makes two dialogs in all.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		panel = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(panel.isShowing());
		controller.pause().stop();
		// Stopping the screen dismisses the open panel.
		assertFalse(panel.isShowing());
		controller.destroy();
		// Destroy stops the share library and kills the process, which Robolectric only records.
		assertFalse(AbstractWeibo.isStarted());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
