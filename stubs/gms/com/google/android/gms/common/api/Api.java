/*
 * Stand-in for Google Play services, which runs on a device as a host program and cannot run
 * here: only the members that RenvoTra calls.
 */
package com.google.android.gms.common.api;

public final class Api {
}
