/*
 * Finds stores near a point and shows them both as map pins and as a list, with two tabs to switch
 * between them. A point comes from one of three paths: the device's last known location once the
 * Google API client connects, a typed query geocoded by LocationLookupTask, or a configuration
 * fetch that, on success, reruns the query for the point already held. Each path ends in
 * runStoreQuery, which starts a StoreQueryTask on the stored latitude and longitude, and
 * updateViews pushes the result to the child map and list fragments. The client connects in
 * onStart and disconnects in onStop, and task callbacks are dropped between onPause and onResume.
 */
package com.renvotra.android.renvotra.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotra.android.renvotra.R;
import com.renvotra.android.renvotra.client.RenvoTraClient;
import com.renvotra.android.renvotra.provider.Store;
import com.renvotra.android.renvotra.util.UIUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.List;

public class StoreLocatorFragment extends Fragment implements
        LocationLookupTask.LocationLookupCallbacks,
        StoreQueryTask.StoreQueryCallbacks,
        StoreMapFragment.Callbacks,
        StoreListFragment.Callbacks,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        TabLayout.OnTabSelectedListener {
    /**
     * Largest number of stores one query returns, since StoreQueryTask keeps only the closest
     * stores up to this count. For example, 25 stores in the database give 10 results, and 4
     * stores give 4.
     */
    private static final int STORE_SEARCH_RESULTS_LIMIT = 10;
    /**
     * Height of the selected-tab underline in dp, passed through UIUtils.dpToPx before use.
     */
    public static final int TAB_INDICATOR_HEIGHT_DP = 4;

    private StoreListFragment mList;
    private StoreMapFragment mMap;
    private LocationLookupTask mLocationLookupTask;
    private StoreQueryTask mQueryTask;
    private List<Store> mStores;
    private EditText mSearchQueryEdit;
    private View mMapContainer;
    private View mListContainer;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Search point for store queries. Both stay 0.0 until a geocode or a last known location
     * arrives, and runStoreQuery treats a zero in either one as no point yet.
     */
    private double mLatitude;
    private double mLongitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both tasks are created here so that onResume can register callbacks on them before any
        // search runs. forwardGeocode and runStoreQuery later replace them with fresh instances.
        mLocationLookupTask = new LocationLookupTask(getContext());
        mQueryTask = new StoreQueryTask(getContext(), this);

        buildGoogleApiClient();

        // Starts at creation, before the child fragments exist, so results may arrive while mMap
        // and mList are still null; updateViews checks for that.
        fetchConfigurationAndStores();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_store_locator,
                container,
                false);

        // Setup the search query button
        layout.findViewById(R.id.search_bar_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButtonPressed();
            }
        });

        // Allow the user to initiate a search from the done button in the soft keyboard
        mSearchQueryEdit = ((EditText) layout.findViewById(R.id.search_bar_edit_query));
        mSearchQueryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;

                // A null event comes from a soft-keyboard action. A hardware Enter sends
                // ACTION_DOWN and then ACTION_UP, and only the down starts a search, so one press
                // searches once.
                if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchButtonPressed();
                    consumed = true;
                }

                return consumed;
            }
        });

        mMapContainer = layout.findViewById(R.id.store_locator_map_container);
        mListContainer = layout.findViewById(R.id.store_locator_list_container);

        // Setup the tabs for map vs. list view
        TabLayout tabs = (TabLayout) layout.findViewById(R.id.store_locator_tabs);
        // Map is added first, so onTabSelected reads position 0 as Map and any other position as
        // List.
        tabs.addTab(tabs.newTab().setText("Map"));
        tabs.addTab(tabs.newTab().setText("List"));
        tabs.setOnTabSelectedListener(this);

        // Set the tab indicator style
        tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
        tabs.setSelectedTabIndicatorHeight(UIUtils.dpToPx(getResources(), TAB_INDICATOR_HEIGHT_DP));

        return layout;
    }

    private void searchButtonPressed() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first. The text is sent as is, and forwardGeocode ignores it when it
        // is empty.
        imm.hideSoftInputFromWindow(mSearchQueryEdit.getWindowToken(), 0);
        forwardGeocode(mSearchQueryEdit.getText().toString());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load the map and list fragments
        mMap = new StoreMapFragment();
        mList = new StoreListFragment();
        // Each child goes into its own container in its own transaction. StoreMapFragment takes
        // this fragment as its Callbacks in onAttach, because this class implements that
        // interface.
        getChildFragmentManager().beginTransaction().replace(R.id.store_locator_map_container, mMap).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.store_locator_list_container, mList).commit();
    }

    @Override
    public void onPause() {
        // Remove callbacks
        mQueryTask.unregisterCallbacks();
        mLocationLookupTask.unregisterCallbacks();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-register the callbacks
        mQueryTask.registerCallbacks(this);
        mLocationLookupTask.registerCallbacks(this);
    }

    protected synchronized void buildGoogleApiClient() {
        // The client is only built here. The connect call in onStart and the disconnect call in
        // onStop control when onConnected can fire.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onLocationLookupStarted(String query) {
        // Lookup started, don't really need to do anything here, but implement the interface
    }

    @Override
    public void onLocationLookupSuccess(String query, double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        runStoreQuery();
    }

    @Override
    public void onLocationLookupError(String query) {
        Toast.makeText(getContext(), R.string.search_bar_error, Toast.LENGTH_SHORT).show();
    }

    public void runStoreQuery() {
        // A coordinate of exactly 0 counts as unset. The fields default to 0.0, so a query before
        // any location is known does nothing.
        if(mLatitude != 0 && mLongitude != 0) {
            // Use a database query to search stores by distance
            mQueryTask = new StoreQueryTask(getContext(), this);
            mQueryTask.runQuery(mLatitude, mLongitude, STORE_SEARCH_RESULTS_LIMIT);
        }
    }

    public void forwardGeocode(String query) {
        if(!TextUtils.isEmpty(query)) {
            // A new task per search, as in runStoreQuery; this task receives its callbacks through
            // lookupLocation.
            mLocationLookupTask = new LocationLookupTask(getContext());
            mLocationLookupTask.lookupLocation(query, this);
        }
    }

    @Override
    public void onStoreQueryComplete(List<Store> stores) {
        mStores = stores;
        updateViews();
        // The views are updated first even for an empty list. StoreMapFragment ignores an empty
        // list, so its earlier pins stay while the toast reports that no stores were found.
        if(mStores.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.store_map_error_no_stores), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateViews() {
        // Update the map and list
        if(mMap != null) {
            mMap.updateStores(mStores);
        }
        if(mList != null) {
            mList.updateStores(mStores);
        }
    }

    void fetchConfigurationAndStores() {
        // Fetch the configuration in the background, then query the stores on success
        new AsyncTask<Void, Void, RenvoTraClient.RenvoTraResponse>() {
            @Override
            protected RenvoTraClient.RenvoTraResponse doInBackground(Void... params) {
                RenvoTraClient client = new RenvoTraClient();
                // Runs on a background thread, and onPostExecute then branches on the response on
                // the main thread.
                return client.fetchConfiguration(getContext());
            }

            @Override
            protected void onPostExecute(RenvoTraClient.RenvoTraResponse renvoTraResponse) {
                // When the server can't be reached, the host activity offers a retry. On other
                // failures nothing is queried from this path; a later location or search still
                // triggers the query.
                if(!renvoTraResponse.networkSuccess) {
                    new NetworkErrorDialogFragment().show(getFragmentManager(), "network_error");
                } else if(renvoTraResponse.success) {
                    runStoreQuery();
                }
            }
        }.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnect when connected or still connecting, so no callback reaches a stopped fragment.
        if(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // May be null when the device has no last known fix; then no query runs until a search
        // supplies a point.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(location != null) {
            // Reuses the geocode success path with a null query, since no text was searched.
            onLocationLookupSuccess(null, location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Nothing to do here
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Nothing to do here
    }

    @Override
    public void onStoreSelected(Store store) {
        Intent storeInfo = new Intent(getActivity(), StoreDetailActivity.class);
        // The detail screen gets the store by its id.
        storeInfo.putExtra(StoreDetailActivity.EXTRA_STORE_ID, store.storeId);
        startActivity(storeInfo);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 is the Map tab added first in onCreateView. Only one container is visible at
        // a time.
        if(tab.getPosition() == 0) {
            mMapContainer.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        } else {
            mMapContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Do nothing, just need the one listener for all events
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Do nothing, just need the one listener for all events
    }
}
