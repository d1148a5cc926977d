/*
 * Immutable message that a position has entered one atmo layer of a station. Each subclass fixes
 * the layer index, so getServiceIndex returns 2 for an EnteredAtmo2Event.
 */
package eu.midefen.mutationen.app.events;

import eu.midefen.mutationen.app.model.ReadonlyGeoStation;

public class EnteredAtmoEvent {
    private final ReadonlyGeoStation _geostation;
    private final int _serviceIndex;

    public final ReadonlyGeoStation getStation() {
        return _geostation;
    }

    public final int getServiceIndex() {
        return _serviceIndex;
    }

    public EnteredAtmoEvent(int serviceIndex, ReadonlyGeoStation geostation) {
        _geostation = geostation;
        _serviceIndex = serviceIndex;
    }
}
