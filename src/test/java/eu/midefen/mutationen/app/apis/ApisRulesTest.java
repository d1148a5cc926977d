/*
 * Checks the app's network and geometry helpers against fixed inputs: the XAPI bounding-box text,
 * reading OSM ways from XML and fetching them, reading route shape points from directions JSON,
 * cache file naming and download error paths, and LatLng and station-shape geometry. Tests that
 * call AndroidPart.server() before a request depend on it for the answers they assert. The
 * empty-body case points the http.proxyPort system property at a local HttpServer for a single
 * download. Robolectric supplies the Android Environment whose external storage state the cache
 * test switches.
 */
package eu.midefen.mutationen.app.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Vector;

import eu.midefen.mutationen.app.AndroidPart;
import eu.midefen.mutationen.app.CacheData;
import eu.midefen.mutationen.app.model.LatLng;
import eu.midefen.mutationen.app.model.ReadonlyGeoStationShapeBox;
import eu.midefen.mutationen.app.model.ReadonlyGeoStationShapeCircle;

@RunWith(RobolectricTestRunner.class)
public class ApisRulesTest {

    private static final LatLng START = AndroidPart.START;

    /**
     * Feeds an inline XML string to OsmXapiWay.readWays as a UTF-8 byte stream, so parsing is
     * tested without a request.
     */
    private static Vector<OsmXapiWay> read(String xml) throws Exception {
        return OsmXapiWay.readWays(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void bboxTextIsWestSouthEastNorthAroundTheCentre() {
        // A 1000 m box is expected as four comma-separated numbers in west, south, east, north
        // order, each edge 500 m from START. parts[3] and parts[1] are the north and south
        // latitudes, parts[2] is the east longitude, and parts[0] and parts[1] must lie west and
        // south of the centre.
        final String[] parts = new OsmXapiBbox(START, 1000).toString().split(",");
        assertEquals(4, parts.length);
        assertEquals(500, START.distanceTo(new LatLng(Double.parseDouble(parts[3]), START.getLongitude())), 0.5);
        assertEquals(500, START.distanceTo(new LatLng(Double.parseDouble(parts[1]), START.getLongitude())), 0.5);
        assertEquals(500, START.distanceTo(new LatLng(START.getLatitude(), Double.parseDouble(parts[2]))), 0.5);
        assertTrue(Double.parseDouble(parts[0]) < START.getLongitude() && Double.parseDouble(parts[1]) < START.getLatitude());
    }

    @Test
    public void osmXmlGivesEachWaysPointsSortedLargestFirstWithNearestPoint() throws Exception {
        // Way 7 has nodes 4 and 1. Way 8 lists 1, 2, 3 and 99, but no node 99 exists, so its box
        // comes only from the three known nodes: 52.5 to 52.501 by 13.4 to 13.401.
        final Vector<OsmXapiWay> ways = read("<osm><node id='1' lat='52.5' lon='13.4'/><node id='2' lat='52.501' lon='13.4'/>"
                + "<node id='3' lat='52.501' lon='13.401'/><node id='4' lat='52.5001' lon='13.4001'/>"
                + "<way id='7'><nd ref='4'/><nd ref='1'/><tag k='building' v='yes'/></way>"
                + "<way id='8'><nd ref='1'/><nd ref='2'/><nd ref='3'/><nd ref='99'/></way></osm>");
        assertEquals(2, ways.size());
        final OsmXapiWay small = ways.get(0);
        // Sorting must move the two-node way, which comes first in document order, behind way 8.
        Collections.sort(ways);
        assertEquals(small, ways.get(1));
        final ReadonlyGeoStationShapeBox box = ways.get(0).getGeoStationShapeBox();
        assertEquals(52.501, box.getNorthEast().getLatitude(), 1e-9);
        assertEquals(13.401, box.getNorthEast().getLongitude(), 1e-9);
        assertEquals(new LatLng(52.5, 13.4), box.getSouthWest());
        // A point 0.0002 degrees north of node 2 is closest to node 2 (52.501, 13.4), and the
        // way's distance to it must equal the distance to that node.
        final LatLng near = new LatLng(52.5012, 13.4);
        assertEquals(new LatLng(52.501, 13.4), ways.get(0).getNearestPoint(near));
        assertEquals(near.distanceTo(new LatLng(52.501, 13.4)), ways.get(0).distanceTo(near), 1e-9);
    }

    @Test
    public void waysComeFromTheXapiAndAFailedRequestGivesNull() throws Exception {
        AndroidPart.server();
        // The 500 m box around START returns one cemetery way. Shrinking the box to 100 m gives an
        // empty vector, not null, while a query the service cannot answer gives null.
        final Vector<OsmXapiWay> cemeteries = OsmXapiWay.getWays("landuse=cemetery", new OsmXapiBbox(START, 500));
        assertEquals(1, cemeteries.size());
        assertEquals(0, OsmXapiWay.getWays("landuse=cemetery", new OsmXapiBbox(START, 100)).size());
        assertNull(OsmXapiWay.getWays("no tag", new OsmXapiBbox(START, 500)));
    }

    @Test
    public void directionsReadRawShapePointsAndAnEmptyRouteGivesNone() throws Exception {
        final Vector<LatLng> points = new Vector<LatLng>();
        // shapePoints is a flat list of latitude, longitude pairs, so four numbers make two
        // points, the second being (52.6, 13.5).
        MapquestOpenDirections.readShapePoints("{\"route\":{\"shape\":{\"shapePoints\":[52.5,13.4,52.6,13.5]}}}", points);
        assertEquals(2, points.size());
        assertEquals(new LatLng(52.6, 13.5), points.get(1));
        points.clear();
        // A route with no shape and an error status leaves the vector empty instead of throwing.
        MapquestOpenDirections.readShapePoints("{\"route\":{},\"info\":{\"statuscode\":402}}", points);
        assertTrue(points.isEmpty());

        AndroidPart.server();
        // The route must start within 1 m of START, end within 1 m of AndroidPart.at(100, -50) and
        // hold at least four points.
        final Vector<LatLng> route = MapquestOpenDirections.getDirectionsTo(START, AndroidPart.at(95, -48));
        assertTrue(route.firstElement().distanceTo(START) < 1);
        assertTrue(route.lastElement().distanceTo(AndroidPart.at(100, -50)) < 1);
        assertTrue(route.size() >= 4);
    }

    @Test
    public void cacheNamesUrlsAndErrorPaths() throws Exception {
        // Cache names replace slashes with underscores and drop the .mp3 suffix. Server URLs add
        // .mp3 only when it is missing, so both forms give the same URL.
        assertEquals("core_eva_05_P0_B_Memoeva_1", CacheData.getCacheFile("core/eva/05_P0_B_Memoeva_1.mp3").getName());
        assertEquals(CacheData.HTTP_FILE_PREFIX + "atmo/a.mp3", CacheData.getServerUrl("atmo/a"));
        assertEquals(CacheData.HTTP_FILE_PREFIX + "atmo/a.mp3", CacheData.getServerUrl("atmo/a.mp3"));

        // errors collects messages across all the calls below, so each check reads only its last
        // element.
        final Vector<String> errors = new Vector<String>();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertNull(new CacheData().getCachedData("", errors));
        assertEquals("Must provide a serverFile name.", errors.lastElement());

        // When the server refuses one path, the download must give null, a "Download failed"
        // message and no cache file. refuse(null) afterwards clears the refusal.
        AndroidPart.server().refuse("atmo/refused.mp3");
        assertNull(new CacheData().getCachedData("atmo/refused.mp3", errors));
        assertTrue(errors.lastElement().startsWith("Download failed for atmo/refused.mp3"));
        assertFalse(CacheData.getCacheFile("atmo/refused.mp3").exists());
        AndroidPart.server().refuse(null);

        // a server that answers with an empty body
        final HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, and a length of -1 in sendResponseHeaders sends
        // a 200 with no body.
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // Pointing http.proxyPort at this server is what makes the next download receive the empty
        // body. The finally block puts the old value back even when an assertion fails.
        final String stubPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        try {
            // An empty body counts as a failure: the call gives null, an "Empty file received"
            // message and no cache file.
            assertNull(new CacheData().getCachedData("atmo/empty.mp3", errors));
            assertEquals("Empty file received: atmo/empty.mp3", errors.lastElement());
            assertFalse(CacheData.getCacheFile("atmo/empty.mp3").exists());
        } finally {
            System.setProperty("http.proxyPort", stubPort);
            empty.stop(0);
        }

        // Unmounted storage and read-only storage each fail with their own message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(new CacheData().getCachedData("atmo/Atmo_saichi.mp3", errors));
        assertEquals("External storage not available!", errors.lastElement());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertNull(new CacheData().getCachedData("atmo/Atmo_saichi.mp3", errors));
        assertEquals("External storage not writable!", errors.lastElement());
    }

    @Test
    public void latLngDistanceDestinationAndBearing() {
        // One degree of latitude north of START is expected to be 111226 m, within 1 m.
        assertEquals(111226, START.distanceTo(new LatLng(53.5, 13.4)), 1);
        assertEquals(0, START.distanceTo(new LatLng(52.5, 13.4)), 0);
        // A point 200 m due east must come back as 200 m away at bearing 90. The reverse bearing
        // is -90 rather than 270, so bearings run from -180 to 180. Due south can come out as 180
        // or -180, hence the absolute value.
        final LatLng east = START.getDestination(90, 200);
        assertEquals(200, START.distanceTo(east), 0.01);
        assertEquals(90, START.getBearingTo(east), 0.1);
        assertEquals(-90, east.getBearingTo(START), 0.1);
        assertEquals(180, Math.abs(START.getBearingTo(START.getDestination(180, 50))), 0.01);
    }

    @Test
    public void circlesExcludeTheirRimBoxesIncludeTheirEdgesAndExpand() {
        // Points 29.9 m and 30.1 m north of the centre fall on either side of the 30 m radius.
        final ReadonlyGeoStationShapeCircle circle = new ReadonlyGeoStationShapeCircle(START, 30);
        assertTrue(circle.isInside(START.getDestination(0, 29.9)));
        assertFalse(circle.isInside(START.getDestination(0, 30.1)));
        // The box spans from START at its south-west to 52.501, 13.401. Its south-west corner and
        // a point on its north edge count as inside; points 0.0001 degrees beyond the north or
        // west edge do not.
        final ReadonlyGeoStationShapeBox box = new ReadonlyGeoStationShapeBox(new LatLng(52.501, 13.401), START);
        assertTrue(box.isInside(START));
        assertTrue(box.isInside(new LatLng(52.501, 13.4005)));
        assertFalse(box.isInside(new LatLng(52.5011, 13.4005)));
        assertFalse(box.isInside(new LatLng(52.5005, 13.3999)));
        // expand(30) pushes the north edge 30 m outwards, taking in the point just north of it.
        // The centre latitude stays the same, so the south edge moves out by the same distance.
        final ReadonlyGeoStationShapeBox wider = box.expand(30);
        assertTrue(wider.isInside(new LatLng(52.5011, 13.4005)));
        assertEquals(30, new LatLng(52.501, 13.4005).distanceTo(new LatLng(wider.getNorthEast().getLatitude(), 13.4005)), 0.5);
        assertEquals(box.getPosition().getLatitude(), wider.getPosition().getLatitude(), 1e-6);
    }
}
