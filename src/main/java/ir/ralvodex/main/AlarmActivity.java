/*
 * Lists the alarms in Main.alarms through an AlarmAdapter. A tap flips an alarm's enabled flag and
 * saves the list. A long press records the row and shows a menu whose edit and delete buttons act
 * on that row. current_position is shared by the long-press listener, the click listener and
 * onClick, and it goes back to 0 after each menu action. onResume rebinds the adapter to
 * Main.alarms, so changes saved in AlarmEditActivity show when this screen returns.
 */
package ir.ralvodex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class AlarmActivity extends Activity{

	//==============================================================================================
	private AlarmAdapter adapter         = null;
	private ListView listview			 = null;
	/**
	 * Row picked by the last long press, read by the edit and delete buttons. Zero also serves as
	 * the "nothing picked" value tested in onItemClick.
	 */
	private int current_position 		 = 0;

	//==============================================================================================
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.alarm_activity);

		((LinearLayout) findViewById(R.id.head)).addView(getLayoutInflater().inflate(R.layout.head, null), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		Routins.applyTypeface(Routins.getParentView(findViewById(R.id.head)), Routins.getTypeface(this));
		
		adapter                = new AlarmAdapter(this);

		// The menu starts hidden and becomes visible only after a long press.
		findViewById(R.id.menu).setVisibility(View.GONE);
		((TextView)findViewById(R.id.head_title)).setText(getResources().getString(R.string.alarms));
		listview    		= findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the plain click listener does not
				// also fire for it.
				current_position = position;
				findViewById(R.id.menu).setVisibility(View.VISIBLE);
				
				return true;
			}
			
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				findViewById(R.id.menu).setVisibility(View.GONE);
				
				// After a long press on a nonzero row, the next tap only clears the selection and
				// hides the menu, without toggling any alarm.
				if(current_position != 0) {
					current_position = 0;
				}else {
					// The flag is read through the adapter's list but written into Main.alarms;
					// after onResume both names refer to the same list object.
					boolean enabled = adapter.data_array.get(position).enabled;
					if(enabled == true) {
						Main.alarms.get(position).enabled = false;
					}else{
						Main.alarms.get(position).enabled = true;
					}
					
					// The toggled flag is persisted first, then the adapter is rebound and
					// redrawn, so a tap on an enabled alarm shows it unchecked at once.
					Main.saveAlarmArray(getApplicationContext());	
					adapter.data_array = Main.alarms;
					((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
				}
			}
		});
		
	}

	//==============================================================================================
	@Override
	public void onResume() {

		super.onResume();	
		
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		// Rebinding on every resume picks up alarms added or edited in AlarmEditActivity.
		adapter.data_array = Main.alarms;
		((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
	}

	//==============================================================================================
	@Override
	public void onDestroy() {

		// Views and adapter are dropped here; nothing else in this class uses them after
		// destruction.
		adapter            = null;
		listview           = null;
		
		super.onDestroy();
	}

	//==============================================================================================
	public void onClick(View v) {
		
		if(v.getId() == R.id.add_alarm) {
			// No EXTRA_ID is passed, so the editor reads -1 and creates a new alarm.
			startActivity(new Intent(getBaseContext(), AlarmEditActivity.class));
		}
		
		if(v.getId() == R.id.edit_alarm) {
			Intent intent = new Intent(getBaseContext(), AlarmEditActivity.class);
			// The editor treats this index as the slot in Main.alarms to overwrite when saving.
			intent.putExtra(AlarmEditActivity.EXTRA_ID, current_position);
			startActivity(intent);
		}
		if(v.getId() == R.id.delete_alarm) {
			// Removal is by index, so each later alarm moves down one place; the list is then
			// saved and redrawn.
			Main.alarms.remove(current_position);
			Main.saveAlarmArray(getApplicationContext());
			
			adapter.data_array = Main.alarms;
			((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
		}

		if(v.getId() == R.id.head_back)   finish();
		
		// Every button, back included, hides the menu and clears the selection.
		findViewById(R.id.menu).setVisibility(View.GONE);
		current_position = 0;
	}

}
