/*
 * Immutable message that carries the read-only view of a station a position has hit. Unlike the
 * atmo events, it holds no layer index.
 */
package eu.midefen.mutationen.app.events;

import eu.midefen.mutationen.app.model.ReadonlyGeoStation;

public class HitStationEvent {
    private final ReadonlyGeoStation _geostation;

    public final ReadonlyGeoStation getStation() {
        return _geostation;
    }


    public HitStationEvent(ReadonlyGeoStation geostation) {
        _geostation = geostation;
    }

}
