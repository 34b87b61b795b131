/*
 * A place the user went to from the search, as kept by FavoritesStore.
 */
package data;

public class VisitRecord {
    public String name;
    public double latitude;
    public double longitude;
    public String visitedAt;
    public int type;

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setVisitedAt(String visitedAt) {
        this.visitedAt = visitedAt;
    }

    public void setType(int type) {
        this.type = type;
    }
}
