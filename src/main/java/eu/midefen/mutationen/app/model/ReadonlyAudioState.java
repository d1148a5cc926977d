package eu.midefen.mutationen.app.model;

/**
 * Readonly interface to access audio state object
 *
 */
public interface ReadonlyAudioState {

    /**
     * Layer indexes. All per-layer arrays here and in AudioState and GeoStation have
     * AUDIO_STATE_COUNT entries in this order.
     */
    final static int
            AUDIO_NONE = -1,
            AUDIO_MAIN = 0,
            AUDIO_ATMO_1 = 1,
            AUDIO_ATMO_2 = 2,
            AUDIO_ATMO_3 = 3,
            AUDIO_STATE_COUNT = 4;


    // indexed by layer: main, atmo1, atmo2, atmo3
    final static boolean[] ATMO_LOOP = {false, true, true, true};


    /**
     * Index 0, the main layer, never loops or fades; only the atmo layers do.
     */
    final static boolean[] ATMO_FADE_IN = {false, true, true, true};


    final static boolean[] ATMO_FADE_OUT = {false, true, true, true};


    // with own main audio volume
    final static float[] LAYER_VOLUMES = {1f, 0.8f, 0.7f, 0.6f};

    // when no main audio file
    final static float[] LAYER_VOLUMES_WITH_MAIN = {1f, 0f, 0f, 0f};

    final static int ATMO_FADE_IN_TIME = 6;
    final static int ATMO_FADE_OUT_TIME = 2;


    public ReadonlyGeoStation getCurrentStarted();


    public ReadonlyGeoStation getCurrentAtmo1();

    public ReadonlyGeoStation getCurrentAtmo2();

    public ReadonlyGeoStation getCurrentAtmo3();


    public ReadonlyGeoStation getLayerStation(int serviceIndex);

    public void assertServiceIdxWithinBounds(int serviceIdx);
}
