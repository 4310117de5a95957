package com.renvotra.android.renvotra.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a location lookup task. This task does a lookup via the Android {@link
 * android.location.Geocoder} and determines the latitude and longitude for the given location
 * name. When the location lookup is complete, the caller's defined lookup callbacks will be
 * called.
 */
public final class LocationLookupTask extends AsyncTask<Void, Void, Void> {
    /**
     * Each task instance runs one lookup: AsyncTask.execute() may only be called once per
     * instance.
     */
    private static final String TAG = "LocationLookup";

    /**
     * Up to this many geocoder results are fetched; the first one with both coordinates non-zero
     * wins.
     */
    private static final int MAX_ADDRESSES = 5;
    /**
     * Total geocoder calls, counting the first one. Delays between them are 300 ms, then 600 ms.
     */
    private static final int MAX_ADDRESS_LOOKUP_ATTEMPTS = 3;
    private static final long ADDRESS_RETRY_SLEEP_INTERVAL_MS = 300;

    /**
     * Reset at the start of each background run and after giving up, so the retry budget applies
     * to one lookup.
     */
    private int mAddressLookupAttempts;

    private Geocoder mGeocoder;
    private String mQuery;
    private double mLatitude;
    private double mLongitude;

    private LocationLookupCallbacks mCallbacks;

    public LocationLookupTask(Context context) {
        mGeocoder = new Geocoder(context);
    }

    /**
     * Sets the {@link com.renvotra.android.renvotra.ui.LocationLookupTask.LocationLookupCallbacks}
     * for this task so that appropriate callbacks can be made.
     */
    public void registerCallbacks(LocationLookupCallbacks locationLookupCallbacks) {
        mCallbacks = locationLookupCallbacks;
    }

    /**
     * Unregisters the current {@link com.renvotra.android.renvotra.ui.LocationLookupTask.LocationLookupCallbacks}.
     */
    public void unregisterCallbacks() {
        mCallbacks = null;
    }

    /**
     * Initializes the search query and callbacks for this task. This task will be executed and
     * the caller's <code>locationLookupCallbacks</code> will be called upon completion.
     */
    public void lookupLocation(String searchQuery, LocationLookupCallbacks locationLookupCallbacks) {
        mQuery = searchQuery;
        mCallbacks = locationLookupCallbacks;

        // Callbacks must be set before this call, because onPreExecute runs right away and reports
        // the start.
        execute();
    }

    @Override
    protected void onPreExecute() {
        if (mCallbacks != null) {
            mCallbacks.onLocationLookupStarted(mQuery);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        mAddressLookupAttempts = 0;

        List<Address> addresses = getAddressesFromLocationName(mQuery);
        // Both a null and an empty result leave the coordinates at zero, which onPostExecute
        // reports as an error.
        if ((addresses != null) && (addresses.size() > 0)) {
            readLocationFromAddresses(addresses);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This is a success if we have valid latitude and longitude.
        if (mCallbacks != null) {
            // Zero doubles as "not found", so a place exactly on the equator or the prime meridian
            // is reported as an error.
            if ((mLatitude != 0) && (mLongitude != 0)) {
                mCallbacks.onLocationLookupSuccess(mQuery, mLatitude, mLongitude);
            } else {
                mCallbacks.onLocationLookupError(mQuery);
            }
        }
    }

    private List<Address> getAddressesFromLocationName(String searchQuery) {
        mQuery = searchQuery;
        List<Address> addresses = new ArrayList<Address>();

        try {
            // Counted before the call so the limit check in the catch block sees this attempt.
            mAddressLookupAttempts++;
            addresses = mGeocoder.getFromLocationName(mQuery, MAX_ADDRESSES);
        } catch (Exception e) {
            Log.w(TAG, "Unable to lookup addresses for " + mQuery, e);

            if (mAddressLookupAttempts < MAX_ADDRESS_LOOKUP_ATTEMPTS) {
                // If an exception occurred, wait a bit (exponential backoff) and try it again.
                try {
                    // Backoff doubles per failed attempt: 300 * 2^0 = 300 ms after the first, 300
                    // * 2^1 = 600 ms after the second.
                    long sleepInterval = Math.round(
                            ADDRESS_RETRY_SLEEP_INTERVAL_MS * Math.pow(2, mAddressLookupAttempts - 1));
                    Thread.sleep(sleepInterval);
                } catch (InterruptedException ie) {
                    Log.w(TAG, "Interrupted thread sleep for address retry", e);
                }

                Log.v(TAG, "Retrying...");
                // Recursion depth is bounded by MAX_ADDRESS_LOOKUP_ATTEMPTS. The retry's result,
                // possibly empty, replaces this one.
                addresses = getAddressesFromLocationName(searchQuery);
            } else {
                mAddressLookupAttempts = 0;
                Log.w(TAG, "Giving up!");
            }
        }

        return addresses;
    }

    /**
     * Leaves the fields holding the last address read even when it returns false.
     */
    private boolean readLocationFromAddresses(List<Address> addresses) {
        for (Address address : addresses) {
            // Address.getLatitude()/getLongitude() throw IllegalStateException when the address
            // has no coordinate set.
            try {
                mLatitude = address.getLatitude();
                mLongitude = address.getLongitude();

                if (mLatitude != 0 && mLongitude != 0) {
                    return true;
                }
            } catch (IllegalStateException e) {
                // This means that the location has not been resolved.
            }
        }

        return false;
    }

    public interface LocationLookupCallbacks {
        void onLocationLookupStarted(String searchQuery);
        void onLocationLookupSuccess(String searchQuery, double latitude, double longitude);
        void onLocationLookupError(String searchQuery);
    }
}
