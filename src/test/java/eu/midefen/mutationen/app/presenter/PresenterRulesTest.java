/*
 * Drives ConcretePresenter through stubbed services to check which stations it hands out for
 * drawing and how it sets the four audio layers when atmo and station events arrive on the
 * EventBus. The constructor fills the shared ConcreteServiceLocator with a silent Log, the test's
 * own AudioState, a fresh EventBus, a GeoModel proxy backed by the test's station set, and an
 * AndroidSoundView. Each of the sound view's four layers has an AudioServiceState whose listener
 * ignores every callback. The presenter is built only after all of these are in place, and the
 * tests read the resulting files, volumes and loop modes back from the layer states.
 */
package eu.midefen.mutationen.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.EventBus;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import eu.midefen.mutationen.app.ConcreteServiceLocator;
import eu.midefen.mutationen.app.Log;
import eu.midefen.mutationen.app.ServiceLocator;
import eu.midefen.mutationen.app.events.EnteredAtmoEvent;
import eu.midefen.mutationen.app.events.ExitedAtmoEvent;
import eu.midefen.mutationen.app.events.HitStationEvent;
import eu.midefen.mutationen.app.model.AudioState;
import eu.midefen.mutationen.app.model.GeoModel;
import eu.midefen.mutationen.app.model.GeoStation;
import eu.midefen.mutationen.app.model.LatLng;
import eu.midefen.mutationen.app.model.ReadonlyGeoStation;
import eu.midefen.mutationen.app.model.ReadonlyGeoStationShapeCircle;
import eu.midefen.mutationen.app.view.audio.AndroidSoundView;
import eu.midefen.mutationen.app.view.audio.AudioServiceState;

public class PresenterRulesTest {

    private static final LatLng HERE = new LatLng(52.5, 13.4);
    /**
     * This is the set the GeoModel proxy returns from getStations; station() adds to it.
     */
    private final Set<ReadonlyGeoStation> _stations = new HashSet<ReadonlyGeoStation>();
    /**
     * Records each station the presenter reports through onFinished.
     */
    private final List<GeoStation> _finished = new ArrayList<GeoStation>();
    private final AudioState _audioState = new AudioState();
    private final AndroidSoundView _sound = new AndroidSoundView();
    private final ConcretePresenter _presenter;

    public PresenterRulesTest() {
        final ServiceLocator locator = ConcreteServiceLocator.getInstance();
        locator.setLog((Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class<?>[] {Log.class}, (p, m, a) -> null));
        locator.setAudioState(_audioState);
        locator.setEventBus(new EventBus());
        // getCurrentLatLng always answers HERE, and any method not matched by name answers
        // Boolean.FALSE.
        locator.setGeoModel((GeoModel) Proxy.newProxyInstance(GeoModel.class.getClassLoader(), new Class<?>[] {GeoModel.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getStations": return _stations;
                case "getCurrentLatLng": return HERE;
                // Records the finished station and returns null on either branch.
                case "onFinished": return _finished.add((GeoStation) a[0]) ? null : null;
                default: return Boolean.FALSE;
            }
        }));
        final AudioServiceState.AudioServiceStateListener quiet = (AudioServiceState.AudioServiceStateListener) Proxy.newProxyInstance(
                AudioServiceState.AudioServiceStateListener.class.getClassLoader(), new Class<?>[] {AudioServiceState.AudioServiceStateListener.class}, (p, m, a) -> null);
        // Layers 0 to 3 each get their own AudioServiceState, so the presenter's changes can be
        // read per layer.
        for (int layer = 0; layer < 4; layer++) {
            _sound.getState().setAudioServiceState(layer, new AudioServiceState(quiet));
        }
        locator.setSoundView(_sound);
        _presenter = new ConcretePresenter(locator);
    }

    /**
     * Places an enabled station without a special location metresNorth north of HERE, uses the
     * same 30 m circle for all four shapes and registers it with the model.
     */
    private GeoStation station(String name, int type, double metresNorth) {
        final ReadonlyGeoStationShapeCircle shape = new ReadonlyGeoStationShapeCircle(HERE.getDestination(0, metresNorth), 30);
        final GeoStation station = new GeoStation(name, shape, shape, shape, shape, true, type, null);
        _stations.add(station);
        return station;
    }

    /**
     * A TreeSet sorts the names, so their string form in the assertions has a fixed order.
     */
    private static Set<String> names(Set<ReadonlyGeoStation> stations) {
        final Set<String> names = new TreeSet<String>();
        for (ReadonlyGeoStation station : stations) {
            names.add(station.getName());
        }
        return names;
    }

    private AudioServiceState layer(int index) {
        return _sound.getState().getAudioServiceState(index);
    }

    @Test
    public void drawSetsLeaveOutFinishedStationsAndFarHacks() {
        // Only the station flagged with setOnSpecialLocation goes to the special set. The Kisster
        // draw set keeps kisster-near at 50 m and eva-near at 99 m but leaves out eva-far at 150 m
        // and the kisster bonus station. The finished station appears in no set.
        station("special", GeoStation.TYPE_SAICHI, 500).setOnSpecialLocation(true);
        station("coin", GeoStation.TYPE_SAICHI, 500);
        station("finished", GeoStation.TYPE_SAICHI, 10).setFinished(true);
        station("kisster-near", GeoStation.TYPE_KISSTER, 50);
        station("eva-far", GeoStation.TYPE_EVA, 150);
        station("eva-near", GeoStation.TYPE_EVA, 99);
        station("kisster-bonus", GeoStation.TYPE_KISSTER_BONUS, 10);
        assertEquals("[special]", names(_presenter.getDrawStationsSaichiSpecial()).toString());
        assertEquals("[coin]", names(_presenter.getDrawStationsSaichiNonSpecial()).toString());
        assertEquals("[eva-near, kisster-near]", names(_presenter.getDrawStationsKisster()).toString());
        assertFalse(names(_presenter.getDrawStations()).contains("finished"));
    }

    @Test
    public void atmosPlayAtTheirLevelLoweredUnderAMainSceneAndComeBackAfterIt() {
        // Entering kisster's atmo on layer 1 loads its atmo file, fades it towards 0.8 and loops
        // it.
        final GeoStation kisster = station("kisster", GeoStation.TYPE_KISSTER, 0);
        kisster.setAtmos(0);
        _audioState.setLayerStation(1, kisster);
        ConcreteServiceLocator.getInstance().getEventBus().post(new EnteredAtmoEvent(1, kisster));
        assertEquals("atmo/Atmo_Kisster.mp3", layer(1).getAudioFile());
        assertEquals(0.8f, layer(1).getFadeToVolume(), 1e-6);
        assertTrue(layer(1).getLoopMode());

        final GeoStation saichi = station("saichi", GeoStation.TYPE_SAICHI, 0);
        // Because Saichi is the current started station, entering its atmo on layer 3 fades that
        // layer to 0 instead of its usual level.
        _audioState.setCurrentStarted(saichi);
        saichi.setAtmos(0);
        _audioState.setLayerStation(3, saichi);
        ConcreteServiceLocator.getInstance().getEventBus().post(new EnteredAtmoEvent(3, saichi));
        assertEquals(0f, layer(3).getFadeToVolume(), 1e-6);

        // Hitting the station plays on layer 0 at full volume without looping, and layer 1 is
        // lowered to 0 while it keeps looping.
        ConcreteServiceLocator.getInstance().getEventBus().post(new HitStationEvent(saichi));
        assertEquals(1f, layer(0).getVolume(), 1e-6);
        assertFalse(layer(0).getLoopMode());
        assertEquals(0f, layer(1).getFadeToVolume(), 1e-6);
        assertTrue(layer(1).getLoopMode());

        // When layer 0 finishes, the station is reported finished, the current started station is
        // cleared and the atmos come back: 0.8 on layer 1 and 0.6 on layer 3. A second finish with
        // nothing started reports nothing more.
        _presenter.onFinishedAudio(0);
        assertSame(saichi, _finished.get(0));
        assertNull(_audioState.getCurrentStarted());
        assertEquals(0.8f, layer(1).getFadeToVolume(), 1e-6);
        assertEquals(0.6f, layer(3).getFadeToVolume(), 1e-6);
        _presenter.onFinishedAudio(0);
        assertEquals(1, _finished.size());

        // Exiting the atmo fades layer 1 to 0 and turns its looping off.
        ConcreteServiceLocator.getInstance().getEventBus().post(new ExitedAtmoEvent(1, kisster));
        assertEquals(0f, layer(1).getFadeToVolume(), 1e-6);
        assertFalse(layer(1).getLoopMode());
    }
}
