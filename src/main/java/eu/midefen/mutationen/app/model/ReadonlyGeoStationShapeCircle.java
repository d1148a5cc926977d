/*
 * Circular area with a fixed radius and a center that setPosition can move. Containment compares
 * the distance from the center against the radius.
 */
package eu.midefen.mutationen.app.model;

public class ReadonlyGeoStationShapeCircle implements ReadonlyGeoStationShape
{
	private ReadonlyLatLng _latLng;
	private final double _radius;

	public ReadonlyGeoStationShapeCircle(ReadonlyLatLng latLng, double radius)
	{
		_latLng = latLng;
		_radius = radius;
	}
	
	public final void setPosition(ReadonlyLatLng latLng)
	{
		_latLng = latLng;
	}

	@Override
	public final ReadonlyLatLng getPosition()
	{
		return _latLng; 
	}
	
	@Override
	public final double getDebugRadius()
	{
		return _radius; 
	}
	
	@Override
	public final boolean isInside(ReadonlyLatLng latLng)
	{
		final double dist = _latLng.distanceTo(latLng);
		// Strict comparison: a point at exactly the radius counts as outside.
		return dist < _radius;
	}
}
