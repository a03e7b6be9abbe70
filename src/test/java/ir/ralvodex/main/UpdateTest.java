/*
 * Tests the update screen against a local HTTP server that replaces the real update server,
 * reached through the JVM's http proxy properties. Each test serves a chosen latest version,
 * starts the app in test mode and opens UpdateActivity; check() presses the update button and
 * returns the next toast's text. Afterwards the server stops and the proxy properties are cleared.
 */
package ir.ralvodex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private HttpServer server;

	private UpdateActivity serve(String version) throws Exception {
		// Port 0 lets the system pick a free port, which the proxy setting reads back.
		server = UpdateServer.start(0, version, "http://downloads.example/app.apk");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Application app = App.start(true);
		return App.open(UpdateActivity.class, new Intent(app, UpdateActivity.class));
	}

	private static String check(UpdateActivity update) {
		// Counting toasts first makes the wait detect a new toast, not one from an earlier check.
		int shown = ShadowToast.shownToastCount();
		update.findViewById(R.id.update).performClick();
		App.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return App.text(ShadowToast.getLatestToast().getView(), R.id.text);
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void newerVersionIsOfferedForDownloadAndOwnerOpensTheSite() throws Exception {
		UpdateActivity update = serve("1.2");
		assertEquals("New update available: 1.2", check(update));
		Button button = update.findViewById(R.id.update);
		assertEquals("Download", button.getText().toString());
		button.performClick();
		assertEquals("http://downloads.example/app.apk", shadowOf(update).getNextStartedActivity().getDataString());

		update.findViewById(R.id.owner).performClick();
		assertEquals("http://www.owner.example", shadowOf(update).getNextStartedActivity().getDataString());
	}

	@Test
	public void sameVersionOrNoServerIsNoUpdate() throws Exception {
		UpdateActivity update = serve("1.1");
		assertEquals("No update available", check(update));
		// With the server gone the check cannot connect, yet must still report no update.
		server.stop(0);
		assertEquals("No update available", check(update));
		assertEquals("Update", ((Button) update.findViewById(R.id.update)).getText().toString());
	}
}
