/*
 * Robolectric tests of where the game puts its special locations after the first GPS fix. Each
 * test starts the intro, taps start and sends one fix. specialLocations copies ConcreteGeoModel's
 * private _specialLocations set by reflection, and names turns that copy into a sorted set of
 * names, so results compare as a fixed string. A fix at latitude 10, longitude 10 must leave only
 * start and end. A fix at START must yield ten locations, and only some of them become stations.
 */
package eu.midefen.mutationen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

import eu.midefen.mutationen.app.model.ConcreteGeoModel;
import eu.midefen.mutationen.app.model.GeoModel;
import eu.midefen.mutationen.app.model.LatLng;
import eu.midefen.mutationen.app.model.ReadonlyGeoStation;
import eu.midefen.mutationen.app.model.SpecialLocation;

@RunWith(RobolectricTestRunner.class)
public class PlacementTest {

    static final LatLng START = AndroidPart.START;
    private final AndroidPart android = new AndroidPart();

    @After
    public void tearDown() {
        android.tearDown();
    }

    @SuppressWarnings("unchecked")
    static Set<SpecialLocation> specialLocations(GeoModel model) throws Exception {
        final Field field = ConcreteGeoModel.class.getDeclaredField("_specialLocations");
        field.setAccessible(true);
        // The copy is taken while the model's monitor is held, and callers read the copy rather
        // than the live set.
        synchronized (model) {
            return new java.util.HashSet<SpecialLocation>((Set<SpecialLocation>) field.get(model));
        }
    }

    static Set<String> names(Set<SpecialLocation> locations) {
        // A TreeSet orders the names, so toString gives a stable text such as [end, start]
        // whatever the hash order is; equal names collapse into one entry.
        final Set<String> names = new TreeSet<String>();
        for (SpecialLocation location : locations) {
            names.add(location.getName());
        }
        return names;
    }

    @Test
    public void withoutBuildingsWithin50KmThePlacementEndsWithStartAndEnd() throws Exception {
        AndroidPart.server();
        android.startIntro();
        android.tapStart();
        android.fix(10, 10, 10);
        final GeoModel model = ConcreteServiceLocator.getInstance().getGeoModel();
        assertFalse(model.isInitializing());
        assertEquals("[end, start]", names(specialLocations(model)).toString());
        // The background search thread must also stop, so its private _initAsyncThread field is
        // read and awaited until the thread is no longer alive.
        final Field search = ConcreteGeoModel.class.getDeclaredField("_initAsyncThread");
        search.setAccessible(true);
        assertEquals(Boolean.TRUE, AndroidPart.await(30000, () -> !((Thread) search.get(model)).isAlive()));
    }

    @Test
    public void firstFixPlacesTheGameAndPlaysTheStartScene() throws Exception {
        AndroidPart.server();
        android.startIntro();
        android.tapStart();
        android.fix(START.getLatitude(), START.getLongitude(), 10);

        final GeoModel model = ConcreteServiceLocator.getInstance().getGeoModel();
        // Placement finishes in the background, so the test waits for all ten names before
        // comparing them.
        assertEquals(Boolean.TRUE, AndroidPart.await(20000, () -> names(specialLocations(model)).size() == 10));
        assertEquals("[besuchervilla, end, forschungszentrum, friedhof, friedhof2, friedhof3, start, studiencenter, studiencenter2, studiencenter3]",
                names(specialLocations(model)).toString());
        for (SpecialLocation location : specialLocations(model)) {
            final double distance = START.distanceTo(location.getPos());
            // Every location except start and end must lie more than 100 m from START.
            assertTrue(location.getName() + " at " + distance, location.getName().equals("start") || location.getName().equals("end") || distance > 100);
        }
        // the villa is the building in the smallest box around the park that holds one, not a larger one farther off
        for (SpecialLocation location : specialLocations(model)) {
            // Written as !isVilla || near, this always holds for other names and checks only that
            // besuchervilla lies within 10 m of at(115, 202).
            assertTrue(!location.getName().equals("besuchervilla") || AndroidPart.at(115, 202).distanceTo(location.getPos()) < 10);
        }

        final Set<String> stations = new TreeSet<String>();
        for (ReadonlyGeoStation station : model.getStations()) {
            stations.add(station.getName());
        }
        // Only some of the placed locations become stations at first: start and studiencenter do,
        // while friedhof and end do not.
        assertTrue(stations.toString(), stations.contains("saichi-special-start") && stations.contains("saichi-special-studiencenter"));
        assertTrue(stations.toString(), !stations.contains("saichi-special-friedhof") && !stations.contains("saichi-special-end"));
        assertNotNull(model.getDebugStationByName("saichi-special-start"));
        assertEquals("core/saichi/03_P0_A_Saichiapp_1.mp3",
                ConcreteServiceLocator.getInstance().getSoundView().getState().getAudioServiceState(0).getAudioFile());
    }
}
