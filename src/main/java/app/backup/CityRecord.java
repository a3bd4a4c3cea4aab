/*
 * Immutable record of a place name, its coordinates and an integer count taken from the fourth
 * constructor argument.
 */
package app.backup;

public final class CityRecord {
    public final String name;
    public final double lat;
    public final double lon;
    public final int count;

    public CityRecord(String ime, double lat, double lon, int populacija) {
        this.name = ime;
        this.lat = lat;
        this.lon = lon;
        this.count = populacija;
    }
}
