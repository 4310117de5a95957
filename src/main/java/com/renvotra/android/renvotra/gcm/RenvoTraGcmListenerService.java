/*
 * Turns each incoming push into a row for the notifications content URI. The "message" extra
 * becomes the text, and the new Notification's date becomes the timestamp. The row goes in through
 * the content resolver.
 */
package com.renvotra.android.renvotra.gcm;

import android.content.ContentValues;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.renvotra.android.renvotra.provider.Notification;

/**
 * Stores each received push message, with the time it came, as a Notification row.
 */
public class RenvoTraGcmListenerService extends GcmListenerService {
    private static final String KEY_MESSAGE = "message";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Notification notification = new Notification();
        // Bundle.getString returns null when the extra is absent, so a push without "message"
        // stores a null text.
        notification.text = data.getString(KEY_MESSAGE);

        ContentValues values = new ContentValues();
        values.put(Notification.TEXT, notification.text);
        // The date is stored as epoch milliseconds from getTime(), not as a Date.
        values.put(Notification.DATE, notification.date.getTime());
        getContentResolver().insert(Notification.CONTENT_URI, values);
    }
}
