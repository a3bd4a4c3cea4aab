package app.backup;

/**
 * Immutable place record with a name, latitude, longitude and population.
 */
public final class CityRecord {
    public final String name;
    public final double latitude;
    public final double longitude;
    public final int population;

    public CityRecord(String ime, double lat, double lon, int populacija) {
        this.name = ime;
        this.latitude = lat;
        this.longitude = lon;
        this.population = populacija;
    }
}
