package com.evtevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import portal.PortalServer;
import signin.SigninServer;

/**
 * The app's start (README): Robolectric is the Android host. Launches the manifest's launcher
 * activity twice (a first start, then a later one), lets the main looper run while the app goes
 * where it goes by itself, starts each activity it asks for, and prints and draws
 * (target/start-*.png) every activity that comes to the front. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Counts drawn screens across both runs, so each PNG gets its own number and none overwrites
	 * another.
	 */
	private int shown;

	@Test
	public void start() throws Exception {
		PortalServer portal = PortalServer.start();
		SigninServer signin = SigninServer.start();
		try {
			for (String run : new String[] { "first start", "later start" }) {
				System.out.println("== " + run);
				// Asked for anew on each run, since follow consumes the activity-start intents it
				// sees.
				Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
				follow(launch);
			}
		} finally {
			portal.stop();
			signin.stop();
		}
	}

	/** Starts the activity of intent, then each one it starts in turn, until 10 s of app time pass quietly. */
	private void follow(Intent intent) throws Exception {
		Activity front = null;
		// Keeps going while an activity start is pending, or until 20 quiet rounds of 500 ms (10 s
		// of app time) pass; every new start resets quiet to 0.
		for (int quiet = 0; intent != null || quiet < 20; quiet++) {
			if (intent != null) {
				// The screen being replaced is drawn first, while it is still the latest one
				// built.
				if (front != null) {
					show(front);
				}
				// Needs an intent with an explicit component; the class is loaded by name and must
				// be an Activity.
				Class<?> type = Class.forName(intent.getComponent().getClassName());
				front = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
				quiet = 0;
			}
			// Moves the main looper's clock forward half a second and runs the posted and delayed
			// work that falls due in that span.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// Real time for the app's background threads, which the looper clock does not move.
			Thread.sleep(100);
			// Takes and removes the next recorded start, so each start is followed only once; null
			// ends the chase unless quiet rounds remain.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		show(front);
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println(activity.getClass().getSimpleName() + ":" + texts);
		// Measures to exactly the display size, so the decor view lays out even though no real
		// window hosts it.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example, a third screen that is a BookshelfActivity becomes
		// target/start-3-BookshelfActivity.png; the target directory must already exist under the
		// working directory.
		String file = "target/start-" + (++shown) + "-" + activity.getClass().getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  drawn to " + file);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Hidden and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Pre-order traversal, so a parent's text comes before its children's; each non-empty text
		// is appended as " [text]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
