package com.renvotra.android.renvotra.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;

import com.renvotra.android.renvotra.provider.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Task that can be used to query stores by latitude longitude from the database, sort them by
 * distance using a comparator, and return the closest X number of stores.
 */
public class StoreQueryTask extends AsyncTask<Void, Void, List<Store>> {
    private ContentResolver mResolver;
    private StoreQueryCallbacks mCallbacks;
    private double mLatitude;
    private double mLongitude;
    private int mLimit;

    /**
     * Callback interface
     */
    public interface StoreQueryCallbacks {
        void onStoreQueryComplete(List<Store> stores);
    }

    /**
     * Projection used for database query
     */
    public interface StoreQuery {
        /**
         * Column order must match the index constants below, which the cursor reads rely on.
         */
        String[] PROJECTION = {
                "store_id",
                "store_type",
                "address_1",
                "address_2",
                "city",
                "state",
                "postal_code",
                "latitude",
                "longitude"
        };

        int STORE_ID = 0;
        int STORE_TYPE = 1;
        int ADDRESS_1 = 2;
        int ADDRESS_2 = 3;
        int CITY = 4;
        int STATE = 5;
        int POSTAL_CODE = 6;
        int LATITUDE = 7;
        int LONGITUDE = 8;
    }

    /**
     * Callbacks are live from construction, so results reach the creator unless it unregisters.
     */
    public StoreQueryTask(Context context, StoreQueryCallbacks callbacks) {
        mResolver = context.getContentResolver();
        registerCallbacks(callbacks);
    }

    public void registerCallbacks(StoreQueryCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void unregisterCallbacks() {
        mCallbacks = null;
    }

    /**
     * execute() runs once per instance; calling runQuery again on the same task throws.
     */
    public void runQuery(double latitude, double longitude, int limit) {
        mLatitude = latitude;
        mLongitude = longitude;
        mLimit = limit;
        execute();
    }

    @Override
    protected List<Store> doInBackground(Void... params) {
        List<Store> stores = new ArrayList<>();
        // Loads every store with no filter. Distance filtering and sorting happen in memory.
        Cursor data = mResolver.query(Store.CONTENT_URI, StoreQuery.PROJECTION, null, null, null);
        if(data != null) {
            if (data.moveToFirst()) {
                // Reused for each row; distanceBetween writes the distance in meters into element
                // 0.
                float[] distance = new float[1];
                do {
                    Store store = new Store();
                    store.storeId = data.getLong(StoreQuery.STORE_ID);
                    store.storeType = data.getString(StoreQuery.STORE_TYPE);
                    store.address1 = data.getString(StoreQuery.ADDRESS_1);
                    store.address2 = data.getString(StoreQuery.ADDRESS_2);
                    store.city = data.getString(StoreQuery.CITY);
                    store.state = data.getString(StoreQuery.STATE);
                    store.postalCode = data.getString(StoreQuery.POSTAL_CODE);
                    store.latitude = data.getFloat(StoreQuery.LATITUDE);
                    store.longitude = data.getFloat(StoreQuery.LONGITUDE);

                    // Calculate distance to each point, and set the value of the store distance so
                    // we can sort by distance from the point
                    Location.distanceBetween(store.latitude, store.longitude, mLatitude, mLongitude, distance);
                    // Meters to miles; for example, 3218.68 m / 1609.34 gives 2.0 miles.
                    store.distanceMiles = distance[0] / Store.METERS_PER_MILE;
                    stores.add(store);
                } while (data.moveToNext());

                // Sort by the store distance
                Collections.sort(stores, new Store.DistanceComparator());
            }

            // Always close cursors
            data.close();
        }

        // Take the minimum of number of stores in list that were searched or limit
        int listSize = Math.min(mLimit, stores.size());

        // Separate out only the first limit number of stores in the list and discard the rest to
        // save memory in larger lists.
        ArrayList<Store> closestStores = new ArrayList<>();
        for(int i = 0; i < listSize; i++) {
            closestStores.add(stores.get(i));
        }

        return closestStores;
    }

    @Override
    protected void onPostExecute(List<Store> stores) {
        // Null while the owner is paused, in which case the result is discarded.
        if (mCallbacks != null) {
            mCallbacks.onStoreQueryComplete(stores);
        }
    }
}
