/*
 * Builds an XML request that reads the store list's URL and version from the "stores" element
 * under the "ct" root. The listener fills the fields only while the response is parsed. The
 * getters therefore return null and 0 until the returned request has run, so callers must execute
 * it first, as RenvoTraClient.fetchConfiguration does.
 */
package com.renvotra.android.renvotra.client;

import android.sax.RootElement;
import android.sax.StartElementListener;

import com.renvotra.android.renvotra.util.DataUtils;
import com.renvotra.android.renvotra.util.NetworkRequest;

import org.xml.sax.Attributes;

public class ConfigurationHandler {

    private String mUrl;

    private String mStoreUrl;
    private int mStoreVersion;

    public ConfigurationHandler(String url) {
        mUrl = url;
    }

    public NetworkRequest getNetworkRequest() {
        RootElement root = new RootElement("ct");
        root.getChild("stores").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mStoreUrl = attributes.getValue("", "url");
                mStoreVersion = DataUtils.safeInt(attributes.getValue("", "version"));
            }
        });
        return new NetworkRequest.XmlRequest(mUrl, root.getContentHandler());
    }

    public String getStoreUrl() {
        return mStoreUrl;
    }

    public int getStoreVersion() {
        return mStoreVersion;
    }
}
