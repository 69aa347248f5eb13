/*
 * JUnit tests of StreamWriter under Robolectric, writing real files. One writes to a device that
 * refuses every write; the other writes to a temporary file while counting this process's open
 * descriptors.
 */
package com.zaltatro.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The writer under DownloadWorker: what it reports when the disk fails, and what it leaves open. */
@RunWith(RobolectricTestRunner.class)
public class StreamWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static StreamWriter writerTo(String path) {
		DownloadItem item = new DownloadItem();
		item.setFilePath(path);
		// The buffer is 1024 bytes, so the 100-byte copy below fits inside one buffer.
		return new StreamWriter(item, new SimpleTaskListener(), 1024);
	}

	@Test
	public void aFullDiskFailsTheCopy() {
		// /dev/full takes the file open and refuses every write as a full disk does.
		StreamWriter writer = writerTo("/dev/full");
		assertEquals(-1, writer.writeStreamAt(new ByteArrayInputStream(new byte[4096]), 0, null));
		// Even fewer bytes than one buffer still report -1, so a short copy is not mistaken for
		// success.
		assertEquals(-1, writer.writeStreamAt(new ByteArrayInputStream(new byte[100]), 0, null));
	}

	@Test
	public void writesAtAnOffsetLeaveNoFileOpenAndStopTwice() throws Exception {
		File file = tmp.newFile("part");
		StreamWriter writer = writerTo(file.getPath());
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			// Each call writes two bytes at offset 2*i, so the writes cover 0 to 99, which gives
			// 100 bytes.
			assertEquals(2, writer.writeBytesAt(new byte[] { 1, 2 }, 2 * i, null));
		}
		assertEquals(100, file.length());
		// A leak per write would add about 50 descriptors. The margin of 10 leaves room for
		// unrelated ones.
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
		writer.setStopped(true);
		// A second stop must return without blocking or throwing.
		writer.setStopped(true);
	}
}
