/*
 * Holds one state name and the picture a list row shows beside it.
 */
package ir.ralvodex.main;

import android.graphics.Bitmap;

public class State{

	public String title = "";
	public Bitmap bitmap = null;
	
	State() {}
	
}
