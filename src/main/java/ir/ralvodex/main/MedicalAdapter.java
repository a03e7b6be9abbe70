/*
 * Supplies the rows of the medical list: each row shows an entry's title rendered as HTML, its
 * state as a subtitle when the state is non-empty, and its bitmap as the icon. MedicalActivity
 * replaces the public medicals list and then calls notifyDataSetChanged. getView reuses row views
 * through a tagged holder, so the view lookups and font setup run only when a row is first
 * inflated.
 */
package ir.ralvodex.main;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MedicalAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount is 0 before the first query finishes; MedicalActivity replaces the
     * whole list instead of editing it.
     */
    public List<Medical> medicals = new ArrayList<Medical>(0);
    private LayoutInflater inflater = null;
    private Context        context  = null;

    public MedicalAdapter(Context context) {
        this.context = context;
        inflater     = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return medicals.size();
    }

    @Override
    public Object getItem(int pos) {
        return medicals.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The item id is the position, not the database id; click handlers read
        // medicals.get(position).id for that.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedicalHolder holder  = null;

        // get current item
        Medical   medical = medicals.get(position);

        // check if convertView is null, we should create view from inflater
        if ( convertView == null ) {

            // create convertView object from inflater
            holder = new MedicalHolder();
            convertView  = inflater.inflate(R.layout.medical_row, null);

            // find views
            holder.title    = convertView.findViewById(R.id.title);
            holder.subtitle = convertView.findViewById(R.id.subtitle);
            holder.icon     = convertView.findViewById(R.id.icon);

            // set font to views
            Routins.setFont(context, holder.title);
            Routins.setFont(context, holder.subtitle);

            // set holder to convertView
            convertView.setTag(holder);

        } else {
            // get holder
            holder = (MedicalHolder) convertView.getTag();
        }

        // set data to views
        holder.title.setText(Html.fromHtml(medical.title));
        // A recycled view may still carry GONE from an earlier row, so the subtitle has to be made
        // visible again here.
        if (medical.state.length() > 0) {
            holder.subtitle.setText(medical.state);
            holder.subtitle.setVisibility(View.VISIBLE);
        }
        else {
            holder.subtitle.setVisibility(View.GONE);
        }
        // A null bitmap clears the icon, so a reused row does not keep the image of an earlier
        // entry.
        holder.icon.setImageBitmap(medical.bitmap);

        return convertView;
    }

    /**
     * Caches the child views of one row and is stored as that row's tag.
     */
    private class MedicalHolder {
        public TextView  title     = null;
        public TextView  subtitle  = null;
        public ImageView icon      = null;
    }
}
