/*
 * A POI category from the map's Types table: its name, the name of its icon drawable and its id.
 */
package u2;

public class PlaceIndex {
    public String name;
    public String iconName;
    public int id;
}
