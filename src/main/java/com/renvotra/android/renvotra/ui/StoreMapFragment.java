/*
 * Shows a list of stores as pins on a Google map and reports which store's info window was tapped.
 * The map arrives asynchronously in onMapReady, and a store list may arrive before or after it.
 * For that reason updateStores and onMapReady both call updateMap, which acts only once a map and
 * a non-empty list both exist. Each update clears the map, adds a pin for each store with nonzero
 * coordinates while recording marker-to-store pairs, and then fits the camera to the pins. Tapping
 * an info window looks up the store by its marker and passes it to the Callbacks found in
 * onAttach.
 */
package com.renvotra.android.renvotra.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvotra.android.renvotra.R;
import com.renvotra.android.renvotra.provider.Store;
import com.renvotra.android.renvotra.util.UIUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreMapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Hue in degrees passed to BitmapDescriptorFactory.defaultMarker, which tints every pin.
     */
    private static final int CITI_TRENDS_HUE_BLUE = 189;
    /**
     * Padding in dp kept around the pin bounds when the camera fits several pins.
     */
    private static final int MAP_PADDING_DP = 64;
    private static final int ZOOM_SINGLE_PIN = 16;

    private GoogleMap mMap;
    private List<Store> mStores;
    /**
     * Maps each pin to its store for the info-window click. The map is created in onMapReady and
     * rebuilt on every update.
     */
    private Map<Marker, Store> mStoresByMarkerMap;

    private Callbacks mCallbacks;

    public interface Callbacks {
        void onStoreSelected(Store store);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_map,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dynamically create the map fragment as a child fragment
        SupportMapFragment map = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.store_map_container, map).commit();

        map.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setMyLocationEnabled(true);
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Looks up the store that dropMarker recorded for this marker.
                mCallbacks.onStoreSelected(mStoresByMarkerMap.get(marker));
            }
        });

        // Initialize
        mStoresByMarkerMap = new HashMap<>();

        // Does nothing unless the stores have already been loaded
        updateMap();
    }

    public void updateStores(List<Store> stores) {
        mStores = stores;
        updateMap();
    }

    private void updateMap() {
        // An empty or missing list leaves the map as it is, including any earlier pins.
        if(mMap != null && mStores != null && !mStores.isEmpty()) {

            // Reset the map
            resetMap();

            // Put the pins on the map
            dropMarkers();

            // Update the camera position and zoom to show all the markers
            moveCameraToShowAllMarkers();
        }
    }

    private void moveCameraToShowAllMarkers() {
        if(hasSingleMarker()) {
            // The bounds of a single point have the same northeast and southwest corners, so
            // zoom to the marker directly instead.
            Marker marker = getSingleMarker();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), ZOOM_SINGLE_PIN));
        } else if(hasMarkers()) {
            // For two or more pins, the camera fits all of them, with this padding converted from
            // 64 dp kept on each side.
            int padding = UIUtils.dpToPx(getResources(), MAP_PADDING_DP);
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(calculateMarkerBounds(), padding));
        }
    }

    private boolean hasSingleMarker() {
        return mStoresByMarkerMap.keySet().size() == 1;
    }

    private Marker getSingleMarker() {
        Marker singleMarker = null;
        // With exactly one key, the loop ends on that marker; this method is called only after
        // hasSingleMarker returns true.
        for(Marker marker : mStoresByMarkerMap.keySet()) {
            singleMarker = marker;
        }
        return singleMarker;
    }

    private void resetMap() {
        mMap.clear();
        mStoresByMarkerMap.clear();
    }

    private void dropMarkers() {
        for(Store location : mStores) {
            dropMarker(location);
        }
    }

    private void dropMarker(Store store) {
        // A store with either coordinate exactly 0 gets no pin. For example, three stores with one
        // at latitude 0 yield two pins and take the bounds path in moveCameraToShowAllMarkers.
        if(store.latitude != 0 && store.longitude != 0) {
            LatLng latLon = new LatLng(store.latitude, store.longitude);

            // Drop the marker, changing it to the blue marker for visual branding
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(CITI_TRENDS_HUE_BLUE))
                    .position(latLon)
                    .title(store.city)
                    .snippet(store.address1));

            mStoresByMarkerMap.put(marker, store);
        }
    }

    private boolean hasMarkers() {
        return !mStoresByMarkerMap.isEmpty();
    }

    private LatLngBounds calculateMarkerBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(Marker marker : mStoresByMarkerMap.keySet()) {
            builder.include(marker.getPosition());
        }
        // LatLngBounds.Builder.build throws when no point was included, and
        // moveCameraToShowAllMarkers calls this method only when hasMarkers is true.
        return builder.build();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Use the parent fragment's callbacks when nested, otherwise fall back to the activity
        Fragment parent = getParentFragment();
        // StoreLocatorFragment implements Callbacks and hosts this fragment as a child, so in that
        // case the parent is used. A host that implements neither interface fails at attach time.
        if(parent != null && parent instanceof Callbacks) {
            mCallbacks = (Callbacks) parent;
        } else if(getActivity() instanceof Callbacks) {
            mCallbacks = (Callbacks) getActivity();
        } else {
            throw new IllegalStateException("Activity or parent fragment must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment keeps no reference to its host.
        mCallbacks = null;
    }
}
