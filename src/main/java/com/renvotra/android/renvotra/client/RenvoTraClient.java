/*
 * Syncs the app with its server: it fetches configuration, downloads the store list when the
 * server's version is newer, replaces the local store table and registers a push token.
 * fetchConfiguration runs a ConfigurationHandler request and compares its version with the one
 * kept in private SharedPreferences. When the server's is newer it downloads through StoreHandler,
 * and saveStores writes the result through RenvoTraProvider in one batch. The saved version only
 * advances after a non-empty list is written. A failed download or write therefore keeps the old
 * version, and the next call tries again.
 */
package com.renvotra.android.renvotra.client;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.renvotra.android.renvotra.gcm.common.Installation;
import com.renvotra.android.renvotra.provider.RenvoTraProvider;
import com.renvotra.android.renvotra.provider.Store;
import com.renvotra.android.renvotra.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

public final class RenvoTraClient {

    public static final String TAG = "RenvoTra";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String URL_FEED      = "https://www.shop.example";
    public static final String URL_STORE_LOCATOR = "https://locations.shop.example/search.html";
    public static final String URL_HELP      = "http://help.deals.example:8097/";

    private static final String PREFS_NAME = "citi_trends_client";
    private static final String PREFS_KEY_STORE_VERSION = "store_version";

    // The system property renvotra.api points the app at another server.
    private static final String URL_API = System.getProperty("renvotra.api", "https://api.vendor.example");
    private static final String URL_CONFIG = URL_API + "/store-web/GetConfig";
    /**
     * The %s receives the installation ID in registerDevice; the push token itself is passed to
     * NetworkRequest as a separate argument.
     */
    private static final String URL_REGISTER_DEVICE = URL_API + "/store-web/SetPushDevice?udid=%s&app=RenvoTra&platform=android";

    public static class RenvoTraResponse {
        public boolean networkSuccess;
        public boolean success; // are configuration values good?
    }

    public RenvoTraResponse fetchConfiguration(Context context) {
        Log.v(TAG, "fetching configuration");

        RenvoTraResponse response = new RenvoTraResponse();

        // Fetch configuration
        ConfigurationHandler handler = new ConfigurationHandler(URL_CONFIG);
        response.networkSuccess = executeNetworkRequest(handler.getNetworkRequest());
        if (response.networkSuccess) {
            int serverVersion = handler.getStoreVersion();
            int localVersion = getCurrentStoreVersion(context);
            Log.v(TAG, "Store data: server v" + serverVersion + ", local v" + localVersion);

            // Only the version decides success, so a version of 0 or less marks the configuration
            // unusable even though the request itself went through.
            response.success = (serverVersion > 0);

            // Check for updated store data
            if (!hasStores(context)) {
                // An empty store table forces a download whatever version is saved. For example,
                // with a saved version of 3 and a server version of 3, if
                // RenvoTraDatabase.onUpgrade wiped the table, local becomes -1 and 3 > -1 fetches
                // again.
                localVersion = -1;
            }
            if (serverVersion > localVersion) {
                List<Store> stores = fetchStores(handler.getStoreUrl());
                // An empty list means the download or parse failed (StoreHandler clears its list
                // on error) or the file had no rows; either way the old stores and version are
                // kept.
                if (!stores.isEmpty() && saveStores(context, stores)) {
                    setCurrentStoreVersion(context, serverVersion);
                    Log.v(TAG, "Updated store data to v" + serverVersion);
                }
            }
        }

        return response;
    }

    /**
     * Counts rows while projecting only the _id column; a null cursor is treated as having no
     * stores.
     */
    private boolean hasStores(Context context) {
        boolean hasStores = false;
        Cursor storeCheck = context.getContentResolver().query(Store.CONTENT_URI, new String[] { Store._ID }, null, null, null);
        if (storeCheck != null) {
            hasStores = storeCheck.getCount() > 0;
            storeCheck.close();
        }
        return hasStores;
    }

    /**
     * Queues an unconditional delete of every store and then one insert per store, so the table
     * ends up holding exactly the new list. RenvoTraProvider.applyBatch runs them in one
     * transaction, so a failure midway also rolls back the delete and the old stores remain.
     */
    private boolean saveStores(Context context, List<Store> stores) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // First clear data
        operations.add(ContentProviderOperation.newDelete(Store.CONTENT_URI).build());

        // Add the current set of data
        for (Store store : stores) {
            operations.add(ContentProviderOperation.newInsert(Store.CONTENT_URI)
                    .withValue(Store.STORE_ID, store.storeId)
                    .withValue(Store.STORE_TYPE, store.storeType)
                    .withValue(Store.BUSINESS_NAME, store.businessName)
                    .withValue(Store.ADDRESS_1, store.address1)
                    .withValue(Store.ADDRESS_2, store.address2)
                    .withValue(Store.CITY, store.city)
                    .withValue(Store.STATE, store.state)
                    .withValue(Store.POSTAL_CODE, store.postalCode)
                    .withValue(Store.COUNTRY, store.country)
                    .withValue(Store.PHONE, store.phone)
                    .withValue(Store.HOURS, store.hours)
                    .withValue(Store.LATITUDE, store.latitude)
                    .withValue(Store.LONGITUDE, store.longitude)
                    .build());
        }

        // Apply database changes
        try {
            context.getContentResolver().applyBatch(RenvoTraProvider.CONTENT_AUTHORITY, operations);
            return true;
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Error while applying batch operations to provider", e);
            return false;
        }
    }

    /**
     * Ignores the request's success flag and relies on StoreHandler emptying its list on failure,
     * so the caller sees an empty list rather than a partial one.
     */
    private List<Store> fetchStores(String storeUrl) {
        Log.v(TAG, "fetching stores");
        StoreHandler handler = new StoreHandler(storeUrl);
        executeNetworkRequest(handler.getNetworkRequest());
        return handler.getStores();
    }

    public void registerDevice(Context context, String registrationId) {
        String installationId = Installation.id(context);
        NetworkRequest request = new NetworkRequest(String.format(URL_REGISTER_DEVICE, installationId), registrationId, null);
        executeNetworkRequest(request);
    }

    /**
     * Returns true for a null request, so only a thrown NetworkException counts as failure; the
     * error is logged, not rethrown.
     */
    private boolean executeNetworkRequest(NetworkRequest request) {
        if (request != null) {
            try {
                request.attemptExecuteRequest();
            } catch (NetworkRequest.NetworkException e) {
                Log.e(TAG, "Network error", e);
                return false;
            }
        }
        return true;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getCurrentStoreVersion(Context context) {
        // -1 means no store data has been saved yet, which is below any positive server version,
        // so the first usable configuration always triggers a download.
        return getPrefs(context).getInt(PREFS_KEY_STORE_VERSION, -1);
    }

    public static void setCurrentStoreVersion(Context context, int version) {
        // commit() writes synchronously, so the new version is persisted before fetchConfiguration
        // returns.
        getPrefs(context).edit().putInt(PREFS_KEY_STORE_VERSION, version).commit();
    }
}
