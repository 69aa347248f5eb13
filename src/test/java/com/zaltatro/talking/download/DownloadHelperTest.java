package com.zaltatro.talking.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.download.DownloadItem;
import com.zaltatro.download.TaskListener;
import com.zaltatro.talking.Host;
import com.zaltatro.talking.db.DownloadContract;
import com.zaltatro.talking.db.DownloadDao;
import com.zaltatro.talking.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DownloadHelper -> DownloadService -> DownloadManager against a local server that holds a plain
 * request halfway until the test lets it go on, then sends the rest slowly.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
	private static final byte[] DATA = new byte[1 << 20];
	private final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	private final CountDownLatch gate = new CountDownLatch(1);
	private final String path = StoragePaths.talkingZipFile;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private HttpServer server;
	private String url;

	@Before
	public void setUp() throws IOException {
		new Random(3).nextBytes(DATA);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p.zip", new Package());
		server.setExecutor(pool);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.zip";
		Host.bindDownloadService();
	}

	@After
	public void tearDown() {
		gate.countDown();
		server.stop(0);
		pool.shutdownNow();
	}

	@Test
	public void downloadReportsProgressAndKeepsTheRecord() throws Exception {
		assertTrue(DownloadHelper.download(url, path, new Events()));
		// Held at half the bytes: the progress is the share on disk.
		int progress = waitForProgress();
		assertTrue(progress + "", progress >= 45 && progress <= 50);
		assertTrue(DownloadHelper.isDownloading(url));
		// A URL still downloading starts no second download.
		assertFalse(DownloadHelper.download(url, path, new Events()));
		gate.countDown();
		waitForEnd();
		assertEquals(3, events.get(0));
		assertEquals(5, events.get(events.size() - 1));
		assertFalse(events.contains("error"));
		assertFalse(DownloadHelper.isDownloading(url));
		assertArrayEquals(DATA, Files.readAllBytes(new File(path).toPath()));
		assertEquals(1, ranges.size());
		List rows = DownloadDao.getInstance().queryDownloads("key = ?", new String[] { url }, null);
		assertEquals(1, rows.size());
		assertEquals(DATA.length, ((DownloadItem) rows.get(0)).getHaveRead());
	}

	@Test
	public void cancelledDownloadResumesFromTheRecordedOffset() throws Exception {
		DownloadHelper.download(url, path, new Events());
		waitForProgress();
		DownloadHelper.cancel(url);
		assertFalse(DownloadHelper.isDownloading(url));
		// A stalled read ends only when data comes again (CancelTask): let it come, slowly.
		Host.run(100);
		gate.countDown();
		DownloadItem row = null;
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Host.run(50)) {
			row = (DownloadItem) DownloadDao.getInstance().queryDownloads("key = ?", new String[] { url }, null).get(0);
			if (row.getState() == 4) break;
		}
		assertEquals(4, row.getState());
		assertEquals(new File(path).length(), row.getHaveRead());
		assertTrue(row.getHaveRead() < DATA.length);
		// A cancelled download reports nothing more.
		assertFalse(events.contains(5) || events.contains("error"));
		events.clear();
		DownloadHelper.download(url, path, new Events());
		waitForEnd();
		assertEquals(Arrays.asList(null, "bytes=" + row.getHaveRead() + "-"), ranges);
		assertEquals(5, events.get(events.size() - 1));
		assertArrayEquals(DATA, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void unreachableUrlEndsInError() {
		String bad = "http://127.0.0.1:1/x";
		DownloadHelper.download(bad, path, new Events());
		waitForEnd();
		assertEquals(Arrays.asList("error", -1), events);
		assertFalse(DownloadHelper.isDownloading(bad));
	}

	@Test
	public void aRowUriKeepsTheCallersSelectionWithinThatRow() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri[] rows = new Uri[3];
		for (int i = 0; i < rows.length; i++) {
			ContentValues values = new ContentValues();
			values.put(DownloadContract.Downloads.STATE, i + 1);
			rows[i] = resolver.insert(DownloadContract.Downloads.CONTENT_URI, values);
		}
		// Each selection below would reach another row too if it weren't kept to the row's id.
		String state = DownloadContract.Downloads.STATE;
		assertEquals(0, resolver.query(rows[0], null, state + " = 2 OR " + state + " = 3", null, null).getCount());
		assertEquals(1, resolver.delete(rows[1], state + " = 2 OR " + state + " = 3", null));
		ContentValues done = new ContentValues();
		done.put(state, 5);
		assertEquals(1, resolver.update(rows[0], done, state + " = 1 OR " + state + " = 3", null));
		List left = DownloadDao.getInstance().queryDownloads(null, null, null);
		assertEquals(2, left.size());
		assertEquals(ContentUris.parseId(rows[0]), ((DownloadItem) left.get(0)).getId());
		assertEquals(5, ((DownloadItem) left.get(0)).getState());
		assertEquals(3, ((DownloadItem) left.get(1)).getState());
	}

	private int waitForProgress() {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Host.run(50)) {
			if (DownloadHelper.getProgress(url) >= 45) break;
		}
		return DownloadHelper.getProgress(url);
	}

	private void waitForEnd() {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Host.run(50)) {
			if (events.contains(5) || events.contains("error")) break;
		}
	}

	class Events implements TaskListener {
		@Override
		public void onStateChanged(DownloadItem item, int state) {
			events.add(state);
		}

		@Override
		public void onError(DownloadItem item, int code) {
			events.add("error");
			events.add(code);
		}
	}

	/** Serves DATA with Range support; a request without Range waits at half for the gate. */
	class Package implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
			if (range != null) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (DATA.length - 1) + "/" + DATA.length);
			}
			ex.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
			OutputStream out = ex.getResponseBody();
			try {
				int half = range == null ? DATA.length / 2 : from;
				out.write(DATA, from, half - from);
				out.flush();
				gate.await(5, TimeUnit.SECONDS);
				for (int at = half; at < DATA.length; at += 0x4000) {
					Thread.sleep(5);
					out.write(DATA, at, Math.min(0x4000, DATA.length - at));
				}
			} catch (InterruptedException e) {
				// The server stopped.
			} finally {
				ex.close();
			}
		}
	}
}
