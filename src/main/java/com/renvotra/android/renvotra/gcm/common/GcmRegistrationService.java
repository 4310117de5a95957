package com.renvotra.android.renvotra.gcm.common;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets a GCM token for the sender that the subclass supplies and hands it to the subclass to send
 * to the app server. The outcome is kept in the default preferences under the GcmPreferences
 * keys.
 */
public abstract class GcmRegistrationService extends IntentService {
    private static final String TAG = "GcmRegistration";
    private static final String INSTANCE_ID_SCOPE = "GCM";

    public GcmRegistrationService() {
        super(TAG);
    }

    @NonNull
    protected abstract String getSenderId();

    protected abstract void sendRegistrationToServer(String token);

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean sent = false;
        try {
            String token = InstanceID.getInstance(this).getToken(getSenderId(), INSTANCE_ID_SCOPE, null);
            sendRegistrationToServer(token);
            sent = true;
        } catch (IOException e) {
            Log.w(TAG, "Failed to get a registration token", e);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit()
                .putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, sent)
                .putBoolean(GcmPreferences.REGISTRATION_COMPLETE, true)
                .commit();
    }
}
