package eu.midefen.mutationen.app.apis;

import eu.midefen.mutationen.app.model.ReadonlyGeoModel;
import eu.midefen.mutationen.app.model.ReadonlyLatLng;

/**
 * Square search box of sidelength metres centred on a position, as the OSM XAPI bbox predicate
 * wants it.
 */
public class OsmXapiBbox {

    private final double _west, _south, _east, _north;

    public OsmXapiBbox(ReadonlyLatLng center, double sidelength) {
        final double half = sidelength / 2;
        _north = center.getDestination(ReadonlyGeoModel.BEARING_N, half).getLatitude();
        _south = center.getDestination(ReadonlyGeoModel.BEARING_S, half).getLatitude();
        _east = center.getDestination(ReadonlyGeoModel.BEARING_E, half).getLongitude();
        _west = center.getDestination(ReadonlyGeoModel.BEARING_W, half).getLongitude();
    }

    /**
     * The bbox text "west,south,east,north" in degrees.
     */
    @Override
    public final String toString() {
        return _west + "," + _south + "," + _east + "," + _north;
    }
}
