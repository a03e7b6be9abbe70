/*
 * Owns the local SQLite database holding the sublist and medical tables and turns their rows into
 * Sublist, Medical and State objects for the screens. open must run before any other call, because
 * it sets db_write and db_read, which every query and insert uses. Callers pass the tail of each
 * query (where, order by, limit) as raw text appended after the table name. A version change drops
 * both tables and deletes the cached images under MEDIA_PATH, so the data must be loaded again.
 */
package ir.ralvodex.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TableMain extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "main_database";
	/**
	 * Any change to this number runs onUpgrade, which wipes the tables and images.
	 */
	public static final int DATABASE_VERSION = 25;

	private Context context = null;
	public SQLiteDatabase db_write;
	public SQLiteDatabase db_read;
	/**
	 * When true, runSql logs each statement before running it.
	 */
	private boolean can_debug = false;
	
	public TableMain(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context; 
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	
		// Sublist rows form a tree: the sublist column holds the parent's kindex, and d1 names an
		// image file under MEDIA_PATH/sublist.
		db.execSQL("create table sublist ("
				+ "id integer primary key autoincrement, "
				+ "kindex integer, "
				+ "title text not null, "
				+ "d1 text not null, "
				+ "sublist integer);");
				
		// d1 names an image file under MEDIA_PATH/medical; the state column groups rows for the
		// state list.
		db.execSQL("create table medical ("
				+ "id integer primary key autoincrement, "
				+ "kindex integer, "
				+ "d1 text not null, "
				+ "description text not null, "
				+ "title text not null, "
				+ "science_name text not null, "
				+ "state text not null, "
				+ "phone text not null, "
				+ "address text not null, "
				+ "sublist integer);");

	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Ignores both version numbers: every upgrade discards all data.
		reCreate(db);
	}

	
	public void reCreate(SQLiteDatabase db) {
		
		db.execSQL("drop table if exists " + "sublist" + ";");
		db.execSQL("drop table if exists " + "medical" + ";");
		
		onCreate(db);

		// The image files belong to the dropped rows, so they are removed too. listFiles returns
		// null when the folder is missing, which skips the loop.
		File dir = new File(Main.MEDIA_PATH + "/medical");
		File files[] = dir.listFiles();
		if (files != null) {for(int i = 0; i< files.length; i++) {files[i].delete();}}
		
		dir = new File(Main.MEDIA_PATH + "/sublist");
		files = dir.listFiles();
		if (files != null) {for(int i = 0; i< files.length; i++) {files[i].delete();}}
		
		
	}
	
	
	/**
	 * Must be called before any query or insert; both fields stay null until then.
	 */
	public void open() {
		db_write = getWritableDatabase();
		db_read = getReadableDatabase();
	}
	

	@Override
	public void close() {
		db_write.close();
		db_read.close();
	}
	
	
	public void runSql(String sql_statement) {
		if (can_debug) {Log.d("debug", sql_statement);}
		db_write.execSQL(sql_statement);
	}

	
	public int takeCount(String table_name, String where_statement) {
		// Counts matching rows by fetching their ids; an empty where_statement counts the whole
		// table.
		Cursor cursor = db_read.rawQuery("select id " + "from " + table_name + " " + where_statement, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}
	

	// ###############################################
	//                     ACTIONS                    
	// ###############################################
	
	
	public Medical addMedical(Medical medical) {
		ContentValues content = new ContentValues();
		
		content.put("address", medical.address);
		content.put("d1", medical.d1);
		content.put("science_name", medical.science_name);
		// An id of 0 is left out so SQLite assigns the next autoincrement value.
		if (medical.id != 0) {content.put("id", medical.id);}
		content.put("phone", medical.phone);
		content.put("title", medical.title);
		content.put("description", medical.description);
		content.put("kindex", medical.kindex);
		content.put("state", medical.state);
		content.put("sublist", medical.sublist);
		
		db_write.insert("medical", null, content);
		// Re-reads the row with the largest id, without images; that is the new row when the id
		// was assigned automatically.
		return searchMedical("order by id desc limit 0,1", false).get(0);
	}
	
	
	public List<Medical> searchMedical(String where_statement, boolean load_external_files) {
		Cursor cursor = db_read.rawQuery("select id, d1, description, title, science_name, state, phone, address, sublist, kindex from medical " + where_statement, null);
		List<Medical> medical = new ArrayList<Medical>();
		// One default picture is built per call and shared by every row that lacks its own.
		Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.medical);
		def = Bitmap.createScaledBitmap(def, 100, 100, true);
		def = Routins.getRoundedCornerBitmap(context, def);

		// An exception while reading is logged, and the rows read so far are still returned.
		try{
			if (cursor.moveToFirst()) {do{
				Medical cur_medical = new Medical();
				cur_medical.id = cursor.getInt(0);
				cur_medical.d1 = cursor.getString(1);
				cur_medical.description = cursor.getString(2);
				cur_medical.title = cursor.getString(3);
				cur_medical.science_name = cursor.getString(4);
				cur_medical.state = cursor.getString(5);
				cur_medical.phone = cursor.getString(6);
				cur_medical.address = cursor.getString(7);
				cur_medical.sublist = cursor.getInt(8);
				cur_medical.kindex = cursor.getInt(9);

				// When this is false, bitmap stays null.
				if (load_external_files) {
					// images are loaded only when asked for
					if (cur_medical.d1.length() > 0) {
						File file = new File(Main.MEDIA_PATH + "/medical/" + cur_medical.d1);
						if (file.exists()) {
							Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
							// a file that does not decode keeps the default picture
							if (bmp != null) {
								cur_medical.bitmap = Routins.getRoundedCornerBitmap(context, Bitmap.createScaledBitmap(bmp, 100, 100, true));
							}
						}
					}
					
					if (cur_medical.bitmap == null) {cur_medical.bitmap = def;} // load default
				}
				
				medical.add(cur_medical);
			}while (cursor.moveToNext());}
		} catch(Exception e) {Log.e("message", "error", e);}
			
		cursor.close();
		return medical;
	}
	

	public Sublist addSublist(Sublist sublist) {
		ContentValues content = new ContentValues();
		
		content.put("d1", sublist.d1);
		content.put("title", sublist.title);
		content.put("sublist", sublist.sublist);
		content.put("kindex", sublist.kindex);
		if (sublist.id != 0) {content.put("id", sublist.id);}
		
		db_write.insert("sublist", null, content);
		return searchSublist("order by id desc limit 0,1", false).get(0);
	}
	
	
	public List<Sublist> searchSublist(String where_statement, boolean load_external_files) {
		Cursor cursor = db_read.rawQuery("select d1, id, kindex, sublist, title from sublist " + where_statement, null);
		List<Sublist> sublist = new ArrayList<Sublist>();
		Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.sublist);
		// Sublist pictures are 150 by 150 and not rounded, unlike the medical and state pictures.
		def = Bitmap.createScaledBitmap(def, 150, 150, true);
		
		try{
			if (cursor.moveToFirst()) {do{
				Sublist cur_sublist = new Sublist();
				cur_sublist.d1 = cursor.getString(0);
				cur_sublist.id = cursor.getInt(1); 
				cur_sublist.kindex = cursor.getInt(2);
				cur_sublist.sublist = cursor.getInt(3);
				cur_sublist.title = cursor.getString(4);
				
				if (load_external_files) {
					// images are loaded only when asked for
					if (cur_sublist.d1.length() > 0) {
						File file = new File(Main.MEDIA_PATH + "/sublist/" + cur_sublist.d1);
						if (file.exists()) {
							Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
							// a file that does not decode keeps the default picture
							if (bmp != null) {
								cur_sublist.bitmap = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							}
						}
					}
					
					if (cur_sublist.bitmap == null) {cur_sublist.bitmap = def;} // load default
				}
				
				sublist.add(cur_sublist);
			}while (cursor.moveToNext());}
		} catch(Exception e) {Log.e("message", "error", e);}
			
		cursor.close();
		return sublist;
	}
	

	public List<State> searchState(String where_statement) {
		// distinct returns each state name once, so the where clause filters medical rows before
		// duplicates are merged.
		Cursor cursor = db_read.rawQuery("select distinct state from medical " + where_statement, null);
		List<State> state = new ArrayList<State>();
		Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.state);
		def = Bitmap.createScaledBitmap(def, 100, 100, true);
		def = Routins.getRoundedCornerBitmap(context, def);

		try{
			if (cursor.moveToFirst()) {do{
				State cur_state = new State();
				cur_state.title = cursor.getString(0);
				
				// Every state shares this same default picture object.
				cur_state.bitmap = def; // load default
				
				state.add(cur_state);
			}while (cursor.moveToNext());}
		} catch(Exception e) {Log.e("message", "error", e);}
			
		cursor.close();
		return state;
	}
	

		
}
