/*
 * Screen that either asks a server whether a newer release exists or reloads the local database
 * from a bundled text asset, depending on Main.can_insert_database. When the flag is false, a
 * background thread posts an "update" action, and the UI thread either turns the update button
 * into a download link or shows a no-update toast. When it is true, a background thread empties
 * the medical and sublist tables, imports database.txt record by record into Main.db, then
 * dismisses the progress dialog and copies the database file to external storage. The loader
 * thread reads thread_loading, which onDestroy interrupts and nulls, to stop early.
 */
package ir.ralvodex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateActivity extends Activity {

	/**
	 * Volatile because the UI thread clears it in onDestroy while the loader thread polls it once
	 * per input line.
	 */
	private volatile Thread thread_loading = null;
	private Activity activity = null;
	/**
	 * Set once and never cleared here, so at most one import starts per activity instance.
	 */
	private boolean is_loading = false;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		this.setContentView(R.layout.update_activity);

		((LinearLayout) this.findViewById(R.id.head)).addView(this.getLayoutInflater().inflate(R.layout.head, null), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		((TextView) this.findViewById(R.id.head_title)).setText(this.getResources().getString(R.string.update));
		Routins.applyTypeface(Routins.getParentView(this.findViewById(R.id.head)), Routins.getTypeface(this));
	}


	@Override
	public void onResume() {
		super.onResume();
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);//انیمیشن اجرا
	}

	@Override
	public void onDestroy() {
		if(this.thread_loading != null) {
			this.thread_loading.interrupt();
		}
		// The import loop checks this field, not its interrupt flag, so nulling it is what ends
		// the loop before its next record.
		thread_loading = null;
		activity = null;

		super.onDestroy();
	}


	public void onClick(View view) {
		if(view.getId() == R.id.head_back) {
			this.finish();
		}

		if(view.getId() == R.id.owner) {
			Routins.showUrl("http://www.owner.example", this);
		}
		
		if(view.getId() == R.id.update) {
			// False means check for a newer version; true means rebuild the tables from the asset.
			// With no network the click does nothing.
			if(!Main.can_insert_database) {
				if(Routins.isNetworkAvailable(this)) {
					(new Thread() {
						public void run() {
							List<NameValuePair> dataToSend = new ArrayList<NameValuePair>();
							dataToSend.add(new BasicNameValuePair("action", "update"));

							String data = Routins.sendData(dataToSend);
							data = data.replace("\r", "");
							// first line: latest version, second line: download url
							final String[] lines = data.split("\n");

							UpdateActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									// The server reply is offered as a download only if it has at
									// least two lines, its first line differs from
									// CURRENT_VERSION, and the second line parses with an http or
									// https scheme; anything else, including an empty reply,
									// counts as no update.
									if(lines.length > 1 && !lines[0].equals(Main.CURRENT_VERSION) && isWebUrl(lines[1])) {
										Main.showToast(activity, getResources().getString(R.string.new_update_available).replace("version", lines[0]));
										((TextView) findViewById(R.id.update)).setText(getResources().getString(R.string.download));
										// Replaces the button's listener, so later clicks open the
										// captured URL instead of repeating the check.
										findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												Routins.showUrl(lines[1], activity);
											}
										});
									} else {
										Main.showToast(activity, getResources().getString(R.string.new_update_unavailable));
									}
								}
							});
						}
					}).start();
				}
			} else {
				if(!this.is_loading) {
					this.is_loading = true;
					final ProgressDialog progress = ProgressDialog.show(this, "", "Please wait...", true);
					this.thread_loading = new Thread(new Runnable() {
						public void run() {
							// Emptying both tables first keeps a reload from duplicating rows.
							Main.db.runSql("delete from medical");
							Main.db.runSql("delete from sublist");

							try {
								InputStream file = getAssets().open("database.txt");
								BufferedReader reader = new BufferedReader(new InputStreamReader(file));
								String line = reader.readLine();
								int n = 0;
								int nn = 1;
								while(line != null) {
									if(thread_loading == null) return;
									// Logs once every 500 lines; after 1000 lines nn=1 and nn=2
									// have been logged and nn is 3.
									n++; if(n == 500) { n = 0; Log.d("message", "nn= "+nn); nn++; }
									// Each record is a type tag then '~'-separated fields: medical
									// uses indexes 1 to 9 with 7 and 9 parsed as integers, and
									// sublist uses 1 to 4 with 3 and 4 parsed as integers. Lines
									// with any other tag are skipped.
									String[] fields = line.split("~");
									if(fields[0].equals("medical")) {
										Medical medical = new Medical();
										medical.description = fields[1];
										medical.title = fields[2];
										medical.state = fields[3];
										medical.science_name = fields[4];
										medical.phone = fields[5];
										medical.address = fields[6];
										medical.sublist = Integer.valueOf(fields[7]);
										medical.d1 = fields[8];
										medical.kindex = Integer.valueOf(fields[9]);

										Main.db.addMedical(medical);
									} else if(fields[0].equals("sublist")) {
										Sublist sublist = new Sublist();
										sublist.d1 = fields[1];
										sublist.title = fields[2];
										sublist.sublist = Integer.valueOf(fields[3]);
										sublist.kindex = Integer.valueOf(fields[4]);

										Main.db.addSublist(sublist);
									}
									line = reader.readLine();
								}
							} catch(IOException e) {
								e.printStackTrace();
							}

							UpdateActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									progress.dismiss();
									Log.d("message", "count: "+Main.db.searchMedical("", false).size());
									// Writes a copy of the database file to the external storage
									// root as main_database.
									Routins.copyFile(getBaseContext(), getDatabasePath(TableMain.DATABASE_NAME).getPath(), Environment.getExternalStorageDirectory()+"/main_database");
								}
							});
						}
					});
					this.thread_loading.start();
				}
			}
		}
	}

	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}

}
