package com.welrevan.RootCleaner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The device folder of the stand-in su (DEVICE_ROOT, set by the pom for tests). */
final class Device {
	static final File ROOT = new File(System.getenv("DEVICE_ROOT"));

	private Device() {
	}

	/** A device path such as /data/anr, in the device folder. */
	static File file(String devicePath) {
		return new File(ROOT, devicePath);
	}

	static File touch(File file) throws IOException {
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/** What the device programs were asked, since the last clear. */
	static String log() throws IOException {
		File log = file("device.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	static void clear() {
		ROOT.mkdirs();
		for (File child : ROOT.listFiles()) {
			delete(child);
		}
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
