/*
 * Read-only contract for a geographic area: center position, a radius for drawing, and a test for
 * whether a point lies inside.
 */
package eu.midefen.mutationen.app.model;

public interface ReadonlyGeoStationShape
{
	public abstract ReadonlyLatLng getPosition();
	public abstract double getDebugRadius();
	public abstract boolean isInside(ReadonlyLatLng latLng);
}
