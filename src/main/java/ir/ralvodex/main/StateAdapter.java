/*
 * Feeds a list of State objects to a list view, one row each with the state title and its picture.
 * The owner sets the public state list, and row positions index it directly. getView reuses
 * recycled rows through a holder kept in the view tag, so view lookups and font setup run only
 * when a row is first inflated.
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

public class StateAdapter extends BaseAdapter{

	public List<State> state = new ArrayList<State>(0);
	private LayoutInflater inflater = null;
	private Context context = null;
	
	public StateAdapter (Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {return state.size();}
	@Override
	public Object getItem(int position) {return state.get(position);}
	@Override
	public long getItemId(int position) {return position;}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		State cur_state = state.get(position);		

		StateHolder holder;
		if (convertView == null) {
			holder = new StateHolder();
			convertView = inflater.inflate(R.layout.state_row, null);
			holder.title = convertView.findViewById(R.id.title);
			holder.icon = convertView.findViewById(R.id.icon);

			Routins.setFont(context, holder.title);
			
			convertView.setTag(holder);
		} else {holder = (StateHolder) convertView.getTag();}
		
		holder.title.setText(cur_state.title);
		holder.icon.setImageBitmap(cur_state.bitmap);
		
		return convertView;
	}
	
	private class StateHolder {
		TextView title = null;
		ImageView icon = null;
	}
	
}
