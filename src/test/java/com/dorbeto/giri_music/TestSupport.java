package com.dorbeto.giri_music;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;

/**
 * What the tests share: the backend stand-in on a copy of its data, mounted storage, and waiting
 * for background work while the main looper runs.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Mounts external storage and starts the backend stand-in on the app's port, serving a copy of
	 * stubs/server/data so that what a test writes leaves the shipped data as it is.
	 */
	public static BackendServer startServer() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Path source = new File("stubs/server/data").toPath();
		Path copy = Files.createTempDirectory("server-data");
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = copy.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// Another run on this machine may hold the port for a while: wait for it, up to three minutes.
		for (long end = System.currentTimeMillis() + 180000; ; ) {
			try {
				return BackendServer.start(BackendServer.DEFAULT_PORT, copy.toFile());
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				sleep(500);
			}
		}
	}

	/**
	 * Runs the main looper until the condition holds (background tasks post their results there),
	 * failing after thirty seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
