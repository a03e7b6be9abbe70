/*
 * Shows one medical entry, chosen by the id extra, as a list of label/value rows built once in
 * onCreate from a Main.db lookup. Row 0 is always the favorites toggle. Its icon shows whether the
 * id is in the tilde-separated favorites string in shared preferences, and tapping it adds or
 * removes the id and saves the change at once. For other rows the value decides the action: a
 * valid URL is opened through Routins.showUrl, and a phone-like value longer than six characters
 * starts a call. Without an id the activity finishes immediately.
 */
package ir.ralvodex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class MedicalViewActivity extends Activity {
    private DataAdapter adapter = null;
    private ListView    listview = null;
    /**
     * True when extra_id is in the stored favorites; set in onCreate and flipped on each tap of
     * row 0.
     */
    private boolean     exists_in_favorites = false;
    private int         extra_id = 0;
    public static final String EXTRA_ID = "id";

    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.medical_view_activity);
        ((LinearLayout) findViewById(R.id.head)).addView(this.getLayoutInflater().inflate(R.layout.head, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Routins.applyTypeface(Routins.getParentView(findViewById(R.id.head)), Routins.getTypeface(this));

        // 0 is the default for a missing extra and leads to finish().
        extra_id = this.getIntent().getIntExtra(MedicalViewActivity.EXTRA_ID, 0);
        if (extra_id != 0) {
            // get(0) needs a row with this id to exist.
            Medical medical = Main.db.searchMedical("where (id='" + extra_id + "')", false).get(0);
            if (medical.d1.length() > 0) {
                File file = new File(Main.MEDIA_PATH + "/medical/" + medical.d1);
                if (file.exists()) {
                    // The image is used only if the file exists and decodes: decodeFile returns null
                    // for a file it cannot read, which createScaledBitmap would not accept.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // The image is scaled to exactly 200 by 200 pixels, whatever its aspect ratio.
                    if (bitmap != null) medical.bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                }
            }

            adapter = new DataAdapter(this);
            // Ids are compared as whole tokens after the split, so id 1 does not match a stored
            // 12.
            String[] favorite_ids = this.getSharedPreferences(Main.SETTINGS, MODE_PRIVATE).getString(Main.FAVORITES, "").split("~");
            for (int i = 0; i < favorite_ids.length; i++) {
                if (favorite_ids[i].equals(String.valueOf(extra_id))) {
                    exists_in_favorites = true;
                }
            }
            if (exists_in_favorites) {
                // Both branches add the same label and differ only in the icon: fav2 when the id
                // is already a favorite, fav1 otherwise. It is added first so that it is row 0 in
                // the click handler.
                adapter.data_array.add(new Data(this.getResources().getString(R.string.add_favorites), null, BitmapFactory.decodeResource(getResources(), R.drawable.fav2)));
            }
            else {
                adapter.data_array.add(new Data(this.getResources().getString(R.string.add_favorites), null, BitmapFactory.decodeResource(getResources(), R.drawable.fav1)));
            }
            // The image row exists only when a file was decoded, so the later rows shift by one;
            // only row 0 has a fixed position.
            if (medical.bitmap != null) {
                adapter.data_array.add(new Data(this.getResources().getString(R.string.d1), null, medical.bitmap));
            }
            // The category title is looked up by matching the entry's sublist value against
            // kindex.
            adapter.data_array.add(new Data(this.getResources().getString(R.string.sublist), Main.db.searchSublist("where (kindex='" + medical.sublist + "')", false).get(0).title, null));
            adapter.data_array.add(new Data(this.getResources().getString(R.string.ralvodex_code), String.valueOf(medical.kindex), null));

            if (medical.science_name.length() > 0) {
                adapter.data_array.add(new Data(this.getResources().getString(R.string.science_name), medical.science_name, null));
            }

            if (medical.state.length() > 0) {
                adapter.data_array.add(new Data(this.getResources().getString(R.string.state), medical.state, null));
            }

            if (medical.address.length() > 0) {
                adapter.data_array.add(new Data(this.getResources().getString(R.string.address), medical.address, null));
            }

            if (medical.description.length() > 0) {
                // <br> tags become line breaks because the value is shown as plain text.
                adapter.data_array.add(new Data(this.getResources().getString(R.string.description), medical.description.replace("<br>", "\n"), null));
            }

            if (medical.phone.length() > 0) {
                adapter.data_array.add(new Data(this.getResources().getString(R.string.phone), medical.phone, null));
            }

            ((TextView) findViewById(R.id.head_title)).setText(Html.fromHtml(medical.title).toString());

            // get listview
            listview = findViewById(R.id.listview);
            listview.setAdapter(adapter);

            // set listener to listview
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The favorites and image rows have a null value, so only text rows go on to the
                // URL or phone handling.
                String data = adapter.data_array.get(position).value;

                if (position == 0) {
                    // Favorites are re-read from preferences on each tap, so changes made by other
                    // screens are kept.
                    String favorites = getSharedPreferences(Main.SETTINGS, MODE_PRIVATE).getString(Main.FAVORITES, "");
                    if (exists_in_favorites) {
                        exists_in_favorites = false;
                        // wrap in separators so only the whole id is removed
                        favorites = "~" + favorites + "~";
                        // For example, removing 12 from "5~12~7": "~5~12~7~" becomes "~5~7~" and
                        // is trimmed to "5~7". Removing the only id gives "~", which has length 1,
                        // so the result is the empty string.
                        favorites = favorites.replace("~" + extra_id + "~", "~");
                        if (favorites.length() > 1) {
                            favorites = favorites.substring(1, favorites.length() - 1);
                        }
                        else {
                            favorites = "";
                        }
                        adapter.data_array.get(position).bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fav1);
                    }
                    else if (! exists_in_favorites) {
                        exists_in_favorites = true;
                        // The first id gets no separator: "" becomes "12", and "5" becomes "5~12".
                        if (favorites.length() > 0) {
                            favorites += "~";
                        }
                        favorites += extra_id;
                        adapter.data_array.get(position).bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fav2);
                    }

                    SharedPreferences.Editor editor = getSharedPreferences(Main.SETTINGS, MODE_PRIVATE).edit();
                    editor.putString(Main.FAVORITES, favorites);
                    // commit writes synchronously, so MedicalActivity sees the new list when it
                    // reloads favorites in onResume.
                    editor.commit();

                    Log.d("message", favorites);

                    ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
                }
                if ((data != null) && (data.length() != 0)) {
                    if (URLUtil.isValidUrl(data)) {
                        Routins.showUrl(data, getBaseContext());
                    }
                    else if (PhoneNumberUtils.isGlobalPhoneNumber(data) && (data.length() > 6)) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + data));
                        // The call starts only if some activity handles ACTION_CALL; otherwise the
                        // tap does nothing.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }
                }
            });
            ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
        }
        else {
            this.finish();
        }
    }

    public void onResume() {
        super.onResume();

        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onDestroy() {
        adapter  = null;
        listview = null;
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the update screen, and the event still goes to the default
        // handler.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.startActivity(new Intent(this.getBaseContext(), UpdateActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View view) {
        // Handles the header buttons: remainder opens AlarmActivity and head_back closes this
        // screen.
        if (view.getId() == R.id.remainder) {
            this.startActivity(new Intent(this.getBaseContext(), AlarmActivity.class));
        }
        if (view.getId() == R.id.head_back) {
            this.finish();
        }
    }
}
