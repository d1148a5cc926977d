/*
 * Holds a name and a fixed shape together with the lowest story progress at which the location
 * applies, plus a station that can be attached after construction.
 */
package eu.midefen.mutationen.app.model;

/**
 * Named geolocation with a shape, an optional station
 * and the minimum story progress it needs.
 */
public class SpecialLocation {

	private final ReadonlyGeoStationShape _shape;
	private final String _name;
	private final int _minStoryProgress;

	/**
	 * The only field that can change; it stays null until setStation is called.
	 */
	private GeoStation _geoStation;

	public SpecialLocation(String name, ReadonlyGeoStationShape geoStationShape, int minStoryProgress) {
		_name = name;
		_shape = geoStationShape;
		_minStoryProgress = minStoryProgress;
	}

	public final void setStation(GeoStation geostation) {
		_geoStation = geostation;
	}

	public final GeoStation getStation() {
		return _geoStation;
	}

	/**
	 * The position is read from the shape on every call rather than stored separately.
	 */
	public final ReadonlyLatLng getPos() {
		return _shape.getPosition();
	}

	public final ReadonlyGeoStationShape getShape() {
		return _shape;
	}

	public final String getName() {
		return _name;
	}

	public final int getMinStoryProgress() {
		return _minStoryProgress;
	}

}
