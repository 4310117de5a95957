package com.renvotra.android.renvotra;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.renvotra.android.renvotra.host.VendorServer;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Waits for the app's background work, and feeds the vendor server stand-in. */
public final class TestSupport {
    public static final String API = System.getProperty("renvotra.api");
    private static final String HEADER = "StoreID\tStore Type\tBusinessName\tAddress1\tAddress2\tCity"
            + "\tState\tPostalCode\tCountry\tPhone\tStoreHours\tLatitude\tLongitude\n";

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idleFor(20);
        }
    }

    /** Runs the main looper for this long, as the app's background results arrive. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    /** The cities of the stores that the uri and selection give, by store_id. */
    public static String cities(Uri uri, String selection, String... args) {
        StringBuilder cities = new StringBuilder();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] { "city" }, selection, args, "store_id");
        while (cursor.moveToNext()) {
            cities.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        return cities.toString().trim();
    }

    /** One TSV row in StoreHandler's 13 columns. */
    public static String store(long id, String city, double latitude, double longitude) {
        return id + "\tRetail\tRenvoTra " + city + "\t" + id + " Main St\t\t" + city + "\tGA\t30000\tUS\t555-01"
                + id + "\tMon-Sat 9-9\t" + latitude + "\t" + longitude + "\n";
    }

    public static byte[] tsv(String... rows) {
        return (HEADER + String.join("", rows)).getBytes(StandardCharsets.UTF_8);
    }

    public static VendorServer server(int version, String... rows) throws Exception {
        VendorServer server = new VendorServer(API);
        server.setStores(version, tsv(rows));
        return server;
    }
}
