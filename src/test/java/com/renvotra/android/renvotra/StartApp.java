/*
 * Serves the store file, registers five place coordinates and an Atlanta GPS location, then starts
 * the launcher and prints its tabs and store rows. It next runs the registration service the
 * launcher started and waits for the server to hold a token. With the search property set, it
 * types the place into the search bar, clicks search and prints the rows again.
 */
package com.renvotra.android.renvotra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.android.renvotra.gcm.RenvoTraGcmRegistrationService;
import com.renvotra.android.renvotra.gcm.common.Installation;
import com.renvotra.android.renvotra.host.ShadowPlacesGeocoder;
import com.renvotra.android.renvotra.host.VendorServer;
import com.renvotra.android.renvotra.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app in its host, Robolectric, against the vendor server stand-in serving
 * stubs/host/stores.tsv, with the device in Atlanta; -Dsearch=PLACE then searches near a place
 * (Atlanta, Decatur, Marietta, Savannah, Macon). Prints what the launcher screen shows.
 * Not a test: README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        VendorServer server = new VendorServer(TestSupport.API);
        // The path is relative to the run's working directory; a missing file makes readAllBytes
        // throw before anything starts.
        server.setStores(1, Files.readAllBytes(Paths.get("stubs/host/stores.tsv")));
        // Each name maps to one coordinate pair, so searching any of these five resolves.
        ShadowPlacesGeocoder.addPlace("Atlanta", 33.749, -84.388);
        ShadowPlacesGeocoder.addPlace("Decatur", 33.7748, -84.2963);
        ShadowPlacesGeocoder.addPlace("Marietta", 33.9526, -84.5499);
        ShadowPlacesGeocoder.addPlace("Savannah", 32.0809, -81.0912);
        ShadowPlacesGeocoder.addPlace("Macon", 32.8407, -83.6324);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.749);
        here.setLongitude(-84.388);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Registered as the GPS provider's last known location, with the same coordinates as the
        // Atlanta place.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The list fills asynchronously; printing waits until it has at least one row.
        TestSupport.waitFor(() -> list.getCount() > 0);
        print(activity, list, "Stores near you");

        // the host runs the push registration service that the app started
        Intent registration = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(RenvoTraGcmRegistrationService.class, registration).create().startCommand(0, 1);
        // Registration counts as done once the server has a token for this install's id.
        TestSupport.waitFor(() -> server.getToken(Installation.id(activity)) != null);
        System.out.println("== Push registration sent for install " + Installation.id(activity));

        String search = System.getProperty("search");
        // Without the property the run ends after registration.
        if (search != null) {
            ((TextView) activity.findViewById(R.id.search_bar_edit_query)).setText(search);
            activity.findViewById(R.id.search_bar_btn_search).performClick();
            // Lets the lookup and store query run before printing again.
            TestSupport.idleFor(2000);
            // Same list view, now filled with rows for the searched place.
            print(activity, list, "Stores near " + search);
        }
        server.stop();
    }

    /**
     * One header line with the title, both tab labels and the heading, then one line per row:
     * title, address and distance.
     */
    private static void print(MainActivity activity, ListView list, String heading) {
        TabLayout tabs = activity.findViewById(R.id.store_locator_tabs);
        System.out.println("== " + activity.getTitle() + " | tabs: " + tabs.getTabAt(0).getText() + ", "
                + tabs.getTabAt(1).getText() + " | " + heading);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The address has a newline between the street and city lines; it is flattened to a
            // space to keep one row per printed line.
            System.out.println("  " + text(row, R.id.item_store_title) + " | "
                    + text(row, R.id.item_store_address).replace('\n', ' ') + " | "
                    + text(row, R.id.item_store_distance));
        }
    }

    /**
     * Reads the text of the TextView with this id inside the given row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
