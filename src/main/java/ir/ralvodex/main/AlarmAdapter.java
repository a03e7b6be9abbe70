/*
 * Binds a list of Alarm objects to alarm_row views. Each row shows the title, the weekday names
 * joined by the virgul string, the zero-padded times joined the same way, and a checkbox image for
 * the enabled flag. The weekday and time texts are passed through Routins.less_words with 30.
 * Callers replace data_array and call notifyDataSetChanged. Row views are recycled through an
 * AlarmHolder kept in each view's tag.
 */
package ir.ralvodex.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends BaseAdapter {

	//==============================================================================================
	public List<Alarm>  data_array = new ArrayList<Alarm>(0);
	private LayoutInflater inflater = null;
	private Context context         = null;

	/**
	 * checkbox1 marks a disabled alarm and checkbox2 an enabled one. Both are decoded once here,
	 * not once per row.
	 */
	private Bitmap checkbox1        = null;
	private Bitmap checkbox2        = null;
	
	//==============================================================================================
	public AlarmAdapter(Context c) {

		context  = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		checkbox1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.checbox1);
		checkbox2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.checbox2);			
	}

	//==============================================================================================
	@Override
	public int getCount() {
		return data_array.size();
	}

	//==============================================================================================
	@Override
	public Object getItem(int position) {

		return data_array.get(position);
	}

	//==============================================================================================
	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id only stays tied to an alarm until the list is
		// shifted by a removal.
		return position;
	}

	//==============================================================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Alarm data        = data_array.get(position);
		AlarmHolder holder = null;

		// Inflation, view lookup and font setup happen only for a new row; a recycled row keeps
		// them and reuses its tagged holder.
		if (convertView == null) {
			holder = new AlarmHolder();

			convertView        = inflater.inflate(R.layout.alarm_row, null);
			holder.title       = convertView.findViewById(R.id.title);
			holder.times       = convertView.findViewById(R.id.times);
			holder.week_days   = convertView.findViewById(R.id.week_days);
			holder.icon        = convertView.findViewById(R.id.icon);
			
			
			Routins.setFont(context, holder.title);
			Routins.setFont(context, holder.times);
			Routins.setFont(context, holder.week_days);
			convertView.setTag(holder);
		} else {
			holder = (AlarmHolder) convertView.getTag();
		}
		
		holder.title.setText(data.medical_title);
		
		// Each weekday index is looked up in Main.week_days_array, so an index outside that array
		// throws. For example, {0, 2} gives name0 + virgul + " " + name2.
		String week_days = "";
		for (int i = 0; i < data.week_days.length; i++) {
			if(week_days.length() > 0)
				week_days += context.getResources().getString(R.string.virgul) + " ";
			week_days += Main.week_days_array[data.week_days[i]];
		}//for i
		week_days = Routins.less_words(week_days, 30);
		holder.week_days.setText(week_days);
		
		
		String times = "";
		// Stored times are unpadded "H:M", so each is formatted first. For example, {"8:0",
		// "13:30"} becomes "08:00" + virgul + " 13:30".
		for (int i = 0; i < data.times.length; i++) {
			if(times.length() > 0)
				times += context.getResources().getString(R.string.virgul) +  " ";
			times += Alarm.formatTime(data.times[i]);
		}//for i
		times = Routins.less_words(times, 30);
		holder.times.setText(times);
		
		// The image is set on every bind, because a recycled row may still show the other state.
		if(data.enabled == true)
			holder.icon.setImageBitmap(checkbox2);
		else
			holder.icon.setImageBitmap(checkbox1);
		
		return convertView;
	}

	//==============================================================================================
	private class AlarmHolder {

		TextView  title    = null;
		TextView  times    = null;
		TextView  week_days= null;
		ImageView icon     = null;

	}

}
