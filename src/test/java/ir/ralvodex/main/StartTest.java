/*
 * Robolectric tests of start-up and the splash: what Main prepares when the app starts, where the
 * splash goes on its own or on a tap, and the crash handler's report and exit.
 */
package ir.ralvodex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startMakesFoldersAndDatabaseAndSplashOpensSerial() throws Exception {
		new File(Main.APP_PATH).mkdirs();
		File error = new File(Main.APP_PATH, "error.txt");
		// An old error.txt is left before start so the test can check that start-up removes it.
		Files.write(error.toPath(), "old".getBytes());
		Application app = App.start(false);
		assertFalse(error.exists());
		assertTrue(new File(Main.MEDIA_PATH, "medical/.nomedia").exists());
		assertTrue(new File(Main.MEDIA_PATH, "sublist/.nomedia").exists());
		assertTrue(Main.db.db_read.isOpen());
		assertEquals(7, Main.week_days_array.length);
		// Start-up also starts MainService.
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		FirstActivity first = App.open(FirstActivity.class, launch);
		// With no serial taken the splash opens the serial screen within 1500 ms and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		App.next(first, SerialActivity.class);
		assertTrue(first.isFinishing());
	}

	@Test
	public void tapOnSplashOpensCategories() {
		Application app = App.start(false);
		FirstActivity first = App.open(FirstActivity.class, new Intent(app, FirstActivity.class));
		// A tap opens the categories at once, and the splash timer starts nothing more later.
		first.findViewById(R.id.first).performClick();
		App.next(first, SublistActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	@Test
	public void crashHandlerWritesReportAndExits() throws Exception {
		// With is_test off the app installs its crash handler; it is read and the previous one
		// restored at once, so the rest of the run keeps the old handler.
		Main.is_test = false;
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(before);
		// The security manager turns System.exit into an exception carrying the status, so the
		// handler's exit(0) ends only this call; checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission permission) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new RuntimeException(new IllegalStateException("boom")));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		String report = new String(Files.readAllBytes(new File(Main.APP_PATH, "error.txt").toPath()));
		// The report begins with the exception's text, a blank line, then frames marked with this
		// test file's name.
		assertTrue(report, report.startsWith("java.lang.RuntimeException: java.lang.IllegalStateException: boom\n\nStartTest.java>>"));
	}
}
