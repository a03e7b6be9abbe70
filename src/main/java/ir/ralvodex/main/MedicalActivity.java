/*
 * Shows a list of medical entries from Main.db and lets the user filter it, open an entry, or pick
 * one for the caller. onCreate reads the intent extras into the fields sublist, state, search,
 * favorites and select. onResume and every text change then call doSearch, which turns those
 * fields into a SQL where/order clause, runs it on a background thread and gives the result list
 * to MedicalAdapter on the UI thread. A non-empty favorites string makes doSearch list those ids
 * instead of matching text. In select mode a tap returns the row's title as the activity result;
 * otherwise it opens MedicalViewActivity with the row's id.
 */
package ir.ralvodex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class MedicalActivity extends Activity {

    /**
     * Intent extra keys read in onCreate; EXTRA_SUBLIST is read as an int and the others as
     * strings.
     */
    public static final String EXTRA_FAVORITES = "favorites";
    public static final String EXTRA_SUBLIST = "sublist";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_SEARCH = "search";

    /**
     * EXTRA_ACTION equal to ACTION_SELECT starts the list in pick mode, and the chosen title is
     * returned in the result intent under SELECTED_MEDICAL.
     */
    public static final String EXTRA_ACTION = "action";
    public static final String ACTION_SELECT = "select";
    public static final String SELECTED_MEDICAL = "selected_medical";

    private MedicalAdapter adapter = null;
    private EditText txt_search = null;
    private ListView listview = null;
    /**
     * Holds the clause most recently built by doSearch; a background result is applied only while
     * its own clause still equals this field, so the newest query wins.
     */
    private String where_statement = "";
    private String search = "";
    private String state = "";
    /**
     * Tilde-separated ids; when non-empty, doSearch lists only these ids and ignores search, state
     * and sublist.
     */
    private String favorites = "";
    /**
     * 0 means no category filter; a non-zero value is matched against kindex for the header title
     * and against the sublist column for the rows.
     */
    private int sublist = 0;
    private boolean select = false;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.medical_activity);
        ((LinearLayout) findViewById(R.id.head)).addView(this.getLayoutInflater().inflate(R.layout.head, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((LinearLayout) findViewById(R.id.search)).addView(this.getLayoutInflater().inflate(R.layout.search, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        txt_search = findViewById(R.id.txt_search);
        Routins.applyTypeface(Routins.getParentView(findViewById(R.id.head)), Routins.getTypeface(this));

        Intent intent = this.getIntent();

        String action = intent.getStringExtra(MedicalActivity.EXTRA_ACTION);
        // A missing or different action leaves the normal browse mode.
        if ((action != null) && (action.equals(MedicalActivity.ACTION_SELECT))) {
            select = true;
        }

        if (select) {
            // In pick mode the search box container is hidden, so the list is filtered only by the
            // extras.
            findViewById(R.id.search).setVisibility(View.GONE);
        }

        // Check if Activity started from Favorites button
        if (intent.getStringExtra(MedicalActivity.EXTRA_FAVORITES) == null) {
            // Without a favorites extra, the category, state filter and initial text come from the
            // intent; a missing sublist gives 0, which means all categories.
            sublist = intent.getIntExtra(MedicalActivity.EXTRA_SUBLIST, 0);

            if (intent.getStringExtra(MedicalActivity.EXTRA_STATE) != null) {
                state = intent.getStringExtra(MedicalActivity.EXTRA_STATE);
            }

            if (intent.getStringExtra(MedicalActivity.EXTRA_SEARCH) != null) {
                search = intent.getStringExtra(MedicalActivity.EXTRA_SEARCH);
                // The TextWatcher is attached later in onCreate, so this setText starts no query;
                // the first doSearch with this text runs from onResume.
                txt_search.setText(search);
                Routins.showKeypad(this, txt_search);
                txt_search.setSelection(txt_search.getText().length());
            }
        }
        else if (intent.getStringExtra(MedicalActivity.EXTRA_FAVORITES) != null) {
            // Enters favorites mode; onResume reloads this string from preferences before every
            // search.
            favorites = intent.getStringExtra(MedicalActivity.EXTRA_FAVORITES);
        }

        adapter = new MedicalAdapter(this);

        // get listview
        listview = findViewById(R.id.listview);
        listview.setAdapter(adapter);

        // set listener to listview
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (select) {
                    Intent intent = new Intent();
                    // position indexes adapter.medicals, the list last swapped in by doSearch, so
                    // it matches the rows on screen.
                    intent.putExtra(MedicalActivity.SELECTED_MEDICAL, adapter.medicals.get(position).title);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    // The detail screen is opened by database id; MedicalViewActivity finishes at
                    // once if the id is 0.
                    int selected_id = adapter.medicals.get(position).id;
                    Intent intent = new Intent(getBaseContext(), MedicalViewActivity.class);
                    intent.putExtra(MedicalViewActivity.EXTRA_ID, selected_id);
                    startActivity(intent);
                }
            }
        });

        // set listener to text box
        txt_search.addTextChangedListener(new TextWatcher() {
            // Every keystroke starts a new query thread. Only the results of the latest query are
            // shown, whatever order the threads finish in.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // doSearch stores the text in search, so onResume repeats it when the user comes
                // back.
                doSearch(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });
    }

    public void onResume() {
        super.onResume();

        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // In favorites mode the list is re-read on each resume because the detail screen can
        // remove ids; when none remain, the screen closes instead of showing an empty list.
        if (favorites.length() > 0) {
            favorites = getSharedPreferences(Main.SETTINGS, MODE_PRIVATE).getString(Main.FAVORITES, "");
            if (favorites.length() == 0) {
                this.finish();
                return;
            }
        }

        // Repeats the current search so changes made on other screens show up on return.
        doSearch(search);
    }

    public void onDestroy() {
        where_statement = null;
        txt_search = null;
        // A null listview makes any pending background result skip the UI update, because the
        // result runnable checks it first.
        listview = null;
        adapter = null;
        search = null;
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the update screen, and the event is still passed to the
        // default handler.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.startActivity(new Intent(this.getBaseContext(), UpdateActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.remainder) {
            this.startActivity(new Intent(this.getBaseContext(), AlarmActivity.class));
        }

        if (view.getId() == R.id.head_back) {
            this.finish();
        }

        // A new instance of this activity is started in favorites mode, and only when at least one
        // favorite is stored.
        if (view.getId() == R.id.favorites) {
            SharedPreferences settings = this.getSharedPreferences(Main.SETTINGS, MODE_PRIVATE);
            String favorites = settings.getString(Main.FAVORITES, "");
            if (favorites.length() != 0) {
                Intent intent = new Intent(this.getBaseContext(), MedicalActivity.class);
                intent.putExtra(MedicalActivity.EXTRA_FAVORITES, favorites);
                this.startActivity(intent);
            }
        }
    }

    /**
     * Search for <code>search</code> text in medical table
     *
     * @param keyword
     *            String to search
     */
    private void doSearch(String keyword) {
        // Text-search mode; the header title and clause depend on sublist, state and search.
        if (favorites.length() == 0) {
            search = keyword;
            // quotes in the state name must not end the SQL literal
            String state_pattern = state.replace("'", "''");

            if (sublist == 0) {
                ((TextView) findViewById(R.id.head_title)).setText("");
            }
            else if (sublist != 0) {
                // The header shows the category title found by kindex, with ": state" appended
                // when a state filter is set; get(0) needs the lookup to return at least one row.
                String title = Main.db.searchSublist("where (kindex='" + sublist + "')", false).get(0).title;
                if (state.length() > 0) {
                    title += (": " + state);
                }
                ((TextView) findViewById(R.id.head_title)).setText(title);
            }

            // Empty text lists every row of the category, or of the whole table when sublist is 0,
            // sorted by title with no row limit.
            if (search.length() == 0) {
                if (sublist == 0) {
                    where_statement = " order by title asc";
                }
                else if (sublist != 0) {
                    if (state.length() > 0) {
                        // The state is matched as a substring, so a filter "ab" also matches a
                        // stored state "xaby".
                        where_statement = "where ((sublist='" + sublist + "') and (state like '%" + state_pattern + "%')) order by title asc";
                    }
                    else {
                        where_statement = "where (sublist='" + sublist + "') order by title asc";
                    }
                }
            }
            else if (search.length() > 0) {
                // quotes typed by the user must not end the SQL literal
                String pattern = search.replace("'", "''");
                if (sublist == 0) {
                    // Non-empty text is matched as a substring of title, phone, address or
                    // description; "limit 0,100" means offset 0 and at most 100 rows.
                    where_statement = "where ((title like '%" + pattern + "%') or (phone like '%" + pattern + "%') or (address like '%" + pattern + "%') or (description like '%" + pattern + "%')) order by title asc limit 0,100";
                }
                else if (sublist != 0) {
                    if (state.length() > 0) {
                        where_statement = "where ((sublist='" + sublist + "') and (state like '%" + state_pattern + "%') and ((title like '%" + pattern + "%') or (phone like '%" + pattern + "%') or (address like '%" + pattern + "%') or (description like '%" + pattern + "%'))) order by title asc limit 0,100";
                    }
                    else {
                        where_statement = "where ((sublist='" + sublist + "') and ((title like '%" + pattern + "%') or (phone like '%" + pattern + "%') or (address like '%" + pattern + "%') or (description like '%" + pattern + "%'))) order by title asc limit 0,100";
                    }
                }
            }
        }
        else if (favorites.length() > 0) {
            ((TextView) findViewById(R.id.head_title)).setText(this.getResources().getString(R.string.favorites));

            // The ids become an or-chain; for example, "12~7" gives where ((id='12') or (id='7'))
            // order by title asc.
            String[] ids = favorites.split("~");
            String cond = "";
            for (int i = 0; i < ids.length; i++) {
                if (cond.length() > 0) {
                    cond += " or ";
                }
                cond += ("(id='" + ids[i] + "')");
            }
            where_statement = "where (" + cond + ") order by title asc";
        }

        // The query runs off the UI thread. The adapter list is swapped on the UI thread, together
        // with the notify call, and only while the query is still the latest one.
        final String statement = where_statement;
        // Each call starts its own thread and none is cancelled, so older queries still run to
        // completion and their results are dropped by the check below.
        new Thread(new Runnable() {
            public void run() {
                final List<Medical> medicals = Main.db.searchMedical(statement, true);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The null check covers results that arrive after onDestroy has cleared
                        // listview.
                        if (listview != null && statement.equals(where_statement)) {
                            adapter.medicals = medicals;
                            ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }
}
