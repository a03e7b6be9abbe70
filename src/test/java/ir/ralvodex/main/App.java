package ir.ralvodex.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: start the app as a test, open screens as Android would, wait for the app's threads. */
final class App {

	/** Starts Main without its crash handler; with serial, the settings hold a taken serial. */
	static Application start(boolean serial) {
		Main.is_test = true;
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(Main.SETTINGS, 0).edit().putBoolean(Main.TAKE_SERIAL_NUMBER, serial).commit();
		return app;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that the given one started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return open(type, intent);
	}

	/** Runs the main looper until the app's background work makes done true. */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i ++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) {}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
