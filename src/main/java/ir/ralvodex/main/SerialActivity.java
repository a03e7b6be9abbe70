/*
 * Gates the app behind a serial number typed across four fields. Once the serial passes a
 * checksum, it records that in the settings preferences and moves on to FirstActivity. Every text
 * change in any field and every press of the check button runs checkSerial, which joins the fields
 * and hands the result to validateSerial. A failed check does nothing, so the user simply keeps
 * typing.
 */
package ir.ralvodex.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class SerialActivity extends Activity {

	/**
	 * Four input fields whose texts are joined in order. How the characters are split between them
	 * does not matter, because only the combined characters are checked.
	 */
	private EditText edittext1 = null;
	private EditText edittext2 = null;
	private EditText edittext3 = null;
	private EditText edittext4 = null;

	/**
	 * Alphabet of allowed serial characters; a character's value is its index in this string.
	 */
	private String _basechar = "HB9FQZGLDWXMT7U4NYJRP536SC8VK2EA";
	/**
	 * Number of characters a serial must have once hyphens are removed.
	 */
	private int _len = 16;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.serial_activity);
		
		edittext1 = (EditText) findViewById(R.id.edittext1);
		edittext2 = (EditText) findViewById(R.id.edittext2);
		edittext3 = (EditText) findViewById(R.id.edittext3);
		edittext4 = (EditText) findViewById(R.id.edittext4);
		
		Routins.applyTypeface(Routins.getParentView(edittext1), Routins.getTypeface(this));
		
		// One watcher is shared by all four fields, so the serial is rechecked after every
		// keystroke in any of them.
		TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				checkSerial();
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {}				
		};
		edittext1.addTextChangedListener(textWatcher);
		edittext2.addTextChangedListener(textWatcher);
		edittext3.addTextChangedListener(textWatcher);
		edittext4.addTextChangedListener(textWatcher);

		findViewById(R.id.check_serial).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {checkSerial();}});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void onDestroy(){
		edittext1 = null;
		edittext2 = null;
		edittext3 = null;
		edittext4 = null;
		super.onDestroy();
	}
	

	// menu button opens the update screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {startActivity( new Intent( getBaseContext(), UpdateActivity.class ) );}
		return super.onKeyDown(keyCode, e);
	}

	
	public void checkSerial() {
		// The hyphens added here are stripped again in validateSerial, so a hyphen the user types
		// is dropped too before the length test.
		String serial = edittext1.getText().toString() + "-" + edittext2.getText().toString() + "-" + edittext3.getText().toString() + "-" + edittext4.getText().toString();
		Intent intent;
		if (validateSerial(serial)) {
			Routins.hideKeypad(this, getCurrentFocus());
			// The flag is committed synchronously before the next screen starts, and finishing
			// this activity keeps it out of the back stack.
			SharedPreferences.Editor mEditor = getSharedPreferences("settings", MODE_PRIVATE).edit(); mEditor.putBoolean("take_serial_number", true); mEditor.commit();
			intent = new Intent( getBaseContext(), FirstActivity.class ); startActivity( intent );  this.finish();  
		}
	}

	
	// a serial is valid when the sum of its characters' positions in _basechar is a multiple of 10
	private boolean validateSerial(String serial) {
		boolean valid;
		valid = false;
		serial = serial.replace("-", "");
		
		if (serial.length() == _len) {
			int[] int_array = new int[serial.length()];
			
			// indexOf gives -1 for a character that is not in the alphabet, and that -1 is summed
			// like any other value.
			for (int i = 0; i < serial.length(); i++) {int_array[i] = _basechar.indexOf(serial.substring(i,i+1));}

			int c = 0;
			for (int i = 0; i < int_array.length; i++) {c += int_array[i];}
			
			// For example, sixteen characters that each sit at index 5 sum to 80, and 80 % 10 is
			// 0, so the serial passes.
			if ((c % 10) == 0) {valid = true;}
		}
		
		return valid;
	}

}
