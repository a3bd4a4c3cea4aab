/*
 * Draws a map of point records over coastline and border shapes, and reports taps on the points.
 * Shapes come from two asset files read once, on the first draw. The visible latitude and
 * longitude bounds, set by fit when setTacke supplies points, drive projectX and projectY for
 * drawing and also the height chosen in onMeasure. Each draw paints land, borders, count circles
 * and non-overlapping name labels, and records every point's screen position in pojave.
 * onTouchEvent reads those positions, so taps only work after at least one draw, and the nearest
 * point within 60 px goes to the naDodir listener.
 */
package com.garrimex.fiokalite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import app.backup.CityRecord;
import app.backup.SortComparator;

public final class MapaView extends View {
    /**
     * Invoked with the CityRecord of a tapped point; may be null, in which case taps only trigger
     * performClick.
     */
    private Function1 naDodir;
    private final Paint pBorder;
    private final Paint pCoast;
    private final Paint pDot;
    private final Paint pDotRing;
    private final Paint pLand;
    private final Paint pSea;
    private final Paint pTxt;
    private final Paint pTxtBg;
    private final Paint pTxtN;
    /**
     * Screen x, screen y and record of every point as placed in the last onDraw; cleared and
     * rebuilt on each draw.
     */
    private final ArrayList<Triple> pojave;
    private List<CityRecord> tacke;
    /**
     * Shapes as flat arrays of lon,lat pairs; empty until load runs, and they stay empty if an
     * asset cannot be read.
     */
    private List<float[]> obala = Collections.emptyList();
    private List<float[]> granice = Collections.emptyList();
    private boolean loaded = false;
    /**
     * Default bounds, latitude 34 to 60 and longitude -10 to 30, used until fit runs on a
     * non-empty list.
     */
    private double minLat = 34.0d;
    private double maxLat = 60.0d;
    private double minLon = -10.0d;
    private double maxLon = 30.0d;

    public MapaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        List list;
        Intrinsics.checkNotNullParameter(context, "ctx");
        list = Collections.emptyList();
        this.tacke = list;
        Paint paint = new Paint();
        paint.setColor(-2694940);
        this.pSea = paint;
        // Flag 1 turns on anti-aliasing; only the sea paint is created without it.
        Paint paint2 = new Paint(1);
        paint2.setColor(-791845);
        paint2.setStyle(Paint.Style.FILL);
        this.pLand = paint2;
        Paint paint3 = new Paint(1);
        paint3.setColor(-5729926);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(2.0f);
        this.pCoast = paint3;
        Paint paint4 = new Paint(1);
        paint4.setColor(-3294301);
        paint4.setStyle(Paint.Style.STROKE);
        paint4.setStrokeWidth(1.5f);
        this.pBorder = paint4;
        Paint paint5 = new Paint(1);
        paint5.setColor(-863282645);
        this.pDot = paint5;
        Paint paint6 = new Paint(1);
        paint6.setColor(-1810);
        paint6.setStyle(Paint.Style.STROKE);
        paint6.setStrokeWidth(3.0f);
        this.pDotRing = paint6;
        Paint paint7 = new Paint(1);
        paint7.setColor(-13425638);
        paint7.setTextSize(30.0f);
        paint7.setTypeface(Typeface.DEFAULT_BOLD);
        this.pTxt = paint7;
        Paint paint8 = new Paint(1);
        paint8.setColor(-855638536);
        this.pTxtBg = paint8;
        Paint paint9 = new Paint(1);
        paint9.setColor(-1810);
        paint9.setTextSize(26.0f);
        paint9.setTypeface(Typeface.DEFAULT_BOLD);
        paint9.setTextAlign(Paint.Align.CENTER);
        this.pTxtN = paint9;
        this.pojave = new ArrayList<>();
    }

    // Zooms the visible area to the bounding box of the points, with a minimum span and a margin.
    private final void fit() {
        if (this.tacke.isEmpty()) {
            return;
        }
        // Four passes over the list find the lowest and highest latitude and longitude.
        Iterator<CityRecord> latMinIterator = this.tacke.iterator();
        if (!latMinIterator.hasNext()) {
            throw new NoSuchElementException();
        }
        double lowLat = latMinIterator.next().lat;
        while (latMinIterator.hasNext()) {
            lowLat = Math.min(lowLat, latMinIterator.next().lat);
        }
        Iterator<CityRecord> latMaxIterator = this.tacke.iterator();
        if (!latMaxIterator.hasNext()) {
            throw new NoSuchElementException();
        }
        double highLat = latMaxIterator.next().lat;
        while (latMaxIterator.hasNext()) {
            highLat = Math.max(highLat, latMaxIterator.next().lat);
        }
        Iterator<CityRecord> lonMinIterator = this.tacke.iterator();
        if (!lonMinIterator.hasNext()) {
            throw new NoSuchElementException();
        }
        double lowLon = lonMinIterator.next().lon;
        while (lonMinIterator.hasNext()) {
            lowLon = Math.min(lowLon, lonMinIterator.next().lon);
        }
        Iterator<CityRecord> lonMaxIterator = this.tacke.iterator();
        if (!lonMaxIterator.hasNext()) {
            throw new NoSuchElementException();
        }
        double highLon = lonMaxIterator.next().lon;
        while (lonMaxIterator.hasNext()) {
            highLon = Math.max(highLon, lonMaxIterator.next().lon);
        }
        // Each span has a floor, and the window is 1.5 times the span around the center. For
        // latitudes 44 to 46 and longitudes 19 to 21, the spans become 2.5 and 3.5, giving
        // latitudes 43.125 to 46.875 and longitudes 17.375 to 22.625.
        double latSpan = Math.max(highLat - lowLat, 2.5d);
        double lonSpan = Math.max(highLon - lowLon, 3.5d);
        double two = 2;
        double centerLat = (lowLat + highLat) / two;
        double centerLon = (lowLon + highLon) / two;
        this.minLat = centerLat - (0.75d * latSpan);
        this.maxLat = (0.75d * latSpan) + centerLat;
        this.minLon = centerLon - (0.75d * lonSpan);
        this.maxLon = centerLon + (lonSpan * 0.75d);
    }

    private final void load() {
        if (this.loaded) {
            return;
        }
        // The flag is set before reading, so a missing or malformed asset leaves an empty layer
        // and is not read again.
        this.loaded = true;
        this.obala = readCoordinates(this, "obala.txt");
        this.granice = readCoordinates(this, "granice.txt");
    }

    // Each line is one shape: space-separated "lon,lat" pairs, flattened into a float array.
    private static final List<float[]> readCoordinates(MapaView mapaView, String str) {
        List list;
        try {
            InputStream open = mapaView.getContext().getAssets().open(str);
            Intrinsics.checkNotNullExpressionValue(open, "open(...)");
            InputStreamReader inputStreamReader = new InputStreamReader(open, StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            ArrayList lines = new ArrayList();
            lines.addAll(TextStreamsKt.readLines(bufferedReader));
            ArrayList shapes = new ArrayList(lines.size());
            int size = lines.size();
            int lineIndex = 0;
            while (lineIndex < size) {
                Object line = lines.get(lineIndex);
                lineIndex++;
                List points = StringsKt.split((String) line, new char[]{' '}, false, 0);
                float[] coords = new float[points.size() * 2];
                Iterator it = points.iterator();
                int pointIndex = 0;
                while (it.hasNext()) {
                    Object next = it.next();
                    int nextIndex = pointIndex + 1;
                    if (pointIndex < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    List parts = StringsKt.split((String) next, new char[]{','}, false, 0);
                    int offset = pointIndex * 2;
                    // Each token needs a comma; a token without one, or an empty token from two
                    // adjacent spaces, throws and is caught below.
                    coords[offset] = Float.parseFloat((String) parts.get(0));
                    coords[offset + 1] = Float.parseFloat((String) parts.get(1));
                    pointIndex = nextIndex;
                }
                shapes.add(coords);
            }
            return shapes;
        } catch (Exception unused) {
            list = Collections.emptyList();
            return list;
        }
    }

    /**
     * Maps minLon to 0 and maxLon to the view width linearly; with bounds 17.375 to 22.625 and
     * width 1050, longitude 20 gives 525. Points outside the bounds land off-screen.
     */
    private final float projectX(double lon) {
        double left = this.minLon;
        return (float) (((lon - left) / (this.maxLon - left)) * getWidth());
    }

    /**
     * Latitude is inverted because screen y grows downward: maxLat maps to 0 and minLat to the
     * view height.
     */
    private final float projectY(double lat) {
        double top = this.maxLat;
        return (float) (((top - lat) / (top - this.minLat)) * getHeight());
    }

    public final Function1 getNaDodir() {
        return this.naDodir;
    }

    public final List<CityRecord> getTacke() {
        return this.tacke;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        // Asset shapes are loaded lazily here, on the first draw.
        load();
        // Layers paint in the order sea, land, borders, circles, labels, each later one on top.
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.pSea);
        // One Path is reused for every shape and reset before each.
        Path path = new Path();
        for (float[] coords : this.obala) {
            path.reset();
            int points = coords.length / 2;
            for (int i = 0; i < points; i++) {
                int offset = i * 2;
                float px = projectX(coords[offset]);
                float py = projectY(coords[offset + 1]);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            // Coast shapes are closed, filled with the land color and then outlined; border shapes
            // stay open and are only stroked.
            path.close();
            canvas.drawPath(path, this.pLand);
            canvas.drawPath(path, this.pCoast);
        }
        for (float[] coords : this.granice) {
            path.reset();
            int points = coords.length / 2;
            for (int i = 0; i < points; i++) {
                int offset = i * 2;
                float px = projectX(coords[offset]);
                float py = projectY(coords[offset + 1]);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            canvas.drawPath(path, this.pBorder);
        }
        // pojave is cleared here and filled again in the label loop, one entry per point.
        this.pojave.clear();
        // SortComparator(4) fixes the order in which labels claim space; the reversed copy sets
        // the circle drawing order.
        List sorted = CollectionsKt.sortedWith(this.tacke, new SortComparator(4));
        ArrayList occupied = new ArrayList();
        List reversed;
        if (sorted.size() <= 1) {
            reversed = CollectionsKt.toList(sorted);
        } else {
            reversed = CollectionsKt.toMutableList((Iterable) sorted);
            Collections.reverse(reversed);
        }
        // Circles are drawn in reverse order so the first entries end up on top.
        Iterator dots = reversed.iterator();
        while (dots.hasNext()) {
            CityRecord record = (CityRecord) dots.next();
            double lon = record.lon;
            int count = record.count;
            float px = projectX(lon);
            float py = projectY(record.lat);
            // Radius is 14 plus 6 times the square root of count, capped at 46: count 0 gives 14,
            // count 9 gives 32, and from count 29 upward the cap applies.
            float sqrt = (float) Math.sqrt(count);
            float scaled = 6.0f * sqrt;
            float radius = scaled + 14.0f;
            if (scaled + 14.0f > 46.0f) {
                radius = 46.0f;
            }
            canvas.drawCircle(px, py, radius, this.pDot);
            canvas.drawCircle(px, py, radius, this.pDotRing);
            canvas.drawText(String.valueOf(count), px, py + 9.0f, this.pTxtN);
            // All circles are drawn and their bounding squares recorded before any label is
            // placed, so a label avoids every circle, not only earlier ones.
            occupied.add(new RectF(px - radius, py - radius, px + radius, radius + py));
        }
        Object obj = null;
        for (CityRecord record : (List<CityRecord>) sorted) {
            double lon = record.lon;
            String label = record.name;
            float px = projectX(lon);
            float py = projectY(record.lat);
            float sqrt = (float) Math.sqrt(record.count);
            float scaled = 6.0f * sqrt;
            float radius = scaled + 14.0f;
            // Same radius as in the circle pass, recomputed so each label hugs its own circle.
            float clamped = scaled + 14.0f > 46.0f ? 46.0f : radius;
            this.pojave.add(new Triple(Float.valueOf(px), Float.valueOf(py), record));
            // Candidate label positions: right of the circle, left of it, then below it.
            Iterator candidates = Arrays.asList(new RectF[]{
                    new RectF(px + clamped + 4.0f, py - 20.0f, px + clamped + 12.0f + this.pTxt.measureText(label), py + 16.0f),
                    new RectF((px - clamped) - 12.0f - this.pTxt.measureText(label), py - 20.0f, (px - clamped) - 4.0f, py + 16.0f),
                    new RectF((px - (this.pTxt.measureText(label) / 2)) - 4.0f, py + clamped + 4.0f, (this.pTxt.measureText(label) / 2) + px + 4.0f, py + clamped + 40.0f)
            }).iterator();
            // A candidate wins when it lies fully inside the view and intersects no occupied
            // rectangle. continue search drops it for the next one, and if all three fail, obj
            // becomes null and the name is not drawn.
            search:
            while (true) {
                if (candidates.hasNext()) {
                    obj = candidates.next();
                    RectF candidate = (RectF) obj;
                    if (candidate.left >= 0.0f && candidate.right <= getWidth() && candidate.top >= 0.0f && candidate.bottom <= getHeight()) {
                        if (occupied.isEmpty()) {
                            break;
                        }
                        Iterator taken = occupied.iterator();
                        while (taken.hasNext()) {
                            if (RectF.intersects((RectF) taken.next(), candidate)) {
                                continue search;
                            }
                        }
                        break;
                    }
                } else {
                    obj = null;
                    break;
                }
            }
            // The chosen rectangle joins the occupied list, so names earlier in sorted order get
            // first pick of space.
            RectF chosen = (RectF) obj;
            if (chosen != null) {
                canvas.drawRoundRect(chosen, 8.0f, 8.0f, this.pTxtBg);
                // Text starts 4 px in from the left edge, with its baseline 6 px above the bottom
                // of the 36 px tall box.
                canvas.drawText(label, chosen.left + 4.0f, chosen.bottom - 6.0f, this.pTxt);
                occupied.add(chosen);
            }
        }
    }

    @Override // android.view.View
    public void onMeasure(int i2, int i3) {
        // Only the width spec is consulted; the height is derived from the width and the current
        // bounds.
        int size = View.MeasureSpec.getSize(i2);
        // Aspect is the east-west span shrunk by the cosine of the middle latitude, over the
        // north-south span. With the default bounds, cos 47° is about 0.682, times 40 over 26
        // gives about 1.05, so a width of 1000 yields a height near 953.
        double aspect = (Math.cos(Math.toRadians((this.minLat + this.maxLat) / 2)) * (this.maxLon - this.minLon)) / (this.maxLat - this.minLat);
        // The aspect is floored at 0.6, and the height is clamped between half and 1.4 times the
        // width.
        setMeasuredDimension(size, RangesKt.coerceIn((int) (size / Math.max(aspect, 0.6d)), size / 2, (int) (size * 1.4d)));
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Object obj;
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        // Action 1 is ACTION_UP, so a point is chosen when the finger lifts.
        if (motionEvent.getAction() == 1) {
            // Finds the entry with the smallest squared distance to the touch; the strict
            // comparison keeps the first of equal distances.
            Iterator<Triple> it = this.pojave.iterator();
            if (!it.hasNext()) {
                obj = null;
            } else {
                obj = it.next();
                if (it.hasNext()) {
                    Triple first = (Triple) obj;
                    float dx = ((Number) first.getFirst()).floatValue() - motionEvent.getX();
                    double exponent = 2;
                    float pow = (float) Math.pow(dx, exponent);
                    float pointY = ((Number) first.getSecond()).floatValue();
                    float touchY = motionEvent.getY();
                    float best = pow + ((float) Math.pow(pointY - touchY, exponent));
                    do {
                        Object next = it.next();
                        Triple entry = (Triple) next;
                        float entryDx = ((Number) entry.getFirst()).floatValue() - motionEvent.getX();
                        double entryExponent = 2;
                        float entryPow = (float) Math.pow(entryDx, entryExponent);
                        float entryY = ((Number) entry.getSecond()).floatValue();
                        float entryTouchY = motionEvent.getY();
                        float distance = entryPow + ((float) Math.pow(entryY - entryTouchY, entryExponent));
                        if (Float.compare(best, distance) > 0) {
                            obj = next;
                            best = distance;
                        }
                    } while (it.hasNext());
                }
            }
            Triple nearest = (Triple) obj;
            // Before any draw, pojave is empty and nothing happens.
            if (nearest != null) {
                float dx = ((Number) nearest.getFirst()).floatValue() - motionEvent.getX();
                double exponent = 2;
                float distance = (float) Math.pow(dx, exponent) + ((float) Math.pow(((Number) nearest.getSecond()).floatValue() - motionEvent.getY(), exponent));
                // Only react when the touch is within 60 px of the nearest point.
                if (distance < 3600.0f) {
                    Function1 listener = this.naDodir;
                    if (listener != null) {
                        listener.invoke(nearest.getThird());
                    }
                    // Runs for every hit, even when no listener is set.
                    performClick();
                }
            }
        }
        // Every event is reported as handled, so the view keeps receiving the gesture up to
        // ACTION_UP.
        return true;
    }

    @Override // android.view.View
    public boolean performClick() {
        // Always reports the click as handled, whatever the superclass returned.
        super.performClick();
        return true;
    }

    public final void setNaDodir(Function1 listener) {
        this.naDodir = listener;
    }

    public final void setTacke(List<CityRecord> list) {
        Intrinsics.checkNotNullParameter(list, "v");
        // The bounds are refit before the new layout (onMeasure sizes the height from them) and
        // the redraw. An empty list keeps the previous bounds.
        this.tacke = list;
        fit();
        requestLayout();
        invalidate();
    }

    /**
     * When bit 2 of i2 is set, the attribute set argument is ignored and null is passed instead.
     */
    public MapaView(Context context, AttributeSet attributeSet, int i2, DefaultConstructorMarker marker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet);
    }
}
