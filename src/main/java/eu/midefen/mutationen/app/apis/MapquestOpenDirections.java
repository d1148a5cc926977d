/*
 * Fetches a pedestrian route between two positions from a directions web service and turns it into
 * a list of points. getDirectionsTo builds the query, reads the whole response body into memory
 * and hands the text to readShapePoints. readShapePoints walks route.shape.shapePoints as a flat
 * array of alternating latitude and longitude values. Any failure along the way is logged, and the
 * caller gets the points gathered before it, usually none.
 */
package eu.midefen.mutationen.app.apis;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import eu.midefen.mutationen.app.model.LatLng;
import eu.midefen.mutationen.app.model.ReadonlyLatLng;

/**
 * Walking routes from the MapQuest Open directions service, read from its raw shape points.
 */
public final class MapquestOpenDirections {

    private static final String T = "MapquestOpenDirections";
    public static final String DIRECTIONS_URL = "http://open.mapquestapi.com/directions/v2/route";

    private MapquestOpenDirections() {
    }

    /**
     * The route's points in order; empty when the request fails or there is no route.
     */
    public static Vector<LatLng> getDirectionsTo(ReadonlyLatLng from, ReadonlyLatLng to) {
        final Vector<LatLng> points = new Vector<LatLng>();
        try {
            final URL url = new URL(DIRECTIONS_URL + "?routeType=pedestrian&shapeFormat=raw&fullShape=true"
                    + "&from=" + from.getLatitude() + "," + from.getLongitude()
                    + "&to=" + to.getLatitude() + "," + to.getLongitude());
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            // Copies the response in chunks of up to 1024 bytes until read reports no more bytes.
            for (int len = in.read(buffer); len > 0; len = in.read(buffer)) {
                body.write(buffer, 0, len);
            }
            in.close();
            readShapePoints(body.toString("UTF-8"), points);
        } catch (Exception e) {
            Log.e(T, "Directions request failed", e);
        }
        return points;
    }

    /**
     * A missing route, shape or shapePoints leaves points unchanged rather than failing. For
     * example, the array [52.5, 13.4, 52.6, 13.5] gives two points, and an odd trailing value is
     * dropped because i + 1 must stay in range.
     */
    static void readShapePoints(String json, Vector<LatLng> points) throws Exception {
        final JSONObject route = new JSONObject(json).optJSONObject("route");
        final JSONObject shape = route == null ? null : route.optJSONObject("shape");
        final JSONArray shapePoints = shape == null ? null : shape.optJSONArray("shapePoints");
        for (int i = 0; shapePoints != null && i + 1 < shapePoints.length(); i += 2) {
            points.add(new LatLng(shapePoints.getDouble(i), shapePoints.getDouble(i + 1)));
        }
    }
}
