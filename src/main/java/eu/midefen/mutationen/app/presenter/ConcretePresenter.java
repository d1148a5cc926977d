/*
 * Connects location updates, audio playback and views. Each GPS fix goes to GeoModel, and the
 * EventBus delivers atmosphere, station and change events to the handlers here, which drive the
 * SoundView layers. While a main track plays, the atmosphere layers are ducked, and they are
 * restored when onFinishedAudio reports that the main layer is done. AudioState records which
 * station owns each layer, and the draw methods give views filtered copies of the model's
 * stations.
 */
package eu.midefen.mutationen.app.presenter;

import eu.midefen.mutationen.app.DownloadAllAudioTask;
import eu.midefen.mutationen.app.Log;
import eu.midefen.mutationen.app.ServiceLocator;
import eu.midefen.mutationen.app.Timer;
import eu.midefen.mutationen.app.events.ChangedEvent;
import eu.midefen.mutationen.app.events.EnteredAtmoEvent;
import eu.midefen.mutationen.app.events.ExitedAtmoEvent;
import eu.midefen.mutationen.app.events.HitStationEvent;
import eu.midefen.mutationen.app.model.AudioState;
import eu.midefen.mutationen.app.model.GeoModel;
import eu.midefen.mutationen.app.model.GeoStation;
import eu.midefen.mutationen.app.model.LatLng;
import eu.midefen.mutationen.app.model.ReadonlyGeoStation;
import eu.midefen.mutationen.app.view.MainView;
import eu.midefen.mutationen.app.view.audio.SoundView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ConcretePresenter implements Presenter {

    public static final String T = "ConcretePresenter";
    /**
     * Used only by getDrawStationsKisster, in the same units that distanceTo returns.
     */
    private static final double MAX_KISSTER_DISPLAY_DISTANCE = 100.0;
    private final ServiceLocator _serviceLocator;
    private final Log _log;
    private final AudioState _audioState;
    private final GeoModel _geoModel;
    private final Timer _toastOnLocationInactivityTimer;

    public ConcretePresenter(ServiceLocator sl) {
        _serviceLocator = sl;
        _log = sl.getLog();
        _audioState = sl.getAudioState();
        _geoModel = sl.getGeoModel();

        _toastOnLocationInactivityTimer = null;

        // Registering in the constructor means the @Subscribe handlers can receive events as soon
        // as this object exists, so every field must already be set before this call.
        sl.getEventBus().register(this);
    }

    @Override
    public void updateLocation(double lat, double lng, double accuracy) {
        LatLng nL = new LatLng(lat, lng, accuracy);
        _log.d(T, "New Location ("+nL+") ");

        // A null start position marks the first fix. After setStartLatLng it is no longer null
        // here, so init runs just once per start position.
        if (_geoModel.getStartLatLng() == null) {

            // Add / fill list of GeoStations
            _log.d(T, "New start location, add stations.");

            // Set coordinates of start point
            _geoModel.setStartLatLng(nL);

            // Init list of geoStations
            _geoModel.init();
        }

        // The current position is stored before the checks so they run against this fix; exits are
        // checked before entries, and main audio is checked last.
        _geoModel.setCurrentLatLng(nL);

        // Check if Atmo transition needed
        //    Either a exit/leave of no longer active Station
        _geoModel.checkExitAtmos();

        //    Or new active Station
        _geoModel.checkEnterAtmos();

        // Check if any Stations are in range
        _geoModel.checkStationsMainAudio();

    }

    @Override
    public void toggleDebugControl() {
        // When debug is on, GPS updates are turned back on and debug is cleared; otherwise GPS is
        // stopped and debug is set. If the GpsView call throws, the flag change is skipped, so the
        // model keeps its old state.
        if (getDebugControl()) {
            try {
                _serviceLocator.getGpsView().enableUpdates();
                _geoModel.setDebugControl(false);
            } catch (Exception ex) {
                _log.e(T, "Error disabling debug "+ex.toString());
            }
        } else {
            try {
                _serviceLocator.getGpsView().removeUpdates();
                _geoModel.setDebugControl(true);
            } catch (Exception ex) {
                _log.e(T, "Error enabling debug "+ex.toString());
            }
        }

        // The options view may be absent. When it exists, it is given the flag as read after the
        // toggle, so it shows the real state even if the toggle failed.
        if (_serviceLocator.getOptionsView() != null)
            _serviceLocator.getOptionsView().setDebugControl(getDebugControl());
    }

    private boolean getDebugControl() {
        return _geoModel.getDebugControl();
    }

    @Override
    public void showOptions() {
        MainView mainView = _serviceLocator.getMainView();
        mainView.showOptions();
    }

    @Override
    public void downloadAllAudio() {
        DownloadAllAudioTask task = _serviceLocator.getDownloadAllAudioTask();
        if (task == null) {
            _log.e(T, "Error: now download task is set in service locator.");
        } else {
            task.execute();
        }
    }

    /**
     * Undoes the ducking from onHitStation. Each atmosphere layer that still has a station is
     * faded back in to its normal LAYER_VOLUMES level, while layers with no station stay silent.
     */
    void atmosBackToNormalVolume() {
        SoundView snd = _serviceLocator.getSoundView();

        boolean loopafter = true;

        for (int li = AudioState.AUDIO_ATMO_1; li <= AudioState.AUDIO_ATMO_3; ++li) {
            GeoStation gs = _audioState.getLayerStation(li);
            if ((gs != null))
                snd.fadeInAtmo(li, gs.getLayerFile(li), AudioState.LAYER_VOLUMES[li], AudioState.ATMO_FADE_IN_TIME, loopafter);
        }
    }

    @Override
    public void onFinishedAudio(int layer) {
        _log.e(T, "onFinishedAudio "+layer);
        try {
            // The layer's station is cleared first, so a second finish report for the same layer
            // only logs. Only the main layer tells the model the station is finished and restores
            // the atmospheres, and errors are logged rather than rethrown.
            GeoStation gs = _audioState.getLayerStation(layer);
            if (gs == null) {
                _log.d(T, " geo station for layer "+layer+" already was null ");
            } else {
                _audioState.setLayerStation(layer, null);

                if (layer == AudioState.AUDIO_MAIN) {
                    _geoModel.onFinished(gs);
                    atmosBackToNormalVolume();
                }
            }
        } catch (Exception ex) {
            _log.e(T, " Error in onFinishedAudio "+layer, ex);
        }
    }

    @Override
    public void onChanged(ChangedEvent hse) {
        invalidateMainView();
    }

    private void invalidateMainView() {
        MainView mainView = _serviceLocator.getMainView();
        if (mainView != null) {
            mainView.invalidate();
        }
    }


    @Override
    public void enableUpdates() {
        _serviceLocator.getGpsView().enableUpdates();
    }

    /**
     * Requires a main view to be set whenever GPS is off, because unlike invalidateMainView this
     * method does not check it for null.
     */
    @Override
    public void detectDisabledGPS() {
        if (!_serviceLocator.getGpsView().isLocationProviderEnabled()) {
            _log.e(T, "No location service, GPS is off");
            MainView mainView = _serviceLocator.getMainView();
            mainView.complainAboutDisabledLocationProvider();
        }
    }

    @Override
    public void onEnteredLayer(EnteredAtmoEvent eae) {
        final ReadonlyGeoStation geoStation = eae.getStation();
        final int serviceIndex = eae.getServiceIndex();

        final SoundView soundView4Atmo = _serviceLocator.getSoundView();

        if (soundView4Atmo == null) {
            _log.e(T, "onEnteredLayer "+serviceIndex+" : no sound view ");
        } else {
            // An atmosphere entered while a main track has started begins at the
            // LAYER_VOLUMES_WITH_MAIN level, the same level onHitStation fades the other layers
            // to, so all layers stay balanced.
            final float vol;

            // no current main track
            if (_audioState.getCurrentStarted() == null) {
                vol = AudioState.LAYER_VOLUMES[serviceIndex];
            } else {
                vol = AudioState.LAYER_VOLUMES_WITH_MAIN[serviceIndex];
            }

            // Per-layer tables decide whether the file loops and whether it fades in or starts at
            // full volume. With no sound view, the event is only logged.
            final boolean loop = AudioState.ATMO_LOOP[serviceIndex];

            if (AudioState.ATMO_FADE_IN[serviceIndex])
                soundView4Atmo.fadeInAtmo(serviceIndex, geoStation.getLayerFile(serviceIndex), vol, AudioState.ATMO_FADE_IN_TIME, loop);
            else
                soundView4Atmo.playFile(serviceIndex, geoStation.getLayerFile(serviceIndex), vol, loop);
        }
    }

    @Override
    public void onExitLayer(ExitedAtmoEvent aee) {
        final SoundView soundView4Atmo = _serviceLocator.getSoundView();
        final int serviceIndex = aee.getServiceIndex();

        // A fading layer goes down to zero with looping off, while other layers stop at once. A
        // sound view must be present here, because it is not checked for null.
        if (AudioState.ATMO_FADE_OUT[serviceIndex])
            soundView4Atmo.fadeOutLayer(serviceIndex, 0.0f, AudioState.ATMO_FADE_OUT_TIME, false);
        else {
            soundView4Atmo.stopAudioLayer(serviceIndex);
        }
    }

    @Override
    public void onHitStation(HitStationEvent hse) {
        final SoundView sv = _serviceLocator.getSoundView();

        final ReadonlyGeoStation geoStation = hse.getStation();

        // The main track plays once at its main volume, and then each atmosphere layer from ATMO_1
        // to ATMO_3 fades down to its with-main level and keeps its loop setting.
        sv.playFile(AudioState.AUDIO_MAIN, geoStation.getLayerFile(AudioState.AUDIO_MAIN), AudioState.LAYER_VOLUMES[AudioState.AUDIO_MAIN], false);

        for (int li = AudioState.AUDIO_ATMO_1; li <= AudioState.AUDIO_ATMO_3; ++li) {
            sv.fadeOutLayer(li, AudioState.LAYER_VOLUMES_WITH_MAIN[li], AudioState.ATMO_FADE_OUT_TIME, AudioState.ATMO_LOOP[li]);
        }
    }

    @Override
    public void onProviderEnabled() {
        // While debug control owns the location, re-enabling the provider does not restart GPS
        // updates, so simulated positions are not overwritten.
        if (!getDebugControl()) {
            _serviceLocator.getGpsView().enableUpdates();
        }
    }

    @Override
    public void lowGPSPrecision() {
        _serviceLocator.getMainView().complainAboutBadGPS();
    }

    @Override
    public void debugSeekToEnd() {
        _serviceLocator.getSoundView().debugSeekToEnd(AudioState.AUDIO_MAIN);
    }

    @Override
    public void shutdownAll() {
        if(_toastOnLocationInactivityTimer != null)
            _toastOnLocationInactivityTimer.stop();

        // The outro is started before cleanAll, so the intro view is used while the service
        // locator's objects are still in place.
        _serviceLocator.getIntroView().startOutro();

        _serviceLocator.cleanAll();
    }

    /**
     * Return enabled GeoStations, leaving out finished ones that are playable only once.
     */
    @Override
    public Set<ReadonlyGeoStation> getDrawStations() {
        // Works on a copy, so removing stations never changes the model's own collection. A
        // finished station stays visible unless it is also playable only once.
        final Set<ReadonlyGeoStation> drawStations = new HashSet<ReadonlyGeoStation>(_geoModel.getStations());

        Iterator<ReadonlyGeoStation> it = drawStations.iterator();

        while (it.hasNext()) {
            ReadonlyGeoStation gs = it.next();

            if (gs.isEnabled() == false)
                it.remove();

            else if (gs.isFinished() && gs.isPlayableOnlyOnce())
                it.remove();
        }

        return drawStations;
    }

    @Override
    public Set<ReadonlyGeoStation> getDrawStationsSaichiSpecial() {
        // Filters the result of getDrawStations, so disabled or used-up stations never show up in
        // any subset.
        final Set<ReadonlyGeoStation> gssPrev = new HashSet<ReadonlyGeoStation>(getDrawStations());
        Iterator<ReadonlyGeoStation> it = gssPrev.iterator();

        while (it.hasNext()) {
            ReadonlyGeoStation gs = it.next();
            if (!gs.isSaichiSpecial())
                it.remove();
        }
        return gssPrev;
    }

    @Override
    public Set<ReadonlyGeoStation> getDrawStationsSaichiNonSpecial() {
        final Set<ReadonlyGeoStation> gssPrev = new HashSet<ReadonlyGeoStation>(getDrawStations());
        Iterator<ReadonlyGeoStation> it = gssPrev.iterator();

        while (it.hasNext()) {
            ReadonlyGeoStation gs = it.next();
            if (!gs.isSaichiNonSpecial())
                it.remove();
        }
        return gssPrev;
    }

    @Override
    public Set<ReadonlyGeoStation> getDrawStationsKisster() {
        final Set<ReadonlyGeoStation> gssPrev = new HashSet<ReadonlyGeoStation>(getDrawStations());
        Iterator<ReadonlyGeoStation> it = gssPrev.iterator();

        while (it.hasNext()) {
            ReadonlyGeoStation gs = it.next();
            // Keeps Kisster or Eva stations only within range of the current position; with the
            // limit at 100.0, a station at 80 stays and one at 150 is dropped. This relies on
            // updateLocation having set a current position.
            if (!gs.isKisster() && !gs.isEva()) {
                it.remove();
            } else if (gs.getPos().distanceTo(_geoModel.getCurrentLatLng()) > MAX_KISSTER_DISPLAY_DISTANCE) {
                it.remove();
            }
        }
        return gssPrev;
    }

    @Override
    public void debugCrash() {
        // Throws on every call, and nothing in this class catches it, so it reaches the caller.
        throw new RuntimeException("Debug crash.");
    }
}
