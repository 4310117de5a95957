/*
 * Drives the content provider through the resolver. Stores are addressed by directory URI or by
 * store id appended to it. Notifications are stored and deleted by selection. Each URI kind maps
 * to its MIME type. Unknown URIs and inserts on item URIs throw, and a batch containing a failing
 * operation leaves the data unchanged.
 */
package com.renvotra.android.renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.renvotra.android.renvotra.provider.Notification;
import com.renvotra.android.renvotra.provider.RenvoTraProvider;
import com.renvotra.android.renvotra.provider.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a store row from only an id and a city; other columns stay unset.
     */
    private static ContentValues store(long storeId, String city) {
        ContentValues values = new ContentValues();
        values.put("store_id", storeId);
        values.put("city", city);
        return values;
    }

    @Test
    public void storesAreQueriedUpdatedAndDeletedByUri() {
        mResolver.insert(Store.CONTENT_URI, store(10, "Atlanta"));
        mResolver.insert(Store.CONTENT_URI, store(20, "Macon"));
        mResolver.insert(Store.CONTENT_URI, store(30, "Macon"));
        // the same store_id replaces its row
        mResolver.insert(Store.CONTENT_URI, store(30, "Marietta"));
        // Three cities, not four: store 30 appears once, with its latest city.
        assertEquals("Atlanta Macon Marietta", TestSupport.cities(Store.CONTENT_URI, null));

        // store/<id> selects by store_id, and a further selection is added to it
        Uri macon = ContentUris.withAppendedId(Store.CONTENT_URI, 20);
        assertEquals("Macon", TestSupport.cities(macon, null));
        // Both conditions must hold: store 20 is Macon, so "city=Atlanta" matches nothing and the
        // result is empty.
        assertEquals("", TestSupport.cities(macon, "city=?", "Atlanta"));
        // The args fill the two placeholders in order; Marietta matches and Savannah does not
        // exist yet.
        assertEquals("Marietta", TestSupport.cities(Store.CONTENT_URI, "city=? OR city=?", "Marietta", "Savannah"));

        ContentValues savannah = new ContentValues();
        savannah.put("city", "Savannah");
        // The item URI limits the update to store 20; the return value is the number of rows
        // changed.
        assertEquals(1, mResolver.update(macon, savannah, null, null));
        assertEquals(1, mResolver.update(Store.CONTENT_URI, savannah, "store_id=?", new String[] { "10" }));
        // Stores 10 and 20 now read Savannah, while 30 keeps Marietta.
        assertEquals("Savannah Savannah Marietta", TestSupport.cities(Store.CONTENT_URI, null));

        assertEquals(1, mResolver.delete(macon, null, null));
        // A null selection on the directory URI removes every remaining row, here the two left.
        assertEquals(2, mResolver.delete(Store.CONTENT_URI, null, null));
        assertEquals("", TestSupport.cities(Store.CONTENT_URI, null));
    }

    @Test
    public void notificationsAreStoredAndTyped() {
        ContentValues values = new ContentValues();
        values.put("text", "Sale");
        values.put("date", 5L);
        // Same columns the push listener writes: text plus a long date.
        mResolver.insert(Notification.CONTENT_URI, values);
        Cursor cursor = mResolver.query(Notification.CONTENT_URI, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        // A selection delete returns the number removed, here the one "Sale" row.
        assertEquals(1, mResolver.delete(Notification.CONTENT_URI, "text=?", new String[] { "Sale" }));

        // getType tells the directory URI from an item URI with an id appended.
        assertEquals(Store.CONTENT_TYPE, mResolver.getType(Store.CONTENT_URI));
        assertEquals(Store.CONTENT_ITEM_TYPE, mResolver.getType(ContentUris.withAppendedId(Store.CONTENT_URI, 1)));
        assertEquals(Notification.CONTENT_TYPE, mResolver.getType(Notification.CONTENT_URI));
    }

    @Test
    public void unknownUrisThrow() {
        // A path under the base URI that matches neither stores nor notifications.
        Uri unknown = RenvoTraProvider.BASE_CONTENT_URI.buildUpon().appendPath("other").build();
        try {
            mResolver.query(unknown, null, null, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Inserts go only to the directory URI; an item URI is rejected.
            mResolver.insert(ContentUris.withAppendedId(Store.CONTENT_URI, 1), store(1, "Atlanta"));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Called on a provider made with new rather than through the resolver, so any
            // exception type passes.
            new RenvoTraProvider().getType(unknown);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void applyBatchIsAllOrNothing() throws Exception {
        mResolver.insert(Store.CONTENT_URI, store(1, "Atlanta"));
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(Store.CONTENT_URI).build());
        operations.add(ContentProviderOperation.newInsert(Store.CONTENT_URI).withValues(store(2, "Macon")).build());
        // This third operation targets an item URI, which insert rejects.
        operations.add(ContentProviderOperation.newInsert(ContentUris.withAppendedId(Store.CONTENT_URI, 3))
                .withValues(store(3, "Savannah")).build());
        try {
            // The rejection in operation three must undo the delete and insert that came before
            // it.
            mResolver.applyBatch(RenvoTraProvider.CONTENT_AUTHORITY, operations);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // Atlanta remains and Macon is absent: nothing from the failed batch was kept.
        assertEquals("Atlanta", TestSupport.cities(Store.CONTENT_URI, null));

        operations.remove(2);
        // With the bad operation removed, both apply, giving one result per operation.
        assertEquals(2, mResolver.applyBatch(RenvoTraProvider.CONTENT_AUTHORITY, operations).length);
        assertEquals("Macon", TestSupport.cities(Store.CONTENT_URI, null));
    }
}
