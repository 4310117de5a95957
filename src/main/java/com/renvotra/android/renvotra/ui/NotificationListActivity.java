/*
 * Screen for the received push messages. It adds a NotificationListFragment only on a fresh start,
 * since after recreation the fragment manager restores it.
 */
package com.renvotra.android.renvotra.ui;

import android.os.Bundle;

/**
 * Hosts NotificationListFragment, the received push messages.
 */
public class NotificationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NotificationListFragment())
                    .commit();
        }
    }
}
