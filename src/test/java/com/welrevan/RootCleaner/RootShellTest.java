package com.welrevan.RootCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootShellTest {

	@Before
	public void setUp() throws Exception {
		Device.clear();
	}

	@Test
	public void commandOutputReachesTheCommandThroughTheDeviceShell() throws Exception {
		Device.touch(Device.file("/data/data/com.example.one/file"));
		Device.touch(Device.file("/data/data/com.example.two/file"));
		final ArrayList<String> lines = new ArrayList<String>();
		// The id is passed back to output so callers can tell commands apart. The lines run in
		// order, cd before ls.
		Command command = new Command(7, "cd /data/data", "ls") {
			@Override
			public void output(int id, String line) {
				assertEquals(7, id);
				lines.add(line);
			}
		};
		RootTools.getShell(true).add(command).waitForFinish();
		// ls prints one entry per line, in sorted order.
		assertEquals("[com.example.one, com.example.two]", lines.toString());
		// Access counts as given once a root shell has run a command.
		assertTrue(RootTools.isAccessGiven());
	}

	@Test
	public void wipeAndRebootActOnTheDeviceFolderOnly() throws Exception {
		File cache = Device.file("/data/dalvik-cache");
		Device.touch(new File(cache, "system@framework@boot.oat"));
		Device.touch(new File(cache, "data@app@base.apk"));
		Cleaner cleaner = new Cleaner(RuntimeEnvironment.getApplication());

		cleaner.wipeDalvikCache();
		cleaner.reboot();

		// The cache folder is kept and only its contents go. The log holds just "reboot", so the
		// wipe sent nothing through the device log.
		assertTrue(cache.isDirectory());
		assertEquals(0, cache.list().length);
		assertEquals("reboot\n", Device.log());
	}
}
