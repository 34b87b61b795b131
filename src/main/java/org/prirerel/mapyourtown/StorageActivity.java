/*
 * Lists storage locations so the map folder can be moved to another one. onCreate loads the
 * current path from FavoritesStore, stores the total bytes under it in usedBytes, and binds a
 * StorageListAdapter to the sticky-header list. Taps go to StorageItemClickListener, which
 * compares each entry's free space with usedBytes. MoveFile and DeleteFile join a directory string
 * and a file name directly, and progressDialog is a field so the move listeners can show a dialog
 * owned by this activity.
 */
package org.prirerel.mapyourtown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import u2.FavoritesStore;
import x2.ResourceIds;
import x2.StorageListAdapter;

public class StorageActivity extends Activity {
    FavoritesStore favoritesStore;
    StickyListHeadersListView listView;
    ProgressDialog progressDialog;
    /**
     * The total size of all files under the current storage path, measured once in onCreate and
     * not updated afterwards.
     */
    long usedBytes = 0;

    /**
     * Every message shown this way closes the activity when OK is tapped, so it ends the storage
     * screen.
     */
    static void showMessage(final StorageActivity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        String ok_text = null;
        try {
            ok_text = activity.getResources().getString(ResourceIds.stringId("ok"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        builder.setNeutralButton(ok_text, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.create().show();
    }

    final void DeleteFile(String path, String filename) {
        try {
            // path must end with a separator, since the file name is appended without one.
            File file = new File(path + filename);
            file.delete();
        } catch (Exception e) {
            String msg = e.getMessage();
            Log.e("tag", msg);
        }
    }

    /**
     * Sums file lengths depth-first, going down into every subdirectory; a path that does not
     * exist or cannot be listed gives 0.
     */
    private static long directorySize(File file) {

        long length = 0;
        if (file.exists()) {
            File[] listFile = file.listFiles();
            for (int i = 0; listFile != null && i < listFile.length; i++) {
                length += listFile[i].isDirectory() ? directorySize(listFile[i]) : listFile[i].length();

            }
        }
        return length;
    }

    final void MoveFile(String source, String filename, String dest) {
        InputStream input = null;
        OutputStream output = null;

        // The source file is deleted only after the copy has been flushed and closed, so a failure
        // during the copy leaves the original in place and the exception is only logged.
        try {
            File newDir = new File(dest);
            // Creates dest and any missing parent directories before the output file is opened;
            // dest, like source, must end with a separator.
            if (!newDir.exists()) newDir.mkdirs();
            input = new FileInputStream(source + filename);
            output = new FileOutputStream(dest + filename);

            // Copies in 1024-byte chunks until read returns -1 at end of file.
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) != -1)
                output.write(buf, 0, len);

            input.close();

            output.flush();
            output.close();

            File file = new File(source + filename);
            file.delete();
        } catch (FileNotFoundException e) {
            String msg = e.getMessage();
            Log.e("tag", msg);
        } catch (Exception e) {
            String msg = e.getMessage();
            Log.e("tag", msg);
        } finally {
            // Closing again after a finished copy does nothing.
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (Exception e) {
                String msg = e.getMessage();
                Log.e("tag", msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(ResourceIds.layoutId("activity_selectstorage"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        this.favoritesStore = FavoritesStore.load(this);
        String storagePath = this.favoritesStore.storagePath;
        File storageDir = new File(storagePath);
        usedBytes = directorySize(storageDir);
        try {
            this.listView = findViewById(ResourceIds.viewId("oamStorageList"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        StorageListAdapter listAdapter = new StorageListAdapter(this, storagePath);
        // If the list id lookup failed, listView is still null here and this call throws a
        // NullPointerException.
        this.listView.setAdapter(listAdapter);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The listener gets the same path string and File, so its checks compare against what was
        // measured here.
        this.listView.setOnItemClickListener(new StorageItemClickListener(this, storagePath, storageDir));
    }
}
