package com.dorbeto.giri_music.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import unnamed.ActivityHelper;
import unnamed.AlbumInfo;
import unnamed.AppConstants;
import unnamed.EventUpdater;

/**
 * What the player tests share: an album of the backend stand-in's data downloaded into the app's
 * hidden folder and imported as DownloadManager imports it, and the player service as home starts
 * it, its chapter files playing a minute each under Robolectric's media player.
 */
final class PlayerFixture {

	/** The application of the running test. */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private PlayerFixture() {
	}

	/**
	 * Stores the album's entry of stubs/server/data/albums.json, copies its full or demo folder into
	 * the album's hidden folder and imports its album XML; returns the hidden folder.
	 */
	static File download(String album, boolean demo) throws Exception {
		Application app = app();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File data = new File("stubs/server/data");
		JSONArray albums = new JSONArray(new String(Files.readAllBytes(new File(data, "albums.json").toPath()), "UTF-8"));
		for (int i = 0; i < albums.length(); i++) {
			JSONObject a = albums.getJSONObject(i);
			if (a.getString("albumName").equals(album)) {
				String base = AppConstants.BASE_URL;
				new EventUpdater(app).saveBook(app, new AlbumInfo(a.getInt("id"), album, a.getString("authorName"),
						a.getString("releaseDate"), a.getString("category"), base + a.getString("smallImageUrl"),
						base + a.getString("largeImageUrl"), a.getString("information"), a.getString("type"),
						base + a.getString("fullTracksDownloadUrl"), base + a.getString("sampleTracksDownloadUrl"),
						a.getString("googleInAppSKU"), a.getString("buyCDLink"), a.getInt("imagesAvailable"),
						base + a.getString("imagesUrl"), a.getString("imagesXmlVersion"), a.getString("fullXmlVersion"),
						a.getString("demoXmlVersion"), "", "", "", a.getString("adUnitId"), a.getString("narratorName"),
						a.getString("keywords"), a.getString("albumDisplayName"), a.getString("mrpAndroid"),
						a.getString("mrpIos")));
			}
		}
		String book = demo ? album + AppConstants.LibraryTypes.demoSuffix : album;
		File hidden = app.getExternalFilesDir(".system data/SO/android/secured/" + book);
		for (File f : new File(data, "files/albums/" + album + (demo ? "/demo" : "/full")).listFiles()) {
			Files.copy(f.toPath(), new File(hidden, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ActivityHelper files = new ActivityHelper();
		files.replaceExtension(hidden, ".sox", AppConstants.PathConfig.XML_EXTENSION);
		if (!new EventUpdater(app).importBooks(app, book)) {
			throw new AssertionError("album XML not imported: " + book);
		}
		files.replaceExtension(hidden, AppConstants.PathConfig.XML_EXTENSION, ".sox");
		return hidden;
	}

	/**
	 * Copies the album's picture list of the backend stand-in's data where its download puts it and
	 * imports it.
	 */
	static void pictures(String album) throws Exception {
		File dir = app().getExternalFilesDir(".system data/SO/android/secured/images");
		Files.copy(new File("stubs/server/data/files/albums/" + album + "/images/images.xml").toPath(),
				new File(dir, app().getString(R.string.images_xml_file)).toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (!new EventUpdater(app()).importImages(app())) {
			throw new AssertionError("pictures not imported: " + album);
		}
	}

	/**
	 * Creates and starts the player service as home does (start with no extras) and hands its
	 * binder to the screens, as home's bind does.
	 */
	static MusicPlayerService startService() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1).get();
		MainActivity.musicService = service.binder;
		return service;
	}

	/**
	 * Opens the player on a chapter as the chapter list does: the playlist first, then the screen
	 * with the list's extras.
	 */
	static MusicPlayerActivity play(MusicPlayerService service, String book, String chapter, int index) throws Exception {
		if (!service.binder.loadPlaylist(book, chapter, 0L, 0L, 0, 0)) {
			throw new AssertionError("no playlist for " + book);
		}
		return open(new Intent(app(), MusicPlayerActivity.class)
				.putExtra(AppConstants.ExtraKeys.chapterNumber, index)
				.putExtra(AppConstants.ExtraKeys.bookName, book)
				.putExtra(AppConstants.ExtraKeys.calledFrom, "ChapterListActivity"));
	}

	/** Opens the player screen with the intent a screen started it with. */
	static MusicPlayerActivity open(Intent intent) {
		return Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
	}

	/** Lets the main looper's clock run on, as playback and the screens' polling do. */
	static void run(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The play position of the service's player, in whole seconds. */
	static int seconds(MusicPlayerService service) {
		return service.mediaPlayer.getCurrentPosition() / 1000;
	}
}
