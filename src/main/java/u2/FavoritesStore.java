/*
 * Keeps the map folder and the places visited through the search in the app's shared preferences.
 * Records are stored as a JSON array in the order they were added.
 */
package u2;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prirerel.mapyourtown.TownMapApplication;

import java.io.File;
import java.util.ArrayList;

import data.VisitRecord;

/**
 * Each instance is a snapshot: load reads the preferences once, and add rewrites the whole array
 * from memory. Two stores loaded separately would therefore overwrite each other's added records.
 */
public class FavoritesStore {
    private static final String PREFS = "favorites";
    private static final String KEY_STORAGE = "storage_path";
    private static final String KEY_RECORDS = "records";

    /** The map folder, ending in a separator. */
    public String storagePath;
    public final ArrayList<VisitRecord> records = new ArrayList<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static FavoritesStore load(Context context) {
        FavoritesStore store = new FavoritesStore();
        SharedPreferences prefs = prefs(context);
        store.storagePath = prefs.getString(KEY_STORAGE, null);
        if (store.storagePath == null) {
            // With no saved folder, the default is the app's internal files folder, replaced by
            // the first writable external files folder if there is one. The default is not saved
            // until setStoragePath is called.
            File dir = context.getFilesDir();
            File[] dirs = TownMapApplication.getExternalFilesDirsCompat(context);
            if (dirs != null) {
                for (File d : dirs) {
                    if (d != null && TownMapApplication.isWritable(d)) {
                        dir = d;
                        break;
                    }
                }
            }
            // The separator is appended so callers can add file names directly and compare paths
            // with StorageEntry.path.
            store.storagePath = dir.getAbsolutePath() + File.separator;
        }
        try {
            // A missing key reads as an empty array. A malformed entry throws and ends the loop,
            // so only the records before it are kept.
            JSONArray array = new JSONArray(prefs.getString(KEY_RECORDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                VisitRecord record = new VisitRecord();
                record.setName(o.getString("name"));
                record.setLatitude(o.getDouble("latitude"));
                record.setLongitude(o.getDouble("longitude"));
                record.setVisitedAt(o.getString("visitedAt"));
                record.setType(o.getInt("type"));
                store.records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return store;
    }

    /**
     * Every call serialises all records. If one fails to convert, such as a NaN coordinate, the
     * array holding the records before it is saved and the rest are lost. apply writes in the
     * background.
     */
    public void add(Context context, VisitRecord record) {
        records.add(record);
        JSONArray array = new JSONArray();
        try {
            for (VisitRecord r : records) {
                array.put(new JSONObject().put("name", r.name).put("latitude", r.latitude)
                        .put("longitude", r.longitude).put("visitedAt", r.visitedAt).put("type", r.type));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(context).edit().putString(KEY_RECORDS, array.toString()).apply();
    }

    public void setStoragePath(Context context, String path) {
        storagePath = path;
        // The path is stored exactly as given. Callers must pass it with a trailing separator, as
        // StorageEntry.path has, so that getMapDirectory and the adapter's check mark compare
        // equal.
        prefs(context).edit().putString(KEY_STORAGE, path).apply();
    }
}
