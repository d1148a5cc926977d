/*
 * Read-only geographic point offering decimal and E6 integer coordinates, accuracy, and distance,
 * bearing and destination calculations.
 */
package eu.midefen.mutationen.app.model;

public interface ReadonlyLatLng
{
	double getLatitude();
	int getLatitudeE6();
	double getLongitude();
	int getLongitudeE6();
	double getAccuracy();
	double distanceTo(ReadonlyLatLng end);
	double getBearingTo(ReadonlyLatLng end); // in degrees
	ReadonlyLatLng getDestination(double bearing, double distance); // bearing in degrees
}
