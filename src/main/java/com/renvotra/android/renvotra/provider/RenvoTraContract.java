/*
 * Holds the column-name constants for the stores and notifications tables. Store and Notification
 * implement these package-private interfaces to inherit the names, and RenvoTraDatabase uses them
 * in its CREATE TABLE statements.
 */
package com.renvotra.android.renvotra.provider;

public final class RenvoTraContract {

    private RenvoTraContract() {}

    /**
     * Column names shared by the schema, Store and RenvoTraClient.
     */
    interface StoreColumns {
        String STORE_ID = "store_id";
        String STORE_TYPE = "store_type";
        String BUSINESS_NAME = "business_name";
        String ADDRESS_1 = "address_1";
        String ADDRESS_2 = "address_2";
        String CITY = "city";
        String STATE = "state";
        String POSTAL_CODE = "postal_code";
        String COUNTRY = "country";
        String PHONE = "phone";
        String HOURS = "hours";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
    }

    interface RenvoTraNotificationColumns {
        String TEXT = "text";
        String DATE = "date";
    }
}
