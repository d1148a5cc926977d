/*
 * Immutable message that a position has left one atmo layer of a station. Each subclass fixes the
 * layer index, so getServiceIndex returns 3 for an ExitedAtmo3Event.
 */
package eu.midefen.mutationen.app.events;

import eu.midefen.mutationen.app.model.ReadonlyGeoStation;

public class ExitedAtmoEvent {
    private final int _serviceIndex;
    private final ReadonlyGeoStation _geostation;

    public final ReadonlyGeoStation getStation() {
        return _geostation;
    }

    public final int getServiceIndex() {
        return _serviceIndex;
    }

    public ExitedAtmoEvent(int serviceIdx, ReadonlyGeoStation geostation) {
        _serviceIndex = serviceIdx;
        _geostation = geostation;
    }
}
