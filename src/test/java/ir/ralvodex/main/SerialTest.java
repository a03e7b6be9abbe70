/*
 * Robolectric test of the serial screen with no serial taken: an empty and a wrong serial both
 * leave the flag unset, the screen open and nothing started, and the menu key opens the update
 * screen.
 */
package ir.ralvodex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialTest {

	@Test
	public void emptyOrWrongSerialLeavesTheScreenAndMenuOpensUpdate() {
		Application app = App.start(false);
		SerialActivity serial = App.open(SerialActivity.class, new Intent(app, SerialActivity.class));
		serial.findViewById(R.id.check_serial).performClick();
		int[] fields = {R.id.edittext1, R.id.edittext2, R.id.edittext3, R.id.edittext4};
		// BBBB in each of the four fields makes a serial the check rejects.
		for (int field : fields) ((EditText) serial.findViewById(field)).setText("BBBB");
		serial.findViewById(R.id.check_serial).performClick();
		assertFalse(app.getSharedPreferences(Main.SETTINGS, 0).getBoolean(Main.TAKE_SERIAL_NUMBER, false));
		assertFalse(serial.isFinishing());
		assertNull(shadowOf(serial).getNextStartedActivity());

		// onKeyDown is called directly with a menu key event; the screen answers by starting the
		// update screen.
		serial.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		App.next(serial, UpdateActivity.class);
	}
}
