/*
 * Read-only view of the geo model: the debug flags, the initialization state and messages, the
 * start and current positions, and the set of stations.
 */
package eu.midefen.mutationen.app.model;

import java.util.Set;

public interface ReadonlyGeoModel {

    /**
     * Compass bearings in degrees clockwise from north. The derived ones add offsets to BEARING_N:
     * 0 + 225 gives 225 for southwest.
     */
    final static double
            BEARING_N = 0,
            BEARING_NE = 45,
            BEARING_E = 90,
            BEARING_SW = BEARING_N + 225,
            BEARING_S = BEARING_N + 180,
            BEARING_W = BEARING_N + 270;


    boolean getDebugControl();

    boolean getDebugVisual();

    boolean isInitializing();


    Set<ReadonlyGeoStation> getStations();

    ReadonlyLatLng getCurrentLatLng();

    String getInitStateMessage();

    String getBadGPSText();

    ReadonlyLatLng getStartLatLng();
}
