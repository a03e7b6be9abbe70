/*
 * Static helpers: load the asset font and apply it down a view tree, round and scale bitmaps, cut
 * text, copy a file, show or hide the soft keypad, open a link, check connectivity and post form
 * data to Main.SEND_URL. The methods keep no state between calls; each works only from its
 * arguments and Main's DEFAULT_FONT and SEND_URL. copyFile and sendData log any failure under the
 * tag "message" and swallow it, so callers see only a missing target file or an empty reply.
 */
package ir.ralvodex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Shared helpers: fonts, bitmaps, files, keypad, urls and the request to the server.
 */
public class Routins {

	// ============================================
	// The Application Font From Assets
	// ============================================
	public static Typeface getTypeface(Context context) {
		// Builds a fresh Typeface from the asset on each call, setFont included; applyTypeface
		// takes one already built, so a whole tree can share a single load.
		return Typeface.createFromAsset(context.getAssets(), Main.DEFAULT_FONT);
	}

	// ============================================
	public static void setFont(Context context, TextView view) {
		view.setTypeface(getTypeface(context));
	}

	// ============================================
	// Set The Typeface On Every TextView In The Tree
	// ============================================
	public static void applyTypeface(View view, Typeface typeface) {
		// Recurses depth-first through every child, so each TextView at any depth gets the face;
		// EditText and Button are TextView subclasses and are styled too.
		if (view instanceof TextView) ((TextView) view).setTypeface(typeface);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i ++) applyTypeface(group.getChildAt(i), typeface);
		}
	}

	// ============================================
	// The Outermost View Above This One, Or The View Itself
	// ============================================
	public static View getParentView(View view) {
		while (view.getParent() instanceof View) view = (View) view.getParent();
		// The loop stops at the first parent that is not a View, such as the window's root holder
		// or null for a detached view, and returns the last View reached.
		return view;
	}

	// ============================================
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap) {
		// ------------------------------------
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// The canvas draws into the new ARGB_8888 bitmap, so the source bitmap is left unchanged
		// and corners outside the mask stay transparent.
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		// Anti-aliasing smooths the curved edge of the mask drawn next.
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is 8 dp in pixels: on a density-2.0 screen that is 8 × 2 = 16 px, so
		// the rounding looks the same size on each screen.
		float radius = 8 * context.getResources().getDisplayMetrics().density;
		// ------------------------------------
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the round rectangle already painted alpha;
		// without it the bitmap would cover the mask and the corners would stay square.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// ------------------------------------
		return output;
	}

	// ============================================
	public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
		// Scales to a size × size square with filtering and ignores the aspect ratio: a 200×100
		// bitmap asked for 64 comes back 64×64, stretched vertically.
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	// ============================================
	// Cut A Longer Text To The Given Length
	// ============================================
	public static String less_words(String text, int length) {
		// Cuts by characters, not words: less_words("Paracetamol", 4) returns "Para"; text no
		// longer than the length comes back as the same object.
		if (text.length() > length) return text.substring(0, length);
		return text;
	}

	// ============================================
	public static void copyFile(Context context, String from, String to) {
		// Streams the file in 1 KB chunks; any failure, such as a missing source or an unwritable
		// target, is only logged, so the caller can tell success only by checking the target.
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
			in.close();
			out.close();
		} catch (Exception e) {
			Log.e("message", "error", e);
		}
	}

	// ============================================
	// Hide The Keypad; With No Focused View, From The Whole Window
	// ============================================
	public static void hideKeypad(Activity activity, View view) {
		if (view == null) view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The flags value 0 asks to hide the keypad however it was opened, not just when it was
		// shown implicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// ============================================
	public static void showKeypad(Activity activity, View view) {
		// Focus comes first because the input method serves the focused view; SHOW_IMPLICIT is a
		// request the system may decline.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	// ============================================
	// Open The Url In A Browser; NEW_TASK Lets A Non-Activity Context Start It
	// ============================================
	public static void showUrl(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ============================================
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so both checks are needed:
		// no network and a network that is not connected both give false.
		return info != null && info.isConnected();
	}

	// ============================================
	// Post The Pairs Form-Encoded To The Server And Return The Reply, Or "" When That Fails
	// ============================================
	public static String sendData(List<NameValuePair> data) {
		// All steps share one try, so a bad encoding, an unreachable host, a timeout or an HTTP
		// error status all end in the same "" that an empty reply would give.
		try {
			// ------------------------------------
			String body = "";
			for (NameValuePair pair : data) {
				// The separator goes only between pairs: [("a","1"),("b","x y")] gives
				// "a=1&b=x+y", since URLEncoder writes a space as +; an empty list sends an empty
				// body.
				if (body.length() > 0) body += "&";
				body += URLEncoder.encode(pair.getName(), "UTF-8") + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
			}
			// ------------------------------------
			HttpURLConnection connection = (HttpURLConnection) new URL(Main.SEND_URL).openConnection();
			// Each timeout is 10 s; hitting either throws into the catch below, which returns "".
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Output must be enabled before getOutputStream, or writing the body fails.
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// ------------------------------------
			InputStream in = connection.getInputStream();
			// getInputStream above throws on an HTTP error status, so only a successful reply
			// reaches this buffer; it is read to end of stream and decoded as UTF-8.
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) reply.write(buffer, 0, read);
			in.close();
			connection.disconnect();
			return reply.toString("UTF-8");
			// ------------------------------------
		} catch (Exception e) {
			Log.e("message", "error", e);
			return "";
		}
	}

	// ============================================
}
