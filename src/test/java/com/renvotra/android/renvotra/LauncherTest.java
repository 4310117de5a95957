/*
 * Checks the launcher's first screen. With a server holding one Atlanta store, MainActivity shows
 * a locator with Map and List tabs, the search bar, and the map pane rather than the list.
 */
package com.renvotra.android.renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.renvotra.android.renvotra.client.RenvoTraClient;
import com.renvotra.android.renvotra.host.VendorServer;
import com.renvotra.android.renvotra.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private VendorServer mServer;

    @Before
    public void setUp() throws Exception {
        // The leading 1 is the same value the test later waits to see as the client's current
        // store version.
        mServer = TestSupport.server(1, TestSupport.store(1, "Atlanta", 33.78, -84.38));
    }

    @After
    public void tearDown() {
        // Each test stops its server, so the next setUp starts a fresh one.
        mServer.stop();
    }

    @Test
    public void startShowsTheStoreLocator() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the client to record that version before reading the views, so the asserts
        // don't race the background load.
        TestSupport.waitFor(() -> RenvoTraClient.getCurrentStoreVersion(activity) == 1);

        TabLayout tabs = activity.findViewById(R.id.store_locator_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Map", tabs.getTabAt(0).getText());
        assertEquals("List", tabs.getTabAt(1).getText());
        assertTrue(activity.findViewById(R.id.search_bar_edit_query).isShown());
        assertTrue(activity.findViewById(R.id.search_bar_btn_search).isShown());
        // Map is the default tab: its container is visible while the list container is GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.store_locator_map_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.store_locator_list_container).getVisibility());
    }
}
