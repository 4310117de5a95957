/*
 * Fills a gap of the host, Robolectric, which leaves the synchronous
 * Geocoder.getFromLocationName unanswered: the geocoder answers from places that a run or test
 * gives it, matched by name, ignoring case. Places stay for the whole run.
 */
package com.renvotra.android.renvotra.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {
    private static final Map<String, List<Address>> sPlaces = new ConcurrentHashMap<>();

    /** Adds an address that the name answers, after those already given. */
    public static void addPlace(String name, Address address) {
        sPlaces.computeIfAbsent(name.toLowerCase(Locale.US), k -> new ArrayList<>()).add(address);
    }

    public static void addPlace(String name, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        addPlace(name, address);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> addresses = sPlaces.getOrDefault(locationName.trim().toLowerCase(Locale.US),
                new ArrayList<Address>());
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}
