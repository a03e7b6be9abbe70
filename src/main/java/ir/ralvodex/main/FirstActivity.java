/*
 * Splash screen that picks the first screen to show. If the stored serial flag is false,
 * SerialActivity opens after 1.5 seconds. If it is true and the database search finds no rows, a
 * background thread closes the shared database, copies the bundled assets to MEDIA_PATH and unzips
 * the two archives there. It then copies the extracted database over the app's own, reopens it and
 * opens SublistActivity; otherwise SublistActivity opens after 2.5 seconds. The handler field
 * doubles as a go-ahead flag: a tap or onDestroy sets it to null, and each pending start checks it
 * first.
 */
package ir.ralvodex.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FirstActivity extends Activity {

	/**
	 * Created in onCreate and set to null by onDestroy and by the splash tap. The delayed
	 * runnables and the install callback test it before starting anything.
	 */
	private Handler handler = null;

	// ============================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_activity);
		View layout_first = findViewById(R.id.first_text);
		// The typeface goes to the parent of first_text, so every view in that layout gets it, not
		// just the text.
		Routins.applyTypeface(Routins.getParentView(layout_first), Routins.getTypeface(this));
		handler = new Handler();
		// ------------------------------------
		SharedPreferences prefs = getSharedPreferences(Main.SETTINGS, MODE_PRIVATE);
		// ------------------------------------
		Boolean take_serial_number = prefs.getBoolean(Main.TAKE_SERIAL_NUMBER, false);
		// ------------------------------------
		if (take_serial_number == false) {
			// ---------------------------
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Null here means the activity was destroyed during the 1.5-second wait, so no
					// SerialActivity starts.
					if (handler != null) {
						Intent intent = new Intent(getBaseContext(), SerialActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}, 1500);
			// ---------------------------
		} else if (take_serial_number == true) {
			// ---------------------------
			if (Main.db.searchSublist("", false).size() == 0) {
				// ---------------------------
				final ProgressDialog progress = ProgressDialog.show(this, "", getResources().getString(R.string.wait), true);
				// ---------------------------
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// ---------------------------
						Main.db.close();
						// ---------------------------
						copyAssets();
						// ---------------------------
						boolean installed = false;
						// Both archives sit in one try. installed turns true only once both unzips
						// return, so a failure in either one skips the database copy below.
						try {
							// ---------------------------
							File file = new File(Main.MEDIA_PATH + "/" + "sublist.zip");
							// The target ends in a slash because unzipFile joins it to each entry
							// name with no separator, e.g. MEDIA_PATH + "/" + "sublist/a.png".
							unzipFile(file.getPath(), Main.MEDIA_PATH + "/");
							// The archive is removed once extracted; copyAssets put it here only
							// to be unpacked.
							file.delete();
							// ---------------------------
							file = new File(Main.MEDIA_PATH + "/" + "medical.zip");
							unzipFile(file.getPath(), Main.MEDIA_PATH + "/");
							file.delete();
							installed = true;
							// ---------------------------
						} catch (Exception e) {}
						// ---------------------------
						File file = new File(Main.MEDIA_PATH + "/" + "main_database");
						// The database file must be closed before being overwritten, and reopened
						// after, which is why db.close and db.open bracket this copy. After a failed copy or
						// unzip the database stays empty, so the next start installs again.
						if (installed) Routins.copyFile(getBaseContext(), file.getPath(), getDatabasePath(TableMain.DATABASE_NAME).getPath());
						// The extracted database file is removed whether or not it was copied.
						file.delete();
						// ---------------------------
						Main.db.open();
						// ---------------------------
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// ---------------------------
								progress.dismiss();
								// ---------------------------
								// Same guard as the delayed starts: a tap on the splash has
								// already opened the sublist.
								if (handler == null) return;
								Intent intent = new Intent(getBaseContext(), SublistActivity.class);
								startActivity(intent);
								// ---------------------------
								finish();
								// ---------------------------
							}
						});
						// ---------------------------
					}
				});
				// ---------------------------
				thread.start();
				// ---------------------------
			} else {
				// ---------------------------
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (handler != null) {
							// ---------------------------
							Intent intent = new Intent(getBaseContext(), SublistActivity.class);
							startActivity(intent);
							// ---------------------------
							finish();
							// ---------------------------
						}
					}
				}, 2500);
				// ---------------------------
			}
			// ---------------------------
		}
		// ------------------------------------
	}

	// ============================================
	@Override
	public void onResume() {
		super.onResume();
		// Replaces the system transition with a fade for the move into this screen.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	// ============================================
	@Override
	public void onDestroy() {
		// ------------------------------------
		handler = null;
		// ------------------------------------
		super.onDestroy();
	}

	// ============================================
	// Event Handlers
	// ============================================
	public void onClick(View v) {
		// ---------------------------
		if (v.getId() == R.id.first) {
			// ---------------------------
			handler = null;
			// Clearing the handler first makes the pending delayed start, or the install's
			// completion, return without launching a second screen.
			finish();
			// ---------------------------
			Intent intent = new Intent(getBaseContext(), SublistActivity.class);
			startActivity(intent);
			// ---------------------------
		}
		// ---------------------------
	}

	// ============================================
	// Copy Media Files From Application Assets To Device [External Storage]
	// Except The Default Font
	// ============================================
	private void copyAssets() {
		// -------------------------
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			// An empty path lists the asset root. If listing fails, files stays null and nothing
			// is copied, and the unzip that follows then fails.
			files = assetManager.list("");
		} catch (IOException e) {}
		// -------------------------
		if (files != null) {
			// -------------------------
			for (String filename : files) {
				// -------------------------
				if (filename.equals(Main.DEFAULT_FONT) == false) {
					// -------------------------
					InputStream in = null;
					OutputStream out = null;
					// -------------------------
					try {
						in = assetManager.open(filename);
						// Each asset keeps its name under MEDIA_PATH, which
						// Main.createAppMediaFolders creates at application start. An existing
						// file of that name is overwritten.
						File out_file = new File(Main.MEDIA_PATH, filename);
						out = new FileOutputStream(out_file);
						copyFile(in, out);
					} catch (IOException e) {
						// A file that fails to copy is not left in part: the unzip or the database
						// copy that needs it then fails, and the install is not taken as done.
						new File(Main.MEDIA_PATH, filename).delete();
					} finally {
						// The streams are closed in separate tries, so a failing close of one
						// still lets the other close.
						if (in != null) try {
							in.close();
						} catch (IOException e) {}
						if (out != null) try {
							out.close();
						} catch (IOException e) {}
					}
					// -------------------------
				}
				// -------------------------
			}
			// -------------------------
		}
		// -------------------------
	}

	// ============================================
	// Copy Stream Contents In Buffered Chunks
	// ============================================
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		// Only the count returned by each read is written, so the last partial chunk carries no
		// stale bytes: a 2500-byte asset goes out as 1024, 1024 and 452.
		byte[] buffer = new byte[1024];
		int read;
		// -------------------------
		while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
		// -------------------------
	}

	// ============================================
	// Extract & Copy ZIP File In Android Device
	// ============================================
	private void unzipFile(String zip_file, String location) throws IOException {
		try {
			// ---------------------------
			File f = new File(location);
			// Creates the target folder if it is missing; f is also the base that every entry is
			// checked against.
			if(!f.isDirectory()) f.mkdirs();
			// ---------------------------
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zip_file));
			try {
				// ---------------------------
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					// ---------------------------
					String path = location + ze.getName();
					// Entries whose canonical path leaves location are skipped: an entry named
					// "../x" resolves to the parent folder and is not written.
					if (!isInsideFolder(f, new File(path))) continue;
					// ---------------------------
					if (ze.isDirectory()) {
						// ---------------------------
						File unzipFile = new File(path);
						// Folder entries are made with any missing parents. A file entry needs its
						// folder to exist already, or the open below throws and the whole unzip
						// fails.
						if(!unzipFile.isDirectory()) unzipFile.mkdirs();
						// ---------------------------
					} else {
						// ---------------------------
						FileOutputStream fout = new FileOutputStream(path, false);
						try {
		                     // Copies the entry one byte at a time; read returns -1 at the end of
		                     // the current entry, not of the archive.
		                     for (int c = zin.read(); c != -1; c = zin.read()) fout.write(c);
		                    zin.closeEntry();
						} finally {
		                    // Closed in finally, so a failed write does not leave the output file
		                    // open.
		                    fout.close();
		                }
						// ---------------------------
					}
					// ---------------------------
				}
				// ---------------------------
			} finally {
				// ---------------------------
				zin.close();
				// ---------------------------
			}
			// ---------------------------
		} catch (Exception e) {
			// Any failure reaches the caller, which then leaves the install undone.
			throw new IOException(e);
		}
	}

	// ============================================
	// Tell Whether A File Lies Within The Given Folder
	// ============================================
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve "..", "." and links before the prefix test.
		String base = folder.getCanonicalPath();
		// The trailing separator keeps out a sibling with a longer name: base "/s/media/" is not a
		// prefix of "/s/media2/x".
		if (!base.endsWith(File.separator)) base += File.separator;
		String target = file.getCanonicalPath();
		// The second test admits the folder itself: target "/s/media" plus a separator equals the
		// base.
		return target.startsWith(base) || (target + File.separator).equals(base);
	}
    
}
