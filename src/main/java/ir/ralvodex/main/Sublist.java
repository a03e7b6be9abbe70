/*
 * One row of the sublist table plus the picture loaded for it.
 */
package ir.ralvodex.main;

import android.graphics.Bitmap;

public class Sublist {
	
	public int id; 
	/**
	 * Parent kindex; 0 marks a top-level entry.
	 */
	public int sublist = 0;
	public int kindex = 0;
	public String title = "";
	public String d1 = "";
	public Bitmap bitmap = null;
	
	Sublist() {}

}
