package app.backup;

import java.util.ArrayList;

/**
 * A named place with coordinates and country.
 */
public final class NamedLocation {
    public final String name;
    public final String country;
    public final double latitude, longitude;
    public final ArrayList items = new ArrayList<>();
    /**
     * SortComparator cases 5 and 6 order by count, largest first.
     */
    public int count;
    public String fullName;
    public String shortName;
    public NamedLocation(double lat, double lon, String ime, String zemlja) {
        this.latitude = lat;
        this.longitude = lon;
        this.name = ime;
        this.country = zemlja;
    }
}
