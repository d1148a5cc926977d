/*
 * Writable side of the geo model. On top of the read-only view it adds setup, position updates,
 * checks for main audio and for entering or leaving atmo layers, and one scene repository per
 * station type. GeoStation.setScene calls these repository getters to choose a station's next
 * scene from the current progress.
 */
package eu.midefen.mutationen.app.model;

public interface GeoModel extends ReadonlyGeoModel {
    /**
     * The same value that LatLng uses as the sphere radius when it computes distances in metres.
     */
    final static double EARTH_RADIUS = 6372795.0;
    final static int ENTER_EXIT_STATION_MARGIN = 3;


    void init();

    void setStartLatLng(ReadonlyLatLng latLng);

    void setCurrentLatLng(ReadonlyLatLng latLng);

    void setDebugControl(boolean debugControl);

    void setDebugSynchronous(boolean value);

    void checkStationsMainAudio();

    void checkEnterAtmos();


    void checkExitAtmos();

    ReadonlyLatLng getDebugStationPosByName(String name);

    boolean hasEnded();

    GeoStation getDebugStationByName(String geostationName);

    int getCurrentStoryProgress();

    SceneRepository getSceneRepositorySaichi();

    SceneRepository getSceneRepositoryEva();

    SceneRepository getSceneRepositorySaichiBonus();

    SceneRepository getSceneRepositoryEvaBonus();

    SceneRepository getSceneRepositoryKisster();

    SceneRepository getSceneRepositoryKissterBonus();


    void onFinished(GeoStation geoStation);


    /**
     * A compile-time constant, so any code guarded by it is left out when it stays false.
     */
    final static boolean DEBUG_ENTER_EXIT = false;
}
