package com.renvotra.android.renvotra.gcm.common;

/**
 * Preference keys used for GCM registration.
 */
public class GcmPreferences {

    // Key for whether the registration of the device completed.
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    // Key for whether the token was sent to the server.
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";


}
