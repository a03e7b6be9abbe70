/*
 * Plain data holder for one medical record: the numeric id, kindex and sublist, text fields for
 * names, description, phone and address, and an optional bitmap. Strings start empty, numbers at
 * zero and the bitmap as null.
 */
package ir.ralvodex.main;

import android.graphics.Bitmap;

public class Medical {

	// ============================================
	public String state = "";
	public int id, kindex = 0, sublist = 0;
	public String d1 = "";
	public String description = "";
	public String title = "";
	public String science_name = "";
	public String phone = "";
	public String address = "";
	public Bitmap bitmap = null;
	// ============================================

	// ============================================
	Medical() {}

	// ============================================
}
