/*
 * Axis-aligned latitude/longitude rectangle held as two corners, with a circumscribing circle
 * derived once in the constructor. isInside tests plain coordinate bounds, while getPosition and
 * getDebugRadius expose the derived circle. The corner getters feed getEdges, which builds a
 * closed outline, and expand returns a new, larger box rather than changing this one.
 */
package eu.midefen.mutationen.app.model;

import com.google.common.base.Objects;

import java.util.Vector;

public class ReadonlyGeoStationShapeBox implements ReadonlyGeoStationShape
{
	private final ReadonlyLatLng _northEast;
	private final ReadonlyLatLng _southWest;
	private final ReadonlyLatLng _center;
	private final double _radius;
	
	public ReadonlyGeoStationShapeBox(ReadonlyLatLng northEast, ReadonlyLatLng southWest)
	{
		_northEast = northEast;
		_southWest = southWest;
		
		// Center is the midpoint of each coordinate, e.g. southWest (10, 20) and northEast (12,
		// 24) give diffs 2 and 4 and center (11, 22).
		double diffLat = northEast.getLatitude() - southWest.getLatitude();
		double diffLng = northEast.getLongitude() - southWest.getLongitude();
		
		double centerLat = southWest.getLatitude() + (diffLat / 2.0);
		double centerLng = southWest.getLongitude() + (diffLng / 2.0);
		_center = new LatLng(centerLat, centerLng); 
		
		// Distance from center to a corner reaches every corner of the box, so a circle with this
		// radius encloses the whole rectangle.
		_radius = _center.distanceTo(_northEast); // make station around center and cover the whole box
	}
	
	@Override
	public final ReadonlyLatLng getPosition()
	{
		return _center; 
	}
	
	@Override
	public final double getDebugRadius()
	{
		return _radius;
	}
	
	@Override
	public final boolean isInside(ReadonlyLatLng latLng)
	{
		double tLat = latLng.getLatitude();
		double tLng = latLng.getLongitude();
		
		// Bounds are inclusive: a point exactly on an edge or corner is inside, and only a
		// coordinate strictly beyond a bound rejects it.
		boolean isInside = true;
		if (tLat > _northEast.getLatitude())
			isInside = false;
		else if (tLat < _southWest.getLatitude())
			isInside = false;
		else if (tLng > _northEast.getLongitude())
			isInside = false;
		else if (tLng < _southWest.getLongitude())
			isInside = false;
		
		 return isInside;
	}
	
	public final ReadonlyLatLng getSouthWest()
	{
		return _southWest;
	}
	
	public final ReadonlyLatLng getNorthEast()
	{
		return _northEast;
	}
	
	/**
	 * Mixed corners are not stored; each call builds a new LatLng from the stored corners'
	 * coordinates.
	 */
	public final ReadonlyLatLng getSouthEast()
	{
		return new LatLng(_southWest.getLatitude(), _northEast.getLongitude());
	}
	
	public final ReadonlyLatLng getNorthWest()
	{
		return new LatLng(_northEast.getLatitude(), _southWest.getLongitude());
	}
	
	/**
	 * Directed segment between two corners; as a non-static inner class each instance also holds
	 * its enclosing box.
	 */
	public class ShapeEdge
	{
		private final ReadonlyLatLng _from;
		private final ReadonlyLatLng _to;
		
		public ShapeEdge(ReadonlyLatLng from, ReadonlyLatLng to)
		{
			_from = from;
			_to = to;
		}
		
		public final ReadonlyLatLng getFrom()
		{
			return _from;
		}
		
		public final ReadonlyLatLng getTo()
		{
			return _to;
		}
	}
	
	public final Vector<ShapeEdge> getEdges()
	{
		// Edges run NE, SE, SW, NW and back to NE, so each edge ends where the next begins, and
		// the four form a closed loop.
		Vector<ShapeEdge> edges = new Vector<ShapeEdge>();
		edges.add(new ShapeEdge(getNorthEast(), getSouthEast()));
		edges.add(new ShapeEdge(getSouthEast(), getSouthWest()));
		edges.add(new ShapeEdge(getSouthWest(), getNorthWest()));
		edges.add(new ShapeEdge(getNorthWest(), getNorthEast()));
		return edges;
	}
	
	public final ReadonlyGeoStationShapeBox expand(double width)
	{

		// Moving a corner by width on both axes is the diagonal of a width-by-width square, e.g.
		// width 10 gives sqrt(200), about 14.14.
		double distanceBetweenOldAndNewCorner = Math.sqrt(Math.pow(width, 2) + Math.pow(width, 2));
		ReadonlyLatLng northEast = _northEast.getDestination(ReadonlyGeoModel.BEARING_NE, distanceBetweenOldAndNewCorner);
		ReadonlyLatLng southWest = _southWest.getDestination(ReadonlyGeoModel.BEARING_SW, distanceBetweenOldAndNewCorner);
		
		return new ReadonlyGeoStationShapeBox(northEast, southWest);
	}
	
	@Override
	public final String toString()
	{
		return Objects.toStringHelper(getClass()).add("northEast", _northEast).add("southWest", _southWest).toString();
	}
	
}
