package eu.midefen.mutationen.app.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.midefen.mutationen.app.ConcreteServiceLocator;
import eu.midefen.mutationen.app.DialogBuilder;
import eu.midefen.mutationen.app.R;
import eu.midefen.mutationen.app.SaichiExceptionHandler;
import eu.midefen.mutationen.app.ServiceLocator;
import eu.midefen.mutationen.app.model.LatLng;
import eu.midefen.mutationen.app.model.ReadonlyGeoModel;
import eu.midefen.mutationen.app.model.ReadonlyGeoStation;
import eu.midefen.mutationen.app.model.ReadonlyLatLng;
import eu.midefen.mutationen.app.presenter.ConcretePresenter;
import eu.midefen.mutationen.app.presenter.Presenter;

import java.util.HashSet;
import java.util.Set;

/**
 * the main map activity. 
 * is pure view. 
 *
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, MainView 
{
    private static final String T = "MainActivity";
    
    /**
     * Debug locations skip the accuracy check and are reported with a fixed 23.
     */
    private static final double DEBUG_LOCATION_ACCURACY = 23;
    
    private static final int TOAST_BAD_GPS_SHOW_TIME = Toast.LENGTH_SHORT;

	private GoogleMap _map = null;
	private ReadonlyGeoModel _geoModel;
	/**
	 * The first camera move lasts 1000 ms; later moves use the duration set by the previous move.
	 */
	private int _nextDurationMs = MAP_DEFAULT_ANIMATION_DURATIONMS;

    private ServiceLocator _serviceLocator;

	private Toast _toastBadGPS;
	private BitmapDescriptor _hackBD;
	private BitmapDescriptor _schwanBD;
	private BitmapDescriptor _muenzeBD;

	/** uiHandler is the scheduler to perform actions on the main thread. */
	private Handler mUiHandler;

	private WaitForInitializationTask _task;


	private static final int MAP_DEFAULT_ANIMATION_DURATIONMS = 1000;
    private static final int MAP_ANIMATION_DURATIONMS_FROM_DEFAULT_POSITION = 15000;
    private static final float MAP_ZOOMLEVEL = 16.5f;
    
	/**
	 * The camera target while the model has no current position.
	 */
	private static final ReadonlyLatLng MAP_DEFAULT_POSITION = 
	    new LatLng(
	            -6.77023,
	            39.26644
	    );	    

    private SaichiLocationSource _saichiLocationSource;

    /** frames per second for blinking */
    private static int FRAMES_PER_SECOND = 25;

    /** is a simple collection of all shown kissters on map */
    private final Set<Marker> _drawnKissterMarkers = new HashSet<Marker>();

    /** shows messages about detected low and off activity. */
    private static final String[] LOCATION_INACTIVITY_MSGS = {
        "Du bist Raumjäger!", 
        "Folge dem aufsteigenden Schwan!",
        
        "Die Saichi Area ist groß..."
        
    };
    /** index while cycling the list above */
    private static int currentInactivityMsgIndex = 0;

    @Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		// Registered before super.onCreate, so it is in place before any setup runs.
		SaichiExceptionHandler.register(this);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		_serviceLocator = ConcreteServiceLocator.getInstance();
		
        // put main activity view into service locator
        _serviceLocator.setMainView(this);

        // if activity starts without a presenter, create one
        if (_serviceLocator.getPresenter() == null) {
            Log.e(T, "ERROR: no presenter for main activity ");
            _serviceLocator.setPresenter(new ConcretePresenter(_serviceLocator));
        }

		
		_geoModel = ConcreteServiceLocator.getInstance().getReadonlyGeoModel();
		
		// when not on debug control, we get the updates from gpsview
		if ( ! _geoModel.getDebugControl() ) {
    		// subscribe the presenter for updates
    		_serviceLocator.getPresenter().enableUpdates();
    		
            // check if gps is enabled
            _serviceLocator.getPresenter().detectDisabledGPS();
        }
		
		initUI();
		// The map must exist before stations are drawn and the camera is placed. If getMap gives
		// null, drawStations and positionMap do nothing.
		initMap();
        drawStations();
        positionMap();

        // wait for initializing game model
        if (_task != null) {
            Log.e(T, "ERROR: already has init task ");
        } else {
            _task = new WaitForInitializationTask(_geoModel);
            if (_task.getStatus() == AsyncTask.Status.RUNNING) {
                Log.e(T, "ERROR: wait init task already running ");
            } else {
                // Polls the model in the background while a progress dialog is shown.
                _task.execute();
            }
        }
	}

	private void initMap() 
	{
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.saichiMap);
		if (mapFragment != null) {
	    	_map = mapFragment.getMap();
			if ( _map != null ) {

		        final UiSettings uiSettings = _map.getUiSettings();
		        
                _map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

		        // The player dot comes from SaichiLocationSource, which is fed from the model in
		        // drawPlayer, not from the device.
		        _map.setMyLocationEnabled(true);

	            uiSettings.setMyLocationButtonEnabled(false);
                // All gestures start off; updateMapSettings turns scrolling back on only under
                // debug control.
                uiSettings.setAllGesturesEnabled(false);
                uiSettings.setZoomControlsEnabled(false);
		        
		        _schwanBD = BitmapDescriptorFactory.fromResource(R.drawable.schwan);
                _muenzeBD = BitmapDescriptorFactory.fromResource(R.drawable.muenze);
                _hackBD = BitmapDescriptorFactory.fromResource(R.drawable.hack);

		        // disallow marker click reaction
		        _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // yes, we disallow all!
                        return true;
                    }
                });

		        // on debug control, the camera position is used as player location
	            _map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
	                
	                @Override
	                public void onCameraChange(CameraPosition cameraposition) {

	                    // Under debug control the camera target becomes the player location; the
	                    // model's change then redraws the map. Nothing is redrawn here, since
	                    // positionMap's own animation changes the camera too.
	                    if (
	                            _geoModel.getDebugControl() 
	                            && cameraposition != null 
	                            && cameraposition.target != null
	                    ) {
	                        double latitude = cameraposition.target.latitude;
                            double longitude = cameraposition.target.longitude;
                            
                            double accuracy = DEBUG_LOCATION_ACCURACY;
                            
                            Presenter presenter = _serviceLocator.getPresenter();
                            if (presenter != null) {
                                presenter.updateLocation(latitude, longitude, accuracy);
                                
                            }
                        }
	                }
	            });

	            _saichiLocationSource = new SaichiLocationSource();
	            _map.setLocationSource(_saichiLocationSource);

			}
		}
	}
	
	/**
	 * draws or changes the position of the player. 
	 */
	private void drawPlayer()
	{
        // the player position is rendered by the location source
        ReadonlyLatLng position = _geoModel.getCurrentLatLng();
        if (_saichiLocationSource != null) {
            _saichiLocationSource.updateLocation(position);
        }

	}

	/**
	 * draws all stations, collects the kisster markers for blinking later on. 
	 */
	private void drawStations() 
	{
	    // Without a presenter or a map, nothing is cleared or redrawn.
	    final Presenter presenter = _serviceLocator.getPresenter();

	    // erase all
	    if (presenter != null && _map != null) {
	        _map.clear();
    	    // The marker set is guarded by the activity's monitor, the same lock the blinker
    	    // takes.
    	    synchronized (this) {
    	        _drawnKissterMarkers.clear();
            }

    	    // draw special stations
            for ( ReadonlyGeoStation station: presenter.getDrawStationsSaichiSpecial() ) {
    
                _map.addMarker(new MarkerOptions()
                .position(new com.google.android.gms.maps.model.LatLng(station.getPos().getLatitude(), station.getPos().getLongitude()))
                .icon(_schwanBD)
                );
            }

            // draw non special stations
            for ( ReadonlyGeoStation station: presenter.getDrawStationsSaichiNonSpecial() ) {
    
                _map.addMarker(new MarkerOptions()
                .position(new com.google.android.gms.maps.model.LatLng(station.getPos().getLatitude(), station.getPos().getLongitude()))
                .icon(_muenzeBD)
                );
            }

            // draw kissters
            for ( ReadonlyGeoStation station: presenter.getDrawStationsKisster() ) {
    
                final Marker kissterMarker = _map.addMarker(new MarkerOptions()
                .position(new com.google.android.gms.maps.model.LatLng(station.getPos().getLatitude(), station.getPos().getLongitude()))
                .icon(_hackBD)
                );
                synchronized ( this ) {
                    _drawnKissterMarkers.add(kissterMarker);
                }
            }
        
	    }
	     
	}

	/**
	 * On each tick every kisster marker is shown with chance 0.5. The tick reschedules itself
	 * until stopBlinking removes it.
	 */
	private final Runnable mBlinkerRunnable = new Runnable() {
	    @Override
	    public void run() {
    		Log.d(T, "blink");
	    	synchronized (MainActivity.this) {
    	        for (Marker marker : _drawnKissterMarkers) {
    	            if (Math.random() < 0.5) {
    	                marker.setVisible(true);
    	            } else {
    	                marker.setVisible(false);
    	            }
    	        }
	    	}
	        mUiHandler.postDelayed(mBlinkerRunnable, 1000 / FRAMES_PER_SECOND);
	    }
	};
	
	/**
	 * A second call only logs a warning, so only one blink loop ever runs.
	 */
	public void startBlinking() {
	    if (mUiHandler != null) {
	        Log.w(T, "Handler was already added.");
	    } else {
    	    mUiHandler = new Handler();
    	    mUiHandler.post(mBlinkerRunnable);
	    }
	}

	public void stopBlinking() {
	    if (mUiHandler != null) {
    	    mUiHandler.removeCallbacks(mBlinkerRunnable);
    	    // Clearing the handler lets startBlinking begin a new loop.
    	    mUiHandler = null;
	    }
	}
	

    /* 
     * stops the blinking.
     */  
    @Override
    protected void onPause()
    {
        stopBlinking();
        super.onPause();
    }

    /*
     * starts the blinking.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        startBlinking();
    }

	private void updateMapSettings() 
	{
		if (_map == null) return;
		final UiSettings uiSettings = _map.getUiSettings();
		// scrolling is only allowed on debug control
		uiSettings.setScrollGesturesEnabled(_geoModel.getDebugControl());
	}

	/**
	 * moves the camera to the current position, depends on _geoModel
	 */
	private void positionMap() 
	{
        if ( _map != null ) {
            
            ReadonlyLatLng position = _geoModel.getCurrentLatLng();
            
            // use the duration set on the previous call
            int durationMs = _nextDurationMs;
            
            if (position == null) {
                // move to default position
                position = MAP_DEFAULT_POSITION;
                
                // the next move from the default position is slow
                _nextDurationMs = MAP_ANIMATION_DURATIONMS_FROM_DEFAULT_POSITION;
            } else {
                _nextDurationMs = MAP_DEFAULT_ANIMATION_DURATIONMS;
            }
            
            // move camera to new location
            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(position.getLatitude(), position.getLongitude()), MAP_ZOOMLEVEL), durationMs, null);
        }
	}

	/** on destroy cancels the task. */
	@Override
	protected final void onDestroy() 
	{
	    // After cancelling, onCancelled runs instead of onPostExecute and only drops the dialog
	    // reference, so a dialog still shown is dismissed here with its window.
	    if (_task._dialog != null) _task._dialog.dismiss();
	    _task.cancel(true);
	    _task = null;
	    super.onDestroy();
	}
	
	@Override
	public final void complainAboutDisabledLocationProvider() 
	{
	    Toast.makeText(this, R.string.main_toast_disabledlocationprovider, Toast.LENGTH_LONG).show();
	    
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // After the toast, the system location settings screen is opened so the user can switch
        // providers on.
        startActivity(settingsIntent);
	}

	@Override
	public final void showOptions() 
	{
		// calls options activity
		Intent optionsIntent = new Intent(this, OptionsActivity.class);
		startActivity(optionsIntent);
	}

    private void initUI() 
    {
        // set click listener to options button
        ImageButton optionsButton = (ImageButton) findViewById(R.id.imageButtonOptions);
        optionsButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) 
    {
         switch (v.getId()) { 
            case R.id.imageButtonOptions:
                final Presenter presenter = ConcreteServiceLocator.getInstance().getPresenter();
                if (presenter != null) {
                    presenter.showOptions();
                }
                break;
            }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // override back key in this view
        Log.d(T, "onKeyDown " + keyCode + " : " +event.toString());
        // Back opens the exit dialog; false is returned for every key.
        switch ( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
                askShutdown();
                break;
        }
        return false;
    }
    
    private void askShutdown()
    {
        // view is responsible here to show dialog, not presenter!
        final DialogBuilder dialogBuilder = _serviceLocator.getDialogBuilder();
        if (dialogBuilder != null) {
            final Dialog dialog = dialogBuilder.getAskExitDialog(MainActivity.this);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    @Override
    public final void invalidate() 
    {
        // synchronize with main ui thread
        this.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                updateMapSettings();
                drawPlayer();
                drawStations();
                positionMap();
            }
        });
    }

    /**
     * complain about bad gps accuracy
     */
    @Override
    public final void complainAboutBadGPS() 
    {
        // create warning toast if its not existing
        final String badGPSText = _geoModel.getBadGPSText();
        // Built once with the first text; later changes of the text are not picked up.
        if (_toastBadGPS == null) {
            // short duration is used
            _toastBadGPS = Toast.makeText(this, badGPSText, TOAST_BAD_GPS_SHOW_TIME);
        }
        
        // show up it
        _toastBadGPS.show();
    }
    
    private class WaitForInitializationTask extends AsyncTask<Void, String, Void> {
        
        /**
         * The init state message is published every 250 ms until the model stops initializing.
         */
        private static final int WAIT_MILLIS = 250;
        private ProgressDialog _dialog;
        private final ReadonlyGeoModel _geomodel;

        public WaitForInitializationTask(ReadonlyGeoModel geomodel) 
        {
            _geomodel = geomodel;
        }
        
        @Override
        protected void onPreExecute() 
        {
            Log.d("WaitForInitializationTask", "OnPreExecute");
    
            // prepare progressdialog
            _dialog = ConcreteServiceLocator.getInstance().getDialogBuilder().getMainInitDialog( MainActivity.this );
            _dialog.show();
        }
    
        @Override
        protected Void doInBackground( Void... params ) 
        {
            // wait while the model is initializing, or until onDestroy cancels the wait
            while ( _geomodel.isInitializing() && !isCancelled() ) {
    
                // set text to dialog
                publishProgress( _geomodel.getInitStateMessage() );
                
                try {
                    // just wait a bit
                    Thread.sleep(WAIT_MILLIS);
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    
        @Override
        protected void onProgressUpdate(String... progress) 
        {
            synchronized (this) {
                if (_dialog != null) {
                    _dialog.setMessage( progress[ 0 ] );
                }
            }
        }
    
        @Override
        protected void onPostExecute(Void result) 
        {
            synchronized (this) {
                if (_dialog != null) {
                    try {
                        // dismiss may throw once the activity window is gone; that is ignored.
                        _dialog.dismiss();
                    } catch (Exception e) {
                        // catch exception and move on, especially dialog is gone
                        e.printStackTrace();
                    }
                    _dialog = null;
                }
            }
        }
        
        @Override
        protected void onCancelled()
        {
            synchronized (this) {
                // just cleanup reference
                _dialog = null;
            }
        }
    }

    @Override
    public final void showLocationInactivityToast()
    {    
        // No toast while the activity is not on screen.
        if (!getWindow().getDecorView().isShown()) {
            Log.e(T, "main activity is not visible");
            return;
        }
        
        // show the toast on the UI thread
        getWindow().getDecorView().post(new Runnable() {
            
            @Override
            public void run() 
            {
                // show next message
                ++ MainActivity.currentInactivityMsgIndex;
                MainActivity.currentInactivityMsgIndex = MainActivity.currentInactivityMsgIndex % LOCATION_INACTIVITY_MSGS.length;
                final Toast toast = Toast.makeText(MainActivity.this, LOCATION_INACTIVITY_MSGS[MainActivity.currentInactivityMsgIndex], Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}
