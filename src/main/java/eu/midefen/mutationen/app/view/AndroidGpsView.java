package eu.midefen.mutationen.app.view;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import eu.midefen.mutationen.app.presenter.Presenter;

/**
 * receives location updates on the given looper and forwards them to the presenter. 
 */
public class AndroidGpsView implements GpsView, LocationListener 
{
    private static final String T = "AndroidGpsView";

    /**
     * Fixes less accurate than 70 m are reported as low precision instead of as a location.
     * Exactly 70 still counts.
     */
    private static final float MAX_ALERT_ACCURACY = 70f;

	private final LocationManager _locationManager;

	private Presenter _presenter;
	private final Looper _looper;

	// we wish new location every 10sec or moved 2 meter
	private static final long LOCATIONUPDATE_MIN_TIME = 10000;
	/**
	 * Each provider sends at most one update per 10000 ms and only after 2 m of movement.
	 */
	private static final long LOCATIONUPDATE_MIN_DISTANCE = 2;


	public AndroidGpsView(Context context, Looper looper) 
	{
	    Log.d(T, "started");
	    
	    //get the location manager for gps and network
	    _locationManager = ( LocationManager )  context.getSystemService( Context.LOCATION_SERVICE );
		_looper = looper;
	}
	
	@Override
	public final boolean isLocationProviderEnabled()
	{
		// Both GPS and network must be on; either one off gives false.
		return (
		        _locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )
		        && _locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )
		);
	}

    @Override
    public final void enableUpdates()
    {
        //get gps updates to our call back in our handler thread
        _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATIONUPDATE_MIN_TIME, LOCATIONUPDATE_MIN_DISTANCE, this, _looper);
        // Both providers call this same listener on the given looper, so the callbacks run on that
        // looper's thread.
        _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATIONUPDATE_MIN_TIME, LOCATIONUPDATE_MIN_DISTANCE, this, _looper);
    }
	
	@Override
	public final void removeUpdates()
	{
        _locationManager.removeUpdates( this );
	}
	
    @Override
    public final void setPresenter(Presenter newpresenter)
    {
        this._presenter = newpresenter;
    }

	/** 
	 * Location changed, change position, location and accuracy in presenter and model. 
	 * 
	 */
	@Override
	public final void onLocationChanged(Location location) 
	{
		Log.v( T, "onLocationChanged" );
		
		// Without a presenter, location updates are dropped.
		if (_presenter != null) {
    		if (location.getAccuracy() > MAX_ALERT_ACCURACY) {
    			_presenter.lowGPSPrecision();
   		    } else {
   		        _presenter.updateLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
   		    }
		}
	}

    @Override
    public final void onProviderDisabled(String provider) 
    {
        // nothing to do
    }

	@Override
	public final void onProviderEnabled(String provider) 
	{
	    // we pass this event on to our presenter
	    _presenter.onProviderEnabled();
	}
	
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) 
	{
	    // unused on this source
	}

	/**
	 * stops the location updates and quits the looper. 
	 */
	@Override
	public final void finish() 
	{
	    Log.d(T, "finish");
	    removeUpdates();
	    // Updates are removed before the looper quits, so no more callbacks are posted to it.
	    _looper.quit();
	}
}
