package eu.midefen.mutationen.app.model;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * latitude/longitude position with extra utilities
 * 
 */
public class LatLng implements ReadonlyLatLng, Serializable {
	private static final long serialVersionUID = -1064308667422633747L;

	/**
	 * OKDELTA bounds how far rounding may push the acos argument in distanceTo above 1.
	 */
	private static final double 
	HALF_CIRCLE_DEG 				= 180.0,		  		 	// 180 degree in a half circle
	DEGREES2MICRODEGREES 			= 1e6,   					// microdegrees in a degree
	DEG2RAD 						= Math.PI/HALF_CIRCLE_DEG,  // factor: degrees to radian.
	RAD2DEG 						= HALF_CIRCLE_DEG/Math.PI,	
	OKDELTA 						= 1e-3; // allowable error from 1 in floating point numbers 




	private double _lat, _lng;
	/**
	 * Accuracy is carried by copies but ignored by equals and hashCode.
	 */
	private double _accuracy = 0;	


	public LatLng(double latitude, double longitude, double accuracy) {
		this._lat = latitude;
		this._lng = longitude;
		this._accuracy = accuracy;

	}


	public LatLng(double latitude, double longitude) {
		this(latitude, longitude, 0);
	}


	/** copy constructor */
	public LatLng(LatLng pos) {
		this(pos._lat, pos._lng, pos._accuracy);
	}


	@Override
	public final double getLatitude() {
		return this._lat;
	}


	@Override
	public final double getLongitude() {
		return this._lng;
	}


	@Override
	public final double getAccuracy() {
		return this._accuracy;
	}


	public final void setLatitude(double latitude) {
		this._lat = latitude;
	}


	public final void setLongitude(double longitude) {
		this._lng = longitude;

	}


	private static final double EARTH_RADIUS = 6372795;

	/**   								
	 * Berechnet den orthodromischen Abstand zwischen zwei Punkten auf der Erde
	 * in Metern
	 * @param toLatLng
	 * @return 
	 **/
	//TODO check COMPLETELY
	@Override
	public final double distanceTo(ReadonlyLatLng toLatLng) {

		// Spherical law of cosines: x+y reduces to cos(lat1)cos(lat2)cos(lon2-lon1). The result is
		// in metres.
		double lati1 = this.getLatitude()*DEG2RAD,
				lont1 = this.getLongitude()*DEG2RAD,
				lati2 = toLatLng.getLatitude()*DEG2RAD,
				lont2 = toLatLng.getLongitude()*DEG2RAD;

		double x =  Math.cos(lati1) * Math.cos(lont1) * Math.cos(lati2) *  Math.cos(lont2);
		double y =  Math.cos(lati1) * Math.sin(lont1) * Math.cos(lati2) * Math.sin(lont2);
		double z =  Math.sin(lati1) * Math.sin(lati2);


		// For nearly identical points rounding can push the sum just above 1, where acos returns
		// NaN; that case is forced to 0.
		double tt = Math.acos(x+y+z);
		if (x+y+z > 1) {
			assert (x+y+z-1) < OKDELTA; //calculation error
			tt = 0;
		}
		return (tt *  EARTH_RADIUS);
	}




	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();

		double latitude = getLatitude();
		double longitude = getLongitude();

		builder.append(latitude);
		builder.append(", ");
		builder.append(longitude);
		
		return builder.toString();
	}



	// Expects a bearing in degrees (0-360).
	@Override
	public final LatLng getDestination(double bearing, double distance) {

		/*
		 * myLat, myLon, which falls on the great circle of initial bearing "bearing" at distance "dist" from point lat1/lon1 on a sphere of radius EARTH_RADIUS.
		 */

		double lat1 = _lat * DEG2RAD;
		double lon1 = _lng * DEG2RAD;
		double rb = bearing * DEG2RAD;
		// Angular distance in radians; e.g. 6372.795 m gives 0.001.
		double disdivrad = distance / EARTH_RADIUS;

		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(disdivrad) + Math.cos(lat1) * Math.sin(disdivrad) * Math.cos(rb));

		double lon2 = lon1 + Math.atan2(Math.sin(rb) * Math.sin(disdivrad)
				* Math.cos(lat1), Math.cos(disdivrad) - Math.sin(lat1)
				* Math.sin(lat2));

		// Longitude is not normalised and can fall outside -180 to 180.
		return new LatLng(lat2 * RAD2DEG, lon2 * RAD2DEG);
	}

	/**
	 * Get the bearing (angle) towards another location
	 * @param destination destination location
	 * @return the bearing in degrees
	 */
	@Override
	public final double getBearingTo(ReadonlyLatLng destination) {
		double lat1 = _lat * DEG2RAD, 
				lat2 = destination.getLatitude() * DEG2RAD, 
				deltaLng = (destination.getLongitude() - _lng) * DEG2RAD;

		double y = Math.sin(deltaLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) -
				Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLng);

		// atan2 gives -180 to 180, not 0 to 360; e.g. due west is -90. The sine and cosine in
		// getDestination treat both forms alike.
		double bearing = Math.atan2(y, x) * RAD2DEG;

		return bearing;
	}


	@Override
	public final int getLatitudeE6() {
		// The cast truncates toward zero: 52.1234567 becomes 52123456.
		return (int)(getLatitude() * DEGREES2MICRODEGREES);
	}



	@Override
	public final int getLongitudeE6() {
		return (int)(getLongitude() * DEGREES2MICRODEGREES);
	}



	@Override
	public final boolean equals(Object obj) {
		boolean result = false;
		// Requires an exact class match, so a subclass instance is never equal to a LatLng.
		if ((obj != null) && (getClass() == obj.getClass()))
		{
			LatLng other = (LatLng) obj;

			// Guava boxes the doubles, so NaN equals NaN and 0.0 differs from -0.0, consistent
			// with hashCode.
			result = Objects.equal(this._lat, other._lat) &&
					Objects.equal(this._lng, other._lng);
		}
		return result;
	}


	@Override
	public final int hashCode() {
		return Objects.hashCode(this._lat, this._lng);
	}

}
