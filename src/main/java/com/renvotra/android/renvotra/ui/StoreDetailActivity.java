/*
 * Shows the details of one store, picked by the id in the launching intent, with buttons to dial
 * it, show it on a map or get directions. onCreate binds the views, hides the details layout and
 * starts a CursorLoader for that single store row. When the load returns a row, its columns are
 * copied into a Store, and updateView fills and reveals the layout. The click handlers read the
 * phone from that Store and the address from the address view's shown text, so they do nothing
 * until data has loaded.
 */
package com.renvotra.android.renvotra.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renvotra.android.renvotra.R;
import com.renvotra.android.renvotra.provider.Store;

public class StoreDetailActivity extends BaseActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Intent extra holding the long row id of the store to show.
     */
    public static final String EXTRA_STORE_ID = "store_id";
    /**
     * Format strings for the outgoing intent URIs; %1$s is replaced by the phone number or by the
     * URI-encoded address.
     */
    private static final String URI_DIALER = "tel:%1$s";
    private static final String URI_GOOGLE_MAPS = "geo:0,0?q=%1$s";
    private static final String URI_GOOGLE_DIRECTIONS = "http://maps.google.com/maps?daddr=%1$s";

    private Store mStore;

    private View mStoreDetailsLayout;

    private TextView mHeaderTitle;
    private TextView mHeaderSubtitle;
    private TextView mPhoneNumber;
    private TextView mAddress;
    private TextView mHours;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.store_details_btn_call).setOnClickListener(this);
        findViewById(R.id.store_details_btn_map).setOnClickListener(this);
        findViewById(R.id.store_details_btn_directions).setOnClickListener(this);

        mStoreDetailsLayout = findViewById(R.id.store_details_layout);
        mHeaderTitle = (TextView) findViewById(R.id.store_details_header_title);
        mHeaderSubtitle = (TextView) findViewById(R.id.store_details_header_subtitle);
        mPhoneNumber = (TextView) findViewById(R.id.store_details_phone_number);
        mAddress = (TextView) findViewById(R.id.store_details_address);
        mHours = (TextView) findViewById(R.id.store_details_hours);

        mStore = new Store();
        // A missing extra gives id 0, which is then used as it is in the content URI.
        mStore.storeId = getIntent().getLongExtra(EXTRA_STORE_ID, 0);

        // Kept hidden until onLoadFinished gets a row, so an empty result leaves the details area
        // blank.
        mStoreDetailsLayout.setVisibility(View.GONE);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up just finishes this activity, returning to whatever lies below it on the back
                // stack.
                finish();
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Targets one row by appending the id to the store content URI; for example, id 42 gives
        // CONTENT_URI/42.
        return new CursorLoader(
                this,
                ContentUris.withAppendedId(Store.CONTENT_URI, mStore.storeId),
                StoreDetailQuery.PROJECTION,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor is ignored, which leaves the earlier values and view state
        // unchanged.
        if (data != null && data.moveToFirst()) {
            // Extract details from the cursor.
            mStore.storeType = data.getString(StoreDetailQuery.STORE_TYPE);
            mStore.businessName = data.getString(StoreDetailQuery.BUSINESS_NAME);
            mStore.address1 = data.getString(StoreDetailQuery.ADDRESS_1);
            mStore.address2 = data.getString(StoreDetailQuery.ADDRESS_2);
            mStore.city = data.getString(StoreDetailQuery.CITY);
            mStore.state = data.getString(StoreDetailQuery.STATE);
            mStore.postalCode = data.getString(StoreDetailQuery.POSTAL_CODE);
            mStore.phone = data.getString(StoreDetailQuery.PHONE);
            mStore.hours = data.getString(StoreDetailQuery.HOURS);

            // Coordinates are read as floats and stored; updateView does not display them.
            mStore.latitude = data.getFloat(StoreDetailQuery.LATITUDE);
            mStore.longitude = data.getFloat(StoreDetailQuery.LONGITUDE);

            updateView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to do here.
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_details_btn_call:
                if (!TextUtils.isEmpty(mStore.phone)) {
                    final Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // The phone number goes into the tel: URI without encoding. ACTION_DIAL only
                    // pre-fills the dialer and does not place the call.
                    callIntent.setData(Uri.parse(String.format(URI_DIALER, mStore.phone)));
                    startActivity(callIntent);
                }
                break;

            case R.id.store_details_btn_directions:
                // Uses the formatted address as shown on screen, which stays empty until
                // updateView has run.
                String addressForDirection = mAddress.getText().toString();
                if (!TextUtils.isEmpty(addressForDirection)) {
                    final Uri directionsUri = Uri.parse(String.format(URI_GOOGLE_DIRECTIONS,
                            Uri.encode(addressForDirection)));
                    startActivity(new Intent(Intent.ACTION_VIEW, directionsUri));
                }
                break;

            case R.id.store_details_btn_map:
                String address = mAddress.getText().toString();
                if (!TextUtils.isEmpty(address)) {
                    // geo:0,0 with a q parameter asks the map app to search for the encoded
                    // address text rather than center on fixed coordinates.
                    final Uri mapUri = Uri.parse(String.format(URI_GOOGLE_MAPS, Uri.encode(address)));
                    startActivity(new Intent(Intent.ACTION_VIEW, mapUri));
                }
                break;
        }
    }

    public void updateView() {
        mStoreDetailsLayout.setVisibility(View.VISIBLE);

        mHeaderTitle.setText(mStore.city);
        // The city is the title, and the business name is shown upper-cased as the subtitle.
        mHeaderSubtitle.setText(mStore.businessName.toUpperCase());
        mPhoneNumber.setText(mStore.phone);
        mAddress.setText(mStore.getFormattedAddress());
        // Hours are stored as HTML markup and rendered through Html.fromHtml.
        mHours.setText(Html.fromHtml(mStore.hours));
    }

    public interface StoreDetailQuery {
        String[] PROJECTION = {
                "store_type",
                "business_name",
                "address_1",
                "address_2",
                "city",
                "state",
                "postal_code",
                "phone",
                "hours",
                "latitude",
                "longitude"
        };

        /**
         * Each constant is the position of its column in PROJECTION; for example, CITY is 4
         * because city is the fifth entry.
         */
        int STORE_TYPE = 0;
        int BUSINESS_NAME = 1;
        int ADDRESS_1 = 2;
        int ADDRESS_2 = 3;
        int CITY = 4;
        int STATE = 5;
        int POSTAL_CODE = 6;
        int PHONE = 7;
        int HOURS = 8;
        int LATITUDE = 9;
        int LONGITUDE = 10;
    }
}
