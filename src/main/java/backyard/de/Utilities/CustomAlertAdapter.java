/*
 * Adapts a list of maps to rows that each show one text line, reusing recycled row views through a
 * ViewHolder tag. getView picks the row text from the "vorname", "name" and "nachname" keys by a
 * fixed fallback order, and shows "-" when none is present.
 */
package backyard.de.Utilities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import backyard.de.afcoach.R;

import java.util.HashMap;
import java.util.List;

public class CustomAlertAdapter extends BaseAdapter {
    /**
     * Keeps the caller's list; getCount reads its size on every call, so a null list throws.
     */
    Activity ctx = null;
    List<HashMap<String, String>> listarray = null;
    private LayoutInflater mInflater = null;

    private static class ViewHolder {
        /**
         * Caches the row's TextView so findViewById runs only when a row is first inflated.
         */
        TextView titlename;
    }

    public CustomAlertAdapter(Activity ctx, List<HashMap<String, String>> listarray) {
        super();
        this.ctx = ctx;
        // The inflater is taken once from the activity and used for every new row.
        this.mInflater = ((Activity) ctx).getLayoutInflater();
        this.listarray = listarray;
    }

    @Override
    public int getCount() {
        return listarray.size();
    }

    @Override
    public Object getItem(int arg0) {
        // getItem always returns null and getItemId always returns 0, so callers must map a
        // position back into their own list.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the layout parameters declared on the row's
            // root view.
            convertView = mInflater.inflate(R.layout.alertlistrow, null);
            holder.titlename = (TextView) convertView
                    .findViewById(R.id.textView_titllename);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // "name" wins over "nachname" when both are present. For example, {vorname:"X", name:"Y"}
        // shows "X Y", {vorname:"X", nachname:"Z"} shows "X Z", {name:"Y"} shows "Y", and an empty
        // map shows "-".
        if (listarray.get(position).get("name") != null && listarray.get(position).get("vorname") != null) {
            holder.titlename.setText(listarray.get(position).get("vorname") + " " + listarray.get(position).get("name"));
        } else if (listarray.get(position).get("nachname") != null && listarray.get(position).get("vorname") != null) {
            holder.titlename.setText(listarray.get(position).get("vorname") + " " + listarray.get(position).get("nachname"));
        } else if (listarray.get(position).get("name") != null) {
            holder.titlename.setText(listarray.get(position).get("name"));
        } else if (listarray.get(position).get("vorname") != null) {
            holder.titlename.setText(listarray.get(position).get("vorname"));
        } else if (listarray.get(position).get("nachname") != null) {
            holder.titlename.setText(listarray.get(position).get("nachname"));
        } else {
            holder.titlename.setText("-");
        }

        return convertView;
    }
}
