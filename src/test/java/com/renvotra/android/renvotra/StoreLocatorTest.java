/*
 * Robolectric tests of the store locator screen in MainActivity. Each test calls start(), which
 * serves store rows from a VendorServer, builds the activity and waits until the first sync is
 * saved. The tests then run a place search that ShadowPlacesGeocoder answers. They read the
 * results through the list adapter and through the TextView rows that the stub GoogleMap adds for
 * each marker. tearDown stops the server that start() created, so every test must call start()
 * first.
 */
package com.renvotra.android.renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.android.renvotra.client.RenvoTraClient;
import com.renvotra.android.renvotra.host.ShadowPlacesGeocoder;
import com.renvotra.android.renvotra.host.VendorServer;
import com.renvotra.android.renvotra.ui.MainActivity;
import com.renvotra.android.renvotra.ui.StoreDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {
    /**
     * Set by start(). tearDown calls stop() with no null check, so a test that skips start() fails
     * in teardown.
     */
    private VendorServer mServer;
    private MainActivity mActivity;
    private ListView mList;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Starts the app with three Georgia stores synced from the server. */
    private void start(String... stores) throws Exception {
        mServer = TestSupport.server(1, stores.length > 0 ? stores : new String[] {
                TestSupport.store(1, "Atlanta", 33.7845, -84.3835),
                TestSupport.store(2, "Savannah", 32.0809, -81.0912),
                TestSupport.store(3, "Macon", 32.8369, -83.6324) });
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mList = mActivity.findViewById(android.R.id.list);
        // The server was given version 1, so this condition turns true only once the store feed
        // has been downloaded and saved.
        TestSupport.waitFor(() -> RenvoTraClient.getCurrentStoreVersion(mActivity) == 1);
    }

    private String row(int position, int viewId) {
        // A null convertView makes the adapter inflate a fresh row, so each call reads only the
        // data bound for that position.
        View row = mList.getAdapter().getView(position, null, mList);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /**
     * Walks from the map container to the fragment's ScrollView and then to the LinearLayout into
     * which the stub map adds one TextView per marker.
     */
    private ViewGroup markerRows() {
        ViewGroup map = mActivity.findViewById(R.id.store_map_container);
        return (ViewGroup) ((ViewGroup) map.getChildAt(0)).getChildAt(0);
    }

    /**
     * The search finishes in the background, so each caller waits on the adapter or the toasts
     * afterwards.
     */
    private void search(String place) {
        ((EditText) mActivity.findViewById(R.id.search_bar_edit_query)).setText(place);
        mActivity.findViewById(R.id.search_bar_btn_search).performClick();
    }

    @Test
    public void searchListsTheNearestStoresAndMarksThemOnTheMap() throws Exception {
        start();
        // Macon lies about 0.22 degrees of latitude north of this point, close to 15.4 miles, so
        // it sorts first. Atlanta, at about 1.2 degrees north, comes ahead of Savannah, which is
        // over 2.5 degrees east.
        ShadowPlacesGeocoder.addPlace("Warner Robins", 32.6130, -83.6242);
        search("Warner Robins");
        TestSupport.waitFor(() -> mList.getAdapter().getCount() == 3);

        assertEquals("Macon", row(0, R.id.item_store_title));
        assertEquals("15.4 mi", row(0, R.id.item_store_distance));
        assertEquals("Atlanta", row(1, R.id.item_store_title));
        assertEquals("Savannah", row(2, R.id.item_store_title));
        assertEquals(3, markerRows().getChildCount());
        // A stub marker row reads title, newline, snippet. The snippet matches Address1 of store
        // 3, and marker 0 is the same store as list row 0.
        assertEquals("Macon\n3 Main St", ((TextView) markerRows().getChildAt(0)).getText().toString());
    }

    @Test
    public void aRecycledRowShowsNoDistanceForAStoreAtThePlaceSearched() throws Exception {
        // Macon sits exactly at the point that will be searched, so its distance is zero.
        start(TestSupport.store(1, "Atlanta", 33.7845, -84.3835), TestSupport.store(3, "Macon", 32.5, -83.5));
        ShadowPlacesGeocoder.addPlace("Bibb County", 32.5, -83.5);
        search("Bibb County");
        TestSupport.waitFor(() -> mList.getAdapter().getCount() == 2);
        // Atlanta's row is bound first and then passed back as convertView for Macon. An empty
        // distance shows that Atlanta's text was cleared and not left behind for a zero distance.
        View atlanta = mList.getAdapter().getView(1, null, mList);
        View macon = mList.getAdapter().getView(0, atlanta, mList);
        assertEquals("", ((TextView) macon.findViewById(R.id.item_store_distance)).getText().toString());
    }

    @Test
    public void keyboardSearchActionSearches() throws Exception {
        start();
        ShadowPlacesGeocoder.addPlace("Savannah", 32.08, -81.09);
        EditText query = mActivity.findViewById(R.id.search_bar_edit_query);
        query.setText("Savannah");
        // The IME search action must run the same search as the button.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> mList.getAdapter().getCount() == 3);
        assertEquals("Savannah", row(0, R.id.item_store_title));
    }

    @Test
    public void searchErrorsAreShown() throws Exception {
        start(TestSupport.store(1, "Atlanta", 33.7845, -84.3835));
        // An empty query is ignored without a toast. The fixed 200 ms idle is there because
        // nothing appears to wait for.
        search("");
        TestSupport.idleFor(200);
        assertNull(ShadowToast.getLatestToast());

        // Atlantis was never added to the shadow geocoder, so the lookup fails and the search
        // error toast appears.
        search("Atlantis");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mActivity.getString(R.string.search_bar_error), ShadowToast.getTextOfLatestToast());

        // With every store row deleted, a place that does resolve gives the no-stores toast
        // instead. The wait is for a count of 2 because the Atlantis toast was already counted.
        mActivity.getContentResolver().delete(com.renvotra.android.renvotra.provider.Store.CONTENT_URI, null, null);
        ShadowPlacesGeocoder.addPlace("Macon", 32.84, -83.63);
        search("Macon");
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(mActivity.getString(R.string.store_map_error_no_stores), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearMeUsesTheLastKnownLocation() throws Exception {
        // The last known GPS fix is set before start(), so the list fills without any search. The
        // fix lies near Savannah (32.08, -81.09), which puts that store first.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.09);
        here.setLongitude(-81.10);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        start();
        TestSupport.waitFor(() -> mList.getAdapter().getCount() == 3);
        assertEquals("Savannah", row(0, R.id.item_store_title));
    }

    @Test
    public void tabsSwitchBetweenMapAndList() throws Exception {
        start();
        TabLayout tabs = mActivity.findViewById(R.id.store_locator_tabs);
        View map = mActivity.findViewById(R.id.store_locator_map_container);
        View list = mActivity.findViewById(R.id.store_locator_list_container);

        // Tab 1 shows only the list and tab 0 only the map; each switch hides the other container
        // with GONE.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, map.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void listRowAndMarkerOpenTheStoreDetails() throws Exception {
        start();
        ShadowPlacesGeocoder.addPlace("Macon", 32.84, -83.63);
        search("Macon");
        TestSupport.waitFor(() -> mList.getAdapter().getCount() == 3);

        // After searching Macon, position 1 is Atlanta, which is store id 1.
        mList.performItemClick(null, 1, mList.getAdapter().getItemId(1));
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1L, started.getLongExtra(StoreDetailActivity.EXTRA_STORE_ID, -1));

        markerRows().getChildAt(2).performClick();
        started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2L, started.getLongExtra(StoreDetailActivity.EXTRA_STORE_ID, -1));
    }
}
