/*
 * Creates the stores and notifications tables from the contract's column names and rebuilds them
 * whenever the version changes. onUpgrade drops both tables and calls onCreate, so every upgrade
 * discards the stored data. RenvoTraClient then finds an empty store table and downloads the list
 * again.
 */
package com.renvotra.android.renvotra.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvotra.android.renvotra.provider.RenvoTraContract.RenvoTraNotificationColumns;
import com.renvotra.android.renvotra.provider.RenvoTraContract.StoreColumns;

/**
 * Opens renvotra.sqlite, which holds the stores and notifications tables.
 */
public final class RenvoTraDatabase extends SQLiteOpenHelper {
    private static final String TAG = "RenvoTra DB";

    public RenvoTraDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CreateTableStatements.STORES);
        db.execSQL(CreateTableStatements.NOTIFICATIONS);
        Log.i(TAG, "Database created.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.STORES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTIFICATIONS);
        Log.i(TAG, "Database destroyed");
        onCreate(db);
    }

    private interface CreateTableStatements {

        /**
         * UNIQUE on store_id with ON CONFLICT REPLACE means a second row with the same store_id
         * replaces the first instead of failing the insert. For example, with a duplicate line in
         * the store file, the later row wins.
         */
        String STORES = "CREATE TABLE " +Tables.STORES
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + StoreColumns.STORE_ID + " LONG, "
                + StoreColumns.STORE_TYPE + " TEXT, "
                + StoreColumns.BUSINESS_NAME + " TEXT, "
                + StoreColumns.ADDRESS_1 + " TEXT, "
                + StoreColumns.ADDRESS_2 + " TEXT, "
                + StoreColumns.CITY + " TEXT, "
                + StoreColumns.STATE + " TEXT, "
                + StoreColumns.POSTAL_CODE + " TEXT, "
                + StoreColumns.COUNTRY + " TEXT, "
                + StoreColumns.PHONE + " TEXT, "
                + StoreColumns.HOURS + " TEXT, "
                + StoreColumns.LATITUDE + " DOUBLE, "
                + StoreColumns.LONGITUDE + " DOUBLE"
                + ", UNIQUE (" + StoreColumns.STORE_ID + ") ON CONFLICT REPLACE);";

        /**
         * Notifications are unique by text: inserting one whose text already exists replaces the
         * old row, which keeps the date from the latest insert.
         */
        String NOTIFICATIONS = "CREATE TABLE " + Tables.NOTIFICATIONS
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RenvoTraNotificationColumns.TEXT + " TEXT, "
                + RenvoTraNotificationColumns.DATE + " LONG"
                + ", UNIQUE (" + RenvoTraNotificationColumns.TEXT + ") ON CONFLICT REPLACE);";

    }

    public interface Tables {
        String STORES = "stores";
        String NOTIFICATIONS = "notifications";
    }

    public static final String DATABASE_NAME = "renvotra.sqlite";
    /**
     * Raising this number runs onUpgrade on devices with an older database, wiping both tables.
     */
    public static final int DATABASE_VERSION = 2;
}
