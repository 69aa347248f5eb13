/*
 * Decodes frame files on one background thread for the renderer. getBitmap queues a path and waits
 * on bitmapCache until the thread stores the frame or gives up on it, then queues the next two
 * frames ahead. Frames of paths registered through addPaths stay in preloadedCache and are served
 * from there later; others are handed out once. The loadQueue lock guards the queue and
 * loadingPath, and the bitmapCache lock guards both caches.
 */
package com.zaltatro.talking.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class BitmapLoader implements Runnable {
	private boolean stopped;
	/**
	 * Paths whose frames are kept for reuse, filled by addPaths and checked by the loader thread.
	 */
	private HashSet allowedPaths = new HashSet();
	/**
	 * Kept frames, marked not to recycle; clearCache leaves them in place.
	 */
	private HashMap preloadedCache = new HashMap();
	/**
	 * One-shot frames, removed when getBitmap returns them; also the monitor that waiters sleep
	 * on.
	 */
	private HashMap bitmapCache = new HashMap();
	private ArrayList loadQueue = new ArrayList();
	/**
	 * Reused across files and replaced by a larger buffer when a file reports more bytes available
	 * than it holds.
	 */
	private byte[] readBuffer = new byte[1024 * 100];
	private BitmapFactory.Options decodeOptions;
	private static BitmapLoader instance;
	private Thread loaderThread;
	private int bytesRead;
	/** The file the loader thread is decoding now, or null. */
	private String loadingPath;

	public static synchronized BitmapLoader getInstance() {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		return instance;
	}

	private BitmapLoader() {
		decodeOptions = createDecodeOptions();
		loaderThread = new Thread(this);
		loaderThread.start();
	}

	public LoadedBitmap getBitmap(Playlist playlist, int index) {
		LoadedBitmap loaded;
		String filePath = (String) playlist.getItems().get(index);
		synchronized (bitmapCache) {
			if (preloadedCache.containsKey(filePath)) {
				loaded = (LoadedBitmap) preloadedCache.get(filePath);
			} else {
				if (!bitmapCache.containsKey(filePath)) {
					synchronized (loadQueue) {
						if (!loadQueue.contains(filePath)) {
							loadQueue.add(filePath);
							loadQueue.notifyAll();
						}
					}
					try {
						// wait() releases the lock so the loader can store its result. Any decoded
						// file wakes every waiter, so it waits again while this file is still queued
						// or decoding; a file that failed leaves nothing and gives null below.
						do {
							bitmapCache.wait();
						} while (!bitmapCache.containsKey(filePath) && isPending(filePath));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (bitmapCache.containsKey(filePath)) {
					loaded = (LoadedBitmap) bitmapCache.remove(filePath);
				} else {
					loaded = null;
				}
				// Runs while the bitmapCache lock is still held, which the containsKey checks in
				// preload rely on.
				preload(playlist, index);
			}
		}
		return loaded;
	}

	private boolean isPending(String filePath) {
		synchronized (loadQueue) {
			return loadQueue.contains(filePath) || filePath.equals(loadingPath);
		}
	}

	public void addPaths(List paths) {
		allowedPaths.addAll(paths);
	}

	public void clearCache() {
		synchronized (bitmapCache) {
			bitmapCache.clear();
		}
	}

	public void run() {
		while (!stopped) {
			String filePath;
			boolean canAddToCache;
			synchronized (loadQueue) {
				if (loadQueue.size() == 0) {
					try {
						loadQueue.wait();
					} catch (InterruptedException e) {
					}
				}
				if (loadQueue.size() > 0) {
					filePath = (String) loadQueue.remove(0);
					loadingPath = filePath;
					canAddToCache = allowedPaths.contains(filePath);
				} else {
					filePath = null;
					canAddToCache = false;
				}
				if (TextUtils.isEmpty(filePath))
					continue;
			}
			Bitmap bitmap = null;

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(filePath));
				// A 150 KB file replaces the 102,400-byte buffer with a 153,600-byte one, which
				// later files then reuse.
				if (fis.available() > readBuffer.length) {
					readBuffer = new byte[fis.available()];
				}
				bytesRead = fis.read(readBuffer);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing of this file is decoded, and its stream is closed.
				bytesRead = 0;
				try {
					if (fis != null) fis.close();
				} catch (Exception ignored) {
				}
			}
			if (readBuffer != null && bytesRead > 0) {
				bitmap = BitmapFactory.decodeByteArray(readBuffer, 0,
						bytesRead, decodeOptions);
			}

			synchronized (bitmapCache) {
				if (bitmap != null) {
					// A frame outside allowedPaths is marked for recycling after drawing. An
					// allowed frame is stored in both maps, each marked not to recycle since they
					// share one Bitmap.
					bitmapCache.put(filePath, new LoadedBitmap(!canAddToCache, bitmap));
					if (canAddToCache) {
						preloadedCache.put(filePath, new LoadedBitmap(false,
								bitmap));
					}
				}
				// Runs even when nothing was decoded, so isPending turns false and the waiting
				// caller returns null.
				loadingPath = null;
				bitmapCache.notifyAll();
			}
		}
	}

	private BitmapFactory.Options createDecodeOptions() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// With 16-bit RGB_565 pixels and no density scaling, a frame keeps its pixel size from the
		// file.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inDither = true;
		opts.inScaled = false;
		return opts;
	}

	private void preload(Playlist playlist, int index) {
		int listSize = playlist.getSize();
		boolean queued = false;
		// Queues the next two frames: from frame 5 of 10 it queues 6 and then 7. Past the end it
		// goes on from 0, so from frame 8 it queues 9 and then 0.
		for (int i = 1; i <= 2; i++) {
			index++;
			if (index >= listSize) {
				index = 0;
			}
			String nextPath = (String) playlist.getItems().get(index);
			if (!bitmapCache.containsKey(nextPath)) {
				synchronized (loadQueue) {
					if (!loadQueue.contains(nextPath)) {
						loadQueue.add(nextPath);
						queued = true;
					}
				}
			}
			if (queued) {
				synchronized (loadQueue) {
					loadQueue.notifyAll();
				}
			}
		}
	}
}
