package com.dorbeto.giri_music;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;
import unnamed.AlbumInfo;
import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.EventUpdater;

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

	/**
	 * Stores the server's record of an album (api/album) as a login or the details screen does,
	 * through EventUpdater.saveBook, with the versions held on the device equal to the latest.
	 */
	public static AlbumInfo saveAlbum(Context c, String name) throws Exception {
		HashMap<String, String> params = new HashMap<>();
		params.put("album_name", name);
		JSONObject j = new ApiClient().makeHttpRequest(AppConstants.ALBUM_DETAILS_URL, params)
				.getJSONArray(AppConstants.AlbumListKeys.B_ALBUM_LIST).getJSONObject(0);
		AlbumInfo album = new AlbumInfo(j.getInt("id"), name, j.getString("authorName"), j.getString("releaseDate"),
				j.getString("category"), j.getString("smallImageUrl"), j.getString("largeImageUrl"),
				j.getString("information"), j.getString("type"), j.getString("fullTracksDownloadUrl"),
				j.getString("sampleTracksDownloadUrl"), j.getString("googleInAppSKU"), j.getString("buyCDLink"),
				j.getInt("imagesAvailable"), j.getString("imagesUrl"), j.getString("imagesXmlVersion"),
				j.getString("fullXmlVersion"), j.getString("demoXmlVersion"), j.getString("imagesXmlVersion"),
				j.getString("fullXmlVersion"), j.getString("demoXmlVersion"), j.getString("adUnitId"),
				j.getString("narratorName"), j.getString("keywords"), j.getString("albumDisplayName"),
				j.getString("mrpAndroid"), j.getString("mrpIos"));
		new EventUpdater(c).saveBook(c, album);
		return album;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
