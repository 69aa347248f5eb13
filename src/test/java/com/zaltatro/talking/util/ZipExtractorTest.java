/*
 * Unpacks small generated archives with ZipExtractor and checks what the listener reports. In a
 * full run, success comes last, progress peaks at exactly 100, every entry is written in full and
 * no file descriptor is left open per entry. A cancel raised during the only entry ends in
 * onCancel and a false result, not success. Events records each callback in order and, when built
 * with cancel true, sets the extractor's cancelled flag from its progress reports.
 */
package com.zaltatro.talking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unpacking of the picture package: progress, open files and a late cancel. */
@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A single extractor per test instance, shared with Events, so the listener can cancel the
	 * same run that is reporting to it.
	 */
	private final ZipExtractor extractor = new ZipExtractor();

	/** Records what the extractor reports; cancels it at the first progress when asked to. */
	class Events implements ZipExtractor.UnzipListener {
		final List<Object> seen = new ArrayList<Object>();
		final boolean cancel;

		Events(boolean cancel) {
			this.cancel = cancel;
		}

		public void onStart() {
		}

		public void onProgress(int percent) {
			seen.add(percent);
			// Writes the flag on every progress report; with cancel false this simply keeps it
			// false.
			extractor.setCancelled(cancel);
		}

		public void onError(Exception e) {
			seen.add(e);
		}

		public void onSuccess() {
			seen.add("success");
		}

		public void onCancel() {
			seen.add("cancel");
		}
	}

	/** An archive of entries that compress well: 64 KB of zeros each. */
	private File zipOf(int entries) throws Exception {
		File zip = tmp.newFile();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (int i = 0; i < entries; i++) {
			// Entries inside folder a check that the extractor creates that subfolder itself.
			out.putNextEntry(new ZipEntry("a/" + i + ".jpg.sd"));
			// 64 KB of zeros compress to far fewer bytes, so progress computed as uncompressed
			// bytes over archive size would pass 100; the max check below would catch that.
			out.write(new byte[64 * 1024]);
		}
		out.close();
		return zip;
	}

	@Test
	public void progressStaysWithinTheArchiveAndNoFileStaysOpen() throws Exception {
		File zip = zipOf(20);
		File dir = tmp.newFolder();
		Events events = new Events(false);
		// Counts this process's open descriptors on Linux before unzipping; allowing fewer than 10
		// extra tolerates unrelated ones while still catching one left open per entry, which would
		// be 20.
		int open = new File("/proc/self/fd").list().length;
		assertTrue(extractor.unzip(zip.getPath(), dir.getPath(), events));
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
		assertEquals(20, new File(dir, "a").list().length);
		assertEquals(64 * 1024, new File(dir, "a/19.jpg.sd").length());
		// Removing the last item checks that success came last and leaves only progress numbers
		// for the max check.
		assertEquals("success", events.seen.remove(events.seen.size() - 1));
		// The raw List cast is needed because seen holds Objects; after the removal it holds only
		// Integers.
		assertEquals(100, Collections.max((List) events.seen));
	}

	@Test
	public void aCancelDuringTheLastEntryIsNoSuccess() throws Exception {
		Events events = new Events(true);
		// With a single entry, the first progress report falls within the last entry, so the
		// cancel comes late.
		assertFalse(extractor.unzip(zipOf(1).getPath(), tmp.newFolder().getPath(), events));
		assertTrue(events.seen.contains("cancel"));
		assertFalse(events.seen.contains("success"));
	}
}
