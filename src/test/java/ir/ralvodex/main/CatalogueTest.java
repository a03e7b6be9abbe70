/*
 * Robolectric tests for the bundled catalogue: the install the splash runs, the category tree,
 * states, entry lists and searches, an entry's details with its web and phone actions, favorites,
 * and the import from a database file. Most tests begin with App.install, which marks a serial as
 * taken and lets the splash unpack the bundled data and open the categories. The counts checked
 * below, 6 entries and 4 categories with 2 at the top, come from that data.
 */
package ir.ralvodex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Test
	public void installCopiesDataAndPicturesThenSplashWaitsForCategories() {
		SublistActivity sublist = App.install();
		// After install the database holds 6 entries and 4 categories, pictures lie unpacked under
		// MEDIA_PATH, and neither the zips, the database file nor the font is left there.
		assertEquals(6, Main.db.searchMedical("", false).size());
		assertEquals(4, Main.db.searchSublist("", false).size());
		assertTrue(new File(Main.MEDIA_PATH, "medical/ibuprofen.png").exists());
		assertTrue(new File(Main.MEDIA_PATH, "sublist/drugs.png").exists());
		for (String gone : new String[] {"medical.zip", "sublist.zip", "main_database", Main.DEFAULT_FONT}) assertFalse(gone, new File(Main.MEDIA_PATH, gone).exists());
		// Only 2 of the 4 categories are top level; the others show as children.
		assertEquals(Arrays.asList("Clinics", "Drugs"), App.titles(sublist));

		FirstActivity first = App.open(FirstActivity.class, new Intent(sublist, FirstActivity.class));
		// With data already installed a second splash still waits: nothing has started at 2000 ms,
		// the categories have by 2500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(first).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		App.next(first, SublistActivity.class);
	}

	@Test
	public void installFailingToUnzipRunsAgainAndATapDuringItOpensCategoriesOnce() {
		Application app = App.start(true);
		// Two passes: first a folder sits where a picture must be written, so unpacking fails;
		// then nothing blocks it.
		for (File blocked : new File[] {new File(Main.MEDIA_PATH, "medical/ibuprofen.png"), null}) {
			if (blocked != null) {
				blocked.delete();
				blocked.mkdirs();
			}
			FirstActivity first;
			// The install's last step, Main.db.open, waits for this lock: the tap comes while it runs.
			synchronized (Main.db) {
				first = App.open(FirstActivity.class, new Intent(app, FirstActivity.class));
				// Only the second pass taps the splash while the install is held, checking that
				// the tap and the install's end together start one screen.
				if (blocked == null) first.findViewById(R.id.first).performClick();
			}
			// The install shows a dialog; its closing marks the end of the install.
			App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			App.next(first, SublistActivity.class);
			// Each pass opens the categories exactly once, failure or not.
			assertNull(shadowOf(first).getNextStartedActivity());
			// The failed pass leaves no categories and the second installs all 4, so a failed
			// install is run again on the next start.
			assertEquals(blocked == null ? 4 : 0, Main.db.searchSublist("", false).size());
			// Removes the blocking folder so the second pass can write the picture.
			if (blocked != null) blocked.delete();
		}
	}

	@Test
	public void categoriesOpenChildrenGoBackAndSearch() {
		SublistActivity sublist = App.install();
		// At the top the heading asks for a category and back is hidden.
		assertEquals("Select a category", App.text(sublist.getWindow().getDecorView(), R.id.head_title));
		assertEquals(View.INVISIBLE, sublist.findViewById(R.id.back).getVisibility());
		// Drugs, at row 1, opens a level down: the heading names it and back appears.
		App.tap(sublist, 1);
		assertEquals("Drugs", App.text(sublist.getWindow().getDecorView(), R.id.head_title));
		assertEquals(View.VISIBLE, sublist.findViewById(R.id.back).getVisibility());
		assertEquals(Arrays.asList("Medicines"), App.titles(sublist));
		App.tap(sublist, 0);
		// Tapping its child Medicines opens the entry list for category 23 instead of going
		// deeper.
		assertEquals(23, App.next(sublist, MedicalActivity.class).getIntent().getIntExtra(MedicalActivity.EXTRA_SUBLIST, 0));

		// head_back moves up one level, back to the two top categories.
		sublist.findViewById(R.id.head_back).performClick();
		assertEquals(Arrays.asList("Clinics", "Drugs"), App.titles(sublist));
		App.tap(sublist, 0);
		App.tap(sublist, 0);
		// Clinics' first child opens the states screen for category 50 rather than entries.
		assertEquals(50, App.next(sublist, StateActivity.class).getIntent().getIntExtra(StateActivity.EXTRA_SUBLIST, 0));

		((EditText) sublist.findViewById(R.id.txt_search)).setText("fever");
		// Typing alone starts a search in the entry list; no button press is needed.
		assertEquals("fever", App.next(sublist, MedicalActivity.class).getIntent().getStringExtra(MedicalActivity.EXTRA_SEARCH));
		sublist.findViewById(R.id.head_back).performClick();
		// Still on Clinics' children: the first back goes to the top, the second, already at the
		// top, closes the screen.
		sublist.findViewById(R.id.head_back).performClick();
		assertTrue(sublist.isFinishing());
	}

	@Test
	public void statesListTheCategoryStatesAndOpenTheirEntries() {
		SublistActivity sublist = App.install();
		// Category 50 is Hospitals; its states are listed by name.
		StateActivity states = App.open(StateActivity.class, new Intent(sublist, StateActivity.class).putExtra(StateActivity.EXTRA_SUBLIST, 50));
		assertEquals("Hospitals", App.text(states.getWindow().getDecorView(), R.id.head_title));
		assertEquals(Arrays.asList("Mashhad", "Tehran"), App.titles(states));
		// Tapping Tehran opens its entries under a heading joining category and state.
		App.tap(states, 1);
		MedicalActivity medicals = App.next(states, MedicalActivity.class);
		assertEquals(Arrays.asList("Central Hospital", "St. Mary's Hospital"), App.titles(medicals));
		assertEquals("Hospitals: Tehran", App.text(medicals.getWindow().getDecorView(), R.id.head_title));
		// The update button opens the update screen.
		states.findViewById(R.id.update).performClick();
		App.next(states, UpdateActivity.class);
	}

	@Test
	public void entriesBySearchTextAndQuoteOpenTheirDetails() throws Exception {
		SublistActivity sublist = App.install();
		MedicalActivity found = App.open(MedicalActivity.class, new Intent(sublist, MedicalActivity.class).putExtra(MedicalActivity.EXTRA_SEARCH, "street"));
		// The search text matches two hospitals, and each row's subtitle shows its state.
		assertEquals(Arrays.asList("North Hospital", "St. Mary's Hospital"), App.titles(found));
		assertEquals("Mashhad", App.text(App.row(found, 0), R.id.subtitle));
		App.tap(found, 0);
		// Tapping a row opens the details with that entry's id, 6.
		assertEquals(6, App.next(found, MedicalViewActivity.class).getIntent().getIntExtra(MedicalViewActivity.EXTRA_ID, 0));

		ListView list = found.findViewById(R.id.listview);
		((EditText) found.findViewById(R.id.txt_search)).setText("Hospital");
		// Waits until the search posts work to the main looper or the adapter's count drifts from
		// the one the ListView last saw; equal counts afterwards show that the new results reach
		// the adapter only through the main looper.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle() && list.getCount() == list.getAdapter().getCount(); i ++) Thread.sleep(10);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Running the posted work fills the list with all three hospitals.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Central Hospital", "North Hospital", "St. Mary's Hospital"), App.titles(found));

		// An apostrophe in the search still finds the one match.
		MedicalActivity quoted = App.open(MedicalActivity.class, new Intent(sublist, MedicalActivity.class).putExtra(MedicalActivity.EXTRA_SEARCH, "Mary's"));
		assertEquals(Arrays.asList("St. Mary's Hospital"), App.titles(quoted));
	}

	@Test
	public void detailsShowEveryFieldAndOpenTheWebAddressAndDial() throws Exception {
		SublistActivity sublist = App.install();
		MedicalViewActivity view = App.open(MedicalViewActivity.class, new Intent(sublist, MedicalViewActivity.class).putExtra(MedicalViewActivity.EXTRA_ID, 4));
		assertEquals("Central Hospital", App.text(view.getWindow().getDecorView(), R.id.head_title));
		// Entry 4 shows each of its fields as a row, in this order, with the picture row showing
		// its icon.
		assertEquals(Arrays.asList("Favorite", "Picture", "Category", "Code", "State", "Address", "Description", "Phone"), App.titles(view));
		assertEquals(View.VISIBLE, App.row(view, 1).findViewById(R.id.icon).getVisibility());
		assertEquals("Hospitals", App.text(App.row(view, 2), R.id.value));
		assertEquals("201", App.text(App.row(view, 3), R.id.value));

		// Row 5, Address, starts a browser view intent with the entry's web address.
		App.tap(view, 5);
		Intent browse = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://hospital.example", browse.getDataString());

		// ACTION_CALL for this number is registered to a dialer so the phone row has an activity
		// to start.
		Intent call = new Intent(Intent.ACTION_CALL).setData(android.net.Uri.parse("tel:02188776655"));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new android.content.pm.ActivityInfo();
		dialer.activityInfo.packageName = "dialer";
		dialer.activityInfo.name = "Dialer";
		shadowOf(view.getPackageManager()).addResolveInfoForIntent(call, dialer);
		// Row 7, Phone, then starts an intent carrying the tel: data.
		App.tap(view, 7);
		assertEquals("tel:02188776655", shadowOf(view).getNextStartedActivity().getDataString());

		// With the picture file no longer an image and Robolectric told to reject bad data, entry
		// 1's details drop the Picture row, so Category moves up to row 1.
		Files.write(new File(Main.MEDIA_PATH, "medical/ibuprofen.png").toPath(), "not a picture".getBytes());
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		MedicalViewActivity broken = App.open(MedicalViewActivity.class, new Intent(sublist, MedicalViewActivity.class).putExtra(MedicalViewActivity.EXTRA_ID, 1));
		assertEquals("Category", App.text(App.row(broken, 1), R.id.title));
	}

	@Test
	public void favoritesAreAddedListedAndTheListClosesWhenNoneAreLeft() {
		SublistActivity sublist = App.install();
		sublist.findViewById(R.id.favorites).performClick();
		// With no favorites the button starts nothing.
		assertNull(shadowOf(sublist).getNextStartedActivity());
		for (int id : new int[] {1, 2}) {
			// Row 0 of the details toggles favorite; entries 1 and 2 are stored as "1~2".
			App.tap(App.open(MedicalViewActivity.class, new Intent(sublist, MedicalViewActivity.class).putExtra(MedicalViewActivity.EXTRA_ID, id)), 0);
		}
		assertEquals("1~2", sublist.getSharedPreferences(Main.SETTINGS, 0).getString(Main.FAVORITES, ""));
		sublist.findViewById(R.id.favorites).performClick();
		// A controller is kept so the list can be paused and resumed around each change.
		ActivityController<MedicalActivity> list = Robolectric.buildActivity(MedicalActivity.class, shadowOf(sublist).getNextStartedActivity()).setup();
		assertEquals(Arrays.asList("Amoxicillin", "Ibuprofen"), App.titles(list.get()));

		// Each entry is unfavorited while the list is paused, and the list reloads on resume.
		for (int id : new int[] {1, 2}) {
			list.pause();
			App.tap(App.open(MedicalViewActivity.class, new Intent(sublist, MedicalViewActivity.class).putExtra(MedicalViewActivity.EXTRA_ID, id)), 0);
			list.resume();
		}
		// The default "x" shows the key was written as "" rather than removed.
		assertEquals("", sublist.getSharedPreferences(Main.SETTINGS, 0).getString(Main.FAVORITES, "x"));
		// Resuming with no favorites left closes the list.
		assertTrue(list.get().isFinishing());
	}

	@Test
	public void importRefillsTheTablesFromDatabaseText() {
		Application app = App.start(true);
		// An extra row titled Old sits in the table before the import.
		Main.db.runSql("insert into medical (kindex, d1, description, title, science_name, state, phone, address, sublist) values (1, '', '', 'Old', '', '', '', '', 1)");
		// The flag is set for the import and cleared in finally so later tests see it unset.
		Main.can_insert_database = true;
		try {
			UpdateActivity update = App.open(UpdateActivity.class, new Intent(app, UpdateActivity.class));
			update.findViewById(R.id.update).performClick();
			File copy = new File(Environment.getExternalStorageDirectory(), "main_database");
			// The test waits for the database copy in external storage to appear before checking
			// the tables.
			App.waitFor(copy::exists);
		} finally {
			Main.can_insert_database = false;
		}
		// The Old row is gone and the counts match the bundled data, so the import replaces the
		// tables rather than adding to them.
		assertEquals(0, Main.db.searchMedical("where (title='Old')", false).size());
		assertEquals(6, Main.db.searchMedical("", false).size());
		assertEquals(4, Main.db.searchSublist("", false).size());
	}
}
