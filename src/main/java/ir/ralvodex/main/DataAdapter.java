/*
 * Binds a list of Data rows to data_row views. Each row shows its title, then either its value
 * rendered as HTML or its bitmap as an icon, never both. AlarmEditActivity uses it with a bitmap
 * on every cell, so there only the icons show. Callers add rows to data_array and call
 * notifyDataSetChanged. Views are recycled through a DataHolder kept in the view tag.
 */
package ir.ralvodex.main;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter extends BaseAdapter {

	//==============================================================================================
	public List<Data>   data_array = new ArrayList<Data>(0);
	private LayoutInflater inflater = null;
	private Context context         = null;

	//==============================================================================================
	public DataAdapter(Context c) {

		context  = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The row id is just the position.
		return position;
	}

	//==============================================================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Data data          = data_array.get(position);
		DataHolder holder = null;

		// Inflation, view lookup and font setup happen only once per row view; a recycled view
		// reuses its tagged holder.
		if (convertView == null) {
			holder = new DataHolder();

			convertView = inflater.inflate(R.layout.data_row, null);
			holder.title      = convertView.findViewById(R.id.title);
			holder.value      = convertView.findViewById(R.id.value);
			holder.icon       = convertView.findViewById(R.id.icon);

			
			Routins.setFont(context, holder.title);
			Routins.setFont(context, holder.value);

			convertView.setTag(holder);
		} else {
			holder = (DataHolder) convertView.getTag();
		}

		holder.title.setText(data.title);
		// Web links and phone numbers longer than six characters are colored blue; other values
		// take the title's color back, as rows are recycled.
		if(data.value != null)
		if(URLUtil.isValidUrl(data.value) ||
		   (PhoneNumberUtils.isGlobalPhoneNumber(data.value) && data.value.length() > 6)  )
			holder.value.setTextColor(context.getResources().getColor(R.color.blue));
		else holder.value.setTextColor(holder.title.getTextColors());


		// A row without a bitmap shows its value parsed by Html.fromHtml and hides the icon; a row
		// with one shows the icon instead. Both visibilities are set each time, because a recycled
		// view may hold the other layout.
		if(data.bitmap == null) {
			holder.value.setText(Html.fromHtml(data.value));
			holder.value.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
		}else if(data.bitmap != null) {
			holder.icon.setImageBitmap(data.bitmap);
			holder.value.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	//==============================================================================================
	private class DataHolder {

		TextView  title   = null;
		TextView  value   = null;
		ImageView icon    = null;
		
	}

}
