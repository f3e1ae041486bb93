package com.welrevan.RootCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.stericson.RootTools.RootTools;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Run by the pom with no su on PATH: a phone without root. */
@RunWith(RobolectricTestRunner.class)
public class NoRootTest {

	@Test
	public void withoutSuRootActionsDoNothing() throws Exception {
		Device.clear();
		File cache = Device.file("/data/dalvik-cache");
		Device.touch(new File(cache, "data@app@base.apk"));
		Cleaner cleaner = new Cleaner(RuntimeEnvironment.getApplication());

		// The rest only means something when su is unavailable.
		assertFalse(RootTools.isAccessGiven());
		cleaner.wipeDalvikCache();
		cleaner.reboot();

		// The cache file is untouched and no command reached the device.
		assertEquals(1, cache.list().length);
		assertEquals("", Device.log());
	}
}
