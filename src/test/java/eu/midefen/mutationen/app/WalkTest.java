/*
 * Robolectric tests of play while walking. Each test starts the game at AndroidPart.START, lets
 * the start scene end, then sends fixes through walkTo, which waits until the model reports the
 * new position. Results are read from the four audio layers of the sound view, the MediaPlayer
 * that AndroidPart returns per audio file, the model's stations and the map. Timing rules are
 * reached by reflection: backdate moves a private timestamp into the past, and one test sets story
 * progress directly.
 */
package eu.midefen.mutationen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import eu.midefen.mutationen.app.model.ConcreteGeoModel;
import eu.midefen.mutationen.app.model.GeoModel;
import eu.midefen.mutationen.app.model.LatLng;
import eu.midefen.mutationen.app.model.ReadonlyGeoStation;
import eu.midefen.mutationen.app.model.ReadonlyLatLng;
import eu.midefen.mutationen.app.view.MainActivity;
import eu.midefen.mutationen.app.view.audio.AudioServiceState;

@RunWith(RobolectricTestRunner.class)
public class WalkTest {

    private static final String START_SCENE = "core/saichi/03_P0_A_Saichiapp_1.mp3";
    private static final String KISSTER_SCENE = "core/kisster/03_P0_A_kisster_1.mp3";
    private final AndroidPart android = new AndroidPart();
    /**
     * Assigned in startGameAndFinishTheStartScene and read by walkTo, backdate and the tests, so
     * that call must come first or they hit a null model.
     */
    private GeoModel model;

    @After
    public void tearDown() {
        android.tearDown();
    }

    private static AudioServiceState layer(int index) {
        return ConcreteServiceLocator.getInstance().getSoundView().getState().getAudioServiceState(index);
    }

    private MediaPlayer awaitPlayer(String file) throws Exception {
        return AndroidPart.await(20000, () -> android.player(file));
    }

    /** Starts the game at START and lets the start scene play to its end. */
    private MainActivity startGameAndFinishTheStartScene() throws Exception {
        AndroidPart.server();
        android.startIntro();
        android.tapStart();
        android.fix(AndroidPart.START, 10);
        model = ConcreteServiceLocator.getInstance().getGeoModel();
        // Placement is asynchronous; waiting for kisster-1, eva-1 and saichi-1 ensures the
        // stations exist before the start scene is ended.
        assertEquals(Boolean.TRUE, AndroidPart.await(20000, () -> model.getDebugStationByName("kisster-1") != null
                && model.getDebugStationByName("eva-1") != null && model.getDebugStationByName("saichi-1") != null));
        // Completing the start scene's player ends the scene, after which the special start
        // station must disappear.
        shadowOf(awaitPlayer(START_SCENE)).invokeCompletionListener();
        assertEquals(Boolean.TRUE, AndroidPart.await(10000, () -> model.getDebugStationByName("saichi-special-start") == null));
        return (MainActivity) android.top();
    }

    private void walkTo(LatLng position) throws Exception {
        android.fix(position, 10);
        // The model must hold an equal position, so a fix that the model rejects makes walkTo fail
        // instead of carrying on.
        assertEquals(Boolean.TRUE, AndroidPart.await(10000, () -> position.equals(model.getCurrentLatLng())));
    }

    private void backdate(String time, long millis) throws Exception {
        final Field field = ConcreteGeoModel.class.getDeclaredField(time);
        field.setAccessible(true);
        // Subtracting millis makes the model see that much more time as passed; for example, 31000
        // moves _lastOnFinishedTime back by 31 s.
        field.setLong(model, field.getLong(model) - millis);
    }

    @Test
    public void walkingFadesAtmosInAndOutAndHittingAStationPlaysItsScene() throws Exception {
        startGameAndFinishTheStartScene();
        final ReadonlyGeoStation kisster = model.getDebugStationByName("kisster-1");
        assertTrue(kisster.getPos().distanceTo(AndroidPart.at(0, -100)) < 5);

        // Halfway to kisster-1, its atmo on layer 1 must fade in to 0.8 and loop, and it must get
        // a player whose volume rises.
        walkTo(AndroidPart.at(0, -50));
        assertEquals("atmo/Atmo_Kisster.mp3", layer(1).getAudioFile());
        assertEquals(0.8f, layer(1).getFadeToVolume(), 0.001);
        assertTrue(layer(1).getLoopMode());
        assertNotNull(awaitPlayer("atmo/Atmo_Kisster.mp3"));
        assertEquals(Boolean.TRUE, AndroidPart.await(5000, () -> layer(1).getVolume() > 0));

        // Back at START, the target volume is 0 and looping stops.
        walkTo(AndroidPart.START);
        assertEquals(0f, layer(1).getFadeToVolume(), 0.001);
        assertFalse(layer(1).getLoopMode());
        // faded to 0 without loop, the layer stops
        assertEquals(Boolean.TRUE, AndroidPart.await(20000, () -> !layer(1).isPlayingAudio() && android.player("atmo/Atmo_Kisster.mp3") == null));

        final int stations = model.getStations().size();
        walkTo(AndroidPart.at(0, -100));
        // Reaching kisster-1 starts its scene on layer 0 at full volume while layer 1 fades out.
        assertEquals(KISSTER_SCENE, layer(0).getAudioFile());
        assertEquals(1f, layer(0).getVolume(), 0.001);
        assertEquals(0f, layer(1).getFadeToVolume(), 0.001);
        // the scene's new player gets the layer's volume, which the start scene had too
        assertEquals(1f, shadowOf(awaitPlayer(KISSTER_SCENE)).getLeftVolume(), 0.001);
        // Hitting the station must add stations to the model soon after.
        assertEquals(Boolean.TRUE, AndroidPart.await(20000, () -> model.getStations().size() > stations));

        // a fix less accurate than 70 m moves nothing
        android.fix(AndroidPart.at(200, 200), 80);
        assertEquals("GPS-Signalqualität schlecht!", AndroidPart.await(5000, () -> ShadowToast.getTextOfLatestToast()));
        // The rejected fix leaves the position at at(0, -100), from the last accepted fix.
        assertTrue(AndroidPart.at(0, -100).equals(model.getCurrentLatLng()));
    }

    @Test
    public void aBonusStationAppearsWhenNothingPlaysLongAfterTheLastFinishAndNoStationIsNear() throws Exception {
        startGameAndFinishTheStartScene();
        final LatLng lonely = AndroidPart.at(-240, 240);
        walkTo(lonely);
        assertEquals(4, model.getStations().size());
        // Four stations exist at this spot. Pushing the last finish 31 s back makes that much time
        // appear to have passed, so the next fix places a bonus station.
        backdate("_lastOnFinishedTime", 31000);
        walkTo(AndroidPart.at(-240, 245));
        // the bonus station of the last finished voice stands at the player, who hits it at once
        final ReadonlyGeoStation bonus = model.getDebugStationByName("saichi-2");
        assertTrue(bonus.isSaichiBonus());
        assertTrue(bonus.getPos().distanceTo(AndroidPart.at(-240, 245)) < 1);
        assertTrue(bonus.isStarted());
        // The bonus scene plays on layer 0 from the bonus folder of its voice.
        assertTrue(layer(0).getAudioFile().startsWith("bonus/saichi/"));
    }

    @Test
    public void sceneEndMovesTheStoryOnAndTheAtmosBackToNormal() throws Exception {
        startGameAndFinishTheStartScene();
        assertEquals(0, model.getCurrentStoryProgress());
        // After the start scene, story progress is 0 and layer 3 fades to 0.6; the replace call
        // yields atmo/Atmo_saichi.mp3, which is the looping file awaited.
        assertEquals(Boolean.TRUE, AndroidPart.await(5000, () -> layer(3).getFadeToVolume() == 0.6f));
        assertTrue(awaitPlayer("atmo/Atmo_Saichi.mp3".replace("Saichi", "saichi")).isLooping());

        walkTo(AndroidPart.at(0, -100));
        assertEquals(0f, layer(1).getFadeToVolume(), 0.001);
        final MediaPlayer scene = awaitPlayer(KISSTER_SCENE);
        assertFalse(scene.isLooping());
        // debugSeekToEnd must seek the scene to its end, and endPlayedTracks then completes it.
        // The scene's end moves story progress from 0 to 3, removes kisster-1, clears the current
        // started station and fades layer 1 back to 0.8.
        ConcreteServiceLocator.getInstance().getPresenter().debugSeekToEnd();
        assertEquals(Boolean.TRUE, AndroidPart.await(5000, () -> shadowOf(scene).getPendingSeek() >= scene.getDuration()));
        android.endPlayedTracks();
        assertEquals(Boolean.TRUE, AndroidPart.await(10000, () -> layer(1).getFadeToVolume() == 0.8f));
        assertEquals(3, model.getCurrentStoryProgress());
        assertNull(model.getDebugStationByName("kisster-1"));
        assertNull(ConcreteServiceLocator.getInstance().getReadonlyAudioState().getCurrentStarted());
    }

    @Test
    public void aSceneUnfinishedAfterThreeMinutesGivesWayToTheNextStationsScene() throws Exception {
        startGameAndFinishTheStartScene();
        walkTo(AndroidPart.at(0, -100));
        assertNotNull(awaitPlayer(KISSTER_SCENE));
        // 3 × 60 × 1000 + 1000 = 181000 ms makes the last hit look just over three minutes old, so
        // the kisster scene gives way when eva-1 is hit.
        backdate("_lastOnHitStationTime", 3 * 60 * 1000 + 1000);
        final ReadonlyLatLng eva = model.getDebugStationPosByName("eva-1");
        walkTo(new LatLng(eva.getLatitude(), eva.getLongitude()));
        final String evaScene = layer(0).getAudioFile();
        assertTrue(evaScene, evaScene.startsWith("core/eva/"));
        assertNotNull(awaitPlayer(evaScene));
        // Eva's scene takes layer 0, and no player remains for the kisster scene.
        assertNull(android.player(KISSTER_SCENE));
        assertTrue(layer(0).isPlayingAudio());
    }

    @Test
    public void afterTheStoryEndedTheNextHitLeavesOnlyTheSpecialSaichiStations() throws Exception {
        startGameAndFinishTheStartScene();
        final Field progress = ConcreteGeoModel.class.getDeclaredField("_currentStoryProgress");
        progress.setAccessible(true);
        // Progress is forced to 99 by reflection. After the next hit at at(0, 100), every
        // remaining station must be a special Saichi station, with saichi-special-studiencenter
        // among them.
        progress.setInt(model, 99);
        walkTo(AndroidPart.at(0, 100));
        for (ReadonlyGeoStation station : model.getStations()) {
            assertTrue(station.getName(), station.isSaichiSpecial());
        }
        assertNotNull(model.getDebugStationByName("saichi-special-studiencenter"));
    }

    private Map<Integer, Integer> markers(GoogleMap map) {
        final Map<Integer, Integer> icons = new HashMap<Integer, Integer>();
        for (Marker marker : map.getMarkers()) {
            // merge counts markers per icon resource id: the first marker with an icon puts 1, and
            // each further marker with that icon adds 1.
            icons.merge(marker.getIcon().getResourceId(), 1, Integer::sum);
        }
        return icons;
    }

    @Test
    public void theMapShowsStationsCameraAndPlayerAndBlinksTheHacksWhileResumed() throws Exception {
        final MainActivity main = startGameAndFinishTheStartScene();
        final GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.saichiMap)).getMap();
        final LatLng player = AndroidPart.at(0, -50);
        walkTo(player);
        // the map is redrawn on the UI thread after the model changed
        AndroidPart.await(5000, () -> map.getCameraPosition().target.latitude == player.getLatitude());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // One marker each is expected for the schwan, muenze and hack icons, with the camera on
        // the player at zoom 16.5 and the my-location point at the player's latitude.
        final Map<Integer, Integer> icons = markers(map);
        assertEquals(Integer.valueOf(1), icons.get(R.drawable.schwan));
        assertEquals(Integer.valueOf(1), icons.get(R.drawable.muenze));
        assertEquals(Integer.valueOf(1), icons.get(R.drawable.hack));
        assertEquals(player.getLatitude(), map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(player.getLongitude(), map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(16.5f, map.getCameraPosition().zoom, 0.001);
        assertEquals(player.getLatitude(), map.getMyLocation().getLatitude(), 1e-9);

        final Marker hack = hackMarker(map);
        boolean blinked = false;
        // The loop allows up to 25 steps of 40 ms, one second of looper time, for the hack marker
        // to turn invisible at least once.
        for (int i = 0; i < 25 && !blinked; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            blinked = !hack.isVisible();
        }
        assertTrue(blinked);

        // While the activity is paused, the marker's visibility must not change over the same
        // second.
        android.controller(MainActivity.class).pause();
        final boolean visible = hack.isVisible();
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            assertEquals(visible, hack.isVisible());
        }
        android.controller(MainActivity.class).resume();
    }

    private static Marker hackMarker(GoogleMap map) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon().getResourceId() == R.drawable.hack) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void underDebugControlDraggingTheMapMovesThePlayer() throws Exception {
        final MainActivity main = startGameAndFinishTheStartScene();
        ConcreteServiceLocator.getInstance().getPresenter().toggleDebugControl();
        AndroidPart.idleMain();
        // Debug control must leave no GPS location request.
        assertEquals(0, shadowOf(android.locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // a provider switched on again does not turn updates back on under debug control
        android.setProviders(false);
        // The 300 ms sleep gives any reaction to the provider change time to happen before the
        // count is read.
        android.setProviders(true);
        Thread.sleep(300);
        assertEquals(0, shadowOf(android.locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        final View mapView = main.getSupportFragmentManager().findFragmentById(R.id.saichiMap).getView();
        final long now = SystemClock.uptimeMillis();
        // The three events share one down time and form one drag, 100 pixels down within 60 ms.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 200, 0));
        AndroidPart.idleMain();
        final double north = AndroidPart.START.distanceTo(model.getCurrentLatLng());
        // The drag must move the player between 95 and 110 m from START to a greater latitude, so
        // a downward drag moves the player north.
        assertTrue("moved " + north, north > 95 && north < 110);
        assertTrue(model.getCurrentLatLng().getLatitude() > AndroidPart.START.getLatitude());
    }
}
