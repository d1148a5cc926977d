/*
 * Exercises the geo model's rules: which enabled station takes each audio layer when the user
 * stands among several, how story and bonus scene repositories hand out scenes, how a station
 * picks its scene and atmo file, and when AudioServiceState notifies its listener. The shared
 * ConcreteServiceLocator singleton gets a silent Log proxy, an AudioState and an EventBus before
 * the ConcreteGeoModel is built. Stations are placed into the model's private set by reflection.
 * repositories() and station() are package-visible static helpers.
 */
package eu.midefen.mutationen.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.EventBus;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eu.midefen.mutationen.app.ConcreteServiceLocator;
import eu.midefen.mutationen.app.Log;
import eu.midefen.mutationen.app.ServiceLocator;
import eu.midefen.mutationen.app.view.audio.AudioServiceState;

public class ModelRulesTest {

    /** A geo model that only hands out fresh scene repositories, as GeoStation.setScene asks. */
    static GeoModel repositories() {
        // Each repository is created once, so repeated calls to the same getter on the proxy
        // return the same instance together with what it has already handed out.
        final SceneRepository saichi = new SceneRepositorySaichi(), kisster = new SceneRepositoryKisster(), eva = new SceneRepositoryEva();
        final SceneRepository saichiBonus = new SceneRepositorySaichiBonus(), kissterBonus = new SceneRepositoryKissterBonus(), evaBonus = new SceneRepositoryEvaBonus();
        // Dispatch goes by method name only. Any name not listed, getSceneRepositoryEvaBonus
        // included, returns the eva bonus repository, so only the repository getters give a
        // meaningful answer.
        return (GeoModel) Proxy.newProxyInstance(GeoModel.class.getClassLoader(), new Class<?>[] {GeoModel.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSceneRepositorySaichi": return saichi;
                case "getSceneRepositoryKisster": return kisster;
                case "getSceneRepositoryEva": return eva;
                case "getSceneRepositorySaichiBonus": return saichiBonus;
                case "getSceneRepositoryKissterBonus": return kissterBonus;
                default: return evaBonus;
            }
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachLayerIsEnteredAtTheClosestEnabledStationThatHasIt() throws Exception {
        final ServiceLocator locator = ConcreteServiceLocator.getInstance();
        // The Log proxy returns null for every call, which keeps logging silent during the test.
        locator.setLog((Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class<?>[] {Log.class}, (p, m, a) -> null));
        locator.setAudioState(new AudioState());
        locator.setEventBus(new EventBus());
        final ConcreteGeoModel model = new ConcreteGeoModel(locator);
        final LatLng here = new LatLng(52.5, 13.4);
        // Each shape is offset from here by the given bearing and distance. saichi sits 20 m north
        // with a 60 m shape in the fifth argument; the disabled station (30 m east) and kisster
        // (45 m south) have theirs in the third. All three 60 m shapes contain here, so only
        // enablement and distance decide.
        final GeoStation saichi = new GeoStation("saichi", circle(here, 0, 20, 30), null, null, circle(here, 0, 20, 60), true, GeoStation.TYPE_SAICHI, null);
        final GeoStation disabled = new GeoStation("disabled", circle(here, 90, 30, 30), circle(here, 90, 30, 60), null, null, false, GeoStation.TYPE_KISSTER, null);
        final GeoStation kisster = new GeoStation("kisster", circle(here, 180, 45, 30), circle(here, 180, 45, 60), null, null, true, GeoStation.TYPE_KISSTER, null);
        // The three stations go straight into the private _stations set, so the model works only
        // with them.
        final Field stations = ConcreteGeoModel.class.getDeclaredField("_stations");
        stations.setAccessible(true);
        ((Set<GeoStation>) stations.get(model)).addAll(java.util.Arrays.asList(saichi, disabled, kisster));
        // Layer 1 goes to kisster even though the disabled station is nearer. Layer 2 stays empty
        // because no station has a shape in the fourth argument, and layer 3 goes to saichi.
        model.setCurrentLatLng(here);
        model.checkEnterAtmos();
        assertSame(kisster, locator.getAudioState().getLayerStation(1));
        assertNull(locator.getAudioState().getLayerStation(2));
        assertSame(saichi, locator.getAudioState().getLayerStation(3));
    }

    /**
     * Builds a circle of the given radius, centred the given distance from a point along a
     * bearing.
     */
    private static ReadonlyGeoStationShape circle(LatLng from, double bearing, double metres, double radius) {
        return new ReadonlyGeoStationShapeCircle(from.getDestination(bearing, metres), radius);
    }

    /**
     * Builds an enabled station whose only shape is a 30 m circle at 52.5, 13.4.
     */
    static GeoStation station(int type, String specialLocation) {
        return new GeoStation("s", new ReadonlyGeoStationShapeCircle(new LatLng(52.5, 13.4), 30), null, null, null, true, type, specialLocation);
    }

    @Test
    public void storyScenesGoOnceInOrderAndAPlaceTakesItsOwnScene() {
        // A fresh Saichi repository answers progress 0 at "start" with scene 03. Progress 3 then
        // gives 10 and 13 in turn, so a scene handed out once is not given again. At
        // "studiencenter" scene 06 comes back even though progress is already 13.
        final SceneRepositorySaichi saichi = new SceneRepositorySaichi();
        assertEquals("03_P0_A_Saichiapp_1.mp3", saichi.getNextScene(0, "start").getName());
        assertEquals("10_P0_A_Saichiapp_3.mp3", saichi.getNextScene(3, null).getName());
        assertEquals("13_P0_A_Saichiapp_4_gekuerzt.mp3", saichi.getNextScene(3, null).getName());
        assertEquals("06_P0_A_Saichiapp_2.mp3", saichi.getNextScene(13, "studiencenter").getName());
        // A scene's story progress is the number at the start of its file name, so 06 gives 6.
        assertEquals(6, Scene.prepareFromFileName("core/saichi/06_P0_A_Saichiapp_2.mp3", null).getStoryProgress());
        // Kisster has no scene after progress 99 and answers null.
        assertNull(new SceneRepositoryKisster().getNextScene(99));
        // Adding an eva scene to the Saichi repository must throw an IllegalArgumentException that
        // mentions ordering. The assertTrue(false) fails the test only if no exception came.
        try {
            saichi.add(Scene.prepareFromFileName("core/eva/05_P0_B_Memoeva_1.mp3", null));
            assertTrue("out of order", false);
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("ordered"));
        }
    }

    @Test
    public void bonusScenesComeFromAWindowOrAtRandomWithoutRemoval() {
        // At progress 25 eva bonus hands out 16 and then 18; at progress 1 it has nothing.
        final SceneRepositoryEvaBonus eva = new SceneRepositoryEvaBonus();
        assertEquals("16_P0_B_Tweet_8.mp3", eva.getNextScene(25).getName());
        assertEquals("18_P0_B_Tweet_9.mp3", eva.getNextScene(25).getName());
        assertNull(eva.getNextScene(1));
        final SceneRepositoryKissterBonus kisster = new SceneRepositoryKissterBonus();
        // Forty random draws from the kisster bonus repository all return kisster bonus files and
        // leave all 18 scenes in place.
        for (int i = 0; i < 40; i++) {
            assertTrue(kisster.getNextScene(50).getFilename().startsWith("bonus/kisster/"));
        }
        assertEquals(18, kisster.getScenes().size());
    }

    @Test
    public void stationsFallBackToADefaultSceneAndPickTheirAtmoLayer() {
        // At progress 99 the kisster station falls back to scene 85 of saichi-vs-kisster and does
        // not advance the story. An eva bonus station at progress 0 gets a kisster bonus file. A
        // Saichi station at "friedhof" takes scene 34, which moves its story progress to 34.
        final GeoModel model = repositories();
        final GeoStation kisster = station(GeoStation.TYPE_KISSTER, null);
        kisster.setScene(99, model);
        assertEquals("core/saichi-vs-kisster/85_P4_A_Saichiapp_31.mp3", kisster.getLayerFile(0));
        assertFalse(kisster.isStoryProgressing());
        final GeoStation evaBonus = station(GeoStation.TYPE_EVA_BONUS, null);
        evaBonus.setScene(0, model);
        assertEquals("bonus/kisster/00_P5_C_Kisster_31.mp3", evaBonus.getLayerFile(0));
        final GeoStation saichi = station(GeoStation.TYPE_SAICHI, "friedhof");
        saichi.setScene(0, model);
        assertEquals("core/saichi/34_P1_A-Saichiapp_10.mp3", saichi.getLayerFile(0));
        assertEquals(34, saichi.getStoryProgress());

        // setAtmos puts kisster's atmo on layer 1 and Saichi's on layer 3, leaving Saichi's layer
        // 1 empty.
        kisster.setAtmos(0);
        assertEquals("atmo/Atmo_Kisster.mp3", kisster.getLayerFile(1));
        saichi.setAtmos(0);
        assertEquals("atmo/Atmo_saichi.mp3", saichi.getLayerFile(3));
        assertNull(saichi.getLayerFile(1));
        final String[] evaAtmos = new String[4];
        // The eva bonus atmo on layer 2 changes with progress: 39 gives Laufen_stadt, 40
        // Laufen_schnell, 75 Laufen_wald and 90 wald_2, so one step lies between 39 and 40.
        final int[] progress = {39, 40, 75, 90};
        for (int i = 0; i < 4; i++) {
            evaBonus.setAtmos(progress[i]);
            evaAtmos[i] = evaBonus.getLayerFile(2);
        }
        assertEquals("[atmo/Atmo_Laufen_stadt.mp3, atmo/Atmo_Laufen_schnell.mp3, atmo/Atmo_Laufen_wald.mp3, atmo/Atmo_wald_2.mp3]",
                java.util.Arrays.toString(evaAtmos));
    }

    @Test
    public void audioStateFadesOverTheGivenSecondsAndRestartsOnlyForANewFile() {
        // The listener proxy records the name of every callback, so the final list shows which
        // calls produced a notification.
        final List<String> calls = new ArrayList<String>();
        final AudioServiceState state = new AudioServiceState((AudioServiceState.AudioServiceStateListener) Proxy.newProxyInstance(
                AudioServiceState.AudioServiceStateListener.class.getClassLoader(), new Class<?>[] {AudioServiceState.AudioServiceStateListener.class},
                (proxy, method, args) -> calls.add(method.getName())));
        // Fading to 0.8 over 2 seconds gives 0.04 per interval, that is 0.8 split into 20 steps.
        // Once the volume is already 0.8, the same fade is 0 per interval and notifies no one
        // again.
        state.setFadeToVolume(0.8f, 2);
        assertEquals(0.04f, state.getFadePerIntervall(), 1e-6);
        state.setVolume(0.8f);
        state.setFadeToVolume(0.8f, 2);
        assertEquals(0f, state.getFadePerIntervall(), 0);
        // Setting the same loop mode twice notifies once. Setting the audio to an equal string in
        // a new object neither restarts it nor notifies, so files are compared by value.
        state.setLoopMode(true);
        state.setLoopMode(true);
        state.setAudio("a.mp3");
        state.setAudio(new String("a.mp3"));
        // A new file stops the old one, sets and starts the new one, and clears the debug
        // seek-to-end flag. A second stopAudio while already stopped is silent.
        state.setDebugSeekToEnd();
        state.setAudio("b.mp3");
        assertFalse(state.getDebugSeekToEnd());
        assertTrue(state.isPlayingAudio());
        state.stopAudio();
        state.stopAudio();
        assertEquals("[onSetFadeToVolume, onSetVolume, onSetLoop, onSetAudio, onStartAudio, onStopAudio, onSetAudio, onStartAudio, onStopAudio]",
                calls.toString());
    }
}
