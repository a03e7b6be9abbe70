package ir.ralvodex.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: start the app as a test, open screens as Android would, wait for the app's threads. */
final class App {

	/** Starts Main without its crash handler; with serial, the settings hold a taken serial. */
	static Application start(boolean serial) {
		// Set before anything reads it, so Main does not install its crash handler.
		Main.is_test = true;
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the flag is stored before any screen reads it.
		app.getSharedPreferences(Main.SETTINGS, 0).edit().putBoolean(Main.TAKE_SERIAL_NUMBER, serial).commit();
		return app;
	}

	/** Serial taken, the splash installs the bundled data; returns the categories screen it opens. */
	static SublistActivity install() {
		Application app = start(true);
		FirstActivity first = open(FirstActivity.class, new Intent(app, FirstActivity.class));
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		return next(first, SublistActivity.class);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the screen through create, start and resume, as a launch would.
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
		// At most 1000 rounds of 10 ms, about 10 s, before the test fails.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i ++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) {}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The screen's list rows, once its query has filled them. */
	static View row(Activity activity, int position) {
		AdapterView<?> list = activity.findViewById(R.id.listview);
		// The adapter is filled by a background query, so this waits until it has the row.
		waitFor(() -> list.getAdapter().getCount() > position);
		// A null convertView makes a fresh row view, not the one shown in the list.
		return list.getAdapter().getView(position, null, list);
	}

	static List<String> titles(Activity activity) {
		AdapterView<?> list = activity.findViewById(R.id.listview);
		List<String> titles = new ArrayList<String>();
		// Waiting for row 0 makes sure the count is read after the query has run. An empty list
		// therefore times out.
		row(activity, 0);
		for (int i = 0; i < list.getAdapter().getCount(); i ++) titles.add(text(row(activity, i), R.id.title));
		return titles;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void tap(Activity activity, int position) {
		row(activity, position);
		((AdapterView<?>) activity.findViewById(R.id.listview)).performItemClick(null, position, position);
	}
}
