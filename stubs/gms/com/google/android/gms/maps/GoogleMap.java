/*
 * Stand-in for Google Play services, which runs on a device as a host program and cannot run
 * here: only the members that RenvoTra calls.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Keeps the markers as rows of their title and snippet; a tap on a row is a tap on that marker's
 * info window.
 */
public class GoogleMap {
    private final LinearLayout mRows;
    private OnInfoWindowClickListener mInfoWindowClickListener;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    GoogleMap(LinearLayout rows) {
        mRows = rows;
    }

    /**
     * There is no device location to show on a map without tiles.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void clear() {
        mRows.removeAllViews();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getPosition());
        TextView row = new TextView(mRows.getContext());
        row.setText(options.getTitle() + "\n" + options.getSnippet());
        row.setPadding(24, 16, 24, 16);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mRows.addView(row);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
    }
}
