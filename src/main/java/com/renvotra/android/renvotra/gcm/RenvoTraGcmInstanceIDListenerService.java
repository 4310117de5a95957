package com.renvotra.android.renvotra.gcm;

import android.support.annotation.NonNull;

import com.renvotra.android.renvotra.gcm.common.GcmInstanceIDListenerService;
import com.renvotra.android.renvotra.gcm.common.GcmRegistrationService;

/**
 * Listens for changes to the Google instance ID and starts
 * {@link RenvoTraGcmRegistrationService} when the ID changes.
 */
public class RenvoTraGcmInstanceIDListenerService extends GcmInstanceIDListenerService {

    @NonNull
    @Override
    protected Class<? extends GcmRegistrationService> getGcmRegistrationServiceClass() {
        // Token refreshes are handed to this app's registration service, which sends the new token
        // to the server.
        return RenvoTraGcmRegistrationService.class;
    }

}
