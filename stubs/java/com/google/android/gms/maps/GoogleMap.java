// Stand-in for the Google Maps API (com.google.android.gms.maps): no tiles are drawn. It keeps the
// map type, the markers, the camera, the listeners and the location source it activated, and
// moves the camera when the map view is dragged while scroll gestures are on.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings _uiSettings = new UiSettings();
    private final List<Marker> _markers = new ArrayList<Marker>();
    private int _mapType;
    private boolean _myLocationEnabled;
    private Location _myLocation;
    private LocationSource _locationSource;
    private CameraPosition _cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener _onCameraChangeListener;

    public UiSettings getUiSettings() {
        return _uiSettings;
    }

    public void setMapType(int type) {
        _mapType = type;
    }

    public int getMapType() {
        return _mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        _myLocationEnabled = enabled;
        activateLocationSource();
    }

    public void setLocationSource(LocationSource source) {
        _locationSource = source;
        activateLocationSource();
    }

    private void activateLocationSource() {
        if (_myLocationEnabled && _locationSource != null) {
            _locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    _myLocation = location;
                }
            });
        }
    }

    /**
     * The player's dot: the last location the activated source gave.
     */
    public Location getMyLocation() {
        return _myLocation;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        _onCameraChangeListener = listener;
    }

    public synchronized void clear() {
        _markers.clear();
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        _markers.add(marker);
        return marker;
    }

    public synchronized List<Marker> getMarkers() {
        return new ArrayList<Marker>(_markers);
    }

    public CameraPosition getCameraPosition() {
        return _cameraPosition;
    }

    /**
     * Moves the camera at once; the duration is not played out.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update._position);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void moveCamera(CameraPosition position) {
        if (!position.equals(_cameraPosition)) {
            _cameraPosition = position;
            if (_onCameraChangeListener != null) {
                _onCameraChangeListener.onCameraChange(position);
            }
        }
    }

    /**
     * A drag by dx, dy pixels moves the target the opposite way, by the metres those pixels
     * cover at the current zoom.
     */
    void drag(float dx, float dy) {
        if (!_uiSettings.isScrollGesturesEnabled()) {
            return;
        }
        final LatLng target = _cameraPosition.target;
        final double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, _cameraPosition.zoom);
        final double metresPerDegree = 111319.49;
        final double latitude = target.latitude + dy * metresPerPixel / metresPerDegree;
        final double longitude = target.longitude - dx * metresPerPixel / (metresPerDegree * Math.cos(Math.toRadians(target.latitude)));
        moveCamera(new CameraPosition(new LatLng(latitude, longitude), _cameraPosition.zoom));
    }
}
