/*
 * Immutable city entry with name, country and coordinates in degrees; the constructor takes
 * coordinates first, then name and country.
 */
package app.backup;

public final class City {
    public final String name;

    public final double latitude;

    public final double longitude;

    public final String country;

    public City(double lat, double lon, String ime, String zemlja) {
        this.name = ime;
        this.latitude = lat;
        this.longitude = lon;
        this.country = zemlja;
    }

}
