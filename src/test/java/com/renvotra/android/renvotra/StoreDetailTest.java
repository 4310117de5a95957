/*
 * Opens the store detail screen for a store id carried in the intent. A stored store fills the
 * header, phone, address and hours, and its buttons start dial, map and directions intents, while
 * the up item finishes the screen. An unknown id keeps the details hidden, and the call button
 * starts nothing.
 */
package com.renvotra.android.renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvotra.android.renvotra.provider.Store;
import com.renvotra.android.renvotra.ui.StoreDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {

    private static StoreDetailActivity open(long storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                .putExtra(StoreDetailActivity.EXTRA_STORE_ID, storeId);
        return Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
    }

    private static String text(StoreDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the next started activity, or null when the click started none.
     */
    private static Intent click(StoreDetailActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void detailsShowTheStoreAndItsActions() {
        ContentValues values = new ContentValues();
        values.put("store_id", 77);
        values.put("business_name", "RenvoTra Macon");
        values.put("address_1", "400 Cherry St");
        values.put("city", "Macon");
        values.put("state", "GA");
        values.put("postal_code", "31201");
        values.put("phone", "478-555-0105");
        // Hours carry HTML markup; the screen renders it as styled text, so the shown string drops
        // the tags.
        values.put("hours", "Mon-Sat <b>9-7</b>");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Store.CONTENT_URI, values);

        StoreDetailActivity activity = open(77);
        View details = activity.findViewById(R.id.store_details_layout);
        // The details load asynchronously and the layout becomes visible only once the store is
        // found.
        TestSupport.waitFor(() -> details.getVisibility() == View.VISIBLE);
        assertEquals("Macon", text(activity, R.id.store_details_header_title));
        // The subtitle is the business name in upper case.
        assertEquals("RENVOTRA MACON", text(activity, R.id.store_details_header_subtitle));
        assertEquals("478-555-0105", text(activity, R.id.store_details_phone_number));
        // Same format as getFormattedAddress: street, newline, then "city, state postal".
        assertEquals("400 Cherry St\nMacon, GA 31201", text(activity, R.id.store_details_address));
        assertEquals("Mon-Sat 9-7", text(activity, R.id.store_details_hours));

        Intent call = click(activity, R.id.store_details_btn_call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the phone number unchanged after "tel:".
        assertEquals("tel:478-555-0105", call.getDataString());
        Intent map = click(activity, R.id.store_details_btn_map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The address is percent-encoded in the query: a space as %20, the newline as %0A, the
        // comma as %2C.
        assertEquals("geo:0,0?q=400%20Cherry%20St%0AMacon%2C%20GA%2031201", map.getDataString());
        Intent directions = click(activity, R.id.store_details_btn_directions);
        // Directions pass the same encoded address as the destination parameter.
        assertEquals("http://maps.google.com/maps?daddr=400%20Cherry%20St%0AMacon%2C%20GA%2031201", directions.getDataString());

        // The home item finishes the activity rather than starting another.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownStoreLeavesTheDetailsHidden() {
        StoreDetailActivity activity = open(404);
        // Gives the lookup time to finish before checking that the layout stayed GONE.
        TestSupport.idleFor(500);
        assertEquals(View.GONE, activity.findViewById(R.id.store_details_layout).getVisibility());
        // With no store loaded, clicking call starts nothing.
        assertNull(click(activity, R.id.store_details_btn_call));
    }
}
