/*
 * Queries an OpenStreetMap XAPI endpoint for ways that carry a tag within a box, and rebuilds each
 * way as an ordered list of positions. getWays sends the request and passes the response stream to
 * readWays. readWays resolves each way's node references against the nodes read earlier in the
 * same document. Each resulting way can give the nearest of its points to a reference, the
 * distance to that point and its bounding box. The box's area, measured along its south and west
 * edges, sets the sort order.
 */
package eu.midefen.mutationen.app.apis;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import eu.midefen.mutationen.app.model.LatLng;
import eu.midefen.mutationen.app.model.ReadonlyGeoStationShapeBox;
import eu.midefen.mutationen.app.model.ReadonlyLatLng;

/**
 * One OSM way with its points in order, as the OSM XAPI returns it. The natural order puts the
 * way with the larger bounding box first.
 */
public class OsmXapiWay implements Comparable<OsmXapiWay> {

    private static final String T = "OsmXapiWay";
    public static final String OSM_XAPI_URL = "http://overpass-api.de/api/xapi?";

    private final Vector<LatLng> _points = new Vector<LatLng>();

    /**
     * Asks the XAPI for the ways carrying the tag query ("key=value") within the box. Returns null
     * when the request or the reading fails.
     */
    public static Vector<OsmXapiWay> getWays(String query, OsmXapiBbox bbox) {
        try {
            // The box renders as west,south,east,north, so a query of highway=footway gives
            // way[highway=footway][bbox=w,s,e,n], which is then encoded whole as the URL's query
            // text.
            final String predicate = "way[" + query + "][bbox=" + bbox + "]";
            final URL url = new URL(OSM_XAPI_URL + URLEncoder.encode(predicate, "UTF-8"));
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            final InputStream in = connection.getInputStream();
            try {
                return readWays(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(T, "XAPI request failed for " + query, e);
            return null;
        }
    }

    /**
     * Reads OSM XML: nodes by id, then each way's node references in order.
     */
    static Vector<OsmXapiWay> readWays(InputStream in) throws Exception {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // Node ids map to positions. A node must come before the nd that references it, or that
        // reference is skipped.
        final Map<String, LatLng> nodes = new HashMap<String, LatLng>();
        final Vector<OsmXapiWay> ways = new Vector<OsmXapiWay>();
        OsmXapiWay way = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                if (name.equals("node")) {
                    nodes.put(parser.getAttributeValue(null, "id"), new LatLng(
                            Double.parseDouble(parser.getAttributeValue(null, "lat")),
                            Double.parseDouble(parser.getAttributeValue(null, "lon"))));
                } else if (name.equals("way")) {
                    way = new OsmXapiWay();
                    ways.add(way);
                } else if (name.equals("nd") && way != null) {
                    final LatLng point = nodes.get(parser.getAttributeValue(null, "ref"));
                    if (point != null) {
                        way._points.add(point);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("way")) {
                way = null;
            }
        }
        return ways;
    }

    public final ReadonlyLatLng getNearestPoint(ReadonlyLatLng reference) {
        LatLng nearest = null;
        // Starts at Double.MAX_VALUE so that any finite distance replaces it; with no points the
        // result stays null.
        double nearestDistance = Double.MAX_VALUE;
        for (LatLng point : _points) {
            final double distance = point.distanceTo(reference);
            if (distance < nearestDistance) {
                nearest = point;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Metres from reference to the nearest point of this way.
     */
    public final double distanceTo(ReadonlyLatLng reference) {
        return getNearestPoint(reference).distanceTo(reference);
    }

    public final ReadonlyGeoStationShapeBox getGeoStationShapeBox() {
        // Each bound starts at its opposite extreme so that the first point sets all four; with no
        // points the box keeps these inverted values.
        double north = -90, south = 90, east = -180, west = 180;
        for (LatLng point : _points) {
            north = Math.max(north, point.getLatitude());
            south = Math.min(south, point.getLatitude());
            east = Math.max(east, point.getLongitude());
            west = Math.min(west, point.getLongitude());
        }
        return new ReadonlyGeoStationShapeBox(new LatLng(north, east), new LatLng(south, west));
    }

    private double getArea() {
        final ReadonlyGeoStationShapeBox box = getGeoStationShapeBox();
        // Approximates the area in square metres as the south edge's length times the west edge's
        // length.
        return box.getSouthWest().distanceTo(box.getSouthEast()) * box.getSouthWest().distanceTo(box.getNorthWest());
    }

    @Override
    public final int compareTo(OsmXapiWay other) {
        // The arguments are swapped so that larger areas sort first: a way of area 500 compared
        // with one of area 200 gives a negative result, so the 500 way comes first.
        return Double.compare(other.getArea(), getArea());
    }
}
