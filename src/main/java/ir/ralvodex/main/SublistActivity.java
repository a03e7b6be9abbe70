/*
 * Shows a two-level grid of sublists: top-level entries, whose parent is 0, and, after one is
 * tapped, its children. The current parent is kept in the sublist field, and every reload goes
 * through doSearch. Tapping a child opens MedicalActivity or StateActivity depending on its
 * kindex, and typing in the search box opens MedicalActivity with the text. The header buttons
 * open reminders or favorites, or step back a level. onResume clears the search box and reloads
 * the grid so it reflects the database each time the screen returns.
 */
package ir.ralvodex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SublistActivity extends Activity {
	
	private SublistAdapter adapter = null;
	private GridView listview = null;
	/**
	 * Clause last used by doSearch to load the grid.
	 */
	private String where_statement = "";
	private EditText txt_search = null;
	/**
	 * kindex of the parent whose children are shown; 0 means the top level.
	 */
	private int sublist = 0; 
	 
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sublist_activity);
		
		((LinearLayout) findViewById(R.id.head)).addView(getLayoutInflater().inflate(R.layout.head, null),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		((LinearLayout) findViewById(R.id.search)).addView(getLayoutInflater().inflate(R.layout.search, null),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		txt_search = findViewById(R.id.txt_search);

		Routins.applyTypeface(Routins.getParentView(findViewById(R.id.head)), Routins.getTypeface(this));

		
		adapter = new SublistAdapter(this);
		listview = findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// An entry whose parent is 0 is a category, so the grid descends into it instead of
			// opening another screen.
			if (adapter.sublist.get(position).sublist == 0) {sublist = adapter.sublist.get(position).kindex; doSearch();}
			else if (adapter.sublist.get(position).sublist != 0){
				
				int kindex = adapter.sublist.get(position).kindex;
				Intent intent;
				// these sublists open the medical list directly, the rest go through the state list
				if (
					   kindex == 23 
					|| kindex == 22 
					|| kindex == 41 
					|| kindex == 40 
					|| kindex == 21
					|| kindex == 43
					|| kindex == 48
					|| kindex == 45
					|| kindex == 46
					|| kindex == 30
					|| kindex == 49
				){
					intent = new Intent( getBaseContext(), MedicalActivity.class );
					intent.putExtra(MedicalActivity.EXTRA_SUBLIST, adapter.sublist.get(position).kindex); 
				}else {
					intent = new Intent( getBaseContext(), StateActivity.class );
					intent.putExtra(StateActivity.EXTRA_SUBLIST, adapter.sublist.get(position).kindex);
				}
				startActivity( intent );
			}
		}});

		txt_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Empty text is skipped, which also covers the setText("") done in onResume. Each
				// nonempty change starts a new MedicalActivity.
				if (s.toString().length() != 0) {
					Intent intent = new Intent( getBaseContext(), MedicalActivity.class );
					intent.putExtra(MedicalActivity.EXTRA_SEARCH, s.toString()); 
					startActivity( intent );
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}				
		});		
		
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		// Clearing the box before doSearch means that returning from a search shows an empty box
		// instead of the last query.
		txt_search.setText("");
		Routins.hideKeypad(this, txt_search);
		
		doSearch();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void onDestroy(){
		where_statement = null;
		txt_search = null;
		listview = null;
		adapter = null;
	    super.onDestroy();
	}
	

	// menu button opens the update screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {startActivity( new Intent( getBaseContext(), UpdateActivity.class ) );}
		return super.onKeyDown(keyCode, e);
	}

	
	public void onClick(View v) {
		if (v.getId() == R.id.remainder) { startActivity( new Intent( getBaseContext(), AlarmActivity.class ) ); }
		// Back from a child level returns to the top level; the screen closes only when back is
		// pressed at the top level.
		if (v.getId() == R.id.head_back) {if (sublist != 0) {sublist = 0; doSearch();} else {this.finish();}}
		if (v.getId() == R.id.favorites) {
			String favorites = getSharedPreferences(Main.SETTINGS, MODE_PRIVATE).getString(Main.FAVORITES, "");
			// An empty favorites string opens nothing.
			if (favorites.length() != 0) {
				Intent intent = new Intent( getBaseContext(), MedicalActivity.class );
				intent.putExtra(MedicalActivity.EXTRA_FAVORITES, favorites); 
				startActivity( intent );
			}
		}
	}

	
	/**
	 * Rebuilds the grid for the current sublist value. At the top level it hides the back view;
	 * otherwise it shows it and titles the header with the parent's own row. It then reloads the
	 * entries with their images, ordered by title, and tells the adapter the data changed.
	 */
	private void doSearch() {
		if (sublist == 0) {findViewById(R.id.back).setVisibility(View.INVISIBLE);
			where_statement = "where (sublist='0') order by title asc"; ((TextView) findViewById(R.id.head_title)).setText(getResources().getString(R.string.select_sublist));}
		else if (sublist != 0) {findViewById(R.id.back).setVisibility(View.VISIBLE);
			where_statement = "where (sublist='" + sublist + "') order by title asc"; 
			// Expects the parent row to exist; an empty result makes get(0) throw.
			List<Sublist> cur_list = Main.db.searchSublist("where (kindex='" + sublist + "')", false);
			((TextView) findViewById(R.id.head_title)).setText(cur_list.get(0).title);}
		adapter.sublist = Main.db.searchSublist(where_statement, true);
		((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
	}

	
}
