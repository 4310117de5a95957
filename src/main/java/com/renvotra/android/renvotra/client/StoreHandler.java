/*
 * Reads a tab-separated store list into Store objects, acting as the NetworkResponder to which
 * NetworkRequest hands the response stream. Columns are read by fixed position, the first line is
 * skipped as a header, and numeric fields go through DataUtils converters. The list is rebuilt on
 * each response and emptied on any error, and RenvoTraClient relies on that to tell a failed
 * download from a good one.
 */
package com.renvotra.android.renvotra.client;

import android.util.Log;

import com.renvotra.android.renvotra.provider.Store;
import com.renvotra.android.renvotra.util.DataUtils;
import com.renvotra.android.renvotra.util.NetworkRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StoreHandler implements NetworkRequest.NetworkResponder {

    // The store TSV is read with the following columns
    // [StoreID], [Store Type], [BusinessName], [Address1], [Address2], [City],
    // [State], [PostalCode], [Country], [Phone], [StoreHours], [Latitude], [Longitude]
    private static final int TSV_INDEX_STORE_ID = 0;
    private static final int TSV_INDEX_STORE_TYPE = 1;
    private static final int TSV_INDEX_BUSINESS = 2;
    private static final int TSV_INDEX_ADDRESS_1 = 3;
    private static final int TSV_INDEX_ADDRESS_2 = 4;
    private static final int TSV_INDEX_CITY = 5;
    private static final int TSV_INDEX_STATE = 6;
    private static final int TSV_INDEX_POSTAL_CODE = 7;
    private static final int TSV_INDEX_COUNTRY = 8;
    private static final int TSV_INDEX_PHONE = 9;
    private static final int TSV_INDEX_HOURS = 10;
    private static final int TSV_INDEX_LATITUDE = 11;
    private static final int TSV_INDEX_LONGITUDE = 12;

    private String mUrl;

    private List<Store> mStores;

    public StoreHandler(String url) {
        mUrl = url;
        mStores = new ArrayList<Store>();
    }

    public List<Store> getStores() {
        return mStores;
    }

    public NetworkRequest getNetworkRequest() {
        // Passes itself as the responder, so the parsed rows land in this handler's mStores when
        // the request runs.
        return new NetworkRequest(mUrl, this);
    }

    @Override
    public void onNetworkResponse(BufferedInputStream in) throws NetworkRequest.NetworkException {
        // Clearing first stops rows from an earlier response mixing with this one if the handler
        // is reused.
        mStores.clear();

        try {
            // InputStreamReader without a charset decodes with the platform default encoding.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            if (TSV_INCLUDES_HEADER) {
                reader.readLine();  // skip header row
            }

            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of -1 keeps trailing empty fields, so a row with blank final columns still
                // has 13 entries.
                String[] columns = line.split("\t", -1);

                Store store = new Store();
                store.storeId = DataUtils.safeLong(columns[TSV_INDEX_STORE_ID]);
                store.storeType = columns[TSV_INDEX_STORE_TYPE];
                store.businessName = columns[TSV_INDEX_BUSINESS];
                store.address1 = columns[TSV_INDEX_ADDRESS_1];
                store.address2 = columns[TSV_INDEX_ADDRESS_2];
                store.city = columns[TSV_INDEX_CITY];
                store.state = columns[TSV_INDEX_STATE];
                store.postalCode = columns[TSV_INDEX_POSTAL_CODE];
                store.country = columns[TSV_INDEX_COUNTRY];
                store.phone = columns[TSV_INDEX_PHONE];
                store.hours = columns[TSV_INDEX_HOURS];
                store.latitude = DataUtils.safeFloat(columns[TSV_INDEX_LATITUDE]);
                store.longitude = DataUtils.safeFloat(columns[TSV_INDEX_LONGITUDE]);
                mStores.add(store);
            }

            reader.close();
        } catch (Exception e) {
            Log.e(RenvoTraClient.TAG, "Error while parsing store tsv file", e);
            // A partial list is never handed on; the request fails and is retried.
            mStores.clear();
            throw new NetworkRequest.NetworkException(e);
        }
    }

    /**
     * When true, onNetworkResponse discards the first line before reading data rows.
     */
    private static final boolean TSV_INCLUDES_HEADER = true;
}
