/*
 * Feeds Sublist entries to the grid, one cell each with a title and a picture. Recycled cells are
 * reused through a holder kept in the view tag. The owner swaps in a new public sublist list and
 * calls notifyDataSetChanged, and positions index that list directly.
 */
package ir.ralvodex.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SublistAdapter extends BaseAdapter{
	
	public List<Sublist> sublist = new ArrayList<Sublist>(0);
	private LayoutInflater inflater = null;
	private Context context = null;
 
	public SublistAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {return sublist.size();}
	@Override
	public Object getItem(int position) {return sublist.get(position);}
	@Override
	public long getItemId(int position) {return position;}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Sublist cur_sublist = sublist.get(position);		

		SublistHolder holder;
		if (convertView == null) {
			holder = new SublistHolder();
			convertView = inflater.inflate(R.layout.sublist_row, null);
			holder.title = convertView.findViewById(R.id.title);
			holder.icon = convertView.findViewById(R.id.icon);
			
			Routins.setFont(context, holder.title);
			
			convertView.setTag(holder);
		} else {holder = (SublistHolder) convertView.getTag();}
		
		// Shortens the stored title itself. A 25-character title becomes its first 17 characters
		// plus "..." (20 characters). A later pass cuts those 20 back to the same 20, so the text
		// does not change again.
		if (cur_sublist.title.length() > 17) {cur_sublist.title = cur_sublist.title.substring(0,17) + "...";}
		
		holder.title.setText(cur_sublist.title);
		holder.icon.setImageBitmap(cur_sublist.bitmap);
		
		return convertView;
	}
	
	private class SublistHolder {
		TextView title = null;
		ImageView icon = null;
	}
	
}
