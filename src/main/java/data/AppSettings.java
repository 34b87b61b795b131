/*
 * One place found in the map's database: a city, street, building or POI, or the map itself (see
 * PlaceSearch.listMapCities). extra holds what the query adds to the name: the nearest city, the
 * street's district, the POI type, or for a map its lower-case file name, the map id.
 */
package data;

public class AppSettings {
    public long id;
    public String name;
    public String extra = "";
    public double latitude;
    public double longitude;
    public double distance;
}
