/*
 * Tests StorageActivity, which moves the town map and its database between storage folders. A
 * ContextImpl shadow makes getExternalFilesDirs return the usual folder plus a created "removable"
 * sibling, so two entries are listed. Setup reaches the activity as a user would: menu item 2 of
 * MainActivity starts QuickPrefsActivity, and its pref_storage preference starts StorageActivity.
 * Each intent is taken from the shadow and built by hand. The tests cover a completed move, the
 * two refusals and a failed copy.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileOutputStream;

import u2.FavoritesStore;
import x2.StorageEntry;

/**
 * The shadow is installed for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageTest.RemovableStorage.class)
public class StorageTest {
    /** Offers a second, removable storage folder beside the one Robolectric gives. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class RemovableStorage extends ShadowContextImpl {
        /**
         * Replaces the real method. The removable folder is created on each call, so it exists
         * before the activity measures or copies into it.
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File internal = getExternalFilesDir(type);
            File removable = new File(internal.getParentFile(), "removable");
            removable.mkdirs();
            return new File[]{internal, removable};
        }
    }

    /**
     * The map folder before any move, as returned by TestMaps.install.
     */
    File oldDir;
    ActivityController<MainActivity> main;
    StorageActivity storage;

    @Before
    public void openStorageFromSettings() throws Exception {
        oldDir = TestMaps.install(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(2);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // MainActivity is paused and stopped as if covered by the settings screens; the move test
        // restarts it later.
        main.pause().stop();
        QuickPrefsActivity prefs = Robolectric.buildActivity(QuickPrefsActivity.class, intent).setup().get();
        Preference preference = prefs.findPreference("pref_storage");
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        intent = shadowOf(prefs).getNextStartedActivity();
        storage = Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
        assertEquals(2, storage.listView.getCount());
    }

    /**
     * Clicks a row of the list inside the storage list view, idles, and returns whatever alert
     * dialog was shown last.
     */
    AlertDialog tap(int position) {
        ListView list = storage.listView.getWrappedList();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AddressSearchTest.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void movingTheMapsPutsBothFilesInTheChosenFolder() throws Exception {
        String newPath = ((StorageEntry) storage.listView.getItemAtPosition(1)).path;
        AlertDialog question = tap(1);
        assertEquals("Move the maps to this storage?", message(question));
        // The neutral button confirms the move. The copy finishes asynchronously, so the loop
        // polls up to 100 × 50 ms (5 s), idling the looper each time, until the activity finishes.
        question.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        for (int i = 0; i < 100 && !storage.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(storage.isFinishing());
        assertTrue(new File(newPath, "mapyourtown.map").isFile());
        assertTrue(new File(newPath, "mapyourtown.smdb").isFile());
        assertFalse(new File(oldDir, "mapyourtown.map").exists());
        assertFalse(new File(oldDir, "mapyourtown.smdb").exists());
        // The new folder is saved as storagePath, the same setting TestMaps.install reads.
        assertEquals(newPath, FavoritesStore.load(storage).storagePath);
        // The restarted activity must find the maps in the new folder; the preset Springfield city
        // shows the database was opened there.
        main.restart().start().resume();
        AddressSearchTest.idle();
        AddressSearchTest.chooseSearchOption(main.get(), 1);
        Button city = ShadowDialog.getLatestDialog().findViewById(main.get().getResources().getIdentifier("CityButton", "id", main.get().getPackageName()));
        assertEquals("Springfield", city.getText().toString());
    }

    @Test
    public void theCurrentFolderOrOneWithoutRoomIsRefused() {
        assertEquals("The maps are already in this storage.", message(tap(0)));
        // Making used space exactly equal to the free space of entry 1 is enough to be refused.
        storage.usedBytes = ((StorageEntry) storage.listView.getItemAtPosition(1)).freeBytes;
        assertEquals("There is not enough free space in this storage.", message(tap(1)));
    }

    @Test
    public void aFailedCopyLeavesTheSourceInPlace() throws Exception {
        // The blocker is a plain file, so a destination folder beneath it cannot be created and
        // the copy fails.
        File blocker = new File(oldDir, "blocker");
        new FileOutputStream(blocker).close();
        // Arguments are the source folder with a trailing separator, the file name, and the
        // destination folder with a trailing separator.
        storage.MoveFile(oldDir.getPath() + File.separator, "mapyourtown.map", blocker.getPath() + File.separator + "maps" + File.separator);
        assertTrue(new File(oldDir, "mapyourtown.map").isFile());
    }
}
