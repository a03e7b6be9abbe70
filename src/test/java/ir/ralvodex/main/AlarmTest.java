/*
 * Robolectric tests for the medicine alarms: the list screen, the edit screen and the background
 * check that opens the alarm screen. Alarms are stored as one settings string, one alarm per line
 * as title~enabled~times~days, with times as unpadded H:m joined by '-' and days as indexes into
 * Main.week_days_array joined the same way. The tests write or read that string directly and call
 * Main.createAlarmArray after writing so the app reloads it.
 */
package ir.ralvodex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * Reads the stored alarm string back; "" when none was ever saved.
	 */
	private static String alarms(Application app) {
		return app.getSharedPreferences(Main.SETTINGS, 0).getString(Main.ALARMS, "");
	}

	/**
	 * Stores the given alarms, then rebuilds Main's in-memory array from them, so screens opened
	 * afterwards see exactly this text.
	 */
	private static Application startWith(String alarms) {
		Application app = App.start(true);
		app.getSharedPreferences(Main.SETTINGS, 0).edit().putString(Main.ALARMS, alarms).commit();
		Main.createAlarmArray(app);
		return app;
	}

	private static void addTime(Activity edit, int hour, int minute) {
		((NumberPicker) edit.findViewById(R.id.hour)).setValue(hour);
		((NumberPicker) edit.findViewById(R.id.minute)).setValue(minute);
		edit.findViewById(R.id.add_time).performClick();
	}

	@Test
	public void listShowsAlarmsTogglesDeletesAndOpensEdit() {
		// An enabled alarm with two times on days 0 and 6, and a disabled one on day 1.
		Application app = startWith("Ibuprofen~true~8:5-20:30~0-6\nAmoxicillin~false~9:0~1");
		AlarmActivity list = App.open(AlarmActivity.class, new Intent(app, AlarmActivity.class));
		View row = App.row(list, 0);
		assertEquals("Ibuprofen", App.text(row, R.id.title));
		// Times show zero-padded and comma-separated though stored as 8:5; days 0 and 6 show as
		// Saturday and Friday, so the week array starts on Saturday.
		assertEquals("08:05, 20:30", App.text(row, R.id.times));
		assertEquals("Saturday, Friday", App.text(row, R.id.week_days));

		// Tapping a row flips only that alarm's enabled flag and writes it back at once, leaving
		// the other line as it was.
		App.tap(list, 1);
		assertEquals("Ibuprofen~true~8:5-20:30~0-6\nAmoxicillin~true~9:0~1", alarms(app));

		ListView listview = list.findViewById(R.id.listview);
		// The long click is called directly for position 1; it shows the row menu, and edit passes
		// that position as EXTRA_ID and hides the menu again.
		listview.getOnItemLongClickListener().onItemLongClick(listview, null, 1, 1);
		assertEquals(View.VISIBLE, list.findViewById(R.id.menu).getVisibility());
		list.findViewById(R.id.edit_alarm).performClick();
		assertEquals(1, App.next(list, AlarmEditActivity.class).getIntent().getIntExtra(AlarmEditActivity.EXTRA_ID, -1));
		assertEquals(View.GONE, list.findViewById(R.id.menu).getVisibility());

		listview.getOnItemLongClickListener().onItemLongClick(listview, null, 1, 1);
		// Delete removes the line from the settings and the list drops the row without being
		// reopened.
		list.findViewById(R.id.delete_alarm).performClick();
		assertEquals("Ibuprofen~true~8:5-20:30~0-6", alarms(app));
		assertEquals(Arrays.asList("Ibuprofen"), App.titles(list));
	}

	@Test
	public void editPicksMedicineAddsTimesTicksDaysAndSaves() {
		Application app = App.install().getApplication();
		AlarmEditActivity edit = App.open(AlarmEditActivity.class, new Intent(app, AlarmEditActivity.class));
		// The clear button stays hidden until there are times.
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.clear_times).getVisibility());
		// Seven adds with minutes 0,1,2,3,4,5,0 show only 08:00 to 08:04: the list stops at five
		// times.
		for (int minute = 0; minute < 7; minute ++) addTime(edit, 8, minute % 6);
		assertEquals("08:00\n08:01\n08:02\n08:03\n08:04", App.text(edit.getWindow().getDecorView(), R.id.times));
		edit.findViewById(R.id.clear_times).performClick();
		addTime(edit, 8, 5);
		addTime(edit, 20, 30);
		// The repeat of 08:05 is dropped: the string saved later holds it once, in add order.
		addTime(edit, 8, 5);
		edit.findViewById(R.id.save).performClick();
		App.tap(edit, 0);
		App.tap(edit, 6);
		// Day 3 is tapped twice, which unticks it again, leaving days 0 and 6.
		App.tap(edit, 3);
		App.tap(edit, 3);
		edit.findViewById(R.id.save).performClick();
		// Both saves, with times and then with days as well, store nothing and keep the screen
		// open, because no medicine has been chosen.
		assertEquals("", alarms(app));
		assertFalse(edit.isFinishing());

		edit.findViewById(R.id.pick_medical).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		MedicalActivity medicals = App.open(MedicalActivity.class, pick.intent);
		// Opened for a pick, the list hides its search box and lists each medicine by title.
		assertEquals(View.GONE, medicals.findViewById(R.id.search).getVisibility());
		assertEquals(Arrays.asList("Amoxicillin", "Ibuprofen", "Paracetamol"), App.titles(medicals));
		App.tap(medicals, 1);
		assertTrue(medicals.isFinishing());
		// Robolectric does not pass a result between separately built screens, so the pick is
		// handed back by hand.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(medicals).getResultIntent());
		edit.findViewById(R.id.save).performClick();
		// Enabled defaults to true and the times keep their add order.
		assertEquals("Ibuprofen~true~8:5-20:30~0-6", alarms(app));
		assertTrue(edit.isFinishing());

		// Prepending an alarm moves Ibuprofen to index 1, so editing with EXTRA_ID 1 must load the
		// second line.
		app.getSharedPreferences(Main.SETTINGS, 0).edit().putString(Main.ALARMS, "A~false~7:0~2\n" + alarms(app)).commit();
		Main.createAlarmArray(app);
		AlarmEditActivity again = App.open(AlarmEditActivity.class, new Intent(app, AlarmEditActivity.class).putExtra(AlarmEditActivity.EXTRA_ID, 1));
		assertEquals("Ibuprofen", ((EditText) again.findViewById(R.id.medical_title)).getText().toString());
		assertEquals("08:05\n20:30", App.text(again.getWindow().getDecorView(), R.id.times));
		((EditText) again.findViewById(R.id.medical_title)).setText("Paracetamol");
		App.tap(again, 6);
		again.findViewById(R.id.save).performClick();
		assertEquals("A~false~7:0~2\nParacetamol~true~8:5-20:30~0", alarms(app));
	}

	@Test
	public void serviceOpensAlarmViewForEnabledAlarmsOfThisDayAndMinute() throws Exception {
		// The default zone is set away from GMT while the expected times come from the GMT clock,
		// so the alarm fires only if the service matches alarms against GMT.
		TimeZone local = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
		// Waits out the last seconds of a minute so the minute read here is still current when the
		// service checks.
		try {
			while (Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.SECOND) >= 55) Thread.sleep(100);
			// H:m gives the same unpadded form as the stored times, such as 8:5; EEEE in Locale.US
			// gives the English day name looked up in week_days_array.
			SimpleDateFormat gmt = new SimpleDateFormat("H:m EEEE", Locale.US);
			gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			String[] now = gmt.format(new Date()).split(" ");
			Application app = App.start(true);
			int day = Arrays.asList(Main.week_days_array).indexOf(now[1]);
			// The same hour 30 minutes on, wrapping within the hour: minute 45 becomes 15, so
			// OtherTime never equals now.
			String other = now[0].split(":")[0] + ":" + (Integer.valueOf(now[0].split(":")[1]) + 30) % 60;
			// Three alarms that must not fire: disabled at this minute today, enabled at this
			// minute on the next day, enabled today at another minute.
			startWith("Off~false~" + now[0] + "~" + day + "\nOtherDay~true~" + now[0] + "~" + (day + 1) % 7 + "\nOtherTime~true~" + other + "~" + day);

			AlarmEditActivity edit = App.open(AlarmEditActivity.class, new Intent(app, AlarmEditActivity.class));
			((EditText) edit.findViewById(R.id.medical_title)).setText("Ibuprofen");
			// The time is added from the pickers' initial values without setting them, and the
			// test relies on that giving this minute; saved after the three, it is alarm 3.
			edit.findViewById(R.id.add_time).performClick();
			App.tap(edit, day);
			edit.findViewById(R.id.save).performClick();

			// Milliseconds left to the next minute: at 12,345 ms into a minute this is 47,655.
			long minute = 60000 - System.currentTimeMillis() % 60000;
			// Three start commands in a row, the last returning START_STICKY; still exactly one
			// alarm screen starts, so repeated starts do not double the check.
			ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).startCommand(0, 2);
			assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 3));
			App.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			// Leaves time for a second start to show up before checking that there is none.
			Thread.sleep(300);
			Intent fired = shadowOf(app).getNextStartedActivity();
			assertNull(shadowOf(app).getNextStartedActivity());
			// Only the fourth alarm, index 3, matched; its index travels as a string.
			assertEquals("3", fired.getStringExtra(AlarmViewActivity.EXTRA_SELECTED));
			// Robolectric's looper clock runs apart from the wall clock: the check due at the next minute's start finds this minute again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minute));
			App.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			// The screen opened from the fired intent shows that alarm's medicine, and stop closes
			// it.
			AlarmViewActivity view = App.open(AlarmViewActivity.class, fired);
			assertEquals("Ibuprofen", App.text(view.getWindow().getDecorView(), R.id.medical_title));
			view.findViewById(R.id.stop).performClick();
			assertTrue(view.isFinishing());
		} finally {
			// Restores the zone so later tests run in the original one.
			TimeZone.setDefault(local);
		}
	}
}
