/*
 * Tests of the sync building blocks, each without starting the app's UI. Configuration XML and
 * store TSV are fed straight into the handlers' response callbacks. NetworkRequest is run against
 * a dead address and against a VendorServer to check retries, backoff and POST bodies. DataUtils
 * is checked for turning text that cannot be parsed into zero.
 */
package com.renvotra.android.renvotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvotra.android.renvotra.client.ConfigurationHandler;
import com.renvotra.android.renvotra.client.StoreHandler;
import com.renvotra.android.renvotra.host.VendorServer;
import com.renvotra.android.renvotra.provider.Store;
import com.renvotra.android.renvotra.util.DataUtils;
import com.renvotra.android.renvotra.util.NetworkRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    /**
     * Wraps the bytes in a BufferedInputStream, the stream type that onNetworkResponse receives.
     */
    private static BufferedInputStream stream(byte[] bytes) {
        return new BufferedInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Feeds the XML straight to the response handler of the handler's own request, so the "unused"
     * URL is never fetched.
     */
    private static ConfigurationHandler parseConfig(String xml) throws Exception {
        ConfigurationHandler handler = new ConfigurationHandler("unused");
        handler.getNetworkRequest().getResponseHandler()
                .onNetworkResponse(stream(xml.getBytes(StandardCharsets.UTF_8)));
        return handler;
    }

    @Test
    public void configurationReadsTheLastStoresElementUnderTheRoot() throws Exception {
        // With two stores elements directly under the root, the later one wins: URL 2.tsv and
        // version 2.
        ConfigurationHandler handler = parseConfig(
                "<ct><stores url=\"http://a/1.tsv\" version=\"1\"/><stores url=\"http://a/2.tsv\" version=\"2\"/></ct>");
        assertEquals("http://a/2.tsv", handler.getStoreUrl());
        assertEquals(2, handler.getStoreVersion());

        // A stores element nested deeper than the root's children is ignored, which leaves a null
        // URL and version 0.
        handler = parseConfig("<ct><other><stores url=\"http://a/3.tsv\" version=\"3\"/></other></ct>");
        assertNull(handler.getStoreUrl());
        assertEquals(0, handler.getStoreVersion());

        try {
            // A root that is never closed makes the parse throw NetworkException rather than
            // return partial values.
            parseConfig("<ct><stores url=\"http://a/4.tsv\" version=\"4\"/>");
            fail();
        } catch (NetworkRequest.NetworkException e) {
            // a truncated configuration fails the request
        }
    }

    @Test
    public void storeTsvSkipsTheHeaderAndParsesNumbers() throws Exception {
        StoreHandler handler = new StoreHandler("unused");
        // Row 2 has the ID "x" and the latitude "north", which parse to 0, and the longitude -1.5.
        // Row 3 leaves hours, latitude and longitude empty.
        handler.onNetworkResponse(stream(TestSupport.tsv(TestSupport.store(42, "Macon", 32.84, -83.63),
                "x\tOutlet\tB\tA1\tA2\tC\tS\tP\tUS\tPh\tH\tnorth\t-1.5\n",
                "7\tOutlet\tB\tA1\tA2\tC\tS\tP\tUS\tPh\t\t\t\n")));
        List<Store> stores = handler.getStores();
        assertEquals(3, stores.size());
        assertEquals(42, stores.get(0).storeId);
        assertEquals("RenvoTra Macon", stores.get(0).businessName);
        // An empty Address2 column is read as an empty string, not null.
        assertEquals("", stores.get(0).address2);
        // The delta of 0 requires the stored float to equal the literal 32.84f exactly.
        assertEquals(32.84f, stores.get(0).latitude, 0);
        assertEquals(-83.63f, stores.get(0).longitude, 0);
        assertEquals(0, stores.get(1).storeId);
        assertEquals(0f, stores.get(1).latitude, 0);
        assertEquals(-1.5f, stores.get(1).longitude, 0);
        assertEquals("", stores.get(2).hours);
    }

    @Test
    public void networkRequestRetriesThenGivesUp() {
        // nothing listens on the configured base
        long start = System.currentTimeMillis();
        try {
            new NetworkRequest(TestSupport.API + "/store-web/GetConfig", null).attemptExecuteRequest();
            fail();
        } catch (NetworkRequest.NetworkException e) {
            // backoff of 300, 600 and 1200 ms between the four attempts
            assertTrue(System.currentTimeMillis() - start >= 2100);
        }
    }

    @Test
    public void networkRequestPostsItsBodyAndRetriesAFailingResponder() throws Exception {
        VendorServer server = TestSupport.server(1);
        try {
            // This constructor takes a body, which the server stores as the token for udid u1. The
            // non-ASCII character checks that the body's encoding round-trips.
            new NetworkRequest(TestSupport.API + "/store-web/SetPushDevice?udid=u1&app=RenvoTra", "tök", null)
                    .attemptExecuteRequest();
            assertEquals("tök", server.getToken("u1"));

            AtomicInteger calls = new AtomicInteger();
            // A handler that always throws makes each response count as a failed attempt, so the
            // request runs all four attempts before giving up.
            NetworkRequest failing = new NetworkRequest(TestSupport.API + "/store-web/GetConfig", in -> {
                calls.incrementAndGet();
                throw new NetworkRequest.NetworkException("bad response");
            });
            try {
                failing.attemptExecuteRequest();
                fail();
            } catch (NetworkRequest.NetworkException e) {
                assertEquals(4, calls.get());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void dataUtilsTurnsUnparseableTextIntoZero() {
        // Text that cannot be parsed, empty text and null all become 0. A decimal fails safeLong.
        // safeIntSplit turns a bad part into 0 and an empty string into an empty array.
        assertEquals(12, DataUtils.safeInt("12"));
        assertEquals(0, DataUtils.safeInt("twelve"));
        assertEquals(0, DataUtils.safeInt(null));
        assertEquals(9000000000L, DataUtils.safeLong("9000000000"));
        assertEquals(0L, DataUtils.safeLong("1.5"));
        assertEquals(1.5f, DataUtils.safeFloat("1.5"), 0);
        assertEquals(0f, DataUtils.safeFloat(""), 0);
        assertEquals(0f, DataUtils.safeFloat(null), 0);
        assertArrayEquals(new int[] { 1, 0, 3 }, DataUtils.safeIntSplit("1,x,3", ","));
        assertArrayEquals(new int[0], DataUtils.safeIntSplit("", ","));
    }
}
