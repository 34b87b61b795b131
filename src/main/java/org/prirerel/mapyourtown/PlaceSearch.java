/*
 * Looks up cities, streets, houses and points of interest in a per-map SQLite file named
 * "<map>.smdb" under the app directory, and turns the rows into AppSettings objects, or PlaceIndex
 * objects for POI categories. Each public query method opens its own connection, runs raw SQL,
 * copies cursor columns into new objects and closes the database. Any exception is swallowed, and
 * the caller gets whatever list had been assigned so far, often an empty one. hasColumn probes
 * table schemas so the queries can adapt to files with or without optional columns such as
 * nearestcity or a per-language name column. Distances come from haversineDistance, in meters.
 */
package org.prirerel.mapyourtown;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import data.AppSettings;
import u2.PlaceIndex;
import x2.ResourceIds;

/**
 * Only static helpers live here, and being abstract the class cannot be instantiated directly.
 */
public abstract class PlaceSearch {

	/**
	 * Picks one SQL text and its bind arguments from level and mode, runs it through readPlaces,
	 * then re-sorts cities by extra and name and streets by name. An empty name throws in
	 * substring during the All branches; the catch then returns the still-empty list.
	 */
	public static ArrayList searchPlaces(Context context,File appDir, String currentMapName, SearchLevel level, SearchMode mode, long parentPlaceId, String name) {
		String sql="";
		String[] args = null;
		boolean cityEx = false;
		SQLiteDatabase db = null;
		ArrayList list = new ArrayList();

        try {
            // The flags do not include create-if-necessary, so a missing file throws here and the
            // method returns an empty list.
            db = SQLiteDatabase.openDatabase(appDir+ File.separator  + currentMapName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// When the city table has nearestcity, the City queries switch to a wider set that
			// also covers villages and hamlets, each carrying its nearest city and distance.
			cityEx = hasColumn(db,"city","nearestcity");

            switch (level)
            {
                case City:
                    switch (mode)
                    {
                        case First50:
                            // With nearestcity present, this picks the 1500 cities that own the
                            // most streets. Otherwise it takes towns and cities alphabetically,
                            // capped at 2500.
                            sql = "select * from city where " + (cityEx?"ID in (select city from street group by city order by count(city) desc LIMIT 1500)":"city_type in ('town','city') order by name  ASC LIMIT 2500");
                            break;
                        case All:
                            sql = "select id, name,name as Additionally,longitude,latitude,city_type" + (cityEx?",nearestcity,nearestcitydistance":"")+" from city where city_type in ('town','city') and (name LIKE ? OR Additionally LIKE ?) order by name  ASC";
							// This replaces the SQL just built whenever cityEx is true, so the
							// text on the previous line is used only for files without
							// nearestcity.
							if (cityEx)
								sql = "select id, name,name as Additionally,longitude,latitude,city_type,nearestcity,nearestcitydistance from city where (name LIKE ? OR Additionally LIKE ?) and city_type in ('town','city','village','hamlet')  LIMIT 200";
                            args = new String[2];
                            // Normalises the input to capitalised form, for example "mAIN" becomes
                            // "M" + "ain" = "Main".
                            String ss = name.trim().substring(0, 1).toUpperCase()+ name.trim().substring(1).toLowerCase();
                            // "% Main%" matches the word at the start of any later word in the
                            // name, such as "Old Main Road". The second pattern, "Main%", matches
                            // names that begin with it.
                            args[0] =  "% "+ ss+"%";
							args[1] =  ss+"%";
                            break;
                        case ByOneLetter:
                            sql = "select id, name,name as Additionally,longitude,latitude,city_type" + (cityEx?",nearestcity,nearestcitydistance":"")+" from city where " + (cityEx? "name LIKE ? and city_type in ('town','city','village','hamlet')  LIMIT 200":"city_type in ('town','city') and (name LIKE ? OR Additionally LIKE ?) order by name  ASC LIMIT 200");
                            args = new String[1];
                            // SQLite LIKE ignores ASCII case by default, so uppercasing only makes
                            // the prefix pattern uniform, for example "b" becomes "B%".
                            args[0] = name.toUpperCase() + "%";
                            break;
                    }
                    break;
                case Street:
                    switch (mode)
                    {
                        case First50:
                            // parentPlaceId is a long, so concatenating it yields a plain integer
                            // literal in the SQL.
                            sql = "select * from street where city =" + parentPlaceId + "  LIMIT 800";
                            break;
                        case All:
                            sql = "select id, name,citypart,name as Additionally,longitude,latitude from street where city=" + parentPlaceId + " and (name LIKE ? OR Additionally LIKE ?) LIMIT 200";
                            args = new String[2];
							String s = name.trim().substring(0, 1).toUpperCase() + name.trim().substring(1).toLowerCase();
                            args[0] = "% "+ s + "%";
                            args[1] =  s + "%";
                            break;
                        case ByOneLetter:
                            sql = "select id, name,citypart,name as Additionally,longitude,latitude from street where city=" + parentPlaceId + " and name LIKE ?    LIMIT 200";
                            args = new String[1];
                            args[0] =  name.toUpperCase() + "%";
                            break;
                    }
                    break;
                case House:
                    switch (mode)
                    {
                        case First50:
                            // CAST(name AS INTEGER) sorts house numbers numerically by their
                            // leading digits, so "2" precedes "10", and "10a" sorts as 10.
                            sql = "select * from building where street =" + parentPlaceId + " order by CAST(name AS INTEGER)";
                            break;
                        case ByOneLetter:
                            sql = "select * from building where street =" + parentPlaceId + " and name LIKE ? order by CAST(name AS INTEGER)  ASC";
                            args = new String[1];
                            args[0] = name.toUpperCase() + "%";
                            break;
                    }
                    break;
            }
            // readPlaces closes the cursor itself. The database is closed only after both sorts
            // have run.
            list = readPlaces(context, db.rawQuery(sql, args),appDir,currentMapName,level);

			// Cities sort by extra first. extra is empty for towns and cities, so those come
			// before villages and hamlets tagged with a nearest city.
			if (level==SearchLevel.City)
				sortCitiesByTypeAndName(list);

            if (level==SearchLevel.Street)
			{
				// The LIMIT has already picked which rows are returned. This sort only reorders
				// those rows by name.
				Collections.sort(list, new Comparator() {
					public int compareByName(AppSettings item1, AppSettings item2) {
						return item1.name.compareTo(item2.name);
					}

					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByName((AppSettings) lhs, (AppSettings) rhs);
					}
				});
			}

            db.close();
        } catch (Exception ex) {
            if (db != null) {
                db.close();
            }
        }

		return list;
	}


        /**
         * Returns at most the rows whose id equals the fixed value in the query, with only id,
         * name and coordinates filled in. extra and distance are left at their defaults.
         */
        public static ArrayList loadCities(File appDir, String currentMapName) {
            String sql;
            double longitude;
            double latitude;
            SQLiteDatabase db = null;
            ArrayList list = new ArrayList();

			 try {
                db = SQLiteDatabase.openDatabase(appDir+ File.separator  + currentMapName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				sql = "select * from city where id = 1147314253";
                    Cursor c = db.rawQuery(sql, null);
					if (c != null) {
					while (c.moveToNext()) {
						 longitude = c.getDouble(c.getColumnIndex("longitude"));
						 latitude = c.getDouble(c.getColumnIndex("latitude"));
							
							AppSettings pol = new AppSettings();
							pol.id = c.getLong(c.getColumnIndex("id"));
							pol.name = c.getString(c.getColumnIndex("name"));
							pol.longitude = longitude;
							pol.latitude = latitude;
							list.add(pol);
						}
					   c.close();
                    }


                 db.close();
             } catch (Exception ex) {
                 if (db != null) {
                     db.close();
                 }
             }

            return list;
        }

		/**
		 * Finds POIs inside the latitude/longitude box by intersecting two range queries on poi
		 * ids. It joins each POI with poitype on typeid and subtype to get a type name in
		 * currentLanguage, falling back to "en". Each result carries its great-circle distance in
		 * meters from (lat, lon).
		 */
		public static ArrayList findPoisInArea(File appDir, double lat, double lon, String currentMapName, String currentLanguage, double maxLat, double minLat, double maxLon, double minLon)
		{
			String sql;
		
			double longitude;
			double latitude;
			
            SQLiteDatabase db = null;
            ArrayList list = new ArrayList();

			
			try {
                db = SQLiteDatabase.openDatabase(appDir+ File.separator  + currentMapName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				// The box bounds are concatenated in first, and String.format later fills the
				// single %s with the language column name.
				sql = "select  p.*, t.%s as TypeName from Poi as p, poitype as t where p.id in "
					+ " ( "
					+"  select id from poi where latitude between "+minLat+" and "+maxLat
					+"  intersect "
					+"  select id from poi where longitude between "+minLon+" and "+maxLon+" ) "
					+ "and t.typeid=p.typeid and p.subtype = t.tagvalue";
                Cursor c;
                // Fall back to English type names if the language column is missing
                if (hasColumn(db, "poitype", currentLanguage))
                    c = db.rawQuery(String.format(sql,currentLanguage), null);
                else
                    c = db.rawQuery(String.format(sql,"en"), null);
                    if (c != null) {
					while (c.moveToNext()) {
						 longitude = c.getDouble(c.getColumnIndex("Longitude"));
						 latitude = c.getDouble(c.getColumnIndex("Latitude"));
							
						AppSettings pol = new AppSettings();
						// Distance is measured from the caller's point (lat, lon) to the POI, not
						// to the centre of the box.
						pol.distance = haversineDistance(lat, lon, latitude, longitude);
						
						// Unnamed POIs take their type name as the display name. Named ones become
						// "Name (Type)", and extra always holds the type name.
						if (c.getString(c.getColumnIndex("name")).length()==0){
							pol.name = c.getString(c.getColumnIndex("TypeName")).toString();
							pol.extra = c.getString(c.getColumnIndex("TypeName")).toString();
						}else{
							pol.name = c.getString(c.getColumnIndex("name")).toString()+ " (" +c.getString(c.getColumnIndex("TypeName")).toString() + ")";
							pol.extra = c.getString(c.getColumnIndex("TypeName")).toString();
						}
						pol.longitude = longitude;
						pol.latitude = latitude;
						list.add(pol);
						

					}
                    c.close();
                    }

                 db.close();
             } catch (Exception ex) {
                 if (db != null) {
                     db.close();
                 }
             }

            return list;
		}	
		
		
		/**
		 * Lists every POI whose typeid equals poiType, with the same localized type name, distance
		 * and naming rules as findPoisInArea. The query applies no bounding box.
		 */
		public static ArrayList findPoisByType(File appDir,  double lat, double lon, String currentMapName, String currentLanguage, int poiType,double maxLat, double minLat, double maxLon, double minLon)
		{
			double longitude;
			double latitude;
			
            SQLiteDatabase db = null;
            ArrayList list = new ArrayList();

			
			try {
                db = SQLiteDatabase.openDatabase(appDir+ File.separator  + currentMapName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					
                    Cursor c;
                    // poiType is formatted into the SQL as a decimal integer. The language decides
                    // which poitype column is aliased as TypeName.
                    if (hasColumn(db, "poitype", currentLanguage))
                        c = db.rawQuery(String.format("select  p.*, t.%s as TypeName from Poi as p, poitype as t where p.typeid=%s and t.typeid=p.typeid and p.subtype = t.tagvalue",currentLanguage,poiType), null);
                    else
                        c = db.rawQuery(String.format("select  p.*, t.%s as TypeName from Poi as p, poitype as t where p.typeid=%s and t.typeid=p.typeid and p.subtype = t.tagvalue","en",poiType), null);
                        if (c != null) {
							while (c.moveToNext()) {
								 longitude = c.getDouble(c.getColumnIndex("Longitude"));
								 latitude = c.getDouble(c.getColumnIndex("Latitude"));
									
									AppSettings pol = new AppSettings();
									pol.distance = haversineDistance(lat, lon, latitude, longitude);
							
							if (c.getString(c.getColumnIndex("name")).length()==0){
								pol.name = c.getString(c.getColumnIndex("TypeName")).toString();
								pol.extra = c.getString(c.getColumnIndex("TypeName")).toString();
							}else{
								pol.name = c.getString(c.getColumnIndex("name")).toString()+ " (" +c.getString(c.getColumnIndex("TypeName")).toString() + ")";
								pol.extra = c.getString(c.getColumnIndex("TypeName")).toString();
							}
								pol.longitude = longitude;
								pol.latitude = latitude;
								list.add(pol);
                            }
                           c.close();
                         }
				
          
                 db.close();
             } catch (Exception ex) {
                 if (db != null) {
                     db.close();
                 }
             }

            return list;
		}
		

		/**
		 * Reads POI categories from Types in ordershow order into PlaceIndex objects. Each object
		 * gets its localized name, or English when no column for currentLanguage exists, plus its
		 * icon name and id.
		 */
		public static ArrayList loadPoiCategories(File appDir, String currentMapName, String currentLanguage) {
			SQLiteDatabase db = null;
			ArrayList list = new ArrayList();

			try {
				db = SQLiteDatabase.openDatabase(appDir + File.separator + currentMapName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				
                Cursor c;
                if (hasColumn(db, "Types", currentLanguage))
                    c = db.rawQuery(String.format("SELECT %s as TypeName, nameicon as NameIcon, id as ID FROM  Types ORDER BY ordershow ASC",currentLanguage), new String[0]);
                else
                    c = db.rawQuery(String.format("SELECT %s as TypeName, nameicon as NameIcon, id as ID FROM  Types ORDER BY ordershow ASC","en"), new String[0]);
				if (c != null) {
					while (c.moveToNext()) {
						
						PlaceIndex pi = new PlaceIndex();
						pi.name = c.getString(c.getColumnIndex("TypeName")).toString();
						pi.iconName = c.getString(c.getColumnIndex("NameIcon")).toString();
						pi.id =  c.getInt(c.getColumnIndex("ID"));
						
						
						list.add(pi);
					}
					c.close();
				}
				db.close();
				
			} 
			catch (Exception ex) {
				if (db != null)
					db.close();
			}

			return list;
		}

		/**
		 * Reports whether at least one building row references streetId. Any failure, including a
		 * missing file, yields false.
		 */
		public static boolean hasBuildings(File appDir, String currentMapName, long streetId) {
			boolean result = false;
			SQLiteDatabase db = null;

			try {
				db = SQLiteDatabase.openDatabase(appDir + File.separator + currentMapName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				Cursor c = db.rawQuery("select count(*) as cnt from building where street=" + streetId, new String[0]);
				// moveToFirst is false only for an empty result. count(*) always returns one row,
				// so the count decides the result.
				if (c.moveToFirst() && c.getInt(c.getColumnIndex("cnt")) > 0)
					result = true;
				c.close();

				db.close();
				return result;
			}
			catch (Exception ex) {
				if (db != null)
					db.close();
				return result;
			}
		}
	
        /**
         * Converts each cursor row into an AppSettings with coordinates, name and, when the column
         * exists, id, then closes the cursor. extra starts empty and is filled from nearestcity or
         * citypart.
         */
        private static ArrayList readPlaces(Context context,Cursor c,File appDir, String currentMapName, SearchLevel level) {
            ArrayList list = new ArrayList();
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        double longitude = c.getDouble(c.getColumnIndex("longitude"));
                        double latitude = c.getDouble(c.getColumnIndex("latitude"));
						AppSettings pol = new AppSettings();
                        if (c.getColumnIndex("id")!=-1)
                            pol.id = c.getLong(c.getColumnIndex("id"));

						pol.name = c.getString(c.getColumnIndex("name"));
						pol.extra = "";

						// The nearestcity column check comes first, so the later column lookups
						// run only on rows from queries that include it. Only villages and hamlets
						// with a non-null nearest city get a suffix.
						if (c.getColumnIndex("nearestcity")> -1 && level==SearchLevel.City &&(c.getString(c.getColumnIndex("city_type")).equals("village")||c.getString(c.getColumnIndex("city_type")).equals("hamlet")) && !c.isNull(c.getColumnIndex("nearestcity"))) {
							pol.extra = c.getString(c.getColumnIndex("nearestcity"));

							// Distance is stored in meters, shown in kilometers
                            double distance = c.getDouble(c.getColumnIndex("nearestcitydistance"));
							 String kilometer;
							 // The "#.00" pattern always shows two decimals and drops a leading
							 // zero. For example, 3456 m gives 3.456, printed as "3.46", and 500 m
							 // gives ".50".
							 NumberFormat df = new DecimalFormat("#.00");

							double value = distance*0.001;
							
							 try {
							 // If the resource lookup fails, kilometer is null, which string
							 // concatenation renders as the text "null".
							 kilometer = context.getString(ResourceIds.stringId("kilometer_value"));
							 } catch (ResourceIds.ResourceNotFoundException rne) {
							  rne.printStackTrace();
							 kilometer = null;
							 }
							
							// The result reads as name, then a parenthesis holding the nearest
							// city, the distance and the kilometer text, for example "Foo (Bar,
							// 3.46 <kilometer text>)".
							pol.name = pol.name+ " ("+ c.getString(c.getColumnIndex("nearestcity")) +", "+ df.format(value) + " "+ kilometer+")";
							
						}

                        pol.latitude = latitude;
                        pol.longitude = longitude;
						// Street rows carry citypart, which overwrites extra and becomes the
						// district text.
						if (c.getColumnIndex("citypart")> -1) pol.extra =c.getString(c.getColumnIndex("citypart"));
                        list.add(pol);

                    } while (c.moveToNext());
                }
               c.close();
            }
            return list;
        }

    /**
     * A LIMIT 0 query returns no rows but still exposes the table's column names. Any error, such
     * as a missing table, is treated as the column being absent.
     */
    private static boolean hasColumn(SQLiteDatabase db,String table, String columnToCheck) {
        Cursor cursor = null;
        try {

            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (cursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;

        } catch (Exception Exp) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * Builds one AppSettings from the part of currentMapName after its last dot. It adds that
     * object to the list for every ".map" file in appDir that has a same-named ".smdb" sibling and
     * whose base name matches it case-insensitively.
     */
    public static ArrayList listMapCities(File appDir, String currentMapName) {
        ArrayList list = new ArrayList();
        // lastIndexOf returns -1 when there is no dot, so "+1" gives 0 and the whole name is kept.
        // For example, "maps.Berlin" becomes "Berlin", and "Berlin" stays "Berlin".
        String originalFileName = currentMapName.substring(currentMapName.lastIndexOf(".")+1);
        AppSettings settings = new AppSettings();
        settings.name=originalFileName;
        settings.extra=originalFileName.toLowerCase()  ;
        // listFiles returns null when appDir is not a readable directory, and the loop would then
        // throw. This method has no catch.
        File[] files = appDir.listFiles();
        for (File f: files) {
            if (f.isFile() && f.getPath().endsWith(".map")) {
                String s = f.getName();
                String fileNameWithoutExtension = "";
                int range = s.lastIndexOf(".");
                // range > 0 skips names that begin with their only dot, such as ".map", leaving
                // the base name empty so nothing can match.
                if (range > 0){
                    fileNameWithoutExtension = s.substring(0, range);
                }
                for (File f2: files) {
                    if (f2.isFile() && f2.getName().equals(fileNameWithoutExtension+".smdb")) {
                        // Every match adds the same settings object, so the list holds repeated
                        // references rather than distinct entries.
                        if(fileNameWithoutExtension.toLowerCase().equals(settings.extra))
                            list.add(settings);
                    }
                }

            }
        }
        Collections.sort(list, new Comparator() {
            public int compareByName(AppSettings item1, AppSettings item2) {
                return item1.name.compareTo(item2.name);
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByName((AppSettings) lhs, (AppSettings) rhs);
            }
        });

        return list;
    }

		/**
		 * Returns the great-circle distance in meters using the haversine formula. For example,
		 * two points one degree of latitude apart on one meridian give a ≈ 7.615e-5 and
		 * asin(sqrt(a)) ≈ 0.0087266, which multiplied by 1.27456E07 is about 111,226 m.
		 */
		public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
			double dLat = toRadians(lat2 - lat1);
			double dLon = toRadians(lon2 - lon1);

			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
			+ Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2))
			* Math.sin(dLon / 2) * Math.sin(dLon / 2);

			// Earth's diameter in meters (2 x 6372.8 km)
			return  1.27456E07 * Math.asin(Math.sqrt(a));
		}

		/**
		 * Converts degrees to radians, for example 90 becomes π/2.
		 */
		private static double toRadians(double degree) {
			return degree / 180 * Math.PI;
        }

    /**
     * Helper method to sort a list of AppSettings based on the 'extra' and 'name' fields.
     *
     * @param cities The list of cities to sort.
     */
    private static void sortCitiesByTypeAndName(ArrayList cities) {
        // An empty extra compares less than any non-empty string. So all plain towns and cities
        // come first, alphabetically, followed by villages and hamlets grouped by their nearest
        // city.
        Collections.sort(cities, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                AppSettings city1 = (AppSettings) lhs;
                AppSettings city2 = (AppSettings) rhs;

                // First compare by the extra field
                int typeComparison = city1.extra.compareTo(city2.extra);
                if (typeComparison != 0) {
                    return typeComparison;
                }

                // If the extra fields are the same, compare by name
                return city1.name.compareTo(city2.name);
            }
        });
    }


}
