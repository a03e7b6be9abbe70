package ir.ralvodex.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Background service that rechecks alarms at the start of each minute via a self-reposting runnable.
 */
public final class MainService extends Service {

	// ======================================
	private static Context context = null;
	private Handler handler = null;
	private boolean looping = false;
	// ======================================

	// ======================================
	// Service Entrance
	// ======================================
	@Override
	public void onCreate() {
		// ------------------------------------
		context = this;
		// The Handler is bound to the main thread, so alarm checks are scheduled there and each
		// spawns its own worker thread.
		handler = new Handler();
		// ------------------------------------
		super.onCreate();
		// ------------------------------------
	}

	// ======================================
	// Service IBinder Override
	// ======================================
	@Override
	public IBinder onBind(Intent intent) {
		// ------------------------------------
		return null;
		// ------------------------------------
	}

	// ======================================
	// Service Destroyer
	// ======================================
	@Override
	public void onDestroy() {
		// ------------------------------------
		context = null;
		// Nulling handler stops the repeating runnable at its next run.
		handler = null;
		// ------------------------------------
		super.onDestroy();
		// ------------------------------------
	}

	// ======================================
	// Service Commands, Checks Alarms Every Minute
	// ======================================
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// ------------------------------------
		// A later start command finds the one loop running and adds none.
		if (looping == true) return START_STICKY;
		looping = true;
		handler.post(new Runnable() {
			// ------------------------------------
			@Override
			public void run() {
				// ------------------------------------
				if (handler != null) {
					// ------------------------------------
					checkAlarms();
					// ------------------------------------
					// The next check comes at the start of the next minute, so late runs add no delay.
					handler.postDelayed(this, 60000 - System.currentTimeMillis() % 60000);
					// ------------------------------------
				}
				// ------------------------------------
			}
			// ------------------------------------
		});
		// ------------------------------------
		return START_STICKY;
		// ------------------------------------
	}

	// ======================================
	// Open The Alarm View For Alarms Matching
	// The Current Week Day And Time
	// ======================================
	public static void checkAlarms() {
		// ------------------------------------
		// Taken now, as onDestroy may clear the field before the thread ends.
		final Context context = MainService.context;
		Thread check_thread = new Thread() {
			// ------------------------------------
			@Override
			public void run() {
				// ------------------------------------
				boolean play = false;
				// ------------------------------------
				Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
				Date now = today.getTime();
				// Pattern "H:m" has no zero padding, e.g. 08:05 formats as "8:5", so stored times
				// must use the same unpadded form to match.
				DateFormat formatter = new SimpleDateFormat("H:m", Locale.US);
				// Time and week day both come from the one GMT calendar, as the edit screen's pickers.
				formatter.setTimeZone(today.getTimeZone());
				String time = formatter.format(now);
				// ------------------------------------
				// Week days are places in week_days_array, Saturday first (Sat 0 ... Fri 6);
				// DAY_OF_WEEK % 7 numbers the days the same way (Sun 1 ... Fri 6, Sat 7 becomes 0).
				int day = today.get(Calendar.DAY_OF_WEEK) % 7;
				// ------------------------------------
				String selected = "";
				// ------------------------------------
				for (int i = 0; i < Main.alarms.size(); i ++) {
					// ------------------------------------
					Alarm alarm = Main.alarms.get(i);
					// An alarm switched off in the alarm list does not ring.
					if (alarm.enabled == false) continue;
					// ------------------------------------
					for (int j = 0; j < alarm.week_days.length; j ++) {
						// ------------------------------------
						if (day == alarm.week_days[j]) {
							// ------------------------------------
							for (int k = 0; k < alarm.times.length; k ++) {
								// ------------------------------------
								if (alarm.times[k].equals(time)) {
									// ------------------------------------
									if (selected.length() > 0) selected += "-";
									// ------------------------------------
									selected += i;
									// ------------------------------------
									play = true;
									// ------------------------------------
								}
								// ------------------------------------
							}
							// ------------------------------------
						}
						// ------------------------------------
					}
					// ------------------------------------
				}
				// ------------------------------------
				if (play == true && context != null) {
					// ------------------------------------
					Intent intent = new Intent(context, AlarmViewActivity.class);
					// selected holds matching alarm indexes joined by "-", e.g. "0-2"; an alarm
					// with two matching times adds its index twice.
					intent.putExtra(AlarmViewActivity.EXTRA_SELECTED, selected);
					// NEW_TASK is required to start an activity from a service context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					// ------------------------------------
				}
				// ------------------------------------
			}
		};
		// ------------------------------------
		check_thread.start();
		// ------------------------------------
	}

	// ======================================
}
