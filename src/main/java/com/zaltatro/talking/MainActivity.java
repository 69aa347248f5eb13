/*
 * Hosts the main animated scene, with a SceneAdapter drawing into the SurfaceView. Startup
 * preloads the frame paths of several animations plus 15 mouth frames. Each button and touch
 * gesture then plays one AnimationFactory animation, and Budong is played again when a gesture
 * ends and on resume. The activity also starts a config update, watches SD card mount and eject
 * broadcasts, and opens a share grid. onDestroy stops the sharing SDK, the receiver and the
 * download service, then kills the process.
 */
package com.zaltatro.talking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.onekeyshare.ShareAllGird;

import com.zaltatro.talking.player.SceneAdapter;
import com.zaltatro.talking.player.SurfaceProvider;
import com.zaltatro.talking.common.BaseActivity;
import com.zaltatro.talking.download.DownloadHelper;
import com.zaltatro.talking.download.DownloadService;
import com.zaltatro.talking.gesture.MenuListener;
import com.zaltatro.talking.media.AudioUtil;
import com.zaltatro.talking.gesture.ShareHandler;
import com.zaltatro.talking.gesture.TouchGestureDetector;
import com.zaltatro.talking.module.config.ConfigUpdater;
import com.zaltatro.talking.popup.MenuPopup;
import com.zaltatro.talking.prefs.ServerConfig;
import com.zaltatro.talking.util.AnimationFactory;
import com.zaltatro.talking.util.AppUtils;
import com.zaltatro.talking.util.StoragePaths;
import com.zaltatro.talking.wxapi.ShareListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		SurfaceProvider, MenuListener {
	private ImageButton mikeButton;
	private ImageButton drumButton;
	private ImageButton pianoButton;
	private ImageButton gramophoneButton;
	private ImageButton questionButton;
	private ImageButton infoButton;
	private ImageButton shareButton;
	/**
	 * The same list instance is passed to every createRandomQuestionAnimation call, so whatever
	 * the factory keeps in it persists across question taps.
	 */
	private ArrayList questionBag;
	TouchGestureDetector gestureDetector;
	MenuPopup menuHelper;
	SceneAdapter sceneAdapter;

	SurfaceView surfaceView;
	/**
	 * In this class it is only read in onResume, where true makes resuming restart the Budong
	 * animation.
	 */
	boolean keepSurface = true;
	private ShareHandler shareHandler;
	/**
	 * Holds the time of the last accepted share tap, in milliseconds. It starts at 0, so the first
	 * tap always passes the one-second check.
	 */
	private long lastShareTime;
	/**
	 * Holds the most recently opened share grid, finished in onStop so it does not stay open
	 * behind a stopped activity.
	 */
	private ShareAllGird shareAllGird;
	
	/**
	 * Registered in onCreate through registerMediaReceiver and unregistered in onDestroy; the two
	 * calls must stay paired.
	 */
	BroadcastReceiver mediaReceiver = new SdCardReceiver(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		final Handler handler = new Handler();
		// The startup runnable runs 2000 ms later on this thread's looper, after the rest of
		// onCreate has finished.
		handler.postDelayed(new MainStartupRunnable(this), 2000);
		AbstractWeibo.initSDK(this);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

		infoButton = (ImageButton) findViewById(R.id.info_btn);
		infoButton.setOnClickListener(this);

		shareButton = (ImageButton) findViewById(R.id.share_btn);
		shareButton.setOnClickListener(this);

		drumButton = (ImageButton) findViewById(R.id.drum_btn);
		drumButton.setOnClickListener(this);

		gramophoneButton = (ImageButton) findViewById(R.id.gramophone_btn);
		gramophoneButton.setOnClickListener(this);

		mikeButton = (ImageButton) findViewById(R.id.mike_btn);
		mikeButton.setOnClickListener(this);

		pianoButton = (ImageButton) findViewById(R.id.piano_btn);
		pianoButton.setOnClickListener(this);

		questionButton = (ImageButton) findViewById(R.id.question_btn);
		questionButton.setOnClickListener(this);


		sceneAdapter = new SceneAdapter(this);


		// Frames are queued in addAll order: Ting, Budong, Breath and Zhayan, then the 15 mouth
		// frames from buildImageList.
		List framePaths = new ArrayList();
		framePaths.addAll(AnimationFactory.createTingAnimation().getItems());
		framePaths.addAll(AnimationFactory.createBudongAnimation().getItems());
		framePaths.addAll(AnimationFactory.createBreathAnimation().getItems());
		framePaths.addAll(AnimationFactory.createZhayanAnimation().getItems());
		framePaths.addAll(buildImageList());
		sceneAdapter.setQueue(framePaths);

		sceneAdapter.play(AnimationFactory.createBudongAnimation());

		shareHandler = new ShareHandler(MainActivity.this, this);
		// A single ShareHandler receives the detector's callbacks and is also set as the scene
		// overlay in the next lines.
		gestureDetector = new TouchGestureDetector(this, shareHandler);
		surfaceView.setLongClickable(true);
		sceneAdapter.setOverlay(shareHandler);
		
		registerMediaReceiver();

		initStats();
		questionBag = new ArrayList();
	}


	/**
	 * Builds 15 paths, for indices 1 to 15 inclusive: the mouth frames AudioUtil.getImagePath
	 * plays.
	 */
	private List buildImageList() {
		List images = new ArrayList(); 
		String image = null;
		for (int i = 1; i <= 15; i++) {
			image = AudioUtil.getImagePath(i);
			images.add(image);
		}
		return images;
	}

	/**
	 * menuHelper stays null until this runs, and onMenuOpened checks for null before toggling it.
	 */
	final void initMenu() {
		menuHelper = new OptionMenuHandler(this, this,
				new int[] { R.string.setting },
				new int[] { android.R.drawable.ic_menu_manage }, 1);
	}

	private void initStats() {
		int appid = AppUtils.getAppId(MainActivity.this);
		int pid = AppUtils.getPid(MainActivity.this);
		int version = AppUtils.getVersionCode(MainActivity.this);
		int channel = AppUtils.getChannel(MainActivity.this);
		// The app id, pid, version code and channel, together with the stored config version, are
		// handed to ConfigUpdater.startUpdate. The ScanReadyListener is attached only after that
		// call.
		int configver = ServerConfig.getPrefs().getConfigVer();
		ConfigUpdater configUpdater = new ConfigUpdater();
		configUpdater.startUpdate(MainActivity.this, appid, pid, version, channel,
				configver);
		configUpdater.setListener(new ScanReadyListener(this));
	}

	public Context getContext() {
		// share() uses this context to build the ShareAllGird.
		return getApplicationContext();
	}

	@Override
	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen stays on only while the activity is in the foreground and is released again
		// in onPause.
		surfaceView.setKeepScreenOn(true);
		if (keepSurface) {
			sceneAdapter.play(AnimationFactory.createBudongAnimation());
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		surfaceView.setKeepScreenOn(false);
		// The scene is reset when paused, and onResume replays Budong when keepSurface is true.
		sceneAdapter.reset();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (shareAllGird != null) {
			shareAllGird.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AbstractWeibo.stopSDK(this);
		unregisterReceiver(mediaReceiver);
		DownloadHelper.unbind(this.getApplicationContext());
		Intent intent = new Intent(MainActivity.this, DownloadService.class);
		stopService(intent);
		// Kills the whole process once cleanup is done, so anything else running in it stops too.
		Process.killProcess(Process.myPid());
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drum_btn:
			sceneAdapter.play(AnimationFactory.createJiaziguAnimation());
			break;
		case R.id.gramophone_btn:
			sceneAdapter.play(AnimationFactory.createLiushengjiAnimation());
			break;
		case R.id.piano_btn:
			sceneAdapter.play(AnimationFactory.createTanqinAnimation());
			break;
		case R.id.question_btn:
			sceneAdapter.play(AnimationFactory.createRandomQuestionAnimation(questionBag));
			break;
		case R.id.info_btn:
			// Request code 0 is matched in onActivityResult to pause and resume the scene when the
			// about screen returns.
			startActivityForResult(new Intent(MainActivity.this,
                    AboutActivity.class), 0);
			break;
		case R.id.share_btn: {
				// ignore repeated taps within one second
				if (System.currentTimeMillis() - lastShareTime > 1000) {
					lastShareTime = System.currentTimeMillis();
					share(false, null);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item lets the menu key reach onMenuOpened at all.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
			if(menuHelper != null && surfaceView != null) {
				menuHelper.toggle(surfaceView);
			}
			// Returning false stops the system menu from opening, so only the popup toggled above
			// appears.
			return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {
			// After the about screen returns, the scene is paused and then resumed in that order.
			sceneAdapter.pause();
			sceneAdapter.resume();
		}
	}


	@Override
	public void onSingleTap() {

		sceneAdapter.play(AnimationFactory.createFumoAnimation());
	}

	@Override
	public void onDoubleTap() {

		sceneAdapter.play(AnimationFactory.createHelloAnimation());
	}

	@Override
	public void onLongPress() {

		sceneAdapter.play(AnimationFactory.createTailAnimation());
	}

	@Override
	public void onSwipeLeft() {

		sceneAdapter.play(AnimationFactory.createZuogunAnimation());
	}

	@Override
	public void onSwipeRight() {

		sceneAdapter.play(AnimationFactory.createYougunAnimation());
	}

	@Override
	public void onSwipeUp() {

		sceneAdapter.play(AnimationFactory.createJumpAnimation());
	}

	@Override
	public void onSwipeDown() {

		sceneAdapter.play(AnimationFactory.createSquatAnimation());
	}

	@Override
	public void onGestureEnd() {

		sceneAdapter.play(AnimationFactory.createBudongAnimation());
	}
	
	public void registerMediaReceiver() {
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);  
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);  
		// Media broadcasts carry file: URIs, so without this scheme the filter would match neither
		// action.
		intentFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, intentFilter);
	}	
	
	@Override
	protected void dispatchMessage(Message msg) {
		switch(msg.what) {
		// Message 0 shows the image-package update toast; any other message is ignored.
		case 0:
			Toast.makeText(this, getString(R.string.update_imgpackage_message), Toast.LENGTH_LONG).show();
			break;
		}
	}

	private void share(boolean silent, String platformToShare) {
		Intent intent = buildShareIntent(silent, platformToShare);
		// Each call replaces shareAllGird with a new grid, so onStop only finishes the latest one.
		shareAllGird = new ShareAllGird(getContext());
		shareAllGird.show(intent);
	}
	
	private Intent buildShareIntent(boolean silent, String platformToShare) {
		Intent intent = new Intent();
		intent.putExtra("notif_icon", R.drawable.ic_launcher);
		intent.putExtra("notif_title", getString(R.string.app_name));
		
		intent.putExtra("title", getString(R.string.share));
		intent.putExtra("titleUrl", "http://talkingdog.example"); 
		intent.putExtra("text", getString(R.string.share_content));
		intent.putExtra("url","http://talkingdog.example");
		intent.putExtra("comment", getString(R.string.share));
		intent.putExtra("site", getString(R.string.app_name));
		intent.putExtra("siteUrl", "http://talkingdog.example");
		
        // The platform extra is added only when a platform is named; the share button passes null,
        // so the grid offers every platform.
        if (platformToShare != null) {
        	intent.putExtra("platform", platformToShare);
        }
        
		intent.putExtra("silent", silent);
		
		// The callback is passed as a class name string rather than an object.
		intent.putExtra("callback", ShareListener.class.getName());
		
		return intent;
	}
}
