/*
 * Stand-in for Google Play services, which runs on a device as a host program and cannot run
 * here: only the members that RenvoTra calls.
 */
package com.google.android.gms.maps.model;

/**
 * A marker's icon; the stand-in's markers are plain rows, so it holds nothing.
 */
public final class BitmapDescriptor {
}
