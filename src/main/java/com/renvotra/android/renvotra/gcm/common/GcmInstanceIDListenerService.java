package com.renvotra.android.renvotra.gcm.common;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Handles changes to the token for Google Cloud Messaging.
 * <p/>
 * When the token is refreshed, the registration service returned by
 * {@link #getGcmRegistrationServiceClass()} is started to handle the new token.
 */
public abstract class GcmInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Provides the GcmRegistrationService that is started once to register the new token.
     *
     * @return The registration service.
     */
    @NonNull
    protected abstract Class<? extends GcmRegistrationService> getGcmRegistrationServiceClass();

    /**
     * Called if InstanceID token is updated.
     * <p/>
     * This operation is handed over to the GcmRegistrationService.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch new token
        Intent intent = new Intent(this, getGcmRegistrationServiceClass());
        // Only a service is started here. Token fetching and server registration happen in the
        // service class the subclass supplies.
        startService(intent);
    }

}
