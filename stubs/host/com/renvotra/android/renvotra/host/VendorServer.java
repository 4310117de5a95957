/*
 * Stand-in for the vendor's server, which cannot be had: GET /store-web/GetConfig, GET of the
 * store TSV that the configuration names, and POST /store-web/SetPushDevice. Loopback only.
 */
package com.renvotra.android.renvotra.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one loopback HttpServer, started by the constructor: GetConfig answers XML naming the
 * stores path and the version from setStores, each stores GET is counted and answers the set
 * bytes, and a POST to SetPushDevice keeps its body as the udid's token for getToken.
 */
public class VendorServer {
    private static final String STORES_PATH = "/store-web/stores.tsv";

    private final HttpServer mServer;
    private final String mBase;
    private final Map<String, String> mTokensByUdid = new ConcurrentHashMap<>();
    private final AtomicInteger mStoreDownloads = new AtomicInteger();
    private volatile int mStoreVersion;
    private volatile byte[] mStores = new byte[0];

    /** Listens on the loopback port of base, an http URL such as http://127.0.0.1:18971. */
    public VendorServer(String base) throws IOException {
        mBase = base;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
        mServer.createContext("/store-web/GetConfig", exchange -> {
            String config = "<ct><stores url=\"" + mBase + STORES_PATH + "\" version=\""
                    + mStoreVersion + "\"/></ct>";
            respond(exchange, 200, config.getBytes(StandardCharsets.UTF_8));
        });
        mServer.createContext(STORES_PATH, exchange -> {
            mStoreDownloads.incrementAndGet();
            respond(exchange, 200, mStores);
        });
        mServer.createContext("/store-web/SetPushDevice", exchange -> {
            String udid = null;
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                if (pair.startsWith("udid=")) {
                    udid = pair.substring("udid=".length());
                }
            }
            byte[] token = exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod()) || udid == null) {
                respond(exchange, 400, new byte[0]);
                return;
            }
            mTokensByUdid.put(udid, new String(token, StandardCharsets.UTF_8));
            respond(exchange, 200, new byte[0]);
        });
        mServer.start();
    }

    /** The configuration names this version; the TSV answers these bytes. */
    public void setStores(int version, byte[] tsv) {
        mStoreVersion = version;
        mStores = tsv;
    }

    public int getStoreDownloads() {
        return mStoreDownloads.get();
    }

    /** The last token posted for this udid, or null. */
    public String getToken(String udid) {
        return mTokensByUdid.get(udid);
    }

    public void stop() {
        mServer.stop(0);
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
