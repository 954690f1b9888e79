/*
 * Walks the app from its launcher entry through at most five screens, each one started by the
 * screen before it. For each screen it saves a PNG of the decor view under target/screens and
 * prints the screen's name. The walk ends when a screen starts nothing further or after the fifth
 * step.
 */
package com.velnevex.emoticondiyandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (see README): brings up the stand-in servers, launches LandingActivity as the launcher
 * does, lets the splash run, and prints each screen reached with a screenshot under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.ensureStarted();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.velnevex.emoticondiyandroid", LandingActivity.class.getName());
		File dir = new File("target/screens");
		dir.mkdirs();
		// intent becomes null once getNextStartedActivity finds no start request, which ends the
		// walk; the step cap of five keeps screens that start each other from looping forever.
		for (int step = 1; intent != null && step <= 5; step++) {
			ActivityController<? extends Activity> controller = Robolectric
					.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup();
			Activity activity = controller.get();
			File png = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
			screenshot(activity.getWindow().getDecorView(), png);
			System.out.println("screen " + step + ": " + activity.getClass().getSimpleName() + " -> " + png.getPath());
			// Two seconds of main-looper time let delayed work, such as a splash timer, run and
			// start the next screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void screenshot(View view, File png) throws Exception {
		// A view that has not been laid out reports a width or height of 0, and createBitmap
		// rejects zero, so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
