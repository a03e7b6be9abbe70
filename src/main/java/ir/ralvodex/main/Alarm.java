/*
 * Holds one medication alarm (a title, its times as "H:M" strings, weekday indices and an on/off
 * flag) and zero-pads a time for display, e.g. "9:5" becomes "09:05".
 */
package ir.ralvodex.main;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Alarm {
	
	public  String[] times       = {};
	public  int[] week_days      = {};
	public  boolean enabled      = false;
	public  String medical_title = "";
	
	public static String formatTime(String time) {
		String[]    time_array = time.split(":");
		NumberFormat formatter  = new DecimalFormat("##00");
		String hour             = formatter.format(Integer.valueOf(time_array[0]));
		String minute           = formatter.format(Integer.valueOf(time_array[1]));
		
		return hour + ":" + minute;
	}

}
