/*
 * Lists the distinct states found among the medical rows of one sublist and opens MedicalActivity
 * for the state the user taps. The sublist key arrives in the EXTRA_SUBLIST extra and titles the
 * header through the matching sublist row. It is then passed on together with the chosen state
 * title.
 */
package ir.ralvodex.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class StateActivity extends Activity {

	private StateAdapter adapter = null; 
	private ListView listview = null;
	private int sublist = 0; 
	public static final String EXTRA_SUBLIST = "sublist";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.state_activity);

		((LinearLayout) findViewById(R.id.head)).addView(getLayoutInflater().inflate(R.layout.head, null),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		Routins.applyTypeface(Routins.getParentView(findViewById(R.id.head)), Routins.getTypeface(this));

		// A missing extra gives 0.
		sublist = getIntent().getIntExtra(EXTRA_SUBLIST, 0);
		// Expects a sublist row whose kindex equals the key; with no such row, get(0) throws
		// IndexOutOfBoundsException.
		List<Sublist> cur_list = Main.db.searchSublist("where (kindex='" + sublist + "')", false);
		((TextView) findViewById(R.id.head_title)).setText(cur_list.get(0).title);

		
		adapter = new StateAdapter(this);
		// Rows come back ordered by state name, and the clicked position below indexes this same
		// list.
		adapter.state = Main.db.searchState("where (sublist='" + sublist + "') order by state asc");
		listview = findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent( getBaseContext(), MedicalActivity.class );
			intent.putExtra(MedicalActivity.EXTRA_SUBLIST, sublist);
			intent.putExtra(MedicalActivity.EXTRA_STATE, adapter.state.get(position).title);
			startActivity( intent );
		}});
		
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void onDestroy(){
		listview = null;
		adapter = null;
	    super.onDestroy();
	}
	
	
	/**
	 * Handles taps on the header's back and update views; any other view is ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.head_back) { this.finish(); }
		if (v.getId() == R.id.update) { Intent intent = new Intent( getBaseContext(), UpdateActivity.class ); startActivity( intent ); }
	}

	
}
