/*
 * Stand-in for Google Play services, which runs on a device as a host program and cannot run
 * here: only the members that RenvoTra calls.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Issues one random token per sender and scope, kept until the app's data is cleared.
 */
public class InstanceID {
    private final SharedPreferences mTokens;

    private InstanceID(Context context) {
        mTokens = context.getSharedPreferences("gms_instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras)
            throws IOException {
        String key = authorizedEntity + "/" + scope;
        String token = mTokens.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mTokens.edit().putString(key, token).commit();
        }
        return token;
    }
}
