/*
 * Loads a tab-separated city list from the app assets into a grid of one-degree cells and answers
 * nearest-city queries by searching rings of cells around a point, then measuring the great-circle
 * distance to the winner. If the asset cannot be read, the index stays empty and every query
 * returns null. readPhotoInfo is a separate static helper that reads EXIF coordinates and capture
 * time from image files.
 */
package app.backup;

import android.content.Context;
import android.media.ExifInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CityIndex {
    /**
     * Maps a Long cell key to a List of City; the constructor and nearestCity build keys with the
     * same formula, so the two must change together.
     */
    public final HashMap cityIndex = new HashMap();

    public CityIndex(Context ctx) {
        BufferedReader reader;
        try {
            InputStream asset = ctx.getAssets().open("mesta.tsv");
            reader = new BufferedReader(new InputStreamReader(asset, Charsets.UTF_8), 8192);
        } catch (Exception e) {
            return;
        }

        try {
            try {
                Iterator lines = TextStreamsKt.lineSequence(reader).iterator();

                while (lines.hasNext()) {
                    String line = (String) lines.next();
                    // Only lines with at least four tab-separated fields are used: name, latitude,
                    // longitude, country. Extra fields are ignored.
                    List parts = StringsKt.split(line, new char[]{'\t'}, false, 0);
                    if (parts.size() >= 4) {
                        String name = (String) parts.get(0);
                        // A non-numeric coordinate throws here, which closes the reader and ends
                        // loading; the outer catch swallows it, so cities read before that line
                        // stay indexed.
                        double lat = Double.parseDouble((String) parts.get(1));
                        double lon = Double.parseDouble((String) parts.get(2));
                        String country = (String) parts.get(3);
                        City city = new City(lat, lon, name, country);
                        HashMap index = cityIndex;
                        // Cities are grouped into one-degree cells.
                        long latPart = ((long) Math.floor(lat) + 90) * 1000;
                        // Longitude is shifted to 0..360 and latitude to 0..180 times 1000, so
                        // each cell gets its own key. Example: lat 44.8, lon 20.46 gives
                        // (44+90)*1000 + 20+180 = 134200.
                        Long key = (long) Math.floor(lon) + 180 + latPart;
                        Object cell = index.get(key);
                        if (cell == null) {
                            cell = new ArrayList();
                            index.put(key, cell);
                        }

                        ((List) cell).add(city);
                    }
                }
            } catch (Throwable t) {
                CloseableKt.closeFinally(reader, t);
                throw t;
            }

            reader.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns (latitude, longitude, date text) only for the listed extensions, compared lowercased
     * so IMG.JPG qualifies; other extensions, names without a dot, or any read error give null.
     * Both coordinates are null without GPS tags, and the date falls back from DateTimeOriginal to
     * DateTime, which may be null too.
     */
    public static Triple readPhotoInfo(File fajl) {
        String fileName = fajl.getName();
        String extension = StringsKt.substringAfterLast(fileName, '.', "").toLowerCase(Locale.ROOT);
        if (AppUtils.setOf(new String[]{"jpg", "jpeg", "heic", "heif", "avif", "dng", "webp"}).contains(extension)) {
            try {
                ExifInterface exif = new ExifInterface(fajl.getAbsolutePath());
                float[] gps = new float[2];
                if (!exif.getLatLong(gps)) {
                    gps = null;
                }
                String taken = exif.getAttribute("DateTimeOriginal");
                return new Triple(gps != null ? Double.valueOf(gps[0]) : null,
                        gps != null ? Double.valueOf(gps[1]) : null,
                        taken == null ? exif.getAttribute("DateTime") : taken);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns (closest City, distance in km), or null when no city lies within three cells.
     * Candidates are ranked by squared degree distance with longitude scaled by cos(lat), a flat
     * approximation; the exact distance is computed only for the winner.
     */
    public Pair nearestCity(double lat, double lon) {
        double best = Double.MAX_VALUE;
        City city = null;

        // Ring 1 covers the 3x3 block around the point's cell, ring 2 the border of the 5x5 block,
        // ring 3 that of the 7x7 block.
        for (int radius = 1; radius < 4; ++radius) {
            int cellLat = (int) Math.floor(lat);
            int cellLon = (int) Math.floor(lon);

            for (int row = -radius; row <= radius; ++row) {
                for (int column = -radius; column <= radius; ++column) {
                    // After the first ring only the newly added border cells are searched.
                    if (radius <= 1 || Math.abs(row) >= radius || Math.abs(column) >= radius) {
                        Long key = (long) (cellLon + column) + 180 + ((long) (cellLat + row) + 90) * 1000;
                        List candidates = (List) cityIndex.get(key);
                        if (candidates != null) {
                            for (City candidate : (List<City>) candidates) {
                                double latDelta = candidate.latitude - lat;
                                double pow = Math.pow(latDelta, 2.0);
                                double distance = Math.pow((candidate.longitude - lon) * Math.cos(Math.toRadians(lat)), 2.0) + pow;
                                if (distance < best) {
                                    city = candidate;
                                    best = distance;
                                }
                            }
                        }
                    }
                }
            }

            // Checked only after a whole ring, so every cell of that ring is compared before
            // stopping.
            if (city != null) {
                break;
            }
        }

        if (city == null) {
            return null;
        }

        double cityLat = city.latitude;
        double cityLon = city.longitude;
        double latRadians = Math.toRadians(cityLat - lat);
        double lonRadians = Math.toRadians(cityLon - lon);
        double two = 2;
        // Haversine terms; 6371 is the Earth's mean radius in km, doubled to give 2R.
        double sinLat = Math.pow(Math.sin(latRadians / two), two);
        double cosLat = Math.cos(Math.toRadians(lat));
        double cosProduct = Math.cos(Math.toRadians(cityLat)) * cosLat;
        // Haversine distance in kilometres.
        Double km = Math.asin(Math.sqrt(Math.pow(Math.sin(lonRadians / two), two) * cosProduct + sinLat)) * (two * 6371.0);
        return new Pair(city, km);
    }
}
