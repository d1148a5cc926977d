// Stand-in for the Google Maps API: a support-library fragment whose view is a plain map
// stand-in; dragging on it drags the map.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap _map = new GoogleMap();
    private float _lastX, _lastY;

    public GoogleMap getMap() {
        return _map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a plain coloured View that draws no map, unlike the real fragment, which
        // shows the map's tiles.
        final View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(60, 90, 60));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    _map.drag(event.getX() - _lastX, event.getY() - _lastY);
                }
                _lastX = event.getX();
                _lastY = event.getY();
                return true;
            }
        });
        return view;
    }
}
