/*
 * Checks locator rules outside the screens: the ten-nearest store query and its ordering and
 * distance, which geocoder result a location lookup picks, how a store's address is formatted, and
 * when a list row shows a distance.
 */
package com.renvotra.android.renvotra;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.location.Address;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvotra.android.renvotra.host.ShadowPlacesGeocoder;
import com.renvotra.android.renvotra.provider.Store;
import com.renvotra.android.renvotra.ui.LocationLookupTask;
import com.renvotra.android.renvotra.ui.StoreListFragment;
import com.renvotra.android.renvotra.ui.StoreQueryTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocatorRulesTest {
    /**
     * Its content resolver reaches the app's provider, which the store inserts and the query task
     * use.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void storeQueryKeepsTheTenNearestInOrder() {
        // stores 1..12 lie 0.1 degree apart going north, inserted out of order
        for (int i : new int[] { 7, 12, 1, 9, 3, 11, 5, 2, 10, 4, 8, 6 }) {
            ContentValues values = new ContentValues();
            values.put("store_id", i);
            // Store i lies i×0.1 degrees north of the query point 30.0,-84.0, so store 1 is
            // nearest and store 12 farthest.
            values.put("latitude", 30 + i * 0.1);
            values.put("longitude", -84.0);
            mContext.getContentResolver().insert(Store.CONTENT_URI, values);
        }
        List<Store> result = new ArrayList<>();
        // The limit is 10. The callback appends the delivered list, which arrives asynchronously,
        // hence the wait that follows.
        new StoreQueryTask(mContext, result::addAll).runQuery(30.0, -84.0, 10);
        TestSupport.waitFor(() -> !result.isEmpty());

        assertEquals(10, result.size());
        for (int i = 0; i < 10; i++) {
            // Nearest first: ids 1 through 10 in order, with 11 and 12 dropped, whatever the
            // insert order.
            assertEquals(i + 1, result.get(i).storeId);
        }
        // 0.1 degree of latitude is about 6.9 miles, at roughly 69 miles a degree.
        assertEquals(6.9f, result.get(0).distanceMiles, 0.1f);
    }

    /**
     * Runs one lookup and returns "lat,lon" on success or "error"; the wait ends as soon as either
     * callback writes.
     */
    private String lookup(String query) {
        StringBuilder outcome = new StringBuilder();
        new LocationLookupTask(mContext).lookupLocation(query, new LocationLookupTask.LocationLookupCallbacks() {
            @Override
            public void onLocationLookupStarted(String searchQuery) {
            }

            @Override
            public void onLocationLookupSuccess(String searchQuery, double latitude, double longitude) {
                outcome.append(latitude).append(',').append(longitude);
            }

            @Override
            public void onLocationLookupError(String searchQuery) {
                outcome.append("error");
            }
        });
        TestSupport.waitFor(() -> outcome.length() > 0);
        return outcome.toString();
    }

    @Test
    public void locationLookupTakesTheFirstAddressWithBothCoordinates() {
        Address unresolved = new Address(Locale.US);
        Address noLongitude = new Address(Locale.US);
        noLongitude.setLatitude(10);
        ShadowPlacesGeocoder.addPlace("Springfield", unresolved);
        ShadowPlacesGeocoder.addPlace("Springfield", noLongitude);
        // Registered in order: an address with no coordinates, one with only a latitude, then two
        // complete ones.
        ShadowPlacesGeocoder.addPlace("Springfield", 39.8, -89.6);
        ShadowPlacesGeocoder.addPlace("Springfield", 37.2, -93.3);

        // The first two are skipped, and the first complete address wins over the later
        // 37.2,-93.3.
        assertEquals("39.8,-89.6", lookup("Springfield"));
        // A name with no registered place reaches the error callback.
        assertEquals("error", lookup("Nowhere"));
    }

    @Test
    public void formattedAddressAddsTheSecondLineOnlyWhenGiven() {
        Store store = new Store();
        store.address1 = "200 Church St";
        store.city = "Decatur";
        store.state = "GA";
        store.postalCode = "30030";
        // Without address2 the result is the street, a newline, then "city, state postal".
        assertEquals("200 Church St\nDecatur, GA 30030", store.getFormattedAddress());
        store.address2 = "Suite 4";
        // address2 goes on its own line between the street and the city line.
        assertEquals("200 Church St\nSuite 4\nDecatur, GA 30030", store.getFormattedAddress());
    }

    @Test
    public void listShowsADistanceOnlyWhenPositive() {
        Store near = new Store();
        near.distanceMiles = 2.46f;
        // This store gets no distance set.
        Store here = new Store();
        StoreListFragment.StoreAdapter adapter = new StoreListFragment.StoreAdapter(mContext);
        adapter.updateStores(Arrays.asList(near, here));
        FrameLayout parent = new FrameLayout(mContext);

        View row = adapter.getView(0, null, parent);
        // 2.46 shown with one decimal rounds to 2.5, with " mi" appended.
        assertEquals("2.5 mi", ((TextView) row.findViewById(R.id.item_store_distance)).getText().toString());
        row = adapter.getView(1, null, parent);
        // A distance that isn't positive leaves the distance text empty.
        assertEquals("", ((TextView) row.findViewById(R.id.item_store_distance)).getText().toString());
    }
}
