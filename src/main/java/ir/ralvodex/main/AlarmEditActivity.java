/*
 * Edits one alarm. An EXTRA_ID of -1 (the extra is absent) starts a new Alarm; any other value
 * indexes Main.alarms, and that stored object is edited directly. While editing, times holds
 * space-separated unpadded "H:M" entries and week_days holds "index-" chunks. A grid of Data cells
 * shows each weekday as a checkbox bitmap. onCreate fills the pickers with the current GMT time,
 * builds the grid and calls showAlarm to load the alarm. Save checks the input, writes it into the
 * alarm, puts the alarm into Main.alarms and persists the list via Main.saveAlarmArray.
 */
package ir.ralvodex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AlarmEditActivity extends Activity{

	//==============================================================================================
	public static final String  EXTRA_ID            = "id";
	/**
	 * Request code for the MedicalActivity pick; onActivityResult matches it before reading the
	 * title.
	 */
	public static final int     REQUEST_PICK_MEDICAL = 1;
	private DataAdapter adapter                      = null;
	private GridView listview                        = null;

	private Bitmap checkbox1                         = null;
	private Bitmap checkbox2                         = null;

	/**
	 * A fresh Alarm for a new entry. When editing, it is replaced by the object stored in
	 * Main.alarms, so saving writes into that entry.
	 */
	private Alarm alarm                              = new Alarm();
	/**
	 * Selected weekday indices, each followed by "-", in the order they were clicked, e.g. "4-1-".
	 */
	private String week_days                         = "";
	/**
	 * Space-separated unpadded times, e.g. "8:0 13:30". This is the same form as Alarm.times
	 * entries.
	 */
	private String times                             = "";
	/**
	 * -1 for a new alarm, otherwise the index into Main.alarms to replace on save.
	 */
	private int extra_id                             = 0;

	//==============================================================================================
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.alarm_edit_activity);

		((LinearLayout) findViewById(R.id.head)).addView(getLayoutInflater().inflate(R.layout.head, null), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		Routins.applyTypeface(Routins.getParentView(findViewById(R.id.head)), Routins.getTypeface(this));

		// Current time in GMT, formatted "H:m" without padding (e.g. "7:5") and split into hour
		// and minute to preset the pickers.
		Date date                  = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")).getTime();
		DateFormat dfdate          = new SimpleDateFormat("H:m", Locale.US);
		dfdate.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String   date_str          = dfdate.format(date);
		String[] date_str_array    = date_str.split(":");

		NumberPicker minute_picker  = findViewById(R.id.minute);
		minute_picker.setMinValue(0);
		minute_picker.setMaxValue(59);
		minute_picker.setWrapSelectorWheel(false);
		// Only the labels are padded ("00".."59"); the picker values stay the plain ints 0..59,
		// which add_time uses.
		String[] minute_values = new String[60];
		for(int i = 0; i < 60; i++) {
			String d = "0" + i;
			if(i >= 10) d = String.valueOf(i);
			minute_values[i] = d;
		}
		minute_picker.setDisplayedValues(minute_values);
		minute_picker.setValue(Integer.valueOf(date_str_array[1]));

		NumberPicker hour_picker  = findViewById(R.id.hour);
		hour_picker.setMinValue(0);
		hour_picker.setMaxValue(23);
		hour_picker.setWrapSelectorWheel(false);
		String[] hour_values = new String[24];
		for(int i = 0; i < 24; i++) {
			String d = "0" + i;
			if(i >= 10) d = String.valueOf(i);
			hour_values[i] = d;
		}
		hour_picker.setDisplayedValues(hour_values);
		hour_picker.setValue(Integer.valueOf(date_str_array[0]));



		checkbox1 = BitmapFactory.decodeResource(getResources(), R.drawable.checbox1);
		checkbox1 = Routins.resizeBitmap(checkbox1, 24);

		checkbox2 = BitmapFactory.decodeResource(getResources(), R.drawable.checbox2);
		checkbox2 = Routins.resizeBitmap(checkbox2, 24);

		// An absent extra yields -1, the "new alarm" case.
		extra_id = getIntent().getIntExtra(EXTRA_ID, -1);

		if(extra_id == -1){
			((TextView)findViewById(R.id.head_title)).setText(getResources().getString(R.string.add_alarm));
			// A new alarm has no times yet, so there is nothing to clear.
			findViewById(R.id.clear_times).setVisibility(View.INVISIBLE);
		}else{
			((TextView)findViewById(R.id.head_title)).setText(getResources().getString(R.string.edit_alarm));
		}

		if(extra_id != -1){
			// This is the list's own object, not a copy, so the field writes in save change that
			// entry before it is put back at the same index.
			alarm = Main.alarms.get(extra_id);
		}

		adapter = new DataAdapter(this);
		// One unchecked cell per weekday name. This has to run before showAlarm, which marks cells
		// by index in adapter.data_array.
		for (int i = 0; i < Main.week_days_array.length; i++) {
			adapter.data_array.add(new Data(Main.week_days_array[i], "", checkbox1));
		}
		showAlarm();	


		listview    		= findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the clicked weekday. A chunk that is present is removed and its cell
				// unchecked; otherwise it is appended and checked. For example, "1-4-" with 4
				// clicked becomes "1-".
				int find = week_days.indexOf(position + "-");
				if(find >= 0) {
					adapter.data_array.get(position).bitmap = checkbox1;
					week_days = week_days.replace(position + "-", "");
				}else if(find < 0) {
					adapter.data_array.get(position).bitmap = checkbox2;
					week_days += position + "-";
				}
				((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
			}
		});


		((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();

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
		// The fields are released; save and the listeners expect them non-null, so nothing may use
		// them after this.
		adapter            = null;
		listview           = null;
		checkbox1          = null;
		checkbox2          = null;
		alarm              = null;
		week_days          = null;
		times              = null;

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick fills the title field, which save reads later.
		if (requestCode == REQUEST_PICK_MEDICAL && resultCode == RESULT_OK) {
			String title = data.getStringExtra(MedicalActivity.SELECTED_MEDICAL);
			((EditText) findViewById(R.id.medical_title)).setText(title);
		}
	}

	//==============================================================================================
	public void onClick(View v) {

		if(v.getId() == R.id.pick_medical) {
			Intent i = new Intent(this, MedicalActivity.class);
			i.putExtra(MedicalActivity.EXTRA_SUBLIST, 23);
			i.putExtra(MedicalActivity.EXTRA_ACTION, MedicalActivity.ACTION_SELECT);
			startActivityForResult(i , REQUEST_PICK_MEDICAL);
		}

		// Clears both the shown list and the times string, so later add_time calls start from
		// empty.
		if(v.getId() == R.id.clear_times) {
			((TextView)findViewById(R.id.times)).setText("");
			times = "";

			findViewById(R.id.clear_times).setVisibility(View.INVISIBLE);
		}

		if(v.getId() == R.id.add_time) {
			// "".split(" ") has length 1, the same as one entry, so this returns once five entries
			// exist: at most five times.
			if(times.split(" ").length >= 5 ) return;	
			// Built from the raw picker values, e.g. 8 and 5 give "8:5", matching the unpadded
			// form kept in times.
			String new_time = ((NumberPicker) findViewById(R.id.hour)).getValue() + ":" + ((NumberPicker) findViewById(R.id.minute)).getValue();
			// compare whole entries so that e.g. "1:5" is not found inside "11:55"
			if((" " + times + " ").indexOf(" " + new_time + " ") >= 0)  return;	

			// The display gets a newline-separated padded entry, while times gets a
			// space-separated raw one.
			String data = ((TextView) findViewById(R.id.times)).getText().toString();
			if(data.length() > 0) data += "\n";
			if(times.length() > 0)times += " ";
			times += new_time;
			data  += Alarm.formatTime(new_time);


			((TextView) findViewById(R.id.times)).setText(data);

			// The clear button is shown once at least one time exists.
			findViewById(R.id.clear_times).setVisibility(View.VISIBLE);
		}

		if(v.getId() == R.id.save) {
			// A title, a time and a weekday are required before the alarm is changed or stored.
			String title = ((EditText) findViewById(R.id.medical_title)).getText().toString();
			if(times.length() == 0 || week_days.length() == 0 || title.length() == 0)  return;
			alarm.medical_title = title;
			// The entries were space-joined, so splitting on a space restores the array.
			alarm.times    = times.split(" ");

			// String.split drops the trailing empty piece, so "1-4-" gives ["1","4"]. The check at
			// 466 means week_days is not empty here.
			String[] week_day_texts = week_days.split("-");
			if(week_day_texts.length > 0) {
				alarm.week_days = new int[week_day_texts.length];
				for(int i = 0; i < week_day_texts.length; i++) {
					alarm.week_days[i] = Integer.valueOf(week_day_texts[i]);
				}
			}

			if(extra_id == -1) {
				// New alarms start enabled; an edited alarm keeps its current flag.
				alarm.enabled = true;
				Main.alarms.add(alarm);
			}else if(extra_id != -1) {
				// Removing and re-adding at the same index keeps the alarm's position in the list.
				Main.alarms.remove(extra_id);
				Main.alarms.add(extra_id, alarm);
			}

			// Persisted before finishing; AlarmActivity rebinds to Main.alarms when it resumes.
			Main.saveAlarmArray(this);			
			finish();
		}

		if(v.getId() == R.id.head_back) finish();
	}

	//==============================================================================================
	private void showAlarm() {
		((EditText) findViewById(R.id.medical_title)).setText(alarm.medical_title);
		// Loads the alarm into the screen. times is appended to rather than reset, so this relies
		// on it being "" when called from onCreate. For example, {"8:0","13:30"} shows
		// "08:00\n13:30" and sets times to "8:0 13:30".
		String data  = "";
		for(int i = 0; i < alarm.times.length; i ++) {
			if(data.length() > 0) data += "\n";
			if(times.length() > 0) times += " ";
			data += Alarm.formatTime(alarm.times[i]);
			times += alarm.times[i];
		}
		((TextView) findViewById(R.id.times)).setText(data);
		

		// Rebuilt from the array in stored order, e.g. {1, 4} gives "1-4-".
		week_days = "";
		for(int i = 0; i < alarm.week_days.length; i ++) {
			week_days += alarm.week_days[i] + "-";
		}

		// A cell is checked exactly when its index appears in alarm.week_days; for a new alarm
		// every cell stays unchecked.
		for(int i = 0; i < adapter.data_array.size(); i ++) {
			boolean find = false;
			for(int j = 0; j < alarm.week_days.length; j ++) {
				if(alarm.week_days[j] == i) find = true;
			}

			if(find == false) 
				adapter.data_array.get(i).bitmap = checkbox1;
			else
				adapter.data_array.get(i).bitmap = checkbox2;
		}
	}

}
