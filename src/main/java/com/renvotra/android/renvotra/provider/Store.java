/*
 * Maps one row of the stores table, carries its content URI and MIME types, and adds helpers that
 * format an address and measure distance. distanceMiles is not filled by any method here. Callers
 * must set it, for instance from milesFromLocation, before sorting with DistanceComparator.
 */
package com.renvotra.android.renvotra.provider;

import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Comparator;

public class Store implements RenvoTraContract.StoreColumns, BaseColumns {

    public static final Uri CONTENT_URI = RenvoTraProvider.BASE_CONTENT_URI.buildUpon().appendPath(RenvoTraProvider.PATH_STORE).build();
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.renvotra.store";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.renvotra.store";

    public long storeId;
    public String storeType;
    public String businessName;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String postalCode;
    public String country;
    public String phone;
    public String hours;
    public float latitude;
    public float longitude;
    public float distanceMiles;

    /**
     * These static buffers are shared by every Store object and reused on each call instead of
     * being reallocated.
     */
    private static StringBuilder sFormattedAddress = null;
    private static float[] sLocationResults = null;
    public static final float METERS_PER_MILE = 1609.34f;

    /**
     * Produces address1, then address2 on its own line only when it is non-empty, then "city,
     * state postalCode", with the lines joined by newlines. toString copies the buffer, so the
     * returned string is unaffected by later calls.
     */
    public String getFormattedAddress() {
        if (sFormattedAddress == null) {
            sFormattedAddress = new StringBuilder();
        } else {
            sFormattedAddress.setLength(0);
        }
        sFormattedAddress.append(address1);
        sFormattedAddress.append('\n');
        if (!TextUtils.isEmpty(address2)) {
            sFormattedAddress.append(address2);
            sFormattedAddress.append('\n');
        }
        sFormattedAddress.append(city);
        sFormattedAddress.append(", ");
        sFormattedAddress.append(state);
        sFormattedAddress.append(' ');
        sFormattedAddress.append(postalCode);
        return sFormattedAddress.toString();
    }

    public float milesFromLocation(float latitude, float longitude) {
        if (sLocationResults == null) {
            sLocationResults = new float[1];
        }
        Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, sLocationResults);
        // distanceBetween writes meters into the first element; for example, 16093.4 meters
        // divided by 1609.34 gives 10 miles.
        return sLocationResults[0] / METERS_PER_MILE;
    }

    public static class DistanceComparator implements Comparator<Store> {

        @Override
        public int compare(Store lhs, Store rhs) {
            // Ascending order, so the nearest store sorts first.
            return Float.compare(lhs.distanceMiles, rhs.distanceMiles);
        }
    }
}
