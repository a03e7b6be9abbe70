/*
 * Holds one row for DataAdapter: a title, a text value and an optional icon bitmap.
 */
package ir.ralvodex.main;

import android.graphics.Bitmap;

public class Data {
	
	public String title = "";
	public String value = "";
	public Bitmap bitmap = null;

	Data(){}
	Data(String t, String v, Bitmap b){
		title = t;
		value = v;
		bitmap = b;
	}

}
