/*
 * Tests of store syncing. Starting MainActivity fetches the configuration.
 * RenvoTraClient.fetchConfiguration then downloads the store TSV only when the server's version is
 * newer than the saved one or no stores are saved. A newer feed that is empty or cut short keeps
 * the old rows and the old version. A version of 0 counts as reached but not usable. When the
 * server cannot be reached, the activity shows a dialog whose buttons retry or quit.
 */
package com.renvotra.android.renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import com.renvotra.android.renvotra.client.RenvoTraClient;
import com.renvotra.android.renvotra.host.VendorServer;
import com.renvotra.android.renvotra.provider.Store;
import com.renvotra.android.renvotra.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreSyncTest {
    /**
     * This is the app's own Application, so the content provider and the saved store version read
     * here are the ones the app writes.
     */
    private final Application mContext = RuntimeEnvironment.getApplication();
    private VendorServer mServer;

    /**
     * mServer can be null here because the network-error tests open the activity before any server
     * exists.
     */
    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void startSyncsStoresAndRefetchesOnlyWhenNeeded() throws Exception {
        mServer = TestSupport.server(3, TestSupport.store(1, "Atlanta", 33.78, -84.38),
                TestSupport.store(2, "Macon", 32.84, -83.63));
        // setup() drives the activity through create, start and resume, and that starts the first
        // sync.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> RenvoTraClient.getCurrentStoreVersion(mContext) == 3);
        assertEquals("Atlanta Macon", TestSupport.cities(Store.CONTENT_URI, null));
        // getStoreDownloads counts fetches of the store feed, not of the configuration.
        assertEquals(1, mServer.getStoreDownloads());

        // same version: nothing is downloaded
        RenvoTraClient client = new RenvoTraClient();
        // Called directly and synchronously, so each later step sees the server state set just
        // before it.
        RenvoTraClient.RenvoTraResponse response = client.fetchConfiguration(mContext);
        assertTrue(response.networkSuccess);
        assertTrue(response.success);
        assertEquals(1, mServer.getStoreDownloads());

        // no stores saved: downloaded again
        mContext.getContentResolver().delete(Store.CONTENT_URI, null, null);
        client.fetchConfiguration(mContext);
        assertEquals(2, mServer.getStoreDownloads());
        assertEquals("Atlanta Macon", TestSupport.cities(Store.CONTENT_URI, null));

        // a newer version replaces the rows
        mServer.setStores(4, TestSupport.tsv(TestSupport.store(7, "Savannah", 32.08, -81.09)));
        client.fetchConfiguration(mContext);
        assertEquals("Savannah", TestSupport.cities(Store.CONTENT_URI, null));
        assertEquals(4, RenvoTraClient.getCurrentStoreVersion(mContext));

        // a newer version with no stores leaves the rows and the saved version
        mServer.setStores(5, TestSupport.tsv());
        client.fetchConfiguration(mContext);
        assertEquals("Savannah", TestSupport.cities(Store.CONTENT_URI, null));
        assertEquals(4, RenvoTraClient.getCurrentStoreVersion(mContext));

        // so does one whose feed breaks off partway
        mServer.setStores(6, TestSupport.tsv(TestSupport.store(8, "Macon", 32.84, -83.63), "9\tRetail\tRenvo"));
        client.fetchConfiguration(mContext);
        assertEquals("Savannah", TestSupport.cities(Store.CONTENT_URI, null));
        assertEquals(4, RenvoTraClient.getCurrentStoreVersion(mContext));
    }

    @Test
    public void versionZeroIsReachableButNotUsable() throws Exception {
        // Version 0 with a valid store row: the request succeeds on the network, yet success stays
        // false.
        mServer = TestSupport.server(0, TestSupport.store(1, "Atlanta", 33.78, -84.38));
        RenvoTraClient.RenvoTraResponse response = new RenvoTraClient().fetchConfiguration(mContext);
        assertTrue(response.networkSuccess);
        assertFalse(response.success);
    }

    /**
     * Waits for the DialogFragment tagged network_error, checks that its dialog is showing and
     * returns it as an AlertDialog.
     */
    private AlertDialog networkErrorDialog(MainActivity activity) {
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("network_error") != null);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("network_error");
        assertTrue(fragment.getDialog().isShowing());
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void networkErrorOffersRetry() throws Exception {
        // No server is running yet, so the configuration request fails and the error dialog
        // appears.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = networkErrorDialog(activity);
        assertEquals(mContext.getString(R.string.dialog_network_error_title),
                shadowOf(dialog).getTitle().toString());

        // The server exists only from here, so the positive button's retry is the call that
        // reaches version 2.
        mServer = TestSupport.server(2, TestSupport.store(1, "Atlanta", 33.78, -84.38));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> RenvoTraClient.getCurrentStoreVersion(mContext) == 2);
        assertEquals("Atlanta", TestSupport.cities(Store.CONTENT_URI, null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void networkErrorQuitClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        networkErrorDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper briefly so that any work the click posted has run before the
        // check.
        TestSupport.idleFor(20);
        assertTrue(activity.isFinishing());
    }
}
