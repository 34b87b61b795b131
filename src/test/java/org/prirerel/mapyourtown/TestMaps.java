/*
 * Test data: a small town map written into the app's map folder, as the app finds it. The .map is
 * a mapsforge binary map of the box below with one empty tile; the .smdb holds two cities, their
 * streets and houses, and two POI categories.
 */
package org.prirerel.mapyourtown;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import u2.FavoritesStore;

/**
 * Test setups call install before building MainActivity; each call rewrites both files from
 * scratch.
 */
class TestMaps {
    /**
     * MainActivityTest expects the map's centre at the middle of this box, and LocationTest places
     * a position outside it.
     */
    static final double MIN_LAT = 52.0, MIN_LON = 4.0, MAX_LAT = 52.2, MAX_LON = 4.4;

    /** Writes mapyourtown.map and mapyourtown.smdb into the current map folder and returns it. */
    static File install(Context context) throws IOException {
        // Writes into the folder named by the saved storagePath, so the app finds the files
        // wherever that setting points.
        File dir = new File(FavoritesStore.load(context).storagePath);
        dir.mkdirs();
        writeMap(new File(dir, "mapyourtown.map"));
        writeDatabase(new File(dir, "mapyourtown.smdb"));
        return dir;
    }

    static void writeMap(File file) throws IOException {
        // The header is built in memory first because its length is written before it and the file
        // size must be patched into it.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(4);                       // file version
        h.writeLong(0);                      // file size, set below
        h.writeLong(1700000000000L);         // date of creation
        // Coordinates go in as integer microdegrees: 52.0 becomes 52000000.
        h.writeInt((int) (MIN_LAT * 1e6));
        h.writeInt((int) (MIN_LON * 1e6));
        h.writeInt((int) (MAX_LAT * 1e6));
        h.writeInt((int) (MAX_LON * 1e6));
        h.writeShort(256);                   // tile size
        // 8 is the length of "Mercator", the string written next.
        h.writeByte(8);
        h.writeBytes("Mercator");
        h.writeByte(0);                      // flags
        h.writeShort(0);                     // POI tags
        h.writeShort(0);                     // way tags
        h.writeByte(1);                      // zoom intervals
        h.writeByte(0);                      // base, min and max zoom
        h.writeByte(0);
        h.writeByte(21);
        // Worked: the 20-byte magic string, the 4-byte length, 56 header bytes so far and the 16
        // bytes of the two longs written next give 96. The file size is then 101.
        int headerEnd = 20 + 4 + header.size() + 16;
        h.writeLong(headerEnd);              // sub-file start
        h.writeLong(5);                      // sub-file size: one tile index entry
        byte[] bytes = header.toByteArray();
        long fileSize = headerEnd + 5;
        // Writes the file size big-endian into header bytes 4–11, the long right after the version
        // int; i = 0 takes the top byte (shift 56).
        for (int i = 0; i < 8; i++) {
            bytes[4 + i] = (byte) (fileSize >>> (56 - 8 * i));
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("mapsforge binary OSM");
            out.writeInt(bytes.length);
            out.write(bytes);
            out.write(new byte[]{0, 0, 0, 0, 5}); // the tile's data starts at the end: it is empty
        }
    }

    static void writeDatabase(File file) {
        // Deleting first lets the create table statements run on an empty file when an earlier
        // install left one.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table city(id integer, name text, longitude real, latitude real, city_type text, nearestcity text, nearestcitydistance real)");
        // Cities and towns have no nearest city. The village and hamlet carry a nearest city and a
        // distance in metres, which the app shows in km (3456 → 3.46, 500 → .50).
        db.execSQL("insert into city values(1147314253, 'Springfield', 4.2, 52.1, 'city', null, null)");
        db.execSQL("insert into city values(2, 'Shelbyville', 4.3, 52.15, 'town', null, null)");
        db.execSQL("insert into city values(3, 'Ogdenville', 4.35, 52.18, 'village', 'Shelbyville', 3456)");
        db.execSQL("insert into city values(4, 'Sandville', 4.25, 52.05, 'hamlet', 'Springfield', 500)");
        db.execSQL("create table street(id integer, name text, citypart text, city integer, longitude real, latitude real)");
        db.execSQL("insert into street values(10, 'Main Street', 'Springfield', 1147314253, 4.21, 52.11)");
        db.execSQL("insert into street values(11, 'Elm Road', 'Northside', 1147314253, 4.22, 52.12)");
        db.execSQL("insert into street values(12, 'Evergreen Terrace', '', 1147314253, 4.23, 52.13)");
        db.execSQL("insert into street values(20, 'Oak Lane', '', 2, 4.31, 52.151)");
        // The four houses of street 10 are inserted out of order to test sorting. Street 12 has
        // one house and street 11 none.
        db.execSQL("create table building(id integer, name text, street integer, longitude real, latitude real)");
        db.execSQL("insert into building values(101, '2', 10, 4.2102, 52.1102)");
        db.execSQL("insert into building values(102, '10', 10, 4.2109, 52.1109)");
        db.execSQL("insert into building values(100, '10a', 10, 4.2110, 52.1110)");
        db.execSQL("insert into building values(103, '1', 10, 4.2101, 52.1101)");
        db.execSQL("insert into building values(104, '742', 12, 4.2301, 52.1301)");
        // Only en and de name columns exist, so other languages fall back to en. Shops points to
        // an icon name with no drawable.
        db.execSQL("create table Types(id integer, en text, de text, nameicon text, ordershow integer)");
        db.execSQL("insert into Types values(5, 'Food', 'Essen', 'discoverseed_larg1', 2)");
        db.execSQL("insert into Types values(6, 'Shops', 'Laeden', 'no_such_icon', 1)");
        db.execSQL("create table poitype(typeid integer, tagvalue text, en text, de text)");
        db.execSQL("insert into poitype values(5, 'cafe', 'Cafe', 'Kaffee')");
        db.execSQL("insert into poitype values(5, 'restaurant', 'Restaurant', 'Gaststaette')");
        db.execSQL("insert into poitype values(6, 'bakery', 'Bakery', 'Baeckerei')");
        db.execSQL("create table Poi(id integer, name text, typeid integer, subtype text, Longitude real, Latitude real)");
        db.execSQL("insert into Poi values(1, 'Far Cafe', 5, 'cafe', 4.39, 52.19)");
        // The empty name makes the app show this POI by its type label.
        db.execSQL("insert into Poi values(2, '', 5, 'restaurant', 4.21, 52.101)");
        db.execSQL("insert into Poi values(3, 'Near Cafe', 5, 'cafe', 4.2, 52.11)");
        db.execSQL("insert into Poi values(4, 'Bread', 6, 'bakery', 4.25, 52.12)");
        db.close();
    }
}
