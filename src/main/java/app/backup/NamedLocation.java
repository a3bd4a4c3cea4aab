package app.backup;

import java.util.ArrayList;

/**
 * A named place with coordinates and country.
 * Photos are counted per place, with the first and last photo date.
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
    public String firstDate;
    public String lastDate;
    public NamedLocation(double lat, double lon, String ime, String zemlja) {
        this.latitude = lat;
        this.longitude = lon;
        this.name = ime;
        this.country = zemlja;
    }
}
