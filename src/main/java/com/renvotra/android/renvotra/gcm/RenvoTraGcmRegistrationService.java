package com.renvotra.android.renvotra.gcm;

import android.support.annotation.NonNull;
import android.util.Log;

import com.renvotra.android.renvotra.client.RenvoTraClient;
import com.renvotra.android.renvotra.gcm.common.GcmRegistrationService;

/**
 * Registration service that supplies the GCM sender ID and sends the
 * device's registration token to the app server.
 */
public class RenvoTraGcmRegistrationService extends GcmRegistrationService {

    @NonNull
    @Override
    protected String getSenderId() {
        // Sender ID is taken from the client constant, so registration and client share one value.
        return RenvoTraClient.GCM_SENDER_ID;
    }

    /**
     * Persist registration to the app server.
     *
     * @param token The new token.
     */
    @Override
    protected void sendRegistrationToServer(String token) {
        // The request's outcome is not checked. The log below runs whether or not the server
        // accepted the token.
        new RenvoTraClient().registerDevice(this, token);

        Log.d("GCM", "sent registration token");
    }

}
