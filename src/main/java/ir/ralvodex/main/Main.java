/*
 * Holds, in static fields, the process-wide state that the screens and the alarm service share:
 * the open TableMain, the parsed alarm list, the week-day names, the playing MediaPlayer, and the
 * storage paths and preference keys. At application start it deletes any earlier crash report. It
 * then installs a handler that writes the next crash to error.txt and exits (skipped when is_test
 * is true). Last it runs initializeApp, which creates the media folders, opens the database, loads
 * week-day names and alarms, and starts MainService. Alarms live in preferences as one string that
 * createAlarmArray parses and saveAlarmArray rebuilds in the same format.
 */
package ir.ralvodex.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Main extends Application {

	// ============================================
	public static boolean is_test = false;
	public static boolean can_insert_database = false;
	public static final String CURRENT_VERSION = "1.1";
	// ============================================
	public static final String APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + "Ralvodex";
	/**
	 * Receives the copied assets and extracted archives, and holds the medical and sublist
	 * subfolders.
	 */
	public static final String MEDIA_PATH = APP_PATH + "/" + "media";
	public static final String SEND_URL = "http://app-server.example/code/server.php";
	/**
	 * Name of the private preferences file that holds both the serial flag and the alarm string.
	 */
	public static final String SETTINGS = "settings";
	/**
	 * Boolean key. FirstActivity reads it with a default of false, which sends the user to
	 * SerialActivity.
	 */
	public static final String TAKE_SERIAL_NUMBER = "take_serial_number";
	/**
	 * The one asset that copyAssets leaves out of the copy to MEDIA_PATH.
	 */
	public static final String DEFAULT_FONT = "iran_sans.ttf";
	/**
	 * Splits an alarm line into its four fields, so an alarm title must not contain it, nor a
	 * newline.
	 */
	public static final String SEPARATOR = "~";
	public static final String NEWLINE = "\n";
	public static final String FAVORITES = "favorites";
	/**
	 * Preference key for the serialized alarm string.
	 */
	public static final String ALARMS = "alarms";
	// ============================================
	public static ArrayList<Alarm> alarms = null;
	/**
	 * Filled from a "-"-separated string resource; each alarm's week_days values index into it.
	 */
	public static String[] week_days_array = null;
	// ============================================
	public static TableMain db = null;
	// ============================================
	private static MediaPlayer media_player = null;
	private static Intent intent_service = null;
	// ============================================
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		// ============================================
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// ------------------------------------
			String report = ex.toString();
			// The report is the throwable's text followed by one entry per frame as
			// file>>method>>line, each after a blank line. Frames come from the cause when there
			// is one, otherwise from the throwable itself.
			StackTraceElement[] st;
			if (ex.getCause() != null) st = ex.getCause().getStackTrace();
			else st = ex.getStackTrace();
			for (int i = 0; i < st.length; i++) report += NEWLINE + NEWLINE + st[i].getFileName() + ">>" + st[i].getMethodName() + ">>" + st[i].getLineNumber();
			// ------------------------------------
	        try {
	        	File file = new File(Main.APP_PATH + "/" + "error.txt");
	    		// createNewFile does nothing if the file exists. The FileOutputStream below then
	    		// truncates it, so only the last crash is kept.
	    		file.createNewFile();
	    		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
	    		out.write(report);
	    		out.close();
	        } catch (Exception e) {
	            // If the report cannot be written, the error is logged and the process still
	            // exits.
	            Log.e("message", "error", e);
	        }
			// ------------------------------------
	        System.exit(0);
		}
		// ============================================
	};
	// ============================================

	// ============================================
	// Application Entrance
	// ============================================
	@Override
	public void onCreate() {
		// ------------------------------------
		File file = new File(APP_PATH + "/" + "error.txt");
		// Removing the old report at start means an error.txt found later comes from a crash since
		// this launch.
		if (file.exists() == true) file.delete();
		// ------------------------------------
		if (is_test == false) Thread.setDefaultUncaughtExceptionHandler(handler);
		// ------------------------------------
		initializeApp(this);
		// ------------------------------------
		super.onCreate();
	}

	// ============================================
	// Release Application Resources On Termination
	// ============================================
	@Override
	public void onTerminate() {
		// ------------------------------------
		super.onTerminate();
		// ------------------------------------
		db.close();
		db = null;
		// ------------------------------------
		handler = null;
		alarms = null;
		media_player = null;
		intent_service = null;
		week_days_array = null;
		// ------------------------------------
	}

	// ============================================
	// Initialize Application
	// ============================================
	public static void initializeApp(Context context) {
		// ------------------------------------
		createAppMediaFolders();
		// ------------------------------------
		db = new TableMain(context);
		// The connection stays open for the process; FirstActivity closes it around the install
		// and reopens it afterwards.
		db.open();
		// ------------------------------------
		week_days_array = context.getResources().getString(R.string.week_days_array).split("-");
		// ------------------------------------
		createAlarmArray(context);
		// ------------------------------------
		intent_service = new Intent(context, MainService.class);
		// Called on each app start; MainService's looping flag keeps a single check loop running
		// however many start commands arrive.
		context.startService(intent_service);
		// ------------------------------------
	}

	// ============================================
	// Extract All Alarms Setting To An Arraylist
	// ============================================
	public static void createAlarmArray(Context context) {
		// ------------------------------------
		alarms = new ArrayList<Alarm>();
		// ------------------------------------
		SharedPreferences prefs = context.getSharedPreferences(Main.SETTINGS, Context.MODE_PRIVATE);
		// ------------------------------------
		String alarm_text = prefs.getString(Main.ALARMS, "");
		// ------------------------------------
		if (alarm_text.length() != 0) {
			// ----------------------------
			String[] alarm_lines = alarm_text.split(Main.NEWLINE);
			// ----------------------------
			for (int i = 0; i < alarm_lines.length; i ++) {
				// ----------------------------
				String[] alarm_fields = alarm_lines[i].split(Main.SEPARATOR);
				// ----------------------------
				Alarm alm = new Alarm();
				// ----------------------------
				alm.medical_title = alarm_fields[0];
				// Boolean.valueOf gives true only for "true" in any letter case, so any other text
				// reads as disabled.
				alm.enabled = Boolean.valueOf(alarm_fields[1]);
				// Times are the H:m strings that MainService compares with its formatted clock,
				// e.g. "8:0-20:30" gives {"8:0", "20:30"}. A padded "08:00" would never match.
				alm.times = alarm_fields[2].split("-");
				// ----------------------------
				String[] week_day_texts = alarm_fields[3].split("-");
				// Week days hold places in week_days_array (Saturday 0 ... Friday 6), which
				// MainService compares with Calendar.DAY_OF_WEEK % 7.
				alm.week_days = new int[week_day_texts.length];
				// Each line needs all four fields, with numeric days, or parsing throws. E.g.
				// "X~true~8:0-20:30~0-3" yields title X, enabled, two times and days {0, 3}.
				for (int j = 0; j < week_day_texts.length; j ++) alm.week_days[j] = Integer.valueOf(week_day_texts[j]); 
				// ----------------------------
				alarms.add(alm);
				// ----------------------------
			}
			// ----------------------------
		}
		// ------------------------------------
	}

	// ============================================
	// Save All Alarms From Arraylist Into Setting
	// ============================================
	public static void saveAlarmArray(Context context) {
		// ------------------------------------
		String result = "";
		// ------------------------------------
		for (int i = 0; i < alarms.size(); i ++) {
			// ----------------------------
			Alarm alarm = alarms.get(i);
			// ----------------------------
			if (result.length() > 0) result += NEWLINE;
			// ----------------------------
			result += alarm.medical_title + SEPARATOR + alarm.enabled + SEPARATOR;
			// ----------------------------
			String times = "";
			// ----------------------------
			for (int j = 0; j < alarm.times.length; j ++) {
				// ----------------------------
				if (times.length() > 0) times += "-";
				// ----------------------------
				times += alarm.times[j];
				// ----------------------------
			}
			// ----------------------------
			result += times + SEPARATOR; 
			// ----------------------------
			String week_days = "";
			// ----------------------------
			for (int j = 0; j < alarm.week_days.length; j ++) {
				// ----------------------------
				if (week_days.length() > 0) week_days += "-";
				// ----------------------------
				week_days += alarm.week_days[j];
				// ----------------------------
			}
			// ----------------------------
			result += week_days;
			// ----------------------------
		}
		// ------------------------------------
		SharedPreferences.Editor ed = context.getSharedPreferences(Main.SETTINGS, Context.MODE_PRIVATE).edit();
		// The lines use the same title~enabled~times~days form that createAlarmArray reads, joined
		// by newlines. An empty list stores an empty string, which createAlarmArray reads back as
		// no alarms.
		ed.putString(Main.ALARMS, result);
		// commit writes synchronously before returning, so a createAlarmArray call right after
		// sees the new string.
		ed.commit();
		// ------------------------------------
	}

	// ============================================
	// Create Neccessary Application Folders In Sdcard
	// ============================================
	public static void createAppMediaFolders() {
		// ------------------------------------
		File file;
		// ------------------------------------
		file = new File(APP_PATH);
		// mkdirs also creates missing parents, so the nested media folders below can be made on a
		// fresh device.
		if (file.exists() == false) file.mkdirs();
		// ------------------------------------
		file = new File(MEDIA_PATH);
		if (file.exists() == false) file.mkdirs();
		// ------------------------------------
		// To Create .nomedia File In Medical Folder
		// ------------------------------------
		file = new File(MEDIA_PATH + "/" + "medical");
		if (file.exists() == false) file.mkdirs();
		// ------------------------------------
		File nomedia = new File(file.getAbsolutePath(), ".nomedia");
		try {
			// A .nomedia file, here a single zero byte, tells Android's media scanner to skip the
			// folder and so keeps these images out of gallery apps. It is written only when
			// absent.
			if(nomedia.exists() == false) {
				FileOutputStream noMediaOutStream = new FileOutputStream(nomedia);
				noMediaOutStream.write(0);
				noMediaOutStream.close();
			}
		} catch (Exception e) {
			Log.e("message", "error", e);
		}
		// ------------------------------------
		// To Create .nomedia File In Sublist Folder
		// ------------------------------------
		file = new File(MEDIA_PATH + "/" + "sublist");
		if (file.exists() == false) file.mkdirs();
		// ------------------------------------
		nomedia = new File(file.getAbsolutePath(), ".nomedia");
		try {
			if(nomedia.exists() == false) {
				FileOutputStream noMediaOutStream = new FileOutputStream(nomedia);
				noMediaOutStream.write(0);
				noMediaOutStream.close();
			}
		} catch (Exception e) {
			Log.e("message", "error", e);
		}
		// ------------------------------------
	}

	// ============================================
	// Vibrate And Play A Raw Media File, Unless One Is Already Playing
	// ============================================
	public static void playMedia(Context context, int res) {
		// ------------------------------------
		if (media_player == null) {
			// ------------------------------------
			Vibrator vibrate = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 500 ms alongside the sound.
			vibrate.vibrate(500);
			// ------------------------------------
			media_player = MediaPlayer.create(context, res);
			// media_player stays non-null while the sound plays, so a second call during playback
			// neither vibrates nor plays.
			media_player.start();
			// ------------------------------------
			media_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// ------------------------------------
					media_player.reset();
					media_player.release();
					media_player = null;
					// ------------------------------------
				}
			});
			// ------------------------------------
		}
		// ------------------------------------
	}

	// ============================================
	// User Defined Toast With Custom Layout And Typeface
	// ============================================
	public static void showToast(Activity activity, String text) {
		// ----------------------------------------
	    View toast_root = activity.getLayoutInflater().inflate(R.layout.toast, null);
	    // ----------------------------------------
	    Toast toast = new Toast(activity.getBaseContext());
	    // A custom view replaces the default toast. Messages longer than 40 characters get
	    // LENGTH_LONG, others LENGTH_SHORT, and the app typeface is applied before showing.
	    toast.setView(toast_root);
	    // ----------------------------------------
	    if (text.length() > 40) toast.setDuration(Toast.LENGTH_LONG);
	    else toast.setDuration(Toast.LENGTH_SHORT);
	    // ----------------------------------------
	    TextView tx = (TextView) toast.getView().findViewById(R.id.text);
	    tx.setText(text);
	    // ----------------------------------------
	    Routins.applyTypeface(Routins.getParentView(toast.getView()), Routins.getTypeface(activity.getBaseContext()));
	    // ----------------------------------------
	    toast.show();
	    // ----------------------------------------
	}

	// ============================================
}
