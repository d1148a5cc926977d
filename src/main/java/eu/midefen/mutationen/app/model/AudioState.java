/*
 * Records which station currently holds each of the four audio layers in one array. The named
 * accessors for main and the three atmos use the same slots as getLayerStation and
 * setLayerStation. Slots start as null, meaning no station holds that layer. The getters return
 * GeoStation, which narrows the ReadonlyGeoStation that the interface declares.
 */
package eu.midefen.mutationen.app.model;

// one station per layer: [0]=main, [1]=atmo1, [2]=atmo2, [3]=atmo3
public final class AudioState implements ReadonlyAudioState {

    private final GeoStation[] _layerStation = new GeoStation[AUDIO_STATE_COUNT];


    @Override
    public GeoStation getCurrentStarted() {
        return _layerStation[AUDIO_MAIN];
    }


    public void setCurrentStarted(GeoStation currentStarted) {

        _layerStation[AUDIO_MAIN] = currentStarted;
    }


    @Override
    public GeoStation getCurrentAtmo1() {
        return _layerStation[AUDIO_ATMO_1];
    }


    public void setCurrentAtmo1(GeoStation currentAtmo1) {

        _layerStation[AUDIO_ATMO_1] = currentAtmo1;
    }


    @Override
    public GeoStation getCurrentAtmo2() {
        return _layerStation[AUDIO_ATMO_2];
    }


    public void setCurrentAtmo2(GeoStation currentAtmo2) {

        _layerStation[AUDIO_ATMO_2] = currentAtmo2;
    }

    @Override
    public GeoStation getCurrentAtmo3() {
        return _layerStation[AUDIO_ATMO_3];
    }


    public void setCurrentAtmo3(GeoStation currentAtmo3) {

        _layerStation[AUDIO_ATMO_3] = currentAtmo3;
    }


    /**
     * The bounds are checked only when Java assertions are enabled. Without them, an index outside
     * 0..3 fails with ArrayIndexOutOfBoundsException.
     */
    @Override
    public GeoStation getLayerStation(int serviceIndex) {
        assertServiceIdxWithinBounds(serviceIndex);
        return _layerStation[serviceIndex];
    }


    /**
     * Writes the same slot that the named setter for that layer writes. For example, index 1
     * replaces the station that getCurrentAtmo1 returns.
     */
    public void setLayerStation(int serviceIndex, GeoStation station) {
        _layerStation[serviceIndex] = station;
    }


    /**
     * Accepts 0 to 3: AUDIO_NONE is -1 and AUDIO_STATE_COUNT is 4, so index 3 passes, while -1 or
     * 4 trips an assertion.
     */
    @Override
    public void assertServiceIdxWithinBounds(int serviceIdx) {
        assert (serviceIdx > AUDIO_NONE);
        assert (serviceIdx < ReadonlyAudioState.AUDIO_STATE_COUNT);
    }

}
