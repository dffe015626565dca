package com.dorbeto.giri_music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorbeto.giri_music.musicplayer.MusicPlayerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start: runs the backend stand-in, starts the app from its launcher intent with Robolectric
 * as the phone, lets the splash finish, taps Agree as a first-time user does, reaches the home
 * screen and saves a screenshot of each screen under target/screens/. Run it with
 * {@code mvn test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer server = TestSupport.startServer();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
			prepareHost(context);
			Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
			View agree = splash.findViewById(R.id.btn_agree);
			TestSupport.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return agree.isShown();
			});
			screenshot(splash, "1-splash-terms");
			agree.performClick();
			Intent home = shadowOf(splash).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			screenshot(main, "2-home");
		} finally {
			server.stop();
		}
	}

	/** The phone's part: the app's signature and the player service's binder for bindService. */
	static void prepareHost(Context context) throws Exception {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		info.signatures = new Signature[] {new Signature("00")};
		shadowOf(context.getPackageManager()).installPackage(info);
		MusicPlayerService service = Robolectric.setupService(MusicPlayerService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, MusicPlayerService.class), service.onBind(new Intent()));
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	static void screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
