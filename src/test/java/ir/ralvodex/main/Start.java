/*
 * Runs the app's launch as a device would: resolves the launcher activity from the package
 * manager, idles 2.5 s past the splash delay and opens the screen the splash started, printing
 * both names.
 */
package ir.ralvodex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start in its host, Robolectric: launcher intent, splash delay, then the screen that shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is looked up by name, so the test follows the manifest rather than a
		// fixed class; the cast is why unchecked is suppressed.
		Activity first = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(first).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		System.out.println("Started " + first.getLocalClassName() + ", now showing " + shown.getLocalClassName());
	}
}
