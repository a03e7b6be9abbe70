/*
 * Alarm screen. EXTRA_SELECTED carries dash-separated indices into Main.alarms (e.g. "0-2"), and
 * the titles are shown one per line. The default ringtone plays until the stop button is pressed
 * or the activity is destroyed.
 */
package ir.ralvodex.main;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AlarmViewActivity extends Activity {
	
	//==============================================================================================
	public  static final String EXTRA_SELECTED = "selected";
	/**
	 * Kept so both the stop button and onDestroy can stop the same ringtone.
	 */
	private Ringtone rington               = null;

	//==============================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_view_activity);

		Routins.applyTypeface(Routins.getParentView(findViewById(R.id.medical_title)), Routins.getTypeface(this));
		
		String selected = getIntent().getStringExtra(EXTRA_SELECTED);
		String title    =  "";
		// "0-2" splits into ["0","2"]. Each piece must parse to a valid index in Main.alarms,
		// otherwise this throws.
		String ids[]    = selected.split("-");
		for(int i = 0; i < ids.length; i++) {
			if(title.length() > 0) title += "\n";
			title += Main.alarms.get(Integer.valueOf(ids[i])).medical_title;
		}//for i

		((TextView) findViewById(R.id.medical_title)).setText(title);
		
		// The ringtone for the default phone ringtone URI. Because play is wrapped, a failure,
		// including a null result here, is only logged.
		rington = RingtoneManager.getRingtone(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		try {
			rington.play();
		} catch (Exception e) {e.printStackTrace();}
	}

	//==============================================================================================
	@Override
	public void onResume() {

		super.onResume();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	//==============================================================================================
	@Override
	public void onDestroy() {

		// Leaving the screen without stop must not leave the ringtone playing.
		if (rington != null) rington.stop();
		// Cleared after stopping, so the null check above skips a second stop on a later destroy.
		rington = null;

		super.onDestroy();
	}

	//==============================================================================================	
	public void onClick(View v) {

		// Stops playback, then finishes; onDestroy runs stop once more while the reference is
		// still set.
		if(v.getId() == R.id.stop) {
			try {
				rington.stop();
			} catch (Exception e) {e.printStackTrace();}

			finish();
		}
	}

}
