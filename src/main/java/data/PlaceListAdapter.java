/*
 * Shows a list of AppSettings: the name, with extra beneath it where extra is not empty.
 */
package data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows use the platform's two-line list item. The adapter keeps the caller's list itself rather
 * than a copy, so later changes to that list appear once the list view is told its data changed.
 */
public class PlaceListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList places;

    public PlaceListAdapter(Context context, ArrayList places) {
        this.context = context;
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so a row's id shifts when items are added or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one. Inflating with the parent but attach
        // set to false lets the list view add the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        AppSettings place = (AppSettings) places.get(position);
        TextView extra = view.findViewById(android.R.id.text2);
        ((TextView) view.findViewById(android.R.id.text1)).setText(place.name);
        extra.setText(place.extra);
        // Visibility is set on every call because a recycled row keeps the state of its last
        // place. GONE collapses the space, so rows with no extra are one line tall.
        extra.setVisibility(place.extra == null || place.extra.length() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
