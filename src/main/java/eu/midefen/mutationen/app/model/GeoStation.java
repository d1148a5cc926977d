/*
 * Holds one station's geometry and playback data: a shape per audio layer, an audio file per
 * layer, started and finished flags, and the Scene chosen for it. Position tests go to the shape
 * of the layer concerned, and a missing atmo shape counts as neither entered nor left. setScene
 * picks a Scene from the model repository that matches the type code and stores its file in the
 * main slot. setAtmos fills the atmo file slots from the type and the story progress. Until both
 * have run, getLayerFile returns null for those layers.
 */
package eu.midefen.mutationen.app.model;

import com.google.common.base.Objects;

/**
 * Geographic station with a main shape and up to three atmo shapes
 *
 */
public class GeoStation implements ReadonlyGeoStation {


    /**
     * Type codes compared by the is* checks. setScene maps each code to its scene repository, and
     * setAtmos maps it to its atmo files.
     */
    public final static int TYPE_SAICHI = 0;
    public final static int TYPE_KISSTER = 1;
    public final static int TYPE_EVA = 2;
    public final static int TYPE_SAICHI_BONUS = 3;
    public final static int TYPE_KISSTER_BONUS = 4;
    public final static int TYPE_EVA_BONUS = 5;


    /**
     * Indexed by the layer constants 0..3, and an atmo slot may be null. getPos, isInsideStation
     * and getDistance read the main slot without a null check, so every station needs a main
     * shape.
     */
    private final ReadonlyGeoStationShape[] _shapes = new ReadonlyGeoStationShape[ReadonlyAudioState.AUDIO_STATE_COUNT];
    private final String _name;
    private final boolean _enabled;
    /**
     * The constructor always sets this to true.
     */
    private final boolean _playableOnlyOnce;
    private final int _type;
    /**
     * Passed only to the Saichi repository when a scene is chosen, and shown in toString.
     */
    private final String _specialLocation;

    private boolean _finished = false;
    private boolean _started = false;
    /**
     * Per-layer file names: setScene writes slot 0 and setAtmos writes slots 1 to 3.
     */
    private final String[] _files = new String[ReadonlyAudioState.AUDIO_STATE_COUNT];


    /**
     * Stays null until setScene runs, and also when the repository returns no scene.
     */
    private Scene _scene;


    /**
     * Progress thresholds for the Eva atmo file, checked from the highest down. Progress 80 fails
     * 90, passes 75 and gets the second file.
     */
    private final static int STORY_PROGRESS_EVA_ATMO_SCHNELL = 40;
    private final static int STORY_PROGRESS_EVA_ATMO_WALD = 75;
    private final static int STORY_PROGRESS_EVA_ATMO_WALD2 = 90;


    /**
     * The shapes must be given in layer order main, atmo1, atmo2, atmo3. The type must be one of
     * the TYPE_ codes.
     */
    public GeoStation(String name, ReadonlyGeoStationShape stationShape, ReadonlyGeoStationShape atmoShape1, ReadonlyGeoStationShape atmoShape2, ReadonlyGeoStationShape atmoShape3, boolean enabled, int type, String specialLocation) {

        this._name = name;
        this._shapes[ReadonlyAudioState.AUDIO_MAIN] = stationShape;
        this._shapes[ReadonlyAudioState.AUDIO_ATMO_1] = atmoShape1;
        this._shapes[ReadonlyAudioState.AUDIO_ATMO_2] = atmoShape2;
        this._shapes[ReadonlyAudioState.AUDIO_ATMO_3] = atmoShape3;
        this._enabled = enabled;
        _started = false;
        _finished = false;
        this._playableOnlyOnce = true;
        this._type = type;
        this._specialLocation = specialLocation;

    }


    @Override
    public final boolean isSaichi() {
        return (_type == TYPE_SAICHI);
    }

    @Override
    public final boolean isSaichiBonus() {
        return (_type == TYPE_SAICHI_BONUS);
    }

    @Override
    public final boolean isKisster() {
        return (_type == TYPE_KISSTER);
    }

    @Override
    public final boolean isKissterBonus() {
        return (_type == TYPE_KISSTER_BONUS);
    }

    @Override
    public final boolean isEva() {
        return (_type == TYPE_EVA);
    }

    @Override
    public final boolean isEvaBonus() {
        return (_type == TYPE_EVA_BONUS);
    }

    /**
     * Has no bounds check: an index outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public final String getLayerFile(int serviceIdx) {
        return _files[serviceIdx];
    }

    @Override
    public final ReadonlyLatLng getPos() {
        return _shapes[ReadonlyAudioState.AUDIO_MAIN].getPosition();
    }

    @Override
    public final boolean isEnabled() {
        return _enabled;
    }

    @Override
    public final boolean isPlayableOnlyOnce() {
        return _playableOnlyOnce;
    }

    @Override
    public final boolean isStarted() {
        return _started;
    }

    // TODO make protected
    public final void setStarted(boolean started) {
        this._started = started;
    }


    @Override
    public final boolean isFinished() {
        return _finished;
    }

    // TODO make protected
    public final void setFinished(boolean finished) {

        this._finished = finished;
    }


    @Override
    public final int getAtmoRadius3() {
        return getShapeDebugRadius(this._shapes[ReadonlyAudioState.AUDIO_ATMO_3]);
    }


    @Override
    public final boolean hasLeftAtmo3(ReadonlyLatLng latlng) {
        return hasLeft(latlng, _shapes[ReadonlyAudioState.AUDIO_ATMO_3]);
    }

    @Override
    public final boolean hasEnteredAtmo3(ReadonlyLatLng latLng) {
        return hasEntered(latLng, _shapes[ReadonlyAudioState.AUDIO_ATMO_3]);
    }


    @Override
    public final int getAtmoRadius2() {
        return getShapeDebugRadius(this._shapes[ReadonlyAudioState.AUDIO_ATMO_2]);
    }


    @Override
    public final boolean hasLeftAtmo2(ReadonlyLatLng latlng) {
        return hasLeft(latlng, _shapes[ReadonlyAudioState.AUDIO_ATMO_2]);
    }

    @Override
    public final boolean hasEnteredAtmo2(ReadonlyLatLng latLng) {
        return hasEntered(latLng, _shapes[ReadonlyAudioState.AUDIO_ATMO_2]);
    }


    @Override
    public final int getAtmoRadius1() {
        return getShapeDebugRadius(this._shapes[ReadonlyAudioState.AUDIO_ATMO_1]);
    }


    // TODO optimize storing the int in the objects
    private int getShapeDebugRadius(ReadonlyGeoStationShape shape) {

        return (shape == null ? 0 : (int) shape.getDebugRadius());
    }


    @Override
    public final boolean hasLeftAtmo1(ReadonlyLatLng latlng) {
        return hasLeft(latlng, _shapes[ReadonlyAudioState.AUDIO_ATMO_1]);
    }


    @Override
    public final boolean hasEnteredAtmo1(ReadonlyLatLng latlng) {
        return hasEntered(latlng, _shapes[ReadonlyAudioState.AUDIO_ATMO_1]);
    }

    @Override
    public final int getDebugStationRadius() {
        return getShapeDebugRadius(this._shapes[ReadonlyAudioState.AUDIO_MAIN]);
    }


    @Override
    public final boolean isInsideStation(ReadonlyLatLng latlng) {
        return _shapes[ReadonlyAudioState.AUDIO_MAIN].isInside(latlng);
    }


    @Override
    public final double getDistance(ReadonlyLatLng latlng) {

        return _shapes[ReadonlyAudioState.AUDIO_MAIN].getPosition().distanceTo(latlng);
    }


    /**
     * A null shape gives false here and in hasLeft as well, so the two are not each other's
     * negation for a layer without a shape.
     */
    private boolean hasEntered(ReadonlyLatLng latlng, ReadonlyGeoStationShape shape) {
        return (shape == null ? false : shape.isInside(latlng));
    }

    private boolean hasLeft(ReadonlyLatLng latlng, ReadonlyGeoStationShape shape) {
        return (shape == null ? false : (!shape.isInside(latlng)));
    }

    /**
     * Index-based form of hasLeftAtmo1..3: for example, index 2 tests the same shape as
     * hasLeftAtmo2.
     */
    @Override
    public final boolean hasLeftLayer(int serviceIdx, ReadonlyLatLng latlng) {
        return hasLeft(latlng, _shapes[serviceIdx]);
    }

    @Override
    public final boolean hasEnteredLayer(int serviceIdx, ReadonlyLatLng latlng) {
        return hasEntered(latlng, _shapes[serviceIdx]);
    }

    @Override
    public final ReadonlyGeoStationShape getShape() {
        return _shapes[ReadonlyAudioState.AUDIO_MAIN];
    }


    /**
     * Depends on the shape only, so a layer can report true while setAtmos has left its file null.
     */
    @Override
    public final boolean hasAudioLayer(int serviceIdx) {
        return _shapes[serviceIdx] != null;
    }


    /**
     * Reads the flag that setOnSpecialLocation sets, not the _specialLocation string.
     */
    @Override
    public final boolean isSaichiSpecial() {
        return isSaichi() && isOnSpecialLocation();
    }

    @Override
    public final boolean isSaichiNonSpecial() {
        return isSaichi() && !isOnSpecialLocation();
    }

    /**
     * Starts false and changes only through setOnSpecialLocation.
     */
    private boolean _onSpecialLocation = false;


    public final void setOnSpecialLocation(boolean value) {
        _onSpecialLocation = value;
    }

    public final boolean isOnSpecialLocation() {
        return _onSpecialLocation;
    }

    @Override
    public final String getName() {
        return _name;
    }


    // Overrides
    @Override
    public final String toString() {
        return Objects.toStringHelper(this)
                .add("type", _type)
                .add("name", _name)
                .add("specialLocation", _specialLocation)
                .toString();
    }


    /**
     * Without a scene this yields false and getStoryProgress yields 0.
     */
    public final boolean isStoryProgressing() {
        return _scene == null ? false : _scene.isStoryProgressing();
    }

    public final int getStoryProgress() {
        return _scene == null ? 0 : _scene.getStoryProgress();
    }

    /**
     * Types are tested in a fixed order. Saichi is the final else, so TYPE_SAICHI and any unknown
     * code use the Saichi repository with _specialLocation. When no scene is found, the fallback
     * file depends on the code: types 0 to 2 get the first path, and every other code gets the
     * second.
     */
    public final void setScene(int currentProgress, GeoModel geomodel) {
        if (isKisster())
            _scene = geomodel.getSceneRepositoryKisster().getNextScene(currentProgress);
        else if (isEva())
            _scene = geomodel.getSceneRepositoryEva().getNextScene(currentProgress);
        else if (isEvaBonus())
            _scene = geomodel.getSceneRepositoryEvaBonus().getNextScene(currentProgress);
        else if (isKissterBonus())
            _scene = geomodel.getSceneRepositoryKissterBonus().getNextScene(currentProgress);
        else if (isSaichiBonus())
            _scene = geomodel.getSceneRepositorySaichiBonus().getNextScene(currentProgress);
        else
            _scene = geomodel.getSceneRepositorySaichi().getNextScene(currentProgress, _specialLocation);


        if (_scene != null)
            _files[ReadonlyAudioState.AUDIO_MAIN] = _scene.getFilename();
        else
            // fallback to default file
            _files[ReadonlyAudioState.AUDIO_MAIN] = (this._type == GeoStation.TYPE_SAICHI || this._type == GeoStation.TYPE_KISSTER || this._type == GeoStation.TYPE_EVA) ?
                    "core/saichi-vs-kisster/85_P4_A_Saichiapp_31.mp3" : "bonus/kisster/00_P5_C_Kisster_31.mp3";
    }


    /**
     * Each branch writes all three atmo slots, so a second call clears files left by the first.
     * Kisster types fill only atmo1, Eva types only atmo2 and all others only atmo3. For Eva,
     * progress 40 passes the 40 threshold, while 39 falls to the last file.
     */
    public final void setAtmos(int currentProgress) {
        if (isKisster() || isKissterBonus()) {
            _files[ReadonlyAudioState.AUDIO_ATMO_1] = "atmo/Atmo_Kisster.mp3";
            _files[ReadonlyAudioState.AUDIO_ATMO_2] = null;
            _files[ReadonlyAudioState.AUDIO_ATMO_3] = null;
        } else if (isEva() || isEvaBonus()) {
            _files[ReadonlyAudioState.AUDIO_ATMO_1] = null;
            String atmoFile;
            if (currentProgress >= STORY_PROGRESS_EVA_ATMO_WALD2) {
                atmoFile = "atmo/Atmo_wald_2.mp3";
            } else if (currentProgress >= STORY_PROGRESS_EVA_ATMO_WALD) {
                atmoFile = "atmo/Atmo_Laufen_wald.mp3";
            } else if (currentProgress >= STORY_PROGRESS_EVA_ATMO_SCHNELL) {
                atmoFile = "atmo/Atmo_Laufen_schnell.mp3";
            } else {
                atmoFile = "atmo/Atmo_Laufen_stadt.mp3";
            }
            _files[ReadonlyAudioState.AUDIO_ATMO_2] = atmoFile;
            _files[ReadonlyAudioState.AUDIO_ATMO_3] = null;
        } else {
            _files[ReadonlyAudioState.AUDIO_ATMO_1] = null;
            _files[ReadonlyAudioState.AUDIO_ATMO_2] = null;
            _files[ReadonlyAudioState.AUDIO_ATMO_3] = "atmo/Atmo_saichi.mp3";
        }
    }
}
