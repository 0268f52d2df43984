/*
 * Helpers shared by every test: they start activities through Robolectric, follow a screen's
 * start-for-result request to the next screen, hand results back, and read views. A test calls
 * follow after the action that starts a screen, and calls giveBack once that screen has set its
 * result.
 */
package com.hg.SpeechTimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Test helper: starts the screens the way the app joins them. */
class Screens {
	static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static Intent launcherIntent() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** The main screen as the launcher starts it. */
	static Activity launch() throws Exception {
		return start(launcherIntent());
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent i) throws Exception {
		// The activity class is taken from the intent's component, so the intent must name one
		// explicitly.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		// setup takes the screen through create, start and resume, so it can be clicked as soon as
		// it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Starts the screen that from asked for, checking that it is cls. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		return cls.cast(start(next.intent));
	}

	/** Hands what child finished with back to from. */
	static void giveBack(Activity from, Activity child) {
		// The child's own intent lets the shadow find the request code that from used, and the
		// child's result code and data then reach from's onActivityResult.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int colour(Activity a, int id) {
		// Works only for views whose background is a plain ColorDrawable.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void idle(long ms) {
		// Moves the main looper's clock forward and runs each task due by then, so the timers the
		// screens post can fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
