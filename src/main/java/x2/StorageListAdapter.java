/*
 * Lists the writable storage folders of the app, under a header for internal storage (the first
 * folder the platform gives) and one for removable storage. Each row shows the path and its free
 * space; the folder the maps are in now is marked.
 */
package x2;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.prirerel.mapyourtown.TownMapApplication;

import java.io.File;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * entries and headerIds are parallel lists filled once in the constructor; the element at index i
 * of one belongs with index i of the other.
 */
public class StorageListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final String currentPath;
    private final ArrayList<StorageEntry> entries = new ArrayList<>();
    private final ArrayList<Long> headerIds = new ArrayList<>();

    public StorageListAdapter(Context context, String currentPath) {
        this.context = context;
        this.currentPath = currentPath;
        File[] dirs = TownMapApplication.getExternalFilesDirsCompat(context);
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                // Null or unwritable folders are skipped, so a position in this list need not
                // match the index in the platform's array.
                if (dirs[i] != null && TownMapApplication.isWritable(dirs[i])) {
                    StorageEntry entry = new StorageEntry();
                    // The trailing separator makes the path match FavoritesStore.storagePath
                    // exactly for the check mark.
                    entry.path = dirs[i].getAbsolutePath() + File.separator;
                    entry.freeBytes = dirs[i].getFreeSpace();
                    entries.add(entry);
                    // Only the platform's first folder gets header 0. For example, with [internal,
                    // card] both writable, the headers are 0 and 1; if internal is skipped, every
                    // row falls under removable.
                    headerIds.add(i == 0 ? 0L : 1L);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled TextView is reused when given. Rows and headers share this helper and differ only
     * in padding: 24 for rows, 12 for headers.
     */
    private TextView textView(View convertView, int padding) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StorageEntry entry = entries.get(position);
        TextView view = textView(convertView, 24);
        // The check mark needs an exact string match with the current folder, separator included.
        // The free space is shown in readable units, such as "1.50 GB".
        view.setText((entry.path.equals(currentPath) ? "\u2713 " : "") + entry.path + "\n"
                + Formatter.formatFileSize(context, entry.freeBytes));
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView view = textView(convertView, 12);
        try {
            // If the string is missing, the view keeps whatever text it had: a recycled header's
            // old text or empty for a new one.
            view.setText(ResourceIds.stringId(getHeaderId(position) == 0 ? "storage_internal" : "storage_removable"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        return headerIds.get(position);
    }
}
